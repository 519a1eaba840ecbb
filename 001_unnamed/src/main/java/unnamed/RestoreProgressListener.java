/*
 * Turns LogEvents into progress shown in a RestoreDialog. Setter handlers store byte counts, file
 * size, file name and target path. Handlers that report something add a timestamped entry to the
 * dialog's progress view and pass the same text to the optional TaskCallback. doStartRestore
 * starts a StatusWatcher thread with this listener, and updateDisplay derives speed, remaining
 * time and percent from the stored counters. doStopRestore records stopTime, which the static
 * accessors expose along with the view.
 */
package unnamed;

import java.text.MessageFormat;
import java.util.Calendar;

class RestoreProgressListener extends EventAdapter {

    private final RestoreDialog view;

    /**
     * Stays empty until doStopRestore receives a non-null event.
     */
    String stopStatus;
    private long startTime;
    private long stopTime;
    private long totalBytes;
    private long bytesRestored;
    private long currentFileSize;
    /**
     * currentFileSize follows size events, while this keeps the value seen when the save target
     * was set, so the downloaded message reports that size even if a later size event arrives
     * first.
     */
    private long fileSizeAtSave;
    private long currentFileBytes;
    private long bytesPerSecond;
    private String currentFilename;
    private String saveTo;
    TaskCallback listener; // refer to the call back handler

    public RestoreProgressListener(final RestoreDialog view, TaskCallback iOnTaskBase) {
        this.view = view;
        stopStatus = "";
        startTime = System.currentTimeMillis();
        stopTime = 0L;
        totalBytes = 0L;
        bytesRestored = 0L;
        currentFileSize = 0L;
        fileSizeAtSave = 0L;
        currentFileBytes = 0L;
        bytesPerSecond = 0L;
        currentFilename = "";
        saveTo = "";
        listener = null;
        listener = iOnTaskBase;
    }

