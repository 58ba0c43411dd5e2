package com.galtenor.kxqp.gs.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

/**
 * Dialog built from one layout: subclasses name the layout (getLayoutId or getLayoutName) and
 * fill its views in initView. The window is as wide as getDialogWidth, by default the screen
 * less the left and right margins.
 */
public abstract class CommonDialog extends Dialog {
    protected Context mContext;
    private View contentView;
    private boolean attachToWindow = false;

    public CommonDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        setContentView(contentView);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getDialogWidth((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        initView(contentView);
    }

    /**
     * 对话框的布局，默认按 getLayoutName 查找
     */
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(getContext(), getLayoutName());
    }

    public String getLayoutName() {
        return null;
    }

    protected abstract void initView(View view);

    protected int getDialogWidth(WindowManager windowManager) {
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        return screenWidth - getMarginLeft() - getMarginRight();
    }

    public int getMarginLeft() {
        return dp(36);
    }

    public int getMarginRight() {
        return dp(36);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachToWindow = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachToWindow = false;
    }

    public boolean isAttachToWindow() {
        return attachToWindow;
    }

    /**
     * True when the hosting activity is finishing or gone, so the dialog can no longer be shown.
     */
    public boolean isDestroyed() {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    /**
     * Button callback of the dialogs built on {@link BaseDialog}.
     */
    public interface CallbackPlus extends BaseDialog.DialogCallback {
    }
}
