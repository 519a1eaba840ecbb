package unnamed;

import java.math.BigInteger;

/**
 * A key pair that contains {@code BigInteger} keys.
 *
 * @see     BigInteger
 */
public interface BigIntegerKeyPair
{

    /**
     * Same value as ExtendedKeyPair.SERIAL_KEY, which hides this field in the sub-interface.
     */
    static final long   SERIAL_KEY              = 6034044314589513430L;

    /**
     * The public key modulus.
     */
    BigInteger          getModulus();

    /**
     * The public key exponent.
     */
    BigInteger          getExponent();

}
