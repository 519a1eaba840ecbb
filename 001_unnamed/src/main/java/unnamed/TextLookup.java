/*
 * Formats log text by passing it, with the owner thread, to LogFileRedoThread.getLogDirFor.
 */
package unnamed;

class TextLookup extends RedoManager {
   private final LogFileRedoThread owner;

   TextLookup(LogFileRedoThread owner) {
      this.owner = owner;
   }

   public final String formatLogText(String text) {
      return LogFileRedoThread.getLogDirFor(this.owner, text);
   }
}
