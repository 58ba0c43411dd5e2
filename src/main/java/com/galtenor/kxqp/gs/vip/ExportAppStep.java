/*
 * Runs the export-app action behind a VIP gate. runStep sends VIP users to onPrecheck. It refuses
 * package types that isMain14 flags, showing a dialog; otherwise it refreshes any pending import
 * record and installs the app's APK. Non-VIP users get onFallback, which logs an upload step and
 * shows a VIP tip dialog. setOpenVipContent must be called before runStep for that dialog to get
 * the content; until then the field is null.
 */
package com.galtenor.kxqp.gs.vip;

import android.content.Context;

import com.galtenor.kxqp.bean.OpenVipContentBean;
import com.galtenor.kxqp.gs.dialog.LegalAlertDialog;
import com.galtenor.kxqp.gs.util.CommonUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public class ExportAppStep extends VipStep {

    private GaltenorAppInfo appInfo;
    private OpenVipContentBean openVipContent;

    public ExportAppStep(Context context, GaltenorAppInfo appInfo) {
        super(context);
        this.appInfo = appInfo;
    }

    @Override
    protected boolean onPrecheck() {
        GameTypeHelper helper = GameTypeHelper.getInstance();
        // The same flag is handed to showForbiddenDialog, so the dialog is built from the type
        // that caused the refusal.
        int flag = helper.getMainType(appInfo.getAppPackageName());
        if (helper.isMain14(flag)) {
            // 显示禁止导出弹窗
            showForbiddenDialog(appInfo, flag);
            return false;
        }

        // This refresh runs before installApkFile, and returning true tells runStep that the
        // export went ahead.
        clearSplitInstall(context, appInfo);

        CommonUtil.installApkFile(context, appInfo.getPath(), appInfo.getAppName(), appInfo.getAppPackageName());
        return true;
    }

    @Override
    protected boolean onFallback() {
        VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.EXPORT_APP_VIP_DIALOG);
        VipUtil.showVipTipDialog(context, 5, appInfo, openVipContent);
        return true;
    }

    @Override
    public boolean runStep() {
        boolean isVip = UserInfoHelper.getInstance().isVip(context);
        // onFallback always returns true, so a non-VIP user makes runStep return false, the same
        // result VipStep.runStep gives.
        return isVip ? onPrecheck() : !onFallback();
    }

    private void showForbiddenDialog(GaltenorAppInfo appInfo, int flag) {
        LegalAlertDialog dialog = new LegalAlertDialog(context,
                ResourceUtil2.getStyle(context, "theme_dialog_no_title2"), appInfo, flag);
        dialog.setText4(ResourceUtil2.getString(context, "legal_alert_dialog_ex_forbidden_import"));
        dialog.show();
    }

    public void setOpenVipContent(OpenVipContentBean openVipContent) {
        this.openVipContent = openVipContent;
    }

    private void clearSplitInstall(Context context, GaltenorAppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        if (GameTypeHelper.getInstance().isOriginMainInGroup(appInfo.getAppPackageName())) {
            GameTypeHelper.getInstance().refreshWaitForImportPkg(context, appInfo.appPackageName, appInfo.getPath(), false);
        }
    }
}
