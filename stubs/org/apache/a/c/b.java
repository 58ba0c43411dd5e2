/*
 * Stand-in for the shrunk name (org.apache.a.c.b) under which the app's code calls commons-io's
 * FileUtils; each member hands on to the served commons-io.
 */
package org.apache.a.c;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class b {
    /** Copies src to dst (FileUtils.copyFile), making dst's folders. */
    public static void a(File src, File dst) throws IOException {
        FileUtils.copyFile(src, dst);
    }
}
