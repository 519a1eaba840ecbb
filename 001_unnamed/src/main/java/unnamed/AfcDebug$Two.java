package unnamed;

import java.io.Serializable;

/**
 * A sample item AfcDebug keeps in its list.
 */
public class AfcDebug$Two implements Serializable
{
}
