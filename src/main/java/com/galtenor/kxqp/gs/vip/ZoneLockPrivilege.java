package com.galtenor.kxqp.gs.vip;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.VipUtil;

/**
 * 分区特权
 */
public class ZoneLockPrivilege extends VipStep {

    public ZoneLockPrivilege(Context context) {
        super(context);
    }

    @Override
    protected boolean onPrecheck() {
        return super.onPrecheck();
    }

    @Override
    protected boolean onFallback() {
        // With the flag off, no dialog appears and the base fallback is not consulted.
        if (!AppConfig.isFlagI(context)) {
            return false;
        }
        final CustomDialog zoneDialog = new CustomDialog.CustomDialogBuilder(context)
                .setLayoutName("dialog_simple_dialog")
                .setLeftText(ResourceUtil2.getString(context, "cancel"))
                .setRightText(ResourceUtil2.getString(context, "confirm"))
                .setTitle(ResourceUtil2.getString(context, "title"))
                .setMessage(ResourceUtil2.getString(context, "msg_zone_lock_privilege"))
                .setLeftListener(new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View view, Dialog dialog) {
                        dialog.dismiss();
                        StatisticsManager2.getInstance().uploadEvent(context, 43000, 5, "取消开通VIP");
                    }
                })
                .setRightListener(new CustomDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onClick4(View view, Dialog dialog) {
                        // The confirm event is uploaded before the dialog is dismissed and the VIP
                        // page is opened.
                        StatisticsManager2.getInstance().uploadEvent(context, 43000, 6, "确认开通VIP");
                        dialog.dismiss();
                        VipUtil.openGameMallVip(context);
                    }
                })
                .build();
        zoneDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                StatisticsManager2.getInstance().uploadEvent(context, 43000, 4, "开通VIP弹窗提示");
            }
        });
        zoneDialog.show();
        // The dialog is already showing at this point. The boolean returned comes from VipStep,
        // not from this class.
        return super.onFallback();
    }
}
