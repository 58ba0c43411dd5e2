package com.galtenor.kxqp.gs.video;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.bean.VideoSubApkInfo;
import com.galtenor.kxqp.widget.video.GameVideoController;
import com.galtenor.kxqp.widget.video.NiceVideoPlayer;
import com.mibelor.ggspace.main.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The scroll-play video list: each row gets a video controller driving the row's seek bar.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PopularGameAdapterTest {

    @Test
    public void aVideoRowBindsItsControllerToTheRowsSeekBar() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        GamerVideoBean video = new GamerVideoBean();
        video.appinfo = new VideoSubApkInfo();
        video.appinfo.name = "Game";
        video.des = "A run through the first level";
        video.videoUrl = "http://127.0.0.1/video.mp4";
        video.video_id = 7;
        PopularGameAdapter adapter = new PopularGameAdapter(activity);
        adapter.setVideoBeans(Collections.singletonList(video));
        adapter.setStartIndex(-1);

        FrameLayout parent = new FrameLayout(activity);
        PopularGameAdapter.PopularGameVideoViewHolder holder = adapter.createVideoViewHolder(parent, 0);
        adapter.bindVideoViewHolder(holder, 0);

        NiceVideoPlayer player = holder.itemView.findViewById(R.id.video_player);
        assertTrue(player.getController() instanceof GameVideoController);
        assertNotNull(holder.itemView.findViewById(R.id.player_controller_cl).findViewById(R.id.seek));
    }

    @Test
    public void aRecycledRowTakesOverThePositionItIsBoundTo() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PopularGameAdapter adapter = new PopularGameAdapter(activity);
        adapter.setVideoBeans(Arrays.asList(video(1), video(2)));
        adapter.setStartIndex(-1);
        FrameLayout parent = new FrameLayout(activity);
        PopularGameAdapter.PopularGameVideoViewHolder first = adapter.createVideoViewHolder(parent, 0);
        PopularGameAdapter.PopularGameVideoViewHolder second = adapter.createVideoViewHolder(parent, 0);
        adapter.bindVideoViewHolder(first, 0);
        adapter.bindVideoViewHolder(second, 1);

        // Scrolling back, the second row's holder is bound to the first video.
        adapter.bindVideoViewHolder(second, 0);

        assertSame(second.videoPlayer, adapter.getPlayer(0));
        assertNull(adapter.getPlayer(1));
    }

    private static GamerVideoBean video(int id) {
        GamerVideoBean video = new GamerVideoBean();
        video.appinfo = new VideoSubApkInfo();
        video.appinfo.name = "Game " + id;
        video.videoUrl = "http://127.0.0.1/video" + id + ".mp4";
        video.video_id = id;
        return video;
    }
}
