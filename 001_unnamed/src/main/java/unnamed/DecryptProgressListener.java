/*
 * Turns decryption log events into progress shown on a RestoreProgressDialog. Event handlers store
 * the file name, file size, save-to path and byte counters in fields. They also add timestamped
 * lines to the dialog's log panel and copy those lines to the LogSink when one is set.
 * updateDisplay later reads the same fields to refresh speed, elapsed and remaining time, labels
 * and the progress bar. doStartDecrypt resets the start time, so speed and elapsed time are
 * measured from that call rather than from construction.
 */
package unnamed;

import java.text.MessageFormat;
import java.util.Calendar;

class DecryptProgressListener extends DecryptEventAdapterBase {
/**
 * Holds the stop event's text once doStopDecrypt has run, and stays empty until then.
 */
String stopMessage;
private long startTime;
private long stopTime;
/**
 * bytesDone drives the speed and total-done text, while bytesWritten is compared against fileSize
 * for the progress bar and remaining time.
 */
private long bytesDone;
private long fileSize;
private long bytesWritten;
private long bytesPerSecond;
private String currentFilename;
private String saveToPath;
LogSink logSink;
private final RestoreProgressDialog parentView;

public DecryptProgressListener(RestoreProgressDialog parentView, LogSink logSink) {
    this.parentView = parentView;
    this.stopMessage = "";
    this.startTime = System.currentTimeMillis();
    this.stopTime = 0L;
    this.bytesDone = 0L;
    this.fileSize = 0L;
    this.bytesWritten = 0L;
    this.bytesPerSecond = 0L;
    this.currentFilename = "";
    this.saveToPath = "";
    this.logSink = null;
    this.logSink = logSink;
}

/**
 * Builds a zero-padded "year-month-day hour:minute:second" text. Calendar months start at 0, hence
 * the +1; a month of 3 and a minute of 7 print as "03" and "07".
 */
private final String formatTimestamp() {
    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    int second = calendar.get(Calendar.SECOND);

    String result = new StringBuffer().append(Integer.toString(year)).append("-").append(month < 10 ? "0" : "").append(Integer.toString(month)).append("-").append(day < 10 ? "0" : "").append(Integer.toString(day)).append(" ").append(hour < 10 ? "0" : "").append(Integer.toString(hour)).append(":").append(minute < 10 ? "0" : "").append(Integer.toString(minute)).append(":").append(second < 10 ? "0" : "").append(Integer.toString(second)).toString();

    return result;
}

/**
 * Reports the finished file using the save-to path and size already set by doSetSaveTo and
 * doSetCurrentFileSize, so those events must come first for the message to be accurate.
 */
public final void doFileDecrypted(LogEvent logEvent) {
    String timestamp = formatTimestamp();
    String formattedSize = ByteUtils.formatSizeAuto(fileSize);
    Object[] formatArgs = { saveToPath, formattedSize };
    String message = MessageFormat.format(parentView.fileDecryptedMessage, formatArgs);

    parentView.logPanel.addEntry(timestamp, message);

    if (logSink != null)
       logSink.info(message);
}

public final void doSetCurrentFilename(LogEvent logEvent) {
    if (logEvent == null) {
        return;
    }

    // A null payload here would throw a NullPointerException; only a null event is skipped.
    currentFilename = logEvent.getPayload().toString();
}

public final void doShowStatus(LogEvent logEvent) {
    if (logEvent == null){
        return;
    }

    String message = logEvent.getPayload().toString();
    String timestamp = formatTimestamp();

    parentView.logPanel.addEntry(timestamp, message);

    if (logSink != null)
       logSink.info(message);
}

public final void doStartDecrypt(LogEvent logEvent) {
    startTime = System.currentTimeMillis();

    // The thread is started before the start line is logged, and it receives this listener.
    Thread updateThread = new Thread(new DecryptRunnable(this, null));
    updateThread.start();

    String timestamp = formatTimestamp();
    parentView.logPanel.addEntry(timestamp, parentView.startMessage);

    if (logSink != null)
       logSink.info(parentView.startMessage);
}

public final void doStopDecrypt(LogEvent logEvent) {
    // A null event is ignored by doShowStatus, and then stopMessage keeps its old value, but
    // stopTime is still recorded.
    doShowStatus(logEvent);

    if (logEvent != null) {
        stopMessage = logEvent.toString();
    }

    stopTime = System.currentTimeMillis();
}

public final void setBytesDone(LogEvent logEvent) {
    if (logEvent == null) {
        return;
    }

    // The payload must be a Long, or the cast fails with a ClassCastException.
    bytesDone = ((Long)logEvent.getPayload()).longValue();
}

public final void doSetCurrentFileSize(LogEvent logEvent) {
    if (logEvent == null) {
        return;
    }

    fileSize = ((Long)logEvent.getPayload()).longValue();
}

public final void setBytesWritten(LogEvent logEvent) {
    if (logEvent == null) {
        return;
    }

    bytesWritten = ((Long)logEvent.getPayload()).longValue();
}

public final void doSetSaveTo(LogEvent logEvent) {
    if (logEvent == null) {
        return;
    }

    // The path is stored before the message is built, so updateDisplay shows it under the
    // saving-to label from now on.
    saveToPath = logEvent.getPayload().toString();

    String timestamp = formatTimestamp();
    String formattedSize = ByteUtils.formatSizeAuto(fileSize);
    Object[] formatArgs = { saveToPath, formattedSize };
    // fileSize must already be set; otherwise the message shows the previous file's size, or 0.
    String message = MessageFormat.format(parentView.decryptingMessage, formatArgs);

    parentView.logPanel.addEntry(timestamp, message);

    if (logSink != null)
       logSink.info(message);
}

public final void updateDisplay() {
    long currentTime = System.currentTimeMillis();
    // For example, 5,000,000 bytes done after 2,500 ms gives 5,000,000 × 1000 / 2,500 = 2,000,000
    // bytes per second. When no time has passed, the previous rate is kept to avoid dividing by
    // zero.
    long elapsedMs = currentTime - startTime;

    if (elapsedMs > 0L){
        bytesPerSecond = bytesDone * 1000L / elapsedMs;
    }

    // The status line changes only once a file name has arrived, so before that the dialog keeps
    // its earlier status text.
    if (!"".equals(currentFilename)) {
        Object[] formatArgs = { currentFilename };
        String statusMsg = MessageFormat.format(parentView.savingToMessage, formatArgs);
        parentView.setStatusMessage(statusMsg);
    }

    String elapsedText = formatElapsed();
    parentView.totalTimeLabel.setText(elapsedText);

    String remainingText = formatRemaining();
    parentView.currentFileLabel.setText(remainingText);
    parentView.savingToLabel.setText(saveToPath);

    String speedText = ByteUtils.formatSizeAuto(bytesPerSecond);
    Object[] formatArgs = { speedText };
    parentView.speedLabel.setText(MessageFormat.format(parentView.downloadSpeedMessage, formatArgs));

    updateProgressBar();
}

private final void updateProgressBar() {
    float progress = 0.0F;

    if (fileSize > 0L) {
        // For example, 4,000,000 of 10,000,000 bytes gives 0.4, so the bar shows 40. The int cast
        // truncates the value, and a file size of 0 leaves the bar at 0.
        progress = (float)bytesWritten / (float)fileSize;
    }

    int progressPercent = (int)(progress * 100.0F);
    parentView.progressBar.setValue(progressPercent);
}

private final String formatElapsed() {
    String completedSize = ByteUtils.formatSizeAuto(bytesDone);

    long elapsedMs = System.currentTimeMillis() - startTime;
    long elapsedSec = elapsedMs / 1000L;
    // The first three entries of splitSeconds are printed with the hour, minute and second labels.
    // Zero entries are left out, so 3,661 seconds prints all three while 60 prints only the minute
    // part.
    int[] timeComponents = DateUtil.splitSeconds(elapsedSec);

    StringBuffer timeBuffer = new StringBuffer(50);

    if (timeComponents.length > 2) {
        if (timeComponents[0] > 0) {
            timeBuffer.append(timeComponents[0]).append(" ").append(parentView.hourLabelText).append(" ");
        }

        if (timeComponents[1] > 0) {
            timeBuffer.append(timeComponents[1]).append(" ").append(parentView.minuteLabelText).append(" ");
        }

        if (timeComponents[2] > 0) {
            timeBuffer.append(timeComponents[2]).append(" ").append(parentView.secondLabelText);
        }
    }

    String timeText = timeBuffer.toString();

    // This covers the case where every entry was zero or fewer than three came back, so the text
    // never ends up empty.
    if ("".equals(timeText)) {
        timeText = new StringBuffer().append("0 ").append(parentView.secondLabelText).toString();
    }

    Object[] formatArgs = { completedSize, timeText };

    return MessageFormat.format(parentView.totalMessage, formatArgs);
}

private final String formatRemaining() {
    String totalSize = ByteUtils.formatSizeAuto(fileSize);
    String writtenSize = ByteUtils.formatSizeAuto(bytesWritten);

    long remainingBytes = fileSize - bytesWritten;
    // For example, 10,000,000 bytes total with 4,000,000 written at 2,000,000 bytes per second
    // leaves 3 seconds. A rate of zero yields 0 rather than a division error.
    long remainingSeconds = bytesPerSecond > 0L ? remainingBytes / bytesPerSecond : 0L;
    int[] timeComponents = DateUtil.splitSeconds(remainingSeconds);

    StringBuffer timeBuffer = new StringBuffer(50);

    if (timeComponents.length > 2) {
        if (timeComponents[0] > 0) {
            timeBuffer.append(timeComponents[0]).append(" ").append(parentView.hourLabelText).append(" ");
        }

        if (timeComponents[1] > 0) {
            timeBuffer.append(timeComponents[1]).append(" ").append(parentView.minuteLabelText).append(" ");
        }

        if (timeComponents[2] > 0) {
            timeBuffer.append(timeComponents[2]).append(" ").append(parentView.secondLabelText);
        }
    }

    String timeText = timeBuffer.toString();

    if ("".equals(timeText)) {
        timeText = new StringBuffer().append("0 ").append(parentView.secondLabelText).toString();
    }

    Object[] formatArgs = { timeText, totalSize, writtenSize };

    return MessageFormat.format(parentView.currentFileMessage, formatArgs);
}

/**
 * These static accessors expose the private fields to other classes in the package; setStopTime
 * returns the value it stored.
 */
static final long setStopTime(DecryptProgressListener listener, long stopTime) {
        listener.stopTime = stopTime;
        return stopTime;
}

static final long getStopTime(DecryptProgressListener listener) {
        return listener.stopTime;
}

static final RestoreProgressDialog getParentView(DecryptProgressListener listener) {
        return listener.parentView;
}
}
