/*
 * Turns a list of changed files into a stream of backup requests and hands them to a shared queue
 * that another party consumes. run calls execute, which first works out item counts and an
 * estimated total size for progress events. It then runs the stages in a fixed order: new files,
 * updated files, permission changes, moved entries, deleted entries, and an extra stage that is
 * empty here. Each stage builds request objects by reflection from a class with a fixed
 * constructor signature and fills them with entries until the byte budget or a per-request entry
 * limit is reached. It then queues the request and starts a new one. File contents pass through
 * sendFile, which can split one file into numbered chunks over several requests, and updated files
 * can instead be sent as a delta against a checksum read from the server.
 */
package unnamed;

import javax.crypto.NoSuchPaddingException;
import com.ixdaria.afc.microsoft.MAPINodes;
import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

/**
 * Runnable, so run is the entry point when this is given to a thread. The event listener
 * registered in the constructor is removed in run's finally block.
 */
public class RequestGenerator implements Runnable
{

    /**
     * True only when AppConfig reports macOS at version 10.2 or later. It decides whether the
     * static block creates a MacUtil, and whether the new and updated file stages build a fork
     * file for each regular file.
     */
    protected static boolean macForkMode = AppConfig.isMacOs && AppConfig.isOsVersionAtLeast( 10, 2 );

    /**
     * Registered with backupEvents in the constructor and removed in run's finally; it is handed
     * this instance when it is built.
     */
    private BackupSetListener2 listener;

    /**
     * Attached to each DeltaContext created for a delta generation, and detached again in that
     * branch's finally block.
     */
    private MergeProgress requestListener;

    /**
     * Shared message bundle; every log line here is built by key through getMessage or
     * formatMessage.
     */
    protected static ObcRes messages = AppContext.getObcRes();

    protected BackupSet backupSetting;

    protected String hostName;

    protected String hostAddress;

    protected String backupSetId;

    protected String sessionId;

    /**
     * Byte budget for one request, taken from the backup set's block size; each stage measures the
     * room left as capacity minus the request's own getLength.
     */
    protected long capacity;

    /**
     * Receives every full request and, at the end of each stage, the last non-empty one via put.
     */
    protected WaitableSlot requestQueue;

    /**
     * Supplies, through nextValue, the int that every request constructor here gets as its fifth
     * argument, so each new request draws a fresh value.
     */
    protected Counter settings;

    protected ChangeFileGenerator fileList;

    protected BackupSetEvent backupEvents;

    /**
     * Polled before each stage, before each item and on each read in sendFile; once true, the
     * running method returns and does not queue the request it was filling.
     */
    protected boolean stopped;

    /**
     * Starts as BS_STOP_SUCCESS and is replaced only through setStatus or setStopReason.
     */
    public String status;

    /**
     * Shared by all stages. When AppConfig.gcEnabled is set, every 128th increment (low seven bits
     * zero) triggers System.gc.
     */
    protected int gcCounter;

    /**
     * Request filled by the new and updated file stages. sendFile adds entries to it and replaces
     * it when full, so a stage must create it before the first sendFile call; the other stages use
     * a local of the same name instead.
     */
    protected BackupRequest currentRequest;

    protected AppContext context;

    /**
     * An empty value is replaced by the backup set's schedule name at the first updated file and
     * then kept. F skips delta generation, D is reported as differential and any other value as
     * incremental.
     */
    private String deltaMode;

    /**
     * Denominator of the "n of total" progress messages, read from the change list once in
     * execute.
     */
    protected int totalCount;

    /**
     * Incremented once per item in every stage, so the numbering continues across stages instead
     * of restarting.
     */
    protected int processedCount;

    /**
     * Starts as the listed size plus estimatedSize and is adjusted later as fork files, checksums
     * and deltas replace listed sizes with real ones.
     */
    protected long totalSize;

    /**
     * Grows by stream position in sendFile and by averageSize for each metadata-only entry in the
     * deleted, moved and permission stages.
     */
    protected long uploadedSize;

    /**
     * Share of estimatedSize charged to each deleted, moved or permission entry; zero when there
     * are none.
     */
    protected long averageSize;

    /**
     * Extra bytes counted for entries that carry no file data, worked out once in execute.
     */
    protected long estimatedSize;

    /**
     * Replaced by a fresh DeltaContext for each delta generation; null until the first one.
     */
    protected DeltaContext deltaTracker;

    /**
     * Only created when macForkMode is true, and only used inside branches guarded by macForkMode,
     * so it is never dereferenced while null.
     */
    private static MacUtil macUtil = null;

    /**
     * String class cached on first use by the ternaries that call loadClass.
     */
    static Class stringClass;
    
    static 
    {
    	// Evaluated once at class load, after macForkMode has been initialised above it.
    	if( macForkMode )
    	{
    		macUtil = new MacUtil();
    	}
    }



    
    /**
     * Copies the session inputs and registers listener with backupEvents straight away; run's
     * finally is where the shown code removes it again.
     */
    public RequestGenerator(ChangeFileGenerator fileList, BackupSetEvent backupEvents, BackupSet backupSetting, String sessionId, WaitableSlot requestQueue, Counter settings, 
            AppContext context, String deltaMode)
    {
    	// Both listeners receive this generator before the listener is registered with the event
    	// source below.
    	this.listener = new BackupStopStatusListener(this);
    	this.requestListener = new DeltaDownloadListener(this);

    	this.stopped = false;
    	this.status = "BS_STOP_SUCCESS";
    	this.gcCounter = 0;
    	this.totalCount = 0;
    	this.totalSize = 0;
    	this.uploadedSize = 0;
    	this.averageSize = 0;
    	this.estimatedSize = 0;
    	this.deltaTracker = null;

        this.backupSetting = backupSetting;
        this.fileList = fileList;
        // The backup set's block size becomes the per-request byte budget used by all stages.
        this.capacity = backupSetting.getBlockSize();
        this.backupEvents = backupEvents;
        this.requestQueue = requestQueue;
        this.context = context;
        // The server config's id and password become the first two constructor arguments of every
        // request built here.
        hostName = context.getServerConfig().getId();
        hostAddress = context.getServerConfig().getPassword();
        backupSetId = backupSetting.getBackupSetId();
        this.sessionId = sessionId;
        this.settings = settings;
        // Registration happens here and removal happens only in run, so a generator that is built
        // but never run stays registered.
        backupEvents.addListener(listener);
        this.deltaMode = deltaMode;
    }

    /**
     * execute catches the exceptions of all stages itself, so the finally mainly makes sure the
     * listener is removed on every exit path.
     */
    public final void run()
    {
        try
        {
            if (false)
            {
                throw new InterruptedException();
            }
            execute();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            new StringBuffer().append("[RequestGenerator.run]: Fatal Exception '").append(e.getMessage()).append("'").toString();
            // The failure goes to the event log, so listeners see it as well as the console.
            backupEvents.fireLogErrorEvent(e);
        }
        finally
        {
            backupEvents.removeListener(listener);
        }
    }

    public final String getStatus()
    {
        return status;
    }

    public final void setStatus(String status)
    {
        this.status = status;
    }

    /**
     * Has the same effect as setStatus; the stop reason is stored in status.
     */
    public final void setStopReason(String status)
    {
        setStatus(status);
    }

    protected final boolean isStopped()
    {
        return stopped;
    }

