/*
 * Handles an action from the privacy dialog passed to the superclass. For type codes 100 and 101
 * it logs a click event whose button name depends on the code. Whenever a WeChat config is
 * present, it records the jump and opens WeChat with that config's app id and deeplink. All
 * context is captured at construction, so handle needs only the type code.
 */
package com.galtenor.kxqp.gs.util;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.gs.dialog.PrivacyInfoDialog;
import com.galtenor.kxqp.util.WxConfigHelper;
import com.galtenor.kxqp.publicnumber.WeixinJumper;

public class DownloadGuideClickCallback extends DialogHelper.PrivacyDialogHandler {
    public final DialogHelper dialogHelper;
    public final String packageName;
    public final String gameId;
    public final WXconfig wxConfig;
    public final String source;
    public final FragmentActivity activity;
    public final int position;

    public DownloadGuideClickCallback(DialogHelper dialogHelper, PrivacyInfoDialog infoDialog, String packageName, String gameId, WXconfig wxConfig, String source, FragmentActivity activity, int position) {
        // PrivacyDialogHandler is an inner class of DialogHelper, so the enclosing instance must
        // be passed through a qualified super call.
        dialogHelper.super(infoDialog);
        this.dialogHelper = dialogHelper;
        this.packageName = packageName;
        this.gameId = gameId;
        this.wxConfig = wxConfig;
        this.source = source;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void handle(int type) {
        // Only 100 and 101 are logged; any other code skips analytics but can still jump. The
        // inner checks pick the label: 100 selects the first button name and 101 the second.
        if (type == 100 || type == 101) {
            BiEventClick biEventClick = new BiEventClick();
            if (type == 100) {
                biEventClick.button_name = "下载按钮引导私域弹窗小助手按钮（弹窗右下角）";
            } else if (type == 101) {
                biEventClick.button_name = "下载按钮引导私域弹窗小助手引导（弹窗中间）";
            }
            biEventClick.dialog_name = "下载按钮点击引导私域弹窗";
            biEventClick.button_function = "跳转私域小程序";
            biEventClick.game_packagename = packageName;
            biEventClick.dialog_type = "弹窗";
            biEventClick.set__items("game", gameId);
            BiUploadHelper.getInstance().reportClick(biEventClick);
        }
        // A null config means no jump happens, so the call may only log a click or do nothing at
        // all; recordJump runs before the jump and is given -1 as its last argument.
        if (wxConfig != null) {
            WxConfigHelper.DialogInfo dialogInfo = new WxConfigHelper.DialogInfo();
            dialogInfo.source = source;
            dialogInfo.pageName = WxConfigHelper.getPageName(activity);
            dialogInfo.pageTag = WxConfigHelper.getPageTag(activity);
            dialogInfo.dialogName = "下载按钮点击引导私域弹窗";
            WxConfigHelper.recordJump(wxConfig, position, packageName, -1);
            WeixinJumper.jumpWithConfig(activity, wxConfig.appid, wxConfig.deeplink, wxConfig, dialogInfo);
        }
    }
}
