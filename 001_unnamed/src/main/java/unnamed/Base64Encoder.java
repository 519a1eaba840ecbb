package unnamed;

/**
 * The Base64 encoding of the transport (Basic authorization), the same as Base64Codec's.
 */
public class Base64Encoder extends Base64Codec
{
}
