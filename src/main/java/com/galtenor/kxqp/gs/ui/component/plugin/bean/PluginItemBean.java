/*
 * Per-row plugin state: values read from JSON plus display fields that the loader and adapter set
 * or compare when binding.
 */
package com.galtenor.kxqp.gs.ui.component.plugin.bean;

import android.view.View;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PluginItemBean implements Serializable {

    @JSONField(name = "id")
    public int id;
    @JSONField(name = "switcherTitle")
    public String switcherTitle;
    @JSONField(name = "unswitcherTitle")
    public String unswitcherTitle;
    @JSONField(name = "state")
    public int switcherState;
    public boolean switcherFirst = true;
    @JSONField(name = "icon")
    public String icon;
    /**
     * Filled by PluginConfigLoader.applyTitles from one of the two titles above.
     */
    public String title;
    @JSONField(name = "progress")
    public int progress;
    public boolean showProgress = true;
    public int maxSize = -1;
    /**
     * Attached to the switcher only while switcherState is 11.
     */
    public View.OnClickListener retryClickListener;
}
