package com.galtenor.kxqp.gs.discover.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 兼容 MotionLayout 的下拉刷新：内容里的 MotionLayout 没有回到起始状态时，视为内容还能向上滚动，不触发刷新
 */
public class FixMLSwipeRefreshLayout extends SwipeRefreshLayout {

    public FixMLSwipeRefreshLayout(Context context) {
        super(context);
    }

    public FixMLSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        MotionLayout motionLayout = findMotionLayout(this);
        if (motionLayout != null && motionLayout.getProgress() > 0f) {
            return true;
        }
        return super.canChildScrollUp();
    }

    private static MotionLayout findMotionLayout(View view) {
        if (view instanceof MotionLayout) {
            return (MotionLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MotionLayout found = findMotionLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
