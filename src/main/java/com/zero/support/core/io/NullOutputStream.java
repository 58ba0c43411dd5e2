package com.zero.support.core.io;

import java.io.OutputStream;

/**
 * Drops everything written to it.
 */
public class NullOutputStream extends OutputStream {

    @Override
    public void write(int b) {
    }

    @Override
    public void write(byte[] b, int off, int len) {
    }
}
