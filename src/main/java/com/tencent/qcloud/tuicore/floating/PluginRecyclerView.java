/*
 * RecyclerView subclass with no added behavior. Its three constructors pass straight to the
 * superclass, so it acts exactly like RecyclerView wherever it is used.
 */
package com.tencent.qcloud.tuicore.floating;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class PluginRecyclerView extends RecyclerView {

    public PluginRecyclerView(Context context) {
        super(context);
    }

    public PluginRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PluginRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
