package com.galtenor.kxqp.gs.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;

import com.galtenor.kxqp.KeyedApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The screenshot/record screen, opened with the "operation" extra its callers give it.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ScreenActivityTest {
    // Start-up work on background threads fails on the hidden AES key (see HelloActivityTest); only collected here.
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void screenshotAsksTheSystemForCaptureAndClosesWhenRefused() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Application app = RuntimeEnvironment.getApplication();
        // the device's capture-permission screen, which the system would resolve the request to
        Intent request = ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
        ComponentName systemUi = request.getComponent() != null ? request.getComponent()
                : new ComponentName("com.android.systemui", "com.android.systemui.MediaProjectionPermissionActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(systemUi);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(systemUi, new IntentFilter(Intent.ACTION_MAIN));

        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class,
                new Intent(app, ScreenActivity.class).putExtra("operation", "capture")).setup().get();
        ShadowLooper.idleMainLooper();

        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(asked);
        assertEquals(systemUi, asked.getComponent());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals("未准备就绪，无法截屏~", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenWithoutAnOperationClosesAtOnce() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Application app = RuntimeEnvironment.getApplication();
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class,
                new Intent(app, ScreenActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
    }
}
