/*
 * Sends a trial-check request in a background task and records whether the server replied OK.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OkReplyChecker extends BackupTask2 {
   private AppContext request;
   private boolean ok = false;

   public OkReplyChecker(AppContext request) {
      this.request = request;
   }

   public final void checkReply() throws IOException {
      InputStream stream = (new TrialCheckRequest(this.request)).openStream();

      try {
         BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
         // Only the first line is read, and it must match exactly; any other line, or no line at
         // all, leaves ok false.
         if ("<Reply><OK/></Reply>".equals(reader.readLine())) {
            this.ok = true;
         }
      } finally {
         stream.close();
      }

   }

   public final void run() {
      try {
         this.checkReply();
      } catch (Exception e) {
         e.printStackTrace(System.err);
      }

   }

   public final boolean isOk() {
      return this.ok;
   }
}
