package com.zero.support.core.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Reads a file from the given offset to its end.
 */
public class FileSliceInputStream extends FilterInputStream {

    public FileSliceInputStream(File file, long offset) throws IOException {
        super(new FileInputStream(file));
        long skipped = 0;
        while (skipped < offset) {
            long n = in.skip(offset - skipped);
            if (n <= 0) {
                break;
            }
            skipped += n;
        }
    }
}
