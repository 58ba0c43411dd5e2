/*
 * Shows a full-width comment input popup at the bottom of an anchor's window and raises the soft
 * keyboard for it. show() focuses the EditText and displays the popup. Unless the Activity window
 * already asks for a visible keyboard, it then posts a keyboard toggle to the main thread 100 ms
 * later. dismiss() cancels that pending toggle and hides the keyboard before closing. The context
 * must be an Activity, because the soft-input check casts it.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.mibelor.ggspace.main.R;

/***
 * 描述：评论的弹窗
 */
public class CommentPopupWindow extends PopupWindow {
    protected Context context;

    private final EditText commentInput;
    /**
     * Created lazily on the first scheduled toggle and bound to the main looper.
     */
    private Handler handler;

    public CommentPopupWindow(Context context, View view) {
        this.context = context;
        commentInput = view.findViewById(R.id.edt_comment);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.pop_window_animation);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        setBackgroundDrawable(dw);
    }

    /**
     * Does nothing when no toggle was ever scheduled, so dismiss() works even if show() never ran.
     */
    private void cancelKeyboardToggle() {
        try {
            if (handler != null) {
                handler.removeCallbacks(toggleKeyboardTask);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Removing any pending toggle first means two show() calls within 100 ms give one toggle, not
     * two toggles that would open and then close the keyboard.
     */
    private void scheduleKeyboardToggle() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        } else {
            handler.removeCallbacks(toggleKeyboardTask);
        }

        handler.postDelayed(toggleKeyboardTask, 100);
    }

    private final Runnable toggleKeyboardTask = new Runnable() {
        @Override
        public void run() {
            ((InputMethodManager) CommentPopupWindow.this.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                    .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    };

    public Context getContext() {
        return context;
    }

    /**
     * The mask keeps only the state bits, so a mode of SOFT_INPUT_STATE_VISIBLE combined with
     * SOFT_INPUT_ADJUST_RESIZE still matches.
     */
    private boolean isSoftInputStateVisible() {
        return (((Activity) context).getWindow().getAttributes().softInputMode
                & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE) == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
    }

    public void show(View anchor) {
        commentInput.requestFocus();
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        if (isSoftInputStateVisible()) return;
        scheduleKeyboardToggle();
    }

    /**
     * The keyboard is hidden using the content view's window token while the popup is still shown,
     * before super.dismiss() detaches it.
     */
    @Override
    public void dismiss() {
        cancelKeyboardToggle();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getContentView().getWindowToken(), 0);
        super.dismiss();
    }
}
