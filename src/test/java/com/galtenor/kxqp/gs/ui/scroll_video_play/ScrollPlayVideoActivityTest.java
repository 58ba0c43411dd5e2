package com.galtenor.kxqp.gs.ui.scroll_video_play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.gs.video.PopularGameFragment;
import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The video feed as a game's video player opens it (ScrollVideoPlayer2 -> ScrollPlayVideoActivity.start).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class ScrollPlayVideoActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void videoFeedOpensEmptyOfflineAndItsGestureGuideIsShownUntilTouched() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollPlayVideoActivity.start(caller, 3, "com.example.game");
        Intent intent = shadowOf(caller).getNextStartedActivity();

        ScrollPlayVideoActivity feed = Robolectric.buildActivity(ScrollPlayVideoActivity.class, intent).setup().get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Fragment page = feed.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        assertTrue(page instanceof PopularGameFragment);
        assertEquals(3, page.getArguments().getInt("START_VIDEO_INDEX"));
        assertEquals(0, ((RecyclerView) feed.findViewById(R.id.gamer_video_rv)).getAdapter().getItemCount());

        View guide = feed.findViewById(R.id.ll_finger);
        assertTrue(guide.isShown());
        long now = SystemClock.uptimeMillis();
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(guide.isShown());
        assertFalse(feed.getSharedPreferences("sp_config", Context.MODE_PRIVATE)
                .getBoolean("sp_key_shi_ji_zhan_shi_finger", true));
        for (Throwable t : background) t.printStackTrace();
    }

    @Test
    public void returningToTheFeedKeepsOneGestureGuide() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollPlayVideoActivity.start(caller, 0, "com.example.game");
        Intent intent = shadowOf(caller).getNextStartedActivity();

        ActivityController<ScrollPlayVideoActivity> feed = Robolectric.buildActivity(ScrollPlayVideoActivity.class, intent).setup();
        feed.pause().resume();
        ShadowLooper.idleMainLooper();

        ViewGroup content = feed.get().findViewById(android.R.id.content);
        int guides = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).findViewById(R.id.ll_finger) != null) guides++;
        }
        assertEquals(1, guides);
    }
}
