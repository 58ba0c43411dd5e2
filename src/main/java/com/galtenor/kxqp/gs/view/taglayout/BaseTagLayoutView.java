/*
 * Base for tag views placed by FlowLayout: it holds a TagAdapter, the item list and the
 * TagContainer views, and leaves building the tags to subclasses. Setting an adapter calls the
 * subclass's refreshTags at once.
 */
package com.galtenor.kxqp.gs.view.taglayout;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTagLayoutView<T> extends FlowLayout {
    protected TagAdapter adapter;
    protected List<TagContainer> tagViews = new ArrayList<>();
    /**
     * Final, so subclasses change its contents and never replace the list.
     */
    protected final List<T> items = new ArrayList<>();
    protected Context context;

    public BaseTagLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    public BaseTagLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public BaseTagLayoutView(Context context) {
        super(context);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    public void setTagAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        refreshTags();
    }

    /**
     * Called by setTagAdapter right after the adapter is stored, which is null if null was passed.
     */
    public abstract void refreshTags();
}
