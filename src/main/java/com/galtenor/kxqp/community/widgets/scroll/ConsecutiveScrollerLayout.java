package com.galtenor.kxqp.community.widgets.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 连续滚动布局：子 View 竖直排成一列，作为一个整体滚动(列表子 View 展开全部条目)，并回调竖直滚动变化
 */
public class ConsecutiveScrollerLayout extends NestedScrollView {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_SCROLLING = 1;

    /**
     * scrollState 为 SCROLL_STATE_IDLE 表示滚动已停止
     */
    public interface OnVerticalScrollChangeListener {
        void onVerticalScrollChange(View v, int scrollY, int oldScrollY, int scrollState);
    }

    private LinearLayout content;
    private OnVerticalScrollChangeListener scrollChangeListener;
    private final Runnable idleCheck = new Runnable() {
        @Override
        public void run() {
            if (scrollChangeListener != null) {
                scrollChangeListener.onVerticalScrollChange(ConsecutiveScrollerLayout.this, getScrollY(), getScrollY(),
                        SCROLL_STATE_IDLE);
            }
        }
    };

    public ConsecutiveScrollerLayout(Context context) {
        this(context, null);
    }

    public ConsecutiveScrollerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
    }

    @Override
    public void addView(View child) {
        addView(child, -1, child.getLayoutParams());
    }

    @Override
    public void addView(View child, int index) {
        addView(child, index, child.getLayoutParams());
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        addView(child, -1, params);
    }

    /**
     * Every child goes into one vertical column, the only direct child of this scroll view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (content == null) {
            content = new LinearLayout(getContext());
            content.setOrientation(LinearLayout.VERTICAL);
            super.addView(content, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (child instanceof RecyclerView) {
            child.setNestedScrollingEnabled(false);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (params instanceof MarginLayoutParams) {
            lp.setMargins(((MarginLayoutParams) params).leftMargin, ((MarginLayoutParams) params).topMargin,
                    ((MarginLayoutParams) params).rightMargin, ((MarginLayoutParams) params).bottomMargin);
        }
        content.addView(child, index < 0 ? -1 : Math.min(index, content.getChildCount()), lp);
    }

    public void setOnVerticalScrollChangeListener(OnVerticalScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    /**
     * 滚动到指定子 View 的顶部
     */
    public void scrollToChild(View child) {
        int top = 0;
        View view = child;
        while (view != null && view != this) {
            top += view.getTop();
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        smoothScrollTo(0, top);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onVerticalScrollChange(this, t, oldt, SCROLL_STATE_SCROLLING);
            removeCallbacks(idleCheck);
            postDelayed(idleCheck, 100);
        }
    }
}
