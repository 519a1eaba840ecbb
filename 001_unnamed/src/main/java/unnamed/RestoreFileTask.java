/*
 * Restore task that can run on its own thread: run calls execute, which does nothing here, and any
 * exception it throws is swallowed. The constructor keeps the progress listener and path and
 * builds name and size comparators bound to this task.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;

import java.awt.Dialog;
import java.util.Comparator;

public class RestoreFileTask
  extends RemoteRestoreTask
  implements Runnable {

	protected static final ObcRes res3 = AppContext.getObcRes();

	/**
	 * These labels are read from the shared resource bundle once per instance, when the task is
	 * built.
	 */
	protected final String fullFileLabel = res3.getMessage( "RESTORE_FULL_FILE" );
	protected final String deltaFileLabel = res3.getMessage( "RESTORE_DELTA_FILE" );

	protected ProgressCallback listener;
	protected Comparator nameComparator, sizeComparator;

	public String path;

	/**
	 * The file being restored, as the task last set it.
	 */
	protected RestoreFileInfo fileInfo = new RestoreFileInfo();

	public RestoreFileTask( AppContext appContext, String backupserver, String username, String Password, String path,
													ProgressCallback listener2, Dialog dialog ) {
		super( appContext, Password, backupserver, username, path, listener2, dialog );

		this.listener = listener2;
		this.nameComparator = new NameComparator( this );
		this.sizeComparator = new BackupSetNameComparator( this );
		this.path = path;

	}

	protected void execute()
	  throws CancelledException {
	}

	public void run() {
		try {
			execute();
		}
		catch( Exception e ) {

		}
	}

}
