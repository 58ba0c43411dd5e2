/*
 * Abstract adapter that adds nothing to BaseRecyclerAdapter; its constructor only passes the
 * context and list upward.
 */
package com.galtenor.game.collection.base.adapter;

import android.content.Context;

import java.util.List;

public abstract class BasicRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {

    public BasicRecyclerAdapter(Context mContext, List<T> mList) {
        super(mContext, mList);
    }
}
