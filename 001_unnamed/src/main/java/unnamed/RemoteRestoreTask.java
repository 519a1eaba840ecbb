/*
 * Restores files fetched from a server. restoreFile posts the job parameters and reads a
 * two-character status, then decrypts the stream according to encryptionMode and passes it to
 * writeFileFromStream. That method copies the data into a temporary file in the target's
 * directory, retrying failed reads and writes, and renames the temporary file over the target. An
 * IOException while decrypting or writing prompts through RestoreManager to skip, cancel or retry
 * with a new mode. openRestoreStream keeps the counting view that supplies progress, and the
 * static bytesDone adds up totals across files and instances.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import com.ixdaria.obc.core.ObcRes;
import com.google.common.io.CountingInputStream;

import java.awt.Dialog;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;

/**
 * Restores files from the server. Each file is fetched as a stream, decrypted
 * and written to a temporary file, which then replaces the target file.
 */
public abstract class RemoteRestoreTask extends RestoreStreamOpener {
	protected static final ObcRes res = AppContext.getRes();
	protected final String userInterruptedMsg = res.getMessage("USER_INTERRUPTED");
	protected final String incorrectKeyMsg = res.getMessage("RESTORER_INCORRECT_KEY");
	
	protected final static String RESTORE_URL = restorePathPrefix + "restoreFile.do";
	protected final static String END_URL = restorePathPrefix + "endRestore.do";
	
	/**
	 * Checked once per copy iteration in writeFileFromStream; setting it deletes the partial
	 * temporary file and raises CancelledException.
	 */
	protected boolean cancelled = false;
	protected String host;
	protected String url;
	protected String login;
	protected String password;
	protected ProgressCallback restoreListener;
	private PausableTimer sleeper = new PausableTimer();
	private CountingInputStream currentStream;
	/**
	 * Static, so the running total is shared by every instance and only ever grows.
	 */
	public static long bytesDone;
	protected String encryptionMode;
	/**
	 * Created only on Windows; elsewhere setFileLastModified takes the reflection path and never
	 * reads it.
	 */
	private static WindowsUtil windowsUtil = null;
	static {
		if (AppConfig.isWindows) {
			windowsUtil = new WindowsUtil();
		}
	}

	public RemoteRestoreTask(AppContext context, String url, String login, String password, String encryptionMode,
			ProgressCallback listener, Dialog owner) {
		super(context);
		this.url = url;
		host = url.substring(url.indexOf(":") + 3);
		this.login = login;
		this.password = password;
		this.encryptionMode = encryptionMode;
		this.restoreListener = listener;
	}
	
	// tells the server that the restore job has ended
	public final void endRestore(String remoteJobId) throws IOException {
		HashMap parameterMap = new HashMap();
		parameterMap.put("LOGIN", login);
		parameterMap.put("PWD", password);
		parameterMap.put("RJOB", remoteJobId);
		
		InputStream input = openStream(END_URL, parameterMap);
		try {
			String xml = new BufferedReader(new InputStreamReader(input)).readLine();
			String token = "<OK/>";
			if (!token.equals(xml)) {
				String msg = res.getMessage("RESTORER_LOG_END_FAILED", "[Restorer.endRestore]", xml);
				throw new IOException(msg);
			}
		} finally {
			input.close();
		}
	}
	
