/*
 * Row holder that caches child views by id, so findViewById runs once per id instead of on every
 * bind. create wraps an existing view. inflate builds the view from a layout without attaching it
 * to the parent, which RecyclerView does itself.
 */
package com.galtenor.kxqp.ui.base.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private View rootView;
    private SparseArray<View> viewCache;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.rootView = itemView;
        this.viewCache = new SparseArray<>();
    }

    public static ViewHolder create(Context context, View itemView) {
        return new ViewHolder(context, itemView);
    }

    public static ViewHolder inflate(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // A lookup that finds nothing caches null, so the tree is searched again next time. The
        // cast to T is unchecked, so a wrong type fails at the caller.
        View view = viewCache.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return (T)view;
    }
}
