package com.galtenor.game.collection.widgets.zmbanner.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks a page as it slides out: one page away it is smaller by the scale fraction.
 */
public class PageTransformer implements ViewPager.PageTransformer {
    private float scale = 0f;

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void transformPage(View page, float position) {
        float factor = 1f - Math.min(1f, Math.abs(position)) * scale;
        page.setScaleX(factor);
        page.setScaleY(factor);
    }
}
