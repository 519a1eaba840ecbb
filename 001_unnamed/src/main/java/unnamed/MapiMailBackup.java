/*
 * Turns a mail backup file list into server requests. Entries whose isValid() is true become
 * data-less field lists. Every other entry is exported through the MAPI manager into a temporary
 * file, read through a backup stream, and split into field lists numbered by SEQ. Field lists fill
 * the current request up to capacity; a full request is put on requestQueue and replaced by a new
 * instance built reflectively from the stage's request class. setBackupManager must be called
 * before mail entries are processed, because the export uses mapiManager. A MAPI failure refreshes
 * the session and retries.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

public class MapiMailBackup extends RequestGenerator {
    
    /**
     * Null until setBackupManager is called.
     */
    private MAPIExMessageBackupManager mapiManager;
    /**
     * Counts consecutive session refreshes in saveMailWithRetry; it is reset to zero after a
     * message is saved or after the third failed retry.
     */
    private int retryCount = 0;// to avoid infinite loop, but do retry 
    
    public MapiMailBackup(MailBackupTask backupTask, BackupSetEvent backupEvents, BackupSet backupSet, String backupJob,
                 WaitableSlot requestQueue, Counter clientInfo, AppContext context) {

        super(backupTask, backupEvents, backupSet, backupJob, requestQueue, clientInfo, context, "F");
    }
    
    /**
     * The throwaway instance only supplies its Class; processNewFiles creates the real requests
     * reflectively from it.
     */
    protected final void runNewFileStage() throws IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException {
        processNewFiles(new DirItem("", "", "", "", 0, getContext()).getClass());    
    }
    protected final void runUpdatedFileStage() throws IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException {
        processUpdatedFiles(new UpdatedFileRecord("", "", "", "", 0, getContext()).getClass());
    }
    
    protected final void processNewFiles(Class reqClass) throws IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException {
	    if (stopped) {
	        return;
	    }
		
        // With no entries, no request is created or queued.
        Iterator it = fileList.getNewFiles();
        if (!it.hasNext()) {
            return;
        }
		
	    // The request class must declare exactly (String, String, String, String, int, runtime
	    // class of context); otherwise getConstructor throws NoSuchMethodException.
	    Class [] parameters = {String.class, String.class, String.class, String.class, int.class, context.getClass()};
	    // Each new request takes the next number from settings.nextValue().
	    Object [] arguments = {hostName, hostAddress, backupSetId, sessionId, new Integer(settings.nextValue()), context};
	    currentRequest = (BaseServerRequest)reqClass.getConstructor(parameters).newInstance(arguments);
		
        while (it.hasNext()) {
            if (stopped) {
                return;
            }
	        
            ++processedCount;
	        
            if (AppConfig.gcEnabled) {
                ++gcCounter;
                // Masking with 127 is zero on multiples of 128, so the gcCounter values 128, 256
                // and so on trigger.
                if ((gcCounter & 127) == 0) {// garbage collect every 128 files
                    System.gc();
                }
            }
	        
            BackupFileInfo fileInfo = (BackupFileInfo)it.next();
	        
            // The generic BackupFileInfo getters carry mail fields: owner is the type, comment the
            // path, size the crc, length the modified time, and the remaining getters hold id,
            // from, to, dates, subject and item type.
            String type = fileInfo.getOwner();
            String path = fileInfo.getComment();
            long crc = fileInfo.getSize();
            long modifiedTime = fileInfo.getLength();
	        
            String mailId = fileInfo.getDescription();
            String mailFrom = fileInfo.getUrl();
            String mailTo = fileInfo.getUser();
            String mailReceivedDate = fileInfo.getHost();
            String mailSentDate = fileInfo.getPort();
            String mailSubject = fileInfo.getPassword();
            String itemType = fileInfo.getStatus();
	            
            try {
                if (fileInfo.isValid()) {
                    processDirectory(reqClass, type, path, "BS_NEW_DIR_PROCESS_WITH_COUNT", "T", crc, modifiedTime, "", itemType, 0l, processedCount, totalCount);
                } else {
                    processMailEntry(reqClass, type, path, "BS_NEW_MAIL_SPROCESS_WITH_COUNT", "F", crc, modifiedTime, mailId, mailFrom, mailTo, mailReceivedDate, mailSentDate, mailSubject, "", itemType, crc, processedCount, totalCount);
                }
		    
            } catch (Exception e) {
                String msg = messages.format("BS_PROCESS_NEW_MAIL_ERROR", MAPINodes.getDisplayPath(path), e.getMessage());
                backupEvents.fireLogErrorEvent(msg);
            } 

        }

        // Queues the last, partly filled request; an empty one is discarded.
        if (!currentRequest.isEmpty()) {
            requestQueue.put(currentRequest);
        }
    }
    
    /**
     * Same flow as processNewFiles, except that every updated entry goes through processMailEntry
     * with no isValid branch.
     */
    protected final void processUpdatedFiles(Class reqClass) throws IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException {
	    if (stopped) {
	        return;
	    }
		
        Iterator it = fileList.getUpdatedFiles();
        if(!it.hasNext()) {
            return;
        }
		
	    Class [] parameters = {String.class, String.class, String.class, String.class, int.class, context.getClass()};
	    Object [] arguments = {hostName, hostAddress, backupSetId, sessionId, new Integer(settings.nextValue()), context};
	    currentRequest = (BaseServerRequest)reqClass.getConstructor(parameters).newInstance(arguments);
		
        while (it.hasNext()) {
            if (stopped) {
                return;
            }
	        
            ++processedCount;
	        
            if (AppConfig.gcEnabled) {
                ++gcCounter;
                if ((gcCounter & 127) == 0) {// garbage collect every 128 files
                    System.gc();
                }
            }
	        
            BackupFileInfo fileInfo = (BackupFileInfo)it.next();
	        
            String type = fileInfo.getOwner();
            String path = fileInfo.getComment();
            long crc = fileInfo.getSize();
            long modifiedTime = fileInfo.getLength();
	        
            String mailId = fileInfo.getDescription();
            String mailFrom = fileInfo.getUrl();
            String mailTo = fileInfo.getUser();
            String mailReceivedDate = fileInfo.getHost();
            String mailSentDate = fileInfo.getPort();
            String mailSubject = fileInfo.getPassword();
	        String itemType = fileInfo.getStatus();
	            
            try {
                processMailEntry(reqClass, type, path, "BS_UPDATE_MAIL_SPROCESS_WITH_COUNT", "F", crc, modifiedTime, mailId, mailFrom, mailTo, mailReceivedDate, mailSentDate, mailSubject, "", itemType, crc, processedCount, totalCount);
		    
            } catch (Exception e) {
                String msg = messages.format("BS_PROCESS_UPDATE_MAIL_ERROR", MAPINodes.getDisplayPath(path), e.getMessage());
                backupEvents.fireLogErrorEvent(msg);
            } 
        }

        if (!currentRequest.isEmpty()) {
            requestQueue.put(currentRequest);
        }
    }
    
    /**
     * Only supplies the request class; the deleted-entry processing is inherited.
     */
    protected final void runDeletedStage() throws ClassNotFoundException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException {
        processDeletedFiles(new CalendarItem("", "", "", "", 0, getContext()).getClass());
    }
    
    protected final void runMovedStage() throws ClassNotFoundException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException {
        processMovedFiles(new MovedFileRecord("", "", "", "", 0, getContext()).getClass());
    }
    
    /**
     * Forwards to saveMailEntry with both checksum flags false, so dirName becomes the entry's
     * TYPE parameter.
     */
    private final void processDirectory(Class reqClass, String type, String path, String messageCode, String dirName, long crc, long modifiedTime, String pBjob, String itemType, long dataSize, int processedCount, int totalCount) throws IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException {
        String mailId = "";
        String mailFrom = "";
        String mailTo = "";
        String mailReceivedDate = "";
        String mailSentDate = "";
        String mailSubject = "";
        
        saveMailEntry(reqClass, type, path, messageCode, dirName, false, false, crc, modifiedTime, pBjob, itemType, dataSize, processedCount, totalCount);
    }
    
    private final void processMailEntry(Class reqClass, String type, String path, String messageCode, String mailName, long crc, long modifiedTime, String mailId, String mailFrom, String mailTo, String mailReceivedDate, String mailSentDate, String mailSubject, String pBjob, String itemType, long dataSize, int processedCount, int totalCount) throws Exception {
        saveMailWithRetry(reqClass, type, path, messageCode, mailName, false, false, crc, modifiedTime, mailId, mailFrom, mailTo, mailReceivedDate, mailSentDate, mailSubject, pBjob, itemType, dataSize, processedCount, totalCount);
    }
    
    /**
     * Adds one field list with no payload: LAST_MODIFIED 0, CRYPTO "0", SEQ 1, DBSIZE -1 and
     * AOSIZE from dataSize. If it does not fit the space left in the current request, that request
     * is queued and a new one started first.
     */
    private final void saveMailEntry(Class reqClass, String type, String path, String messageCode, String mailName, boolean ignoreChecksum, boolean useOldChecksum, long crc, long modifiedTime, String pBjob, String itemType, long dataSize, int processedCount, int totalCount) throws IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException {
        long seq = 1l;
        long rem = capacity - currentRequest.getLength();
	    int cksumSize = 4;
		
        if (stopped) {
            return;
        }
		
        // For "D" or "I" entries, crc is recomputed as the length of the file named by type.
        if ("D".equals(mailName) || "I".equals(mailName)) {
	         crc = new File(type).length();
        }
		
	    byte[] tmp = null;
        Constructor construct = null;
	    MailFieldParamList fieldList = null;
        
        int capacityNeeded = 0;
        tmp = new byte[8192];
        
        construct = reqClass.getConstructor(new Class [] {loadClass("java.lang.String"), 
            loadClass("java.lang.String"),
            loadClass("java.lang.String"),
            loadClass("java.lang.String"),
            int.class, 
            context.getClass()});
        
	    int dataSize_folder = -1;
        fieldList = new MailFieldParamList(path, sessionId, 0l, "0", "400", seq, 0l, mailName, dataSize_folder, pBjob, "", itemType, dataSize);
	
        String msg = messages.format("BS_NEW_DIR_PROCESS_WITH_COUNT", MAPINodes.getDisplayPath(path), new Integer(processedCount), new Integer(totalCount));
                                
		backupEvents.fireLogInfoEvent(msg);
        capacityNeeded = fieldList.getLength();
            
        // For example, with capacity 1000, a current request of 900 bytes and a field list of 150,
        // rem is 100 and the request is queued first. The field list is still added to the fresh
        // request even if it is larger than that request's free space.
        if (capacityNeeded > rem) {
            requestQueue.put(currentRequest);
            currentRequest = (BaseServerRequest)construct.newInstance(new Object[] {hostName, hostAddress, backupSetId, sessionId, new Integer(settings.nextValue()), context});
            rem = capacity - currentRequest.getLength();
        }
            
        currentRequest.addFile(fieldList);
        rem -= fieldList.getLength();
    }
    
    /**
     * Exports one message to a temporary file and streams it into field lists of at most one
     * 8192-byte buffer per read cycle, splitting across requests as capacity runs out. The
     * checksum is set only on the last part. Other exceptions propagate; only MSExMessageExpt is
     * retried.
     */
    private final void saveMailWithRetry(Class reqClass, String type, String path, String messageCode, String mailName, boolean ignoreChecksum, boolean useOldChecksum, long crc, long modifiedTime, String mailId, String mailFrom, String mailTo, String mailReceivedDate, String mailSentDate, String mailSubject, String pBjob, String itemType, long dataSize, int processedCount, int totalCount) throws Exception {
        long seq = 1l;
        // Free space left in the current request; it is recomputed whenever a new request replaces
        // it.
        long rem = capacity - currentRequest.getLength();
		int cksumSize = 4;
		
        if (stopped) {
            return;
        }
		
        if ("D".equals(mailName) || "I".equals(mailName)) {
			crc = new File(type).length();
        }
		
	    byte[] tmp = null;
        BackupStream backupStream = null;
        FileInputStream fileInputStream = null;
        FilterOutputStream output = null;
        Constructor construct = null;
	    MailFieldParamList fieldList = null;
	    int readBytes;
        File tmpFile = null;
        
        int capacityNeeded = 0;
        tmp = new byte[8192];
        
        construct = reqClass.getConstructor(new Class [] {loadClass("java.lang.String"), 
            loadClass("java.lang.String"),
            loadClass("java.lang.String"),
            loadClass("java.lang.String"),
            int.class, 
            context.getClass()});
		
		try {
            int dataSize_tmpFile = -1;
            // The export directory is destinationDir/backupSetId and is created if missing; the
            // temporary file itself is deleted in the finally block.
            File backupDest = new File(backupSetting.getDestinationDir() + File.separator + backupSetting.getBackupSetId());
            if (!backupDest.exists()) {
                backupDest.mkdirs();
            }
			// Exports the message with mailId from the parent folder of path, passing the current
			// time in milliseconds as a string, and returns the path of the written file.
			String tmpFilePath = mapiManager.saveToMessage((new File(path)).getParent(), mailId, backupDest.getAbsolutePath(), Long.toString(System.currentTimeMillis()));
			tmpFile = new File(tmpFilePath);
			fileInputStream = new FileInputStream(tmpFile);
			// The stream and the CRYPTO value are chosen together: ignoreChecksum gives
			// CrcVerifyingInputStream with "0", useOldChecksum gives ChecksumInputStream with
			// "8193", otherwise the backup setting's stream with the set's crypto type.
			// processMailEntry passes false for both flags.
			if (ignoreChecksum) {
				backupStream = new CrcVerifyingInputStream(fileInputStream, tmpFile.length());
			} else if (useOldChecksum) {
					backupStream = new ChecksumInputStream(fileInputStream, tmpFile.length());
			} else {
					backupStream = backupSetting.openStream(fileInputStream, tmpFile.length(), "");
			}
			String securityManner = "";
			if (ignoreChecksum) {
					securityManner = "0";
			} else if (useOldChecksum) {
					securityManner = "8193";
			} else {
					securityManner = backupSetting.getBackupSetInfo().getCryptoType();
			}
            
            // The first part is SEQ 1, with crc sent as OSIZE.
            fieldList = new MailFieldParamList(path, sessionId, modifiedTime, securityManner, "400", seq, crc, mailName, dataSize_tmpFile, pBjob, mailId, mailFrom, mailTo, mailReceivedDate, mailSentDate, mailSubject, "", itemType, dataSize);
            int offset = 0;
			int length = tmp.length;
            // A short read keeps filling the same buffer from offset, so reads of 3000 and then
            // 5192 bytes are appended once as 8192 bytes. At end of stream the partial buffer is
            // handled after the loop.
            while ((readBytes = backupStream.readChunk(tmp, offset, length)) != -1) {
                // Returning here still runs the finally block, so streams close and the temporary
                // file is deleted; the unfinished field list is not added.
                if (stopped) {
                    return;
                }
				
                if (readBytes == 0) {
                    continue;
                }
                
                if (AppConfig.gcEnabled) {
                    // seq changes only when a part is split off, so this fires on every read while
                    // seq is a multiple of 128.
                    if ((seq & 127) == 0) {
                        System.gc();
                    }
                }
				
                // The comparison is strict, so a buffer that exactly equals rem also starts a new
                // request.
                if (offset + readBytes < rem) {
                    if (readBytes < length) {
                        offset += readBytes;
                        length -= readBytes;
                        continue;
                    }
					
                    fieldList.appendData(tmp, 0, offset + readBytes);
                    fieldList.setCompressedSize(backupStream.getCompressedSize());
                    rem = rem - (offset + readBytes);
                } else {
                    float percentage = backupStream.getProgress();
                    int percentage2 = (int)(percentage * 100);
                    String msg = messages.format(messageCode, new Integer(percentage2), MAPINodes.getDisplayPath(path, mailSubject), new Integer(processedCount), new Integer(totalCount));
                    backupEvents.fireLogInfoEvent(msg);

                    currentRequest.addFile(fieldList);
                    requestQueue.put(currentRequest);
                    currentRequest = (BaseServerRequest)construct.newInstance(new Object[] {hostName, hostAddress, backupSetId, sessionId, new Integer(settings.nextValue()), context});
                    seq += 1l;
                    fieldList = new MailFieldParamList(path, sessionId, modifiedTime, securityManner, "400", seq, crc, mailName, dataSize_tmpFile, pBjob, mailId, mailFrom, mailTo, mailReceivedDate, mailSentDate, mailSubject, "", itemType, dataSize);
                    fieldList.appendData(tmp, 0, offset + readBytes);
                    fieldList.setCompressedSize(backupStream.getCompressedSize());
                    rem = capacity - currentRequest.getLength();
                }
			
				// The buffer has been appended in both branches, so reading restarts at its start.
				offset = 0;
				length = tmp.length;
            }
			
            float percentage = backupStream.getProgress();
            int percentage2 = (int)(percentage * 100);
            String msg = messages.format(messageCode, new Integer(percentage2), MAPINodes.getDisplayPath(path, mailSubject), new Integer(processedCount), new Integer(totalCount));
            backupEvents.fireLogInfoEvent(msg);
			
            // Appends the bytes left in the buffer after end of stream; when offset is 0,
            // appendData adds nothing.
            fieldList.appendData(tmp, 0, offset);
            fieldList.setCompressedSize(backupStream.getCompressedSize());
            fieldList.setChecksum(backupStream.getChecksum());
            currentRequest.addFile(fieldList);
            // A successful save clears the retry count, so later messages get their own retries.
            retryCount = 0;
		} catch (MSExMessageExpt e) { 
			// Up to three recursive retries after refreshing the MAPI session. A fourth failure
			// resets the count and rethrows as a plain Exception, which the stage loop logs. Each
			// retry exports the message again and starts from SEQ 1.
			if (retryCount < 3) {
				DebugLog.log("Request Generator", "Restart MAPI Session");
				mapiManager.refreshSession();
				++retryCount;
				saveMailWithRetry(reqClass, type, path,messageCode, mailName, ignoreChecksum, useOldChecksum, crc, modifiedTime, mailId, mailFrom, mailTo, mailReceivedDate, mailSentDate, mailSubject, pBjob, itemType, dataSize, processedCount, totalCount);
			} else {
				retryCount = 0;
				throw new Exception(e.getMessage());
			}
		} finally {
			// Runs on success, stop and failure alike, so each attempt releases its streams and
			// removes its own temporary file.
			if (backupStream != null) {
				backupStream.closeStream();
			}

			if (fileInputStream != null) {
				fileInputStream.close();
        }
        
			if (output != null) {
           output.close();
        }

			if(tmpFile != null && FileUtil.exists(tmpFile)) {
				FileUtil.delete(tmpFile);    
        }
		} 
    }
    
    public final void setBackupManager(MAPIExMessageBackupManager backupManager) {
   		mapiManager = backupManager;
	}
    
    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so callers need not
     * declare it.
     */
    static final Class loadClass(String name) {
        Class c = null;
    
        try {
            c = Class.forName(name);
        } catch(ClassNotFoundException e) {
            NoClassDefFoundError ncdfe = new NoClassDefFoundError(e.getMessage());
            throw ncdfe;
        }

        return c;
    }
}
