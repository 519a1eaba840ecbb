/*
 * Writes info, warn and error progress events to standard output as one line each: a log
 * timestamp, a bracketed level tag, then the message. A null message would throw a
 * NullPointerException at its toString call.
 */
package unnamed;

class ConsoleLogger extends ProgressAdapter {
    public final void doInfo(TaskEvent event) {
        System.out.println(new StringBuffer().append(DateUtil.getLogTimestamp())
            .append("[info]").append(event.getMessage().toString()).toString());
    }

    public final void doWarn(TaskEvent event) {
        System.out.println(new StringBuffer().append(DateUtil.getLogTimestamp())
            .append("[warn]").append(event.getMessage().toString()).toString());
    }

    public final void doError(TaskEvent event) {
        System.out.println(new StringBuffer().append(DateUtil.getLogTimestamp())
            .append("[error]").append(event.getMessage().toString()).toString());
    }
}
