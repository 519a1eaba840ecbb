/*
 * Marker listener type for application events; it declares no methods.
 */
package unnamed;

import java.util.EventListener;

public interface AppEventListener extends EventListener
{
}
