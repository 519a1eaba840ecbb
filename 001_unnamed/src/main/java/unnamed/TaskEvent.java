package unnamed;

import java.util.EventObject;

/**
 * An event of a task or backup run: its source and one data object (a message, an exception or a
 * number). The getters under their several names all give that data object.
 */
public class TaskEvent extends EventObject
{
	private final Object data;

	public TaskEvent(Object source, Object data)
	{
		super(source);
		this.data = data;
	}

	public final Object getData()
	{
		return data;
	}

	public final Object getPayload()
	{
		return data;
	}

	public final Object getDetail()
	{
		return data;
	}

	public final Object getValue()
	{
		return data;
	}

	public final Object getParam()
	{
		return data;
	}

	public final String getMsg()
	{
		// getMsg and getMessage both give toString, so they never return null.
		return toString();
	}

	public final String getMessage()
	{
		return toString();
	}

	/**
	 * The data when it is an exception, else an exception that carries the event's text.
	 */
	public final Throwable getException()
	{
		// A new Exception is made on each call when the data is not a Throwable, and its stack
		// trace is that of the caller.
		return data instanceof Throwable ? (Throwable) data : new Exception(toString());
	}

	/**
	 * The message text: the data as a string, or "" when there is none.
	 */
	public String toString()
	{
		return data == null ? "" : data.toString();
	}
}
