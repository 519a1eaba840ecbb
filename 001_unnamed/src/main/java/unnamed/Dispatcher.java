/*
 * Sends queued blocks to a server on its own thread and acts on the one-line reply to each. run
 * registers a listener on the backup set event and then loops: sleep half a second, drain the slot
 * with take until it yields null, send each block and call complete on it. A block is resent after
 * a 60-second pause on a RETRY reply or an IOException, until three hours have passed. At that
 * point the thrown exception ends the loop and is reported as a system interruption. The stopped
 * and finished flags, set through the static accessors, are checked between blocks and between
 * attempts.
 */
package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Dispatcher implements Runnable {
    /**
     * Three hours in milliseconds: 3 × 60 × 60 × 1000 = 10,800,000.
     */
    private final long maxRetryMillis = 3L * 60 * 60 * 1000;

    private BackupSetListener2 listener = new ProgressStopListener(this);

    private LanguageBundle messages = AppContext.getResources();
    private boolean stopped = false;
    private boolean finished = false;
    private BackupSetEvent event = null;
    private PausableTimer sleeper = new PausableTimer();
    private WaitableSlot blockQueue = null;
    private BaseRequest pendingBlock = null;
    private BaseRequest currentBlock = null;
    private int attemptCount = 1;

    public Dispatcher(BackupSetEvent event, WaitableSlot blockQueue) {
        this.event = event;
        this.blockQueue = blockQueue;
    }

    public final void run() {
        dispatchLoop();
    }

    /**
     * Process requests in a loop.
     * <p>
     * Note that even if this method throws an exception, some step is taken to stop the rest of the components.
     */
    private final synchronized void dispatchLoop() {
        // The method is synchronized, so this object's monitor is held for the whole run. The
        // static accessors below are not synchronized, so they can still change the flags while it
        // runs.
        event.addListener(listener);
        try {
            while (!finished) {
                sleeper.sleep(500);
                if (stopped)
                    return;
                // take returning null ends the inner drain. The outer loop then sleeps again and
                // keeps polling until finished is set.
                while ((currentBlock = (BaseRequest) blockQueue.take()) != null) {
                    if (stopped)
                        return;
                    sendCurrentBlock();
                    // complete runs after every normal return from sendCurrentBlock, including
                    // quota and error replies. An exception from sending skips it and leaves the
                    // loop.
                    currentBlock.complete();
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            // The reported text is the thread name, a space, then the exception message.
            String errorMessage = Thread.currentThread().getName() + " " + exc.getMessage();
            event.fireLogErrorEvent(errorMessage);
            event.fireInterruptedBySystemEvent(errorMessage);
        }
    }

    /**
     * Process a unit of request.
     * <p>
     * Note that if this method throws an exception, it will cause this object to terminate.
     *
     * @throws Exception
     */
    private final void sendCurrentBlock() throws Exception {
        // attempt and resend will stop after three hours from now
        long nextRetryTime = System.currentTimeMillis() + maxRetryMillis;

        // allow cancellation
        while (!stopped) {
            BufferedReader bufferedInput = null;
            try {
                // The retry deadline is fixed once per block, before the first attempt. Each
                // attempt is judged on the first reply line only.
                InputStream urlInput = currentBlock.openStream();
                try {
                    bufferedInput = new BufferedReader(new InputStreamReader(urlInput));

                    String messageLine = bufferedInput.readLine();
                    if ("<Reply><OK/></Reply>".equals(messageLine)) {
                        return;
                    } else if ("<Reply><QUOTA_EXCEEDED/></Reply>".equals(messageLine)) {
                        // stopped is set before the events fire, so once this block is completed
                        // dispatchLoop returns at its next check.
                        stopped = true;
                        String message = messages.getString("BS_QUOTA_EXCEEDED");

                        event.fireLogErrorEvent(message);

                        event.fireInterruptedByQuotaEvent("<Reply><QUOTA_EXCEEDED/></Reply>");
                        event.fireQuotaExceededEvent("<Reply><QUOTA_EXCEEDED/></Reply>");
                        return;
                    } else if ("<Reply><RETRY/></Reply>".equals(messageLine)) {
                        // The 60 passed here matches the 60,000 ms pause taken before the next
                        // attempt.
                        String message = messages.format("BS_RETRY_SENDING_BLOCK", new Long(60));
                        event.fireLogInfoEvent(message);
                        // continue retry
                    } else {
                        // Any other reply ends the work on this block. Its parsed message is
                        // logged only when it is non-empty.
                        String message = ReplyParser.getErrorMessage(messageLine);
                        if (!("".equals(message))) {
                            event.fireLogErrorEvent(message);
                        }
                        return;
                    }
                } finally {
                    // Runs on every path, including the returns above, so the stream is closed
                    // after each attempt.
                    urlInput.close();
                    if (bufferedInput != null)
                        bufferedInput.close();
                }
            } catch (IOException exc) {
                // I/O failures fall through to the deadline check and the pause, so the same block
                // is tried again.
                String message = messages.formatWithDetail("BS_RETRY_BLOCK", new Long(60), exc.getMessage());
                event.fireRetryLogInfoEvent(message);
            } catch (Exception exc) {
                // Other exceptions skip this block without rethrowing, so dispatchLoop goes on to
                // the next one.
                event.fireLogErrorEvent("[BackupSetDispatcher.sendRequest][UnknownException] Skip uploading current block. " + "Error='" + exc.getMessage() + "'");
                return;
            }

            // allow cancellation
            if (stopped)
                return;

            // retry until max retry hours is reached
            if (System.currentTimeMillis() > nextRetryTime) {
                // Checked after a failed attempt and before the pause. With 60-second pauses, at
                // most about 10,800,000 / 60,000 = 180 attempts fit, fewer if attempts themselves
                // take time.
                Exception exc = new Exception("[BackupSetDispatcher.sendRequest] Maximum retry reached");
                event.fireLogErrorEvent(exc);
                throw exc;
            }

            // resume sending after cool down
            sleeper.sleep(60000L);
        }
    }

    // accessors used by the stop listener
    static final boolean setStopped(Dispatcher dispatcher, boolean stopped) {
        // Writes the flag on the given instance. dispatchLoop and sendCurrentBlock see true at
        // their next check and return.
        dispatcher.stopped = stopped;
        return stopped;
    }

    static final PausableTimer getSleeper(Dispatcher dispatcher) {
        // Exposes the timer that the loop uses for both the half-second poll and the 60-second
        // retry pause.
        return dispatcher.sleeper;
    }

    static final boolean setFinished(Dispatcher dispatcher, boolean finished) {
        // Setting true ends dispatchLoop once take yields null and the outer loop condition is
        // next tested.
        dispatcher.finished = finished;
        return finished;
    }
}
