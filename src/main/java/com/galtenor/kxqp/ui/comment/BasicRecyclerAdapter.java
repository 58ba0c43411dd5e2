package com.galtenor.kxqp.ui.comment;

import android.content.Context;

import com.galtenor.kxqp.gs.base.BaseRecyclerAdapter;

import java.util.List;

/**
 * Adds nothing to BaseRecyclerAdapter; it only passes context and data through.
 */
public abstract class BasicRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {
    public BasicRecyclerAdapter(Context context, List<T> datas) {
        super(context, datas);
    }
}
