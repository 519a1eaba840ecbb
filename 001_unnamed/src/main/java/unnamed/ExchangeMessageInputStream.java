/*
 * Streams the bytes of one Exchange message from the shared backup manager as an InputStream. The
 * constructor turns the message path into a storage URL and opens a message handle. read(),
 * read(b) and skip all end in readMessage on that handle, and close releases it. One manager,
 * obtained when the class loads, serves all instances.
 */
package unnamed;

import com.ixdaria.afc.microsoft.ExDomainPathMgr;
import com.ixdaria.afc.microsoft.MSExchangeMessageBackupEvent;
import com.ixdaria.afc.microsoft.MSExchangeMessageBackupManager;

import java.io.InputStream;

public class ExchangeMessageInputStream extends InputStream
{

	private long messageHandle;
	private String messageUrl;
	private static MSExchangeMessageBackupManager backupManager = null;

	private ExDomainPathMgr domainPathManager;

	static
	{
		// The manager is created only when Exchange is enabled and not local; otherwise it stays
		// null and the constructor throws at its null check.
		if (AppConfig.exchangeEnabled && !AppConfig.exchangeLocal)
		{
			MSExchangeMessageBackupEvent be = new MSExchangeMessageBackupEvent();
			try
			{
				backupManager = MSExchangeMessageBackupManager.getInstance(be);
			}
			catch (Exception e)
			{
				throw new RuntimeException("MSExchangeMessageBackupManager.getInstance Error");
			}
		}
	}

	private ExchangeMessageInputStream()
	{

	}

	public ExchangeMessageInputStream(String messagePath)
	{
		// The domain is the text before the first slash, e.g. "dom/inbox/m1" gives "dom".
		String domainName = messagePath.substring(0,messagePath.indexOf("/"));
		domainPathManager = new ExDomainPathMgr(backupManager, domainName);

		String validMessageUrl = domainPathManager.getValidDomainPath(messagePath);
		messageUrl = "URL=file://./backofficestorage/"+validMessageUrl;

		if(backupManager != null)
		{
			messageHandle = backupManager.openMessage(messageUrl);
		}
		else
		{
			throw new RuntimeException("MSExchangeMessageBackupManager.getInstance Error");
		}

	}

	public final int read()
	{
		byte[] b = new byte[1];
		if ( read(b,0,1) == -1 )
		{
			return -1;
		}
		// Masking maps the signed byte to 0..255, so only end of stream returns -1.
		return b[0] & 0xFF;
	}


	public final int read(byte[] b)
	{
		return read(b,0,b.length);
	}

	public final long skip(long n)
	{
		long t = 0;
		long bytesSkipped = 0;
		if (n > 0)
		{
			// Skips by reading one byte at a time, stopping at n bytes or end of stream, and
			// returns the count actually read.
			while ( read() != -1 )
			{
				bytesSkipped++;
				t++;
				if ( t >= n ) break;
			}
		}

		return bytesSkipped;
	}

	public final int read(byte[] b,int off,int len)
	{

		int bytesRead = 0;
		bytesRead = backupManager.readMessage(messageHandle,b,off,len);

		return bytesRead;
	}

	public final void close()
	{
		// close the Message
		backupManager.closeMessage(messageHandle);

	}
}
