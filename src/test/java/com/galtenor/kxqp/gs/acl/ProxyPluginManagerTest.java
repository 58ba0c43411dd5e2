package com.galtenor.kxqp.gs.acl;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galtenor.kxqp.gs.multi.down.model.DownBean;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The proxy plug-in: its downloaded archive is unpacked next to itself, and the library is kept as libv2ray.so.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class ProxyPluginManagerTest {

    @Test
    public void downloadedPluginIsUnpackedAsLibv2ray() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProxyPluginManager manager = ProxyPluginManager.getInstance(app);

        // an archive holding the library under the expected name, and one under another name
        for (String zipped : new String[]{"libv2ray.so", "libv2ray_arm64.so"}) {
            File dir = new File(app.getFilesDir(), "plugin_" + zipped);
            dir.mkdirs();
            File zip = new File(dir, "plugin.zip");
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                out.putNextEntry(new ZipEntry(zipped));
                out.write("v2ray".getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
            DownBean bean = new DownBean();
            bean.filePath = zip.getAbsolutePath();

            manager.onDownloadComplete(bean);

            assertEquals(zipped, "v2ray", new String(Files.readAllBytes(new File(dir, "libv2ray.so").toPath()),
                    StandardCharsets.UTF_8));
        }
    }
}
