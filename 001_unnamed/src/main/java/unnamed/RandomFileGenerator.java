/*
 * Fills a directory tree with a given number of large random files, taking the root directory and
 * the file count as arguments. generateFiles fills the tree one depth at a time,
 * generateInDirectory adds numbered subdirectories of files at that depth, and writeRandomFile
 * writes each file; the shared static remaining counter ends all three once it reaches zero.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

public class RandomFileGenerator
{

	private static SecureRandom random = new SecureRandom();

	private static int fileCounter = 1;

	private static int remaining, total;

	public final static void main(String[] args)
	{
		System.out.println(DateUtil.getTimestamp() + "[RandomFileGenerator] Started");
		try
		{
			File dir = new File(args[0]);
			remaining = total = Integer.parseInt(args[1]);
			generateFiles(dir);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.exit(-1);
		}
		System.out.println(DateUtil.getTimestamp() + "[RandomFileGenerator] Ended");
	}

	private final static void generateFiles(File dir)
		throws IOException
	{
		// i is the depth being filled; if a pass creates no file, for example when every draw gave
		// zero directories, i becomes -1 so the next pass restarts at the root.
		for(int i = 0; remaining > 0; i++)
		{
			int before = remaining;
			generateInDirectory(dir, i);
			if(remaining == before)
			{
				i = -1;
			}
		}
	}

	private final static void generateInDirectory(File dir, int level)
		throws IOException
	{
		if(level > 0)
		{
			File[] files = dir.listFiles();
			for(int i = 0; files != null && i < files.length; i++)
			{
				if(!files[i].isFile())
				{
					generateInDirectory(files[i], level - 1);
				}
			}
			return;
		}
		else
		{
			if(remaining <= 0)
			{
				return;
			}
		}
		// This gives up to 7 subdirectories named "0" to "6", each getting 0 to 63 files capped at
		// remaining.
		int directoryCount = random.nextInt() & 0x7;
		for(int i = 0; i < directoryCount; i++)
		{
			int fileCount = random.nextInt() & 0x3f;
			if(fileCount > remaining)
			{
				fileCount = remaining;
			}
			for(int j = 0; j < fileCount; j++)
			{
				writeRandomFile(new File(dir, Integer.toString(i)));
			}
		}
	}

	private final static void writeRandomFile(File dir)
		throws IOException
	{
		if(remaining <= 0)
		{
			return;
		}
		if(!dir.exists())
		{
			dir.mkdirs();
		}
		File file = new File(dir, Integer.toString(random.nextInt() & 0xffffff));
		System.out.println(DateUtil.getTimestamp() + " Creating " + Integer.toString(fileCounter ++ ) + "/" + Integer.toString(total) + " '" + file.getPath() + "'");
		OutputStream os = new BufferedOutputStream(new FileOutputStream(file), 32768);
		try
		{
			// Each file gets 8589934592 bytes (8 GiB), because write(int) keeps only the low eight
			// bits of each random int.
			long length = 8589934592l;
			for(long i = 0; i < length; i++)
			{
				os.write(random.nextInt());
			}
		}
		finally
		{
			os.close();
		}
		remaining--;
	}

}
