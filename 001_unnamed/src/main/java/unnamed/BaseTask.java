package unnamed;

/**
 * A replication receiver's task: run() listens for its senders (SocketListener) on the
 * receiver's host and port until stopReceiving is called.
 */
public class BaseTask implements Runnable
{
    private final AbstractSettings settings;
    private final RpsLogger logger;
    private final SocketListener listener;

    public BaseTask(AbstractSettings settings, RpsLogger logger)
    {
        this.settings = settings;
        this.logger = logger;
        // One listener per task; stopReceiving stops this same listener that run uses.
        listener = new SocketListener(settings, logger);
    }

    public void begin()
    {
        logger.logInfo("[RPSReceiver] Receiver '" + settings.getName() + "' listening on "
                       + settings.getBindAddress() + ":" + settings.getPort());
    }

    public final void run()
    {
        // The listening line is logged before the listener runs, since run stays in the listener
        // until stopReceiving.
        begin();
        listener.run();
    }

    public final void stopReceiving()
    {
        listener.stop();
    }
}
