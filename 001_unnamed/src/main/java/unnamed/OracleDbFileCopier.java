/*
 * Thread that copies one file by running the operating system's copy command and stores the
 * process on the owning engine. It uses cmd.exe copy /Y when os.name starts with Windows and cp -f
 * otherwise. It returns silently if the source is missing and creates the destination's parent
 * directories. It then drains the process output to end of stream and stamps the destination with
 * the current time. Any exception is reported through the owner's event source as an error message
 * naming both paths.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Thread that copies a DB file with the platform's copy command.
 */
class OracleDbFileCopier extends Thread
{
	private final String sourcePath;
	private final String destPath;
	private final OracleDbBackupEngine owner;
	OracleDbFileCopier(OracleDbBackupEngine owner, String sourcePath, String destPath)
	{
		this.owner = owner;
		this.sourcePath = sourcePath;
		this.destPath = destPath;
	}
	public final void run()
	{
		String[] cmdParams = null;

		if(! (new File(sourcePath)).exists())
		{
			return;
		}

		File destFile = new File(destPath);
		File recoveryDir = new File(destFile.getParent());

		if(recoveryDir == null)
		{
			return;
		}

		if(! recoveryDir.exists())
		{
			recoveryDir.mkdirs();
		}

		boolean support = System.getProperty("os.name").startsWith("Windows");

		if(support)
		{
			cmdParams = new String[] { "cmd.exe", "/C", "copy", "/Y", sourcePath, destPath };
		}
		else
		{
			cmdParams = new String[] { "cp", "-f", sourcePath, destPath };
		}

		try
		{
			OracleDbBackupEngine.setCopyProcess(this.owner, support ?
								Runtime.getRuntime().exec(cmdParams) :
								Runtime.getRuntime().exec(cmdParams));
			// The stored process is read back from the owner and used as the lock while its output
			// is drained, so other code synchronizing on that process waits until the output is
			// consumed and the timestamp is set.
			synchronized(OracleDbBackupEngine.getCopyProcess(this.owner))
			{
				// Read the stream and wait for completion.
				InputStream iStream = new BufferedInputStream(OracleDbBackupEngine.getCopyProcess(this.owner).getInputStream());
				try
				{
					int numBytesRead = 0;
					byte[] data = new byte[512];

					// The output is read only to reach end of stream; its bytes are discarded in
					// the 512-byte buffer.
					while((numBytesRead = iStream.read(data)) != -1)
					{
					}
				}
				finally
				{
					iStream.close();
				}

				// The copy is stamped with the current time, not the source's timestamp.
				destFile.setLastModified(System.currentTimeMillis());
			}
		}
		catch(Exception e)
		{
			String errMsg = (new StringBuffer())
											.append("[OracleDBBackupEngine.copyDBFileNative] Error copying '")
											.append(this.sourcePath)
											.append("' to '")
											.append(this.destPath)
											.append("'. Error=")
											.append(e.getMessage())
											.toString();

			OracleDbBackupEngine.getEventSource(this.owner).fireLogErrorEvent(errMsg);
		}

	}
}
