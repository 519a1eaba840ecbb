package unnamed;

import java.util.Vector;

/**
 * The event hub of a decrypt (RestoreOptions is the same hub). Each method builds one LogEvent
 * (data = its argument) and hands it to the matching handler of every DecryptEventAdapterBase
 * registered with addListener:
 * <pre>
 * showStartMessage  doStartDecrypt
 * showEndMessage    doStopDecrypt
 * showMessage       doShowStatus
 * notifyClosed      doShowStatus
 * setCurrentItem    doSetCurrentFilename
 * setLocalPath      doSetSaveTo
 * setItemSize       doSetCurrentFileSize
 * reportFileDone    doFileDecrypted
 * setTotalSize      setBytesDone
 * requestStop       doUserInterrupted, also of every registered interrupt handler
 * </pre>
 */
public class EventDispatcher extends ListenerSource
{
	private static final int START = 0;
	private static final int END = 1;
	private static final int STATUS = 2;
	private static final int FILENAME = 3;
	private static final int SAVE_TO = 4;
	private static final int FILE_SIZE = 5;
	private static final int FILE_DONE = 6;
	private static final int BYTES_DONE = 7;
	private static final int INTERRUPTED = 8;

	/**
	 * Interrupt handlers are kept apart from the listeners and are reached only by requestStop.
	 * The capacity starts at 5 and grows by 5.
	 */
	private Vector interruptHandlers = new Vector(5, 5);

	public EventDispatcher()
	{
		super();
	}

	public final void registerInterruptHandler(DecryptEventAdapterBase h)
	{
		interruptHandlers.addElement(h);
	}

	public final void unregisterInterruptHandler(DecryptEventAdapterBase h)
	{
		interruptHandlers.removeElement(h);
	}

	public final void showStartMessage(Object o) { fire(START, o, getListeners().toArray()); }

	public final void showEndMessage(Object o) { fire(END, o, getListeners().toArray()); }

	public final void showMessage(Object o) { fire(STATUS, o, getListeners().toArray()); }

	/**
	 * A close is dispatched as a status message, exactly as showMessage is.
	 */
	public final void notifyClosed(Object o) { fire(STATUS, o, getListeners().toArray()); }

	public final void setCurrentItem(Object o) { fire(FILENAME, o, getListeners().toArray()); }

	public final void setLocalPath(Object o) { fire(SAVE_TO, o, getListeners().toArray()); }

	public final void setItemSize(Object o) { fire(FILE_SIZE, o, getListeners().toArray()); }

	public final void reportFileDone(Object o) { fire(FILE_DONE, o, getListeners().toArray()); }

	public final void setTotalSize(Object o) { fire(BYTES_DONE, o, getListeners().toArray()); }

	public final void requestStop(Object o)
	{
		// Registered listeners are told first, then the interrupt handlers. An object in both
		// lists gets doUserInterrupted twice.
		fire(INTERRUPTED, o, getListeners().toArray());
		fire(INTERRUPTED, o, interruptHandlers.toArray());
	}

	private final void fire(int kind, Object data, Object[] list)
	{
		// One LogEvent is shared by every listener of a dispatch. Entries that are not
		// DecryptEventAdapterBase are skipped without error.
		LogEvent e = new LogEvent(this, data);

		for (int i = 0; i < list.length; i++)
		{
			if (!(list[i] instanceof DecryptEventAdapterBase))
			{
				continue;
			}

			DecryptEventAdapterBase l = (DecryptEventAdapterBase) list[i];

			switch (kind)
			{
				case START: l.doStartDecrypt(e); break;
				case END: l.doStopDecrypt(e); break;
				case STATUS: l.doShowStatus(e); break;
				case FILENAME: l.doSetCurrentFilename(e); break;
				case SAVE_TO: l.doSetSaveTo(e); break;
				case FILE_SIZE: l.doSetCurrentFileSize(e); break;
				case FILE_DONE: l.doFileDecrypted(e); break;
				case BYTES_DONE: l.setBytesDone(e); break;
				// The default case serves INTERRUPTED, so any new kind constant needs its own case
				// or it will be delivered as an interrupt.
				default: l.doUserInterrupted(e); break;
			}
		}
	}
}
