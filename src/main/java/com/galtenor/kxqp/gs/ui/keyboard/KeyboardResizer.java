/*
 * Shrinks a full-screen activity's content view to the area the soft keyboard leaves visible, and
 * restores it afterwards. attach registers a global layout listener on the content's first child.
 * On each layout pass the visible height is measured, and when it changes the child's layout
 * height is set to that height or back to the height seen on the first pass.
 */
package com.galtenor.kxqp.gs.ui.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 解决全屏activity的键盘覆盖弹窗问题
 */
public class KeyboardResizer {

    private boolean firstLayout = true;
    private int initialHeight = 0;
    private int currentHeight;
    private int previousHeight;

    private Activity activity;
    private View contentView;
    private FrameLayout.LayoutParams layoutParams;

    /**
     * No reference is returned; the listener registered in the constructor keeps the instance
     * reachable through the view tree.
     */
    public static void attach(Activity activity) {
        new KeyboardResizer(activity);
    }

    private KeyboardResizer(Activity activity)
    {
        this.activity = activity;

        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        ViewTreeObserver vto = contentView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                adjustLayout();
            }
        });
        layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustLayout() {
        // The first pass records the full height before any keyboard appears, which is later used
        // to restore the layout.
        if(firstLayout){
            initialHeight = contentView.getHeight();
            firstLayout = false;
        }
        currentHeight = computeVisibleHeight();
        // An unchanged height skips the work, which also keeps the requestLayout below from
        // triggering endless resizing on the pass it causes.
        if (currentHeight == previousHeight)
            return;

        int screenHeight = contentView.getRootView().getHeight();
        int heightDiff = screenHeight - currentHeight;
        // Hiding more than a quarter of the screen counts as a keyboard. With a screen of 2000 and
        // 1200 visible, 800 > 500, so the height becomes 1200; with 1950 visible the difference is
        // 50 and the initial height returns.
        if (heightDiff > (screenHeight / 4)) {
            layoutParams.height = screenHeight - heightDiff;
        } else {
            layoutParams.height = initialHeight;
        }
        contentView.requestLayout();
        previousHeight = layoutParams.height;
    }

    private int computeVisibleHeight() {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;

        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // From API 19 the status bar height, taken from the decor frame's top, is added back: a
        // frame from 60 to 1260 gives 1200 + 60 = 1260.
        if (Build.VERSION.SDK_INT >= 19) {
            return r.bottom - r.top + statusBarHeight;
        } else {
            return r.bottom - r.top;
        }
    }
}
