/*
 * Abstract AppEventListener with no members of its own.
 */
package unnamed;

public abstract class ConfigNode implements AppEventListener
{
	
}
