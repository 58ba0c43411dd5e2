/*
 * Implements ViewBinding with a ScrollView root; getRoot hands back the same field that
 * getRootLayout returns, typed as a plain View.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;

public final class ActivityQuestionVideoBinding implements ViewBinding {
    private ScrollView rootLayout;
    
    @Override
    public View getRoot() {
        return getRootLayout();
    }
    
    public ScrollView getRootLayout() {
        return rootLayout;
    }
}
