package unnamed;

import java.util.Collection;

/**
 * Abstract control of a task: its source, its status code, starting and
 * stopping, and the collections it holds.
 */

public abstract class TaskController extends StatsSource {
	/**
	 * Subclasses supply the source and the status; the status code is a short value.
	 */
	public abstract ConfigStore getSource();
	
	public abstract short getStatusCode();
	
	public abstract void setStatusCode(short code);
	
	public abstract boolean isReady();
	
	/**
	 * Starting and stopping may fail with an XmlStoreException, which callers must handle.
	 */
	public abstract void start() throws XmlStoreException;
	
	public abstract void stop() throws XmlStoreException;
	
	public abstract Collection getItems();
	
	public abstract Collection getDirs();
	
	public abstract Collection getParents();
	
	public abstract Collection getBackups();
	
	public abstract Collection getTimestamps();
	
	public abstract Collection getEvents();
	
	public abstract String getName();
	
	/**
	 * The names the scans read the path sets under: the unsync scan takes getItems as its roots,
	 * getErrors as its included and getWarnings as its excluded paths; the unlogged scan takes
	 * getLogs, getFiles and getFolders.
	 */
	public final Collection getErrors() {
		return getDirs();
	}
	
	public final Collection getWarnings() {
		return getParents();
	}
	
	public final Collection getLogs() {
		return getBackups();
	}
	
	public final Collection getFiles() {
		return getTimestamps();
	}
	
	public final Collection getFolders() {
		return getEvents();
	}
}
