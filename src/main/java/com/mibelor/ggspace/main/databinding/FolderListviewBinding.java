/*
 * Exposes a ListView as the binding root: getRoot returns the same object as getRootView, typed as
 * View, and getRootView reads the rootView field directly.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FolderListviewBinding implements ViewBinding {
    @NonNull
    private ListView rootView;
    @NonNull
    public ListView getRootView() {
        return this.rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return this.getRootView();
    }
}
