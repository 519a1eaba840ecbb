/*
 * Refreshes the local profile by downloading it first, then uploads it with the id and password
 * from the session config; synchronized so concurrent calls on one instance run one after another.
 */
package unnamed;

import java.io.IOException;

public class BackupSaver {
    private AppContext context;


    public BackupSaver(AppContext context) {
        this.context = context;
    }


    public final synchronized void save() throws IOException, BackupException2, DataFormatException {
        // download the latest profile first
        (new ProfileDownloader(context)).download();

        PropertyConfigFile config = context.getConfig();
        String id = config.getId();
        String password = config.getPassword();

        // upload the backup profile
        (new ProfileSaveTask(context, id, password, false)).sendProfile();
    }

}
