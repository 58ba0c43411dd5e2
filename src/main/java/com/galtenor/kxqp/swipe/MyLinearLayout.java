/*
 * Removes itself from the application's WindowManager when a back key event is dispatched to it.
 */
package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {

    public MyLinearLayout(Context context) {
        super(context);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Both the down and the up event of the back key match; if the view has already been
            // removed, the catch in dismiss absorbs the resulting exception.
            dismiss();
        }
        // The event is still passed on after removal, so the return value comes from LinearLayout.
        return super.dispatchKeyEvent(event);
    }

    public final void dismiss() {
        WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // removeView throws if this view was not added through this WindowManager; the exception
        // is logged instead of propagated.
        try {
            wm.removeView(this);
        } catch (Exception e) {
            Log.e("MyLinearLayout", e.getLocalizedMessage());
        }
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
