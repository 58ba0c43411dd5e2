package com.galtenor.kxqp.community.widgets.banner.indicator;

/**
 * <p> description：IIndicator 数据适配器接口
 */
public interface IndicatorAdapter {

    /**
     * 获取Banner Item size
     *
     * @return Banner Item size
     */
    int getCount();

}
