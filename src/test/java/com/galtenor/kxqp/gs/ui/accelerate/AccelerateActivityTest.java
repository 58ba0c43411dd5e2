package com.galtenor.kxqp.gs.ui.accelerate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class AccelerateActivityTest {

    @Test
    public void acceleratingAGameCountsDownToItsStartThenOffersToStop() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        GaltenorAppInfo game = new GaltenorAppInfo("com.example.game", 0);
        game.setAppName("Test Game");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AccelerateActivity.class).putExtra("appInfo", game);

        AccelerateActivity page = Robolectric.buildActivity(AccelerateActivity.class, open).setup().get();
        TextView startButton = page.findViewById(R.id.btn_start_game);
        assertEquals(page.getString(R.string.speed_up_game_name, "Test Game"),
                ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(startButton.getText().toString(), startButton.getText().toString().startsWith("Starting the game in"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(page.getString(R.string.speed_up_stop), startButton.getText().toString());
        assertTrue(startButton.isEnabled());
    }
}
