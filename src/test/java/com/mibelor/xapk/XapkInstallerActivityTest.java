package com.mibelor.xapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.SmtServService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The installer screen opened on a package file (a file: uri, which the screen reads straight from its path; the
// FileProvider uri the import page passes is opened through a descriptor that Java 17 denies Robolectric here); the
// install itself is handed to the app's service through the router the start registers.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class XapkInstallerActivityTest {
    // Start-up work on background threads fails on the hidden AES key (see HelloActivityTest); only collected here.
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    private XapkInstallerActivity open(Application app, String name, String manifest) throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        File xapk = new File(app.getExternalFilesDir(null), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(xapk))) {
            if (manifest != null) {
                zip.putNextEntry(new ZipEntry("manifest.json"));
                zip.write(manifest.getBytes(StandardCharsets.UTF_8));
            }
            for (String apk : new String[]{"base.apk", "config.en.apk"}) {
                zip.putNextEntry(new ZipEntry(apk));
                zip.write(apk.getBytes(StandardCharsets.UTF_8));
            }
        }
        Intent intent = new Intent(app, XapkInstallerActivity.class)
                .setDataAndType(Uri.fromFile(xapk), "application/xapk-package-archive");
        return Robolectric.buildActivity(XapkInstallerActivity.class, intent).setup().get();
    }

    private static Intent nextService(Application app) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
            started = shadowOf(app).getNextStartedService();
        }
        return started;
    }

    @Test
    public void splitXapkIsUnpackedRenamedAndHandedToTheImportService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        open(app, "game.xapk", "{\"package_name\":\"com.example.split\",\"name\":\"Split\",\"split_apks\":"
                + "[{\"file\":\"base.apk\",\"id\":\"base\"},{\"file\":\"config.en.apk\",\"id\":\"config.en\"}]}");

        Intent started = nextService(app);
        assertNotNull("import service not started", started);
        assertEquals(SmtServService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.split", started.getStringExtra("key_package_name"));
        File dir = new File(started.getStringExtra("key_apk_path"));
        assertEquals(new File(app.getExternalFilesDir(null), "game"), dir);
        assertTrue(new File(dir, "base.apk").exists());
        assertTrue(new File(dir, "split_config.en.apk").exists());
        assertFalse(new File(dir, "config.en.apk").exists());
    }

    @Test
    public void packageWithoutItsListIsRefusedAndItsFilesRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XapkInstallerActivity activity = open(app, "broken.xapk", null);

        assertNull(nextService(app));
        TextView message = activity.findViewById(R.id.xapk_message);
        assertEquals(app.getString(R.string.xapk_msg_list_lost), message.getText().toString());
        assertFalse(new File(app.getExternalFilesDir(null), "broken").exists());
    }

    @Test
    public void packageWithABrokenListIsRefusedAndItsFilesRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XapkInstallerActivity activity = open(app, "cut.xapk", "{\"package_name\":\"com.example.cut\",\"split_apks\":[");

        assertNull(nextService(app));
        TextView message = activity.findViewById(R.id.xapk_message);
        assertEquals(app.getString(R.string.xapk_msg_list_parse_fail), message.getText().toString());
        assertFalse(new File(app.getExternalFilesDir(null), "cut").exists());
    }

    @Test
    public void packageForANewerAndroidIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XapkInstallerActivity activity = open(app, "future.xapk", "{\"package_name\":\"com.example.future\","
                + "\"min_sdk_version\":\"99\",\"split_apks\":[{\"file\":\"base.apk\",\"id\":\"base\"}]}");

        assertNull(nextService(app));
        TextView message = activity.findViewById(R.id.xapk_message);
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("This game needs"));
    }
}
