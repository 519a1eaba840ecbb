package unnamed;

/**
 * Runs the restore a dialog starts on a thread of its own, so the dialog stays responsive: from
 * the server for RestoreDialog (OnlineRestoreCommand), from a local copy for RestoreProgressDialog
 * (RestoreDecryptTask). The dialog's controls are off while it runs, and its Stop reaches the
 * restore through the event hub set on the dialog.
 */
public class RestoreThread extends Thread
{
	private RestoreDialog restoreDialog;
	private RestoreProgressDialog decryptDialog;

	public RestoreThread(RestoreDialog dialog)
	{
		restoreDialog = dialog;
	}

	public RestoreThread(RestoreProgressDialog dialog)
	{
		decryptDialog = dialog;
	}

	public void run()
	{
		// Each constructor sets only one dialog, so the null one decides the branch.
		if (restoreDialog != null)
		{
			restoreFromServer(restoreDialog);
		}
		else
		{
			decryptLocalCopy(decryptDialog);
		}
	}

	private final void restoreFromServer(RestoreDialog dialog)
	{
		// Turned off before anything runs, so a second restore cannot be started from this dialog
		// meanwhile.
		dialog.setControlsEnabled(false);
		ProgressCallback logger = new ProgressCallback();
		RestoreProgressListener listener = new RestoreProgressListener(dialog, null);
		logger.addListener(listener);
		// Set before the restore starts, so the dialog's Stop has a hub to reach.
		dialog.logger = logger;
		try
		{
			// the original location is an empty destination
			String destination = dialog.originalLocationRadio.isSelected() ? "" : dialog.pathField.getText();
			new OnlineRestoreCommand(BrandResources.getSession(), dialog.restoreJob, destination, logger, dialog)
					.execute();
		}
		finally
		{
			// Runs even if the restore throws, so the listener is removed and the controls always
			// come back on.
			logger.removeListener(listener);
			dialog.setControlsEnabled(true);
		}
	}

	private final void decryptLocalCopy(RestoreProgressDialog dialog)
	{
		dialog.setControlsEnabled(false);
		RestoreOptions view = new RestoreOptions();
		DecryptProgressListener listener = new DecryptProgressListener(dialog, null);
		view.addListener(listener);
		dialog.restoreJob = view;
		try
		{
			// As for a server restore, an empty destination means the original location.
			String destination = dialog.originalLocationRadio.isSelected() ? "" : dialog.directoryField.getText();
			// the key typed in the dialog is what decrypts the copy
			new RestoreDecryptTask(BrandResources.getSession(), dialog.restoreSet,
					new String(dialog.keyField.getPassword()), destination, view, dialog).start();
		}
		finally
		{
			view.removeListener(listener);
			dialog.setControlsEnabled(true);
		}
	}
}
