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
}
