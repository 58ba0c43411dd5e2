/*
 * Draws a centred horizontal row of dots, one per page, with the current page's dot using the
 * active drawable. setTotalPage rebuilds the dots, while setCurrentPage only swaps drawables on
 * the existing ones. The total must therefore be set before the current page, and the current page
 * must be below it.
 */
package com.galtenor.kxqp.gs.ui.search.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;

/**
 * 点指示器
 *
 */
public class PointIndicator extends LinearLayout {
    private ArrayList<ImageView> dots;
    /**
     * Starts at 4 dots when inflated from XML through the two-argument constructor.
     */
    private int totalPage = 4;
    /**
     * Index of the highlighted dot. rebuildDots reads it, so a rebuild after a page change still
     * highlights that page.
     */
    private int currentPage = 0;

    public PointIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 4);
    }

    public PointIndicator(Context context, @Nullable AttributeSet attrs, int totalPage) {
        super(context, attrs);
        initIndicator(totalPage);
        rebuildDots(totalPage);
    }

    private void initIndicator(int totalPage) {
        this.totalPage = totalPage;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    private void rebuildDots(int count) {
        removeAllViews();
        dots = new ArrayList<>();
        // 8 dp dots with an 8 dp gap on the right; every dot shares this one params object.
        LayoutParams dotLayoutParams = new LayoutParams(dpToPx(8), dpToPx(8));
        dotLayoutParams.setMargins(0, 0, dpToPx(8), 0);
        // A count of 0 leaves the row empty.
        for (int i = 0; i < count; i++) {
            ImageView ivDot = new ImageView(getContext());
            if (i == currentPage) {
                ivDot.setImageDrawable(ResourceUtil2.getDrawable(getContext(), "point_active"));
            } else {
                ivDot.setImageDrawable(ResourceUtil2.getDrawable(getContext(), "point_normal"));
            }
            ivDot.setLayoutParams(dotLayoutParams);
            addView(ivDot);
            dots.add(ivDot);
        }
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        rebuildDots(totalPage);
        requestLayout();
        invalidate();
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        // Iterates up to totalPage, so dots must hold that many views, which setTotalPage ensures.
        // An index outside 0 to totalPage - 1 leaves every dot normal.
        for (int i = 0; i < totalPage; i++) {
            ImageView ivDot = dots.get(i);
            if (i == currentPage) {
                ivDot.setImageDrawable(ResourceUtil2.getDrawable(getContext(), "point_active"));
            } else {
                ivDot.setImageDrawable(ResourceUtil2.getDrawable(getContext(), "point_normal"));
            }
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * dp转px
     */
    private int dpToPx(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
