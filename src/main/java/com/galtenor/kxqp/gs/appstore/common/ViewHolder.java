/*
 * Wraps a RecyclerView item view and caches child lookups by id in a SparseArray, so later binds
 * of the same row skip repeated findViewById calls. Each chained setter goes through findView and
 * returns the holder for further calls.
 */
package com.galtenor.kxqp.gs.appstore.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private SparseArray<View> views;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        views = new SparseArray<>();
    }

    public static ViewHolder of( Context context, View itemView) {
        return new ViewHolder(context, itemView);
    }

    public static ViewHolder create( Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView);
    }

    /** Looks up a child view by id, caching the result. */
    public <T extends View> T findView(int id){
        // A missing id stores null, and since get returns null again, that id is searched anew on
        // every call.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked, so the type the caller expects must match the actual view or a
        // ClassCastException occurs where the result is assigned.
        return (T) view;
    }

    public View getItemView(){
        return itemView;
    }

    public ViewHolder setText(int id, String text){
        ((TextView) findView(id)).setText(text);
        return this;
    }

    public ViewHolder setVisibility(int id, int visibility){
        View view = findView(id);
        // An id not found in this item view is skipped instead of failing.
        if (view != null) {
            view.setVisibility(visibility);
        }
        return this;
    }

    public ViewHolder setOnClickListener(int id, View.OnClickListener l){
        findView(id).setOnClickListener(l);
        return this;
    }
}
