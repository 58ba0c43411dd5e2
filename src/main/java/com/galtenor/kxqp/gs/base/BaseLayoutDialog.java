/*
 * A base dialog whose content comes from a layout id or, when getLayoutId returns -1, from a
 * layout looked up by name through ResourceUtil2. onCreate inflates it and sets it as content. It
 * then sizes the window to the display width less the left and right margins, with wrap-content
 * height and centre gravity, and hands the view to onContentReady. attached follows the window's
 * attach and detach callbacks, so callers can check isAttached before touching the dialog.
 */
package com.galtenor.kxqp.gs.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

/**
 * 基于android.app.Dialog设计的对话框
 */
public abstract class BaseLayoutDialog extends SafeDialog {
    protected Context context;
    private View contentView;
    public boolean attached = false;

    public BaseLayoutDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public BaseLayoutDialog(Context context) {
        this(context, ResourceUtil2.getThemeId(context, "pop_custom_dialog_theme"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        // -1 means no id, so the name from getLayoutName is used instead; subclasses override one
        // of the two.
        if (layoutId != -1) {
            contentView = LayoutInflater.from(context).inflate(layoutId, null);
        } else {
            contentView = ResourceUtil2.inflateLayout(getContext(), getLayoutName());
        }
        setContentView(contentView);
        WindowManager windowManager = getWindow().getWindowManager();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = getDialogWidth(windowManager);
        layoutParams.height = getDialogHeight(windowManager);
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
        // Called last, so subclasses get a view already set as content inside a sized window.
        onContentReady(contentView);
    }

    public View getContentView() {
        return contentView;
    }

    protected abstract void onContentReady(View contentView);

    protected int getDialogWidth(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        // Margins are in dp; with the defaults of 20, the width is the display width less twice
        // the pixel size of 20 dp.
        return display.getWidth() - DensityUtil.dip2px(getContext(), getLeftMargin())
                - DensityUtil.dip2px(getContext(), getRightMargin());
    }

    protected int getDialogHeight(WindowManager windowManager) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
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

    public int getLeftMargin() {
        return 20;
    }

    public int getRightMargin() {
        return 20;
    }

    protected int getLayoutId() {
        return -1;
    }

    public String getLayoutName() {
        return "";
    }
}
