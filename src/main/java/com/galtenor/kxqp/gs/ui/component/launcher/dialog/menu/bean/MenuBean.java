/*
 * Serializable menu data holding one header and a list of items.
 */
package com.galtenor.kxqp.gs.ui.component.launcher.dialog.menu.bean;

import java.io.Serializable;
import java.util.List;

public class MenuBean implements Serializable {
    public MenuHeaderBean header;
    public List<MenuItemBean> items;
}
