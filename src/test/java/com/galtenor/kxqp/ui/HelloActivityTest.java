package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.gs.main.MainActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The launcher screen under the manifest's application (KXQPApplication).
@RunWith(RobolectricTestRunner.class)
public class HelloActivityTest {
    // Start-up work on background threads fails on AesUtil's key, which the code hides (an empty string); the app's
    // CrashHandler would end the process on it, so the errors are only collected here.
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void returningUserIsTakenFromTheLauncherToTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        app.getSharedPreferences("hello", Context.MODE_PRIVATE).edit().putBoolean("nav", true).commit();

        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class).create().get();
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(hello).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    // A first start (no "nav" yet) opens the guide; under the tests' own AES key the install time is stored first.
    @Test
    @Config(application = com.galtenor.kxqp.KeyedApplication.class)
    public void firstStartOpensTheGuide() {
        Application app = RuntimeEnvironment.getApplication();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));

        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class).create().get();
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(hello).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(app.getFilesDir(), "init_time.txt").exists());
    }
}
