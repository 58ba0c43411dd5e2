/*
 * A full-width, wrap-height popup around a caller-supplied layout that must contain an edt_comment
 * EditText. showAtBottom focuses that field and shows the window against the bottom edge. Unless
 * the activity's soft input mode reads as visible, it then opens the keyboard after a delay.
 * dismiss hides the keyboard before closing. The context must be an Activity, because
 * isKeyboardShown casts it.
 */
package com.galtenor.game.collection.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galtenor.game.collection.R;

import java.util.Timer;
import java.util.TimerTask;

public class CommentInputPopup extends PopupWindow {
    protected Context context;
    protected int paddingDp = 24;
    protected int textSizeDp = 14;
    private boolean pendingKeyboard = false;
    private EditText commentInput;

    public CommentInputPopup(Context context, View contentView) {
        this.context = context;

        // The lookup uses the given view directly, so the layout must include edt_comment or the
        // keyboard calls later receive null.
        commentInput = contentView.findViewById(R.id.edt_comment);

        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        setAnimationStyle(R.style.collection_pop_window_animation);
        // A translucent black background drawable is set on the popup window.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    /**
     * Shows the soft keyboard 200ms after showing, which gives the popup window time to attach
     * and take focus first. The task runs on a Timer thread, not the main thread.
     */
    private void showKeyboardDelayed() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(commentInput, 0);
                // Cancelling after the single run ends the Timer's thread instead of leaving it
                // idle.
                timer.cancel();
            }
        }, 200);
    }

    public Context getContext() {
        return context;
    }

    private boolean isKeyboardShown() {
        // The whole mode value is compared, so this is true only when the mode equals
        // STATE_VISIBLE exactly, with no adjust flags alongside it.
        return ((Activity) context).getWindow().getAttributes().softInputMode
                == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
    }

    public void showAtBottom(View parentLayoutView) {
        // Focus is requested before showing so the field is the keyboard's target once the delayed
        // call fires.
        commentInput.requestFocus();
        showAtLocation(parentLayoutView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        if (!isKeyboardShown()) {
            showKeyboardDelayed();
        }
    }

    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before super.dismiss, while the content view still holds its
        // window token.
        imm.hideSoftInputFromWindow(getContentView().getWindowToken(), 0);
        super.dismiss();
    }
}
