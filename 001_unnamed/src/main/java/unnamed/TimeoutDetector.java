/*
 * Idle watchdog for a ConnectionHolder: every five seconds it may send a keep-alive and checks the
 * idle time. Once the idle timeout is used up, it closes and disconnects the connection. The loop
 * also ends when the connection is marked closed, and the finally block sets timedOut, which
 * waitForStop polls.
 */
package unnamed;

class TimeoutDetector implements Runnable {
    private boolean timedOut;
    private PausableTimer sleeper;
    private final ConnectionHolder connection;

    private TimeoutDetector(ConnectionHolder connection) {
        this.connection = connection;
        timedOut = false;
        sleeper = new PausableTimer();
    }

    public final void run() {
        try {
            long l = ConnectionHolder.getSettings(connection).getIdleTimeout();
            byte i = 1;
            if (RpsProtocol.debug) {
                ConnectionHolder.getLogger(connection).logDebug("[TimeoutDetector]Started");
            }
            while (!ConnectionHolder.isClosed(connection)) {
                sleeper.sleep(5000L);
                byte j = i++;
                // keeps the connection alive on selected iterations only
                if ((j & 0x111) == 0) {
                    connection.keepAlive(ConnectionHolder.getSettings(connection), ConnectionHolder.getChannel(connection), ConnectionHolder.getSession(connection));
                }
                // Remaining time is the timeout minus the idle time: with a 60000 ms timeout and
                // 58000 ms idle, 2000 ms remain, while 61000 ms idle gives -1000 and closes the
                // connection.
                long l1 = l - (System.currentTimeMillis() - connection.getLastActiveTime());
                if (l1 > 0L) {
                    if (RpsProtocol.debug) {
                        String s = new StringBuffer().append("Timeout in ").append(Long.toString(l1)).append("ms").toString();
                        ConnectionHolder.getLogger(connection).logDebug(s);
                    }
                } else {
                    ConnectionHolder.setClosed(connection, true);

                    // The warning reports the configured timeout in hours, minutes and seconds,
                    // not the measured idle time.
                    int ai[] = DateUtil.toHoursMinutesSeconds(l / 1000L);
                    String s1 = new StringBuffer().append("Timeout ! Connection has been idled for more than ").append(ai[0]).append("h").append(ai[1]).append("m").append(ai[2]).append("s").toString();
                    ConnectionHolder.getLogger(connection).logWarning(s1);

                    connection.disconnect();
                    break;
                }
            }

            if (RpsProtocol.debug) {
                ConnectionHolder.getLogger(connection).logDebug("[TimeoutDetector]Ended");
            }

        } finally {
            timedOut = true;
        }
    }

    /**
     * Returns only after run has finished, so run must already be executing on another thread; it
     * marks the connection closed, pauses the sleeper and then polls every 200 ms.
     */
    public final void waitForStop() {
        ConnectionHolder.setClosed(connection, true);
        sleeper.pause();
        while (!timedOut) {
            PausableTimer pausabletimer = new PausableTimer();
            while (!timedOut) {
                pausabletimer.sleep(200L);
            }
        }
    }

    TimeoutDetector(ConnectionHolder serverconnection, ConnectionHolderAccess access) {
        this(serverconnection);
    }
}
