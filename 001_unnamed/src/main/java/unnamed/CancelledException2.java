package unnamed;

/**
 * Thrown when a delta merge or apply is interrupted.
 */
public class CancelledException2 extends TaskInterruptedException
{
    public CancelledException2(String message)
    {
        super(message);
    }
}
