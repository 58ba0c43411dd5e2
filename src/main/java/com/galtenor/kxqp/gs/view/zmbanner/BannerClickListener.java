package com.galtenor.kxqp.gs.view.zmbanner;

/**
 * 轮播图点击监听
 */
public interface BannerClickListener {
    /**
     * @param position index of the clicked page among the banner items
     */
    void onBannerClick(int position);
}
