/*
 * A fixed-size modal progress dialog: the constructor inflates a layout holding a title and a
 * progress wheel and sets the window background, and onCreate later sizes the window to 82 by 82
 * dp, installs that view and blocks the back key. setMessage shows the dialog and then sets the
 * title text, so callers use it in place of show(). The attach and detach callbacks keep a flag
 * that isAttached reports, so callers can tell whether the window is on screen.
 */
package com.galtenor.user.account.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.gs.view.progressbar.ProgressWheel;
import com.galtenor.user.account.R;

public class LoadingDialog extends Dialog {
    private TextView titleView;
    private View loadingView;
    private int heightDp = 82;
    private int widthDp = 82;
    /**
     * Set by onAttachedToWindow and cleared by onDetachedFromWindow; it is read only through
     * isAttached.
     */
    private boolean attached = false;

    public LoadingDialog(final Context context) {
        super(context, R.style.account_theme_dialog_no_title2);
        try {
            initView(context);
        } catch (Exception e) {}
    }

    private void initView(Context context) {
        loadingView = LayoutInflater.from(context).inflate(R.layout.account_dialog_loading_progress, null, false);
        titleView = loadingView.findViewById(R.id.title);
        // With outside touches ignored here and the back key consumed in onCreate, the dialog
        // closes only when code dismisses it.
        setCanceledOnTouchOutside(false);
        Drawable drawable = context.getResources().getDrawable(R.drawable.account_bg_dialog_loading_progress);
        getWindow().setBackgroundDrawable(drawable);
        ProgressWheel progressWheel = loadingView.findViewById(R.id.progress);
        progressWheel.setBarColor(Color.rgb(15, 157, 88));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Context context = getContext();
            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the back key so it cannot cancel the dialog; every
                    // other key falls through to default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            // On a density 2.0 screen, 82 dp becomes (int)(164 + 0.5) = 164 px for each side.
            int width = dpToPx(context, widthDp);
            int height = dpToPx(context, heightDp);

            WindowManager.LayoutParams lay = getWindow().getAttributes();
            lay.width = width;
            lay.height = height;

            // The content view gets the same pixel size as the window, so the layout fills it
            // exactly.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            setContentView(loadingView, params);
        } catch (Exception e) {
        }
    }

    public void setMessage(String message) {
        try {
            // Because show() runs before the text is set, calling this on a dialog already showing
            // only updates the title.
            show();
            if (titleView != null) {
                titleView.setText(message);
            }
        } catch (Exception e) {
        }
    }

    private int dpToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 10 dp
        // at density 1.33 gives 13.3 + 0.5 = 13.8, cast to 13.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    public boolean isAttached() {
        return attached;
    }
}
