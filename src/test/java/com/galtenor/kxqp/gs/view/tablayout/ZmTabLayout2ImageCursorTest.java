package com.galtenor.kxqp.gs.view.tablayout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.galtenor.kxqp.bitmap.ui.imp.MyPagerAdapter2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

// Image cursor mode (the VIP group page): the cursor is a full-height pill behind the current tab, less the margin on
// each side, filled with that tab's own gradient.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class ZmTabLayout2ImageCursorTest {

    @Test
    public void pillUnderTabOneTakesItsBoundsAndGradient() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ZmTabLayout2 tabLayout = new ZmTabLayout2(activity, Robolectric.buildAttributeSet().build());
        ViewPager2 pager = new ViewPager2(activity);
        pager.setAdapter(new MyPagerAdapter2(activity, Arrays.asList(new Fragment(), new Fragment(), new Fragment()),
                Arrays.asList("Mobile VIP", "Mobile Pro VIP", "All-platform VIP")));
        tabLayout.setUseImageCursor(true);
        tabLayout.setImageCursorHorizontalMargin(1);
        tabLayout.setImageCursorCornerRadiusDp(12f);
        tabLayout.setTabColors(new int[]{Color.RED, Color.GREEN, Color.BLUE}, new int[]{Color.BLACK, Color.CYAN, Color.YELLOW});
        tabLayout.setViewPager(pager);
        tabLayout.setInitialPosition(1);
        tabLayout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        tabLayout.layout(0, 0, 1080, 120);

        List<RectF> pills = new ArrayList<>();
        List<Shader> fills = new ArrayList<>();
        List<Float> radii = new ArrayList<>();
        tabLayout.draw(new Canvas() {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                pills.add(new RectF(rect));
                fills.add(paint.getShader());
                radii.add(rx);
            }
        });

        ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
        View tab1 = tabs.getChildAt(1);
        assertTrue(tab1.getLeft() > 0 && tab1.getWidth() > 2);
        assertEquals(1, pills.size());
        assertEquals(new RectF(tab1.getLeft() + 1, 0, tab1.getRight() - 1, tabs.getHeight()), pills.get(0));
        assertEquals(12f * activity.getResources().getDisplayMetrics().density, radii.get(0), 0.01f);
        // Tab 1's pair, green to cyan.
        long[] colors = ReflectionHelpers.getField((LinearGradient) fills.get(0), "mColorLongs");
        assertArrayEquals(new int[]{Color.GREEN, Color.CYAN}, new int[]{Color.toArgb(colors[0]), Color.toArgb(colors[1])});
    }
}
