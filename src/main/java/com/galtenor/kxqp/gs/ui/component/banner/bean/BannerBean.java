/*
 * Banner configuration parsed by fastjson: the JSON key "list" fills items, and BannerModel
 * replaces ratio with its own value after parsing.
 */
package com.galtenor.kxqp.gs.ui.component.banner.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class BannerBean implements Serializable {
    @JSONField(name = "disableIndicator")
    public boolean disableIndicator;
    @JSONField(name = "ratio")
    public float ratio;
    @JSONField(name = "radius")
    public float radius;
    @JSONField(name = "list")
    public List<BannerItemBean> items;
}
