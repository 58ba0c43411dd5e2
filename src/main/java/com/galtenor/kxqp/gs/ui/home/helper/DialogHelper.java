/*
 * Builds and shows the home screen's dialogs: privacy consent, welcome-membership notice, storage
 * and app-sale warnings, plugin prestart, developer-settings hint, data-file and app update
 * prompts, new-recording share and a one-time version notice. Each static method stands alone and
 * shares no fields with the others. State that outlives a call is kept in preferences (accepted
 * protocol version, don't-show-again flags, a one-time tip flag) or in dialog objects that some
 * methods take in and return so the caller can reuse them. Network, account and launch work runs
 * on ThreadPool.io, and dialog work is posted back through ThreadPool.mainThread, runOnUiThread or
 * MainThreadExecutor, because Android dialogs must be touched on the UI thread. Many methods also
 * report show and click events through BiUploadHelper.
 */
package com.galtenor.kxqp.gs.ui.home.helper;

import com.galtenor.kxqp.api.RequestParams;
import com.android.app.util.resource.ViewUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Process;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.BiEventParamFirstStartAppProcess;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.GameJNI;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;
import com.galtenor.kxqp.gs.bean.CheckObbVersionUpdateResult;
import com.galtenor.kxqp.gs.bean.InstallInfo;
import com.galtenor.kxqp.gs.db.ToGpUtil;
import com.galtenor.kxqp.gs.discover.model.MediaResource;
import com.galtenor.kxqp.gs.discover.model.ResourceType;
import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.NewVersionDialog;
import com.galtenor.kxqp.gs.dialog.UpgradeDialog;
import com.galtenor.kxqp.gs.download.GoogleAppInfo;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PageTransHelper;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.record.RecordShareDialog;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.screen.MediaProfiles;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.home.GoogleServiceViewModel;
import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.ui.search.dialog.TipDialog;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.DialogUtil2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.GmsAccountUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VideoUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.yalp.obb.ObbIntentHelper;
import com.galtenor.kxqp.low.PlatSdkHelperOfLowGms;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 主页面帮助抽离弹窗的工具类
 */
public class DialogHelper {

