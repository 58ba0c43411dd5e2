/*
 * Exposes a ScrollView root through ViewBinding: getRoot delegates to getRootScroll, so both
 * accessors return one stored field.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;

public final class FragmentOperationalFeedbackBinding implements ViewBinding {

    private ScrollView rootScroll;

    @Override
    public View getRoot() {
        return getRootScroll();
    }

    public ScrollView getRootScroll() {
        return rootScroll;
    }
}
