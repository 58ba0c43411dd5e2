package com.zero.support.core.io;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes into a file from the given offset on, leaving the bytes before it as they are, so
 * several chunks of one download can fill the same file.
 */
public class FileSliceOutputStream extends OutputStream {
    private final RandomAccessFile file;

    public FileSliceOutputStream(File target, long offset) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        file = new RandomAccessFile(target, "rw");
        file.seek(offset);
    }

    @Override
    public void write(int b) throws IOException {
        file.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        file.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