    /**
     * Sizing comes first so listeners get the totals before any request is queued. The stages then
     * run in order, and a no-more-request event always ends the run.
     */
    private final void execute()
    {
        totalCount = fileList.getTotalChangeCount();
        backupEvents.fireSetTotalNoProcessEvent(new Integer(fileList.getTotalChangeCount()));
        // Only deleted, moved and permission entries carry no file data, so only they share the
        // estimated extra size.
        int totalForEstimation = fileList.getDeletedFileListSize() + fileList.getMovedFileListSize() + fileList.getPermissionFileListSize();
        long totalDetailsSizeForEstimation = fileList.getTotalSize();
        
        // Skipping this when there are no such entries keeps averageSize at zero and avoids
        // dividing by zero. Example: listed total 950 and 10 entries gives estimateSize 50 and
        // averageSize 5. With a listed total of 0 and 10 entries, estimatedSize becomes 10 and
        // averageSize 1.
        if(0 != totalForEstimation)
        {
        	if(totalDetailsSizeForEstimation == 0)
        	{
        		estimatedSize = totalForEstimation;
        	}
        	else
        	{
        		estimatedSize = estimateSize(fileList);
        	}
        	averageSize = estimatedSize / totalForEstimation;
        }
        
        // With the example above, totalSize is 950 + 50 = 1000.
        totalSize = totalDetailsSizeForEstimation + estimatedSize;
        backupEvents.fireSetTotalSizeEvent(new Long(totalSize));
        try
        {
            // Order is fixed. An exception in one stage skips all later stages, because they share
            // this single try.
            runNewFileStage();
            runUpdatedFileStage();
            runPermissionStage();
            runMovedStage();
            runDeletedStage();
            runExtraStage();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            new StringBuffer().append("[RequestGenerator.execute]: Fatal Exception = '").append(e.getMessage()).append("'").toString();
            backupEvents.fireLogErrorEvent(e);
        }
        finally
        {
            // Fired whether the stages finished, failed or returned early on stop, so the consumer
            // always learns that no further requests will be put.
            backupEvents.fireNoMoreRequestEvent("");
        }
    }

    /**
     * The throwaway instance only provides its runtime class; processNewFiles builds the real
     * requests from that class by reflection, and a subclass may override this to supply another
     * class.
     */
    protected void runNewFileStage() throws NoSuchPaddingException, IOException, IllegalAccessException, InstantiationException,
            InterruptedException, NoSuchMethodException, InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException4
    {
    	processNewFiles(new BackupBlockImpl("", "", "", "", 0, context).getClass());
    }

    /**
     * Sends every new file: items marked valid go as data-less T entries, and all others have
     * their bytes streamed through sendFile into currentRequest. Full requests are queued along
     * the way and the last one is queued at the end.
     */
    protected void processNewFiles(Class requestClass) throws NoSuchPaddingException, IOException, IllegalAccessException, InstantiationException,
            InterruptedException, NoSuchMethodException, InvocationTargetException, InvalidKeyException, 
            NoSuchAlgorithmException, BackupException4
    {
        if (stopped)
        {
            return;
        }
        // Returning here, before any request exists, means an empty list creates no request and
        // uses no counter value.
        Iterator files = fileList.getNewFiles();
        if (!files.hasNext())
        {
            return;
        }
        Class arrClass[];
        arrClass = new Class[6];
        // The lookup needs an exact match: four Strings, a primitive int and the runtime class of
        // context, so a request class declaring a supertype of context makes getConstructor throw
        // NoSuchMethodException.
        Class _tmpCls = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
        arrClass[0] = _tmpCls;
        _tmpCls = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
        arrClass[1] = _tmpCls;
        _tmpCls = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
        arrClass[2] = _tmpCls;
        _tmpCls = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
        arrClass[3] = _tmpCls;
        arrClass[4] = Integer.TYPE;
        arrClass[5] = context.getClass();
        Object params[];
        params = new Object[6];
        params[0] = hostName;
        params[1] = hostAddress;
        params[2] = backupSetId;
        params[3] = sessionId;
        // Each request built consumes one counter value, including this first one even if nothing
        // is later added to it.
        params[4] = new Integer(settings.nextValue());
        params[5] = context;
        // Stored in the field, not a local, because sendFile adds to and replaces currentRequest
        // while streaming.
        currentRequest = (BackupRequest) requestClass.getConstructor(arrClass).newInstance(params);
        while (files.hasNext())
        {
            if (stopped)
            {
                return;
            }
            processedCount++;
            // Example: gcCounter goes from 127 to 128, 128 & 0x7f is 0, so a collection is
            // requested.
            if (AppConfig.gcEnabled && (++gcCounter & 0x7f) == 0)
            {
                System.gc();
            }
            // getOwner is used as the local path to read and getComment as the name reported and
            // stored in the entry.
            BackupFileInfo file = (BackupFileInfo) files.next();
            String owner = file.getOwner();
            String fileName = file.getComment();
            backupEvents.fireSetCurrentFilenameEvent(fileName);
            String status = file.getStatus();
            // Mode T reaches the branch of sendFile that adds an entry with no data and logs it
            // with the new-directory message.
            if (file.isValid())
            {
                sendNewFile(requestClass, owner, fileName, "BS_NEW_FILE_SPROCESS_WITH_COUNT", "T", 0L, 0L, "", file.getType(), status, 0L, processedCount,
                        totalCount, "");
            }
            else
            {
                // content stays empty unless a fork file is built; it is passed through to the
                // stream openers in sendFile.
                String content = "";
                long len = file.getSize();
                long fileSize = file.getSize();
                File tmpForkFile = null;
                try
                {
	                // For regular files with forks, len becomes the data size and fileSize the
	                // data plus the built fork file. Example: data 1000 and fork file 200 give len
	                // 1000 and fileSize 1200, and len travels on as originalFileSize.
	                if( RequestGenerator.macForkMode && "FILE".equals( backupSetting.getApplicationType() ) )
	                {
	                	File file2 = new File( owner );
	                	tmpForkFile = getTempFile(file2.getName());
	                	if (!tmpForkFile.exists())
	                	{
	                		tmpForkFile.createNewFile();
	                	}
	                	
	                	len    = macUtil.getDataSize( owner );
	                	macUtil.buildForkFile( owner, tmpForkFile.getAbsolutePath());
	                	fileSize = len + tmpForkFile.length();
	                	content = tmpForkFile.getAbsolutePath();
	                }
	                boolean bEnableDelta = backupSetting.isRecursive();
	                // Both tests are needed, so a zero-length file never counts as exceeding the
	                // maximum, even when the configured maximum is negative.
	                boolean exceedMaxSize = fileSize > backupSetting.getMaxFileSize() && fileSize > 0L;
	                boolean bUploadEntireFile = bEnableDelta && exceedMaxSize;
	                try
	                {
	                    // Whole-file upload with a checksum: sendUpdatedFile has sendFile write
	                    // checksum data into checksumToUpload while reading. That checksum file
	                    // then goes as its own C entry and is deleted in the finally.
	                    if (bUploadEntireFile)
	                    {
	                        File checksumToUpload = backupSetting.getChecksumTempFile(FileUtil.normalizePath(owner));
	                        try
	                        {
	                            totalSize += checksumToUpload.length();
	                            backupEvents.fireSetTotalSizeEvent(new Long(totalSize));
	                            sendUpdatedFile(requestClass, owner, fileName, "BS_NEW_FILE_SPROCESS_WITH_COUNT", bUploadEntireFile, checksumToUpload, "F",
	                                    fileSize, file.getLength(), "", file.getType(), status, len, processedCount, totalCount, content);
	                            sendChecksum(requestClass, checksumToUpload.getPath(), fileName, checksumToUpload.length(), checksumToUpload.lastModified(), "",
	                                    processedCount, totalCount);
	                        }
	                        finally
	                        {
	                            checksumToUpload.delete();
	                        }
	                    }
	                    else
	                    {
	                        sendNewFile(requestClass, owner, fileName, "BS_NEW_FILE_SPROCESS_WITH_COUNT", "F", fileSize, file.getLength(), "", file.getType(),
	                                status, len, processedCount, totalCount, content);
	                    }
	                    // Skipped after a stop, so the source is kept. Deletion itself only
	                    // happens for auto-scheduled database application types.
	                    if (!stopped)
	                    {
	                        deleteTempFile(owner);
	                    }
                        
                    }
                    catch (FileNotFoundException e)
                    {
                        String errMsg = messages.getMessage("BS_FILE_REMOVED_AFTER_BACKUP_STARTED", fileName);
                        String outMsg = messages.getMessage("BS_COUNT", new Integer(processedCount), new Integer(totalCount), errMsg);
                        backupEvents.fireLogInfoEvent(outMsg);
                        backupEvents.fireLogServerInfoEvent(outMsg);
                        continue;
                    }
                    catch (Exception e)
                    {
                        String errMsg = messages.getMessage("BS_PROCESS_NEW_FILE_ERROR", fileName, e.getMessage());
                        String outMsg = messages.getMessage("BS_COUNT", new Integer(processedCount), new Integer(totalCount), errMsg);
                        backupEvents.fireLogErrorEvent(outMsg);
                    }
                }
                catch(IOException e)
                {
                	// Reached only from the fork-file steps before the inner try, since the inner
                	// try catches every Exception; the file is then skipped.
                	backupEvents.fireLogErrorEvent( e.getMessage() );
                }
                finally
                {
	                // Runs for every file that reaches the data branch, so the fork file never
	                // outlives its own file.
	                if( tmpForkFile != null )
	                {
	                	Logger.debug( "Request generator", "delete " + tmpForkFile.getAbsolutePath() );
	                	tmpForkFile.delete();
	                }
                }
            }
        }
        // The last, partly filled request is queued here. A stop returns earlier and skips this,
        // so partly built requests are then dropped.
        if (!currentRequest.isEmpty())
        {
            requestQueue.put(currentRequest);
        }
    }

