/*
 * Presents a modal two-button confirmation over an Activity, with the title, body and button
 * labels given as string resource ids. The static show() stores those ids and the callback on a
 * new instance. onCreate then inflates the layout, fills the whole window with a 0.5 dim, and
 * binds text and clicks in that order. The left button and the back key report onLeft. The right
 * button locks both buttons and hands the callback dialogActions, whose onConfirm closes the
 * dialog and whose onReset unlocks the buttons.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.util.DensityUtil;

/**
 * 选择对话框
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView introView;
    private Button leftButton;
    private Button rightButton;

    /**
     * These are read only in bindData during onCreate, so they must be set before show() and hold
     * valid string ids.
     */
    private int titleRes;
    private int introRes;
    private int leftTextRes;
    private int rightTextRes;
    private ConfirmCallback callback;

    /**
     * Private so that instances come only from show(). Outside touches do not close the dialog,
     * which leaves the buttons and the back key as the ways out.
     */
    private ConfirmDialog(Activity activity) {
        super(activity, R.style.theme_dialog_bg_transparent);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm, null));
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            StatusBarHelper.setupWindow(window);
            window.setDimAmount(0.5f);
        }

        initViews();
        bindData();
        bindClicks();
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        introView = findViewById(R.id.tv_intro);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
        // Caps the body text at three quarters of the screen height; on a 2000 px tall screen that
        // is 1500 px.
        introView.setMaxHeight((int) (DensityUtil.getScreenSize(getContext()).y * 0.75));
    }

    private void bindData() {
        titleView.setText(titleRes);
        introView.setText(introRes);
        leftButton.setText(leftTextRes);
        rightButton.setText(rightTextRes);
    }

    private void bindClicks() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Back reports onLeft, like the left button, and then falls through to the default handling,
     * which cancels the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.callback != null) {
                this.callback.onLeft();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v == leftButton) {
            if (this.callback != null) {
                this.callback.onLeft();
            }
            dismiss();
        } else if (v == rightButton) {
            // Disabling the right button first blocks a double tap from submitting twice. The left
            // button is locked only when a callback will receive dialogActions to unlock or close
            // the dialog.
            rightButton.setEnabled(false);
            if (this.callback != null) {
                leftButton.setEnabled(false);
                this.callback.onRight(dialogActions);
            }
        }
    }

    public static void show(Context context, int titleRes, int introRes,
                            int leftTextRes, int rightTextRes, ConfirmCallback callback) {
        Activity activity = ActivityUtils.toActivity(context);
        if (ActivityUtils.isActivityFinished(activity)) {
            Log.e("ConfirmDialog", "show: context is not Activity or not active." + context);
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.titleRes = titleRes;
        dialog.introRes = introRes;
        dialog.leftTextRes = leftTextRes;
        dialog.rightTextRes = rightTextRes;
        dialog.callback = callback;
        dialog.show();
    }

    /**
     * The isShowing() checks let the callback reply late, after the dialog is gone, without acting
     * on it.
     */
    private final OneEditDialog.ButtonCallback dialogActions = new OneEditDialog.ButtonCallback() {
        @Override
        public void onConfirm() {
            if (isShowing()) {
                dismiss();
            }
        }

        @Override
        public void onReset() {
            if (isShowing()) {
                leftButton.setEnabled(true);
                rightButton.setEnabled(true);
            }
        }
    };

    /**
     * A class with empty defaults rather than an interface, so callers override only the side they
     * need.
     */
    public static class ConfirmCallback {
        public void onRight(OneEditDialog.ButtonCallback dialogActions) {}
        public void onLeft() {}
    }
}
