package unnamed;

import java.util.Vector;

/**
 * The event hub of a restore. Each method builds one LogEvent (data = its argument) and hands it
 * to the matching handler of every EventAdapter registered with addListener:
 * <pre>
 * logStart                          doStartRestore
 * logEnd                            doStopRestore
 * logMessage, logError, reportError doShowStatus
 * showMessage                       showStatusEvent
 * setCurrentFile                    doSetCurrentFilename
 * setTargetPath                     doSetSaveTo
 * setCurrentSize                    doSetCurrentFileSize
 * setFileDone                       doFileDownloaded
 * setTotalItems                     doSetConsoleTotalFileNo
 * setBytesDone                      setTotalBytes and doSetConsoleTotalSize (the bytes to restore)
 * setTotalProgress                  setBytesRestored
 * setBlockProgress                  setCurrentFileBytes
 * reportInterrupted                 onComplete of every ProgressListener, from either list
 * </pre>
 * setCurrentItem (the number of the file being restored) has no handler: no listener shows it.
 */
public class ProgressCallback extends ListenerSource
{
	/**
	 * Kinds of event for fire, each selecting the EventAdapter handlers it calls. BLOCK_PROGRESS
	 * has no case of its own and reaches the default case, so a new kind needs its own case or it
	 * too ends up in setCurrentFileBytes.
	 */
	private static final int START = 0;
	private static final int END = 1;
	private static final int STATUS = 2;
	private static final int STATUS_EVENT = 3;
	private static final int FILENAME = 4;
	private static final int SAVE_TO = 5;
	private static final int FILE_SIZE = 6;
	private static final int FILE_DONE = 7;
	private static final int TOTAL_ITEMS = 8;
	private static final int BYTES_DONE = 9;
	private static final int TOTAL_PROGRESS = 10;
	private static final int BLOCK_PROGRESS = 11;

	/**
	 * ProgressListeners told only on interruption. They are kept apart from the listeners of
	 * ListenerSource. The list starts with room for 5 and grows by 5.
	 */
	private Vector progressListeners = new Vector(5, 5);

	public ProgressCallback()
	{
		super();
	}

	public final void addProgressListener(ProgressListener l)
	{
		progressListeners.addElement(l);
	}

	public final void removeProgressListener(ProgressListener l)
	{
		progressListeners.removeElement(l);
	}

	public final void logStart(Object o) { fire(START, o); }

	public final void logEnd(Object o) { fire(END, o); }

	public final void logMessage(Object o) { fire(STATUS, o); }

	public final void logError(Object o) { fire(STATUS, o); }

	public final void reportError(Object o) { fire(STATUS, o); }

	public final void showMessage(Object o) { fire(STATUS_EVENT, o); }

	public final void setCurrentFile(Object o) { fire(FILENAME, o); }

	public final void setTargetPath(Object o) { fire(SAVE_TO, o); }

	public final void setCurrentSize(Object o) { fire(FILE_SIZE, o); }

	public final void setFileDone(Object o) { fire(FILE_DONE, o); }

	public final void setTotalItems(Object o) { fire(TOTAL_ITEMS, o); }

	public final void setBytesDone(Object o) { fire(BYTES_DONE, o); }

	public final void setTotalProgress(Object o) { fire(TOTAL_PROGRESS, o); }

	public final void setBlockProgress(Object o) { fire(BLOCK_PROGRESS, o); }

	/**
	 * Fires nothing; the value is dropped.
	 */
	public final void setCurrentItem(Object o) {}

	/**
	 * Tells every ProgressListener, registered as a listener or as a progress listener, that the
	 * restore is interrupted.
	 */
	public final void reportInterrupted(Object o)
	{
		// The same event goes to every listener. A listener registered in both lists gets
		// onComplete twice.
		LogEvent e = new LogEvent(this, o);
		// Each list is copied to an array first, so a listener may remove itself during onComplete
		// without disturbing the loop.
		Object[] list = getListeners().toArray();

		for (int i = 0; i < list.length; i++)
		{
			// Other listeners of the shared list are skipped.
			if (list[i] instanceof ProgressListener)
			{
				((ProgressListener) list[i]).onComplete(e);
			}
		}

		list = progressListeners.toArray();

		for (int i = 0; i < list.length; i++)
		{
			((ProgressListener) list[i]).onComplete(e);
		}
	}

	private final void fire(int kind, Object data)
	{
		LogEvent e = new LogEvent(this, data);
		// The listeners are copied so a handler can add or remove listeners without changing this
		// loop.
		Object[] list = getListeners().toArray();

		for (int i = 0; i < list.length; i++)
		{
			// Only EventAdapters get these events. A ProgressListener in the same list is skipped
			// here.
			if (!(list[i] instanceof EventAdapter))
			{
				continue;
			}

			EventAdapter l = (EventAdapter) list[i];

			switch (kind)
			{
				case START: l.doStartRestore(e); break;
				case END: l.doStopRestore(e); break;
				case STATUS: l.doShowStatus(e); break;
				case STATUS_EVENT: l.showStatusEvent(e); break;
				case FILENAME: l.doSetCurrentFilename(e); break;
				case SAVE_TO: l.doSetSaveTo(e); break;
				case FILE_SIZE: l.doSetCurrentFileSize(e); break;
				case FILE_DONE: l.doFileDownloaded(e); break;
				case TOTAL_ITEMS: l.doSetConsoleTotalFileNo(e); break;
				// Both handlers get the same event, setTotalBytes first.
				case BYTES_DONE: l.setTotalBytes(e); l.doSetConsoleTotalSize(e); break;
				case TOTAL_PROGRESS: l.setBytesRestored(e); break;
				default: l.setCurrentFileBytes(e); break;
			}
		}
	}
}
