/*
 * Shows a warning about one app, with text and behaviour chosen by an integer type code, and
 * reports the user's choice through two listeners. The constructor runs initWindow and then
 * initText, so the HTML text is ready before onCreate inflates the layout named
 * "legal_alert_dialog". Views are found by resource name through ViewFinder. The two buttons are
 * tagged 0 and 1, and onClick parses those tags to pick the positive path or the recheck path.
 * show sets the checkbox from the type and plays the push-in animation, while updateInfo and
 * setText4 replace the text afterwards. A type with bit 0x10 set is read as 16 when the text is
 * chosen, and that bit also changes the positive label and adds a statistics report.
 */
package com.galtenor.kxqp.gs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.List;

public class LegalAlertDialog extends Dialog implements View.OnClickListener{

    protected Context context;
    protected View rootView;
    private CheckBox closeNoticeCheckBox;
    /**
     * The checkbox state the layout starts with, captured in onCreate; show restores it for the
     * types that keep the checkbox visible.
     */
    private boolean closeNoticeChecked = true;

    /**
     * Filled once by the static block and only read afterwards.
     */
    private static final List<String> exemptPackages = new ArrayList<>();

    static {
        exemptPackages.add("com.tencent.mm");
        exemptPackages.add("com.tencent.mobileqq");
    }

    /**
     * An exact, case-sensitive match; null gives false because the list holds no null entry.
     */
    public static boolean isExemptPackage(String packageName){
        return exemptPackages.contains(packageName);
    }

    /**
     * Receives the dialog's full stored type, with any 0x10 bit still set, together with the app
     * the dialog was built for.
     */
    public interface OnLegalActionListener {
        void onAction(int type, GaltenorAppInfo appInfo);
    }

    private TextView contentTextView;
    private String text;
    private ViewFinder viewFinder;
    private OnLegalActionListener positiveListener;// 正面响应
    private OnLegalActionListener recheckListener;// 反面响应
    private int screenWidth;
    private View contentView;
    /**
     * Holds the type exactly as passed in; only initText's local copy is reduced to 16.
     */
    private int type;
    private GaltenorAppInfo appInfo;

    public LegalAlertDialog(Context context, int theme, GaltenorAppInfo appInfo,int type) {
        super(context, theme);
        // initWindow must run first because it sets this.context, which initText needs for every
        // string lookup.
        initWindow(context);
        initText(appInfo, type);
    }

