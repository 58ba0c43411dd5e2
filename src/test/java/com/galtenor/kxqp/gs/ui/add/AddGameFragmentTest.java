package com.galtenor.kxqp.gs.ui.add;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.gs.ui.folder.apk.ApkItem;
import com.galtenor.kxqp.gs.util.AddGameUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

// The import page (page 0 of NewAddGamesActivity) lists the games the device holds and the space does not;
// an APK picked on the SD card is copied into the space and handed to the install service.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class AddGameFragmentTest {

    @Test
    public void aPickedSdCardApkIsCopiedIntoTheSpaceAndInstalled() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/sdgame.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        ApkItem item = new ApkItem();
        item.packageName = "com.example.sdgame";
        item.filePath = apk.getPath();
        item.versionCode = 3;
        item.installType = 1;
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AddGameFragment page = new AddGameFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        // what ImportFromSDCardActivity hands back for the ticked APK
        page.onActivityResult(0, 10013, new Intent().putParcelableArrayListExtra("apks", new ArrayList<>(List.of(item))));
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(50);
            install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Bundle bundle = install.getBundleExtra("bundle");
        assertEquals("com.galtenor.kxqp.action.installDownApps", install.getAction());
        assertEquals("com.example.sdgame", bundle.getString("pkg"));
        String copy = bundle.getString("apkPath");
        assertTrue(copy, copy.endsWith("game_res/3rd/jar/com.example.sdgame.jar"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(copy).toPath()));
    }

    @Test
    public void importPageListsAnInstalledApp() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.somegame";
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.somegame";
        info.applicationInfo.nonLocalizedLabel = "Some Game";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AddGameFragment page = new AddGameFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView list = page.getView().findViewById(ResourceUtil2.getId(host, "listview"));
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("com.example.somegame", ((AddGameBean) adapter.getItem(0)).packageName);
    }

    // An added app whose package has no version name is saved without that key; it and the games after it load again.
    @Test
    public void savedGamesLoadAgainWhenOneHasNoVersionName() {
        AddGameUtil.saveAddGameList(RuntimeEnvironment.getApplication(), List.of(
                new AddGameBean(1, null, 0, "com.example.first", "First", "/icons/first.png"),
                new AddGameBean(2, "2.0", 0, "com.example.second", "Second", "/icons/second.png")));

        List<AddGameBean> loaded = AddGameUtil.loadAddGameList(RuntimeEnvironment.getApplication());
        assertEquals(2, loaded.size());
        assertEquals("com.example.second", loaded.get(1).packageName);
    }
}
