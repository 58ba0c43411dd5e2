/*
 * A bottom-anchored dialog, as wide as the default display, holding the platform grid page, with
 * slide-in and slide-out animations. show opens the dialog, and the show listener slides the
 * content up from below. hidden slides it back down, and the hide animation's end listener then
 * dismisses the dialog. A dismissal by other means, such as the back key, fires the dismiss
 * listener, which starts the hide animation on the content too.
 */
package com.galtenor.kxqp.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ShareDialog {

    private PlatformListPage listPage;
    private View contentView;
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    private Context context;
    public Dialog dialog;

    public ShareDialog(Context context) {
        // The animations are created before the page and dialog exist; the hide listener reads the
        // dialog field only when an animation ends, by which time the constructor has set it.
        initAnimations();
        this.context = context;
        listPage = new PlatformListPage(this.context, this);
        contentView = listPage.getview();
        int resId = this.context.getResources().getIdentifier("custom_dialog_theme", "style", this.context.getPackageName());
        dialog = new Dialog(this.context, resId);
        dialog.setContentView(contentView);

        Window window = dialog.getWindow();
        resId = this.context.getResources().getIdentifier("dialogWindowAnim", "style", this.context.getPackageName());
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL); //底部居中
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width in pixels of the default display is copied into the window attributes so the
        // dialog spans the screen.
        int width = ((WindowManager) contentView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        layoutParams.width = width;
        window.setAttributes(layoutParams);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) { //退出动画
                contentView.startAnimation(hideAnimation);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) { //启动时动画
                contentView.clearAnimation();
                contentView.startAnimation(showAnimation);
            }
        });
    }

    public void show() {
        dialog.show();
    }

    /**
     * Does not dismiss at once; the dialog closes when the 300 ms hide animation ends.
     */
    public void hidden() {
        contentView.clearAnimation();
        contentView.startAnimation(hideAnimation);
    }

    private void initAnimations() {
        // Y runs from 1.0 to 0.0 of the content's own height, so the content starts one full
        // height below its place and slides up into it.
        showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f); //移动动画 有300ms
        showAnimation.setDuration(300);

        // The reverse of the show animation: Y runs from 0.0 to 1.0 of the content's own height,
        // moving it one full height down.
        hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                1.0f);
        hideAnimation.setDuration(300);


        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissing here fires the dialog's dismiss listener set in the constructor.
                dialog.dismiss();
            }
        });
    }
}
