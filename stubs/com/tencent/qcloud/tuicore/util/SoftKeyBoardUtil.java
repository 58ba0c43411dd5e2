/*
 * Stand-in for part of TUIKit (com.tencent.qcloud.tuicore), the IM UI kit that no registry serves:
 * only the members the app calls.
 */
package com.tencent.qcloud.tuicore.util;

import android.graphics.Rect;
import android.view.View;
import android.view.Window;

/**
 * Soft keyboard state of a window.
 */
public class SoftKeyBoardUtil {

    /**
     * True when the keyboard covers more than a quarter of the window's root view, seen as the
     * part of the view that lies below its visible display frame.
     */
    public static boolean isSoftKeyboardShown(Window window) {
        View root = window.getDecorView().getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        return height > 0 && height - visible.bottom > height / 4;
    }
}
