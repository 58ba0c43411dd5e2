package com.galtenor.kxqp.gs.ui.accelerate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.mibelor.ggspace.main.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The acceleration page, opened the way MainlandNativeInterceptor opens it for a game installed on the device.
@Config(application = com.galtenor.kxqp.KeyedApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
@RunWith(RobolectricTestRunner.class)
public class AccelerateActivityTest {

    private static AccelerateActivity openForAGame() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        GaltenorAppInfo game = new GaltenorAppInfo("com.example.game", 0);
        game.setAppName("Test Game");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AccelerateActivity.class).putExtra("appInfo", game);
        AccelerateActivity page = Robolectric.buildActivity(AccelerateActivity.class, open).setup().get();
        View content = page.findViewById(android.R.id.content);
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        return page;
    }

    // onAccelerateFinished shows "Reward received" only after a reward; the page opens without it.
    @Test
    public void rewardReceivedIsHiddenUntilARewardArrives() {
        AccelerateActivity page = openForAGame();
        assertEquals(View.GONE, page.findViewById(R.id.accelerate_reward_success_tv).getVisibility());
    }

    // Back and help are faces in the title row (not full-width bars); the title sits between them.
    @Test
    public void backAndHelpAreFacesBesideTheTitle() {
        AccelerateActivity page = openForAGame();
        ImageButton back = page.findViewById(R.id.btn_back);
        ImageButton help = page.findViewById(R.id.question_feedback);
        View title = page.findViewById(R.id.tv_title);
        assertNotNull(back.getDrawable());
        assertNotNull(help.getDrawable());
        assertEquals(144, back.getWidth());
        assertEquals(144, help.getWidth());
        assertTrue(back.getRight() <= title.getLeft() && title.getRight() <= help.getLeft());
        assertEquals(back.getTop(), help.getTop());
    }

    // The dual-channel switch sits in one row with its name, which setupDualChannel shows and hides together.
    @Test
    public void dualChannelSwitchHasItsNameBesideIt() {
        AccelerateActivity page = openForAGame();
        TextView name = page.findViewById(R.id.tv_dual_channel_name);
        Switch toggle = page.findViewById(R.id.v_dual_channel_switch);
        assertEquals(page.getString(R.string.dual_channel_name), name.getText().toString());
        ViewGroup row = page.findViewById(R.id.v_dual_channel);
        assertSame(row, name.getParent());
        assertSame(row, toggle.getParent());
    }

    @Test
    public void acceleratingAGameCountsDownToItsStartThenOffersToStop() {
        AccelerateActivity page = openForAGame();
        TextView startButton = page.findViewById(R.id.btn_start_game);
        assertEquals(page.getString(R.string.speed_up_game_name, "Test Game"),
                ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(startButton.getText().toString(), startButton.getText().toString().startsWith("Starting the game in"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(page.getString(R.string.speed_up_stop), startButton.getText().toString());
        assertTrue(startButton.isEnabled());
    }
}
