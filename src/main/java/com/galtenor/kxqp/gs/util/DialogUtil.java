package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galtenor.kxqp.bean.ConnectWxAssistantConfig;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.gs.bean.VipNotice;
import com.galtenor.kxqp.gs.dialog.PrivacyInfoDialog;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.PopupHelper;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;

import java.util.List;


/**
 * Dialogs built on the ContainerDialog of com.mibelor.view, under the names its callers use.
 * Where DialogHelper already shows the same dialog with no ContainerDialog types in its
 * signature, the call is handed on to it.
 */
public class DialogUtil {

    private static final DialogUtil INSTANCE = new DialogUtil();

    public static DialogUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The action a dialog's confirm button starts.
     */
    public interface Callback {
        void onAction();
    }

    /**
     * Handles the buttons of a private-domain (PrivacyInfoDialog) dialog; type is the button code.
     */
    public abstract class ClickListener {
        public final PrivacyInfoDialog dialog;

        public ClickListener(PrivacyInfoDialog dialog) {
            this.dialog = dialog;
        }

        abstract void onButtonClick(int type);
    }

    // ---- plain two-button dialogs ----

    public static void showConfirmDialog(FragmentActivity activity, String content, String title, String cancelText,
                                         String confirmText, ContainerDialog.OnButtonClickListener confirmListener) {
        showConfirmDialog(activity, title, content, cancelText, confirmText, confirmListener, null, null);
    }

    public static void showConfirmDialog(FragmentActivity activity, String title, String content, String cancelText,
                                         String confirmText, ContainerDialog.OnButtonClickListener confirmListener,
                                         ContainerDialog.OnButtonClickListener cancelListener,
                                         DialogInterface.OnDismissListener dismissListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ContainerDialog.Builder builder = twoButtons(title, content, cancelText, confirmText, cancelListener, confirmListener);
        if (dismissListener != null) {
            builder.setOnDismissListener(dismissListener);
        }
        builder.build().show(activity.getSupportFragmentManager(), "DialogUtil");
    }

    /**
     * A message with a "later" (cancel) and a confirm button, no title.
     */
    public static void showConfirmDialog(FragmentActivity activity, String content, String cancelText, String confirmText,
                                         ContainerDialog.OnButtonClickListener confirmListener) {
        showConfirmDialog(activity, null, content, cancelText, confirmText, confirmListener, null, null);
    }

    /**
     * A titled notice with a single confirm button.
     */
    public static void showConfirmDialog(FragmentActivity activity, String title, String content,
                                         ContainerDialog.OnButtonClickListener confirmListener) {
        showConfirmDialog(activity, title, content, null, activity.getString(R.string.confirm), confirmListener, null, null);
    }

    public static void showDialog(FragmentActivity activity, String content, String title, String cancelText,
                                  String confirmText, ContainerDialog.OnButtonClickListener confirmListener) {
        showConfirmDialog(activity, title, content, cancelText, confirmText, confirmListener, null, null);
    }

    /** A cancelable dialog with two buttons; a button without a listener only closes it. */
    private static ContainerDialog.Builder twoButtons(String title, String content, String leftText, String rightText,
                                                      ContainerDialog.OnButtonClickListener leftListener,
                                                      ContainerDialog.OnButtonClickListener rightListener) {
        return new ContainerDialog.Builder()
                .setTitle(title)
                .setMessage(content)
                .setLeftText(leftText)
                .setRightText(rightText)
                .setLeftClickListener(leftListener != null ? leftListener : DISMISS)
                .setRightClickListener(rightListener != null ? rightListener : DISMISS)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
    }

