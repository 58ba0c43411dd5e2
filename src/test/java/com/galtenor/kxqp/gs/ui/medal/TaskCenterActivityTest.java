package com.galtenor.kxqp.gs.ui.medal;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.widget.TextView;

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

// The task center shows the daily-task window that the server's switch answer left in the "switcher" preferences.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class TaskCenterActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void dailyTaskWindowIsShownFromTheStoredSwitches() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("switcher", Context.MODE_PRIVATE).edit()
                .putString("switcher_daily_task_start_date", "2026-12-14")
                .putString("switcher_daily_task_end_date", "2026-12-20")
                .putBoolean("switcher_daily_task_show", true).commit();

        TaskCenterActivity tasks = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        TextView range = tasks.findViewById(R.id.tv_day_count_time);
        for (int i = 0; i < 100 && range.getText().length() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("12.14 - 12.20", range.getText().toString());
    }
}
