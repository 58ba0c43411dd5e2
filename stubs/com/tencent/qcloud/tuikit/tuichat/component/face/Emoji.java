/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves: a face of the emoji group (group 0), which is typed into the text.
 */
package com.tencent.qcloud.tuikit.tuichat.component.face;

import android.graphics.Bitmap;

/**
 * An emoji face. A face given a picture of its own (such as the panel's delete key) shows that
 * picture instead of loading one.
 */
public class Emoji extends ChatFace {
    private Bitmap icon;

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
