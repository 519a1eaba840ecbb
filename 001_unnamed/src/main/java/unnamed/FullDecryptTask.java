/*
 * Decrypts each listed chunk file in turn with the LocalDecryptCommand given at construction, and
 * shows the first failure through the inherited backupSet.
 */
package unnamed;

import javax.crypto.NoSuchPaddingException;

import java.awt.Dialog;
import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class FullDecryptTask extends DecryptFileTask
{
    
    private LocalDecryptCommand cipherKey;
    
    public FullDecryptTask(ArrayList fileList, String k, File dest, File destFolder, EventDispatcher ed,
            Dialog popup, LocalDecryptCommand cipherKey)
    {
        super(fileList, k, dest, destFolder, ed, popup);
        this.cipherKey = cipherKey;
    }
    public final void run()
    {
        // Any failure stops the loop and is shown, as the decrypt command shows its own.
        try
        {
            decryptFiles();
        }
        catch (Exception e)
        {
            backupSet.showMessage(e.getMessage());
        }
    }

	/**
	 * For each ChunkInfo, the progress total is set to the chunk file's length minus 1536, the
	 * same amount passed to decryptFile. The expected output size comes from getFileSize, and a
	 * non-numeric size throws NumberFormatException, which run shows like any other failure.
	 */
	public final void decryptFiles() throws NoSuchPaddingException, IOException, InvalidKeyException, NoSuchAlgorithmException, BackupException4, CancelledException
    {
        for (int i = 0; i < fileList.size(); i++)
        {
        	ChunkInfo chunkInfo = (ChunkInfo) fileList.get(i);
			long orgFileSize = Long.parseLong(chunkInfo.getFileSize());
    		String orgFileName = chunkInfo.getFileName();
    		this.backupSet.setTotalSize(new Long(chunkInfo.getFile().length() - 1536L));
    		
	        decryptFile(chunkInfo.getFile(), keyFile, orgFileName, 1536, orgFileSize, cipherKey);
        }
    }
}
