package com.galtenor.kxqp.gs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.gs.util.CacheScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipFile;

// The engineering page's space analysis: what the report names, and the zip the page shares.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineeringModeFragmentTest {

    private static void write(File file, int length) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
    }

    @Test
    public void spaceAnalysisReportsTheBigFilesAndPacksTheReport() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EngineeringModeFragment page = new EngineeringModeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((RecyclerView) page.getView().findViewById(
                host.getResources().getIdentifier("op_recycle_view", "id", host.getPackageName()))).getAdapter().getItemCount());

        Context context = host;
        File root = new File(context.getFilesDir(), "scan");
        write(new File(root, "big.bin"), 2048);
        write(new File(root, "small.bin"), 10);
        write(new File(root, "unity.ver"), 10);
        write(new File(root, "UE4Game/a/one.pak"), 600);
        write(new File(root, "UE4Game/two.pak"), 600);

        CacheScanner scanner = new CacheScanner(context, 1024, new HashSet<>(Arrays.asList("UE4Game")),
                new HashSet<>(Arrays.asList("unity.ver")));
        scanner.addScanPath(root.getAbsolutePath());
        String report = scanner.writeReport();
        assertNotNull(report);
        String text = new String(Files.readAllBytes(new File(report).toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains(root.getAbsolutePath() + "\t3268\n"));
        assertTrue(text.contains("big.bin\t2048"));
        assertTrue(text.contains("unity.ver\t10"));
        assertFalse(text.contains("small.bin"));
        // A rock folder is one line with its total, not its files.
        assertTrue(text.contains("UE4Game/\t1200"));
        assertFalse(text.contains("one.pak"));

        String zip = page.packLogs(context, report);
        assertNotNull(zip);
        try (ZipFile zipFile = new ZipFile(zip)) {
            assertTrue(zipFile.stream().anyMatch(e -> e.getName().endsWith("space_report.txt")));
        }
        // The report folder goes once it is zipped.
        assertFalse(new File(report).getParentFile().exists());
    }
}
