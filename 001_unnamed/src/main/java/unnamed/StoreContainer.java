/*
 * Panel that creates its restore tree panel at construction, places it in the center, and can
 * reload that panel's session.
 */
package unnamed;

public class StoreContainer
  extends ComponentPanel {

  RestoreTreePanel store = null;

  public StoreContainer() {
    store = new tr();
    setCenterComponent( store );
  }

  public final RestoreTreePanel getStore() {
    return store;
  }

  public final void reloadStore() {
    if( store != null )
      store.reloadSession();
  }

}