    /**
     * Same pattern as runNewFileStage; the instance exists only for its class.
     */
    protected void runUpdatedFileStage() throws IOException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException
    {
    	processUpdatedFiles(new UpdatedFileRequest("", "", "", "", 0, context).getClass());
    }

    /**
     * For each updated file, picks one of: send a delta plus a new checksum, upload the whole file
     * while building a checksum, or stream it plainly. The choice depends on size, the entry
     * limit, the license, deltaMode and whether a previous checksum can be fetched.
     */
    protected void processUpdatedFiles(Class requestClass) throws IOException, IllegalAccessException, InstantiationException, InterruptedException,
            NoSuchMethodException, InvocationTargetException
    {
        if (stopped)
        {
            return;
        }
        Iterator files = fileList.getUpdatedFiles();
        if (!files.hasNext())
        {
            return;
        }
        Class arrClass[];
        arrClass = new Class[6];
        Class _tmpCls = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
        arrClass[0] = _tmpCls;
        _tmpCls = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
        arrClass[1] = _tmpCls;
        _tmpCls = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
        arrClass[2] = _tmpCls;
        _tmpCls = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
        arrClass[3] = _tmpCls;
        arrClass[4] = Integer.TYPE;
        arrClass[5] = context.getClass();
        Object params[];
        params = new Object[6];
        params[0] = hostName;
        params[1] = hostAddress;
        params[2] = backupSetId;
        params[3] = sessionId;
        params[4] = new Integer(settings.nextValue());
        params[5] = context;
        // Built before the loop because sendFile needs currentRequest to exist.
        currentRequest = (BackupRequest) requestClass.getConstructor(arrClass).newInstance(params);
        while (files.hasNext())
        {
            if (stopped)
            {
                return;
            }
            // Shares the counter with the new file stage, so numbering continues from where that
            // stage stopped.
            processedCount++;
            if (AppConfig.gcEnabled && (++gcCounter & 0x7f) == 0)
            {
                System.gc();
            }
            BackupFileInfo file = (BackupFileInfo) files.next();
            String owner = file.getOwner();
            String fileName = file.getComment();
            String fileStatus = file.getStatus();
            backupEvents.fireSetCurrentFilenameEvent(fileName);
            String path = "";
            // fileSize and len start equal and only differ once a fork file is built.
            long fileSize = file.getSize();
            long len = file.getSize();
            File tmpForkFile = null;
            try
            {
                // Same fork handling as for new files, except that totalSize also swaps the listed
                // size for the fork-inclusive size. Example: listed 1000, now 1200, adds 200.
                if (RequestGenerator.macForkMode && "FILE".equals(backupSetting.getApplicationType()))
                {
                	File file2 = new File( owner );
                	tmpForkFile = getTempFile(file2.getName());
                	if (!tmpForkFile.exists())
                	{
                		tmpForkFile.createNewFile();
                	}
					
                	len     = macUtil.getDataSize( owner );
                	macUtil.buildForkFile( owner, tmpForkFile.getAbsolutePath() );
                	fileSize = len + tmpForkFile.length();
                	path = tmpForkFile.getAbsolutePath();
                	totalSize  -= file.getSize();
                	totalSize  += fileSize;
                }
                // Flag example: delta on, size at or over the maximum, isHidden true, count 3 and
                // maxEntries 5 make sendDelta true. With count 5 it turns false, bUploadEntireFile
                // stays true, and the max-delta message is logged.
                boolean bEnableDelta = backupSetting.isRecursive();
                boolean bUploadFullFileSize = file.isHidden();
                // Uses >= where the new-file stage uses >, so a file exactly at the maximum
                // qualifies here.
                boolean bExceedingMax = fileSize >= backupSetting.getMaxFileSize() && fileSize > 0L;
                // A maxEntries of -1 switches the entry limit off, so bExceedingMaxDelta stays
                // false.
                boolean bExceedingMaxDelta = file.getCount() >= backupSetting.getMaxEntries() && backupSetting.getMaxEntries() != -1;
                boolean sendDelta = bEnableDelta && !bExceedingMaxDelta && bUploadFullFileSize;
                boolean bUploadEntireFile = false;
                sendDelta = sendDelta && bExceedingMax;
                bUploadEntireFile = bEnableDelta && bExceedingMax;
                // Read on each file, so a delta candidate without the license falls back to
                // whole-file upload just below.
                boolean deltaLicenseEnabled = context.getLicenseInfo().isDeltaEnabled();
                // Resolved at most once; after the first file the field already holds the schedule
                // name.
                if("".equals(deltaMode))
                {
                	deltaMode = backupSetting.getScheduleName();
                }
                try
                {
	                // Only the first matching branch logs. The license downgrade takes priority
	                // over the entry-limit and missing-checksum notices.
	                if (sendDelta && !deltaLicenseEnabled)
	                {
	                    sendDelta = false;
	                    bUploadEntireFile = true;
	                    String outMsg = messages.getMessage("BS_DELTA_BLOCK_NOT_ENABLED");
	                    backupEvents.fireLogWarnEvent(outMsg);
	                    backupEvents.fireLogServerWarnEvent(outMsg);
	                }
	                else if (bEnableDelta && bExceedingMax && bExceedingMaxDelta)
	                {
	                    Object outMsgParas[] = new Object[2];
	                    outMsgParas[0] = fileName;
	                    outMsgParas[1] = Integer.toString(backupSetting.getMaxEntries());
	                    String outMsg = messages.formatMessage("BS_DELTA_BLOCK_EXCEEDED_MAX_DELTA", outMsgParas);
	                    backupEvents.fireLogInfoEvent(outMsg);
	                    backupEvents.fireLogServerInfoEvent(outMsg);
	                }
	                else if (bEnableDelta && bExceedingMax && !bUploadFullFileSize)
	                {
	                    Object outMsgParas[] = new Object[1];
	                    outMsgParas[0] = fileName;
	                    String outMsg = messages.formatMessage("BS_DELTA_BLOCK_NO_CHECKSUM", outMsgParas);
	                    backupEvents.fireLogInfoEvent(outMsg);
	                    backupEvents.fireLogServerInfoEvent(outMsg);
	                }
	                File checksumFile;
	                // checksumFile is a fresh local path for the new checksum, and both inner
	                // paths delete it in their finally blocks.
	                if (sendDelta)
	                {
	                    checksumFile = backupSetting.getChecksumTempFile(FileUtil.normalizePath(owner));
	                    // Mode F skips delta generation and falls through to the whole-file upload
	                    // below.
	                    if (!"F".equals(deltaMode))
	                    {
	                        String diffError = "";
	                        File deltaFile = backupSetting.getDeltaTempFile(FileUtil.normalizePath(owner));
	                        String prevVerId = "";
	                        // A new tracker for each file keeps one file's progress from mixing
	                        // with the next.
	                        deltaTracker = new DeltaContext();
	                        deltaTracker.addProgressListener(requestListener);
	                        try
	                        {
                                InputStream prevVerChecksum = null;
								try
								{
								    // Both server calls share one try. Any failure leaves
								    // prevVerChecksum null and records the no-checksum message, so
								    // generation is skipped and the file is uploaded whole.
								    prevVerId = readChecksum(fileName, file.getPath(), deltaMode).getVersionId();
								    prevVerChecksum = openChecksumStream(fileName, file.getPath(), deltaMode);
								}
								catch (Exception e)
                                {
	                                diffError = messages.getMessage("BS_DELTA_BLOCK_NO_CHECKSUM", fileName);
								}
	                            if (prevVerChecksum != null)
	                            {
	                            	String deltaMsg = "";
                                    // D is reported as differential; any other non-F mode is
                                    // reported as incremental.
                                    if ("D".equals(deltaMode))
                                        deltaMsg = messages.getMessage("DELTA_DIFFERENTIAL");
                                    else
                                        deltaMsg = messages.getMessage("DELTA_INCREMENTAL");
	                            	String outMsg = messages.getMessage("DELTA_GEN_DELTA_FILE", deltaMsg, prevVerId);
	                            	backupEvents.fireLogInfoEvent(outMsg);
	                            	backupEvents.fireLogServerInfoEvent(outMsg);
	                            	
                                    try
                                    {
                                        // The checksum file's directory must exist before the
                                        // FileOutputStream below can open it.
                                        File dir = checksumFile.getParentFile();
                                        if (!dir.exists())
                                        {
                                            dir.mkdirs();
                                        }

											// The config wraps an output stream on checksumFile.
											// The generator gets the source path, the fork path if
											// any, the size, the delta target and the previous
											// checksum stream.
											int len3 = file.getIndex();
											BufferSizeConfig config = new BufferSizeConfig(len3,
									                new DataOutputStream(new FileOutputStream(checksumFile)));
                                            DeltaGenerator deltaGen = new DeltaFileGenerator(config, deltaTracker, owner,
                                                    path, fileSize, fileName, deltaFile, prevVerChecksum);
                                            deltaGen.generate();
                                    }
                                    catch (CancelledException2 e)
                                    {
                                    	// a cancelled delta generation stops the whole stage
                                    	return;
                                    }
                                    catch (MergeException mEx)
                                    {
                                    	// A failed merge is reported as a corrupt delta, and the
                                    	// file then takes the whole-upload path below.
                                    	diffError = messages.getMessage("DS_DELTA_CORRUPT", fileName);
                                    }
                                    finally
                                    {
                                    	// Closes the server stream in every outcome, including the
                                    	// cancel path that returns.
                                    	prevVerChecksum.close();
                                    }
	                            }
                                boolean bDeltaGenError = false;
                                long diffSize = 0;
                                long percent = 0;
                                // Example: a 300-byte delta of a 1000-byte file gives percent 30;
                                // with a batch size of 50, 30 < 50 and the delta is sent. fileSize
                                // is above zero here because sendDelta needs bExceedingMax.
                                if ("".equals(diffError))
                                {
                                    diffSize = deltaFile.length();
                                    percent = (diffSize * 100) / fileSize;
                                    Object outMsgParas[] = new Object[3];
                                    outMsgParas[0] = ByteUtils.formatSizeAuto(diffSize);
                                    outMsgParas[1] = ByteUtils.formatSizeAuto(fileSize);
                                    outMsgParas[2] = Long.toString(percent);
                                    String genMsg = messages.formatMessage("DB_DELTA_GENERATE_SUMMARY", outMsgParas);
                                    backupEvents.fireLogInfoEvent(genMsg);
                                    backupEvents.fireLogServerInfoEvent(genMsg);
                                    bDeltaGenError = percent < (long) backupSetting.getBatchSize();
                                }
                                // Despite its name, true means the delta was built and is small
                                // enough to send.
                                if (bDeltaGenError)
                                {
                                    try
                                    {
                                        // Swaps the listed file size for what is actually sent,
                                        // the delta plus the new checksum.
                                        totalSize -= file.getSize();
                                        totalSize += deltaFile.length();
                                        totalSize += checksumFile.length();
                                        backupEvents.fireSetTotalSizeEvent(new Long(totalSize));
                                        sendDelta(requestClass, deltaFile.getPath(), fileName, deltaFile.length(), file.getLength(), deltaMode, prevVerId,
                                                file.getType(), fileStatus, len, processedCount, totalCount);
                                        // DeltaChk makes sendChecksum use mode CD instead of C.
                                        sendChecksum(requestClass, checksumFile.getPath(), fileName, checksumFile.length(), checksumFile.lastModified(),
                                                "DeltaChk", processedCount, totalCount);
                                    }
                                    finally
                                    {
                                        checksumFile.delete();
                                    }
                                }
                                else
                                {
                                    // The log shows either the ratio notice or the error recorded
                                    // earlier, then the file is uploaded whole.
                                    String diffErrString = "";
                                    if ("".equals(diffError))
                                    {
                                        Object outMsgParas[] = new Object[3];
                                        outMsgParas[0] = fileName;
                                        outMsgParas[1] = Integer.toString(backupSetting.getBatchSize());
                                        outMsgParas[2] = Long.toString(percent);
                                        diffErrString = messages.formatMessage("DB_OVER_DELTA_RATIO", outMsgParas);
                                    }
                                    else
                                    {
                                        diffErrString = diffError;
                                    }
                                    backupEvents.fireLogInfoEvent(diffErrString);
                                    backupEvents.fireLogServerInfoEvent(diffErrString);
                                    try
                                    {
                                        // Failures here are only logged as warnings, so the
                                        // finally below still removes the temp files.
                                        bUploadEntireFile = true;
                                        totalSize += checksumFile.length();
                                        backupEvents.fireSetTotalSizeEvent(new Long(totalSize));
                                        sendUpdatedFile(requestClass, owner, fileName, "BS_UPDATED_FILE_SPROCESS_WITH_COUNT", bUploadEntireFile,
                                                checksumFile, "F", fileSize, file.getLength(), "", file.getType(), fileStatus, len, processedCount,
                                                totalCount, path);
                                        sendChecksum(requestClass, checksumFile.getPath(), fileName, checksumFile.length(), checksumFile.lastModified(),
                                                "", processedCount, totalCount);
                                    }
                                    catch (Exception e)
                                    {
                                        backupEvents.fireLogWarnEvent(e.getMessage());
                                    }
                                }
                            }
                            finally
                            {
                                deltaFile.delete();
                                deltaFile = null;
                                checksumFile.delete();
                                checksumFile = null;
                                deltaTracker.removeProgressListener(requestListener);
                            }
                        }
                        else
                        {
                            try
                            {
                                bUploadEntireFile = true;
                                totalSize += checksumFile.length();
                                backupEvents.fireSetTotalSizeEvent(new Long(totalSize));
                                sendUpdatedFile(requestClass, owner, fileName, "BS_UPDATED_FILE_SPROCESS_WITH_COUNT", bUploadEntireFile, checksumFile, "F",
                                        fileSize, file.getLength(), "", file.getType(), fileStatus, len, processedCount, totalCount, path);
                                sendChecksum(requestClass, checksumFile.getPath(), fileName, checksumFile.length(), checksumFile.lastModified(), "", processedCount,
                                        totalCount);
                            }
                            finally
                            {
                                checksumFile.delete();
                                checksumFile = null;
                            }
                        }
                    }
                    else if (bUploadEntireFile)
                    {
                        File checksumToUpload = backupSetting.getChecksumTempFile(FileUtil.normalizePath(owner));
                        try
                        {
                            totalSize += checksumToUpload.length();
                            backupEvents.fireSetTotalSizeEvent(new Long(totalSize));
                            sendUpdatedFile(requestClass, owner, fileName, "BS_UPDATED_FILE_SPROCESS_WITH_COUNT", bUploadEntireFile, checksumToUpload, "F",
                                    fileSize, file.getLength(), "", file.getType(), fileStatus, len, processedCount, totalCount, path);
                            sendChecksum(requestClass, checksumToUpload.getPath(), fileName, checksumToUpload.length(), checksumToUpload.lastModified(), "",
                                    processedCount, totalCount);
                        }
                        finally
                        {
                            checksumToUpload.delete();
                        }
                    }
                    else
                    {
                        sendNewFile(requestClass, owner, fileName, "BS_UPDATED_FILE_SPROCESS_WITH_COUNT", "F", fileSize, file.getLength(), "", file.getType()
                                , fileStatus, len, processedCount, totalCount, path);
                    }
                    if (!stopped)
                    {
                        deleteTempFile(owner);
                    }
                }
                catch (FileNotFoundException e)
                {
                    String outMsg = messages.getMessage("BS_FILE_REMOVED_AFTER_BACKUP_STARTED", fileName);
                    backupEvents.fireLogInfoEvent(outMsg);
                    backupEvents.fireLogServerInfoEvent(outMsg);
                    continue;
                }
                catch (Exception e)
                {
                    String errMsg = messages.getMessage("BS_PROCESS_UPDATED_FILE_ERROR", fileName, e.getMessage());
                    backupEvents.fireLogErrorEvent(errMsg);
                }
            }
            finally
            {
                // Guarded by macForkMode as well as by the null check, matching the only place
                // tmpForkFile is assigned.
                if( macForkMode )
                {
                    if( tmpForkFile != null )
                    {
                    	tmpForkFile.delete();
                    }
                }
            }
        }
        // Queues the last partly filled request; a stop returns earlier without doing so.
        if (!currentRequest.isEmpty())
        {
            requestQueue.put(currentRequest);
        }
    }

