package com.android.admodule.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.ui.HelloActivity;

import io.github.prototypez.service.adModule.IAdModule;
import io.github.prototypez.appjoint.AppJoint;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The splash-ad decision of the launcher (HelloActivity through IAdModuleImpl) and the new-user rule it rests on.
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class IAdModuleImplTest {
    // Start-up work on background threads may fail on the servers, which are not reachable; collected only.
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void anOldUsersSplashAdLoadEndsWithoutAnAdAndTheLauncherGoesOnToTheMainScreen() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("hello", Context.MODE_PRIVATE).edit().putBoolean("nav", true).commit();
        app.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit()
                .putBoolean("set_new_user_time", true).putBoolean("is_new_user", false).commit();
        // the ad server's address setting points at a closed port of this machine
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        app.getSharedPreferences("ad_client_config", Context.MODE_PRIVATE).edit().putString("ad_client_config",
                "{\"strConf\":{\"tcp_server_v2\":\"127.0.0.1:" + closedPort + "\"}}").commit();

        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class).create().get();
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(hello).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AppJoint.service(IAdModule.class).hasBestSplashAd());
    }

    @Test
    public void aUserIsNewUntilADayHasPassedSinceTheFirstLaunch() {
        Application app = RuntimeEnvironment.getApplication();
        IAdModule ads = AppJoint.service(IAdModule.class);
        assertTrue(ads.isNewUser(app));
        assertFalse(ads.adTimeIsOk(app));

        SharedPreferences prefs = app.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        prefs.edit().putLong("new_user_first_time", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).commit();
        assertFalse(ads.isNewUser(app));
        assertFalse(prefs.getBoolean("is_new_user", true));
    }
}
