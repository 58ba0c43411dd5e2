package com.zero.support.core.store;

import java.io.File;

/**
 * A store kept in one file (AppContext caches one per key).
 */
public class FileStore {
    private final File file;

    public FileStore(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
