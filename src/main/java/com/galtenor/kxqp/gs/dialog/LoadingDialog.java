/*
 * Shows a modal progress dialog, a theme-tinted spinning wheel above a title line, that the back
 * key cannot close. The constructor inflates the layout named "add_game_load_progress" and tints
 * both views, and onCreate then sizes the window and content to width × height in dp. setSize
 * therefore has effect only before the first show. The attached flag follows the window's attach
 * and detach callbacks, and showWithMessage shows the dialog and then sets its title.
 */
package com.galtenor.kxqp.gs.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.SafeDialog;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.progressbar.ProgressWheel;

public class LoadingDialog extends SafeDialog {
    private TextView titleView;
    /**
     * Given in dp, not pixels; onCreate converts them once, so later changes to them are ignored.
     */
    private int width = 82;
    private int height = 82;
    private View contentView;

    public LoadingDialog(Context te) {
        super(te, R.style.theme_dialog_no_title2);
        // Any failure during setup is swallowed; titleView may then be null, which the title
        // setters check for.
        try {
            initView(te);
        } catch (Exception e) {
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private void initView(Context te) {
        contentView = LayoutInflater.from(te).inflate(ResourceUtil2.getLayoutId(te, "add_game_load_progress"), null, false);
        titleView = contentView.findViewById(ResourceUtil2.getId(te, "title"));
        this.setCanceledOnTouchOutside(false);
        Drawable dr = te.getResources().getDrawable(ResourceUtil2.getDrawableId(te, "shape_add_game_progress"));
        // The window's background comes from the drawable named "shape_add_game_progress" rather
        // than from the theme.
        this.getWindow().setBackgroundDrawable(dr);
        ProgressWheel view = contentView.findViewById(ResourceUtil2.getId(te, "progress"));
        view.setBarColor(ThemeColors.primaryColor);
        titleView.setTextColor(ThemeColors.primaryColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Context context = getContext();
            this.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Returning true consumes the back key, so only code can close the dialog.
                        return true;
                    }
                    return false;
                }
            });

            int dpHeight = DensityUtil.dpToPx(context, height);
            int dpWidth = DensityUtil.dpToPx(context, width);
            // The window attributes are changed in place so that the window and the content view
            // get the same pixel size.
            WindowManager.LayoutParams l = this.getWindow().getAttributes();
            l.width = dpWidth;
            l.height = dpHeight;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpWidth, dpHeight);
            this.setContentView(contentView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only between attach and detach to a window; it is public, so other code can also write
     * it.
     */
    public boolean attached = false;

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

    public void showWithMessage(String message) {
        try {
            // show runs first so the views exist and are attached; the title is then set, and any
            // exception is printed rather than thrown.
            show();
            LogUtil2.debug("CustomPsDialog", "title : " + titleView + " content : " + message);
            if (titleView != null) {
                titleView.setText(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置提示窗的标题
     *
     * @param title 标题文字
     */
    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

}
