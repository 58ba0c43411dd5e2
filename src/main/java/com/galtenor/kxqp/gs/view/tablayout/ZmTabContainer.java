package com.galtenor.kxqp.gs.view.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of tabs inside ZmTabLayout / ZmTabLayout2, with the cursor drawn under the current tab.
 * Tab views come from the pager adapter's TabProvider; each is tagged with its index (as text)
 * and routes taps to the layout. The cursor is as wide as cursorWidth (or the tab), cursorHeight
 * high (2dp when unset) and lifted altitude px from the bottom; it follows page swipes.
 */
public class ZmTabContainer extends LinearLayout {

    /** A tab's view. */
    public static class TabHolder {
        public View tabView;
        public int position;

        TabHolder(View tabView, int position) {
            this.tabView = tabView;
            this.position = position;
        }
    }

    private final List<TabHolder> tabHolders = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int cursorWidth;
    private int cursorHeight;
    private int altitude;
    private int parentWidth;
    private int cursorPos;
    private int scrollPosition = -1;
    private float scrollOffset;
    private int extraOffset;
    private boolean childMeasured;
    // Image cursor mode: a rounded pill behind the current tab instead of the bar under it.
    private boolean useImageCursor;
    private int imageCursorMargin;
    private float imageCursorRadius;
    private int[] tabStartColors;
    private int[] tabEndColors;
    private final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageCursorRect = new RectF();

    public ZmTabContainer(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        paint.setColor(0xFFFFFFFF);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setWidth(int width) {
        cursorWidth = width;
    }

    public void setHeight(int height) {
        cursorHeight = height;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public void setUseImageCursor(boolean useImageCursor) {
        this.useImageCursor = useImageCursor;
        invalidate();
    }

    /** Pixels left free on each side of the tab by the image cursor. */
    public void setImageCursorMargin(int margin) {
        imageCursorMargin = margin;
        invalidate();
    }

    public void setImageCursorRadius(float radius) {
        imageCursorRadius = radius;
        invalidate();
    }

    /**
     * The image cursor under tab i runs from startColors[i] (left) to endColors[i] (right); a tab
     * beyond either array gets the cursor colour.
     */
    public void setTabColors(int[] startColors, int[] endColors) {
        tabStartColors = startColors;
        tabEndColors = endColors;
        invalidate();
    }

    public void setParentWidth(int parentWidth) {
        this.parentWidth = parentWidth;
    }

    public void setChildMeasured(boolean childMeasured) {
        this.childMeasured = childMeasured;
    }

    /** Tabs of a ViewPager whose adapter is a ZmTabLayout.TabProvider. */
    public void bindPagerTabs(PagerAdapter adapter, OnClickListener listener) {
        ZmTabLayout.TabProvider provider = (ZmTabLayout.TabProvider) adapter;
        removeTabs();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = i == cursorPos ? provider.getSelectedView(i, this, null) : provider.getUnselectedView(i, this, null);
            addTab(view, i, listener);
        }
        childMeasured = true;
    }

    /** Tabs of a ViewPager2 whose adapter is a ZmTabLayout2.TabProvider. */
    public void bindRecyclerTabs(RecyclerView.Adapter adapter, OnClickListener listener) {
        ZmTabLayout2.TabProvider provider = (ZmTabLayout2.TabProvider) adapter;
        removeTabs();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View view = i == cursorPos ? provider.getSelectedView(i, this, null) : provider.getUnselectedView(i, this, null);
            addTab(view, i, listener);
        }
        childMeasured = true;
    }

    private void removeTabs() {
        removeAllViews();
        tabHolders.clear();
    }

    private void addTab(View view, int position, OnClickListener listener) {
        view.setTag(String.valueOf(position));
        view.setOnClickListener(listener);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabHolders.add(new TabHolder(view, position));
    }

    public TabHolder getTabHolder(int position) {
        return tabHolders.get(position);
    }

    /**
     * Selects the tab as a tap on it does, so the tab layout also moves its pager there. Before the
     * tabs are bound it only places the cursor, and binding builds that tab selected.
     */
    public void setInitialPosition(int position) {
        if (position >= 0 && position < tabHolders.size()) {
            tabHolders.get(position).tabView.performClick();
        } else {
            setCursorPos(position);
        }
    }

