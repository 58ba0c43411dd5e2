/*
 * Stand-in for part of TUIKit TUICore (com.tencent.qcloud.tuicore), the IM UI kit that no registry
 * serves. Only the members the app calls; IM work is handed on to the served IM SDK (V2TIMManager).
 */
package com.tencent.qcloud.tuicore.util;

public class NumberHelper {
    /**
     * The number in the text, or 0 when there is none.
     */
    public static int parseInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
