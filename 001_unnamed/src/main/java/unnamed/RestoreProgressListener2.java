/*
 * On completion marks the restore manager cancelled and, when a delta context exists, resets its
 * status to an empty string.
 */
package unnamed;

class RestoreProgressListener2 extends EventAdapter
{
  private final RestoreManager owner;
  
  RestoreProgressListener2(RestoreManager restoremanager)
  {
    owner = restoremanager;
  }
  
  public final void onComplete(LogEvent task_event)
  {
    RestoreManager.setCancelled(owner, true);
    
        if(RestoreManager.getDeltaContext(owner) != null)
        {
          RestoreManager.getDeltaContext(owner).setStatus("");
        }
  }
}
