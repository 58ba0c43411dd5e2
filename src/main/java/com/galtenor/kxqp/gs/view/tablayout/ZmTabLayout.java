/*
 * Shows a horizontally scrolling strip of tabs tied to a ViewPager, with a cursor drawn by the
 * ZmTabContainer it holds as its only child. setViewPager installs a page listener and binds the
 * pager's adapter, which must implement TabProvider, so the container builds the tabs with this
 * layout as their click listener. Page scrolling moves the cursor by fraction. A selected page, or
 * a tapped tab whose tag holds its index, goes through selectTab, which restyles the new and old
 * tab, scrolls the strip and stores the cursor position. Detaching drops the pager, listener and
 * container, and the methods that test the container for null then do nothing.
 */
package com.galtenor.kxqp.gs.view.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class ZmTabLayout extends HorizontalScrollView implements View.OnClickListener {

    /**
     * Created in every constructor and added as the scroll view's single child; it is null only
     * after detach, which is what the null checks below test for.
     */
    private ZmTabContainer tabContainer;
    private OnTabClickListener onTabClickListener;
    private ViewPager viewPager;

    /**
     * Built from code, so no cursor attributes are read here.
     */
    public ZmTabLayout(Context context) {
        super(context);
        initContainer(context);
    }

    public ZmTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContainer(context);
        readAttributes(context, attrs);
    }

    public ZmTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContainer(context);
        readAttributes(context, attrs);
    }

    private void initContainer(Context context) {
        tabContainer = new ZmTabContainer(context);
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The attribute ids come from getAttrIds, so indexes 0 to 3 below follow that array's
        // order: altitude, color, height, width.
        TypedArray ta = context.obtainStyledAttributes(attrs, getAttrIds(context));

        //底部楔形
        float altitude = ta.getDimension(0, 0);
        //光标颜色
        int color = ta.getColor(1, getResources().getColor(android.R.color.white));
        float height = ta.getDimension(2, 0);
        float width = ta.getDimension(3, 0);

        // Dimensions are truncated to whole pixels, so 12.7 px becomes 12; an unset dimension
        // gives 0 and an unset color falls back to white.
        tabContainer.setColor(color);
        tabContainer.setWidth((int) width);
        tabContainer.setHeight((int) height);
        tabContainer.setAltitude((int) altitude);
        // The TypedArray goes back to the pool only after the last read above.
        ta.recycle();
    }

    /**
     * Resolves the four cursor attribute ids by name at run time; the order of this array fixes
     * the indexes readAttributes uses.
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
            // Passes the visible width of the strip on to the container each time layout changes
            // this view's size.
            tabContainer.setParentWidth(getMeasuredWidth());
        }
    }

    public void setCursorColor(int color) {
        if (null != tabContainer) {
            tabContainer.setColor(color);
        }
    }

    /**
     * The pager needs its adapter set before this call, or bindAdapter throws; this listener
     * replaces the pager's single page listener.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;

        viewPager.setOnPageChangeListener(pageChangeListener);
        bindAdapter();
    }

    protected void bindAdapter() {
        if (null == tabContainer) {
            return;
        }
        // The container is checked again inside the lock so the binding below works on the same
        // non-null container.
        synchronized (this) {
            if (null == tabContainer) {
                return;
            }
            tabContainer.setChildMeasured(false);
            PagerAdapter adapter = viewPager.getAdapter();
            checkAdapter(adapter);
            // This layout is handed over as the click listener for the tabs the container creates,
            // which routes taps to onClick.
            tabContainer.bindPagerTabs(adapter, this);
        }
    }

    public void setInitialPosition(int position) {
        if (null == tabContainer) {
            return;
        }
        tabContainer.setInitialPosition(position);
    }

    /**
     * Both later casts of the adapter to TabProvider rely on this check passing; either failure is
     * a RuntimeException.
     */
    private void checkAdapter(PagerAdapter adapter) {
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
     * Shared by tab taps and page selection; asking for the tab that already holds the cursor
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
        Log.d("AutoTabLayout", "centerXDiff: " + centerXDiff);
        // Tab 0 scrolls the strip fully left; any other tab scrolls by the container's center
        // offset only beyond 10 px, so an offset of 8 leaves the strip still while -40 scrolls it
        // 40 px left.
        if (position == 0) {
            smoothScrollTo(0, 0);
        } else if (Math.abs(centerXDiff) > 10) {
            smoothScrollBy(centerXDiff, 0);
        }
        // Stored last, so getCursorPos above still returned the old tab for notifyTabChanged.
        tabContainer.setCursorPos(position);
    }

    private void notifyTabChanged(int position, int prePos) {
        PagerAdapter adapter = viewPager.getAdapter();
        checkAdapter(adapter);
        TabProvider provider = (TabProvider) adapter;
        // The provider gets the tab view now at each index, the new tab as selected and the old
        // one as unselected; the views it returns are not used.
        provider.getSelectedView(position, tabContainer, tabContainer.getTabHolder(position).tabView);
        provider.getUnselectedView(prePos, tabContainer, tabContainer.getTabHolder(prePos).tabView);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        // Only tagged views react, and the tag's string form must parse as an int or parseInt
        // throws NumberFormatException.
        final Object tag = view.getTag();
        if (null != tag) {
            int position = Integer.parseInt(String.valueOf(tag));
            Log.d("AutoTabLayout", "onClick left: " + view.getLeft());
            // selectTab runs before setCurrentItem, so the onPageSelected the pager then reports
            // finds the cursor already there and returns early.
            selectTab(position);
            if (null != viewPager) {
                viewPager.setCurrentItem(position);
            }
            if (null != onTabClickListener) {
                onTabClickListener.onTabClick(view, position);
            }
        }
    }

    /**
     * position is the page on the left and positionOffset the fraction toward the next one, so 2
     * and 0.5 put the cursor halfway between tabs 2 and 3.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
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
     * The pager's adapter must implement this; each call receives the tab view currently at that
     * position as preSelectedView.
     */
    public interface TabProvider {
        View getSelectedView(int position, ViewGroup tabContainer, View preSelectedView);

        View getUnselectedView(int position, ViewGroup tabContainer, View preSelectedView);
    }

    /** A TabProvider whose adapters name the two views the selected and the normal tab view. */
    public interface TabViewProvider extends TabProvider {
        View getSelectedTabView(int position, ViewGroup tabContainer, View preSelectedView);

        View getNormalTabView(int position, ViewGroup tabContainer, View preSelectedView);

        @Override
        default View getSelectedView(int position, ViewGroup tabContainer, View preSelectedView) {
            return getSelectedTabView(position, tabContainer, preSelectedView);
        }

        @Override
        default View getUnselectedView(int position, ViewGroup tabContainer, View preSelectedView) {
            return getNormalTabView(position, tabContainer, preSelectedView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing these lets the strip stop holding the click listener, the pager and the
        // container once it leaves the window.
        super.onDetachedFromWindow();
        onTabClickListener = null;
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
