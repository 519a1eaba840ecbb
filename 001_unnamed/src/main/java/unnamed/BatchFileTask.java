/*
 * Restores a list of DeltaRecord entries one after another by calling the inherited restoreFile
 * for each, after updating the shared fileInfo with that file's name and size. run wraps execute
 * and discards any exception, so a failure on one record silently ends the rest of the batch.
 */
package unnamed;

import java.awt.Dialog;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class BatchFileTask extends RestoreFileTask
{
    private ArrayList files;
    private File directory;
    private String destination;
    private RestoreManager callback;

    public BatchFileTask(AppContext context, String backupSetId, String timestamp, String deltaType,
        String backupType, ArrayList files, File directory, ProgressCallback progress, Dialog dialog,
        String preserve, RestoreManager callback)
    {
        super(context, backupSetId, timestamp, deltaType, backupType, progress, dialog);
        this.files = files;
        this.directory = directory;
        this.destination = preserve;
        // The constructor's preserve argument is kept as destination and is passed as
        // restoreFile's first argument for every file.
        this.callback = callback;
    }

    public final void run()
    {
        try
        {
            execute();
        }
        catch (Exception e) {
        }
    }

    public final void execute()
    {
        for (int i = 0; i < files.size(); i++)
        {
            DeltaRecord record = (DeltaRecord)files.get(i);
            String source = record.getFilePath();
            String backupTime = record.getTimestamp();
            String deltaType = record.getDeltaLabel();
            Date date = record.getDate();
            String chunkHash = record.getFileType();
            String sha1 = record.getFileHash();

            // Only the last component of the record's path is shown as the file name.
            fileInfo.setFileName(new File(source).getName());
            fileInfo.setFileSize(new Long(record.getFileSize()));

            restoreFile(this.destination, backupTime, deltaType, source, chunkHash, this.directory, date, sha1, "",
                this.callback);
        }
    }
}
