/*
 * Wraps a File as a StreamEntry. Name and length come straight from the file, and every openStream
 * call opens a new FileInputStream that the caller must close.
 */
package com.galtenor.kxqp.gs.vip;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileStreamEntry implements StreamEntry {

    private File file;

    public FileStreamEntry(File file) {
        this.file = file;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public long getLength() {
        return file.length();
    }

    @Override
    public InputStream openStream() throws Exception {
        return new FileInputStream(file);
    }
}
