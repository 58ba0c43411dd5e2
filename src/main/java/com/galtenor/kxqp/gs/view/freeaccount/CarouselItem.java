package com.galtenor.kxqp.gs.view.freeaccount;

/**
 * One row of the free-account carousel (layout "user_order_item"): who got an account and when.
 * Each String field fills the view its {@link IdName} names: text for a TextView, an image URL
 * for an ImageView.
 */
public class CarouselItem {
    @IdName(name = "user_icon")
    public String icon;
    @IdName(name = "user_name")
    public String name;
    @IdName(name = "order_content")
    public String content;
    @IdName(name = "order_time")
    public String time;

    @Override
    public String toString() {
        return "CarouselItem{name='" + name + "', content='" + content + "', time='" + time + "'}";
    }
}
