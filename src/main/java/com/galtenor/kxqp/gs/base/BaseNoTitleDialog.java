/*
 * A base for dialogs that inflate getLayoutRes and configure their window from overridable hooks.
 * By default the width is the screen width less 35 dp on each side, the height wraps content, the
 * gravity is centre, the background is transparent, and the window animation is a style found by
 * name. onCreate applies these, sets the cancel flags, and finally calls initViews, where
 * findViewByName can resolve child views.
 */
package com.galtenor.kxqp.gs.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

/**
 * 基于android.app.Dialog设计的对话框
 */
public abstract class BaseNoTitleDialog extends SafeDialog {
    protected Context context;
    protected View contentView;
    protected int screenWidth;


    public BaseNoTitleDialog(Context context) {
        this(context, ResourceUtil2.getThemeId(context, "theme_dialog_no_title2"));
    }

    public BaseNoTitleDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(context).inflate(getLayoutRes(), null);
        setContentView(contentView);
        // Must be recorded before getDialogWidth is called, since that method reads it; it is 0
        // before onCreate.
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = getDialogWidth();
        layoutParams.height = getDialogHeight();
        layoutParams.gravity = getGravity();
        getWindow().setBackgroundDrawable(getWindowBackground());
        getWindow().setAttributes(layoutParams);
        int animRes = ResourceUtil2.getAnimStyleId(context, getAnimName());
        getWindow().setWindowAnimations(animRes);
        setCancelable(isCancelable());
        setCanceledOnTouchOutside(isCanceledOnOutside());
        initViews();
    }

    protected <V extends View> V findViewByName(String name){
        // The id is resolved by name at run time, and the generic return type lets callers assign
        // without a cast.
        return findViewById(ResourceUtil2.getViewId(context,name));
    }

    public int getDialogWidth() {
        float screenPadding = 35.0F;
        // Example: a 1080-pixel screen at density 3 gives 1080 - 105 * 2 = 870.
        return screenWidth - DensityUtil.dip2px(context, screenPadding) * 2;
    }

    protected abstract void initViews();

    public abstract int getLayoutRes();

    public int getDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public boolean isCancelable() {
        return true;
    }

    public boolean isCanceledOnOutside() {
        return true;
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    public Drawable getWindowBackground() {
        // Colour 0 is fully transparent, so only the layout's own background shows.
        return new ColorDrawable(0);
    }

    public String getAnimName() {
        return "dialogPropAnim";
    }
}