    /**
     * Shows a full-screen consent dialog with two links built from string resources and a body
     * rendered from the HTML in protocolContent. Agreeing stores protocolVersion under
     * sp_key_privacy_vc in sp_config. Disagreeing reports the choice and then ends the app's own
     * process, so the dialog only closes through one of these two buttons.
     */
    public static void showPrivacyProtocolDialog(Context context, String protocolContent, String protocolVersion) {
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View status = LayoutInflater.from(context).inflate(R.layout.dialog_permission_privacy, null);
        dialog.setContentView(status);
        // Not cancelable, so the back key and outside taps cannot dismiss it; the user has to pick
        // one of the two buttons.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            // Both width and height are MATCH_PARENT, so the dialog covers the whole screen. The
            // changed attributes only take effect once they are written back with setAttributes.
            WindowManager.LayoutParams attribute = window.getAttributes();
            attribute.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setWindowAnimations(ResourceUtil2.getIdOfStyle(context, "dialogWindowAnim"));
            attribute.height = WindowManager.LayoutParams.MATCH_PARENT;
            attribute.gravity = Gravity.CENTER;
            window.setAttributes(attribute);

        }
        TextView privacyTextView = status.findViewById(R.id.privacy_text);
        String privacyPolicy = context.getString(R.string.privacy_protocol);
        String serviceAgreement = context.getString(R.string.service_protocol);
        // The template gets the privacy policy name and the service agreement name, in that order.
        // The two link spans below are placed by searching this formatted text for the "《"
        // bracket, not by searching for the names.
        String privacyAndService = String.format(context.getString(R.string.protocol_string_default), privacyPolicy, serviceAgreement);
        SpannableString spannableString = new SpannableString(privacyAndService);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CommonWebViewActivity.startActivity(context, ServerUrls.privacyUrl);
            }

            public void updateDrawState(android.text.TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(ThemeColors.mainColor);
            }
        };
        // The first "《" marks where the privacy link starts, and the span runs for
        // privacyPolicy.length() characters. For example, in "Read 《P》 and 《S》" with privacyPolicy
        // equal to "《P》", the bracket is at 5 and the span covers 5 to 8. The span fits the name
        // exactly only when the name string itself begins with that bracket.
        int firstStartName = privacyAndService.indexOf("《");
        // Skips the span when there is no bracket (-1) or when the bracket is the last character
        // of the text.
        if (firstStartName >= 0 && firstStartName < privacyAndService.length() - 1) {
            spannableString.setSpan(clickableSpan1, firstStartName, firstStartName + privacyPolicy.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CommonWebViewActivity.startActivity(context, ServerUrls.userAgreementUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(ThemeColors.mainColor);
            }
        };
        // The last "《" is taken as the start of the service link. If the text holds only one
        // bracket, both spans start at the same position.
        int secondStartName = privacyAndService.lastIndexOf("《");
        if (secondStartName >= 0 && secondStartName < privacyAndService.length() - 1) {
            spannableString.setSpan(clickableSpan2, secondStartName, secondStartName + serviceAgreement.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // A transparent highlight color stops a colored block from flashing behind a link when it
        // is tapped.
        privacyTextView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        privacyTextView.setText(spannableString);
        // Without LinkMovementMethod, touches on the text never reach ClickableSpan.onClick, so
        // neither link would open.
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        Button btnContinue = status.findViewById(R.id.btn_agree_continue);
        btnContinue.setBackgroundResource(R.drawable.bg_custom_dialog_button2_new_store);
        btnContinue.setText(R.string.agree);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dialog.dismiss();
                // The accepted version is stored only on this path, after the dialog is dismissed.
                SharedPrefsHelper.open(context, "sp_config").putString3("sp_key_privacy_vc", protocolVersion);
            }
        });
        Button btnDisagree = status.findViewById(R.id.btn_disagree);
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The cancel choice is reported before killProcess, because nothing after that
                // call runs in this process.
                BiUploadHelper.getInstance().reportFirstStartOperate(BiEventParamFirstStartAppProcess.OPERATE_OPTION.VALUE_OPERATE_OPTION_AGREE,
                        BiEventParamFirstStartAppProcess.OPERATE_OPTION_VALUE.VALUE_OPERATE_OPTION_AGREE_CLICK_CANCEL);
                Process.killProcess(Process.myPid());
            }
        });

        TextView permissionPrivacyTv = status.findViewById(R.id.permission_privacy_tv);
        // Html.fromHtml turns the server markup into spans; its links become URLSpans. The block
        // below replaces those URLSpans with spans that open the in-app web view.
        permissionPrivacyTv.setText(Html.fromHtml(protocolContent));
        //超链接默认不能点击，需要添加下面才可以点击
        permissionPrivacyTv.setMovementMethod(LinkMovementMethod.getInstance());
        // The movement method is set before the text is read back. That makes the TextView hold
        // its text as a Spannable, so the instanceof check below normally passes.
        CharSequence text = permissionPrivacyTv.getText();
        LogUtil2.d("DialogHelper", "showProtocolDialog: CharSequence::" + text);
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) permissionPrivacyTv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // Link and style spans, with their positions, are read from the TextView's own buffer
            // sp. The builder copy is what gets rebuilt and set back.
            StyleSpan[] styleBolds = sp.getSpans(0, end, StyleSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans removes every span from the copy, including colors or sizes the HTML may
            // have had. Only the link spans and style spans collected above are added back.
            style.clearSpans();//should clear old spans
            for (URLSpan url : urls) {
                // Each replacement link captures its own url. Tapping it opens that address in
                // CommonWebViewActivity, drawn in the theme's main color, with the default
                // underline kept by super.updateDrawState.
                ClickableSpan myURLSpan = new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        CommonWebViewActivity.startActivity(context, url.getURL());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ThemeColors.mainColor);
                    }
                };
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            //修改 style 风格
            for (StyleSpan styleBold : styleBolds) {
                // Every StyleSpan is added back as bold, whatever style it had, so italic text in
                // the HTML also comes out bold.
                style.setSpan(new StyleSpan(Typeface.BOLD), sp.getSpanStart(styleBold), sp.getSpanEnd(styleBold), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            permissionPrivacyTv.setText(style);
        }
        TextView protocolTitle = status.findViewById(R.id.protocol_title_tv);
        protocolTitle.setText(R.string.update_privacy_protocol);
        dialog.show();
    }

    /**
     * 启动APP时赠送VIP说明弹窗
     *
     * @param context
     */
    public static void showGivingVipDialog(Context context, String currentPage) {
        // Shows the notice about membership given on first launch. The login line and login button
        // appear only for users who are not real-name verified. A dialog-show event tagged with
        // currentPage is reported each time.
        Dialog vipDialog = new Dialog(context, R.style.theme_dialog_no_title2);
        vipDialog.setContentView(R.layout.giving_vip_dialog_layout);

        Window window = vipDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is the screen width minus 60 dp. For example, a 1080 px wide screen at
            // density 3 gives 1080 − 180 = 900 px.
            lp.width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 60);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        vipDialog.show();

        TextView knowTv = vipDialog.findViewById(R.id.i_know);
        knowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                vipDialog.dismiss();
            }
        });
        TextView toLoginTv = vipDialog.findViewById(R.id.to_login);
        toLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                vipDialog.dismiss();
                // The dialog is dismissed first, then login is started through the account router
                // with the same context.
                RouterServices.accountRouter.invokeLogin(context);
            }
        });
        TextView contentTv = vipDialog.findViewById(R.id.giving_vip_content2);
        // Verified users get the content line and the login button hidden; everyone else sees
        // both.
        if (UserInfoHelper.getInstance().isRealNameVerified(context)) {
            contentTv.setVisibility(View.GONE);
            toLoginTv.setVisibility(View.GONE);
        } else {
            contentTv.setVisibility(View.VISIBLE);
            toLoginTv.setVisibility(View.VISIBLE);
        }

        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
        biEventDialogShow.current_page = currentPage;
        biEventDialogShow.dialog_type = "弹框页";
        biEventDialogShow.dialog_name = "启动页会员权益到账通知";
        BiUploadHelper.getInstance().reportDialogShow(biEventDialogShow);
    }

    /**
     * 安装下载内容弹窗
     *
     * @param context
     */
    public static void showNoSpaceReinstallDialog(Context context) {
        // Simple notice with a title, content and a single positive button. The negative button is
        // turned off, and the positive button only dismisses the dialog.
        final CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context);
        String content = context.getString(R.string.no_space_and_reinstall);
        builder.setLayoutName("dialog_simple_dialog")
                .setRightText(context.getString(R.string.agree_and_continue))
                .setTitle(context.getString(R.string.hint))
                .setContent(content)
                .setShowTitle(true).setShowPositive(true).setShowNegative(false)
                .setPositiveListener(new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View view, Dialog dialog) {
                        dialog.dismiss();
                    }
                });
        Dialog noticeDialog = builder.build();
        noticeDialog.show();
    }

    /**
     * 显示是否恢复GMS账号信息的弹窗
     *
     * @param context
     */
    public static void showRestoreGmsInfoDialog(Context context, Activity activity) {
        // Everything runs inside runOnUiThread, so this method can be called from a background
        // thread; the activity is needed only for this posting, and context supplies the strings.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = context.getString(R.string.restore_gms_info);
                String negative = context.getString(R.string.exit_dialog_no);
                String positive = context.getString(R.string.restore);
                Dialog restoreGmsInfoDialog = DialogUtil2.createDialog(context, message, false,
                        negative, positive,
                        new DialogUtil2.ButtonListener() {

                            @Override
                            public void onLeftClick(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClick(Dialog dialog) {
                                dialog.dismiss();
                                // The restore runs on the IO pool after the dialog closes. The
                                // toast is shown from that same background task once
                                // restoreGmsInfo returns.
                                ThreadPool.io(new Runnable() {
                                    @Override
                                    public void run() {
                                        //执行恢复操作
                                        GmsAccountUtil.restoreGmsInfo(context, true);
                                        ToastUtil.showToast(context, context.getString(R.string.restore_done));
                                    }
                                });
                            }
                        });
                // The created dialog is checked for null and for already showing before show().
                if (restoreGmsInfoDialog != null && !restoreGmsInfoDialog.isShowing()) {
                    restoreGmsInfoDialog.show();
                }
            }
        });

    }

    public static void showNoEnoughSpaceDialog(Context context) {
        // ThreadPool.shutdownNow() is called first, before anything else here, so it happens even
        // if building or showing the dialog later fails.
        ThreadPool.shutdownNow();
        String content = ResourceUtil2.getString(context, "no_enough_space2");
        String ok = ResourceUtil2.getString(context, "agree_and_continue");
        // A cancelable TipDialog with one button, which only dismisses it.
        final TipDialog dialog = new TipDialog(context, 3).setContent(content);
        dialog.setCancelable(true);
        dialog.setButton(ok, new TipDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 检测到相关应用时提示非法售卖
     */
    public static void showIllegalSellingDialog(Context context, ArrayList<String> dangerAppList) {
        // Only the first entry of dangerAppList is used, so the list must be non-empty. An empty
        // list throws IndexOutOfBoundsException here. A package that AppRepository does not know
        // shows nothing.
        GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(dangerAppList.get(0));
        if (appInfo == null) {
            // app信息为空不显示弹窗
            return;
        }

        String string = ResourceUtil2.getString(context, "illegal_selling_notice");
        String s = "近期有第三方商家借%s软件售卖GameNest，GameNest郑重提示：本软件为免费应用，前往官网即可免费下载。请用户注意甄别信息，谨防上当受骗。";
        // The resource string is used when it exists; otherwise the built-in template is used.
        // Either way, its single %s is filled with the app's display name.
        s = string == null ? s : string;
        String content = String.format(s, appInfo.appName);
        new TipDialog(context, 3)
                .setContent(content)
                .setConfirmText(ResourceUtil2.getString(context, "exit_dialog_yes")).show();
    }

    /**
     * 预下载应用非法售卖情况的提示
     *
     * @param context
     */
    public static void showIllegalSellingDialogAndLaunch(Context context, Activity activity, GaltenorAppInfo appInfo, boolean isAutoStart) {
        // Work is posted to the main thread, and the activity is checked when the task runs rather
        // than when it is posted. A null or finishing activity means no dialog.
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                //Activity错误的状态不显示弹窗
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                String str = "illegal_selling_notice";
                String string = ResourceUtil2.getString(context, str);
                String s = "近期有第三方商家借%s软件售卖GameNest，GameNest郑重提示：本软件为免费应用，前往官网即可免费下载。请用户注意甄别信息，谨防上当受骗。";
                s = string == null ? s : string;
                String content = String.format(s, appInfo.appName);
                final TipDialog dialog = new TipDialog(context, 3);
                dialog.setContent(content);
                dialog.setConfirmText(ResourceUtil2.getString(context, "exit_dialog_yes"));
                // The launch step runs on any dismissal of the dialog, by button or otherwise. It
                // needs three things: isAutoStart, a non-null appInfo and an installed app.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (isAutoStart && appInfo != null && appInfo.isInstalled()) {
                            //启动游戏
                            LogUtil2.d("DialogHelper", "start app send pkg:" + context.getPackageName());
                            // MainActivity is brought up first. The game is then started by a
                            // broadcast whose action is this app's package name plus
                            // ".operate_tourist_game". The extras are act=1, the package, the path
                            // and appInfo.isAutoStart; that last flag comes from the app record,
                            // not from the method's parameter.
                            MainActivity.launch(context);
                            Intent intent = new Intent(context.getPackageName() + ".operate_tourist_game");
                            intent.putExtra("act", 1);
                            intent.putExtra("pkg", appInfo.getAppPackageName());
                            intent.putExtra("path", appInfo.getPath());
                            intent.putExtra("isAutoStart", appInfo.isAutoStart);
                            context.sendBroadcast(intent);
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * google服务启动前的弹窗提示
     *
     * @param context
     */
    public static void showPrestartGooglePluginDialog(Context context, GoogleServiceViewModel viewModel) {
        // Asks before prestarting the com.android.vending plugin. Confirming dismisses the dialog
        // and does the prestart on the IO pool; cancelling only dismisses. The permission text is
        // styled after show(), and the window width is then set to the screen minus 40 dp.
        CustomDialog dialog = new CustomDialog.CustomDialogBuilder(context)
                .setLayoutName("dialog_prestart_google_plugin")
                .setRightListener(new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View view, Dialog dialog) {
                        dialog.dismiss();
                        ThreadPool.io(new Runnable() {
                            @Override
                            public void run() {
                                // The channel looked up for com.android.vending is passed to the
                                // view model together with the same package name.
                                String thridChannel = GSUtil.getChannel(context, "com.android.vending");
                                viewModel.prestartVending(context, thridChannel, "com.android.vending");
                                // Only when GameUtil.isHighVersionSystem() is true,
                                // PackageUpdateService of com.android.vending is also started
                                // through GameLibManager with the first argument 0.
                                if (GameUtil.isHighVersionSystem()) {
                                    Intent intent = new Intent();
                                    intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.services.PackageUpdateService"));
                                    GameLibManager.getInstance().startService(0, intent);
                                }
                            }
                        });
                    }
                })
                .setNegativeListener(new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View view, Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setNegativeText(ResourceUtil2.getString(context, "cancel_prestart_google"))
                .setPositiveText(ResourceUtil2.getString(context, "confirm_prestart_google"))
                .build();
        dialog.show();
        TextView tvPermission = dialog.getContentView().findViewById(ResourceUtil2.getId(context, "tv_permission_desc"));
        String permissionHint = ResourceUtil2.getString(context, "permission_desc_child");
        TextView start = dialog.getContentView().findViewById(R.id.tv_start);

        // permissionHint is put into the permission_desc template, then found again by indexOf to
        // color it and set its size. For example, template "Needs %s here" and hint "storage" give
        // "Needs storage here", with the span covering 6 to 13. If the hint text also appears
        // earlier in the template, that earlier copy is the one styled.
        String formatContent = String.format(ResourceUtil2.getString(context, "permission_desc"), permissionHint);

        SpannableStringBuilder spannableString = new SpannableStringBuilder(formatContent);
        spannableString.setSpan(new ForegroundColorSpan(ResourceUtil2.getColor(context, "green_main_theme")),
                formatContent.indexOf(permissionHint), formatContent.indexOf(permissionHint) + permissionHint.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置大小
        spannableString.setSpan(new AbsoluteSizeSpan(16, true),
                formatContent.indexOf(permissionHint), formatContent.indexOf(permissionHint) + permissionHint.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPermission.setText(spannableString);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is the screen width minus 40 dp. Unlike the membership dialog, here the
        // attributes are written back with setAttributes.
        lp.width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 40);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * MIUI系统生产版本时打开弹窗提醒
     *
     * @param context
     */
    public static Dialog showMiuiOpenDialog(Context context, Dialog miuiOpenNotice) {
        // Takes the caller's current dialog and returns it, so the caller keeps one instance. The
        // flag sp_key_open_miui_notice in sp_total_info defaults to true. A new dialog is created
        // and shown only when the flag is true and the passed dialog is null; a non-null dialog is
        // returned as it is, without being shown again.
        boolean openNotice = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_key_open_miui_notice", true);
        LogUtil2.d("DialogHelper", "showMiuiOpenDialog open_notice:" + openNotice);
        if (openNotice) {
            String noticeTip = ResourceUtil2.getString(context, "app_installing_miui_open_notice");
            if (miuiOpenNotice == null) {
                miuiOpenNotice = DialogUtil2.createDialog(context, noticeTip, false,
                        ResourceUtil2.getString(context, "exit_dialog_no"),
                        ResourceUtil2.getString(context, "exit_dialog_yes"),
                        new DialogUtil2.ButtonListener() {
                            @Override
                            public void onLeftClick(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClick(final Dialog dialog) {
                                try {
                                    Intent intent = new Intent();
                                    // Opens the system developer options screen. If no activity
                                    // handles the action, the exception is caught and a failure
                                    // toast is shown. The dialog is dismissed in both cases.
                                    intent.setAction("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    ToastUtil.showToast(context, ResourceUtil2.getString(context, "app_installing_miui_failure"));
                                }
                                dialog.dismiss();
                            }
                        }, true, new DialogUtil2.CheckListener() {
                            @Override
                            public void onCheckChanged(boolean isChecked) {
                                // The stored flag is the opposite of the checkbox. Checking the
                                // box stores false, and after that this method no longer creates
                                // the dialog.
                                SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("sp_key_open_miui_notice", !isChecked);
                            }
                        });
                if (!miuiOpenNotice.isShowing()) {
                    miuiOpenNotice.show();
                }
            }
        }
        return miuiOpenNotice;
    }

    /**
     * 弹窗提醒更新obb
     *
     * @param context
     */
    public static void showUpdateObbDialog(Context context, boolean isRestart) {
        // Builds the data-file update prompt. isRestart hides the negative button and uses the
        // "hiatus" strings; otherwise the "update" strings are used. Both cases fill the same
        // six-slot template: app names, the network message, total size and three closing lines. A
        // non-skippable update also hides the negative button.
        UpgradeDialog upgradeDialog = new UpgradeDialog(context, ResourceUtil2.getStyle(context, "theme_dialog_no_title2"));
        String networkMes = "";
        if (isRestart) {
            upgradeDialog.hideNegativeButton();
            upgradeDialog.setContentText(SwipeResourceUtil.getString(context, "update_dialog_title_hiatus"));
            upgradeDialog.setStartText(SwipeResourceUtil.getString(context, "download_immediately"));
            GameUtil.getIntance();
            // networkMes stays empty unless the network is connected and GameJNI.isWifiConnected() is false.
            if (GameUtil.isNetworkConnected(context) && !GameJNI.isWifiConnected()) {
                networkMes = SwipeResourceUtil.getString(context, "flow_network_state");
            }
            upgradeDialog.setTitleText(String.format(SwipeResourceUtil.getString(context, "update_obb_content"),
                    AppUpdateChecker.getUpdateAppNames(), networkMes, AppUpdateChecker.getTotalObbSizeText(context),
                    SwipeResourceUtil.getString(context, "update_dialog_str_four_hiatus"),
                    SwipeResourceUtil.getString(context, "update_dialog_str_five_hiatus"),
                    SwipeResourceUtil.getString(context, "update_dialog_str_six_hiatus")));
        } else {
            GameUtil.getIntance();
            // Same rule as in the restart branch: the mobile-data warning appears only when the
            // device is connected and Wi-Fi is reported as not connected.
            if (GameUtil.isNetworkConnected(context) && !GameJNI.isWifiConnected()) {
                networkMes = SwipeResourceUtil.getString(context, "flow_network_state");
            }
            upgradeDialog.setTitleText(String.format(SwipeResourceUtil.getString(context, "update_obb_content"),
                    AppUpdateChecker.getUpdateAppNames(), networkMes, AppUpdateChecker.getTotalObbSizeText(context),
                    SwipeResourceUtil.getString(context, "update_dialog_str_four_update"),
                    SwipeResourceUtil.getString(context, "update_dialog_str_five_update"),
                    SwipeResourceUtil.getString(context, "update_dialog_str_six_update")));
        }
        if (!AppUpdateChecker.isSkippable()) {
            upgradeDialog.hideNegativeButton();
        }
        upgradeDialog.setOnActionListener(new BaseDialog.DialogActionListener() {
            @Override
            public void onNegative() {
                // When the agreement box is checked, declining records each listed app's version
                // so that update is not prompted again. Each app's package plus ".obb" maps to
                // {"ver": versionCode}; for example, package a.b at version 7 stores "a.b.obb" →
                // {"ver":7}. The stored data is re-read on every loop, so entries saved earlier in
                // the loop are kept.
                List<CheckObbVersionUpdateResult> list = AppUpdateChecker.getObbUpdateResults();
                if (upgradeDialog.isAgreementChecked() && list != null) {
                    for (CheckObbVersionUpdateResult item : list) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("ver", item.mGaltenorAppInfo.getVersionCode());
                            final JSONObject updateNoProps = ResponseData.getUpdateNoPropData(context);
                            ResponseData.saveUpdateNoPropData(context, updateNoProps.put(item.mGaltenorAppInfo.getAppPackageName() + ".obb", jsonObject));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onPositive() {
                // Starts one CustomIntentService request per update result. Each request carries
                // the action package plus ".download.check.check.obb", the version as a Long, the
                // package as libName, updateSource=true and the app's downloadForUpdate flag.
                // ObbIntentHelper fills in the rest from the app record and getYalpObbInfo().
                List<CheckObbVersionUpdateResult> list = AppUpdateChecker.getObbUpdateResults();
                if (list != null) {
                    Iterator<CheckObbVersionUpdateResult> iterator = list.iterator();
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            CheckObbVersionUpdateResult result = iterator.next();
                            Intent intent = new Intent();
                            LogUtil2.d("DialogHelper", "positiveClick: " + result.mGaltenorAppInfo.getVersionCode());
                            ObbIntentHelper.fillIntent(result.mGaltenorAppInfo, intent, context, AppUpdateChecker.getYalpObbInfo());
                            intent.putExtra("version", Long.valueOf(result.mGaltenorAppInfo.getVersionCode()));
                            intent.putExtra("libName", result.mGaltenorAppInfo.getAppPackageName());
                            intent.putExtra("updateSource", true);
                            intent.putExtra("downloadForUpdate", result.mGaltenorAppInfo.downloadForUpdate);
                            intent.setAction(context.getPackageName() + ".download.check.check.obb");
                            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.service.CustomIntentService"));
                            context.startService(intent);
                        }
                        // With the agreement box checked, accepting also records "<package>.obb" →
                        // {"ver": …}. Here the list comes from getObbUpdateApps(), not from the
                        // results list used above.
                        if (upgradeDialog.isAgreementChecked()) {
                            List<GaltenorAppInfo> appList = AppUpdateChecker.getObbUpdateApps();
                            for (GaltenorAppInfo item : appList) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("ver", item.getVersionCode());
                                    final JSONObject updateNoProps = ResponseData.getUpdateNoPropData(context);
                                    ResponseData.saveUpdateNoPropData(context, updateNoProps.put(item.getAppPackageName() + ".obb", jsonObject));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }
            }
        });
        if (!upgradeDialog.isShowing()) {
            upgradeDialog.show();
            // updateButtonTexts runs only after show(), and only when this call shows the dialog.
            upgradeDialog.updateButtonTexts();
        }
    }


    /**
     * 显示谷歌应用有新版本的弹窗
     *
     * @param newVersionDialog
     * @param context
     */
    public static NewVersionDialog showGoogleAppUpdateDialog(NewVersionDialog newVersionDialog, Context context, int theme,
                                                             List<GoogleAppInfo> list,
                                                             BaseDialog.DialogActionListener listener) {
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                try {
                    GoogleAppInfo info = list.get(i);
                    InstallInfo installInfo = info.installInfo;
                    if (installInfo.isNeedUpdate()) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(installInfo.getPackageName());
                        sb.append("_");
                        sb.append(installInfo.getVersioncode());
                    }
                } catch (Exception e) {

                }
            }
        }
        int len = sb.length();
        if (len != 0) {
            String des = null;
            if (len >= 256) {
                des = sb.substring(0, 255);
            } else {
                des = sb.toString();
            }
        }
        // A new dialog is created, with theme and listener, only when none is passed in. An
        // existing dialog keeps the listener it already had. It is shown only if not already
        // showing and is returned so the caller can reuse it.
        if (newVersionDialog == null) {
            newVersionDialog = new NewVersionDialog(context, theme);
            newVersionDialog.setOnActionListener(listener);
        }
        if (!newVersionDialog.isShowing()) {
            newVersionDialog.show();
        }

        return newVersionDialog;
    }

    /**
     * 展示预启动插件下载失败的提示
     *
     * @param context
     */
    public static void showRetryDownloadPluginDialog(Context context, Runnable runnable) {
        // Confirming runs the caller's runnable on the click thread and then dismisses; cancelling
        // only dismisses. A null dialog from the factory is simply not shown.
        Dialog dialog = CustomNoticeDialogUtil.createNoticeDialog(context, ResourceUtil2.getString(context, "retry_download_plugin_tips"), false,
                ResourceUtil2.getString(context, "cancel"), ResourceUtil2.getString(context, "confirm"),
                new CustomNoticeDialogUtil.DialogClickListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        runnable.run();
                        dialog.dismiss();
                    }
                });
        if (dialog != null) {
            dialog.show();
        }
    }

    public static void showRecoverGpDownloadDialog(Context context, List<GaltenorAppInfo> appList) {
        // The don't-show-again flag is sp_key_show_recover_gp_download_dialog in global_config,
        // default false; when it is true the method returns at once. Unlike the developer-settings
        // hint, this checkbox stores its checked state directly, so a checked box stores true.
        Boolean tips = SharedPrefsHelper.open(context, "global_config").getBoolean("sp_key_show_recover_gp_download_dialog", false);
        LogUtil2.d("DialogHelper", "showRecoverGpDownloadDialog: tips:" + tips);
        if (tips != null && tips) {
            return;
        }
        Dialog dialog = CustomNoticeDialogUtil.createNoticeDialog(context, ResourceUtil2.getString(context, "recover_google_play_download_dialog_content"), false,
                ResourceUtil2.getString(context, "cancel"), ResourceUtil2.getString(context, "confirm"),
                new CustomNoticeDialogUtil.DialogClickListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        dialog.dismiss();

                        // The executor and the loading dialog are created on the click thread. The
                        // loading dialog is later closed from the IO task through this executor.
                        MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();
                        LoadingDialog loadingDialog = new LoadingDialog(context);
                        loadingDialog.showWithMessage("正在跳转下载页面...");
                        ThreadPool.io(new Runnable() {
                            @Override
                            public void run() {
                                // The Play Store and its games are first restarted in normal mode,
                                // using the application context. Only the first app in appList is
                                // used, so the list must be non-empty.
                                GSUtil.notSpeedToSpeedKillGpAndPlayGame(context.getApplicationContext());
                                GaltenorAppInfo info = appList.get(0);
                                String pkg = info.getAppPackageName();
                                LogUtil2.d("DialogHelper", "notSpeedToSppedKillGpAndPlayGame 2 pkg:" + info.getAppPackageName());
                                // Apps that GameTypeHelper reports as isLowGms open their store
                                // detail page through PlatSdkHelperOfLowGms; all other apps go
                                // through ToGpUtil.openMarketPage.
                                if (GameTypeHelper.getInstance().isLowGms(pkg, context)) {
                                    PlatSdkHelperOfLowGms.startGooglePlayDetail(context, pkg);
                                } else {
                                    ToGpUtil.openMarketPage(pkg);
                                }
                                mainThreadExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The isShowing check stops a second dismiss if the
                                        // loading dialog was already closed, for example by the
                                        // user.
                                        if (loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }, true, new CustomNoticeDialogUtil.CheckChangeListener() {
                    @Override
                    public void onCheckChanged(boolean isCheck) {
                        // Each change of the checkbox stores its current checked state.
                        SharedPrefsHelper.open(context, "global_config")
                                .putBoolean2("sp_key_show_recover_gp_download_dialog", isCheck);
                    }
                });
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * 检测是否需要提示有新Video产生
     *
     * @param data
     */
    public static BaseLayoutDialog showNewVideoDialog(Intent data, Context context, Activity activity,
                                                      BaseLayoutDialog newVideoDialog) {
        // Takes the current dialog, returns it, and is driven by the videoPath extra. A non-empty
        // path shows or reuses a 300 dp wide dialog from the dialog_new_record layout. An empty or
        // missing path dismisses a dialog that is showing. The caller stores the return value for
        // the next call.
        String videoPath = data.getStringExtra("videoPath");
        LogUtil2.d("DialogHelper", "checkNewVideoDialog videoPath:" + videoPath + " thread:" + Thread.currentThread().getName());
        if (!TextUtils.isEmpty(videoPath)) {
            if (newVideoDialog == null) {
                newVideoDialog = new BaseLayoutDialog(context) {
                    @Override
                    protected int getDialogWidth(WindowManager windowManager) {
                        return DensityUtil.dip2px(getContext(), 300);
                    }

                    @Override
                    protected void onContentReady(View contentView) {

                    }

                    @Override
                    public String getLayoutName() {
                        return "dialog_new_record";
                    }
                };
                // Every time the dialog shows, the stored new-video key in .sp_cap_record_info is
                // set to an empty string.
                newVideoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        SharedPrefsHelper.open(context, ".sp_cap_record_info")
                                .putString3("sp_cap_record_info_key_new_record_video", "");
                    }
                });
            }
            if (!newVideoDialog.isShowing()) {
                newVideoDialog.show();
            }
            // Buttons are looked up and their listeners set again on every call, even for a reused
            // dialog, so the confirm button always uses this call's videoPath.
            Button btnCancel = (Button) ViewUtils.findView("btn_cancel", newVideoDialog.getContentView());
            Button btnConfirm = (Button) ViewUtils.findView("btn_confirm", newVideoDialog.getContentView());
            // Under the new-store theme, the confirm button gets the new-store share background.
            if (ThemeColors.isNewStoreTheme(context)) {
                ThemeColors.applyBackground(btnConfirm, ResourceUtil2.getDrawable(context, "bg_btn_share_record_new_store"));
            }
            // newVideoDialog is reassigned above, so it is not effectively final. The listeners
            // need this final copy to refer to it.
            BaseLayoutDialog dialogRef = newVideoDialog;
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    dialogRef.dismiss();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    dialogRef.dismiss();
                    // Without an activity there is nowhere to show the share dialog, so confirming
                    // then only closes the prompt.
                    if (activity == null) return;
                    try {
                        MediaProfiles media = new MediaProfiles();
                        media.videoFilePath = videoPath;
                        final MediaResource mediaResource = new MediaResource();
                        mediaResource.setLocalPath(media.videoFilePath);
                        mediaResource.setDuration(VideoUtil.getDuration(mediaResource.getLocalPath()));
                        // getVideoSize returns width at index 0 and height at index 1. The local
                        // file path is also used as the thumbnail source, and the resource is
                        // typed as MP4 before it is handed to RecordShareDialog.
                        int[] result = VideoUtil.getVideoSize(mediaResource.getLocalPath());
                        mediaResource.setWidth(result[0]);
                        mediaResource.setHeight(result[1]);
                        mediaResource.setThumbUrl(mediaResource.getLocalPath());
                        mediaResource.setResourceType(ResourceType.VIDEO_MP4);
                        RecordShareDialog mShareDialog = new RecordShareDialog(activity, mediaResource);
                        mShareDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            if (newVideoDialog != null && newVideoDialog.isShowing()) {
                newVideoDialog.dismiss();
            }
        }

        return newVideoDialog;
    }

    /**
     * 测试版weplay下载提示弹窗
     *
     * @param context
     */
    public static void showWePlayDialog(Context context, CustomDialog.OnDialogButtonClickListener listener) {
        // A one-line builder chain: titled notice with a single positive button whose action is
        // the caller's listener.
        new CustomDialog.CustomDialogBuilder(context).setLayoutName("weplay_dialog_tips").setTitle("公告").setRightText("安装WePlay")
                .setShowTitle(true).setShowPositive(true).setPositiveListener(listener).build().show();
    }

    /**
     * Shows a one-time version notice through the tab fragment's child fragment manager. The
     * have_tiped flag in sp_page_trans gates it. The server count request runs on the IO pool
     * first; the dialog needs data == 1 in the result and a versionCode above statistics_version
     * from the "hello" preferences. That stored value defaults to 0, so with no stored value any
     * installed version passes. For example, 120 > 100 passes and 100 > 100 does not.
     */
    public static void showPageTransDialogIfNeed(final Context context, final Activity activity,
                                                 final boolean isLogin, final Fragment mainTabFragment) {
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            int firstInstalledPageTransVc = context.getSharedPreferences("hello", Context.MODE_PRIVATE).getInt("statistics_version", 0);
            if (!SharedPrefsHelper.open(context, "sp_page_trans").getBoolean("have_tiped", false)) {
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        PageTransHelper.Result response = PageTransHelper.upgradeSendPageTransCounts(context);
                        if ((int) response.data == 1 && versionCode > firstInstalledPageTransVc) {
                            ThreadPool.mainThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Activity and login are checked only here on the main
                                        // thread, after the count request has already been sent.
                                        // Returning early leaves have_tiped false, so the whole
                                        // sequence runs again on the next call.
                                        if (activity == null) {
                                            return;
                                        }
                                        if (!isLogin) {
                                            return;
                                        }
                                        new ContainerDialog.Builder()
                                                .setCancelable(true)
                                                .setType(0)
                                                .setTitle(context.getString(R.string.arm_app_title))
                                                .setContent(context.getString(R.string.upgrade_page_trans_dialog_content))
                                                .setNegativeText("")
                                                .setPositiveText(context.getString(R.string.agree_and_continue))
                                                .setPositiveListener(new ContainerDialog.OnButtonClickListener() {
                                                    @Override
                                                    public void onClick(DialogFragment dialog) {
                                                        // dismissAllowingStateLoss does not throw when the
                                                        // fragment state has already been saved, which plain
                                                        // dismiss would.
                                                        dialog.dismissAllowingStateLoss();
                                                        BiEventClick event = new BiEventClick();
                                                        event.current_page = "启动页";
                                                        event.dialog_name = "启动页_版本升级领取汉译次数弹窗";
                                                        event.button_name = "启动页_版本升级领取汉译次数弹窗_我知道啦按钮";
                                                        BiUploadHelper.getInstance().reportClick(event);
                                                    }
                                                })
                                                .build()
                                                .show(mainTabFragment.getChildFragmentManager(), "UpgradePageTransDialog");
                                        // The flag is set right after show() is called. An
                                        // exception thrown during build or show skips both the
                                        // flag and the report.
                                        SharedPrefsHelper.open(context, "sp_page_trans").putBoolean2("have_tiped", true);
                                        BiEventDialogShow show = new BiEventDialogShow();
                                        show.current_page = "启动页";
                                        show.dialog_type = "弹窗";
                                        show.dialog_name = "启动页_版本升级领取汉译次数弹窗";
                                        BiUploadHelper.getInstance().reportDialogShow(show);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            Log.e("DialogHelper", "showPageTransDialogIfNeed: upgrade send page trans times failed,response=" + response);
                        }
                    }
                });
            } else {
                Log.d("DialogHelper", "showPageTransDialogIfNeed: localVc = " + versionCode + "," +
                        "firstInstallVc = " + firstInstalledPageTransVc + ",isLogin=" + UserInfoHelper.getInstance().isRealNameVerified(context));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server whether pkg is known, then attaches a positive action to the caller's
     * TipDialog and shows it. "Known" opens AppDetailActivity for pkg; "not known" opens global
     * search. The request and parsing run on the IO pool, and the dialog work is posted to the
     * main thread.
     */
    public static void showDangerAppDialog(Context context, Activity activity, String pkg, TipDialog dialog) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                boolean hytest = false;

                // Default response with data false. Any network, decrypt or parse failure keeps
                // the result false, which leads to the global-search branch.
                String str = "{\"code\":0,\"msg\":\"\",\"data\":false}";
                final JSONObject dataJson = RequestParams.create(context);
                try {
                    dataJson.put("id", pkg);
                    LogUtil2.d("DialogHelper", "request:" + dataJson.toString());
                    LogUtil2.d("DialogHelper", "encrypt request:" + VipUtil.encryptInfo(dataJson.toString()));
                    // The request body is the RequestParams JSON plus id=pkg; the response is
                    // decrypted with VipUtil before it is parsed.
                    String json = NetUtils.post("https://api.gamenest.example/rank/check", dataJson.toString());
                    LogUtil2.d("DialogHelper", "response:" + json);
                    json = VipUtil.decryptInfo(json);
                    LogUtil2.d("DialogHelper", "run:dangerAppList.get(0) = " + pkg + " responseData = " + json);
                    str = json;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic Boolean type at runtime so that Gson can
                    // fill ResponseData<Boolean>.
                    Type type = new TypeToken<com.galtenor.kxqp.gs.appstore.model.ResponseData<Boolean>>() {
                    }.getType();
                    com.galtenor.kxqp.gs.appstore.model.ResponseData<Boolean> response = gson.fromJson(str, type);
                    if (response != null && response.code == 0) {
                        LogUtil2.d("DialogHelper", "run: response.result = " + response.data);
                        // Used only when code is 0. A null data would throw while unboxing into
                        // the primitive; the catch below handles it and the result stays false.
                        hytest = response.data;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil2.d("DialogHelper", "run: hytest final = " + hytest);
                // The result is copied into a final local so the main-thread listener can capture
                // it.
                final boolean copy = hytest;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is shown only if the activity is still alive and not
                        // finishing when the main-thread task runs.
                        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                            dialog.setPositiveListener(new TipDialog.ButtonClickListener() {
                                @Override
                                public void onButtonClick(View view) {
                                    if (!copy) {
                                        HomeNaviHelper.openGlobalSearch(context, activity, activity);
                                    } else {
                                        AppDetailActivity.start(context, pkg, "other");
                                    }
                                }
                            }).show();
                        }
                    }
                });

            }
        });
    }

}
