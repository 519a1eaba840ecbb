package unnamed;

import java.util.LinkedList;

/**
 * The queue a FileLogger writes from: lines are offered from any thread and taken, oldest first,
 * by the logger's own.
 */
public class MessageQueueHolder
{
    /**
     * Guarded by this object's lock; every access goes through the two synchronized methods.
     */
    private final LinkedList queue = new LinkedList();

    public final synchronized void offerMessage(String text)
    {
        queue.addLast(new Message(text));
    }

    /**
     * @return the oldest line, or null when none is queued.
     */
    public final synchronized Message takeMessage()
    {
        return queue.isEmpty() ? null : (Message) queue.removeFirst();
    }
}
