package com.galtenor.kxqp.community.widgets.banner.indicator;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * <p> description：IIndicator 抽象接口
 */
public interface ViewPagerIndicator {

    /**
     * 绑定ViewPager
     *
     * @param viewPager IIndicator
     */
    void setupViewPager(@NonNull ViewPager2 viewPager);

    /**
     * 解绑ViewPager
     */
    void detach();

}
