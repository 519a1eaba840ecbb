/*
 * Prints decryption progress to standard output as a task's event listener. Each handler stamps
 * its line with the current local time and fills a message pattern from the ObmcoreRes resources
 * through MessageFormat. State carries between events: the size event sets currentFileSize and the
 * save-to event sets saveTo. Both are read again when a file-decrypted event arrives, so those
 * events must come first for that line to show the right path and size.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;

import java.text.MessageFormat;
import java.util.Calendar;

public class DecryptAdapter extends DecryptEventAdapterBase
{
   private static final ObcRes resources = new ObcRes("ObmcoreRes");
   private final String userInterruptedMessage = resources.getMessage("USER_INTERRUPTED");
   private final String hourLabel              = resources.getMessage("HOUR");
   private final String minuteLabel            = resources.getMessage("MINUTE");
   private final String secondLabel            = resources.getMessage("SECOND");
   private final String startMessage           = resources.getMessage("DECRYPT_MGR_START_MSG");
   private       String endMessage             = resources.getMessage("DECRYPT_MGR_END_MSG");
   private       String statusMessage          = resources.getMessage("DECRYPT_MGR_STATUS_MSG");
   private final String fileDecryptedMessage   = resources.getMessage("DECRYPT_MGR_FILE_DECRYPTED");
   private final String decryptingMessage      = resources.getMessage("DECRYPT_MGR_DECRYPTING");
   private final String saveToMessage          = resources.getMessage("DECRYPT_MGR_SAVE_TO");
   private final String totalMessage           = resources.getMessage("DECRYPT_MGR_TOTAL_MSG");

   private long startTime = System.currentTimeMillis();
   private long lastFileBytes = 0l;
   private long totalBytes = 0l;
   private long decryptedBytes = 0l;
   private long fileCount = 0l;
   private long currentFileSize = 0l;
   private long lastUpdateTime = 0l;
   private long lastStatusBytes = 0l;
   private long totalBytesDone = 0l;
   private String currentFilename = "";
   private String saveTo = "";

   /**
    * Same yyyy-MM-dd HH:mm:ss format: the zero-based Calendar month gets +1, and fields below 10
    * get a leading zero.
    */
   private final String currentTimestamp()
   {
      Calendar cal = Calendar.getInstance();
      int year     = cal.get(Calendar.YEAR);
      int month    = cal.get(Calendar.MONTH) + 1;
      int day      = cal.get(Calendar.DAY_OF_MONTH);
      int hour     = cal.get(Calendar.HOUR_OF_DAY);
      int minute   = cal.get(Calendar.MINUTE);
      int second   = cal.get(Calendar.SECOND);

      return new StringBuffer().append(Integer.toString(year)  ).append("-")
                               .append(month <  10 ? "0" : ""  ).append(Integer.toString(month  )).append("-")
                               .append(day   <  10 ? "0" : ""  ).append(Integer.toString(day    )).append(" ")
                               .append(hour  <  10 ? "0" : ""  ).append(Integer.toString(hour   )).append(":")
                               .append(minute<  10 ? "0" : ""  ).append(Integer.toString(minute )).append(":")
                               .append(second<  10 ? "0" : ""  ).append(Integer.toString(second )).toString();

   }

   /**
    * Reports the saveTo path and currentFileSize kept from earlier events, not anything carried by
    * this event.
    */
   public final void doFileDecrypted(LogEvent te)
   {
      String date          = currentTimestamp();
      String fileSize     = ByteUtils.formatSizeAuto(currentFileSize);
      te.getValue().toString();
      Object[] msgObjs     = { date, saveTo, fileSize };
      String msg            = MessageFormat.format(fileDecryptedMessage, msgObjs);

      System.out.println(msg);
   }

   /**
    * Keeps only the last path element, cutting at a backslash and then at a slash, so
    * C:\data/a.txt becomes data/a.txt and then a.txt.
    */
   public final void doSetCurrentFilename(LogEvent te)
   {
      currentFilename = te.getValue().toString();
      int index = currentFilename.lastIndexOf("\\");
      if (index != -1)
         currentFilename = currentFilename.substring(index + 1);
      index = currentFilename.lastIndexOf("/");
      if (index != -1)
         currentFilename = currentFilename.substring(index + 1);
   }

   public final void doStartDecrypt(LogEvent te)
   {
      String date  = currentTimestamp();
      Object[] msgObjs = { date };
      String msg = MessageFormat.format(startMessage, msgObjs);

      System.out.println(msg);
   }

   public final void doStopDecrypt(LogEvent te)
   {
      String date = currentTimestamp();
      // The end message is printed literally, not passed through MessageFormat, with the timestamp
      // in brackets before it.
      System.out.println("[" + date + "] " + endMessage);
   }

   public final void doSetCurrentFileSize(LogEvent te)
   {
      // The event value must be a Long; any other type throws ClassCastException.
      currentFileSize = ((Long)te.getValue()).longValue();
   }

   public final void doSetSaveTo(LogEvent te)
   {
      // Stored so the later file-decrypted line names the same destination. The size shown here is
      // whatever the last size event set.
      saveTo = te.getValue().toString();
      String date   = currentTimestamp();
      String fileSize = ByteUtils.formatSizeAuto(currentFileSize);
      Object[] msgObjs = { date, saveTo, fileSize };
      String msg = MessageFormat.format(decryptingMessage, msgObjs);

      System.out.println(msg);
   }

   public final void doShowStatus(LogEvent te)
   {
	   // The byte count is the event value's string, unformatted, passed as the second format
	   // argument after the timestamp.
	   String bytesDecrypted = te.getValue().toString();

	   String date             = currentTimestamp();
      Object[] msgObjs        = { date, bytesDecrypted};

      String msg  = MessageFormat.format(statusMessage, msgObjs);
      System.out.println(msg);
   }

   public final void doUserInterrupted(LogEvent te)
   {
      // Prints the event value as it is, without a timestamp.
      String msg = te.getValue().toString();
      System.out.println(msg);
   }
}
