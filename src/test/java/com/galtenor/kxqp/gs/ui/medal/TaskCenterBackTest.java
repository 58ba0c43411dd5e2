package com.galtenor.kxqp.gs.ui.medal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The task center's back button (in its own class: DailyTaskManager keeps the daily-task window it first reads,
// which TaskCenterActivityTest sets up).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class TaskCenterBackTest {

    @Test
    public void backButtonShowsItsFaceAndCloses() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        TaskCenterActivity tasks = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        ImageView back = tasks.findViewById(R.id.iv_back);
        assertNotNull(back.getDrawable());
        back.performClick();
        assertTrue(tasks.isFinishing());
    }
}
