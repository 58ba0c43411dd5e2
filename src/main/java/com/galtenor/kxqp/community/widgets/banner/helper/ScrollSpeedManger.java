package com.galtenor.kxqp.community.widgets.banner.helper;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.lang.reflect.Field;

/**
 * Layout manager for a banner's ViewPager2 whose animated page changes take a fixed, slower time.
 * apply() puts it in place of the pager's own one; a pager whose inner parts can't be reached stays
 * as it is.
 */
public class ScrollSpeedManger extends LinearLayoutManager {

    private static final int SCROLL_DURATION = 600;

    private ScrollSpeedManger(Context context, int orientation) {
        super(context, orientation, false);
    }

    public static void apply(ViewPager2 viewPager) {
        try {
            RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
            Field field = ViewPager2.class.getDeclaredField("mLayoutManager");
            field.setAccessible(true);
            LinearLayoutManager current = (LinearLayoutManager) field.get(viewPager);
            ScrollSpeedManger manager = new ScrollSpeedManger(viewPager.getContext(), current.getOrientation());
            recyclerView.setLayoutManager(manager);
            field.set(viewPager, manager);
        } catch (Exception e) {
            Log.w("ScrollSpeedManger", "apply: " + e);
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int calculateTimeForDeceleration(int dx) {
                return SCROLL_DURATION;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
