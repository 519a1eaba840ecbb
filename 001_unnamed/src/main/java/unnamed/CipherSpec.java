/*
 * Builds BouncyCastle ciphers from a password and algorithm, mode and padding names, and packs
 * those settings plus a random salt and iteration count into a decimal flag string. Encrypting
 * goes getCipher then getEncryptionType, since each encrypt cipher draws a fresh salt and count
 * that the flags must record. Decrypting goes decodeFlags then getCipher, which rebuilds the same
 * MD5-derived key and, for CBC, the same key-derived IV. The decoding flag is never cleared, so an
 * instance stays in decrypt mode after decodeFlags.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Random;

public class CipherSpec
{
	private String key = "";
	private String algorithm = "";
	private String mode = "";
	private String padding = "";
	/**
	 * Two bytes, matching the 16 salt bits of the flag layout; decodeFlags writes into this array
	 * in place.
	 */
	private byte[] salt = { 0, 0 };

	/**
	 * Zero makes deriveKeyBytes return a plain MD5 of the password, ignoring the salt.
	 */
	private int iterations = 0;
	/**
	 * Set once the flags of an encrypted file are decoded: getCipher then decrypts.
	 */
	private boolean decoding = false;
	private static Random random;

	/**
	 * Registers the BouncyCastle provider once per class load so the lookups of "BC" in the cipher
	 * factories find it; the shared SecureRandom feeds every salt and count.
	 */
	static
	{
		Security.addProvider(new BouncyCastleProvider());
		random = new SecureRandom();
	}

	public CipherSpec()
	{
		this("", "", "ECB", "PKCS7Padding");
	}

	public CipherSpec(String key, String algorithm, String mode, String padding)
	{
		this.key = key;
		this.algorithm = algorithm;
		this.mode = mode;
		this.padding = padding;
	}

	public final String getKey() {
		return this.key;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	public final String getAlgorithm() {
		return this.algorithm;
	}

	public final void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public final String getMode() {
		return this.mode;
	}

	public final void setMode(String mode) {
		this.mode = mode;
	}

	public final String getPadding() {
		return this.padding;
	}

	public final void setPadding(String padding) {
		this.padding = padding;
	}

	private final byte[] md5Digest(byte[] data)
	{
		MD5Digest digest = new MD5Digest();
		byte[] hash = new byte[digest.getDigestSize()];
		digest.update(data, 0, data.length);
		digest.doFinal(hash, 0);
		return hash;
	}

	/**
	 * Replaces salt and iterations with fresh random values (count 16 to 31) before deriving, so
	 * flags encoded afterwards describe this key and not an earlier one.
	 */
	public final byte[] deriveKey(String password)
	{
		this.salt = new byte[2];
		random.nextBytes(this.salt);
		this.iterations = (16 + random.nextInt(16));

		return deriveKeyBytes(password, this.salt, this.iterations);
	}

	/**
	 * Returns a 16-byte MD5 result; falls back to the platform-default bytes if UTF-8 is reported
	 * unsupported.
	 */
	private final byte[] deriveKeyBytes(String password, byte[] salt, int iterations) {
		MD5Digest digest = new MD5Digest();
		byte[] passwordBytes = password.getBytes();
		try {
			passwordBytes = password.getBytes("UTF8");
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (iterations == 0) {
			return md5Digest(passwordBytes);
		}
		// The salt goes after the password bytes: password "ab" with salt {7, 9} gives {97, 98, 7,
		// 9}.
		byte[] saltedBytes = new byte[salt.length + passwordBytes.length];
		System.arraycopy(passwordBytes, 0, saltedBytes, 0, passwordBytes.length);
		System.arraycopy(salt, 0, saltedBytes, passwordBytes.length, salt.length);
		// Every round feeds the same buffer into one running digest, so the hash covers that many
		// back-to-back copies rather than re-hashing a prior result.
		for (int i = 0; i < iterations; ++i) {
			digest.update(saltedBytes, 0, saltedBytes.length);
		}
		byte[] hash = new byte[digest.getDigestSize()];
		digest.doFinal(hash, 0);
		return hash;
	}

	/**
	 * Returns null for an empty algorithm; opmode 1 is Cipher.ENCRYPT_MODE.
	 */
	public final Cipher createEncryptCipher()
		throws NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, DecryptException
	{
		if (this.algorithm.equals("")) {
			return null;
		}
		byte[] keyBytes = deriveKey(this.key);
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, this.algorithm);
		Cipher cipher = Cipher.getInstance(this.algorithm + "/" + this.mode + "/" + this.padding, Security.getProvider("BC"));
		if ("CBC".equals(this.mode)) {
			// The IV is the MD5 of the key, so decryption can rebuild it from the flags alone.
			byte[] iv = md5Digest(keyBytes);
			initWithIv(cipher, 1, keySpec, iv);
		} else {
			cipher.init(1, keySpec);
		}
		return cipher;
	}

	/**
	 * Reuses the salt and count already held, normally those set by decodeFlags; opmode 2 is
	 * Cipher.DECRYPT_MODE.
	 */
	public final Cipher createDecryptCipher() throws NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, DecryptException
	{
		if (this.algorithm.equals("")) {
			return null;
		}
		byte[] keyBytes = deriveKeyBytes(this.key, this.salt, this.iterations);
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, this.algorithm);
		Cipher cipher = Cipher.getInstance(this.algorithm + "/" + this.mode + "/" + this.padding, Security.getProvider("BC"));
		if ("CBC".equals(this.mode)) {
			byte[] iv = md5Digest(keyBytes);
			initWithIv(cipher, 2, keySpec, iv);
		} else {
			cipher.init(2, keySpec);
		}
		return cipher;
	}

	/**
	 * Uses only the first getBlockSize bytes of the 16-byte digest: 16 for AES or Twofish, 8 for
	 * Blowfish, DESede or IDEA; a rejected IV becomes a DecryptException.
	 */
	private static final void initWithIv(Cipher cipher, int opmode, SecretKeySpec keySpec, byte[] iv)
		throws InvalidKeyException, DecryptException
	{
		try {
			cipher.init(opmode, keySpec, new IvParameterSpec(iv, 0, cipher.getBlockSize()));
		}
		catch (InvalidAlgorithmParameterException e) {
			throw new DecryptException(e.getMessage());
		}
	}

	/**
	 * The cipher that encrypts a file of the backup set with a new salt, or, once decodeFlags has
	 * read an encrypted file's flags, the cipher that decrypts that file. Null when the set is not
	 * encrypted.
	 */
	public final Cipher getCipher() throws NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException
	{
		try {
			return this.decoding ? createDecryptCipher() : createEncryptCipher();
		}
		catch (DecryptException e) {
			// DecryptException is rethrown as InvalidKeyException to fit the declared exceptions.
			throw new InvalidKeyException(e.getMessage());
		}
	}

	/**
	 * The flags of the cipher last made, which a decrypt needs to make its cipher again.
	 */
	public final String getEncryptionType()
	{
		return encodeFlags();
	}

	// Flag layout: bits 0-5 algorithm, 8-9 mode, 12-13 padding, 16-31 salt, 32-43 iteration count
	public final void decodeFlags(String flags)
	{
		long flagBits = Long.parseLong(flags);
		// Checks from bit 0 upward and takes the first set bit; if none of bits 0-5 is set the
		// algorithm keeps its prior value, and likewise for mode and padding.
		if ((flagBits & 1 << 0) != 0x0)
			setAlgorithm("");
		else if ((flagBits & 1 << 1) != 0x0)
			setAlgorithm("Twofish");
		else if ((flagBits & 1 << 2) != 0x0)
			setAlgorithm("Blowfish");
		else if ((flagBits & 1 << 3) != 0x0)
			setAlgorithm("DESede");
		else if ((flagBits & 1 << 4) != 0x0)
			setAlgorithm("AES");
		else if ((flagBits & 1 << 5) != 0x0) {
			setAlgorithm("IDEA");
		}
		if ((flagBits & 1 << 8) != 0x0)
			setMode("ECB");
		else if ((flagBits & 1 << 9) != 0x0) {
			setMode("CBC");
		}
		if ((flagBits & 1 << 12) != 0x0)
			setPadding("NoPadding");
		else if ((flagBits & 1 << 13) != 0x0)
			setPadding("PKCS7Padding");
		// The mask keeps bits 16-31; salt[0] takes bits 16-23 and salt[1] bits 24-31, mirroring
		// encodeFlags.
		long saltBits = flagBits & 4294901760L;
		this.salt[0] = (byte)(int)(saltBits >>> 16 & 0xFF);
		this.salt[1] = (byte)(int)(saltBits >>> 24 & 0xFF);

		// The 12-bit field allows counts up to 4095, above the 31 that deriveKey produces.
		this.iterations = (int)((flagBits & 0xFFF00000000L) >> 32);
		this.decoding = true;
	}

	/**
	 * Each recognised field adds its bit, so an unknown algorithm, mode or padding adds nothing;
	 * AES with CBC and PKCS7Padding gives 16 + 512 + 8192 = 8720 before salt and count.
	 */
	public final String encodeFlags()
	{
		long flagBits = 0L;
		if (this.algorithm.equals(""))
			flagBits += 1L;
		else if (this.algorithm.equals("Twofish"))
			flagBits += 2L;
		else if (this.algorithm.equals("Blowfish"))
			flagBits += 4L;
		else if (this.algorithm.equals("DESede"))
			flagBits += 8L;
		else if (this.algorithm.equals("AES"))
			flagBits += 16L;
		else if (this.algorithm.equals("IDEA"))
			flagBits += 32L;
		else if (this.algorithm.equals("")) {
			flagBits += 1L;
		}
		if (this.mode.equals("ECB"))
			flagBits += 256L;
		else if (this.mode.equals("CBC")) {
			flagBits += 512L;
		}
		if (this.padding.equals("NoPadding"))
			flagBits += 4096L;
		else if (this.padding.equals("PKCS7Padding")) {
			flagBits += 8192L;
		}
		// Java bytes are signed, so 256 is added to store the unsigned value: salt byte -1 adds
		// 255 << 16.
		if (this.salt[0] < 0)
			flagBits += ((long)(this.salt[0] + 256) << 16);
		else
			flagBits += ((long)this.salt[0] << 16);
		if (this.salt[1] < 0)
			flagBits += ((long)(this.salt[1] + 256) << 24);
		else {
			flagBits += ((long)this.salt[1] << 24);
		}
		// The count sits from bit 32 up, which is why the flags are a long and read back with
		// Long.parseLong.
		flagBits += ((long)this.iterations << 32);

		return Long.toString(flagBits);
	}

	public final String toString()
	{
		return "Crypto";
	}
}
