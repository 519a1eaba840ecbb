package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Class which will load data from XML file which contained the data we need to upload to the OBS.
 * The upload process would create BackupBlock to upload the data.
 */
public class UploadTestData extends ObmCallInterface
{
	/**
	 * @param obmHome declare OBM_HOME
	 * @param testConfigFileName declare Test config file name
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	private static final void uploadTestBlocks(String obmHome, String testConfigFileName)
		throws IOException,
		InterruptedException, ParserConfigurationException, SAXException
	{
		// The config path is resolved relative to OBM_HOME, so an absolute-looking name is still
		// joined under it.
		File testConfigFile = new File(obmHome, testConfigFileName);
		
		TestConfigReader testConfigReader = new TestConfigReader(testConfigFile);
		
		testConfigReader.parse();
		
		String backupBoxGuid = testConfigReader.getBackupBoxGuid();
		String backupBoxKey = testConfigReader.getBackupBoxKey();
		ArrayList blockList = testConfigReader.getBlockList();
		// Sized from the parsed list; an empty list starts no threads and returns at once.
		Thread[] threads = new Thread[blockList.size()];
		
		// One upload thread per configured block, all joined before returning
		for (int i=0; i<blockList.size(); i++)
		{
			TestBlockConfig tuc = (TestBlockConfig)blockList.get(i);
			
			// Every block shares the same box GUID, key and upload settings; only the path, name,
			// type and local file vary.
			BackupSetUploadTask uploadBlock = new BackupSetUploadTask(backupBoxGuid, backupBoxKey, tuc.getBlockPath(), ObmCallInterface.getUploadSettings(), tuc.getBlockName(), tuc.getBlockType(), new File(tuc.getLocalFile()));
			threads[i] = new Thread(uploadBlock, "[Thread][Upload Block][" + tuc.getBlockName() + "]");
			threads[i].start();
		}
		
		for (int i=0; i<threads.length; i++)
		{
			// Joins in start order; the method returns only after every upload thread has ended,
			// and an exception inside one thread does not reach the caller.
			threads[i].join();
		}
	}
	
	/**
	 * Main function to test uploading blocks.
	 */
	public static final void main(String[] args)
	{
		try
		{
			// Only OBM_HOME is required; the config file defaults to "test.xml" under it.
			if (args.length < 1)
			{
				System.err.println("Usage: java RunBackupSet [OBM_HOME] [TEST_CONFIG_XML_FILE]");
				System.exit(-1);
				return;
			}

			String obmHome  = args[0];
			String testConfig = (args.length > 1 ? args[1] : "test.xml");
			
			uploadTestBlocks(obmHome, testConfig);
			
			System.exit(0);
		}
		catch(Throwable t)
		{
			t.printStackTrace(System.err);
			System.exit(-1);
		}
	}
}
