/*
 * Holds two mutable booleans, selected and visible, for the detail page; createDefault returns an
 * instance with both false.
 */
package com.galtenor.kxqp.ui.detail;

/**
 * 功能：
 * 详情页使用到的flags
 */
public class DetailFlags {
    public boolean selected;
    public boolean visible;

    public DetailFlags(boolean selected, boolean visible) {
        this.selected = selected;
        this.visible = visible;
    }

    public static DetailFlags createDefault() {
        return new DetailFlags(false, false);
    }
}
