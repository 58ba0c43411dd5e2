/*
 * Fades a toolbar's background in as the AppBarLayout with id appbar scrolls, turning the scroll
 * offset into a progress from 0 to 1. When the view is attached, it finds that app bar through the
 * root view and registers one listener. When it is detached, it removes that listener. The
 * listener divides the absolute offset by a range. The range is either the app bar's total scroll
 * range or, when an alpha_anchor view is given, the anchor's bottom edge measured up the view tree
 * and reduced by the collapsing layout's minimum height. The progress goes to setScrollAlpha,
 * which sets the background alpha, passes the value to the parent class and notifies an optional
 * callback.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import androidx.core.math.MathUtils;

import com.mibelor.ggspace.main.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Description: 带有滑动渐变的ToolbarView
 */
public class AlphaToolbarView extends ToolbarView {
    /**
     * Resource id of the anchor from the alpha_anchor attribute, or -1 when the attribute is
     * absent; -1 means no anchor is looked up and the full scroll range is used.
     */
    private final int anchorId;
    private ProgressCallback progressCallback;
    private AnchorOffsetListener offsetListener;

    public AlphaToolbarView(Context context) {
        this(context, null);
    }

    public AlphaToolbarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The background starts fully transparent and stays so until the first offset callback
        // sets a progress.
        backgroundView.setAlpha(0);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AlphaToolbarView);
        anchorId = ta.getResourceId(R.styleable.AlphaToolbarView_alpha_anchor, -1);
        ta.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 添加到AppBarLayout并监听AppBarLayout的滑动
        View appbar = getRootView().findViewById(R.id.appbar);
        if (appbar instanceof AppBarLayout) {
            // The listener is built only once, so the anchor is looked up at the first attach, and
            // later attaches register the same instance again.
            if (offsetListener == null) {
                View anchor = null;
                if (anchorId != -1) {
                    anchor = getRootView().findViewById(anchorId);
                }
                Log.e("ToolbarView", "onAttachedToWindow: " + anchor + " - " + anchorId);
                offsetListener = new AnchorOffsetListener(anchor);
            }
            ((AppBarLayout) appbar).addOnOffsetChangedListener(offsetListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 移除AppBarLayout监听
        View appbar = getRootView().findViewById(R.id.appbar);
        // Removal repeats the same root lookup; if no AppBarLayout is found at detach time,
        // nothing is removed.
        if (offsetListener != null && appbar instanceof AppBarLayout) {
            ((AppBarLayout) appbar).removeOnOffsetChangedListener(offsetListener);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setScrollAlpha(float alpha) {
        // 渐变背景
        backgroundView.setAlpha(alpha);
        super.setScrollAlpha(alpha);
        if (progressCallback != null) progressCallback.onProgressChanged(alpha);
    }

    public void setProgressCallback(ProgressCallback callback) {
        this.progressCallback = callback;
    }

    private class AnchorOffsetListener implements AppBarLayout.OnOffsetChangedListener {
        private final View anchorView;

        private AnchorOffsetListener(View anchorView) {
            this.anchorView = anchorView;
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            float offsetRange;
            if (anchorView == null) {
                // 未设置锚地址时，使用AppBarLayout滚动的最大值
                offsetRange = appBarLayout.getTotalScrollRange();
            } else {
                // 设置了锚地址时，测量锚的位置
                offsetRange = measureOffset(anchorView);
            }
            // An offset of 0 gives 0 directly without dividing. Example: an offset of -150 with a
            // range of 300 gives 0.5, and -450 is clamped to 1. A zero range with a non-zero
            // offset divides to infinity, which clamps to 1.
            float progress = verticalOffset == 0 ? 0f : MathUtils.clamp(Math.abs(verticalOffset) / offsetRange, 0f, 1f);
            setScrollAlpha(progress);
        }

        private int measureOffset(View anchorView) {
            if (anchorView != null) {
                // Walks up the parents adding each top until it reaches a CollapsingToolbarLayout.
                // Example: an anchor bottom of 120 in a parent at top 40 gives 160, and a minimum
                // height of 56 leaves 104. Without such a layout, the sum runs up to the root.
                int offset = anchorView.getBottom();
                ViewParent parent = anchorView.getParent();
                // 只向上查找，不处理左右
                while (parent != null && parent instanceof View && !(parent instanceof CollapsingToolbarLayout)) {
                    offset += ((View) parent).getTop();
                    parent = parent.getParent();
                }
                if (parent instanceof CollapsingToolbarLayout) {
                    // 除去CollapsingToolbarLayout折叠后的最小高度
                    offset -= ((CollapsingToolbarLayout) parent).getMinimumHeight();
                }
                return offset;
            } else {
                return 0;
            }
        }
    }

    /**
     * Receives the same value that was just applied as the background alpha.
     */
    public interface ProgressCallback {
        void onProgressChanged(float progress);
    }
}