    /**
     * The instance exists only to supply the request class used by reflection.
     */
    protected void runDeletedStage() throws ClassNotFoundException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException
    {
		processDeletedFiles(new DeletedFileEntry2("", "", "", "", 0, context).getClass());
    }

    /**
     * Batches deleted entries into requests of at most 25 entries, also starting a new request
     * when the next entry would exceed the remaining byte budget. Entries carry names and lengths
     * only.
     */
    protected final void processDeletedFiles(Class className) throws ClassNotFoundException, IllegalAccessException, InstantiationException, InterruptedException,
            NoSuchMethodException, InvocationTargetException
    {
        if (stopped)
        {
            return;
        }
        Iterator files = fileList.getDeletedFiles();
        if (!files.hasNext())
        {
            return;
        }
        // Per-request cap on deleted entries; the moved and permission stages use 10 and 5.
        int maxFilesPerRequest = 25;
        Object params[];
        Class arrClass[];
        arrClass = new Class[6];
        // Class.forName is called directly here instead of the cached stringClass; the resulting
        // signature is the same.
        arrClass[0] = Class.forName("java.lang.String");
        arrClass[1] = Class.forName("java.lang.String");
        arrClass[2] = Class.forName("java.lang.String");
        arrClass[3] = Class.forName("java.lang.String");
        arrClass[4] = Integer.TYPE;
        arrClass[5] = context.getClass();
        params = new Object[6];
        params[0] = hostName;
        params[1] = hostAddress;
        params[2] = backupSetId;
        params[3] = sessionId;
        params[4] = new Integer(settings.nextValue());
        params[5] = context;
        Constructor ctor = className.getConstructor(arrClass);
        // A local shadows the field, so this stage never touches the request that sendFile fills.
        BackupRequest currentRequest = (BackupRequest) ctor.newInstance(params);
        int files_processed = 0;
        long remaining = capacity - currentRequest.getLength();
        while (files.hasNext())
        {
            if (stopped)
            {
                return;
            }
            processedCount++;
            if (AppConfig.gcEnabled && (++gcCounter & 0x7f) == 0)
            {
                System.gc();
            }
            BackupFileInfo file = (BackupFileInfo) files.next();
            String filename = file.getComment();
            String outMsg = "";
            String type = "F";
            backupEvents.fireSetCurrentFilenameEvent(filename);
            String status = "";
            // Valid entries are reported and sent as type T, the directory form.
            if (file.isValid())
            {
                type = "T";
                if ("Microsoft Exchange Mail (MAPI)".equals(backupSetting.getApplicationType()))
                {
                    outMsg = messages.getMessage("BS_DELETED_DIRECTORY_PROCESS_WITH_COUNT", MAPINodes.getDisplayPath(filename), new Integer(processedCount), new Integer(totalCount));
                }
                else
                {
                    outMsg = messages.getMessage("BS_DELETED_DIRECTORY_PROCESS_WITH_COUNT", filename, new Integer(processedCount), new Integer(totalCount));
                }
            }
            else
            {
                if ("Microsoft Exchange Mail".equals(backupSetting.getApplicationType()))
                {
                    outMsg = messages.getMessage("BS_DELETED_MAIL_PROCESS_WITH_COUNT", filename, new Integer(processedCount), new Integer(totalCount));
                }
                // The mail wording with a display path built from the name and getPassword applies
                // only when the application type equals this string. For every other type the
                // deleted-file wording below is used.
                if ("Microsoft Exchange Mail (MAPI)".equals(backupSetting.getApplicationType()))
                {
                    outMsg = messages.getMessage("BS_DELETED_MAIL_PROCESS_WITH_COUNT", MAPINodes.getDisplayPath(filename, file.getPassword()), new Integer(processedCount), new Integer(totalCount));
                }
                else
                {
                    outMsg = messages.getMessage("BS_DELETED_FILE_PROCESS_WITH_COUNT", filename, new Integer(processedCount), new Integer(totalCount));
                }
            }
            backupEvents.fireLogInfoEvent(outMsg);
            backupEvents.fireSetCurrentFileNoEvent(new Integer(processedCount));
            long len = file.getLength();
            MailFieldParamList entry = new MailFieldParamList(filename, sessionId, len, "400", type);
            // Each entry advances upload progress by averageSize. Example: 10 entries at 5 bytes
            // add 50, matching estimatedSize.
            uploadedSize += averageSize;
            backupEvents.fireSetTotalUploadSizeEvent(new Long(uploadedSize));
            // && binds tighter than ||. A new request starts when the entry does not fit, or when
            // 25 entries are already in. Example: after 25 adds, 25 % 25 is 0 and not 0 entries,
            // so the request is flushed before the 26th.
            if ((long) entry.getLength() > remaining || files_processed % maxFilesPerRequest == 0 && files_processed != 0)
            {
                requestQueue.put(currentRequest);
                // An entry larger than a fresh request is still added to it, because the check
                // only runs before each add.
                currentRequest = (BackupRequest) ctor.newInstance(hostName, hostAddress, backupSetId, sessionId, new Integer(settings.nextValue()), context);
                files_processed = 0;
                remaining = capacity - currentRequest.getLength();
            }
            currentRequest.addFile(entry);
            remaining -= entry.getLength();
            files_processed++;
        }
        if (!currentRequest.isEmpty())
        {
            requestQueue.put(currentRequest);
        }
    }

