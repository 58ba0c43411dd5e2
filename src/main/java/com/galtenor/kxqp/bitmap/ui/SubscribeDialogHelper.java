/*
 * Builds and shows one-off reservation dialogs and reports their display and button clicks to the
 * BI uploader. Each show method inflates a layout, wires its buttons, sets the window width to the
 * screen width minus 60 dp, and shows the dialog. The reminder and add-friends variants first post
 * to the main thread and stop there if the Activity is finishing. The reminder dialog sends users
 * who are not real-name verified on through the caller's callback, while verified users go
 * straight to SubscribeInterceptor. The add-friends and processing dialogs share one layout,
 * render HTML through loadWebContent, and set or clear a preference flag for returning from the
 * WeChat mini program.
 */
package com.galtenor.kxqp.bitmap.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.galtenor.game.collection.util.ViewHeightCalculator;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bitmap.ui.googleplay.SubscribeInterceptor;
import com.galtenor.kxqp.community.rich.RichTextUtil;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.PopupHelper;

public class SubscribeDialogHelper {

    /**
     * The v2 content text replaces the layout's default when the AB flag is on or showGoToAd is
     * false; for example, flag off with showGoToAd true keeps the layout's own text. Unlike the
     * reminder and add-friends shows, this runs on the caller's thread, so it must be called on
     * the main thread.
     */
    public static void showSubscribeSuccessDialog(Context context, GaltenorAppInfo galtenorAppInfo, boolean showGoToAd) {
        // Only Activity contexts are checked; nothing is shown while the Activity is finishing.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        Dialog dialog = new Dialog(context, R.style.theme_dialog_no_title2);

        View inflate = LayoutInflater.from(context).inflate(R.layout.subscribe_success_layout, null);
        inflate.findViewById(R.id.i_know_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dialog.dismiss();
            }
        });
        TextView tvSubscribeContent = inflate.findViewById(R.id.tv_subscribe_content);
        if (AbTestConfig.useSubscribeContentV2() || !showGoToAd) {
            tvSubscribeContent.setText(context.getResources().getString(R.string.subscribe_success_content_v2));
        }
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        if (window != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int windowWidth = dm.widthPixels;
            // For example, a 1080 px wide screen at density 3 gives a 180 px margin and a 900 px
            // wide dialog.
            int margin = DensityUtil.dip2px(context, 60);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Edited before show, which adds the window using these same attributes.
            layoutParams.width = windowWidth - margin;
        }
        dialog.show();

        //埋点
        if (galtenorAppInfo != null) {
            BiEventDialogShow ev = new BiEventDialogShow();
            ev.current_page = galtenorAppInfo.fromPage;
            ev.dialog_name = "预约成功弹窗";
            if (!TextUtils.isEmpty(galtenorAppInfo.fromPageArea)) {
                ev.expose_banner_area = galtenorAppInfo.fromPageArea;
            }
            ev.dialog_type = "弹窗";
            BiUploadHelper.getInstance().uploadDialogShow(ev);

        }
    }

    /**
     * Posting to the main thread lets callers use any thread; the finishing check runs later,
     * inside the posted task.
     */
    public static void showSubscribeReminderDialog(final Context context, final GaltenorAppInfo appInfo, final AppInfoCallback callback) {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                }
                // Unverified users get a prompt whose button passes appInfo to the callback;
                // verified users get no dialog and are subscribed directly.
                boolean isRealNameVerified = UserInfoHelper.getInstance().isRealNameVerified(context);
                if (!isRealNameVerified) {
                    Dialog dialog = new Dialog(context, R.style.theme_dialog_no_title2);
                    View inflate = LayoutInflater.from(context).inflate(R.layout.new_subscribe_dialog_layout, null);
                    TextView subscribeButton = inflate.findViewById(R.id.subscribe_btn);
                    TextView subscribeContent = inflate.findViewById(R.id.subscribe_content);
                    subscribeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            // Dismisses first, so the dialog closes even when appInfo or callback
                            // is null and nothing else happens.
                            dialog.dismiss();
                            if (appInfo != null) {
                                BiEventClick ev = new BiEventClick();
                                // The click event is sent only when both appInfo and callback are
                                // present, right after the callback runs.
                                if (callback != null) {
                                    callback.accept(appInfo);
                                    ev.button_function = "跳转OP登陆";
                                    ev.current_page = appInfo.fromPage;
                                    ev.dialog_name = "游戏预约提醒弹窗";
                                    ev.page_type = "弹框页";
                                    if (!TextUtils.isEmpty(appInfo.fromPageArea)) {
                                        ev.expose_banner_area = appInfo.fromPageArea;
                                    }
                                    ev.button_name = "点此添加并预约";
                                    BiUploadHelper.getInstance().uploadClick(ev);
                                }
                            }
                        }
                    });
                    FrameLayout flWebView = inflate.findViewById(R.id.fl_web_view);
                    // This variant uses plain text: the web frame is hidden and the content
                    // TextView is shown.
                    flWebView.setVisibility(View.GONE);
                    subscribeContent.setVisibility(View.VISIBLE);
                    subscribeContent.setText(context.getString(R.string.new_subscribe_dialog_content));
                    dialog.setContentView(inflate);
                    Window window = dialog.getWindow();
                    if (window != null) {
                        DisplayMetrics dm = context.getResources().getDisplayMetrics();
                        int windowWidth = dm.widthPixels;
                        int margin = DensityUtil.dip2px(context, 60);
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.width = windowWidth - margin;
                    }
                    dialog.show();

                    //埋点
                    if (appInfo != null) {
                        BiEventDialogShow ev = new BiEventDialogShow();
                        ev.current_page = appInfo.fromPage;
                        ev.dialog_name = "游戏预约提醒弹窗";
                        if (!TextUtils.isEmpty(appInfo.fromPageArea)) {
                            ev.expose_banner_area = appInfo.fromPageArea;
                        }
                        ev.dialog_type = "弹窗";
                        BiUploadHelper.getInstance().uploadDialogShow(ev);
                    }
                } else {
                    // Verified path: subscribes with null and 0 as the last two arguments, and no
                    // show event is sent.
                    SubscribeInterceptor.subscribe(context, appInfo, null, 0);
                }

            }
        });

    }

    /**
     * Title, confirm text, HTML body and optional cancel text all come from config; a null config
     * shows nothing.
     */
    public static void showAddFriendsPopupDialog(final Context context, final GaltenorAppInfo appInfo, final WXconfig config) {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                }
                if (config == null) {
                    return;
                }
                Dialog dialog = new Dialog(context, R.style.theme_dialog_no_title2);
                View inflate = LayoutInflater.from(context).inflate(R.layout.new_subscribe_dialog_layout, null);
                TextView tvSubscribeTitle = inflate.findViewById(R.id.subscribe_title);
                TextView tvConfirm = inflate.findViewById(R.id.subscribe_btn);
                tvSubscribeTitle.setText(RichTextUtil.parse(config.getPopTitle()));
                tvConfirm.setText(RichTextUtil.parse(config.getPopConfirmText()));
                // The same view as tvConfirm, so the text set above and the listener below both
                // apply to it.
                TextView tvSubscribe = inflate.findViewById(R.id.subscribe_btn);
                TextView cancelBtn = inflate.findViewById(R.id.cancel_btn);
                tvSubscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        dialog.dismiss();
                        PopupHelper.PopupInfo info = new PopupHelper.PopupInfo();
                        info.currentPage = appInfo != null ? appInfo.fromPage : null;
                        info.buttonName = "立即领取按钮";
                        info.buttonFunction = "跳转小程序";
                        info.dialogName = "引导私域弹窗";
                        // Without appInfo, tracking falls back to id 0, an empty package name and
                        // status -1.
                        int gameId = appInfo != null ? appInfo.appId : 0;
                        String packageName = appInfo != null ? appInfo.appPackageName : "";
                        int gameStatus = appInfo != null ? appInfo.getOnline() : -1;
                        // The same config object goes to appendTrackParams and then to the jump.
                        PopupHelper.appendTrackParams(config, gameId, packageName, gameStatus);
                        WeixinJumper.jumpWithConfig(context, config.appid, config.deeplink, config, info);
                        if (appInfo != null) {
                            BiEventClick ev = new BiEventClick();
                            ev.current_page = appInfo.fromPage;
                            ev.dialog_name = "游戏预约提醒弹窗";
                            ev.page_type = "弹框页";
                            if (!TextUtils.isEmpty(appInfo.fromPageArea)) {
                                ev.expose_banner_area = appInfo.fromPageArea;
                            }
                            ev.button_name = "点此添加并预约";
                            ev.button_function = "跳转OP预约";
                            BiUploadHelper.getInstance().uploadClick(ev);

                            // Set only on this path when appInfo is present; showProcessingDialog
                            // resets it to false.
                            SharedPrefsHelper sharedPreferences = SharedPrefsHelper.open(context, "sp_config");
                            sharedPreferences.putBoolean2("sp_key_is_back_from_add_friends_mini_program", true);
                        }
                    }
                });

                FrameLayout scWebView = inflate.findViewById(R.id.fl_web_view);
                // Links tapped in the HTML click tvSubscribe, so they act like the confirm button;
                // empty content leaves the frame as inflated.
                loadWebContent(context, scWebView, tvSubscribe, config.getPopContent());

                // The cancel button is shown and wired only when config gives cancel text.
                bindPopCloseButton(context, dialog, cancelBtn, config.getPopCancelText());

                dialog.setContentView(inflate);
                Window window = dialog.getWindow();
                if (window != null) {
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    int windowWidth = dm.widthPixels;
                    int margin = DensityUtil.dip2px(context, 60);
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.width = windowWidth - margin;
                }
                dialog.show();

                //埋点
                if (appInfo != null) {
                    BiEventDialogShow ev = new BiEventDialogShow();
                    ev.current_page = appInfo.fromPage;
                    ev.dialog_name = "游戏预约提醒弹窗";
                    if (!TextUtils.isEmpty(appInfo.fromPageArea)) {
                        ev.expose_banner_area = appInfo.fromPageArea;
                    }
                    ev.dialog_type = "弹窗";
                    BiUploadHelper.getInstance().uploadDialogShow(ev);
                }
            }
        });
    }

    /**
     * The agree button only dismisses, and links in the HTML content click it. This runs on the
     * caller's thread and resets the back-from-mini-program flag to false on every call, whether
     * or not the user taps anything.
     */
    public static void showProcessingDialog(final Context context) {
        Dialog dialog = new Dialog(context, R.style.theme_dialog_no_title2);
        View inflate = LayoutInflater.from(context).inflate(R.layout.new_subscribe_dialog_layout, null);
        TextView tvConfirm = inflate.findViewById(R.id.subscribe_btn);
        tvConfirm.setText(R.string.agree_and_continue);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dialog.dismiss();
            }
        });

        TextView tvSubscribeTitle = inflate.findViewById(R.id.subscribe_title);
        tvSubscribeTitle.setText(R.string.subscribe_processing_title);
        FrameLayout scWebView = inflate.findViewById(R.id.fl_web_view);
        loadWebContent(context, scWebView, tvConfirm, context.getString(R.string.subscribe_processing_content));
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        if (window != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int windowWidth = dm.widthPixels;
            int margin = DensityUtil.dip2px(context, 60);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = windowWidth - margin;
        }
        dialog.show();

        SharedPrefsHelper sharedPreferences = SharedPrefsHelper.open(context, "sp_config");
        sharedPreferences.putBoolean2("sp_key_is_back_from_add_friends_mini_program", false);
    }

    /**
     * The "html" argument is HTML markup loaded as inline data. If it is empty, the
     * frame is left untouched. The frame's layout params must be LinearLayout.LayoutParams, or the
     * cast throws ClassCastException.
     */
    public static void loadWebContent(Context context, FrameLayout frameLayout, TextView textView, String html) {
        if (StringUtils.isEmpty(html)) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
        // The frame height is computed from this HTML by ViewHeightCalculator and set before the
        // WebView is added.
        params.height = ViewHeightCalculator.calculateHeight(context, html);

        // A new WebView is added on each call, so two calls on the same frame leave two WebViews
        // in it.
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (textView != null) {
                    textView.performClick();
                }
                return true;
            }
        });
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.addView(webView, lParams);
        // The markup is encoded as UTF-8, then as Base64 without padding, and passed with the
        // base64 encoding argument and an explicit UTF-8 charset.
        Tracker.loadData(webView, Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
    }

    /**
     * With empty text the view keeps its inflated visibility and gets no listener; otherwise it
     * shows the text and dismisses the dialog on click.
     */
    public static void bindPopCloseButton(Context context, Dialog popupDialog, TextView textView, String text) {
        if (!StringUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Skips a null dialog or one that is no longer showing.
                    if (popupDialog != null && popupDialog.isShowing()) {
                        popupDialog.dismiss();
                    }
                }
            });
        }
    }
}