    public int getCursorPos() {
        return cursorPos;
    }

    public void setCursorPos(int position) {
        cursorPos = position;
        scrollPosition = -1;
        extraOffset = 0;
        invalidate();
    }

    /** Shifts the cursor by this many pixels from its tab. */
    public void moveCursor(int moveDistance) {
        extraOffset = moveDistance;
        invalidate();
    }

    /** Places the cursor between tab position and the next one, offset (0..1) of the way. */
    public void scrollCursor(int position, float offset) {
        scrollPosition = position;
        scrollOffset = offset;
        invalidate();
    }

    /** How far the tab's centre is from the centre of the visible part of the scrolling parent. */
    public int getCenterXDiff(int position) {
        if (position < 0 || position >= tabHolders.size()) {
            return 0;
        }
        View tab = tabHolders.get(position).tabView;
        int tabCenter = tab.getLeft() + tab.getWidth() / 2;
        int scrollX = getParent() instanceof View ? ((View) getParent()).getScrollX() : 0;
        return tabCenter - (scrollX + parentWidth / 2);
    }

    private float cursorCenter(int position) {
        View tab = tabHolders.get(position).tabView;
        return tab.getLeft() + tab.getWidth() / 2f;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (useImageCursor) {
            // The pill goes under the tab views, so it is drawn first.
            drawImageCursor(canvas);
            super.dispatchDraw(canvas);
            return;
        }
        super.dispatchDraw(canvas);
        if (tabHolders.isEmpty() || cursorPos < 0 || cursorPos >= tabHolders.size()) {
            return;
        }
        float center = cursorCenter(cursorPos);
        int tabWidth = tabHolders.get(cursorPos).tabView.getWidth();
        if (scrollPosition >= 0 && scrollPosition < tabHolders.size()) {
            center = cursorCenter(scrollPosition);
            if (scrollPosition + 1 < tabHolders.size()) {
                center += (cursorCenter(scrollPosition + 1) - center) * scrollOffset;
            }
        }
        center += extraOffset;
        float width = cursorWidth > 0 ? cursorWidth : tabWidth;
        float height = cursorHeight > 0 ? cursorHeight : 2 * getResources().getDisplayMetrics().density;
        float bottom = getHeight() - altitude;
        canvas.drawRect(center - width / 2, bottom - height, center + width / 2, bottom, paint);
    }

    /**
     * The full-height pill of image cursor mode: the current tab less imageCursorMargin on each side.
     * While the pager scrolls, its edges slide toward the next tab and it takes the colours of the
     * nearer one.
     */
    private void drawImageCursor(Canvas canvas) {
        if (tabHolders.isEmpty() || cursorPos < 0 || cursorPos >= tabHolders.size()) {
            return;
        }
        int colorPos = cursorPos;
        View tab = tabHolders.get(cursorPos).tabView;
        float left = tab.getLeft();
        float right = tab.getRight();
        if (scrollPosition >= 0 && scrollPosition < tabHolders.size()) {
            colorPos = scrollPosition;
            tab = tabHolders.get(scrollPosition).tabView;
            left = tab.getLeft();
            right = tab.getRight();
            if (scrollPosition + 1 < tabHolders.size()) {
                View next = tabHolders.get(scrollPosition + 1).tabView;
                left += (next.getLeft() - left) * scrollOffset;
                right += (next.getRight() - right) * scrollOffset;
                if (scrollOffset > 0.5f) {
                    colorPos = scrollPosition + 1;
                }
            }
        }
        imageCursorRect.set(left + extraOffset + imageCursorMargin, 0, right + extraOffset - imageCursorMargin, getHeight());
        Paint fill = paint;
        if (tabStartColors != null && tabEndColors != null && colorPos < tabStartColors.length && colorPos < tabEndColors.length) {
            gradientPaint.setShader(new LinearGradient(imageCursorRect.left, 0, imageCursorRect.right, 0,
                    tabStartColors[colorPos], tabEndColors[colorPos], Shader.TileMode.CLAMP));
            fill = gradientPaint;
        }
        canvas.drawRoundRect(imageCursorRect, imageCursorRadius, imageCursorRadius, fill);
    }
}
