/*
 * Callback interface extending EventListener with one method per kind of LogEvent: four log
 * levels, start and end pairs for refresh and replication, before and after replication, listing
 * and deletion.
 */
package unnamed;

import java.util.EventListener;

public interface SyncListener extends EventListener {
	void doInfo(LogEvent e);

	void doWarn(LogEvent e);

	void doError(LogEvent e);

	void doDebug(LogEvent e);

	void doStartRefreshFile(LogEvent e);

	void doEndRefreshFile(LogEvent e);

	void doStartReplicateFileUnsync(LogEvent e);

	void doEndReplicateFileUnsync(LogEvent e);

	void doStartReplicateFile(LogEvent e);

	void doEndReplicateFile(LogEvent e);

	void doPreReplicateFile(LogEvent e);

	void doPostReplicateFile(LogEvent e);

	void doListFile(LogEvent e);

	void doDeleteFile(LogEvent e);
}
