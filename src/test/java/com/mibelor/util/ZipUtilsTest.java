package com.mibelor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The manifest's application (KXQPApplication) is not in the build until the start's cycle compiles.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void directoryTreeSurvivesZipAndBothUnzips() throws IOException {
        File src = tmp.newFolder("res");
        write(new File(src, "a.txt"), "alpha");
        write(new File(src, "obb/main/b.bin"), "beta");
        File zip = new File(tmp.getRoot(), "res.zip");
        ZipUtils.zipWithDefaultLevel(src.getPath(), zip.getPath());

        File one = new File(tmp.getRoot(), "one");
        ZipUtils.unzip(zip.getPath(), one.getPath());
        assertEquals("alpha", read(new File(one, "a.txt")));
        assertEquals("beta", read(new File(one, "obb/main/b.bin")));

        File two = new File(tmp.getRoot(), "two");
        int[] last = new int[2];
        ZipUtils.unzipMultiThread(zip.getPath(), two.getPath(), (done, total) -> {
            synchronized (last) {
                last[0] = Math.max(last[0], done);
                last[1] = total;
            }
        });
        assertEquals("alpha", read(new File(two, "a.txt")));
        assertEquals("beta", read(new File(two, "obb/main/b.bin")));
        assertArrayEquals(new int[] {2, 2}, last);
        assertFalse(new File(two, "a.txt.optmp").exists());
    }

    @Test
    public void entryOutsideTheTargetIsRefused() throws IOException {
        File zip = new File(tmp.getRoot(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        File target = new File(tmp.getRoot(), "out");
        try {
            ZipUtils.unzip(zip.getPath(), target.getPath());
            fail("an entry outside the target dir was extracted");
        } catch (IOException expected) {
            assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        }
    }

    private static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
