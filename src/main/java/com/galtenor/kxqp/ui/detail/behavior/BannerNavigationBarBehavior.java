/*
 * CoordinatorLayout behavior for a LinearLayout navigation bar that follows an AppBarLayout.
 * Whenever the app bar moves, it switches the bar between a solid background with coloured title
 * text and a fully transparent state. The switch happens once the app bar has scrolled by the
 * banner's bottom (the view named fe_group) minus the bar's height. That distance is computed on
 * the first change and cached.
 */
package com.galtenor.kxqp.ui.detail.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.google.android.material.appbar.AppBarLayout;

public class BannerNavigationBarBehavior extends CoordinatorLayout.Behavior {

    private Context context;

    /**
     * Zero means not yet measured, so a computed value of zero is recomputed on every change.
     */
    private int scrollRange;

    public BannerNavigationBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // child is cast to LinearLayout, so attaching this behavior to any other view type throws
        // ClassCastException.
        return dependsOnAppBar(parent, (LinearLayout) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return updateBanner(parent, (LinearLayout) child, dependency);
    }

    public boolean dependsOnAppBar(CoordinatorLayout parent, LinearLayout child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    public boolean updateBanner(CoordinatorLayout parent, LinearLayout child, View dependency) {
        FrameLayout videoCollectionBanner = (FrameLayout) ViewFinder.getInstance(context).findViewByName("fe_group", dependency);
        TextView tvName = (TextView) ViewFinder.getInstance(context).findViewByName("tv_name", child);
        if (scrollRange == 0) {
            scrollRange = videoCollectionBanner.getBottom() - child.getHeight();
        }

        // Example: banner bottom 600px and bar height 150px give a scrollRange of 450. An app bar
        // top of -300 gives 0.67, which is transparent; a top of -450 gives 1.0, which is solid.
        // Only these two states exist, and the fraction is never applied as a real alpha.
        float alphaPercent = (float) (Math.abs(dependency.getTop()) * 1.0 / scrollRange);
        if (alphaPercent >= 1) {
            child.setBackgroundColor(ResourceUtil2.getColor(context, "new_main_color"));
            int textColor = ResourceUtil2.getColor(context, "first_start_text_color");
            tvName.setTextColor(textColor);
        } else {
            int transparent = ResourceUtil2.getColor(context, "transparent");
            child.setBackgroundColor(transparent);
            tvName.setTextColor(transparent);
        }
        // Returning true tells CoordinatorLayout the child was changed.
        return true;
    }


}
