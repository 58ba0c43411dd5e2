/*
 * Top-level plugin card record parsed from JSON, mapping the header and items keys to these
 * fields.
 */
package com.galtenor.kxqp.gs.ui.component.plugin.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class PluginBean implements Serializable{
    @JSONField(name = "header")
    public PluginHeaderBean headerBean;
    @JSONField(name = "items")
    public List<PluginItemBean> items;
}
