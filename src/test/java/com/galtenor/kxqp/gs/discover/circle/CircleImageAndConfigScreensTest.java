package com.galtenor.kxqp.gs.discover.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.bean.LevelPositionBean;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The circle's image viewer and its level/position picker, which nothing in this build opens yet.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CircleImageAndConfigScreensTest {

    @Test
    public void imageViewerOpensOnTheChosenImageAndCountsFromOne() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayImageDialog dialog = new DisplayImageDialog(host);
        dialog.setmImageList(Arrays.asList("https://img.example/a.jpg", "https://img.example/b.jpg", "https://img.example/c.jpg"));
        dialog.setCurrentItem(1);
        dialog.show();
        ShadowLooper.idleMainLooper();
        ViewPager pager = dialog.findViewById(R.id.vp_group);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", ((TextView) dialog.findViewById(R.id.tv_num)).getText().toString());
        pager.setCurrentItem(2);
        assertEquals("3/3", ((TextView) dialog.findViewById(R.id.tv_num)).getText().toString());
    }

    @Test
    public void pickingALevelReportsItAndClosesThePicker() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout anchor = new FrameLayout(host);
        host.setContentView(anchor);
        List<LevelPositionBean> levels = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            LevelPositionBean level = new LevelPositionBean();
            level.value = i;
            level.name = "Level " + i;
            levels.add(level);
        }
        List<LevelPositionBean> picked = new ArrayList<>();
        ConfigSingleSelectPopupWindow picker = new ConfigSingleSelectPopupWindow(host, levels, picked::add);
        picker.showAtBottomEnd(anchor);
        ShadowLooper.idleMainLooper();
        View content = picker.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(423, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 423, content.getMeasuredHeight());
        RecyclerView options = content.findViewById(R.id.select_item_rv);
        assertEquals(3, options.getChildCount());
        options.getChildAt(1).performClick();
        assertEquals(1, picked.size());
        assertEquals(2, picked.get(0).value);
        assertFalse(picker.isShowing());
    }
}