    private void initWindow(Context context) {
        // The application context is kept for inflation and resources, whereas show and dismiss
        // check the activity through getContext().
        this.context = context.getApplicationContext();
        viewFinder = ViewFinder.getInstance(this.context);
        // Must be requested before any content is set, which holds here because setContentView
        // runs later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The window's content frame; show and dismiss run their animations on it.
        contentView = window.getDecorView().findViewById(android.R.id.content);
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog but returns false, so the key event still goes on to
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int legalAlert = ResourceUtil2.getLayoutId(context, "legal_alert_dialog");
        // A non-positive id means the layout name did not resolve, and then no content view is
        // set.
        if (legalAlert > 0) {
            rootView = View.inflate(context, legalAlert, null);
            if (rootView != null) {
                contentTextView = (TextView) viewFinder.findViewByName("content", rootView);
                contentTextView.setText(Html.fromHtml(text));
                // Tag 0 marks this button as positive for onClick; tag 1 below marks the recheck
                // button.
                TextView positiveView = (TextView) viewFinder.findViewByNameAndSetTag(rootView, "positive", 0);
                if (positiveView != null) {
                    positiveView.setOnClickListener(this);
                }
                // Tests the 0x10 bit: type 0x11 (17) gives 17 & 16 = 16, so the label becomes the
                // install-immediately text.
                if ((type & 0x10) == 16 && positiveView != null){
                    positiveView.setText(R.string.install_immediately);
                }
                View negativeView = viewFinder.findViewByNameAndSetTag(rootView, "recheck", 1);

                if (negativeView != null) {
                    // Visibility is decided once, here, so a recheck listener set after onCreate
                    // leaves the button hidden.
                    negativeView.setVisibility(recheckListener == null ? View.GONE : View.VISIBLE);
                    negativeView.setOnClickListener(this);
                }

                if (ThemeColors.isNewTheme(context)) {
                    if (positiveView instanceof TextView) {
                        ((TextView) positiveView).setTextColor(ThemeColors.primaryColor);
                    }
                    if (negativeView instanceof TextView) {
                        ((TextView) negativeView).setTextColor(ThemeColors.primaryColor);
                    }
                }

                closeNoticeCheckBox = (CheckBox) viewFinder.findViewByName("close_notice", rootView);

                // Captured before show, which may overwrite the box for types that hide it.
                closeNoticeChecked = closeNoticeCheckBox.isChecked();
                setContentView(rootView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The tag is parsed from its string form; a value other than 0 or 1 falls through the
        // switch and does nothing.
        int actionType = Integer.valueOf(v.getTag().toString());
        switch (actionType) {
            case 0:
                // The dialog is dismissed first, and the listener still runs even when dismiss
                // returns early because the activity is invalid.
                dismiss();
                if (positiveListener != null) {
                    positiveListener.onAction(type, appInfo);
                    LogUtil2.error(".err","mType"+type);
                    // A ticked box saves allow-open for this app's package; show has already
                    // unticked and hidden the box for types 4, 5 and any 0x10 type.
                    if (closeNoticeCheckBox != null && closeNoticeCheckBox.isChecked() && appInfo != null) {
                        GameTypeHelper.getInstance().setAllowOpen(appInfo.getAppPackageName(),context,true);
                    }
                    // Only 0x10 types report event 4, and this step reads appInfo without a null
                    // check.
                    if ((type & 0x10) == 16) {
                        StatisticsManager2.getInstance().report(context, 4, appInfo.getAppPackageName());
                    }
                }
                break;
            case 1:
                dismiss();
                if (recheckListener != null) {
                    recheckListener.onAction(type, appInfo);
                }
                break;
        }
    }

    @Override
    public void show() {
        // Does nothing once the dialog's activity is no longer valid, so neither the view setup
        // nor the animation below runs.
        if(!ActivityUtils.isActivityValid(getContext())) {
            return;
        }

        super.show();
        if (closeNoticeCheckBox != null){
            // Types 4 and 5 and any type with the 0x10 bit force the box off and hide it; all
            // other types get back the state captured in onCreate.
            if (type == 4 || type == 5 || (type & 0x10) == 16) {
                closeNoticeCheckBox.setChecked(false);
                closeNoticeCheckBox.setVisibility(View.GONE);
            } else {
                closeNoticeCheckBox.setChecked(closeNoticeChecked);
                closeNoticeCheckBox.setVisibility(View.VISIBLE);
            }
        }
        // The cast requires the animation resource to have a set as its root.
        AnimationSet alertIn = (AnimationSet) AnimationUtils.loadAnimation(getContext(), ResourceUtil2.getAnim(context, "dialog_push_in"));
        contentView.startAnimation(alertIn);
    }

    /**
     * Before onCreate only the stored text changes, and onCreate then shows it; afterwards the
     * visible text is refreshed as well.
     */
    public void updateInfo(GaltenorAppInfo appInfo, int type) {
        initText(appInfo, type);
        if (contentTextView != null) {
            contentTextView.setText(Html.fromHtml(text));
        }
    }

    /**
     * 设置文本域
     */
    public void setText4(String text) {
        // Stores even an empty string, but the view is updated only for non-empty text.
        this.text = text;
        if (contentTextView != null && !TextUtils.isEmpty(text)) {
            contentTextView.setText(Html.fromHtml(this.text));
        }
    }

    private void initText(GaltenorAppInfo appInfo, int type) {
        // An unmatched type keeps this single space, and formatting it yields " ".
        String result = " ";
        this.type = type;
        // 含 0x10 标志位时统一按 16 处理
        int fgoFlag = type & 0x10;
        // For example, 0x14 (20) gives 20 & 16 = 16 and takes case 16; type 4 gives 0 and stays 4;
        // 64 has no 0x10 bit and stays 64.
        if (fgoFlag == 16) {
            type = fgoFlag;
        }
        LogUtil2.debug("LegalAlertDialog", "initText: " + type);
        switch (type) {
            case 1:
                result = ResourceUtil2.getString(context, "legal_alert_dialog_ex_vpn");
                break;
            case 2:
                if (AppConfig.isFlagU(context)) {
                    result = context.getString(R.string.legal_alert_dialog_ex_black_cl_1);
                } else {
                    result = context.getString(R.string.legal_alert_dialog_ex_black);
                }
                break;
            case 6:
                result = ResourceUtil2.getString(context, "legal_alert_dialog_ex_none");
                break;
            case 3:
                result = ResourceUtil2.getString(context, "legal_alert_dialog_ex_bt");
                break;
            case 4:
                result = ResourceUtil2.getString(context, "legal_alert_dialog_ex_forbidden");
                break;
            case 5:
                result = ResourceUtil2.getString(context, "legal_alert_dialog_ex_install_to_native");
                break;
            case 16:
                result = ResourceUtil2.getString(context, "legal_alert_dialog_ex_fgo_install_to_native_v3");
                break;
            case 64:
                result = ResourceUtil2.getString(context, "legal_alert_dialog_ex_international_communication_app");
                break;
        }
        // Puts the app name into the resource's format placeholder; appInfo must not be null here.
        text = String.format(result, appInfo.getAppName());
        this.appInfo = appInfo;
    }

    public GaltenorAppInfo getAppInfo() {
        return appInfo;
    }

    @Override
    public void dismiss() {
        // Same activity check as show, so an invalid activity leaves the dialog and its animation
        // untouched.
        if(!ActivityUtils.isActivityValid(getContext())) {
            return;
        }

        super.dismiss();
        // The exit animation is started on the content frame only after the base dismiss has run.
        Animation alertOut = AnimationUtils.loadAnimation(context, ResourceUtil2.getAnim(context, "dialog_push_out"));
        contentView.startAnimation(alertOut);
    }

    public void setPositiveListener(OnLegalActionListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setRecheckListener(OnLegalActionListener recheckListener) {
        this.recheckListener = recheckListener;
    }

    public CheckBox getCloseNoticeCheckBox() {
        return closeNoticeCheckBox;
    }
}
