/*
 * Stand-in for okdownload's utility class (com.liulishuo.okdownload.a.c_2): byte counts as text
 * and the free space of a file system.
 */
package com.liulishuo.okdownload.a;

import android.os.StatFs;

import java.util.Locale;

public class c_2 {
    /** Readable size, e.g. 1536 gives "1.5 kB" with si false as "1.5 KiB". */
    public static String a(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /** Free bytes of the file system that statFs describes. */
    public static long a(StatFs statFs) {
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }
}
