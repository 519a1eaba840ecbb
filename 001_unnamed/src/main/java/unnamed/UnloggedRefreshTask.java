package unnamed;

/**
 * Scanner that treats every file under the controller's log roots as changed, so each scan
 * refreshes all unlogged files.
 */
class UnloggedRefreshTask extends AbstractFileScanner {

	UnloggedRefreshTask(TaskController controller, RpsLogger appLogger) {
		super(controller, appLogger);

		setRootPaths(controller.getLogs());
		setIncludePaths(controller.getFiles());
		setExcludePaths(controller.getFolders());
	}

	/**
	 * Deactivates the source provider and stops the context before scanning; a BackupIOException is
	 * rethrown as XmlStoreException carrying only its message.
	 */
	protected final void beforeScan() throws XmlStoreException {
		if (RpsProtocol.debug) {
			settings.log(" Started refreshing unlogged files");
		}

		try {
			sourceProvider.setActive(false);
			context.setStatusCode((short) -1);
			context.stop();
		} catch (BackupIOException ex) {
			throw new XmlStoreException(ex.getMessage());
		}
	}

	protected final void afterScan() {
		if (RpsProtocol.debug) {
			settings.log(" Finished refreshing unlogged files");
		}
	}

	/**
	 * Always false, so no file is ever skipped as unchanged.
	 */
	protected final boolean isUnchanged(String path, long length, long modified, long created) {
		return false;
	}

}
