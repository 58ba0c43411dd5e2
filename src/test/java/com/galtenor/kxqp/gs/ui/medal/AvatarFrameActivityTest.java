package com.galtenor.kxqp.gs.ui.medal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.gs.ui.medal.model.DecorationsResult;
import com.galtenor.kxqp.gs.ui.medal.vm.DecorationsViewModel;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The avatar frame page: the frames its view model hands over (the server's list after the "no frame" entry) are
// cells of a three-column grid.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class AvatarFrameActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void framesAreCellsThreeToARow() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        AvatarFrameActivity page = Robolectric.buildActivity(AvatarFrameActivity.class).setup().get();
        List<DecorationsResult.AvatarFrameInfo> frames = new ArrayList<>();
        for (int id = 0; id < 4; id++) {
            DecorationsResult.AvatarFrameInfo frame = new DecorationsResult.AvatarFrameInfo(id);
            frame.img = "https://img.example/frame" + id + ".png";
            frames.add(frame);
        }
        ((MutableLiveData<List<DecorationsResult.AvatarFrameInfo>>) ViewModelProviders.of(page)
                .get(DecorationsViewModel.class).getAvatarFrames()).setValue(frames);
        ShadowLooper.idleMainLooper();
        View content = page.findViewById(android.R.id.content);
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);

        RecyclerView grid = page.findViewById(R.id.rv_avatar_frame);
        assertEquals(4, grid.getChildCount());
        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        View third = grid.getChildAt(2);
        View fourth = grid.getChildAt(3);
        assertEquals(first.getTop(), third.getTop());
        assertTrue(first.getRight() <= second.getLeft() && second.getRight() <= third.getLeft());
        assertTrue(fourth.getTop() >= first.getBottom());
        assertTrue(first.getHeight() < 1920 / 4);
        assertEquals(216, second.findViewById(R.id.iv_icon).getWidth());
    }
}
