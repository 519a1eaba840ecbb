/*
 * Refreshes logged files in UNSYNC mode, taking root, include and exclude paths from the
 * controller's items, errors and warnings. Before scanning, it deactivates the source provider and
 * stops the context. A file counts as unchanged only if it was modified within the last minute.
 */
package unnamed;

class UnsyncRefreshTask extends AbstractFileScanner {
  public UnsyncRefreshTask(TaskController controller, RpsLogger log) {
    super(controller,log);
    setRootPaths(controller.getItems());
    setIncludePaths(controller.getErrors());
    setExcludePaths(controller.getWarnings());
  }

  protected final boolean isUnchanged(String filePath, long modTime, long creationTime, long size) {
    long timeDifference = System.currentTimeMillis() - modTime;
    // Example: a file modified 30000 ms ago is skipped as still being updated, while one modified
    // 90000 ms ago, or with a future time, returns false.
    if ((timeDifference > 60000L) || (timeDifference <= 0L)) {
      return false;
    } else {
      settings.logInfo("Skipping '" + filePath + "' because is being updated.");
                return true;
                }
        }

        protected final void afterScan() {
          if (RpsProtocol.debug) {
            settings.logDebug(" Finished refreshing logged files in UNSYNC mode");
          }
        }

  protected final void beforeScan() throws XmlStoreException {
    if (RpsProtocol.debug) {
      settings.logDebug(" Started refreshing logged files in UNSYNC mode");
    }

    try {
      sourceProvider.setActive(false);
      context.setStatusCode((short) -1);
      context.stop();
    } catch (BackupIOException e) {
                // Only the message of the BackupIOException is carried into the XmlStoreException.
                throw new XmlStoreException(e.getMessage());
        }
  }
}
