package unnamed;

import java.math.BigInteger;

/**
 * An {@code BigIntegerKeyPair} along with it's internal components.
 * 
 * @see     BigIntegerKeyPair
 * @see     BigInteger
 */
public interface ExtendedKeyPair extends BigIntegerKeyPair
{
    /**
     * Redeclares the inherited constant with the identical value, so SERIAL_KEY read through
     * either interface yields the same number.
     */
    static final long   SERIAL_KEY              = 6034044314589513430L;

    /**
     * The prime P.
     */
    BigInteger          getPrimeP();

    /**
     * The prime Q.
     */
    BigInteger          getPrimeQ();

    /**
     * The exponent P.
     */
    BigInteger          getExponentP();

    /**
     * The exponent Q.
     */
    BigInteger          getExponentQ();

    /**
     * The CRT coefficient.
     */
    BigInteger          getCrtCoefficient();

    /**
     * The private exponent D.
     */
    BigInteger          getPrivateExponent();

}
