/*
 * Shows a bottom-anchored, non-dimming dialog styled like a toast that reports network quality and
 * closes itself after a delay. The constructor inflates the layout, applies the colors and text
 * for the given type, then creates a DismissHandler. showToast sizes and places the window, shows
 * it, queues a delayed message 1001 on that handler and reports a show event. The handler holds
 * the activity weakly and dismisses only while that activity is alive. A tap on type 1 reports a
 * click and opens the VIP purchase page, a tap on type 2 shows a short toast, and any tap closes
 * the dialog.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.util.VipUtil;

import java.lang.ref.WeakReference;

/**
 * 检测网络弹框
 */
public class NetSpeedToastDialog extends Dialog {

    private Activity activity;
    private DismissHandler handler;
    /**
     * Delay between show() and the queued dismiss message; 3500 ms is 3.5 seconds.
     */
    private long durationMillis = 3500L;
    private LinearLayout container;
    private TextView textView;
    private ImageView arrowView;

    // 1：网络正常可加速,绿色
    // 2：网络差请加速,红色
    private int type;

    /**
     * The order matters: applyStyle reads container, textView and arrowView, which initViews
     * assigns. A t other than 1 or 2 keeps the layout's default look, and a tap then only closes
     * the dialog.
     */
    public NetSpeedToastDialog(Activity context, int t) {
        super(context);
        activity = context;
        type = t;

        initViews();
        applyStyle();
        createHandler();
    }

    private void initViews() {
        // Inflated with no parent, so the root's size comes from the window attributes that
        // showToast sets.
        View v = LayoutInflater.from(activity).inflate(R.layout.toast_dialog, null);
        container = v.findViewById(R.id.ll_bg);
        textView = v.findViewById(R.id.tv_toast_text);
        arrowView = v.findViewById(R.id.iv_toast_arrow);
        setContentView(v);
    }

    /**
     * Public, and also called by the constructor. Calling it again re-applies the style and
     * replaces both listeners rather than adding more.
     */
    public void applyStyle() {
        switch (type) {
            case 1:
                container.setBackground(activity.getResources().getDrawable(R.drawable.bg_toast_dialog_green));
                textView.setTextColor(activity.getResources().getColor(R.color.toast_dialog_green_msg_text));
                // The string resource is parsed as HTML, so markup inside it renders as styled
                // spans.
                Spanned spanned = Html.fromHtml(activity.getResources().getString(R.string.normal_net_can_speed_up));
                textView.setText(spanned);
                arrowView.setBackground(activity.getResources().getDrawable(R.drawable.toast_right_green));
                break;
            case 2:
                container.setBackground(activity.getResources().getDrawable(R.drawable.bg_toast_dialog_red));
                textView.setTextColor(activity.getResources().getColor(R.color.toast_dialog_red_msg_text));
                Spanned span = Html.fromHtml(activity.getResources().getString(R.string.bad_net_please_speed_up));
                textView.setText(span);
                arrowView.setBackground(activity.getResources().getDrawable(R.drawable.toast_right_red));
                break;
            default:
                break;
        }
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click goes to the analytics tracker before any type-specific handling.
                Tracker.onClick(view);
                switch (type) {
                    case 1:
                        // Closes the dialog first, then reports the click and calls
                        // VipUtil.openGameMallVip with the activity.
                        dismiss();
                        BiUploadHelper.getInstance().reportDialogClickWithFunction("启动页","启动页_检测网络提示语弹窗","启动页_检测网络提示语弹窗_开启高速按钮","进入会员购买页");
                        VipUtil.openGameMallVip(activity);
                        break;
                    case 2:
                        Toast.makeText(activity, "点击红色", Toast.LENGTH_SHORT).show();
                        break;
                }
                // Runs for every type, including types with no case, so any tap closes a dialog
                // that is still showing.
                dismissIfShowing();
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes BACK, so the back key cannot cancel the dialog. Other
                // keys fall through to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    public void createHandler() {
        handler = new DismissHandler(activity, this);
    }

    /**
     * Needs the handler that createHandler sets. It can be called again, and each call restarts
     * the 3.5 s timer and sends another show report.
     */
    public void showToast() {
        //获得屏幕的宽度与高度
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float density = dm.density;
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int dialogHeightDp = 36;
        int dialogHeightPixel = DensityUtil.dip2px(activity, dialogHeightDp);


        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        //调整取值为屏幕宽度的90%
        final double WIDTH_PERCENTAGE = 0.9;
        // On a 1080 px wide screen this is (int)(0.9 × 1080) = 972 px.
        int dialogWidth = (int) (WIDTH_PERCENTAGE * screenWidth);

        // Looks up the platform dimen toast_y_offset by name. It becomes params.y, which under
        // BOTTOM gravity is the distance up from the screen's bottom edge.
        int yOffsetRes = activity.getResources().getIdentifier("toast_y_offset", "dimen", "android");

        // The share of the screen height that the converted 36 dp covers. For example, 108 px on a
        // 2400 px tall screen gives 0.045, which is below 0.05, so the fixed height below replaces
        // it.
        double heightPercentage = Double.valueOf(dialogHeightPixel) / screenHeight;
        int dialogHeight = dialogHeightPixel;
        if (heightPercentage < 0.05) {
            dialogHeight = 190;
        }

        params.width = dialogWidth;
        params.height = dialogHeight;
        params.y = activity.getResources().getDimensionPixelSize(yOffsetRes);

        // A transparent window background lets only the container's drawable show. Clearing
        // FLAG_DIM_BEHIND leaves the screen behind undimmed.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
        // If the dialog is already showing it is closed first, then shown again. Any earlier 1001
        // message is removed before a new one is queued.
        dismissIfShowing();
        show();
        handler.removeMessages(1001);
        Message o = handler.obtainMessage(1001);
        handler.sendMessageDelayed(o, durationMillis);

        reportDialogShow();
    }

    /**
     * Fills the event with fixed page, dialog-name and type strings. The page and dialog name are
     * the same strings the type 1 click report uses.
     */
    public void reportDialogShow() {
        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
        biEventDialogShow.current_page = "启动页";
        biEventDialogShow.dialog_name = "启动页_检测网络提示语弹窗";
        biEventDialogShow.dialog_type = "弹窗";
        BiUploadHelper.getInstance().reportDialogShow(biEventDialogShow);
    }


    /**
     * Only delegates to Dialog. BACK never reaches this point, because the key listener set in
     * applyStyle consumes it first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Static, so it holds no hidden reference to an outer instance. It keeps the activity weakly
     * and the dialog strongly. The no-argument Handler constructor binds it to the looper of the
     * thread that built the dialog.
     */
    static class DismissHandler extends Handler {

        WeakReference<Activity> activityRef;
        Dialog dialog;

        public DismissHandler(Activity activity, Dialog dialog) {
            this.activityRef = new WeakReference<>(activity);
            this.dialog = dialog;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    Activity activity = activityRef.get();
                    // The three activity checks come first because dismissing a dialog whose
                    // activity is finishing or destroyed can throw once its window is gone.
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    }
}
