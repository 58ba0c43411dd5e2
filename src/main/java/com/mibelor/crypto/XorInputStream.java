/*
 * Inverts every byte read from the wrapped stream by XOR with 255 and passes end of stream through
 * unchanged.
 */
package com.mibelor.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XorInputStream extends FilterInputStream {

    public XorInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b == -1) {
            return -1;
        }
        return b ^ 255;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // When count is -1 the loop runs zero times and -1 is returned.
        int count = super.read(buffer, offset, length);

        for(int i = offset; i < offset + count; ++i) {
            buffer[i] = (byte)(buffer[i] ^ 255);
        }

        return count;
    }
}