    /**
     * The instance exists only to supply the request class for the moved entries.
     */
    protected void runMovedStage() throws ClassNotFoundException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException
    {
    	processMovedFiles(new MovedFileRequest("", "", "", "", 0, context).getClass());
    }

    /**
     * Same batching as the deleted stage with a cap of 10. Each entry carries the new name, the
     * old name, type, status and duration.
     */
    protected final void processMovedFiles(Class className) throws ClassNotFoundException, IllegalAccessException, InstantiationException,
            InterruptedException, NoSuchMethodException, InvocationTargetException
    {
        int maxFilesPerRequest = 10;
        if (stopped)
        {
            return;
        }
        Iterator files = fileList.getMovedFiles();
        if (!files.hasNext())
        {
            return;
        }
        Constructor ctor = className.getConstructor(Class.forName("java.lang.String"), Class.forName("java.lang.String"), Class.forName("java.lang.String"),
                Class.forName("java.lang.String"), Integer.TYPE, context.getClass());
        BackupRequest currentRequest = (BackupRequest) ctor.newInstance(hostName, hostAddress, backupSetId, sessionId, new Integer(settings.nextValue()), context);
        int files_processed = 0;
        long remaining = capacity - currentRequest.getLength();
        while (files.hasNext())
        {
            if (stopped)
            {
                return;
            }
            processedCount++;
            if (AppConfig.gcEnabled && (++gcCounter & 0x7f) == 0)
            {
                System.gc();
            }
            BackupFileInfo file = (BackupFileInfo) files.next();
            String filename = file.getComment();
            // getTitle supplies the old name, which is also what the current-filename event
            // reports below.
            String oldname = file.getTitle();
            String type = file.getType();
            String status = file.getStatus();
            long duration = file.getDuration();
            String outMsg = messages.getMessage("BS_MOVED_FILE_PROCESS_WITH_COUNT", filename, oldname, new Integer(processedCount), new Integer(totalCount));
            if (!"".equals(file.getDescription()))
            {
                outMsg = messages.getMessage("BS_MOVED_FILE_PROCESS_WITH_COUNT", filename, oldname, new Integer(processedCount), new Integer(totalCount));
            }
            backupEvents.fireLogInfoEvent(outMsg);
            backupEvents.fireSetCurrentFileNoEvent(new Integer(processedCount));
            backupEvents.fireSetCurrentFilenameEvent(oldname);
            long len = file.getLength();
            // The entry carries sessionId first, with both names, the length and the item's type,
            // status and duration.
            MailFieldParamList entry = new MailFieldParamList(sessionId, filename, oldname, len, "400", type, status, duration);
            uploadedSize += averageSize;
            backupEvents.fireSetTotalUploadSizeEvent(new Long(uploadedSize));
            // Flushes when the entry does not fit or when 10 entries are already in the request.
            if ((long) entry.getLength() > remaining || files_processed % maxFilesPerRequest == 0 && files_processed != 0)
            {
                requestQueue.put(currentRequest);
                currentRequest = (BackupRequest) ctor.newInstance(hostName, hostAddress, backupSetId, sessionId, new Integer(settings.nextValue()), context);
                files_processed = 0;
                remaining = capacity - currentRequest.getLength();
            }
            currentRequest.addFile(entry);
            remaining -= entry.getLength();
            files_processed++;
        }
        if (!currentRequest.isEmpty())
        {
            requestQueue.put(currentRequest);
        }
    }

