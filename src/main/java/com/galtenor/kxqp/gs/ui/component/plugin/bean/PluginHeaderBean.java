/*
 * Plugin card header data; switchState starts at -1 and the red dot hidden.
 */
package com.galtenor.kxqp.gs.ui.component.plugin.bean;

import java.io.Serializable;

public class PluginHeaderBean implements Serializable {
    public String title;
    public int switchState = -1;
    public boolean showRedDot = false;
}
