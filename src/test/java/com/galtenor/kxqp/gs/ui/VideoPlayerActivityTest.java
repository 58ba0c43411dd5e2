package com.galtenor.kxqp.gs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.galtenor.kxqp.widget.video.NiceVideoPlayer;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The video page, as the Riot-account dialog opens its tutorial (request 1006): it shows the player, and leaving it by
// BACK answers 1 to the dialog's caller.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class VideoPlayerActivityTest {

    @Test
    public void theTutorialVideoPageShowsThePlayerAndAnswersItsCallerOnBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        intent.putExtra("video_url", "https://cdn.example/tutorial.mp4");
        intent.putExtra("orientation", 1);
        intent.putExtra("request_code", 1006);
        VideoPlayerActivity page = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertNotNull((NiceVideoPlayer) page.findViewById(R.id.video_player));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());

        page.onBackPressed();
        assertEquals(1, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    // A video address the player can't open puts the player in its error state instead of leaving it idle.
    @Test
    public void aVideoThePlayerCannotOpenEndsInItsErrorState() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        intent.putExtra("video_url", "https://cdn.example/missing.mp4");
        VideoPlayerActivity page = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        NiceVideoPlayer player = page.findViewById(R.id.video_player);

        player.onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 1080, 608);
        assertTrue(player.isError());
    }
}
