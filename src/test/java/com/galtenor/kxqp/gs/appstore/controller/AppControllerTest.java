package com.galtenor.kxqp.gs.appstore.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// A rank or store item's download button: the interceptor chain decides before anything is downloaded.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class AppControllerTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    private FragmentActivity rank;

    @Before
    public void openRankList() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        rank = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void appNeedingANewerAndroidIsStoppedWithADialogAndNotDownloaded() {
        GaltenorAppInfo tanks = new GaltenorAppInfo("com.example.tanks", 0);
        tanks.minSdk = 99;
        tanks.minSdkName = "Android 99";
        AppController.prepareDownload(rank, tanks, "ranking", 0);
        ShadowLooper.idleMainLooper();

        assertTrue(ShadowDialog.getLatestDialog() instanceof RegionSelectDialog);
        String download = rank.getPackageName() + ".download.app.change";
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertTrue(!download.equals(sent.getAction()));
        }
    }

    @Test
    public void reservableAppFromTheMainPageOpensItsDetailPage() {
        GaltenorAppInfo tanks = new GaltenorAppInfo("com.example.tanks", 0);
        tanks.subscribe = 1;
        tanks.entrance_from = 1;
        AppController.prepareDownload(rank, tanks, "mainPage", 0);

        Intent next = shadowOf(rank).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.example.tanks", next.getStringExtra("pkg"));
    }
}
