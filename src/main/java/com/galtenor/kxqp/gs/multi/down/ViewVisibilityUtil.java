/*
 * Makes a view invisible, keeping its layout space, and skips the call when the view already is
 * invisible.
 */
package com.galtenor.kxqp.gs.multi.down;

import android.content.Context;
import android.view.View;

public class ViewVisibilityUtil {

    public static void hide(Context context, View view, String reason) {
        if (view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
