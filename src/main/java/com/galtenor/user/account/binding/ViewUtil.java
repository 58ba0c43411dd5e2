package com.galtenor.user.account.binding;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View helpers of the account pages.
 */
public class ViewUtil {

    public static void setBackground(View view, Drawable background) {
        if (view != null) {
            view.setBackground(background);
        }
    }
}
