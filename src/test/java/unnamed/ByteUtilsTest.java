package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The big-endian conversions that the request body and the record stores are written with. */
class ByteUtilsTest {

    @Test
    void numbersSurviveTheirBytesBigEndianAndSigned() {
        assertArrayEquals(new byte[] {0x12, 0x34, 0x56, 0x78}, ByteUtils.intToBytes(0x12345678));
        // 0x80FF7F00 mixes a high-bit byte, 0xFF, 0x7F and 0x00, so sign extension of any byte
        // would break the round trip.
        for (int v : new int[] {0, 1, -1, Integer.MIN_VALUE, Integer.MAX_VALUE, 0x80FF7F00}) {
            assertEquals(v, ByteUtils.bytesToInt(ByteUtils.intToBytes(v)));
        }
        for (long v : new long[] {0L, -1L, Long.MIN_VALUE, Long.MAX_VALUE, 0x80FF7F0012345678L}) {
            // Two bytes in front of the long, so the read must honour the offset rather than start
            // at 0.
            byte[] framed = new byte[10];
            System.arraycopy(ByteUtils.longToBytes(v), 0, framed, 2, 8);
            assertEquals(v, ByteUtils.bytesToLongAt(framed, 2));
        }
        // -2 is 0xFFFE, so the read must keep the sign.
        assertEquals((short) -2, ByteUtils.bytesToShort(ByteUtils.shortToBytes((short) -2), 0));
        // Too few bytes left reads as 0 rather than failing.
        assertEquals(0, ByteUtils.bytesToIntAt(new byte[] {1, 2, 3, 4}, 1));
    }
}
