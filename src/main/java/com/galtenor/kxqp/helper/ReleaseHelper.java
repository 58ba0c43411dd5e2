package com.galtenor.kxqp.helper;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zero.support.core.AppContext;

import java.lang.reflect.Field;

/**
 * Releases what the input method still holds of a window that is gone. Screens with a text field
 * call release() when their views are destroyed, after hiding the keyboard: the process-wide
 * InputMethodManager keeps the last served view (and so its whole window) until another field
 * takes focus. Views still attached to a window are left alone. Where the platform does not let
 * these fields be read, nothing is released.
 */
public class ReleaseHelper {
    private static final String[] SERVED_VIEW_FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};

    public static void release() {
        Context context = AppContext.getApplication();
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : SERVED_VIEW_FIELDS) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                if (value instanceof View && !((View) value).isAttachedToWindow()) {
                    field.set(imm, null);
                }
            } catch (Throwable ignored) {
                // the field is absent or not accessible on this platform version
            }
        }
    }
}
