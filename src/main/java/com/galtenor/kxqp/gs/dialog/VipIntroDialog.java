/*
 * A centered dialog introducing VIP, made from dialog_open_vip_introduction. It shrinks the
 * privileges text until it fits the dialog width. Its open button closes the dialog, may open the
 * purchase page and reports a click event. sourceType, set by the caller before show, picks which
 * analytics events are sent on show and on click. The setters only take effect after onCreate has
 * created the views, which happens on the first show.
 */
package com.galtenor.kxqp.gs.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.zero.support.core.app.ActivityHolder;

public class VipIntroDialog extends Dialog {
    private TextView messageView;
    private TextView subscribeView;
    private TextView openButton;
    /**
     * Set in onCreate from the window width before setupViews reads it. It stays 0 when there is
     * no window.
     */
    private int maxTextWidth;
    private int textSize = 14;
    /**
     * Set this before show(). The value 5 picks the long-press click and show events, 12 picks the
     * route-selection show event, and other values send no show event.
     */
    public int sourceType = 0;
    public VipIntroDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_open_vip_introduction);
        Window window = getWindow();
        if (window != null) {
            Display display = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = window.getAttributes();
            int screenWidth = display.getWidth();
            // The dialog is the screen width minus 40dp, and the text gets 10dp less than that. If
            // dip2px turns 40 into 120 and 10 into 30, a 1080px screen gives 960 for the dialog
            // and 930 for the text.
            params.width = screenWidth - DensityUtil.dip2px(getContext(), 40.0F);
            maxTextWidth = params.width - DensityUtil.dip2px(getContext(), 10.0F);
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(R.drawable.bg_corner16_white_solid);
        }
        setupViews();
    }

    private void setupViews() {
        // Reset to 14 here, so each setupViews call starts the shrink from 14 again.
        textSize = 14;
        messageView = findViewById(R.id.tv_message);
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        // shrink the text size until the content fits in one line
        int realTextWidth = DensityUtil.dip2px(getContext(), paint.measureText(getContext().getString(R.string.vip_privileges_content)));
        while (realTextWidth > maxTextWidth) {
            textSize--;
            paint.setTextSize(textSize);
            realTextWidth = DensityUtil.dip2px(getContext(), paint.measureText(getContext().getString(R.string.vip_privileges_content)));
        }
        // The int is used as sp, the default unit of TextView.setTextSize(float).
        messageView.setTextSize(textSize);
        messageView.setText(R.string.vip_privileges_content);
        //open immediately button
        openButton = findViewById(R.id.open_immediately);
        openButton.setText(R.string.vip_detail_open_immediate);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The dialog closes first. The purchase page opens only if the VIP entry is
                // enabled, the app is not in plugin mode and the top activity is not finishing.
                dismiss();
                if (FlowManager.isVipEntryEnabled() && !PluginUtil.isPluginMode(getContext())) {
                    Activity activity = ActivityHolder.getTopActivity();
                    if (activity != null && !activity.isFinishing()) {
                        VipUtil.openVipPurchasePage(activity);
                    }
                }
                // Only sourceType 5 uploads a BiEventClick. Every other value, 12 and 0 included,
                // reports through StatisticsManager2 and BiUploadHelper instead.
                if (sourceType == 5) {
                    BiEventClick clkEvent = new BiEventClick();
                    clkEvent.current_page = "启动页";
                    clkEvent.dialog_name = "启动页_长按游戏弹窗_VIP购买弹窗";
                    clkEvent.button_name = "启动页_长按游戏弹窗_VIP购买弹窗_开通按钮";
                    clkEvent.button_function = "进入会员购买页";
                    BiEventUploader.getInstance().uploadClickEvent(clkEvent);
                } else {
                    StatisticsManager2.getInstance().report(getContext(), 151000, 2, "VIP开通弹窗中，点击立即开通按钮");
                    BiUploadHelper.getInstance().uploadButtonClick("启动页", null, "弹框页",
                            "启动页_选择线路弹窗_VIP购买弹窗_开通按钮", "进入会员购买页",
                            "启动页_选择线路弹窗_VIP购买弹窗");
                }
            }
        });
        //subscribe text view
        subscribeView = findViewById(R.id.subscribe_text);
        // Stays hidden until setSubscribeText makes it visible.
        subscribeView.setVisibility(View.GONE);
    }

    public void setMessage(String message) {
        // Before the first show, messageView is still null, so the call is ignored. onCreate then
        // sets the default text anyway.
        if (null != messageView) {
            messageView.setText(message);
        }
    }

    public void setOpenButtonText(String text) {
        if (null != openButton) {
            openButton.setText(text);
        }
    }

    public void setSubscribeText(String text) {
        if (null != subscribeView) {
            subscribeView.setVisibility(View.VISIBLE);
            subscribeView.setText(text);
        }
    }

    @Override
    public void show() {
        super.show();
        // Sent after super.show(), which runs onCreate on the first show. Only 5 and 12 upload a
        // show event.
        if (sourceType == 5) {
            BiEventDialogShow dialogShowEvent = new BiEventDialogShow();
            dialogShowEvent.current_page = "启动页";
            dialogShowEvent.dialog_name = "启动页_长按游戏弹窗_VIP购买弹窗";
            dialogShowEvent.dialog_type = "弹窗";
            BiEventUploader.getInstance().uploadDialogShowEvent(dialogShowEvent);
        } else if (sourceType == 12) {
            BiEventDialogShow dialogShowEvent = new BiEventDialogShow();
            dialogShowEvent.current_page = "启动页";
            dialogShowEvent.dialog_name = "启动页_选择线路弹窗_VIP购买弹窗";
            dialogShowEvent.dialog_type = "弹窗";
            BiEventUploader.getInstance().uploadDialogShowEvent(dialogShowEvent);
        }
    }
}
