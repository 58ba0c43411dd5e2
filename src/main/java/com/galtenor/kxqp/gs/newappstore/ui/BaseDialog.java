/*
 * A base for dialogs: onCreate inflates the subclass layout, sets it as content and records the
 * screen width. It then configures the window from overridable hooks for width, height, gravity,
 * background, animation and cancel behaviour, and calls setupViews last. The one-argument
 * constructor resolves its theme by name through ResourceUtil2.
 */
package com.galtenor.kxqp.gs.newappstore.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public abstract class BaseDialog extends Dialog {

    /**
     * Kept for layout inflation and the resource lookups that onCreate and the hooks make.
     */
    protected Context context;
    protected View contentView;
    /**
     * Set in onCreate before the window hooks run, and 0 until then, so getDialogWidth depends on
     * onCreate having reached this point.
     */
    protected int screenWidth;

    public BaseDialog(Context context) {
        this(context, ResourceUtil2.getThemeId(context, "theme_dialog_no_title2"));
    }

    public BaseDialog(Context context, int themeId) {
        super(context, themeId);

        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent, so the root's XML layout params are not applied; the window
        // size comes from the hooks below instead.
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setContentView(contentView);
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = getDialogWidth();
        layoutParams.height = getDialogHeight();
        layoutParams.gravity = getGravity();
        getWindow().setBackgroundDrawable(getWindowBackground());
        // The modified attributes take effect only once they are written back to the window.
        getWindow().setAttributes(layoutParams);
        getWindow().setWindowAnimations(ResourceUtil2.getStyleId(context, getAnimationName()));

        setCancelable(isCancelable());
        setCanceledOnTouchOutside(isCanceledOnTouchOutside());

        // Runs last, so subclasses can rely on contentView existing and the window being
        // configured.
        setupViews();
    }

    /**
     * 设置界面控件
     */
    protected abstract void setupViews();

    /**
     * 获取dialog布局id
     * @return dialog布局id
     */
    public abstract int getLayoutId();

    /**
     * 获取dialog宽度
     * @return dialog宽度
     */
    public int getDialogWidth() {
        // Leaves two side margins of the dip2px value of 35; for example, with a width of 1080 and
        // a value of 105, the result is 1080 - 210 = 870.
        return screenWidth - DensityUtil.dip2px(context, 35.0F) * 2;
    }

    /**
     * 获取dialog高度
     * @return dialog高度
     */
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 设置dialog是否可取消
     */
    public boolean isCancelable() {
        return true;
    }

    /**
     * 设置点击外围区域是是否取消
     */
    public boolean isCanceledOnTouchOutside() {
        return true;
    }

    /**
     * 获取Gravity
     */
    public int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * 获取出现动画
     */
    public String getAnimationName() {
        return "dialogPropAnim";
    }

    /**
     * 获取窗口背景效果
     */
    public Drawable getWindowBackground() {
        // Transparent, so only what the inflated layout draws is visible.
        return new ColorDrawable(Color.TRANSPARENT);
    }
}
