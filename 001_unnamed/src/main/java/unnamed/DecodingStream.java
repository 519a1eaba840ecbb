/*
 * Every read path ends in read(byte[], int, int), which decodes the bytes just read in place. The
 * key therefore advances once per delivered byte, and all reads must go through this object in
 * stream order.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <b>Description</b>:<br> 
 *  Decodes a stream whose bytes are XOR-ed with a running key that starts at 0xAA and is incremented after each byte.
 *
 */
public class DecodingStream
    extends FilterInputStream {
    private byte key;

    public DecodingStream(InputStream inputstream) {
        super(inputstream);
        // -86 is 0xAA as a signed byte. Later increments wrap from 127 to -128 through the byte
        // cast.
        key = -86;
    }

    public final int read()
        throws IOException {
        byte[] buffer = new byte[1];
        int len = read(buffer);
        // The single-byte read goes through the array path so the key still advances. The & 0xff
        // mask returns 0 to 255 rather than a negative value.
        return len == -1 ? -1 : buffer[0] & 0xff;
    }

    public final int read(byte[] buffer)
        throws IOException {
        return read(buffer, 0, buffer.length);
    }

    public final int read(byte[] buffer, int offset, int length)
        throws IOException {
        int len = super.read(buffer, offset, length);

        xorBytes(buffer, offset, len);

        return len;
    }

    private final void xorBytes(byte[] buffer, int offset, int len) {

        int i = offset;

        // At end of stream len is -1, so offset + len is below offset: nothing is changed and the
        // key keeps its value.
        while (buffer != null && i < offset + len && i < buffer.length) {
            buffer[i] ^= key;

            key = (byte) (key + 1);

            i++;
        }
    }
}
