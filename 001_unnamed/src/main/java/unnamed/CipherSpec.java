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
	private byte[] salt = { 0, 0 };

	private int iterations = 0;
	/**
	 * Set once the flags of an encrypted file are decoded: getCipher then decrypts.
	 */
	private boolean decoding = false;
	private static Random random;

	static
	{
		Security.addProvider(new BouncyCastleProvider());
		random = new SecureRandom();
	}

	public CipherSpec()
	{
		this("", "", "ECB", "PKCS7Padding");
	}

	public CipherSpec(String paramString1, String paramString2, String paramString3, String paramString4)
	{
		this.key = paramString1;
		this.algorithm = paramString2;
		this.mode = paramString3;
		this.padding = paramString4;
	}

	public final String getKey() {
		return this.key;
	}

	public final void setKey(String paramString) {
		this.key = paramString;
	}

	public final String getAlgorithm() {
		return this.algorithm;
	}

	public final void setAlgorithm(String paramString) {
		this.algorithm = paramString;
	}

	public final String getMode() {
		return this.mode;
	}

	public final void setMode(String paramString) {
		this.mode = paramString;
	}

	public final String getPadding() {
		return this.padding;
	}

	public final void setPadding(String paramString) {
		this.padding = paramString;
	}

	private final byte[] md5Digest(byte[] paramArrayOfByte)
	{
		MD5Digest localMD5Digest = new MD5Digest();
		byte[] arrayOfByte = new byte[localMD5Digest.getDigestSize()];
		localMD5Digest.update(paramArrayOfByte, 0, paramArrayOfByte.length);
		localMD5Digest.doFinal(arrayOfByte, 0);
		return arrayOfByte;
	}

	public final byte[] deriveKey(String paramString)
	{
		this.salt = new byte[2];
		random.nextBytes(this.salt);
		this.iterations = (16 + random.nextInt(16));

		return deriveKeyBytes(paramString, this.salt, this.iterations);
	}

	private final byte[] deriveKeyBytes(String paramString, byte[] paramArrayOfByte, int paramInt) {
		MD5Digest localMD5Digest = new MD5Digest();
		byte[] arrayOfByte1 = paramString.getBytes();
		try {
			arrayOfByte1 = paramString.getBytes("UTF8");
		}
		catch (UnsupportedEncodingException localUnsupportedEncodingException) {
			localUnsupportedEncodingException.printStackTrace();
		}

		if (paramInt == 0) {
			return md5Digest(arrayOfByte1);
		}
		byte[] arrayOfByte2 = new byte[paramArrayOfByte.length + arrayOfByte1.length];
		System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 0, arrayOfByte1.length);
		System.arraycopy(paramArrayOfByte, 0, arrayOfByte2, arrayOfByte1.length, paramArrayOfByte.length);
		for (int i = 0; i < paramInt; ++i) {
			localMD5Digest.update(arrayOfByte2, 0, arrayOfByte2.length);
		}
		byte[] arrayOfByte3 = new byte[localMD5Digest.getDigestSize()];
		localMD5Digest.doFinal(arrayOfByte3, 0);
		return arrayOfByte3;
	}

	public final Cipher createEncryptCipher()
		throws NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, DecryptException
	{
		if (this.algorithm.equals("")) {
			return null;
		}
		byte[] arrayOfByte1 = deriveKey(this.key);
		SecretKeySpec localSecretKeySpec = new SecretKeySpec(arrayOfByte1, this.algorithm);
		Cipher localCipher = Cipher.getInstance(this.algorithm + "/" + this.mode + "/" + this.padding, Security.getProvider("BC"));
		if ("CBC".equals(this.mode)) {
			byte[] arrayOfByte2 = md5Digest(arrayOfByte1);
			initWithIv(localCipher, 1, localSecretKeySpec, arrayOfByte2);
		} else {
			localCipher.init(1, localSecretKeySpec);
		}
		return localCipher;
	}

	public final Cipher createDecryptCipher() throws NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, DecryptException
	{
		if (this.algorithm.equals("")) {
			return null;
		}
		byte[] arrayOfByte1 = deriveKeyBytes(this.key, this.salt, this.iterations);
		SecretKeySpec localSecretKeySpec = new SecretKeySpec(arrayOfByte1, this.algorithm);
		Cipher localCipher = Cipher.getInstance(this.algorithm + "/" + this.mode + "/" + this.padding, Security.getProvider("BC"));
		if ("CBC".equals(this.mode)) {
			byte[] arrayOfByte2 = md5Digest(arrayOfByte1);
			initWithIv(localCipher, 2, localSecretKeySpec, arrayOfByte2);
		} else {
			localCipher.init(2, localSecretKeySpec);
		}
		return localCipher;
	}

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
	public final void decodeFlags(String paramString)
	{
		long l = Long.parseLong(paramString);
		if ((l & 1 << 0) != 0x0)
			setAlgorithm("");
		else if ((l & 1 << 1) != 0x0)
			setAlgorithm("Twofish");
		else if ((l & 1 << 2) != 0x0)
			setAlgorithm("Blowfish");
		else if ((l & 1 << 3) != 0x0)
			setAlgorithm("DESede");
		else if ((l & 1 << 4) != 0x0)
			setAlgorithm("AES");
		else if ((l & 1 << 5) != 0x0) {
			setAlgorithm("IDEA");
		}
		if ((l & 1 << 8) != 0x0)
			setMode("ECB");
		else if ((l & 1 << 9) != 0x0) {
			setMode("CBC");
		}
		if ((l & 1 << 12) != 0x0)
			setPadding("NoPadding");
		else if ((l & 1 << 13) != 0x0)
			setPadding("PKCS7Padding");
		long l1 = l & 4294901760L;
		this.salt[0] = (byte)(int)(l1 >>> 16 & 0xFF);
		this.salt[1] = (byte)(int)(l1 >>> 24 & 0xFF);

		this.iterations = (int)((l & 0xFFF00000000L) >> 32);
		this.decoding = true;
	}

	public final String encodeFlags()
	{
		long l = 0L;
		if (this.algorithm.equals(""))
			l += 1L;
		else if (this.algorithm.equals("Twofish"))
			l += 2L;
		else if (this.algorithm.equals("Blowfish"))
			l += 4L;
		else if (this.algorithm.equals("DESede"))
			l += 8L;
		else if (this.algorithm.equals("AES"))
			l += 16L;
		else if (this.algorithm.equals("IDEA"))
			l += 32L;
		else if (this.algorithm.equals("")) {
			l += 1L;
		}
		if (this.mode.equals("ECB"))
			l += 256L;
		else if (this.mode.equals("CBC")) {
			l += 512L;
		}
		if (this.padding.equals("NoPadding"))
			l += 4096L;
		else if (this.padding.equals("PKCS7Padding")) {
			l += 8192L;
		}
		if (this.salt[0] < 0)
			l += ((long)(this.salt[0] + 256) << 16);
		else
			l += ((long)this.salt[0] << 16);
		if (this.salt[1] < 0)
			l += ((long)(this.salt[1] + 256) << 24);
		else {
			l += ((long)this.salt[1] << 24);
		}
		l += ((long)this.iterations << 32);

		return Long.toString(l);
	}

	public final String toString()
	{
		return "Crypto";
	}
}
