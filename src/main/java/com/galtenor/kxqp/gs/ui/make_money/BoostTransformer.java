package com.galtenor.kxqp.gs.ui.make_money;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The page in the middle shows at full size; its neighbours shrink with their distance from it,
 * down to 85%.
 */
public class BoostTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        float scale = Math.max(MIN_SCALE, 1f - Math.abs(position) * (1f - MIN_SCALE));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
