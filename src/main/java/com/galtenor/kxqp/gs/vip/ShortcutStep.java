/*
 * Decides what the add-shortcut action does when tapped from a popup. Apps with togp 1 just close
 * the popup, and VIP users get the shortcut dialog. Non-VIP users who have seen the VIP offer are
 * sent to the VIP mall with an upload step logged, and everyone else sees a tip dialog. runStep
 * returns true only when addShortcut opened the dialog; every other path returns false.
 */
package com.galtenor.kxqp.gs.vip;

import android.app.Dialog;
import android.content.Context;
import android.widget.PopupWindow;

import com.galtenor.kxqp.gs.dialog.AddShortcutDialog;
import com.galtenor.kxqp.gs.util.DialogUtil2;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.PhoneUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

public class ShortcutStep extends VipStep {

    private PopupWindow popupWindow;
    private GaltenorAppInfo appInfo;

    public ShortcutStep(Context context, GaltenorAppInfo appInfo, PopupWindow popupWindow) {
        super(context);
        this.appInfo = appInfo;
        this.popupWindow = popupWindow;
    }

    @Override
    public boolean runStep() {
        // A null appInfo skips this check and carries on to the VIP logic.
        if (appInfo != null && appInfo.getTogp() == 1) {
            popupWindow.dismiss();
            return false;
        }

        boolean isVip = UserInfoHelper.getInstance().isVip(context);
        if (isVip || FlowManager.isVipOfferShown()) {
            popupWindow.dismiss();
            if (isVip) {
                return addShortcut(appInfo);
            }
            VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.DESKTOP_ICON_VIP_DIALOG);
            VipUtil.openGameMallVip(context);
        } else {
            // The tip string is formatted with 1 as its only argument, and both buttons just
            // dismiss it. On this path the popup stays open.
            String tips = String.format(ResourceUtil2.getString(context, "flow_k_shortcut_func_tips"), 1);
            DialogUtil2.createTipDialog(context, tips, true, "取消", "知道了", new DialogUtil2.ConfirmCallback() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                }
            }).show();
        }
        return false;
    }

    private boolean addShortcut(GaltenorAppInfo appInfo) {
        // For model type 1 only a toast is shown and false returned; any other model opens
        // AddShortcutDialog and returns true.
        if (PhoneUtil.getModelType() == 1) {
            String text = SwipeResourceUtil.getString(context, "can_not_add_shortcut");
            ToastUtil.showToast(context, text);
            return false;
        } else {
            new AddShortcutDialog(context, appInfo).show();
        }

        return true;
    }

    @Override
    protected boolean onFallback() {
        return false;
    }


}
