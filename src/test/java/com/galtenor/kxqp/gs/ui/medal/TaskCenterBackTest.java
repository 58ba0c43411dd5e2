package com.galtenor.kxqp.gs.ui.medal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.gs.ui.medal.helper.DailyTaskManager;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The task center's back button, and the page with no daily-task window stored (in their own class:
// DailyTaskManager keeps the daily-task window it first reads, which TaskCenterActivityTest sets up).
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

    // With no window the task cards are hidden, and a task refresh (sent whenever a task changes) leaves them so.
    @Test
    public void refreshKeepsTheCardsOfAnEndedWindowHidden() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        TaskCenterActivity tasks = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        for (int i = 0; i < 100 && DailyTaskManager.getInstance(tasks).getInfo().getValue() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        LocalBroadcastManager.getInstance(tasks).sendBroadcast(new Intent(tasks.getPackageName() + ".refresh_task"));
        RecyclerView meoTasks = tasks.findViewById(R.id.rv_meo_task);
        for (int i = 0; i < 100 && meoTasks.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, meoTasks.getAdapter().getItemCount());
        assertEquals(View.GONE, tasks.findViewById(R.id.cv_meo_task).getVisibility());
        assertEquals(View.GONE, tasks.findViewById(R.id.cv_task_day).getVisibility());
    }
}
