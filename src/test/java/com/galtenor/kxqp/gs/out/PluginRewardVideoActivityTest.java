package com.galtenor.kxqp.gs.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.zero.support.core.api.ApiManager2;

import java.util.List;

// A game whose acceleration time ran out opens this screen: it offers a reward video for more
// time or leaving the game, and only those two buttons close the prompt.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class PluginRewardVideoActivityTest {

    @Test
    public void usedUpAccelerationOffersAVideoOrLeaving() {
        Intent intent = new Intent().putExtra("key_host_app_pkg", "com.example.game");
        ActivityController<PluginRewardVideoActivity> controller =
                Robolectric.buildActivity(PluginRewardVideoActivity.class, intent).setup();
        PluginRewardVideoActivity activity = controller.get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.acc_time_use_up_title),
                ((TextView) dialog.findViewById(R.id.tv_video_desc)).getText().toString());
        assertEquals(activity.getString(R.string.watch_video),
                ((TextView) dialog.findViewById(R.id.btn_watch_video)).getText().toString());
        View exit = dialog.findViewById(R.id.tv_exit);
        assertEquals(View.VISIBLE, exit.getVisibility());

        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRewardThatLeavesNoTimeClosesTheScreenAndTellsTheGame() throws Exception {
        ApiManager2.init("http://127.0.0.1:9/");
        Intent intent = new Intent().putExtra("key_host_app_pkg", "com.example.game");
        PluginRewardVideoActivity activity =
                Robolectric.buildActivity(PluginRewardVideoActivity.class, intent).setup().get();

        activity.handleAfterWatchVideo(true, 1, "ad-1");
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals("com.example.game.packageplugin.REWARD_VIDEO_CLOSED", sent.get(sent.size() - 1).getAction());
    }
}
