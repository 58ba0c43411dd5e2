/*
 * A CoordinatorLayout behavior that switches a top bar between a transparent style and a solid
 * style as the app bar scrolls. Each time the AppBarLayout it depends on moves, updateToolbarStyle
 * compares how far the app bar's top has gone up with a cached scroll distance. It then sets the
 * bar background, title color and back and share icons. The attached view must be a LinearLayout,
 * since both callbacks cast it.
 */
package com.galtenor.kxqp.ui.detail.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.google.android.material.appbar.AppBarLayout;

public class NavigationBarBehavior extends CoordinatorLayout.Behavior {

    /**
     * Set on the first dependent change and reused afterwards; it is computed again only while it
     * is still 0.
     */
    private int scrollDistance;
    private Context context;

    public NavigationBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependsOnAppBar(parent, (LinearLayout) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View
            child, View dependency) {
        return updateToolbarStyle(parent, (LinearLayout) child, dependency);
    }

    public boolean dependsOnAppBar(CoordinatorLayout parent, LinearLayout child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    public boolean updateToolbarStyle(CoordinatorLayout parent, LinearLayout child, View dependency) {
        // The info container is found by name inside the app bar, and the title by name inside the
        // bar itself.
        FrameLayout appInfoContainer = (FrameLayout) ViewFinder.with(context).find("fe_group", dependency);
        TextView titleInfo = (TextView) ViewFinder.with(context).find("tv_name", child);
        ImageView backBtn = (ImageView) child.findViewById(R.id.iv_back);
        ImageView shareBtn = (ImageView) child.findViewById(R.id.btn_share);
        if (scrollDistance == 0) {
            scrollDistance = appInfoContainer.getBottom() - child.getHeight();
        }

        // Example: a container bottom of 600 px and a bar height of 150 give a distance of 450; an
        // app bar top of -225 gives 0.5 (transparent), and a top of -450 or lower gives 1.0 or
        // more (solid).
        float percent = (float) (1.0 * Math.abs(dependency.getTop()) / scrollDistance);
        if (percent >= 1.0F) {
            // In night mode the solid background uses the theme primary color; otherwise it uses a
            // named orange color.
            if (ThemeColors.isNightMode(context)) {
                child.setBackgroundColor(ThemeColors.primaryColor);
            } else {
                child.setBackgroundColor(ResourceUtil2.getColor(context, "game_box_text_color_orange1"));
            }
            titleInfo.setTextColor(ResourceUtil2.getColor(context, "first_start_text_color"));
            backBtn.setImageResource(R.drawable.ic_back);
            shareBtn.setImageResource(R.drawable.share_white_icon);
        } else {
            ResourceUtil2.getColor(context, "transparent");
            child.setBackgroundColor(ResourceUtil2.getColor(context, "transparent"));
            titleInfo.setTextColor(ResourceUtil2.getColor(context, "transparent"));
            backBtn.setImageResource(R.drawable.ic_back_shade_icon);
            shareBtn.setImageResource(R.drawable.share_icon);
        }
        // Returning true tells CoordinatorLayout that the child was changed.
        return true;
    }
}
