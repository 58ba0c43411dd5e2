package com.galtenor.kxqp.gs.helper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Packages whose download has finished and whose install is under way: the split/obb path marks a
 * package before it hands it to the install service, and the install step clears the mark.
 */
public class InstallMarkHelper {

    private static final InstallMarkHelper instance = new InstallMarkHelper();

    private final Set<String> marks = Collections.synchronizedSet(new HashSet<String>());

    public static InstallMarkHelper getInstance() {
        return instance;
    }

    public void addMark(String pkg) {
        if (pkg != null) {
            marks.add(pkg);
        }
    }

    public void clearMark(String pkg) {
        if (pkg != null) {
            marks.remove(pkg);
        }
    }
}
