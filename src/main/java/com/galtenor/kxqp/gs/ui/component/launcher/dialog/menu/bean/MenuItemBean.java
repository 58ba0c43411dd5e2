/*
 * Serializable menu row record with tag, icon, title and description text, plus two display flags.
 */
package com.galtenor.kxqp.gs.ui.component.launcher.dialog.menu.bean;

import java.io.Serializable;

public class MenuItemBean implements Serializable {
    public String tag;
    public String icon;
    public String title;
    public String desc;
    public boolean showToggleButton;
    public boolean hideBottomLine;
}
