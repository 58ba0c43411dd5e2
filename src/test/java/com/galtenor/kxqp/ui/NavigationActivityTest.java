package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.helper.InitHelper;
import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// The first-run guide that HelloActivity opens: privacy consent, then the guide pages and the way into the main screen.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class NavigationActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    private NavigationActivity openGuide() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        // As HelloActivity.launchNavigation builds it.
        Intent intent = new Intent(app, NavigationActivity.class).setPackage(app.getPackageName()).putExtra("defDisplayStyle", 62);
        NavigationActivity guide = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return guide;
    }

    @Test
    public void firstStartAsksForPrivacyConsentAndStoresTheAgreement() {
        openGuide();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(InitHelper.getPrivacyAgreed(app));

        prompt.findViewById(R.id.btn_agree_continue).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(prompt.isShowing());
        assertTrue(app.getSharedPreferences("hello", Context.MODE_PRIVATE).getBoolean("privacy_agreed", false));
        assertTrue(InitHelper.getPrivacyAgreed(app));
    }

    @Test
    public void exploreEndsTheGuideAndOpensTheMainScreen() {
        app.getSharedPreferences("hello", Context.MODE_PRIVATE).edit().putBoolean("privacy_agreed", true).commit();
        NavigationActivity guide = openGuide();

        guide.findViewById(R.id.bt_explore).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        SharedPreferences hello = app.getSharedPreferences("hello", Context.MODE_PRIVATE);
        assertTrue(hello.getBoolean("nav", false));
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(62, main.getIntExtra("defDisplayStyle", -1));
    }
}
