package unnamed;

import java.io.Serializable;

/**
 * Base of a form whose fields are written out by serialization (AfcDebug's sample values).
 */
public abstract class SerializableActionForm implements Serializable
{
}
