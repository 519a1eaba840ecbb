package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.CipherInputStream;

import org.junit.jupiter.api.Test;

/**
 * A file is encrypted on upload through CipheredChecksumInputStream with the cipher of its backup
 * set, and the restore rebuilds the cipher from the key and the file's encryption flags.
 */
class CipherSpecTest {

    private static final byte[] PLAIN = new byte[10000];
    static {
        // A fixed seed gives the same 10000 plain bytes on every run.
        new Random(3).nextBytes(PLAIN);
    }

    private static byte[] encrypt(CipherSpec set, byte[] plain) throws Exception {
        CipheredChecksumInputStream in = new CipheredChecksumInputStream(new ByteArrayInputStream(plain), set.getCipher(), plain.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 777-byte reads divide by neither 8 nor 16, so reads end mid-block.
        byte[] buf = new byte[777];
        int n;
        while ((n = in.read(buf, 0, buf.length)) != -1) {
            out.write(buf, 0, n);
        }
        in.closeStream();
        return out.toByteArray();
    }

    /** What the restore does with the key and the flags the server keeps for the file. */
    private static byte[] decrypt(String key, String flags, byte[] encrypted) throws Exception {
        CipherSpec spec = new CipherSpec();
        spec.setKey(key);
        spec.decodeFlags(flags);
        InputStream in = new ByteArrayInputStream(encrypted);
        // Flags that name no algorithm give no cipher, and the bytes pass through as stored.
        if (spec.getCipher() != null) {
            in = new CipherInputStream(in, spec.getCipher());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1000];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    void eachOfferedAlgorithmAndModeDecryptsWithTheKeyAndFlags() throws Exception {
        String[] algorithms = {"AES", "DESede", "Twofish"};
        String[] modes = {"ECB", "CBC"};
        for (int a = 0; a < algorithms.length; a++) {
            for (int m = 0; m < modes.length; m++) {
                CipherSpec set = new CipherSpec("my secret", algorithms[a], modes[m], "PKCS7Padding");
                byte[] encrypted = encrypt(set, PLAIN);
                // Only the first 10000 bytes are compared, as padding lengthens the encrypted
                // output.
                assertFalse(Arrays.equals(PLAIN, Arrays.copyOf(encrypted, PLAIN.length)), algorithms[a] + "/" + modes[m]);
                assertArrayEquals(PLAIN, decrypt("my secret", set.getEncryptionType(), encrypted), algorithms[a] + "/" + modes[m]);
            }
        }
    }

    @Test
    void aSetWithoutAlgorithmHasNoCipherEitherWay() throws Exception {
        // All empty: no cipher on upload, and the restore reads the bytes unchanged.
        CipherSpec set = new CipherSpec("", "", "", "");
        assertNull(set.getCipher());
        assertArrayEquals(PLAIN, decrypt("", set.getEncryptionType(), PLAIN));
    }

    @Test
    void aWrongKeyFailsTheReadWithAnIOException() throws Exception {
        // a fixed salt, so that the bytes the wrong key gives are always the same
        Field random = CipherSpec.class.getDeclaredField("random");
        random.setAccessible(true);
        Object saved = random.get(null);
        random.set(null, new Random(11));
        try {
            CipherSpec set = new CipherSpec("right key", "AES", "CBC", "PKCS7Padding");
            byte[] encrypted = encrypt(set, PLAIN);
            try {
                // CipherInputStream reports the failed padding at the end of the stream as an
                // IOException.
                decrypt("wrong key", set.getEncryptionType(), encrypted);
                fail("a wrong key decrypted the file");
            } catch (IOException e) {
                // the restore takes this as a wrong key and asks for it again
            }
        } finally {
            random.set(null, saved);
        }
    }
}
