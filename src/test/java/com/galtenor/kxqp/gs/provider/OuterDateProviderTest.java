package com.galtenor.kxqp.gs.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.tencent.qcloud.tuicore.floating.datasource.DataProvider;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

// The IM side (DataProvider, which IMHelper.login asks for the signed-in user's id, the "rid") reads it through the
// main process's OuterDateProvider. The stored id is decrypted with SpKeys.DECRYPT_KEY, whose value the code hides,
// so the id read here is the one UserInfoHelper gives (none); the test checks that the provider answers with it.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OuterDateProviderTest {

    @Test
    public void imSideReadsUserIdThroughProvider() throws Exception {
        // AesUtil's key is hidden in the code too; the tests bring one of their own (as KeyedApplication does).
        Field key = AesUtil.class.getDeclaredField("key");
        key.setAccessible(true);
        key.set(null, "tests-own-key-16");
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(OuterDateProvider.class, context.getPackageName() + ":OuterDateProvider");

        Bundle info = DataProvider.invokeOuterProvider(context, "queryUserInfo", null, null);

        assertNotNull(info);
        assertTrue(info.containsKey("rid"));
        assertEquals(UserInfoHelper.getInstance().getUserId(context), info.getString("rid"));
        assertEquals(0, DataProvider.fetchRid(context));
    }

    // The game side's route (DataProvider.openVoiceRoomOrTab) with no room joined opens the planet's voice-room tab,
    // started from the provider's (application) context.
    @Test
    public void gameSideRouteOpensThePlanetsVoiceRoomTab() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(OuterDateProvider.class, context.getPackageName() + ":OuterDateProvider");

        DataProvider.openVoiceRoomOrTab(context, 42);

        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("appscheme://community/planetdetail?planet_id=42&target=voiceroom", started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // A web-downloaded apk newer than the installed copy of its app is handed to the import service.
    @Test
    public void webApkNewerThanTheInstalledAppIsInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GaltenorAppInfo installed = new GaltenorAppInfo("com.hotplaygames.gt", 1);
        installed.setVersionCode(3);
        AppRepository.getInstance(app).addApp(installed);
        File apk = File.createTempFile("webapk", ".apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.hotplaygames.gt";
        archive.versionCode = 5;
        Shadows.shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        Robolectric.setupContentProvider(OuterDateProvider.class, app.getPackageName() + ":OuterDateProvider");
        Bundle extras = new Bundle();
        extras.putString("pkg", "com.mibelor.web");
        extras.putString("path", apk.getPath());

        DataProvider.invokeOuterProvider(app, "method_web_install_apk", null, extras);
        Intent started = null;
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            started = Shadows.shadowOf(app).getNextStartedService();
        }

        assertNotNull(started);
        assertEquals("com.galtenor.kxqp.action.import.single.apk", started.getAction());
        assertEquals("com.hotplaygames.gt", started.getStringExtra("key_package_name"));
    }
}
