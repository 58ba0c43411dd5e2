/*
 * Splits a flat list of package names into pages of four and serves each page as an AppIconBox in
 * a RecyclerView. The item count is the number of pages, not the number of names. Each bind passes
 * the page's slice bounds to the box, which rebuilds its icons.
 */
package com.galtenor.kxqp.gs.ui.search.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class IconAdapter extends RecyclerView.Adapter<IconAdapter.PageViewHolder> {
    private Context context;
    private ArrayList<String> items;
    private int columns;
    private int pageCount;

    public IconAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        this.columns = 4;
        // Ceiling division: 9 names over 4 columns gives 2.25, rounded up to 3 pages, and an empty
        // list gives 0. items must be non-null.
        pageCount = (int) Math.ceil(items.size() * 1.0 / columns);
    }

    public int getPageCount() {
        return pageCount;
    }

    static class PageViewHolder extends RecyclerView.ViewHolder {
        AppIconBox iconBox;

        PageViewHolder(@NonNull View itemView) {
            super(itemView);
            // The item view is the box itself, created in createPageHolder.
            iconBox = (AppIconBox) itemView;
        }
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPageHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        bindPage(holder, position);
    }

    @NonNull
    public PageViewHolder createPageHolder(@NonNull ViewGroup parent, int viewType) {
        AppIconBox mAppIconBox;
        // Each holder gets a new box whose icon cap equals the column count.
        mAppIconBox = new AppIconBox(parent.getContext(), columns);
        return new PageViewHolder(mAppIconBox);
    }

    public void bindPage(@NonNull PageViewHolder holder, int position) {
        // For the last page of 9 names, start is 8 and end is 12, clamped to 9, so that page shows
        // one icon.
        int start = position * columns;
        int end = start + columns;
        if(end > items.size()) {
            end = items.size();
        }

        holder.iconBox.setIcons(items, start, end);
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }
}
