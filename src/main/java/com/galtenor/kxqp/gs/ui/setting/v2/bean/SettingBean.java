package com.galtenor.kxqp.gs.ui.setting.v2.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页配置: the page title and its rows, read from the settings config in assets.
 */
public class SettingBean {
    public String title;
    public List<SettingItemBean> items = new ArrayList<>();
}
