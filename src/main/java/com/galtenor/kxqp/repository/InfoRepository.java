package com.galtenor.kxqp.repository;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The games whose launch waits for an import (their Google services being installed first): a
 * launch request is recorded, and the import's end clears it.
 */
public class InfoRepository {
    private static volatile InfoRepository instance;
    private final Set<String> pendingLaunches = Collections.synchronizedSet(new HashSet<String>());

    private InfoRepository() {
    }

    public static InfoRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (InfoRepository.class) {
                if (instance == null) {
                    instance = new InfoRepository();
                }
            }
        }
        return instance;
    }

    public void recordLaunchRequest(String packageName) {
        pendingLaunches.add(packageName);
    }

    public void onImportFinished(String packageName) {
        pendingLaunches.remove(packageName);
    }

    public void onPackageImported(String packageName) {
        onImportFinished(packageName);
    }
}
