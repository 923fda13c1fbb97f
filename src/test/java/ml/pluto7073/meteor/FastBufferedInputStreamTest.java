/*
 * Checks that a buffered input stream with an 8-byte buffer over 40 known bytes returns the right
 * bytes through single reads, bulk reads and skips, whether or not these cross a refill, and that
 * it gives -1 at the end.
 */
package ml.pluto7073.meteor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import ml.pluto7073.meteor.util.FastBufferedInputStream;

class FastBufferedInputStreamTest {

    private static final byte[] DATA = new byte[40];

    static {
        // Each byte is i * 7 - 100 cast to byte, so the values differ by position and some are
        // negative, which checks that read() returns them unsigned.
        for (int i = 0; i < DATA.length; i++) DATA[i] = (byte) (i * 7 - 100);
    }

    @Test
    void readsAndSkipsTheSameBytesAcrossRefills() throws IOException {
        FastBufferedInputStream in = new FastBufferedInputStream(new ByteArrayInputStream(DATA), 8);
        assertEquals(Byte.toUnsignedInt(DATA[0]), in.read());
        byte[] chunk = new byte[5];
        assertEquals(5, in.read(chunk, 0, 5));
        assertArrayEquals(Arrays.copyOfRange(DATA, 1, 6), chunk);
        // Only 2 bytes of the first 8 remain after reading 1 and then 5, and this read returns
        // just those 2.
        assertEquals(2, in.read(chunk, 0, 5));
        assertArrayEquals(Arrays.copyOfRange(DATA, 6, 8), Arrays.copyOf(chunk, 2));
        assertEquals(Byte.toUnsignedInt(DATA[8]), in.read());
        // The first skip returns 7, the bytes 9 through 15. The second skip covers all 10, bytes
        // 16 through 25.
        assertEquals(7, in.skip(10));
        assertEquals(10, in.skip(10));
        byte[] big = new byte[10];
        // A read larger than the 8-byte buffer still returns all 10 bytes, 26 through 35.
        assertEquals(10, in.read(big, 0, 10));
        assertArrayEquals(Arrays.copyOfRange(DATA, 26, 36), big);
        assertEquals(4, in.available());
        assertEquals(4, in.read(big, 0, 4));
        assertArrayEquals(Arrays.copyOfRange(DATA, 36, 40), Arrays.copyOf(big, 4));
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(big, 0, 4));
    }

}
