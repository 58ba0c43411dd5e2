/*
 * Drives the VIP reminder and upsell dialogs and keeps the records behind them. It also handles
 * share data carried in the installed APK and extends the stored VIP end time. The dialog methods
 * share one static tracked dialog, which several paths dismiss before showing a new one. They also
 * share a comma-joined string of shown tip types in the "vipTips" preferences, which together with
 * a weekly timestamp decides whether a tip appears again. checkShowVipTips feeds
 * showVipTipsWithApp, which goes through showVipTipDialog to either the special expired dialog or
 * buildVipTipDialog, while showLastTimeTips picks between the expiry dialog built here and a
 * separate expired dialog. Share data is copied from the APK trailer into the "sharePackageInfo"
 * preferences by readPackageInfo2, then read back, trimmed or used to start a download by the
 * later methods.
 */
package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.ToastUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.manager.BiManager;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.mibelor.view.dialog.AttachTrackingDialog;
import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.bean.OpenVipContentBean;
import com.galtenor.kxqp.gs.bean.InviteCardBean;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.dialog.OfferVipDialog;
import com.galtenor.kxqp.gs.dialog.VipExpiredDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.VipManager;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.GameMallVipActivity;
import com.galtenor.kxqp.gs.ui.make_money.ApkImageHelper;
import com.galtenor.kxqp.gs.vip.VipIncomeUploadUtil;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.PrefsHelper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VipUtil {


    /**
     * The one dialog this class tracks: each expiry dialog and each tip dialog that is actually
     * shown replaces it, and getVipDialog returns it. The OfferVipDialog of type 9 and the
     * FlowManager dialog of type 5 are never stored here, so later calls cannot dismiss them
     * through this field.
     */
    private static AttachTrackingDialog currentDialog;

    /**
     * 到期提示弹框
     */
    public static void showDefaultVipTips(final Context context) {
        // Type 3 passes the same non-VIP and already-shown checks as any other type. In
        // buildVipTipDialog type 3 sets showDialog to false, so the dialog built for it is not
        // shown.
        checkShowVipTips(context,3);
    }

    /**
     * 显示到期剩余时间提示
     * @param dayNum 到期剩余天数
     */
    public static void showLastTimeTips(final Context context, final int dayNum, DialogInterface.OnDismissListener listener) {
        // A null context returns before the tracked dialog is touched.
        if (context == null) {
            return;
        }

        LogUtil2.d("VipUtil", "showLastTimeTips：" + dayNum);
        // Dismisses the tracked dialog first so the new one does not stack on top of it.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }

        // The same USERINFO file and mode are opened in showExpireTipsDialog and extendVipTime, so
        // the OFFER_VIP value read here is the one those methods see and reset.
        final SharedPreferences p = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_PRIVATE | 0x0004);
        int offerVip = UserInfoHelper.getInstance().getDecryptedInt(p, "OFFER_VIP");

        // Only the expired day (4) with a pending offer (OFFER_VIP 1) gets the CustomDialog built
        // below. For example, dayNum 2, or dayNum 4 with OFFER_VIP 0, goes to VipExpiredDialog.
        if (dayNum == 4 && offerVip == 1) {
            showExpireTipsDialog(context, dayNum, listener);
        } else {
            showVipExpiredDialog(context, dayNum, listener);
        }
    }

    /**
     * Builds and shows the CustomDialog expiry tip. dayNum 1 to 3 gives a countdown message with
     * the default buttons. dayNum 4 gives the expired message and marks type 8 as shown. Any other
     * value is logged and returns before anything is built, leaving the tracked dialog as it was.
     * The button texts and listeners start as defaults and are replaced per branch before the
     * builder reads them.
     */
    public static void showExpireTipsDialog(final Context context, final int dayNum, DialogInterface.OnDismissListener listener) {
        final SharedPreferences p = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_PRIVATE | 0x0004);
        String message;
        String rightText = ResourceUtil2.getString(context, "me_login_tips_sure_pay");
        String leftText = ResourceUtil2.getString(context, "me_login_tips_cancle");
        CustomDialog.OnDialogButtonClickListener rightListener = new CustomDialog.OnDialogButtonClickListener() {
            @Override
            public void onClick4(View view, Dialog dialog) {
                // The upload step and BI click are sent only for the countdown days 1 to 3; the
                // VIP page opens on any day.
                if (dayNum == 1 || dayNum == 2 || dayNum == 3) {
                    VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.VIP_EXPIRING_DIALOG_TO_VIP);

                    BiUploadHelper.getInstance().reportClickSimple(null, null,
                            "弹框页", "限时弹窗续费VIP按钮", "去VIP");
                }
                openGameMallVip(context);
                dialog.dismiss();
            }
        };
        CustomDialog.OnDialogButtonClickListener leftListener = new CustomDialog.OnDialogButtonClickListener() {
            @Override
            public void onClick4(View view, Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    // Cancel on a countdown day uploads the same step as the renew button but
                    // sends the BI click with a cancel label.
                    if (dayNum == 1 || dayNum == 2 || dayNum == 3) {
                        VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.VIP_EXPIRING_DIALOG_TO_VIP);

                        BiUploadHelper.getInstance().reportClickSimple(null, null,
                                "弹框页", "VIP倒计时续费弹框-续费vip",
                                "取消");
                    }
                    dialog.dismiss();
                }
            }
        };

        // Read once here and captured by the show listener, so the stored keys use the user and
        // app current when the dialog is built.
        String uid = UserInfoHelper.getInstance().getUserId(context);
        String appPkg = ApkInfo.getAppId(context);
        DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Stores the shown day under two names: HASEXPIRATION joined with the user id, and
                // HASEXPIRATION joined with the app id. The value can then be read under either
                // key. This is written when the dialog appears, not when it is built.
                p.edit().putInt("HASEXPIRATION" + uid, dayNum).apply();
                p.edit().putInt("HASEXPIRATION" + appPkg, dayNum).apply();

                if (dayNum == 1 || dayNum == 2 || dayNum == 3) {
                    BiUploadHelper.getInstance().reportDialogShow("vip倒计时续费弹框");
                } else if (dayNum == 4) {
                    BiUploadHelper.getInstance().reportDialogShow("vip到期续费弹框");
                }
            }
        };
        if (dayNum != 1 && dayNum != 2 && dayNum != 3) {
            if (dayNum == 4) {
                // Appends type 8 to the shown-tips string before the dialog appears. For example,
                // "0,4" becomes "0,4,8", so checkShowVipTips with type 8 stays silent until
                // isTipsExpired reports a new week.
                String flags = getVipTipsFlag(context);
                flags += ",8";
                SharedPrefsHelper.open(context, "vipTips").putString3(
                        "markVipTipsFlag", flags);

                // A pending offer (OFFER_VIP 1) switches to the offer texts and buttons. Both of
                // its buttons reset OFFER_VIP to 0, so the next showLastTimeTips with day 4 goes
                // to VipExpiredDialog instead.
                if (UserInfoHelper.getInstance().getDecryptedInt(p, "OFFER_VIP") == 1) {
                    // 针对法币续费VIP过期使用
                    message = ResourceUtil2.getString(context, "ascent_task_vip_expire_tips");
                    rightText = ResourceUtil2.getString(context, "ascent_task_go_now");
                    leftText = ResourceUtil2.getString(context, "cancel");
                    rightListener = new CustomDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onClick4(View view, Dialog dialog) {
                            openGameMallVip(context);
                            dialog.dismiss();
                            UserInfoHelper.getInstance().putEncryptedInt(p, "OFFER_VIP", 0);
                            BiUploadHelper.getInstance().
                                    reportClickSimple(null, null,
                                            "弹框页", "续费弹窗续费VIP按钮",
                                            "去VIP");
                        }
                    };
                    leftListener = new CustomDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onClick4(View view, Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            UserInfoHelper.getInstance().putEncryptedInt(p, "OFFER_VIP", 0);
                            BiUploadHelper.getInstance().reportClickSimple(null, null,
                                    "弹框页", "VIP到期续费弹框-退出续费vip",
                                    "取消");
                        }
                    };
                } else {
                    // Without an offer, the default button texts chosen at the top stay; only the
                    // message and both listeners change.
                    message = ResourceUtil2.getString(context, "me_vip_expire_tips");
                    rightListener = new CustomDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onClick4(View view, Dialog dialog) {
                            VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.VIP_OVERDUE_DIALOG_TO_VIP);

                            openGameMallVip(context);
                            dialog.dismiss();

                            BiUploadHelper.getInstance().reportClickSimple(null, null,
                                    "弹框页", "续费弹窗续费VIP按钮",
                                    "去VIP");
                        }
                    };
                    leftListener = new CustomDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onClick4(View view, Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            BiUploadHelper.getInstance().reportClickSimple(null, null,
                                    "弹框页", "VIP到期续费弹框-退出续费vip",
                                    "取消");
                        }
                    };
                }
            } else {
                // Days outside 1 to 4 build no dialog and send no upload step.
                Log.d("VipUtil", "剩余时间 = " + dayNum);
                return;
            }
        } else {
            // The countdown text is built by concatenation; for example, dayNum 3 puts "3" between
            // the two resource strings.
            message = ResourceUtil2.getString(context, "yout_vip") + dayNum + ResourceUtil2.getString(context, "to_no_vip");
        }
        // Stored in the shared field before it is shown, so getVipDialog and later dismiss calls
        // see this dialog.
        currentDialog = new CustomDialog.CustomDialogBuilder(context)
                .setLayoutName("dialog_viptips")
                .setMessage(message)
                .setRightText(rightText)
                .setLeftText(leftText)
                .setLeftListener(leftListener)
                .setRightListener(rightListener)
                .build();

        // The show listener writes the HASEXPIRATION records. The dismiss wrapper forwards to the
        // caller's listener only when one was given.
        currentDialog.setOnShowListener(showListener);
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onDismiss(dialogInterface);
                }
            }
        });

        // The upload step is sent just before show(): the expiring step for days 1 to 3 and the
        // overdue step for day 4.
        if(currentDialog != null && !currentDialog.isShowing()) {
            if (dayNum == 1 || dayNum == 2 || dayNum == 3) {
                VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.VIP_EXPIRING_DIALOG);
            } else if (dayNum == 4) {
                VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.VIP_OVERDUE_DIALOG);
            }

            currentDialog.show();
            // Theme colors are set on both buttons after show(). The instanceof test guards the
            // cast, since the field's type is AttachTrackingDialog.
            if (ThemeColors.isThemeApplied(context) && currentDialog instanceof CustomDialog) {
                ((CustomDialog) currentDialog).setRightTextColor(ThemeColors.themeColor);
                ((CustomDialog) currentDialog).setLeftTextColor(ThemeColors.themeColor);
            }
        }
    }


    /**
     * Replaces the tracked dialog with a normal-type VipExpiredDialog and shows it. It does not
     * dismiss an earlier dialog; showLastTimeTips does that before calling here.
     */
    public static void showVipExpiredDialog(Context context, int dayNum, DialogInterface.OnDismissListener listener) {
        currentDialog = new VipExpiredDialog(context, dayNum, VipExpiredDialog.TYPE_NORMAL, listener);
        currentDialog.show();
    }

    /**
     * 按类型显示vip提示，已提示过的类型在一周内不再提示
     *
     * @param dayNumber 提示类型
     */
    public static void checkShowVipTips(final Context context, final int dayNumber) {
        // UserInfoHelper.isVipUser decides here, not this class's own isVipUser; VIP users never
        // get these tips.
        if (UserInfoHelper.getInstance().isVipUser(context)) {
            return;
        }

        String flags = getVipTipsFlag(context);
        LogUtil2.d("VipUtillt", "成功..." + flags);
        // isTipsExpired is evaluated first on every call, so it also starts or resets the weekly
        // timestamp. The flag test is a substring test on the comma-joined string. With flags
        // "0,4", type 3 is shown and type 4 is not, unless a week has passed.
        if (isTipsExpired(context) || !flags.contains(String.valueOf(dayNumber))) {
            LogUtil2.d("VipUtillt", "第一...");
            showVipTipsWithApp(context, dayNumber, null);
        }
    }

    /**
     * VIP恢复提示
     */
    public static void showVipRestoredTips(final Context context) {
        // Applies only to users who are VIP now.
        if (!UserInfoHelper.getInstance().isVip(context)) {
            return;
        }

        String flags = getVipTipsFlag(context);
        LogUtil2.d("VipUtillt", "成功..." + flags);
        // -1 marks that the restore toast was shown. Unlike checkShowVipTips there is no weekly
        // reset, so the toast appears only while -1 is absent from the stored string.
        if (!flags.contains(String.valueOf(-1))) {
            LogUtil2.d("VipUtillt", "第一...");
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "vip_success_tips"));


            // 实名认证成功开vip
            if ((AbTestConfig.isRealNameGoWxPlan() || AbTestConfig.isRealNameGoWxAltPlan())
                    && SharedPrefsHelper.open(context, "sp_config").getBoolean("sp_key_finish_real_name_go_wx", false)) {
                // The flag is cleared before the BI toast event is reported, so that event is sent
                // once per real-name completion.
                SharedPrefsHelper.open(context, "sp_config").putBoolean2("sp_key_finish_real_name_go_wx", false);
                BiUploadHelper.getInstance().reportToastShowWithType("实名认证成功vip下发", "", "toast");
            }

            // Appended only after the toast; for example, "0,4" becomes "0,4,-1".
            flags += ",-1";
            SharedPrefsHelper.open(context, "vipTips").putString3(
                    "markVipTipsFlag", flags);
        }
    }

    /**
     * 显示VIP tip弹窗
     *
     * @param dayNumber 提示类型
     */
    public static void showVipTipsWithApp(final Context context, final int dayNumber, final GaltenorAppInfo info) {
        // Passes no OpenVipContentBean, so type 5 with an Activity context shows nothing through
        // this entry.
        showVipTipDialog(context, dayNumber, info, null);
    }

    /**
     * 显示VIP tip弹窗
     *
     * @param dayNumber 提示类型
     */
    public static void showVipTipDialog(final Context context, final int dayNumber, final GaltenorAppInfo info, OpenVipContentBean openVipContentBean) {
        LogUtil2.d("VipUtil", "showVipTipDialog");
        if (context == null) {
            return;
        }

        // Type 8 skips the CustomDialog path: the tracked dialog is dismissed and a special
        // VipExpiredDialog takes its place. Every other type is handed to buildVipTipDialog.
        if (dayNumber == 8) {
            if (currentDialog != null && currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
            showSpecialExpiredDialog(context, dayNumber);
        } else {
            buildVipTipDialog(context, dayNumber, info, openVipContentBean);
        }
    }

    /**
     * Like showVipExpiredDialog but with the special type and no dismiss listener. It does not
     * dismiss the previous dialog itself.
     */
    public static void showSpecialExpiredDialog(Context context, int dayNumber) {
        currentDialog = new VipExpiredDialog(context, dayNumber, VipExpiredDialog.TYPE_SPECIAL, null);
        currentDialog.show();
    }

    /**
     * Picks the message, buttons and listeners from dayNumber, builds a CustomDialog and shows it
     * only when showDialog stays true. The defaults are an "open up immediately" right button to
     * the VIP page, a cancel left button, no close button and a visible left button. Types -1, 1,
     * 2 and 3 are built but never shown and leave the tracked dialog untouched.
     */
    public static void buildVipTipDialog(final Context context, final int dayNumber, final GaltenorAppInfo info, OpenVipContentBean openVipContentBean) {
        String message = null;
        String rightText = ResourceUtil2.getString(context, "open_up_immediately");
        String leftText = ResourceUtil2.getString(context, "me_login_tips_cancle");
        boolean showClose = false;
        boolean showLeft = true;
        boolean showDialog = true;
        // The default show listener records the type in the shown-tips string. Types 5, 6 and 10
        // replace this listener, so showing them does not add their number to that string.
        DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                String flags = getVipTipsFlag(context);
                flags += "," + dayNumber;
                SharedPrefsHelper.open(context, "vipTips").putString3(
                        "markVipTipsFlag", flags);
            }
        };
        // With an Activity context, type 5 goes to FlowManager's success dialog with the bean's
        // flag set to 5. It returns even when the bean is null, so only a non-Activity context
        // reaches case 5 below.
        if (dayNumber == 5 && context instanceof Activity) {
            if (openVipContentBean != null) {
                openVipContentBean.flag = dayNumber;
                FlowManager.getInstance().showVipSuccessDialog((Activity) context, context.getString(R.string.export_app_dialog_message), openVipContentBean);
            }
            return;
        }
        CustomDialog.OnDialogButtonClickListener leftListener = new CustomDialog.OnDialogButtonClickListener() {
            @Override
            public void onClick4(View view, Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        // The default right button dismisses the dialog, reports for types 5 and 6, then opens the
        // VIP page with type 0. Case 8 replaces it.
        CustomDialog.OnDialogButtonClickListener rightListener = new CustomDialog.OnDialogButtonClickListener() {
            @Override
            public void onClick4(View view, Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (dayNumber == 5) {
                    VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.EXPORT_APP_VIP_DIALOG_TO_VIP);

                    BiUploadHelper.getInstance().reportDialogClickWithFunction("启动页", "启动页_长按游戏弹窗_VIP购买弹窗", "启动页_长按游戏弹窗_VIP购买弹窗_开通按钮", "进入会员购买页");
                } else if (dayNumber == 6 ) {
                    VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.DESKTOP_ICON_VIP_DIALOG_TO_VIP);
                    StatisticsManager2.getInstance().reportEvent(context,
                            152000,
                            3, "点击桌面图标-立即开通");
                    BiUploadHelper.getInstance()
                            .reportClickSimple(null, null,
                                    "弹框页", "创建快捷方式-开通vip",
                                    "开通VIP");
                }

                openGameMallVip(context);
            }
        };
        switch (dayNumber) {
            // Types -1, 1, 2 and 3 all set showDialog to false; the messages set for 1 to 3 go
            // into a dialog that is built but not shown.
            case -1:
                showDialog = false;
                break;
            case 1:
                message = ResourceUtil2.getString(context, "me_into_webgp_tips_content");
                showDialog = false;
                break;
            case 2:
                // 其实没用
                message = ResourceUtil2.getString(context, "me_into_gp_tips_content");
                showDialog = false;
                break;
            // Type 3 configures a close button and a make-money left button that opens the invite
            // card, but the dialog is still not shown because showDialog is false.
            case 3:
                showClose = true;
                showDialog = false;
                message = ResourceUtil2.getString(context, "me_first_import_succ_tips_content");
                leftText = ResourceUtil2.getString(context, "make_money");
                leftListener = new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View view, Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        openVipInviteCard(context, info);
                    }
                };
                break;
            // Type 4 keeps showDialog true. It adds a close button and a make-money left button
            // that opens the invite card with the given app info, and keeps the default right
            // button.
            case 4:
                showClose = true;
                message = ResourceUtil2.getString(context, "me_choose_vip_node_tips_content");
                leftText = ResourceUtil2.getString(context, "make_money");
                leftListener = new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View view, Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        openVipInviteCard(context, info);
                    }
                };
                break;
            // Type 5 hides the left button. Its show listener only reports the BI dialog-show
            // event, so type 5 is not recorded in the shown-tips string.
            case 5:
                showClose = true;
                showLeft = false;
                message = ResourceUtil2.getString(context, "vip_import_tips");
                leftText = ResourceUtil2.getString(context, "make_money");
                leftListener = new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View view, Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        openVipInviteCard(context, info);
                    }
                };
                showListener = new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        SharedPrefsHelper p = SharedPrefsHelper.open(context,
                                "vipTips");
                        boolean isAlreadyTip = p.getBoolean("markRunappAlreadyTips",
                                true);
                        BiUploadHelper.getInstance().reportDialogShow("长按应用导出按钮VIP弹框");
                    }
                };
                break;
            // Type 6's left button reports both a statistics event and a BI click. The right
            // button's type 6 reports come from the default listener above.
            case 6:
                showClose = true;
                message = ResourceUtil2.getString(context, "vip_shortcut_tips");
                leftText = ResourceUtil2.getString(context, "make_money");
                leftListener = new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View view, Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        openVipInviteCard(context, info);

                        StatisticsManager2.getInstance().reportEvent(context,
                                152000,
                                2, "点击桌面图标-去赚钱");
                        BiUploadHelper.getInstance()
                                .reportClickSimple(null, null,
                                        "弹框页", "创建快捷方式-去赚钱",
                                        "去赚钱");
                    }
                };
                showListener = new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        BiUploadHelper.getInstance().reportDialogShow("长按应用创建快捷方式VIP弹框");
                    }
                };
                break;
            // Type 7 changes only the message; both buttons stay at their defaults.
            case 7:
                message = ResourceUtil2.getString(context, "me_vip_expire_tips");
                break;
            // showVipTipDialog diverts 8 elsewhere, so this case runs only when buildVipTipDialog
            // is called directly. Its right button opens the VIP page without the upload steps.
            case 8:
                message = ResourceUtil2.getString(context, "me_vip_expire_tips");
                rightText = ResourceUtil2.getString(context, "me_login_tips_sure_pay");
                rightListener = new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View view, Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        openGameMallVip(context);
                    }
                };
                leftListener = new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View view, Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                };
                break;
            // Returns before the builder, so OfferVipDialog is neither stored in currentDialog nor
            // dismissed by later calls.
            case 9:
                new OfferVipDialog(context).show();
                return;
            // Type 10 is the run-app tip queued by showRunAppTipsAsync. Its show listener clears
            // makeRunappPkg and sets markRunappAlreadyTips, and both are gate conditions in that
            // method, so the tip is not queued again.
            case 10:
                showClose = true;
                message = ResourceUtil2.getString(context, "me_runapp_tips_content");
                leftText = ResourceUtil2.getString(context, "make_money");
                leftListener = new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View view, Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        openVipInviteCard(context, info);
                    }
                };
                showListener = new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        LogUtil2.d("VipUtil", "runapp tips show");
                        SharedPrefsHelper p = SharedPrefsHelper.open(context,
                                "vipTips");
                        p.putString3("makeRunappPkg", null);
                        p.putBoolean2("markRunappAlreadyTips",
                                true);
                    }
                };
                break;
            default:
                break;
        }

        // The builder runs even for types that are not shown; only the steps under showDialog use
        // the result.
        CustomDialog.CustomDialogBuilder tipsDialog = new CustomDialog.CustomDialogBuilder(context).setLayoutName("dialog_viptips").setShowClose(showClose).setMessage(message)
                .setShowLeft(showLeft)
                .setRightText(rightText)
                .setLeftText(leftText)
                .setLeftListener(leftListener)
                .setRightListener(rightListener);

        CustomDialog mTipsDialog = tipsDialog.build();
        // Only a dialog that will be shown dismisses and replaces the tracked one. The show
        // listener is set before show() so that it fires for this showing.
        if (showDialog) {
            if (currentDialog != null && currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
            mTipsDialog.setOnShowListener(showListener);
            mTipsDialog.show();
            if (ThemeColors.isThemeApplied(context)) {
                mTipsDialog.setRightTextColor(ThemeColors.themeColor);
                mTipsDialog.setLeftTextColor(ThemeColors.themeColor);
            }
            // Assigned after show(), so a dialog built with showDialog false never becomes
            // currentDialog.
            VipUtil.currentDialog = mTipsDialog;
        }
    }

    /**
     * With app info, the card is marked custom type 2 and carries that app's icon path, package
     * and name; with null info an empty card is passed. Either way the VIP page opens with type 1,
     * while openGameMallVip uses 0.
     */
    public static void openVipInviteCard(Context context, GaltenorAppInfo info) {
        InviteCardBean inviteCardBean = new InviteCardBean();
        if (info != null) {
            inviteCardBean.setCustom(2);
            inviteCardBean.setAppLogo(info.getAppIconPath());
            inviteCardBean.setPackName(info.getAppPackageName());
            inviteCardBean.setAppName(info.getAppName());
        }
        GameMallVipActivity.startWithInviteCard(context, 1, inviteCardBean);
    }

    /**
     * Opens GameMallVipActivity with type 0. The alias methods at the end of the class and most
     * buttons here call this method.
     */
    public static void openGameMallVip(Context context) {
        GameMallVipActivity.start(context, 0);
    }

    /**
     * Returns the last tracked dialog, or null if none was ever stored. The returned dialog may
     * already be dismissed.
     */
    public static AttachTrackingDialog getVipDialog() {
        return currentDialog;
    }

    /**
     * Starts tClass only for real-name verified users; everyone else is sent to the login route
     * instead.
     */
    public static void startActivity(Context mContext, Class tClass) {
        if (UserInfoHelper.getInstance().isRealNameVerified(mContext)) {
            mContext.startActivity(new Intent(mContext, tClass));
        } else {
            RouterServices.accountRouter.invokeLogin(mContext);
        }
    }

    /**
     * 获取已提示过的vip框标记
     */
    public static String getVipTipsFlag(Context context) {
        SharedPrefsHelper p = SharedPrefsHelper.open(context,
                "vipTips");
        // Returns "0" when nothing is stored. Each writer in this class appends a comma and a type
        // to the value read here, for example "0", then "0,4", then "0,4,8".
        return p.getString("markVipTipsFlag", String.valueOf(0));
    }

    /**
     * 超过一周，之前提示过的提示，都会被重置
     */
    public static boolean isTipsExpired(Context context) {
        // Weekly window. A missing timestamp (0) is set to now and reports false. A stored one
        // older than 7 * 24 * 3600 * 1000 = 604,800,000 ms, which fits in an int, is reset to now
        // and reports true once. The shown-tips string itself is not cleared; callers OR this
        // result with their own flag test.
        SharedPrefsHelper p = SharedPrefsHelper.open(context,
                "vipTips");
        long markVipTipsTime = p.getLong("markVipTipsTime", 0L);
        long nowTime = System.currentTimeMillis();
        if (markVipTipsTime == 0) {
            p.putLong3("markVipTipsTime", nowTime);
            return false;
        }

        // Math.abs makes a clock moved back by more than a week count as expired too.
        long timeDuration = Math.abs(nowTime - markVipTipsTime);
        if (timeDuration > 7 * 24 * 3600 * 1000) {
            p.putLong3("markVipTipsTime", nowTime);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the run-app preferences on ThreadPool's queue and switches to the main thread only to
     * show the type 10 dialog.
     */
    public static void showRunAppTipsAsync(final Context context) {
        LogUtil2.d("VipUtil", "showRunAppTips");
        ThreadPool.queue(new Runnable() {
            @Override
            public void run() {
                // Returns for VIP users, so only non-VIP users reach the checks below.
                if (UserInfoHelper.getInstance().isVip(context)) {
                    LogUtil2.d("VipUtil", "showRunAppTips is not vip");
                    return;
                }

                SharedPrefsHelper p = SharedPrefsHelper.open(context,
                        "vipTips");
                String needTipsPkg = p.getString("makeRunappPkg", null);
                boolean isAlreadyTip = p.getBoolean("markRunappAlreadyTips",
                        false);

                LogUtil2.d("VipUtil", "showRunAppTips needTipsPkg : " + needTipsPkg
                        + " isAlreadyTip : " + isAlreadyTip);

                // All three conditions must hold: a package was recorded, the tip has not been
                // shown, and the package is not a substring of the fixed exclusion string. The
                // case 10 show listener then clears the package and sets the shown flag.
                if (needTipsPkg != null && !isAlreadyTip && !"com.android.vending,".contains(needTipsPkg)) {
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            showVipTipsWithApp(context, 10, null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads share data only while sharedJsonInfo is empty. It reads the installed APK's trailer
     * and, if that is not empty, stores it unchanged and still encrypted, using a synchronous
     * commit.
     */
    public static void readPackageInfo2(Context context) {
        LogUtil2.d("VipUtil", "readPackageInfo()");
        SharedPrefsHelper sharePrefs = SharedPrefsHelper.open(context, "sharePackageInfo");
        String shareduration_id = sharePrefs.getString("sharedJsonInfo",
                "");
        if(StringUtils.isEmpty(shareduration_id)) {
            try {
                File sourceApkFile = new File(ApkImageHelper.getApkPath(context));

                String apkComment = ApkUtil.readTrailer(sourceApkFile);
                LogUtil2.d("VipUtil", "read apk commentInfo:" + apkComment);
                if(!StringUtils.isEmpty(apkComment)) {
                    String decryptJsonInfo = VipUtil.decryptInfo(apkComment);
                    LogUtil2.d("VipUtil", "decrypt:" + decryptJsonInfo);

                    // rid and infoid are parsed only for logging. A parse failure is caught here
                    // and does not stop the raw value from being stored.
                    try {
                        String rid = new JSONObject(decryptJsonInfo).optString("rid");
                        String infoid = new JSONObject(decryptJsonInfo).optString("infoid");
                        LogUtil2.d("VipUtil", "rid:" + rid);
                        LogUtil2.d("VipUtil", "infoid:" + infoid);
                    }catch (Exception e) {
                        LogUtil2.d("VipUtil", "ex:" + e.getMessage());
                        e.printStackTrace();
                    }
                    sharePrefs.getPreferences().edit().putString("sharedJsonInfo", apkComment).commit();
                }
            } catch (Exception e) {
                // Any failure reading the APK leaves sharedJsonInfo empty, so the next call tries
                // again.
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the APK's zip comment first on every call, then strips keys from the cached share
     * data by type. Type 0 drops the referral keys, 1 the task keys, 3 the listed source keys and
     * 4 one user key. Any other type changes only the APK comment.
     */
    public static void removePackageInfo2(Context context, int type) {
        LogUtil2.d("VipUtil", "removePackageInfo()");
        File sourceApkFile = new File(ApkImageHelper.getApkPath(context));
        ApkImageHelper.writeZipComment(sourceApkFile, "");

        SharedPrefsHelper sharePrefs = SharedPrefsHelper.open(context, "sharePackageInfo");
        String shareduration_id = sharePrefs.getString("sharedJsonInfo",
                "");
        if (!StringUtils.isEmpty(shareduration_id)) {
            // The cache is decrypted, edited and written back through encryptInfo. A decrypt or
            // JSON failure is printed and leaves the cache unchanged.
            try {
                if (type == 0) {
                    String decryptJsonInfo = VipUtil.decryptInfo(shareduration_id);
                    JSONObject originJson = new JSONObject(decryptJsonInfo);
                    originJson.remove("infoid");
                    originJson.remove("rid");
                    originJson.remove("type");
                    originJson.remove("fromuqid");
                    originJson.remove("fromaid");
                    sharePrefs.putString3("sharedJsonInfo",
                            VipUtil.encryptInfo(originJson.toString()));
                } else if (type == 1) {
                    String decryptJsonInfo = VipUtil.decryptInfo(shareduration_id);
                    JSONObject originJson = new JSONObject(decryptJsonInfo);
                    originJson.remove("taskinfoid");
                    originJson.remove("tasktype");
                    originJson.remove("catid");
                    sharePrefs.putString3("sharedJsonInfo",
                            VipUtil.encryptInfo(originJson.toString()));
                } else if (type == 3) {
                    String decryptJsonInfo = VipUtil.decryptInfo(shareduration_id);
                    JSONObject originJson = new JSONObject(decryptJsonInfo);
                    String[] excludeKeys = {"from_aid", "from_chid", "from_subchid",
                            "ver", "share_type", "from_rid"};
                    for (String key : excludeKeys) {
                        originJson.remove(key);
                    }
                    sharePrefs.putString3("sharedJsonInfo",
                            VipUtil.encryptInfo(originJson.toString()));
                } else if (type == 4) {
                    String decryptJsonInfo = VipUtil.decryptInfo(shareduration_id);
                    JSONObject originJson = new JSONObject(decryptJsonInfo);
                    originJson.remove("NYShareUserId");
                    sharePrefs.putString3("sharedJsonInfo",
                            VipUtil.encryptInfo(originJson.toString()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes through TextJoiner.join with a fixed share key name and UTF-8. Every read of the
     * cached share data in this class goes through here.
     */
    public static String decryptInfo(String info) {
        return TextJoiner.join(info, "<SHARE_INFO_KEY>", "utf-8");
    }

    /**
     * Encrypts through AesUtil; removePackageInfo2 writes its trimmed cache with this.
     */
    public static String encryptInfo(String info) {
        return AesUtil.encryptString(info);
    }

    /**
     * The same TextJoiner.join call as decryptInfo, but with the account key name.
     */
    public static String decryptSharedJson(String accountInfo) {
        return TextJoiner.join(accountInfo, "<ACCOUNT_INFO_KEY>", "utf-8");
    }

    /**
     * @deprecated 该方法已废弃
     * @return 请求参数json
     */
    @Deprecated
    public static JSONObject getApiInfo(Context context) {
        return RequestParams.create(context);
    }

    /**
     * Copies rid, fromuqid, type and fromaid from the cached share data into object; org.json's
     * optString gives an empty string for a missing key. With no cache, object is left as it was.
     * A JSON failure is logged and also leaves object unchanged, because every put comes after
     * parsing.
     */
    public static void fillShareParams(Context context, JSONObject object) {
        String shareduration_id = SharedPrefsHelper.open(context,
                "sharePackageInfo")
                .getString("sharedJsonInfo", "");
        LogUtil2.d("VipUtil", "read apk jsonInfo:" + shareduration_id);
        if (!StringUtils.isEmpty(shareduration_id)) {
            String decryptJsonInfo = VipUtil.decryptInfo(shareduration_id);
            LogUtil2.d("VipUtil", "decrypt:" + decryptJsonInfo);
            try {
                String rId = new JSONObject(decryptJsonInfo).optString("rid");
                String fromuqid = new JSONObject(decryptJsonInfo).optString("fromuqid");
                String type = new JSONObject(decryptJsonInfo).optString("type");
                String fromaid = new JSONObject(decryptJsonInfo).optString("fromaid");

                LogUtil2.d("VipUtil", "rid:" + rId);
                object.put("rid", rId);
                object.put("fromuqid", fromuqid);
                object.put("type", type);
                object.put("fromaid", fromaid);
            } catch (Exception e) {
                LogUtil2.d("VipUtil", "ex:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts at most one download of the app named in the share data. It needs cached share data,
     * no earlier download, the switch on and the action not yet taken. The action flag is set
     * before the work so repeat calls skip, and cleared in catch so a failed attempt can run
     * again.
     */
    public static void handleFirstSharedDownload(Context context) {
        LogUtil2.d("VipUtil", "handleFirstDownloadOfSharedPkg: enter");
        SharedPrefsHelper sharePrefs = SharedPrefsHelper.open(context,
                "sharePackageInfo");
        SwitchConfig switchConfig = SwitchConfig.getInstance(context);
        boolean isAction = sharePrefs.getBoolean(
                "sp_key_shared_download_app_action_down", false);
        boolean isSwitch = switchConfig.isSwitcherEnabled();
        Boolean isDownloadApp = sharePrefs.getBoolean(
                "markShareAppAlreadyDownload", false);
        String jsonInfo = sharePrefs.getString("sharedJsonInfo", "");
        LogUtil2.d("VipUtil", "handleFirstDownloadOfSharedPkg: "
                + "isAction:" + isAction
                + " isDownloadApp:" + isDownloadApp
                + " isSwitch:" + isSwitch
                + " jsonInfo:" + jsonInfo);
        if (!StringUtils.isEmpty(jsonInfo) && !isDownloadApp && isSwitch && !isAction) {
            sharePrefs.putBoolean2(
                    "sp_key_shared_download_app_action_down", true);
            try {
                String decryptJsonInfo = VipUtil.decryptInfo(jsonInfo);
                LogUtil2.d("VipUtil", "decryptJsonInfo:" + decryptJsonInfo);
                Intent intent = new Intent();
                intent.setAction(context.getPackageName() +
                        ".download.app.from.shared.pkg");
                // getString throws when "pkg" is missing; that lands in catch, which clears the
                // action flag.
                String pkg = new JSONObject(decryptJsonInfo)
                        .getString("pkg");
                intent.putExtra("pkg", pkg);

                // skip downloading the app's own packages
                String IGNORE_DOWNLOAD_PKG = "com.mibelor.gspace,com.mibelor.gospace";
                // A package that is a substring of the fixed list returns here with the action
                // flag left true, so it is not tried again.
                if (IGNORE_DOWNLOAD_PKG.contains(pkg)) {
                    return;
                }

                // Fetches the share entry for the package and parses it; its title and title
                // picture name and decorate the icon.
                String result = GSUtil.fetchShareList(pkg, context);
                ShareGameBean sb = JsonUtil.parseShareGameBean(result);
                // Blocks until the title image is available as a local file, so this method waits
                // on the network.
                File file = ImageLoader.with(context).asFile().load(sb.getTitlePic()).submit().get();
                File rootPathFile = Environment.getExternalStorageDirectory().getAbsoluteFile();

                File addPathFile = new File(rootPathFile, ".xspace/icon");
                if (!addPathFile.exists()) {
                    addPathFile.mkdirs();
                }

                // The name is the app package, an underscore, the title without colons, then
                // ".png"; for example, title "A:B" gives "<package>_AB.png".
                String fileName = context.getPackageName() + "_" + sb.getTitle().replaceAll(":", "")
                        + ".png";
                File bitFile = new File(addPathFile, fileName);
                // Rejects any name whose canonical path leaves the icon folder, for example a
                // title containing "../". The IOException goes to catch and clears the action
                // flag.
                if (!bitFile.getCanonicalPath().startsWith(
                        addPathFile.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid icon file name: " + fileName);
                }
                if (!bitFile.exists()) {
                    bitFile.createNewFile();
                }

                /*拷贝图标文件到指定的应用id的游戏图标存放目录下*/
                org.apache.commons.io.FileUtils.copyFile(file, bitFile);
                // The broadcast carries the icon path, the title and an update flag of false, on
                // the action built from the package name above.
                intent.putExtra("image", bitFile.getAbsolutePath());
                intent.putExtra("name", sb.getTitle());
                intent.putExtra("is_action_update_key", false);
                context.sendBroadcast(intent);
            } catch (Exception e) {
                LogUtil2.d("VipUtil", "handleFirstDownloadOfSharedPkg ex:" + e.getMessage());
                e.printStackTrace();
                sharePrefs.putBoolean2(
                        "sp_key_shared_download_app_action_down", false);
            }
        }
    }

    /**
     *
     * @param vipType month/year/day
     * @param addTime 增加的时间数量
     * @param newVipType 上报的当前vip类型
     */
    public static void extendVipTime(Context context, String vipType, int addTime, String newVipType) {
        final SharedPreferences p = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_PRIVATE | 0x0004);

        // Captured before the update, so the become-VIP broadcast fires only on a change from
        // non-VIP to VIP.
        boolean bVipBefore = UserInfoHelper.getInstance().isVip(context);

        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The stored end stamp is in seconds and is scaled to ms here. A non-numeric value throws
        // at this line, before any state changes.
        long endTime = Long.parseLong(UserInfoHelper.getInstance().getEndTimeStamp(context)) * 1000;
        Calendar calendar = Calendar.getInstance();
        long dateL = 0L;
        try {
            // 优先取网络时间，失败时使用本地时间
            URL url = new URL(ServerUrls.defaultApiHttpHost);
            URLConnection uc = url.openConnection();
            try {
                uc.connect();
                calendar.setTimeInMillis(uc.getDate());
            } finally {
                if (uc instanceof HttpURLConnection) {
                    ((HttpURLConnection) uc).disconnect();
                }
            }
            dateL = calendar.getTimeInMillis();
            LogUtil2.d(TAG, "网络时间：" + ft.format(calendar.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.d(TAG, "本地时间：" + ft.format(calendar.getTime()));
            dateL = System.currentTimeMillis();
        } finally {
            LogUtil2.d(TAG, "currentEndTime:" + endTime + " netTime:" + dateL);
            // This block is in finally, so it runs on both the network path and the local-time
            // path. A future end time becomes the base, so a renewal extends it; otherwise the
            // base is now. For example, 1 month added to an end 10 days ahead ends 1 month and 10
            // days from now.
            if (endTime > dateL) {
                // 如果是VIP用户，还没到期，判断为续费
                LogUtil2.d(TAG, "还没过期，则直接延续");
                calendar.clear();
                calendar.setTimeInMillis(endTime);
            }

            // Calendar.add keeps the day inside the target month, so Jan 31 plus one month is the
            // last day of February. An unknown vipType adds nothing, yet the base is still written
            // as the new end time.
            switch (vipType) {
                case "month":
                    LogUtil2.d(TAG, "加一个月");
                    calendar.add(Calendar.MONTH,addTime);
                    break;
                case "year":
                    LogUtil2.d(TAG, "加一年");
                    calendar.add(Calendar.YEAR,addTime);
                    break;
                case "day":
                    LogUtil2.d(TAG, "加一天");
                    calendar.add(Calendar.DATE,addTime);
                    SharedPrefsHelper sharedPreferences = SharedPrefsHelper.open(context, "sp_config");
                    // Only one-day purchases set this flag, and this method never clears it.
                    sharedPreferences.putBoolean2("sp_key_just_buy_one_day_vip", true);
                    break;
            }
            // The VIP level and BI public params are set whatever vipType was.
            VipManager.getInstance(context).updateVipLevel(1);
            // 适配 BI 用户信息
            Map<String, Object> params = new HashMap<>();
            params.put("is_op_vip", "是");
            params.put("is_bought_vip","是");
            params.put("cur_vip_type",newVipType);
            BiManager.setPublicPresetParam(params);

            LogUtil2.d(TAG, "当前结束时间：" + ft.format(calendar.getTime()));

            // Converted back to seconds, the unit read above.
            UserInfoHelper.getInstance().setEndTime(context, calendar.getTimeInMillis() / 1000);

            boolean bVipNow = UserInfoHelper.getInstance().isVip(context);
            // The package name plus ".action.become.vip" is broadcast only on the transition;
            // renewing a current VIP sends nothing.
            if (!bVipBefore && bVipNow) {
                Intent i = new Intent(context.getPackageName() + ".action.become.vip");
                context.sendBroadcast(i);
            }
        }

    }

    private static final String TAG = "VipUtil";

    /**
     * Delegates to PrefsHelper. checkShowVipTips uses UserInfoHelper's isVipUser, not this method.
     */
    public static boolean isVipUser(Context context){
        return PrefsHelper.getInstance().isV001User(context);
    }

    // The VIP purchase page under the names some callers use.

    public static void openVip(Context context) {
        openGameMallVip(context);
    }

    public static void openVipPurchasePage(Context context) {
        openGameMallVip(context);
    }

    public static void jumpToVip(Context context) {
        openGameMallVip(context);
    }
}
