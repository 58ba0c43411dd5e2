package com.android.app.network.multi.down;

import com.android.app.network.multi.down.check.FileChecker;
import com.android.app.network.multi.down.core.DownloadDecorate;

import java.util.ArrayList;
import java.util.List;

/**
 * What a DownService's task manager is set up with: the decorates that handle each record type,
 * the checkers for finished files and how often progress is saved.
 */
public class DownConfig {
    public final List<DownloadDecorate> decorates = new ArrayList<>();
    public final List<FileChecker> checkers = new ArrayList<>();
    public long updateInterval = 1000;

    public DownConfig addDecorate(DownloadDecorate decorate) {
        decorates.add(decorate);
        return this;
    }

    public DownConfig addChecker(FileChecker checker) {
        checkers.add(checker);
        return this;
    }

    public DownConfig setUpdateInterval(long updateInterval) {
        this.updateInterval = updateInterval;
        return this;
    }
}
