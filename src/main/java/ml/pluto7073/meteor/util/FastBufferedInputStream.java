/*
 * Wraps an InputStream, pulling it in chunks into a fixed buffer and serving bytes from there. The
 * unread part of the buffer lies between position and limit. fill reloads the buffer from index 0,
 * and reads and skips use buffered bytes before going to the wrapped stream.
 */
package ml.pluto7073.meteor.util;

import java.io.IOException;
import java.io.InputStream;

public class FastBufferedInputStream extends InputStream {

    private static final int DEFAULT_BUFFER_SIZE = 8192;

    private final InputStream in;
    private final byte[] buffer;
    private int limit;
    private int position;

    public FastBufferedInputStream(InputStream in) {
        this(in, DEFAULT_BUFFER_SIZE);
    }

    public FastBufferedInputStream(InputStream in, int bufferSize) {
        this.in = in;
        this.buffer = new byte[bufferSize];
    }

    public int read() throws IOException {
        if (position >= limit) {
            fill();
            if (position >= limit) {
                return -1;
            }
        }

        return Byte.toUnsignedInt(buffer[this.position++]);
    }

    /**
     * Returns at most what is already buffered rather than filling len: with 100 bytes left and
     * len 500, it copies and returns 100. An empty buffer with len at least the buffer size reads
     * straight into the caller's array.
     */
    public int read(byte[] bytes, int off, int len) throws IOException {
        int count = bytesInBuffer();
        if (count <= 0) {
            if (len >= this.buffer.length) {
                return in.read(bytes, off, len);
            }

            fill();
            count = bytesInBuffer();
            if (count <= 0) {
                return -1;
            }
        }

        if (len > count) {
            len = count;
        }
        System.arraycopy(this.buffer, this.position, bytes, off, len);
        this.position += len;

        return len;
    }

    /**
     * Skips only within the buffer when it holds data, so the count returned may be below n. The
     * wrapped stream's skip is used only once the buffer is empty.
     */
    public long skip(long n) throws IOException {
        if (n <= 0L) {
            return 0L;
        }

        long buffered = bytesInBuffer();
        if (buffered <= 0L) {
            return this.in.skip(n);
        }

        if (n > buffered) {
            n = buffered;
        }
        this.position += n;

        return n;
    }

    @Override
    public int available() throws IOException {
        return bytesInBuffer() + in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    private int bytesInBuffer() {
        return this.limit - this.position;
    }

    /**
     * Both indices are reset first, so a wrapped read of -1 or 0 leaves limit at 0, which read
     * treats as end of stream.
     */
    private void fill() throws IOException {
        limit = 0;
        position = 0;

        int count = this.in.read(this.buffer, 0, this.buffer.length);
        if (count > 0) {
            limit = count;
        }
    }
    
}
