/*
 * FragmentActivity base that serves resources through ResourceUtil2.wrapResources and tints the
 * status bar with a colour resource resolved through those same wrapped resources.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class BaseFragmentActivity extends FragmentActivity {

    @Override
    public Resources getResources() {
        return ResourceUtil2.wrapResources(this, super.getResources());
    }

    /** Tints the status bar with the colour resource statusColor. */
    public void setStatusBarColor(Context context, int statusColor) {
        getWindow().setStatusBarColor(getResources().getColor(statusColor));
    }
}
