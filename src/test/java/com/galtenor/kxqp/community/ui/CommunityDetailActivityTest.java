package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// A planet's page as the planet list opens it (CommunityDetailActivity.start with the planet id).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class CommunityDetailActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void planetPageShowsItsRetryPageWhenTheServerIsUnreachable() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommunityDetailActivity.start(caller, 5);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(5, intent.getIntExtra("planet_id", 0));

        CommunityDetailActivity planet = Robolectric.buildActivity(CommunityDetailActivity.class, intent).setup().get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, planet.findViewById(R.id.rl_try).getVisibility());
        assertEquals(planet.getString(R.string.recommend_nodata_try),
                ((TextView) planet.findViewById(R.id.tv_retry)).getText().toString());
        for (Throwable t : background) t.printStackTrace();
    }
}
