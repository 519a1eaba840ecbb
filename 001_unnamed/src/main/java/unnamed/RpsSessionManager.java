/*
 * Starts and stops sender and receiver worker threads, and uses the two lists so that each config
 * or session has at most one running worker. Each start method first stops any earlier worker that
 * matches, then records the new one and starts its thread. All start and stop methods synchronize
 * on the manager, so list changes don't interleave. The manager also builds the config and state
 * stores from the given directory.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

class RpsSessionManager extends ConfigStore {
   private ArrayList senders = new ArrayList(64);
   private ArrayList receivers = new ArrayList(64);
   private File directory;
   private FileManager connection;
   private RpsLogger callback;
   /**
    * The most recently started sender; earlier senders are reachable only through the senders
    * list.
    */
   private AbstractWorkerThread sender;
   private ThreadBoundTask receiver;

   public RpsSessionManager(File directory, FileManager connection, RpsLogger callback) {
      this.directory = directory;
      this.connection = connection;
      this.callback = callback;
   }

   public final FileManager getKeyStore() {
      return this.connection;
   }

   public final TaskController getConfig() throws XmlStoreException {
      // start is already called on the index file when it is returned.
      TaskController config = new BackupIndexFile(this.directory, this);
      config.start();
      return config;
   }

   public final XmlFileStore getState() throws XmlStoreException {
      // State is kept in receivers.xml under the directory and is loaded before it is returned.
      XmlFileStore state = new XmlFileStore(new File(this.directory, "receivers.xml"), this);
      state.load();
      return state;
   }

   // Replaces any running sender for the same config and starts a new one.
   public final synchronized void setConfig(TaskController config) {
      // A config that is not ready is ignored, and a sender already running for it keeps running.
      if (!config.isReady()) {
         return;
      }

      this.stopSender(config);
      this.sender = AbstractWorkerThread.create(config, this.callback);
      this.senders.add(this.sender);
      Thread thread = new Thread(this.sender, "[Thread][RPSSender][" + config.getName() + "]");
      // 5 is Thread.NORM_PRIORITY.
      thread.setPriority(5);
      thread.start();
   }

   public final synchronized void stopSender(TaskController config) {
      Iterator iterator = this.senders.iterator();

      while(iterator.hasNext()) {
         AbstractWorkerThread running = (AbstractWorkerThread)iterator.next();
         // Matching uses equals on the settings; only the first match is stopped and removed.
         if (running.getSettings().equals(config)) {
            running.stopSending();
            iterator.remove();
            break;
         }
      }

   }

   // Replaces any running receiver for the same session and starts a new one.
   public final synchronized void load(AbstractSettings session, RpsLogger logger) {
      if (!session.isEnabled()) {
         return;
      }

      this.stopReceiver(session);
      this.receiver = new ThreadBoundTask(session, logger);
      this.receivers.add(this.receiver);
      Thread thread = new Thread(this.receiver, "[Thread][RPSReceiver][" + session.getName() + "]");
      thread.setPriority(5);
      thread.start();
   }

   public final synchronized void stopReceiver(AbstractSettings session) {
      Iterator iterator = this.receivers.iterator();

      while(iterator.hasNext()) {
         ThreadBoundTask running = (ThreadBoundTask)iterator.next();
         if (running.getSession().equals(session)) {
            running.stopReceiving();
            iterator.remove();
            break;
         }
      }

   }
}
