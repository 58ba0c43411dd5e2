package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

// The task manager's running-game rows: name and memory sit between the icon and the Close button.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class TaskManagerActivityTest {

    @Test
    public void aLongGameNameStaysClearOfTheCloseButton() throws Exception {
        TaskManagerActivity screen = Robolectric.buildActivity(TaskManagerActivity.class).setup().get();
        // The engine stand-in runs no game, so the list gets the one running game loadRunningApps would have found.
        RunningAppInfo game = new RunningAppInfo();
        game.setAppName("A very long game name ".repeat(40));
        game.setIcon(new ColorDrawable(Color.GRAY));
        game.setMemory(50f);
        Field runningApps = TaskManagerActivity.class.getDeclaredField("runningApps");
        runningApps.setAccessible(true);
        runningApps.set(screen, new ArrayList<>(Collections.singletonList(game)));

        View row = screen.new TaskAdapter().getView(1, null, null);
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 1080, row.getMeasuredHeight());

        ImageView icon = row.findViewById(R.id.task_game_iv);
        TextView name = row.findViewById(R.id.task_game_tv);
        TextView memory = row.findViewById(R.id.task_memory_tv);
        Button close = row.findViewById(R.id.task_game_btn);
        assertEquals(screen.getString(R.string.task_kill), close.getText().toString());
        assertEquals(View.VISIBLE, close.getVisibility());
        assertTrue(name.getLeft() >= icon.getRight());
        assertTrue(name.getRight() <= close.getLeft());
        assertTrue(memory.getTop() >= name.getBottom());
        assertEquals("50 M", memory.getText().toString());
    }
}
