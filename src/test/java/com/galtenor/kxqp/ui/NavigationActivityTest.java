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
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.view.progressbar.CustomViewPager;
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

    // A swipe on the guide pager (navigation_gs's CustomViewPager) moves to the next page; it then moves on every 2 s.
    @Test
    public void guidePagerMovesOnAfterASwipe() {
        app.getSharedPreferences("hello", Context.MODE_PRIVATE).edit().putBoolean("privacy_agreed", true).commit();
        NavigationActivity guide = openGuide();
        CustomViewPager pager = guide.findViewById(R.id.guide);
        assertEquals(3, pager.getCount());

        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 500, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 500, 500, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentPosition());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(2, pager.getCurrentPosition());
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
