package com.galtenor.game.collection.widgets.zmbanner;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Plain sliding pages: every page keeps its full size and opacity.
 */
public class DefaultBannerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(1f);
        page.setScaleX(1f);
        page.setScaleY(1f);
    }
}
