package com.galtenor.kxqp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galtenor.kxqp.ui.base.adapter.ViewHolder;

/**
 * Renders one kind of message row: makes the row's view and fills it with an item.
 */
public interface DataChangeListener<T> {
    View createView(Context context, ViewGroup parent, String type);

    void bindView(ViewHolder holder, T data);
}
