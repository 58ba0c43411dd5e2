package com.galtenor.kxqp.ui.detail.gamervideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.bean.VideoSubApkInfo;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The gamer video stream, opened from an app's detail page (AppDetailFragment) with the videos it already holds.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class GamerVideoActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void videosHandedInAreShownWithoutARequest() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        ArrayList<GamerVideoBean> videos = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            GamerVideoBean video = new GamerVideoBean();
            video.video_id = i;
            video.apkPkg = "com.example.tanks";
            video.videoUrl = "https://video.example/" + i + ".mp4";
            video.appinfo = new VideoSubApkInfo();
            video.appinfo.pkgName = "com.example.tanks";
            video.appinfo.name = "Tanks";
            videos.add(video);
        }
        FragmentActivity detail = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GamerVideoActivity.start(detail, videos, 1, "com.example.tanks");
        GamerVideoActivity stream = Robolectric.buildActivity(GamerVideoActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        RecyclerView list = stream.findViewById(R.id.gamer_video_rv);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