	// requests a single file from the server and restores it
	protected final void restoreFile(String restoreJobId, String backupSetId, String backupJobId, String filename,
			String passphrase, File file, Date timestamp, String type, String deleteJobId,
			RestoreManager manager) {
		InputStream encryptedStream = null;
		InputStream input = null;
		
		try {
			HashMap parameterMap = new HashMap();
			parameterMap.put("LOGIN", login);
			parameterMap.put("RJOB", restoreJobId);
			parameterMap.put("PWD", password);
			parameterMap.put("BSET", backupSetId);
			parameterMap.put("BJOB", backupJobId);
			parameterMap.put("PATH", filename);
			parameterMap.put("TYPE", type);
			if (!type.equals("F")) parameterMap.put("DJOB", deleteJobId); // DJOB is sent for every type except F
			
			encryptedStream = openRestoreStream(login, parameterMap);
			// the reply starts with a two character status: "00" for file data, "01" for an error
			byte[] statusBytes = new byte[2];
			// A single read call may return fewer than 2 bytes, so reading continues until both
			// bytes arrive or the stream ends.
			int statusRead = 0;
			while (statusRead < 2) {
				int n = encryptedStream.read(statusBytes, statusRead, 2 - statusRead);
				if (n == -1) {
					break;
				}
				statusRead += n;
			}
			// If the stream ends before two bytes arrive, the unread bytes stay zero. The status
			// then matches neither code, and nothing is written apart from closing the stream,
			// which is also what happens for any other status.
			String status = new String(statusBytes, "UTF8");
			try {
				if ("01".equals(status)) {
					throw new Exception(readErrorFromStream(encryptedStream));
				}
				
				if ("00".equals(status)) {
					try {
						input = decryptStream(encryptedStream, passphrase, encryptionMode);
						writeFileFromStream(input, file, timestamp);
					} catch (IOException ioe) {
						if (encryptedStream != null) {
							encryptedStream.close();
						}
						// The answer is "skip", "cancel" or a new encryption mode. The first
						// stream was already closed above, so a retry always fetches the file
						// again.
						String newEncryptionMode = manager.promptEncryptKey();
						if ("skip".equals(newEncryptionMode)) {
							String msg = res.getMessage("RESTORE_ENCRYPT_SKIP", file.getAbsolutePath());
							throw new RestoreSkipException(msg);
						}
						if ("cancel".equals(newEncryptionMode)) {
							// On cancel, an error message that mentions GZIP, or a failed decryption,
							// is taken as a wrong key; any other IOException is thrown again
							// unchanged.
							if (ioe.getMessage().toUpperCase().indexOf("GZIP") != -1 || ioe.getCause() instanceof GeneralSecurityException) {
								throw new CancelledException(incorrectKeyMsg);
							}
							else {
								throw ioe;
							}
						}
						
						// The new mode is stored both on the manager and here, so later files use
						// it too, and then the whole request is repeated for this file.
						manager.setRestoreSource(newEncryptionMode);
						this.encryptionMode = newEncryptionMode;
						restoreFile(restoreJobId, backupSetId, backupJobId, filename, passphrase, file, timestamp,
								type, deleteJobId, manager);
						return;
					}
				}
			} finally {
				// Once the decrypting chain exists it wraps encryptedStream, so only that outer
				// stream is closed; otherwise the raw stream is closed.
				if (input != null) {
					input.close();
				} else {
					encryptedStream.close();
				}
			}
		} catch (Throwable thrown) {
			// Passes any exception on unchanged, checked ones included, even though this method
			// declares none.
			throw rethrowUnchecked(thrown);
		}
	}
	
