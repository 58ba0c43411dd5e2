/*
 * Holds one static method that ignores its arguments and does nothing.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;

/**
 * 空实现
 */
@Deprecated
public class LegacyStub {
    public static void deprecatedNoop(boolean pending, int delay, Context context) {
    }
}
