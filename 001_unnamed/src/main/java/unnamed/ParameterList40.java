package unnamed;

/**
 * The byte conversions of the ParameterList40 record format (big-endian lengths), ByteUtils'.
 */
public class ParameterList40 extends ByteUtils
{
}
