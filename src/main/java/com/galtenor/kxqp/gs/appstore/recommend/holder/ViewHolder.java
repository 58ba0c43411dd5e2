/*
 * Wraps one RecyclerView row view and caches its child views by id, so that repeated binding does
 * not search the view tree again. Instances come from create, which inflates a layout, or from of,
 * which wraps an existing view. The fluent setters all resolve the child through findView and
 * quietly skip any id the row does not contain, so calls can be chained safely.
 */
package com.galtenor.kxqp.gs.appstore.recommend.holder;

import android.content.Context;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

public class ViewHolder extends RecyclerView.ViewHolder {
    /**
     * Child views keyed by view id, filled lazily by findView; only ids that were actually found
     * get stored.
     */
    protected SparseArray<View> views;
    /**
     * Holds the same view passed to the superclass constructor, so it and RecyclerView's own
     * itemView refer to one object.
     */
    protected View itemView;

    private ViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        views = new SparseArray<>();
    }

    public static ViewHolder create(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent still
        // supplies the layout params.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(itemView);
    }

    public static ViewHolder of(View view) {
        return new ViewHolder(view);
    }

    /**
     * Returns the cached view, or searches itemView once and caches a hit. A missing id returns
     * null and is not cached, so it is searched again on the next call. The cast is unchecked, so
     * asking for the wrong view type fails with ClassCastException at the caller's assignment.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view == null) {
                return null;
            }
            views.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setOnClick(int viewId, View.OnClickListener clickListener) {
        View view = findView(viewId);
        // A null listener leaves any listener already on the view in place rather than clearing
        // it.
        if (view == null || clickListener == null) {
            return this;
        }
        view.setOnClickListener(clickListener);
        return this;
    }

    public ViewHolder setSpannedText(int viewId, Spanned text) {
        TextView view = findView(viewId);
        if (view != null) {
            view.setText(text);
        }
        return this;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = findView(viewId);
        if (view != null) {
            view.setText(text);
        }
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = findView(viewId);
        if (view != null) {
            view.setImageResource(resId);
        }
        return this;
    }

    /**
     * Loads the image at url into the view (nothing when the view is missing).
     */
    public ViewHolder setImageUrl(Context context, int viewId, String url) {
        ImageView view = findView(viewId);
        if (view != null) {
            // Glide ties the request to the lifecycle of the given context.
            Glide.with(context).load(url).into(view);
        }
        return this;
    }

    public View getItemView() {
        return itemView;
    }
}
