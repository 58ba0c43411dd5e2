/*
 * Full-screen dialog that shows a bitmap enlarged, zooms it out and dismisses on tap, and opens a
 * share popup on long-press. Constructors chain from the four-argument form down to the
 * two-argument one, which resolves the dialog theme by name. The bitmap, callback and useNewLayout
 * are stored first, and onCreate reads them to pick the layout and size the image. A tap runs
 * zoomOut, whose animation listener dismisses the dialog when the animation ends. A long-press
 * opens MakeMoneySharePopup with the stored callback and dismisses straight away.
 */
package com.galtenor.kxqp.gs.ui.make_money;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.dialog.MakeMoneySharePopup;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

/**
 * 大图预览弹窗
 */
public class ZoomImageDialog extends Dialog {
    /**
     * Chooses between the two image layouts and sizings in onCreate. Only the four-argument
     * constructor sets it; otherwise it stays false.
     */
    private boolean useNewLayout = false;
    private Bitmap bitmap;
    /**
     * Hosting activity, used for resources, the display width, and as the share popup's owner and
     * anchor source.
     */
    private Activity activity;
    private ImageView imageView;
    private MakeMoneySharePopup.OnShareItemClickListener shareCallback;

    public ZoomImageDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
    }

    /**
     * useNewLayout is assigned after the chained constructors return, but onCreate only runs when
     * the dialog is first shown, so the value still takes effect.
     */
    public ZoomImageDialog(Activity activity, Bitmap bitmap,
                           MakeMoneySharePopup.OnShareItemClickListener shareCallback, boolean useNewLayout) {
        this(activity, bitmap, shareCallback);
        this.useNewLayout = useNewLayout;
    }

    public ZoomImageDialog(Activity activity, Bitmap bitmap,
                           MakeMoneySharePopup.OnShareItemClickListener shareCallback) {
        this(activity, ResourceUtil2.getStyleId(activity, "theme_dialog_no_title2"));
        this.bitmap = bitmap;
        this.shareCallback = shareCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // requestFeature has to come before setContentView below; the window rejects it once
        // content has been set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setWindowAnimations(ResourceUtil2.getStyleId(activity, "make_money_show_anim"));
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        View view;
        if (useNewLayout) {
            view = ResourceUtil2.getLayout(activity, "layout_bit_image_new");
        } else {
            view = ResourceUtil2.getLayout(activity, "layout_bit_image");
        }
        // Both layouts must contain a view with the id iv_big_img, which is looked up by name
        // through ResourceUtil2.
        imageView = view.findViewById(ResourceUtil2.getViewId(activity, "iv_big_img"));
        if (useNewLayout) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmap);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = width;
            // The new layout keeps a 0.79 width-to-height ratio. A 1080 px wide screen gives a
            // 1367 px tall image (1080 / 0.79 = 1367.09, truncated).
            params.height = (int) (width / 0.79F);
            imageView.setLayoutParams(params);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmap);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = width;
            // The old layout uses twice the screen width, for example 2160 px on a 1080 px screen.
            // The params object is changed in place, so requestLayout is what makes the new size
            // apply.
            params.height = width * 2;
            imageView.requestLayout();//必须更新
        }
        setContentView(view);
        // Outside touches don't cancel the dialog, but the back key does.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // Returning true consumes the long-press, so the tap listener does not also fire.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showShareDialog();
                return true;
            }
        });
        if (useNewLayout) {
            // Only the new layout also closes on taps outside the image, through its root view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    zoomOut();
                }
            });
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                zoomOut();
            }
        });
    }

    private void showShareDialog() {
        MakeMoneySharePopup makeMoneySharePopup = new MakeMoneySharePopup(activity, R.layout.make_money_share_v2);
        makeMoneySharePopup.setItemClickListener(shareCallback);
        // Anchored to the activity's content root. This dialog is dismissed right after, so only
        // the popup remains.
        makeMoneySharePopup.showAtAnchor(activity.findViewById(android.R.id.content));
        dismiss();
    }

    private void zoomOut() {
        LogUtil2.debug("ZoomDailog", "hideBitImg");
        AnimationSet hideAnim = new AnimationSet(true);
        hideAnim.setDuration(500);
        float cardViewWidth = DensityUtil.dpToPx(activity, 150);
        // The target size is a 150x300 dp card. The height is divided as a float because both
        // operands are ints, and integer division would give a scale of 0. Example at density 3 on
        // a 1080 px screen: 450/1080 and 900/2160 both give about 0.417.
        int cardViewHeight = DensityUtil.dpToPx(activity, 300);
        int imageWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int imageHeightAndStatusBar = imageWidth * 2;
        // Pivots at the parent's centre, so the image shrinks toward the middle while it fades
        // from opaque to transparent over 500 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1f, cardViewWidth / imageWidth,
                1f, cardViewHeight / (float) imageHeightAndStatusBar,
                Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, 0.5f);
        AlphaAnimation cutAnimation = new AlphaAnimation(1f, 0f);
        hideAnim.addAnimation(scaleAnimation);
        hideAnim.addAnimation(cutAnimation);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtil2.debug("ZoomDailog", "zoomOut start");
                // Disabling the image stops its click listener from firing again while the
                // animation runs. The dialog is dismissed only when the animation ends.
                imageView.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setEnabled(true);
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        imageView.startAnimation(hideAnim);
    }
}