    /**
     * Same pattern as the other stages; processExtra does nothing here, so the request built here
     * is never queued.
     */
    protected void runExtraStage() throws ClassNotFoundException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException
    {
    	processExtra(new ExtraRequest("", "", "", "", 0, context).getClass());
    }

    /**
     * Hook for a further stage; it has an empty body here, so nothing is queued and no counter
     * value is used.
     */
    protected void processExtra(Class className) throws ClassNotFoundException, IllegalAccessException, InstantiationException, InterruptedException,
            NoSuchMethodException, InvocationTargetException
    {
    }

    /**
     * Sends a checksum file as its own entry. bChecksumStream set to true makes sendFile read it
     * through ChecksumInputStream with cipher suite 8193. The mode is CD for DeltaChk and C
     * otherwise, and both the potential length and fileSize use len.
     */
    private final void sendChecksum(Class className, String path, String filename, long len, long length, String type, int processedCount, int totalCount)
            throws NoSuchPaddingException, IOException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException4
    {
    	String temp = "BS_CHECKSUM_FILE_SPROCESS_WITH_COUNT";
        boolean bUploadEntireFile = false;
        boolean bAddChecksumToLocalList = false;
        boolean bChecksumStream = true;
        long fileSize = len;
        if ("DeltaChk".equals(type))
        {
        	sendFile(className, path, filename, temp, bUploadEntireFile, null, "CD",
                bAddChecksumToLocalList, bChecksumStream, len, length, "", "", "", fileSize, processedCount, totalCount, "");
        }
        else
        {
        	sendFile(className, path, filename, temp, bUploadEntireFile, null, "C", bAddChecksumToLocalList, bChecksumStream, len,
                length, "", "", "", fileSize, processedCount, totalCount, "");
        }
    }

    private final void sendDelta(Class className, String path, String filename, long len, long fileSize, String mode, String checksum, String type, String
            status, long originalFileSize, int processedCount, int totalCount) throws NoSuchPaddingException, IOException, IllegalAccessException, 
            InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, 
            BackupException4
    {
        boolean bUploadEntireFile = false;
        boolean bAddChecksumToLocalList = false;
        boolean bChecksumStream = false;
        String temp = "BS_DELTA_FILE_SPROCESS_WITH_COUNT";
		sendFile(className, path, filename, temp, bUploadEntireFile, null, mode, bAddChecksumToLocalList, bChecksumStream, len, fileSize, checksum, type, status,
        		originalFileSize, processedCount, totalCount, "");

    }

    /**
     * Streams a file or adds a T entry with no checksum output; useChecksum is false, so no
     * checksum file is written.
     */
    private final void sendNewFile(Class className, String path, String filename, String message, String mode, long len, long fileSize, String checksum,
            String type, String status, long originalFileSize, int processedCount, int totalCount, String content) throws NoSuchPaddingException, IOException, IllegalAccessException, InstantiationException,
            InterruptedException, NoSuchMethodException, InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException4
    {
        boolean bUploadEntireFile = false;
        boolean bAddChecksumToLocalList = false;
        boolean bChecksumStream = false;
		sendFile(className, path, filename, message, bUploadEntireFile, null, mode, bAddChecksumToLocalList, bChecksumStream, len, fileSize, checksum, type,
                status, originalFileSize, processedCount, totalCount, content);
    }

    /**
     * bUploadEntireFile is passed as useChecksum, so when true sendFile writes checksum data into
     * checksumFile while reading.
     */
    private final void sendUpdatedFile(Class className, String path, String filename, String message, boolean bUploadEntireFile, File checksumFile,
            String mode, long len, long fileSize, String checksum, String type, String status, long originalFileSize, int processedCount, int totalCount, String content)
            throws NoSuchPaddingException, IOException, IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException, InvalidKeyException, NoSuchAlgorithmException, BackupException4
    {
        boolean bAddChecksumToLocalList = false;
        boolean bChecksumStream = false;
		sendFile(className, path, filename, message, bUploadEntireFile, checksumFile, mode, bAddChecksumToLocalList, bChecksumStream, len, fileSize, checksum,
                type, status, originalFileSize, processedCount, totalCount, content);
    }

