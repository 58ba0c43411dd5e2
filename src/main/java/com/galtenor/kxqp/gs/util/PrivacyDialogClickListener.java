/*
 * Handles button clicks on a PrivacyInfoDialog, using context passed in at construction. For
 * button types 100 and 101 it reports a BI click event with fixed labels plus the package and game
 * id. Whenever a config is present, it fills popup tracking info, adds tracking parameters to the
 * config, and jumps through WeixinJumper to the config's appid and deeplink.
 */
package com.galtenor.kxqp.gs.util;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.gs.dialog.PrivacyInfoDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.util.PopupHelper;

class PrivacyDialogClickListener extends DialogUtil.ClickListener{

    final String packageName;

    final String gameId;

    final WXconfig config;

    final String pageName;

    final FragmentActivity activity;

    final int position;

    PrivacyDialogClickListener(DialogUtil dialogUtil, PrivacyInfoDialog dialog, String packageName, String gameId, WXconfig config, String pageName, FragmentActivity activity, int position) {
        // ClickListener is an inner class of DialogUtil, so this qualified super call supplies the
        // enclosing DialogUtil instance.
        dialogUtil.super(dialog);
        this.packageName = packageName;
        this.gameId = gameId;
        this.config = config;
        this.pageName = pageName;
        this.activity = activity;
        this.position = position;
    }

    @Override
    void onButtonClick(int type) {
        // Other button types skip reporting but still jump when config is set.
        if (type == 100 || type == 101){
            BiEventClick biClick = new BiEventClick();
            if (type == 100) {
                biClick.button_name = "下载按钮引导私域弹窗小助手按钮（弹窗右下角）";
            } else if (type == 101) {
                biClick.button_name = "下载按钮引导私域弹窗小助手引导（弹窗中间）";
            }
            biClick.dialog_name = "";
            biClick.button_function = "跳转私域小程序";
            biClick.game_packagename = packageName;
            biClick.dialog_type = "";
            biClick.set__items("game", gameId);
            BiUploadHelper.getInstance().reportClick(biClick);
        }

        if (config != null) {
            PopupHelper.PopupInfo info = new PopupHelper.PopupInfo();
            info.currentPage = pageName;
            info.buttonName = PopupHelper.getSaveButtonText(activity);
            info.buttonFunction = PopupHelper.getActionText(activity);
            info.dialogName = "";
            // Runs before jumpWithConfig, which receives the same config object; position and
            // packageName go in, with -1 as the last argument.
            PopupHelper.appendTrackParams(config, position, packageName, -1);
            WeixinJumper.jumpWithConfig(activity, config.appid, config.deeplink, config, info);
        }
    }

}
