/*
 * Caps how many bytes can be read from a wrapped stream at a fixed limit and reports end of stream
 * once that many are consumed. It can optionally emit one extra zero byte after the limit before
 * ending. Both read methods share the position counter and the one-shot pendingZero flag.
 */
package com.mibelor.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BoundedInputStream extends FilterInputStream {
    private final long limit;
    /**
     * When true, one zero byte is returned after the limit; it is cleared once used.
     */
    private boolean pendingZero;
    private long position;

    public BoundedInputStream(InputStream is, long limit) {
        this(is, limit, false);
    }

    public BoundedInputStream(InputStream is, long limit, boolean pendingZero) {
        super(is);
        this.limit = limit;
        this.pendingZero = pendingZero;
    }

    @Override
    public int read(byte[] b, int offset, int count) throws IOException {
        if (count == 0) {
            return 0;
        } else {
            // Bytes still allowed before the limit.
            long actPointer = this.limit - this.position;
            if (actPointer == 0L) {
                // The extra zero is given only once; every later read returns -1.
                if (this.pendingZero) {
                    this.pendingZero = false;
                    b[offset] = 0;
                    return 1;
                }
                return -1;
            } else {
                // Clamp the request to what remains, so limit 10, position 8 and count 4 reads at
                // most 2 bytes.
                count = actPointer < (long) count ? (int) actPointer : count;
                int ret = super.read(b, offset, count);
                this.position += (long) ret;
                return ret;
            }
        }
    }

    @Override
    public int read() throws IOException {
        if (this.position == this.limit) {
            if (this.pendingZero) {
                this.pendingZero = false;
                return 0;
            }

            return -1;
        } else {
            int ret = super.read();
            ++this.position;
            return ret;
        }
    }
}