    /**
     * Adds one entry to currentRequest for a T item, or reads the source through the chosen stream
     * in buffer-sized pieces. Full requests are queued and the same file continues as the next
     * chunk in a new request. The last request is not queued here; the calling stage does that at
     * its end.
     */
    private final void sendFile(Class className, String path, String filename, String message, boolean useChecksum, File checksumFile, String mode, boolean
            bAddChecksumToLocalList, boolean bChecksumStream, long potentialLength, long fileSize, String checksum, String type, String status, long
            originalFileSize, int processedCount, int totalCount, String content) throws NoSuchPaddingException, IOException,
            IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException, InvocationTargetException, InvalidKeyException,
            NoSuchAlgorithmException, BackupException4
    {
        if (stopped)
        {
            return;
        }
        // offset counts bytes held in buffer that are not yet appended; chunk numbers the parts of
        // this file, starting at 1.
        int offset = 0;
        long chunk = 1L;
        // Local room left in currentRequest; it shadows the field of the same name.
        long estimatedSize = capacity - currentRequest.getLength();
        BackupStream in = null;
        DataOutputStream out = null;
        long bytesUploaded = 0;
        // delta entries record the length of the delta file on disk
        long storedLength = potentialLength;
        if ("D".equals(mode) || "I".equals(mode))
        {
            storedLength = new File(path).length();
        }
        // Staging buffer; data reaches the entry in 8192-byte blocks, or sooner when the request
        // fills.
        byte buffer[] = new byte[8192];
        Class arrClass[] = new Class[6];
        arrClass[0] = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
        arrClass[1] = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
        arrClass[2] = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
        arrClass[3] = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
        arrClass[4] = Integer.TYPE;
        arrClass[5] = context.getClass();
        // Built once per call so that full requests can be replaced mid-file with the same
        // signature as the stage's.
        Constructor ctor = className.getConstructor(arrClass);
        // Stays -1 unless a checksum file is built, and is recorded in each entry.
        int bufferSize = -1;
        try
        {
            // Mode T adds a data-less entry logged as a new directory, after queueing the current
            // request if it lacks room.
            if ("T".equals(mode))
            {
                MailFieldParamList entry = new MailFieldParamList(filename, sessionId, 0L, "0", "400", chunk, 0L, mode, bufferSize, checksum, type, status, 0L);
                String outMsg = messages.getMessage("BS_NEW_DIR_PROCESS_WITH_COUNT", filename, new Integer(processedCount), new Integer(totalCount));
                backupEvents.fireLogInfoEvent(outMsg);
                backupEvents.fireSetCurrentFileNoEvent(new Integer(processedCount));
                if ((long) entry.getLength() > estimatedSize)
                {
                    requestQueue.put(currentRequest);
                    currentRequest = (BackupRequest) ctor.newInstance(hostName, hostAddress, backupSetId, sessionId, new Integer(settings.nextValue()), context);
                    estimatedSize = capacity - currentRequest.getLength();
                }
                currentRequest.addFile(entry);
                estimatedSize -= entry.getLength();
            }
            else
            {
                // Checksum case: the buffer size comes from the set's max versions and the length.
                // The checksum directory is created, and the output stream goes to openOutput so
                // checksum data is written as the source is read.
                if (useChecksum)
                {
                    int nMaxVersions = backupSetting.getMaxVersions();
                    BufferSizeConfig bufferConfig = new BufferSizeConfig(nMaxVersions);
                    bufferSize = bufferConfig.getBufferSizeForLength(potentialLength);
                    File checksumDir = checksumFile.getParentFile();
                    if (null != checksumDir && !checksumDir.exists())
                    {
                        checksumDir.mkdirs();
                    }
                    out = new DataOutputStream(new FileOutputStream(checksumFile));
                    if (bAddChecksumToLocalList)
                    {
                        in = new LocalChecksumStream(path, potentialLength, content);
                    }
                    else if (bChecksumStream)
                    {
                        in = new ChecksumInputStream(path, potentialLength, content);
                    }
                    else
                    {
                        in = backupSetting.openOutput(path, potentialLength, out, bufferSize, content);
                    }
                }
                else if (bAddChecksumToLocalList)
                {
                    in = new LocalChecksumStream(path, potentialLength, content);
                }
                else if (bChecksumStream)
                {
                    in = new ChecksumInputStream(path, potentialLength, content);
                }
                else
                {
                    in = backupSetting.openInput(path, potentialLength, content);
                }
                // Fixed labels for the two checksum stream kinds; otherwise the backup set's own
                // encryption type is recorded.
                String cipherSuite;
                if (bAddChecksumToLocalList)
                {
                	cipherSuite = "0";
                }
                else if (bChecksumStream)
                {
                	cipherSuite = "8193";
                }
                else
                {
                	cipherSuite = backupSetting.getBackupSetInfo().getEncryptionType();
                }
                MailFieldParamList entry = new MailFieldParamList(filename, sessionId, fileSize, cipherSuite, "400", chunk, storedLength, mode, bufferSize, 
						checksum, type, status, originalFileSize);
                // Recomputed here because the T branch is skipped and currentRequest may have
                // changed since the start of the method.
                estimatedSize = capacity - currentRequest.getLength();
                int length = 0;
                int free_space = 8192;
                // Each read fills buffer from offset up to free_space; -1 ends the file. A
                // zero-length read just loops again.
                while ((length = in.read(buffer, offset, free_space)) != -1)
                {
                    if (stopped)
                    {
                        return;
                    }
                    if (length == 0)
                    {
                        continue;
                    }
                    // Collects when the chunk number is a multiple of 128, not on a read count.
                    if (AppConfig.gcEnabled && (chunk & 0x7fL) == 0L)
                    {
                        System.gc();
                    }
                    // Example: 5000 bytes of room, offset 4096 and a read of 1000 give 5096 >=
                    // 5000. The entry so far goes into the current request, which is queued, and
                    // those 5096 bytes start chunk 2 in a new request.
                    if ((long) (offset + length) >= estimatedSize)
                    {
                        // the request is full: queue it and continue the file in a new request
                        String outMsg = "";
                        int progress = (int) (in.getProgress() * 100F);
                        outMsg = messages.getMessage(message, new Integer(progress), filename, new Integer(processedCount), new Integer(totalCount));
                        Logger.debug(new StringBuffer().append("uploading ").append(filename).toString(), new Integer(progress).toString());
                        backupEvents.fireLogInfoEvent(outMsg);
                        backupEvents.fireSetCurrentFileNoEvent(new Integer(processedCount));
                        // Only the growth of the stream position since the last report is added,
                        // so bytes are not counted twice.
                        uploadedSize += in.getPosition() - bytesUploaded;
                        bytesUploaded = in.getPosition();
                        backupEvents.fireSetTotalUploadSizeEvent(new Long(uploadedSize));
                        currentRequest.addFile(entry);
                        requestQueue.put(currentRequest);
                        currentRequest = (BackupRequest) ctor.newInstance(hostName, hostAddress, backupSetId, sessionId, new Integer(settings.nextValue()), context);
                        chunk++;
                        entry = new MailFieldParamList(filename, sessionId, fileSize, cipherSuite, "400", chunk, storedLength, mode, bufferSize, checksum, type, status, originalFileSize);
                        entry.appendData(buffer, 0, offset + length);
                        entry.setCompressedSize(in.getBytesRead());
                        estimatedSize = capacity - currentRequest.getLength();
                        offset = 0;
                        free_space = 8192;
                        continue;
                    }
                    // Short read: keep buffering. Example: 3000 bytes leave offset 3000 and
                    // free_space 5192; once a read fills free_space exactly, the full 8192 bytes
                    // are appended.
                    if (length < free_space)
                    {
                        offset += length;
                        free_space -= length;
                    }
                    else
                    {
                        entry.appendData(buffer, 0, offset + length);
                        entry.setCompressedSize(in.getBytesRead());
                        // Room shrinks only when data is appended, not while it is buffered.
                        estimatedSize -= offset + length;
                        offset = 0;
                        free_space = 8192;
                    }
                }
                // After the last read, leftover buffered bytes and the stream's checksum value go
                // into the final entry, which joins currentRequest without being queued.
                String outMsg = "";
                int progress = (int) (in.getProgress() * 100F);
                Logger.debug(new StringBuffer().append("uploading ").append(filename).toString(), new Integer(progress).toString());
                outMsg = messages.getMessage(message, new Integer(progress), filename, new Integer(processedCount), new Integer(totalCount));
                backupEvents.fireLogInfoEvent(outMsg);
                backupEvents.fireSetCurrentFileNoEvent(new Integer(processedCount));
                entry.appendData(buffer, 0, offset);
                entry.setCompressedSize(in.getBytesRead());
                entry.setChecksum(in.getChecksumValue());
                currentRequest.addFile(entry);
                uploadedSize += in.getPosition() - bytesUploaded;
                bytesUploaded = in.getPosition();
                backupEvents.fireSetTotalUploadSizeEvent(new Long(uploadedSize));
            }
        }
        finally
        {
            // Both streams are closed on every exit, including a return on stop and exceptions.
            if (in != null)
            {
                in.closeStream();
            }
            if (out != null)
            {
                out.close();
            }
        }
    }

    /**
     * Asks the server for the current version's checksum data and wraps the stream. Any failure
     * becomes an IOException carrying the DELTA_CHK_ERROR message, which processUpdatedFiles turns
     * into the no-checksum path.
     */
    private final InputStream openChecksumStream(String filename, String lastUpdatedVer, String deltaMode) throws IOException
    {
    	BaseRequest req = new ChecksumCommand(hostName, hostAddress, backupSetId, "Current", filename, 1, context, deltaMode);
        try
        {
            return new CloseableStream(req.openStream());
        }
        catch (Exception e)
        {
            throw new IOException(messages.getMessage("DELTA_CHK_ERROR", e.getMessage()));
        }
    }

    protected final AppContext getContext()
    {
        return context;
    }

