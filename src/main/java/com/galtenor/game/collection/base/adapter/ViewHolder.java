/*
 * Wraps one RecyclerView row view and keeps a per-holder SparseArray cache of child views keyed by
 * id, so each id is looked up with findViewById once. The setter methods all go through findView
 * and return this, so calls can be chained on one holder. Instances are built from an existing
 * view with wrap or from a layout resource with inflate2.
 */
package com.galtenor.game.collection.base.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views;
    private Context context;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.views = new SparseArray<>();
    }


    public static ViewHolder wrap(Context context, View view) {
        return new ViewHolder(context, view);
    }

    public static ViewHolder inflate2(Context context, ViewGroup parent, int layoutResId) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params,
        // while leaving it to RecyclerView to attach the view.
        View itemView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        return new ViewHolder(context, itemView);
    }

    // Looks up a child view once and caches it by id
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View view = this.views.get(id);
        // A missing id caches null, so the lookup is retried on the next call instead of being
        // remembered as absent.
        if (view == null) {
            view = itemView.findViewById(id);
            this.views.put(id, view);
        }
        // The cast is unchecked here, so asking for the wrong view type fails with
        // ClassCastException where the caller uses the result.
        return (T) view;
    }

    public View getItemView() {
        return itemView;
    }

    public ViewHolder setText2(int id, String text) {
        // Unlike setVisibility, this and the other setters do not check for null, so an id absent
        // from the row throws NullPointerException.
        TextView textview = (TextView) findView(id);
        textview.setText(text);
        return this;
    }

    public ViewHolder setVisibility(int id, int visibility) {
        View view = findView(id);
        if(view!=null){
            view.setVisibility(visibility);
        }
        return this;
    }

    public ViewHolder setImageResource2(int id, int resId) {
        ImageView imageView = (ImageView) findView(id);
        imageView.setImageResource(resId);
        return this;
    }

    public ViewHolder setTextColor2(int id, int color) {
        TextView textView = (TextView) findView(id);
        textView.setTextColor(color);
        return this;
    }

    public ViewHolder setOnClickListener2(int viewId, final View.OnClickListener listener){
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public ViewHolder setOnClickListenerIfNone(int viewId, View.OnClickListener listener){
        View view = findView(viewId);
        // An existing listener is kept, so binding the same row again does not replace the first
        // one.
        if(!view.hasOnClickListeners()){
            view.setOnClickListener(listener);
        }
        return this;
    }
}
