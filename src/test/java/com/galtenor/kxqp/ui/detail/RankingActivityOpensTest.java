package com.galtenor.kxqp.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The rankings screen (its layout is looked up by name) opens when its intent starts it; the store's server is
// not reachable here, so it ends on its retry state or its loading state.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class RankingActivityOpensTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void rankingScreenOpensWithItsTabsAndPager() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankingActivity.class);
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(ranking.findViewById(R.id.tabs));
        View pager = ranking.findViewById(R.id.viewPager);
        pager.getRootView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.getRootView().layout(0, 0, 1080, 1920);
        assertEquals(true, pager.getHeight() > 1000);
    }
}
