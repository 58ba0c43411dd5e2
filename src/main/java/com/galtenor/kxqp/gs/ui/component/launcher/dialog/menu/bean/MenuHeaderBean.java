/*
 * Serializable header record for a menu: tag, icon, title and version strings.
 */
package com.galtenor.kxqp.gs.ui.component.launcher.dialog.menu.bean;

import java.io.Serializable;

public class MenuHeaderBean implements Serializable {
    public String tag;
    public String icon;
    public String title;
    public String version;
}