	// writes a single restored file to the file system through a temporary file
	protected final void writeFileFromStream(InputStream input, File fileToWrite, Date timestamp)
		throws IOException, CancelledException {
		try {
			// The progress listener stays registered only while this file is copied and is removed
			// in the finally block below.
			restoreListener.addListener(progressListener);
			try {
				OutputStream fileOut = null;
				OutputStream output = null;
				String fileExtension = "_restore.tmp";
				int retry = 0;
				
				File tempFile = null;
				boolean success = false;
				byte[] buffer = new byte[4096];
				
				File fileDir = new File(fileToWrite.getParent());
				fileDir.mkdirs();
				
				// The temporary name is the same for every file in a directory; it becomes the
				// real file only through the rename after a complete copy.
				tempFile = new File(fileDir, fileExtension);
				fileOut = new WindowsFileOutputStream(tempFile.getAbsolutePath());
				output = new BufferedOutputStream(fileOut, 32768);
				long bytesWritten = 0;
				int bytesRead = 0;
				
				while (true) {
					if (cancelled) {
						if (output != null) {
							output.close();
						}
						if (FileUtil.exists(tempFile)) {
							FileUtil.delete(tempFile);
						}
						throw new CancelledException(userInterruptedMsg);
					}
					
					try {
						// A new read happens only when bytesRead is 0. If a write throws,
						// bytesRead keeps its count and the same buffer is written again on the
						// next pass instead of being lost. For example, a read of 4096 bytes whose
						// write fails is retried after 500 ms with those same 4096 bytes.
						if (bytesRead == 0 && (bytesRead = input.read(buffer, 0, buffer.length)) == -1) {
							success = true;
							break;
						}
						
						output.write(buffer, 0, bytesRead);
						bytesRead = 0;
						// Progress comes from the raw bytes counted on the server stream, not from
						// the bytes written, so it depends on currentStream having been set by
						// openRestoreStream.
						bytesWritten = currentStream.getCount();
						restoreListener.setTotalProgress(new Long(bytesDone + bytesWritten));
						restoreListener.setBlockProgress(new Long(bytesWritten));
					} catch (Exception ex) {
						// Data the key cannot decrypt is not read again: the download fails.
						if (ex.getCause() instanceof GeneralSecurityException) {
							output.close();
							FileUtil.delete(tempFile);
							throw ex;
						}
						// The counter is never reset. Failures 1 to 101 each pause 500 ms, about
						// 50 seconds in all, and the 102nd failure ends the loop with success
						// false, so the temporary file is deleted.
						if (retry > 100) {
							break;
						}
						retry++;
						sleeper.sleep(500);
						continue;
					}
				}
				// Closed on every path out of the loop, so the temporary file can be renamed or
				// deleted.
				output.close();
				
				if (success) {
					// rename temp file to real file
					if (FileUtil.exists(fileToWrite)) {
						FileUtil.delete(fileToWrite);
					}
					FileUtil.rename(tempFile, fileToWrite);

					setFileLastModified(fileToWrite, timestamp.getTime());
				} else {
					FileUtil.delete(tempFile);
				}

				// the counted bytes include the two status bytes read before the file data
				bytesDone += bytesWritten - 2L;
				
				if (fileToWrite.getName().equals("_restoreFull.tmp") || fileToWrite.getName().startsWith("_restoreDelta")) {
					// no further step for these files
				}
			} finally {
				restoreListener.removeListener(progressListener);
			}
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}
	
	protected final InputStream decryptStream(InputStream encryptedStream, String encryptKey, String encryptionMode)
		throws NoSuchPaddingException, IOException, InvalidKeyException, NoSuchAlgorithmException, BackupException {
		// The encryption mode and key configure a BackupSetInfo. A null cipher means the data is
		// read as it comes, without decryption, but it is still wrapped and buffered the same way.
		BackupSetInfo info = new BackupSetInfo();
		info.setKey(encryptionMode);
		info.decodeFlags(encryptKey);
		Cipher cipher = info.getCipher();
		InputStream decryptedStream = encryptedStream;
		if (cipher != null) {
			decryptedStream = new CipherInputStream(encryptedStream, cipher);
		}
		decryptedStream = new CloseableStream(decryptedStream);
		return new BufferedInputStream(decryptedStream, 4096);
	}
	
	// opens the restore stream and keeps a counting view of it
	protected final InputStream openRestoreStream(String login, HashMap parameterMap) throws IOException {
		// The login goes into the URL as "u" as well as into the LOGIN parameter.
		String urlString = RESTORE_URL + "?u=" + login;
		InputStream stream = openStream(urlString, parameterMap);
		// This counting view is what writeFileFromStream reads for progress, so this call must
		// come before the copy, and each new stream replaces the last one.
		currentStream = new CountingInputStream(stream);
		return currentStream;
	}
	
	protected final void setFileLastModified(File file, long timestamp) {
		try {
			if (!AppConfig.isWindows) {
				// Outside Windows the time is set through reflection on File.setLastModified. On
				// Windows WindowsUtil sets it. A failure either way goes to the progress callback
				// and does not stop the restore.
				Method getMethod = file.getClass().getMethod("setLastModified", new Class[] { Long.TYPE });
				getMethod.invoke(file, new Object[] { new Long(timestamp) });
			}
			else {
				if (windowsUtil != null) {
					windowsUtil.setLastModified(file.getAbsolutePath(), timestamp);
				}
			}
		} catch (Exception e) {
			restoreListener.reportError(e);
		}
	}
	
	// reads the error message from the server's XML reply
	private final String readErrorFromStream(InputStream input) throws XmlFormatException {
		XmlDecoder decoder = new XmlDecoder();
		
		// The root element's first child must be tagged "Err", and the text of that element's
		// first child is returned as the message.
		TreeNode2 errorObject = (TreeNode2) XmlParser.parse(input).getKeys().nextElement();
		decoder.checkTagName(errorObject, "Err");
		String error = ((TreeNode2) errorObject.getKeys().nextElement()).getSubtitle();
		
		return error;
	}
	
	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	/**
	 * Shared by every file this task restores; it is added to and removed from restoreListener
	 * around each copy.
	 */
	private ProgressListener progressListener = new RemoteProgressListener(this);
}
