package com.galtenor.kxqp.gs.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.galtenor.kxqp.gs.service.InstallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The receiver of the system's package broadcasts. Robolectric registers a manifest receiver with its filter's actions
// only, so a broadcast with package: data matches none; the package broadcasts are handed to onReceive as the system
// would deliver them, the app's own action goes through sendBroadcast.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class InstallGameBroadCastReceiverTest {

    private static void install(Application app, String pkg, boolean needsGms) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        if (needsGms) {
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putInt("com.google.android.gms.version", 1);
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static Intent nextService(Application app) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            started = shadowOf(app).getNextStartedService();
            if (started == null) Thread.sleep(50);
        }
        return started;
    }

    @Test
    public void addedGameThatNeedsGoogleServicesIsHandedToTheInstallService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.gmsgame", true);

        new InstallGameBroadCastReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.gmsgame")));

        Intent started = nextService(app);
        assertNotNull("InstallService not started", started);
        assertEquals(InstallService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.gmsgame", started.getStringExtra("installpkg"));
        assertEquals(false, started.hasExtra("update"));
    }

    @Test
    public void addedAppWithoutGoogleServicesIsLeftAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.plain", false);

        new InstallGameBroadCastReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.plain")));

        assertNull(nextService(app));
    }

    @Test
    public void uninstalledPreAddedGameIsRemovedOnlyWhenStillOnTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.pre", false);

        app.sendBroadcast(new Intent("pre_add_game_uninstalled").putExtra("pkg", "com.example.gone"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());

        app.sendBroadcast(new Intent("pre_add_game_uninstalled").putExtra("pkg", "com.example.pre"));
        ShadowLooper.idleMainLooper();
        assertEquals("com.example.pre", shadowOf(app).getNextStartedService().getStringExtra("uninstallpkg"));
    }
}
