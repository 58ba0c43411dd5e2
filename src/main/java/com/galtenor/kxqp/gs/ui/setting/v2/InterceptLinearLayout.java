/*
 * A LinearLayout that claims every touch event, so each gesture goes to the layout's own
 * onTouchEvent and never reaches its children.
 */
package com.galtenor.kxqp.gs.ui.setting.v2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 拦截所有触摸事件，使子View的点击不生效
 */
public class InterceptLinearLayout extends LinearLayout {

    public InterceptLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /* 截获点击事件 */
        return true;
    }
}
