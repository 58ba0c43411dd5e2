/*
 * Shows the same kind of tab strip, tied to a ViewPager2 whose RecyclerView adapter must implement
 * this file's TabProvider. On top of the colored cursor it offers an image cursor with per-tab
 * gradient colors, a margin and a corner radius, clipping of the whole strip to rounded corners,
 * and an option to restyle every tab on each change. A page callback is registered in setViewPager
 * and removed when the pager is replaced or the view is detached. The callback feeds scroll
 * fractions to the cursor and selections to selectTab, which tab taps reach too. selectTab
 * restyles tabs through the provider, scrolls the strip toward the chosen tab and then records the
 * cursor position in the ZmTabContainer.
 */
package com.galtenor.kxqp.gs.view.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.HorizontalScrollView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class ZmTabLayout2 extends HorizontalScrollView implements View.OnClickListener {

    private ZmTabContainer tabContainer;
    private OnTabClickListener onTabClickListener;
    private ViewPager2 viewPager;
    /**
     * Read only by notifyTabChanged; false by default, so only the old and the new tab are
     * restyled.
     */
    private boolean refreshAllTabs;

    public ZmTabLayout2(Context context, AttributeSet attrs) {
        // Passes the platform's default horizontal scroll view style, so both constructors create
        // the container and read the cursor attributes.
        this(context, attrs, android.R.attr.horizontalScrollViewStyle);
    }

    public ZmTabLayout2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContainer(context);
        readAttributes(context, attrs);
    }

    private void initContainer(Context context) {
        tabContainer = new ZmTabContainer(context);
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Indexes 0 to 3 below match the order of getAttrIds: altitude, color, height, width.
        TypedArray ta = context.obtainStyledAttributes(attrs, getAttrIds(context));

        //底部楔形
        float altitude = ta.getDimension(0, 0);
        //光标颜色
        int color = ta.getColor(1, getResources().getColor(android.R.color.white));
        float height = ta.getDimension(2, 0);
        float width = ta.getDimension(3, 0);

        // Unset dimensions give 0 and are truncated to whole pixels; an unset color is white.
        tabContainer.setColor(color);
        tabContainer.setWidth((int) width);
        tabContainer.setHeight((int) height);
        tabContainer.setAltitude((int) altitude);
        ta.recycle();
    }

    /**
     * Looked up by name at run time; changing this order changes which value readAttributes takes
     * from each index.
     */
    public int[] getAttrIds(Context context) {
        return new int[]{
                ResourceUtil2.getAttrId(context, "cursorAltitude"),
                ResourceUtil2.getAttrId(context, "cursorColor"),
                ResourceUtil2.getAttrId(context, "cursorHeight"),
                ResourceUtil2.getAttrId(context, "cursorWidth")};
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (null != tabContainer) {
            // Keeps the container informed of the strip's visible width after every size change.
            tabContainer.setParentWidth(getMeasuredWidth());
        }
    }

    public void setCursorColor(int color) {
        if (null != tabContainer) {
            tabContainer.setColor(color);
        }
    }

    /** 启用图片游标模式: a rounded pill behind the current tab replaces the bar under it. */
    public void setUseImageCursor(boolean useImageCursor) {
        if (null != tabContainer) {
            tabContainer.setUseImageCursor(useImageCursor);
        }
    }

    /** Pixels (as given) left free on each side of the tab by the image cursor. */
    public void setImageCursorHorizontalMargin(int margin) {
        if (null != tabContainer) {
            tabContainer.setImageCursorMargin(margin);
        }
    }

    public void setImageCursorCornerRadiusDp(float radiusDp) {
        if (null != tabContainer) {
            // Converts dp to pixels with the screen density, so 8 dp at density 2.0 becomes 16 px.
            tabContainer.setImageCursorRadius(radiusDp * getResources().getDisplayMetrics().density);
        }
    }

    /** Gradient of the image cursor per tab: startColors[i] to endColors[i] under tab i. */
    public void setTabColors(int[] startColors, int[] endColors) {
        if (null != tabContainer) {
            tabContainer.setTabColors(startColors, endColors);
        }
    }

    /** Clips the whole strip to a rectangle with corners rounded by radiusDp. */
    public void setCornerRadiusDp(float radiusDp) {
        // Converted once here, while the outline reads the view's size on every query, so the
        // corners follow later resizes.
        final float radius = radiusDp * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipping to the outline, the rounded rectangle would not cut off the children.
        setClipToOutline(true);
    }

    /** When on, a tab change rebuilds every tab's view, not only the old and the new one. */
    public void setRefreshAllTabsOnSelectionChange(boolean refreshAllTabs) {
        this.refreshAllTabs = refreshAllTabs;
    }

    public void setViewPager(ViewPager2 viewPager) {
        // ViewPager2 keeps every registered callback, so the old pager is released first or it
        // would go on driving this strip.
        if (null != this.viewPager) {
            this.viewPager.unregisterOnPageChangeCallback(pageChangeListener);
        }
        this.viewPager = viewPager;

        viewPager.registerOnPageChangeCallback(pageChangeListener);
        // The pager needs its adapter set before this call, or bindAdapter throws.
        bindAdapter();
    }

    protected void bindAdapter() {
        if (null == tabContainer) {
            return;
        }
        // The container is checked again inside the lock so the binding works on the same non-null
        // container.
        synchronized (this) {
            if (null == tabContainer) {
                return;
            }
            tabContainer.setChildMeasured(false);
            RecyclerView.Adapter adapter = viewPager.getAdapter();
            checkAdapter(adapter);
            // This layout becomes the click listener for the tabs the container builds from the
            // ViewPager2 adapter.
            tabContainer.bindRecyclerTabs(adapter, this);
        }
    }

    public void setInitialPosition(int position) {
        if (null != tabContainer) {
            tabContainer.setInitialPosition(position);
        }
    }

    /**
     * The casts in notifyTabChanged rely on this check; either failure is a RuntimeException.
     */
    private void checkAdapter(RecyclerView.Adapter adapter) {
        if (adapter == null) {
            throw new RuntimeException("viewpager must has an adapter!");
        }
        if (!(adapter instanceof TabProvider)) {
            throw new RuntimeException("adapter must implements TabProvider!");
        }
    }

    public void moveCursor(int moveDistance) {
        tabContainer.moveCursor(moveDistance);
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * Reached from taps and from onPageSelected; asking for the tab that already has the cursor
     * returns at once.
     */
    private void selectTab(int position) {
        if (null == tabContainer) {
            return;
        }
        int prePos = tabContainer.getCursorPos();
        if (prePos == position) {
            return;
        }
        notifyTabChanged(position, prePos);
        int centerXDiff = tabContainer.getCenterXDiff(position);
        Log.d("ZmTabLayout2", "centerXDiff: " + centerXDiff);
        // Tab 0 scrolls fully left; other tabs scroll by the center offset only beyond 10 px, so
        // an offset of 8 leaves the strip still and 25 scrolls it 25 px right.
        if (position == 0) {
            smoothScrollTo(0, 0);
        } else if (Math.abs(centerXDiff) > 10) {
            smoothScrollBy(centerXDiff, 0);
        }
        // Stored last, so getCursorPos above still gave the old tab to notifyTabChanged.
        tabContainer.setCursorPos(position);
    }

    private void notifyTabChanged(int position, int prePos) {
        RecyclerView.Adapter adapter = viewPager.getAdapter();
        checkAdapter(adapter);
        TabProvider provider = (TabProvider) adapter;
        // Walks the container's children by index and fetches the tab holder with the same index;
        // with 4 children and position 1 the tabs come out unselected, selected, unselected,
        // unselected.
        if (refreshAllTabs) {
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                if (i == position) {
                    provider.getSelectedView(i, tabContainer, tabContainer.getTabHolder(i).tabView);
                } else {
                    provider.getUnselectedView(i, tabContainer, tabContainer.getTabHolder(i).tabView);
                }
            }
            return;
        }
        // Default path: only the new tab is made selected and the old one unselected, each given
        // its current tab view.
        provider.getSelectedView(position, tabContainer, tabContainer.getTabHolder(position).tabView);
        provider.getUnselectedView(prePos, tabContainer, tabContainer.getTabHolder(prePos).tabView);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        final Object tag = view.getTag();
        if (null != tag) {
            // The tag's string form must parse as an int, or parseInt throws
            // NumberFormatException.
            int position = Integer.parseInt(String.valueOf(tag));
            Log.d("ZmTabLayout2", "onClick left: " + view.getLeft());
            selectTab(position);
            // The cursor was already moved above, so the onPageSelected that setCurrentItem brings
            // returns early in selectTab.
            if (null != viewPager) {
                viewPager.setCurrentItem(position);
            }
            if (null != onTabClickListener) {
                onTabClickListener.onTabClick(view, position);
            }
        }
    }

    private ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // positionOffset runs from 0 to 1 toward the next page, so position 1 with offset 0.25
            // puts the cursor a quarter of the way from tab 1 to tab 2.
            if (null != tabContainer) {
                tabContainer.scrollCursor(position, positionOffset);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * The ViewPager2 adapter must implement this; each call receives the tab view now at that
     * position as preSelectedView.
     */
    public interface TabProvider {
        View getSelectedView(int position, ViewGroup tabContainer, View preSelectedView);

        View getUnselectedView(int position, ViewGroup tabContainer, View preSelectedView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onTabClickListener = null;
        // Removing the callback stops the pager from calling into this view once it has left the
        // window.
        if (null != viewPager) {
            viewPager.unregisterOnPageChangeCallback(pageChangeListener);
        }
        viewPager = null;
        tabContainer = null;
    }

    /**
     * Called after a tap has been applied to the strip and the pager, with the tapped view and its
     * index.
     */
    public interface OnTabClickListener {
        void onTabClick(View view, int position);
    }
}