    /**
     * True only when backupSetting's application type equals one of the seven fixed strings; the
     * check reads the generator's own backupSetting.
     */
    protected final boolean isDatabaseApp(BackupSet set)
    {
        if (!"Oracle Database Server".equals(backupSetting.getApplicationType()) && !"Lotus Domino".equals(backupSetting.getApplicationType())
                && !"Lotus Notes".equals(backupSetting.getApplicationType()) && !"Microsoft Exchange Server".equals(backupSetting.getApplicationType())
                && !"Microsoft SQL Server".equals(backupSetting.getApplicationType()) && !"MySQL".equals(backupSetting.getApplicationType())
                && !"System State".equals(backupSetting.getApplicationType()))
        {
            return false;
        }
        return true;
    }

    /**
     * Deletes the given path only for auto-scheduled database types, logging first; for other
     * types the call does nothing.
     */
    protected final void deleteTempFile(String tempFile)
    {
        if (backupSetting.isAutoSchedule() && isDatabaseApp(backupSetting))
        {
            String outMsg = messages.getMessage("BS_DELETE_TEMP_FILE", tempFile);
            backupEvents.fireLogInfoEvent(outMsg);
            File toDelete = new File(tempFile);
            toDelete.delete();
        }
    }

    /**
     * Stages read from whichever list fileList holds when they start, while execute reads the
     * totals only once, at its start.
     */
    public final void setFileList(ChangeFileGenerator fileList)
    {
        this.fileList = fileList;
    }

    // Get the checksum xml for the updated file from server
    private final DeltaRecord readChecksum(String filename, String lastUpdatedVer, String deltaMode) throws IOException
    {
    	// Same server parameters as openChecksumStream, but the answer is parsed for the previous
    	// version id; any failure becomes an IOException with DELTA_CHK_ERROR.
    	BaseRequest req = new ChecksumInfoRequest(hostName, hostAddress, backupSetId, "Current", filename, 1, context, deltaMode);
        try
        {
            return parseChecksum(req.openStream());
        }
        catch (Exception e)
        {
            throw new IOException(messages.getMessage("DELTA_CHK_ERROR", e.getMessage()));
        }
    }

    /**
     * The first key of the parsed document is taken as the root. Its title must be F, and then its
     * J value becomes the version id; any other title raises an IOException naming the tag.
     */
    private final DeltaRecord parseChecksum(InputStream in) throws IOException, DataFormatException
    {
    	new ChecksumInfoParser();
        ItemNameSource rootTag = (ItemNameSource) XmlParser.parse(in).getKeys().nextElement();
        String mode = rootTag.getTitle();
        if ("F".equals(mode))
        {
			String prevVerId = rootTag.getValueFor("J");
		    return new DeltaRecord(prevVerId);
        }
        else
        {
            throw new IOException(new StringBuffer().append("[ChecksumInfo.add] Tag='").append(mode).append("' encountered.").toString());
        }
    }

    /**
     * The constructor of this request type takes an extra String, which the stage passes as empty.
     */
    protected final void runPermissionStage() throws IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException
    {
    	processPermissions(new UpdatePermissionCommand("", "", "", "", 0, "", context).getClass());
    }

    /**
     * Same batching as the deleted stage with a cap of 5. Entries carry type, T or F mode, name,
     * length, status and duration, and the request constructor has seven parameters.
     */
    protected final void processPermissions(Class className) throws IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException
    {
        if (stopped)
        {
            return;
        }
        Iterator files = fileList.getPermissionFiles();
        if (!files.hasNext())
        {
            return;
        }
        int maxFilesPerRequest = 5;
        Object params[];
        Class arrClass[];
        arrClass = new Class[7];
        Class _tmpCls = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
        arrClass[0] = _tmpCls;
        _tmpCls = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
        arrClass[1] = _tmpCls;
        _tmpCls = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
        arrClass[2] = _tmpCls;
        _tmpCls = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
        arrClass[3] = _tmpCls;
        arrClass[4] = Integer.TYPE;
        // The sixth parameter type is String as well, matching the empty string passed at
        // params[5].
        _tmpCls = stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
        arrClass[5] = _tmpCls;
        arrClass[6] = context.getClass();
        params = new Object[7];
        params[0] = hostName;
        params[1] = hostAddress;
        params[2] = backupSetId;
        params[3] = sessionId;
        params[4] = new Integer(settings.nextValue());
        params[5] = "";
        params[6] = context;
        Constructor ctor = className.getConstructor(arrClass);
        BackupRequest currentRequest = (BackupRequest) ctor.newInstance(params);
        int files_processed = 0;
        long remaining = capacity - currentRequest.getLength();
        while (files.hasNext())
        {
            if (stopped)
            {
                return;
            }
            // Unlike the other stages, the gc check comes before processedCount is incremented;
            // counting is unaffected.
            if (AppConfig.gcEnabled && (++gcCounter & 0x7f) == 0)
            {
                System.gc();
            }
            processedCount++;
            BackupFileInfo file = (BackupFileInfo) files.next();
            String type = file.getType();
            long len = file.getLength();
            String filemode = "F";
            if (file.isValid())
            {
                filemode = "T";
            }
            String status = file.getStatus();
            long duration = file.getDuration();
            String outMsg = "";
            String filename = file.getComment();
            outMsg = messages.getMessage("BS_UPDATED_PERMISSION_PROCESS_WITH_COUNT", filename, new Integer(processedCount), new Integer(totalCount));
            // On macOS the resource wording replaces the permission wording for every entry.
            if (AppConfig.isMacOs)
            {
                outMsg = messages.getMessage("BS_UPDATED_RESOURCE_PROCESS_WITH_COUNT", filename, new Integer(processedCount), new Integer(totalCount));
            }
            backupEvents.fireLogInfoEvent(outMsg);
            MailFieldParamList entry = new MailFieldParamList(sessionId, type, filemode, filename, len, status, duration);
            uploadedSize += averageSize;
            backupEvents.fireSetTotalUploadSizeEvent(new Long(uploadedSize));
            backupEvents.fireSetCurrentFileNoEvent(new Integer(processedCount));
            // Flushes when the entry does not fit or when 5 entries are already in, rebuilding
            // with the same seven arguments.
            if ((long) entry.getLength() > remaining || files_processed % maxFilesPerRequest == 0 && files_processed != 0)
            {
                requestQueue.put(currentRequest);
                currentRequest = (BackupRequest) ctor.newInstance(hostName, hostAddress, backupSetId, sessionId, new Integer(settings.nextValue()), "", context);
                files_processed = 0;
                remaining = capacity - currentRequest.getLength();
            }
            currentRequest.addFile(entry);
            remaining -= entry.getLength();
            files_processed++;
        }

        if (!currentRequest.isEmpty())
        {
            requestQueue.put(currentRequest);
        }
    }

    /**
     * Treats the listed total as 95 percent and returns the missing part, with integer division.
     * Example: 1900 gives 190000/95 = 2000, minus 1900 = 100; 1000 gives 1052 - 1000 = 52.
     */
    public final long estimateSize(ChangeFileGenerator changeFiles)
    {
        return changeFiles.getTotalSize() * 100 / 95 - changeFiles.getTotalSize();
    }
    
    /**
     * Returns _ plus the given name inside the backup set directory, creating that directory with
     * log lines when it is missing; the file itself is not created here.
     */
    public final File getTempFile( String path )
    {
		String tempName 	= "_" + path; 
        String tempLocation = backupSetting.getBackupSetDir().getAbsolutePath();
        File tempDir        = new File( tempLocation );

		if (!tempDir.exists())
		{
            Logger.log( "RequestGenerator", "getTempFile mkdirs", tempDir.getAbsolutePath() );
            tempDir.mkdirs();
            Logger.log( "RequestGenerator", "finish getTempFile mkdirs", tempDir.getAbsolutePath() );
		}
		
        return new File( tempDir, tempName );
    }

    /**
     * The test block job's (BackupSetRunner2) name for the log line getTempFile writes.
     */
    static final void trace(String tag, String message, String path)
    {
        Logger.log( tag, message, path );
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the cached String
     * lookups need no checked handling.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException _ex)
        {
            throw new NoClassDefFoundError(_ex.getMessage());
        }
    }

}