    /**
     * Formats local time as year-month-day hour:minute:second, adding a leading zero to each part
     * below ten; Calendar.MONTH counts from zero, so January's 0 is shown as 01.
     */
    private final String timestamp() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        month++;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        StringBuffer result = new StringBuffer();
        result.append(Integer.toString(year));
        result.append("-");
        result.append(month < 10 ? "0" : "");
        result.append(Integer.toString(month));
        result.append("-");
        result.append(day < 10 ? "0" : "");
        result.append(Integer.toString(day));
        result.append(" ");
        result.append(hour < 10 ? "0" : "");
        result.append(Integer.toString(hour));
        result.append(":");
        result.append(minute < 10 ? "0" : "");
        result.append(Integer.toString(minute));
        result.append(":");
        result.append(second < 10 ? "0" : "");
        result.append(Integer.toString(second));
        return result.toString();
    }

    /**
     * Reports the finished file with saveTo as {0} and the size kept by doSetSaveTo as {1} in
     * fileDownloadedMessage.
     */
    public final void doFileDownloaded(LogEvent event) {
        String when = timestamp();
        String size = ByteUtils.formatSizeAuto(fileSizeAtSave);

        Object[] objs = { saveTo, size };
        String what = MessageFormat.format(view.fileDownloadedMessage, objs);
        view.progressView.addEntry(when, what);

        if (listener != null) {
            listener.onMessage(what);
        }
    }

    /**
     * Keeps only the last path component, cutting after the last backslash and then after the last
     * slash, so dir\sub/name.bak becomes name.bak.
     */
    public final void doSetCurrentFilename(LogEvent event) {
        if (event == null) {
            return;
        }

        currentFilename = event.getValue().toString();

        int i = currentFilename.lastIndexOf("\\");

        if (i != -1) {
            currentFilename = currentFilename.substring(i + 1);
        }

        i = currentFilename.lastIndexOf("/");

        if (i != -1) {
            currentFilename = currentFilename.substring(i + 1);
        }
    }

    public final void doShowStatus(LogEvent event) {
        if (event == null) {
            return;
        }

        String when = timestamp();
        String what = event.getValue().toString();
        view.progressView.addEntry(when, what);

        if (listener != null) {
            listener.onMessage(what);
        }
    }

    public final void doStartRestore(LogEvent event) {
        startTime = System.currentTimeMillis();
        // Reset before the watcher starts, so a value left from an earlier run does not end its
        // loop at once, and a stop that comes before it runs is not erased.
        stopTime = 0L;

        // The watcher runs on its own thread and is given this listener, so doStartRestore returns
        // without waiting for it.
        StatusWatcher alarm = new StatusWatcher(this, null);
        (new Thread(alarm)).start();

        String when = timestamp();
        view.progressView.addEntry(when, view.startMessage);

        if (listener != null) {
            listener.onMessage(view.startMessage);
        }
    }

    /**
     * stopTime is set even for a null event, while stopStatus takes the event's toString rather
     * than its value.
     */
    public final void doStopRestore(LogEvent event) {
        doShowStatus(event);

        if (event != null) {
            stopStatus = event.toString();
        }

        stopTime = System.currentTimeMillis();
    }

    /**
     * The event value must be a Long, or the cast throws ClassCastException; a null event leaves
     * the count unchanged, and the three setters below follow the same rule.
     */
    public final void setTotalBytes(LogEvent event) {
        if (event == null) {
            return;
        }

        totalBytes = ((Long) event.getValue()).longValue();
    }

    public final void setBytesRestored(LogEvent event) {
        if (event == null) {
            return;
        }

        bytesRestored = ((Long) event.getValue()).longValue();
    }

    public final void doSetCurrentFileSize(LogEvent event) {
        if (event == null) {
            return;
        }

        currentFileSize = ((Long) event.getValue()).longValue();
    }

    public final void setCurrentFileBytes(LogEvent event) {
        if (event == null) {
            return;
        }

        currentFileBytes = ((Long) event.getValue()).longValue();
    }

    /**
     * Records the target path and snapshots currentFileSize into fileSizeAtSave before logging
     * downloadingMessage, with the path as {0} and the formatted size as {1}.
     */
    public final void doSetSaveTo(LogEvent event) {
        if (event == null) {
            return;
        }

        saveTo = event.getValue().toString();
        fileSizeAtSave = currentFileSize;

        String when = timestamp();

        String size = ByteUtils.formatSizeAuto(currentFileSize);
        Object[] objs = { saveTo, size };
        String what = MessageFormat.format(view.downloadingMessage, objs);
        view.progressView.addEntry(when, what);

        if (listener != null) {
            listener.onMessage(what);
        }
    }

    public final void showStatusEvent(LogEvent event) {
        doShowStatus(event);
    }

    /**
     * Speed is the average since startTime: bytesRestored times 1000 divided by elapsed
     * milliseconds, so 5,000,000 bytes after 2,500 ms give 2,000,000 bytes per second; with zero
     * elapsed time the previous speed is kept.
     */
    public final void updateDisplay() {
        long nowTime = System.currentTimeMillis();
        long totalTime = nowTime - startTime;

        if (totalTime > 0L) {
            bytesPerSecond = (bytesRestored * 1000L) / totalTime;
        }

        // The save-location status is shown only once a file name has arrived; the host comes from
        // the session's config file, or stays empty when there is none.
        if (!"".equals(currentFilename)) {
            String machine = "";
            PropertyConfigFile desc = BrandResources.getSession().getConfigFile();

            if (desc != null) {
                machine = desc.getHost();
            }

            Object[] o = { currentFilename, machine };
            String s = MessageFormat.format(view.saveLocationMessage, o);
            view.setStatus(s);
        }

        view.totalTimeValue.setText(buildTotalStatus());
        view.currentFileValue.setText(buildCurrentStatus());
        view.savingToValue.setText(saveTo);

        Object[] o = { ByteUtils.formatSize(bytesPerSecond, 1) };
        String s = MessageFormat.format(view.downloadSpeedMessage, o);
        view.speedValue.setText(s);

        updateProgressBar();
    }

    /**
     * Shows the current file's progress as a truncated percentage, so 750 of 1,000 bytes give 75;
     * with a zero file size the bar shows 0.
     */
    private final void updateProgressBar() {
        float fraction = 0.0F;

        if (currentFileSize > 0L) {
            fraction = (float) (((float) currentFileBytes) / currentFileSize);
        }

        int percent = (int) (fraction * 100.0F);
        view.progressBar.setValue(percent);
    }

    /**
     * Estimates remaining time as remaining bytes over bytesPerSecond, so 6,000,000 bytes left at
     * 2,000,000 per second give 3 seconds, and zero while no speed is known. The hour, minute and
     * second parts from DateUtil are each added only when non-zero.
     */
    private final String buildTotalStatus() {
        String sizeFormat = ByteUtils.formatSize(totalBytes, 2);
        String restoredFormat = ByteUtils.formatSize(bytesRestored, 2);

        long remainBytes = totalBytes - bytesRestored;
        long nSeconds = 0L;

        if (bytesPerSecond > 0L) {
            nSeconds = remainBytes / bytesPerSecond;
        }

        int ary[] = DateUtil.toHourMinuteSecond(nSeconds);
        StringBuffer buf = new StringBuffer(50);

        if (ary.length > 2) {
            if (ary[0] > 0) {
                buf.append(ary[0]);
                buf.append(" ");
                buf.append(view.hourText);
                buf.append(" ");
            }

            if (ary[1] > 0) {
                buf.append(ary[1]);
                buf.append(" ");
                buf.append(view.minuteText);
                buf.append(" ");
            }

            if (ary[2] > 0) {
                buf.append(ary[2]);
                buf.append(" ");
                buf.append(view.secondText);
            }
        }

        String timeFormat = buf.toString();

        if ("".equals(timeFormat)) {
            buf = (new StringBuffer()).append("0 "); // empty string possible - prepend zero
            buf.append(view.secondText);
            timeFormat = buf.toString();
        }

        Object[] objs = { timeFormat, sizeFormat, restoredFormat };
        String totalStatus = MessageFormat.format(view.totalDownloadMessage, objs);
        return totalStatus;
    }

    /**
     * Same estimate and formatting as buildTotalStatus, but from the current file's size and
     * bytes, filled into currentDownloadMessage.
     */
    private final String buildCurrentStatus() {
        String sizeFormat = ByteUtils.formatSize(currentFileSize, 2);
        String restoredFormat = ByteUtils.formatSize(currentFileBytes, 2);

        long remainBytes = currentFileSize - currentFileBytes;
        long nSeconds = 0L;

        if (bytesPerSecond > 0L) {
            nSeconds = remainBytes / bytesPerSecond;
        }

        int ary[] = DateUtil.toHourMinuteSecond(nSeconds);
        StringBuffer buf = new StringBuffer(50);

        if (ary.length > 2) {
            if (ary[0] > 0) {
                buf.append(ary[0]);
                buf.append(" ");
                buf.append(view.hourText);
                buf.append(" ");
            }

            if (ary[1] > 0) {
                buf.append(ary[1]);
                buf.append(" ");
                buf.append(view.minuteText);
                buf.append(" ");
            }

            if (ary[2] > 0) {
                buf.append(ary[2]);
                buf.append(" ");
                buf.append(view.secondText);
            }
        }

        String timeFormat = buf.toString();

        if ("".equals(timeFormat)) {
            buf = (new StringBuffer()).append("0 "); // empty string possible - prepend zero
            buf.append(view.secondText);
            timeFormat = buf.toString();
        }

        Object[] objs = { timeFormat, sizeFormat, restoredFormat };
        String currentStatus = MessageFormat.format(view.currentDownloadMessage, objs);
        return currentStatus;
    }

    /**
     * Static accessors give outside code the stop time and dialog; setStopTime returns the value
     * it stored.
     */
    static final long setStopTime(RestoreProgressListener progress, long time) {
        progress.stopTime = time;
        return time;
    }

    static final long getStopTime(RestoreProgressListener progress) {
        return progress.stopTime;
    }

    static final RestoreDialog getView(RestoreProgressListener progress) {
        return progress.view;
    }

    final long getStopTime() {
        return stopTime;
    }

    final RestoreDialog getView() {
        return view;
    }
}
