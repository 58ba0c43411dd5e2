package com.galtenor.kxqp.gs.base;

import android.content.Context;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pager over a list of pages: one page per item, built by getView when the pager asks for it.
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {
    protected Context context;
    protected List<T> pages;

    public BasePagerAdapter(Context context, List<T> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    public T getPageView(int position) {
        return pages.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return getView(container, position);
    }

    /**
     * Adds the page at position to the container and returns it.
     */
    public abstract T getView(ViewGroup container, int position);
}
