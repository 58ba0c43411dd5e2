/*
 * Exposes a layout whose root is itself a RecyclerView: getRoot delegates to getRootList, so the
 * list and the root are one object.
 */
package com.mibelor.ggspace.main.databinding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class FragmentFeedbackSubQuestionsBinding implements ViewBinding {

    private RecyclerView rootList;

    @Override
    public View getRoot() {
        return getRootList();
    }

    public RecyclerView getRootList() {
        return rootList;
    }
}
