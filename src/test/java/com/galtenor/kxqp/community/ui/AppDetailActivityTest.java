package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The app detail screen as the launch page's guide dialog opens it (AppDetailActivity.start with a package name).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class AppDetailActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void detailOpensForAPackageAndStaysWithoutPagesWhenTheServerIsUnreachable() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AppDetailActivity.start(caller, "com.example.game", "启动页");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals("com.example.game", intent.getStringExtra("pkg"));

        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("启动页", detail.getSourceFrom());
        assertFalse(detail.isFinishing());
        assertNull(((ViewPager) detail.findViewById(R.id.view_pager)).getAdapter());
        for (Throwable t : background) t.printStackTrace();
    }

    @Test
    public void noScreenOpensWithoutAPackageName() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AppDetailActivity.start(caller, "", "启动页");
        assertNull(shadowOf(caller).getNextStartedActivity());
    }
}
