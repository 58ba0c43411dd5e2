package com.galtenor.kxqp.gs.ui.setting.v2.bean;

/**
 * One row of the settings page. title, subTitle and desc are string resource names; type picks
 * the row layout ("settingItem", "settingLogout", "placeHolder").
 */
public class SettingItemBean {
    public String id;
    public String type;
    public String title;
    public String subTitle;
    public String desc;
    public String detail;
    public String titleEndDrawableName;
    public boolean showNewHint;
    public boolean showSwitch;
    public boolean switchChecked;
}