    /**
     * Two buttons; cancel runs only when the dialog is closed without a button (back or outside),
     * not on every dismiss.
     */
    public static void showTwoButtonDialog(FragmentActivity activity, String title, String content, String leftText,
                                           String rightText, ContainerDialog.OnButtonClickListener rightListener,
                                           ContainerDialog.OnButtonClickListener leftListener,
                                           DialogInterface.OnCancelListener cancelListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ContainerDialog.Builder builder = twoButtons(title, content, leftText, rightText, leftListener, rightListener);
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }
        builder.build().show(activity.getSupportFragmentManager(), "DialogUtil");
    }

    /**
     * A game's notice before its start (HanHuaTipFunction) with one button; the listener runs when
     * it closes, at once when there is no screen to show it on.
     */
    public static void showDialog(FragmentActivity activity, GaltenorAppInfo appInfo, String title, String content,
                                  DialogInterface.OnDismissListener dismissListener) {
        if (activity == null || activity.isFinishing()) {
            if (dismissListener != null) {
                dismissListener.onDismiss(null);
            }
            return;
        }
        showConfirmDialog(activity, title, content, null, activity.getString(R.string.i_know), null, null, dismissListener);
    }

    /**
     * The game continues in another app (ApexGuideFunction): "get it" opens that app's detail page
     * and ends the start; "continue" or closing the dialog goes on with the start.
     */
    public static void showGuideOtherAppDialog(final FragmentActivity activity, final String otherPkg,
                                               final io.reactivex.Observer<? super com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2> observer,
                                               final com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2 request) {
        if (activity == null || activity.isFinishing()) {
            observer.onNext(request);
            return;
        }
        final boolean[] pressed = new boolean[1];
        new ContainerDialog.Builder()
                .setTitle(activity.getString(R.string.guide_other_app_title))
                .setMessage(activity.getString(R.string.guide_other_app_content))
                .setLeftText(activity.getString(R.string.continue_startup))
                .setRightText(activity.getString(R.string.guide_other_app_go))
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        pressed[0] = true;
                        dialog.dismiss();
                        observer.onNext(request);
                    }
                })
                .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        pressed[0] = true;
                        dialog.dismiss();
                        com.galtenor.kxqp.community.ui.AppDetailActivity.start(activity, otherPkg, "启动页");
                        observer.onComplete();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!pressed[0]) {
                            observer.onNext(request);
                        }
                    }
                })
                .build().show(activity.getSupportFragmentManager(), "guideOtherApp");
    }

    public static void showContainerDialog(Context context, String content, String title, String cancelText,
                                           String confirmText, ContainerDialog.OnButtonClickListener confirmListener) {
        if (context instanceof FragmentActivity) {
            showConfirmDialog((FragmentActivity) context, title, content, cancelText, confirmText, confirmListener, null, null);
        }
    }

    public static void showDeleteConfirmDialog(FragmentActivity activity, ContainerDialog.OnButtonClickListener confirmListener) {
        showConfirmDialog(activity, null, activity.getString(R.string.confirm_delete_order),
                activity.getString(R.string.exit_dialog_no), activity.getString(R.string.confirm), confirmListener, null, null);
    }

    // ---- the charge notice shown before paying ----

    /**
     * The charge notice before a purchase. It is skipped (yes runs at once) when the pay tip is
     * switched off or the user ticked "do not remind"; closing it without a button counts as no.
     */
    public static void showBeforePayDialog(final FragmentActivity activity, final ContainerDialog.OnButtonClickListener yes,
                                           final ContainerDialog.OnButtonClickListener no, final String currentPage) {
        if (!FunctionSwitch.Holder.get().isPayTipEnabled()
                || SharedPrefsHelper.getInstance(activity, "sp_config").getBoolean("sp_key_pay_before_info", false)) {
            if (yes != null) {
                yes.onClick(null);
            }
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View content = LayoutInflater.from(activity).inflate(R.layout.pay_before_dialog, null, false);
        CheckBox closeNotice = content.findViewById(R.id.close_notice);
        closeNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefsHelper.getInstance(activity, "sp_config").putBoolean("sp_key_pay_before_info", isChecked);
            }
        });
        final boolean[] pressed = new boolean[1];
        new ContainerDialog.Builder()
                .setTitle(activity.getString(R.string.charge_hint))
                .setMessage(activity.getString(R.string.confirm_charage))
                .setMessageGravity(Gravity.RIGHT)
                .setCustomView(content)
                .setCloseVisible(true)
                .setLeftText(activity.getString(R.string.exit_dialog_no))
                .setRightText(activity.getString(R.string.pay_now))
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        pressed[0] = true;
                        if (no != null) {
                            no.onClick(dialog);
                        } else {
                            dialog.dismiss();
                        }
                    }
                })
                .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        pressed[0] = true;
                        if (yes != null) {
                            yes.onClick(dialog);
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!pressed[0] && no != null) {
                            no.onClick(null);
                        }
                    }
                })
                .build().show(activity.getSupportFragmentManager(), "payBeforeDialog");
    }

    public static void showConfirmDialog(FragmentActivity activity, ContainerDialog.OnButtonClickListener yes,
                                         ContainerDialog.OnButtonClickListener no, String currentPage) {
        showBeforePayDialog(activity, yes, no, currentPage);
    }

    public static void showDialog(FragmentActivity activity, ContainerDialog.OnButtonClickListener yes,
                                  ContainerDialog.OnButtonClickListener no, String currentPage) {
        showBeforePayDialog(activity, yes, no, currentPage);
    }

    public static void showJumpDialog(FragmentActivity activity, ContainerDialog.OnButtonClickListener yes,
                                      ContainerDialog.OnButtonClickListener no, String currentPage) {
        showBeforePayDialog(activity, yes, no, currentPage);
    }

    public static void showPurchaseConfirmDialog(FragmentActivity activity, ContainerDialog.OnButtonClickListener yes,
                                                 ContainerDialog.OnButtonClickListener no, String currentPage) {
        showBeforePayDialog(activity, yes, no, currentPage);
    }

    public static void showGameChargeDialog(FragmentActivity activity, ContainerDialog.OnButtonClickListener yes,
                                            ContainerDialog.OnButtonClickListener no, String currentPage) {
        showBeforePayDialog(activity, yes, no, currentPage);
    }

    public static void showPayConfirmDialog(FragmentActivity activity, ContainerDialog.OnButtonClickListener yes,
                                            ContainerDialog.OnButtonClickListener no, String currentPage) {
        showBeforePayDialog(activity, yes, no, currentPage);
    }

    // ---- dialogs DialogHelper shows ----

    public static void showVipNotices(FragmentActivity activity, List<VipNotice> notices, int gameId) {
        DialogHelper.showVipNotices(activity, notices, gameId);
    }

    public static void showNoticeDialog(FragmentActivity activity, List<VipNotice> notices, int gameId) {
        DialogHelper.showVipNotices(activity, notices, gameId);
    }

    public static void showSwitchIpDialog(FragmentActivity activity, DialogInterface.OnDismissListener listener) {
        DialogHelper.showSwitchIpDialog(activity, listener);
    }

    public static void showInstallAssistantDialog(FragmentActivity activity, DialogInterface.OnDismissListener listener) {
        DialogHelper.showSwitch64BitDialog(activity, listener);
    }

    public static void showPluginPermissionDialog(FragmentActivity activity, DialogInterface.OnDismissListener listener) {
        DialogHelper.showSwitch64BitDialog(activity, listener);
    }

    public static void showAdultLimitDialog(FragmentActivity activity, String currentPage) {
        DialogHelper.showYoungPeopleDialog(activity, currentPage);
    }

    public static void showUnderageDialog(FragmentActivity activity, String currentPage) {
        DialogHelper.showYoungPeopleDialog(activity, currentPage);
    }

    public static void showRealNameTipDialog(FragmentActivity activity, String currentPage) {
        DialogHelper.showYoungPeopleDialog(activity, currentPage);
    }

    public static void showAgeLimitDialog(FragmentActivity activity, String currentPage, String content) {
        DialogHelper.showYoungPeopleContentDialog(activity, currentPage, content);
    }

    /** The friends-pay confirmation of the friend's phone number before the order message goes out. */
    public static void showOrderConfirm(FragmentActivity activity, String phoneNumber,
                                        ContainerDialog.OnButtonClickListener listener) {
        DialogHelper.showConfirmPhoneNumberDialog(activity, phoneNumber, listener);
    }

    public static void showShareDialog(FragmentActivity activity, GaltenorAppInfo info) {
        DialogHelper.showShareWxQqDialog(activity, info);
    }

    public static void showFreeVipDialog(FragmentActivity activity) {
        DialogHelper.showCongratulateGetVip(activity);
    }

    public static void showWxFriendsDialog(FragmentActivity activity, ConnectWxAssistantConfig config, String currentPage,
                                           String appPkg, String biTitle) {
        DialogHelper.showWxAssistantDialog(activity, config, currentPage, appPkg, biTitle);
    }

    public static void showImportWechatDialog(FragmentActivity activity, GaltenorAppInfo info,
                                              DialogInterface.OnDismissListener listener) {
        DialogHelper.showAutoImportWxDialog(null, activity, info, listener);
    }

    /**
     * The mini-program (lucky draw) dialog after real-name verification.
     */
    public static void showMiniProgramDialog(Context context, FragmentManager manager, WXconfig config, String currentPage,
                                             String packageName, DialogInterface.OnCancelListener cancelListener) {
        if (config != null) {
            DialogHelper.showRealNameFinishDialog(context, manager, config, currentPage, packageName, cancelListener);
        }
    }

    public static void showLuckyDraw(Context context, FragmentManager manager, WXconfig config, String currentPage,
                                     String packageName, DialogInterface.OnCancelListener cancelListener) {
        showMiniProgramDialog(context, manager, config, currentPage, packageName, cancelListener);
    }

    public static void showLuckyDrawDialog(Context context, FragmentManager manager, WXconfig config, String currentPage,
                                           String packageName, DialogInterface.OnCancelListener cancelListener) {
        showMiniProgramDialog(context, manager, config, currentPage, packageName, cancelListener);
    }

    /**
     * The WeChat popup of a config (QR code or mini program), with the popup's tracking info.
     */
    public static void showMiniProgramDialog(Context context, FragmentManager manager, WXconfig config, String host,
                                             PopupHelper.PopupInfo popupInfo) {
        if (config != null) {
            PopupHelper.showWxPopup(context, config, popupInfo, false, TextUtils.isEmpty(host) ? "" : host);
        }
    }

    public static void showAd(Context context, FragmentManager manager, WXconfig config, PopupHelper.PopupInfo popupInfo,
                              String pageType) {
        if (config != null) {
            PopupHelper.showWxPopup(context, config, popupInfo, false, pageType == null ? "" : pageType);
        }
    }

    // ---- private-domain dialogs ----

    public void showGoPrivate(boolean showCloseDialog, FragmentActivity activity, String currentPage, String secondArea,
                              String packageName, String gameName, int openType) {
        DialogHelper.getInstance().showPrivateDialogNew(showCloseDialog, activity, currentPage, secondArea, packageName,
                gameName, openType);
    }

    public void showGoPrivateDialog(FragmentActivity activity, String currentPage, String secondArea, String packageName,
                                    String gameName, int openType) {
        showGoPrivate(false, activity, currentPage, secondArea, packageName, gameName, openType);
    }

    public void showDialog(FragmentActivity activity, String currentPage, String secondArea, String packageName,
                           String gameName, int openType) {
        showGoPrivate(false, activity, currentPage, secondArea, packageName, gameName, openType);
    }

    public void showDialogWithFlag(boolean showCloseDialog, FragmentActivity activity, String currentPage,
                                   String secondArea, String packageName, String gameName, int openType) {
        showGoPrivate(showCloseDialog, activity, currentPage, secondArea, packageName, gameName, openType);
    }

    private static final ContainerDialog.OnButtonClickListener DISMISS = new ContainerDialog.OnButtonClickListener() {
        @Override
        public void onClick(DialogFragment dialogFragment) {
            dialogFragment.dismiss();
        }
    };
}
