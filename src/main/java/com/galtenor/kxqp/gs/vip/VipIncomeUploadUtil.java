/*
 * Reports VIP funnel steps to StatisticsManager2 and remembers the last entry step, so a later
 * payment can be reported against it. uploadStep filters and records steps in shared static state,
 * and uploadPayForVip reads that state.
 */
package com.galtenor.kxqp.gs.vip;

import android.content.Context;

import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VipIncomeUploadUtil {

    private static final String TAG = "VipIncomeUploadUtil";

    /**
     * Only steps with an id below 7 (CLICK_DESKTOP_ICON) are kept here, so follow-up dialog steps
     * such as EXPORT_APP_VIP_DIALOG (21) do not replace the entry step that led to them.
     */
    private static UploadStep lastStep = UploadStep.DEFAULT;
    /**
     * OPEN_VIP_DIRECT is reported only while this is 1. Every other non-DEFAULT step resets it to
     * 2 after the report check.
     */
    private static int vipFlowState = 2;

    @Retention(RetentionPolicy.SOURCE)
    private @interface ENTRANCE {
    }

    public static void uploadStep(Context context, UploadStep step) {
        if (step == UploadStep.DEFAULT) {
            LogUtil2.d(TAG, "uploadVipStepAction: 上报step des:" + step.desc);
            return;
        }
        // Example: EXPORT_APP (id 3) is reported and becomes lastStep. A following
        // EXPORT_APP_VIP_DIALOG (21) is reported too, but lastStep stays EXPORT_APP.
        if (step != UploadStep.OPEN_VIP_DIRECT || vipFlowState == 1) {
            LogUtil2.d(TAG, "uploadVipStepAction: 上报step id = " + step.id + ",  des:" + step.desc);
            step.report(context);
            if (step.id < UploadStep.CLICK_DESKTOP_ICON.id) {
                lastStep = step;
            }
        }
        if (step != UploadStep.OPEN_VIP_DIRECT) {
            vipFlowState = 2;
        }
    }

    public static void uploadPayForVip(Context context, String price) {
        // lastStep is not cleared after reporting, so repeated payments are all credited to the
        // same step until uploadStep records a new one.
        if (lastStep == UploadStep.DEFAULT) {
            LogUtil2.d(TAG, "uploadPayForVip: 上报付费 desc =  " + lastStep.desc);
            return;
        }
        LogUtil2.d(TAG, "uploadPayForVip: 上报付费 id = " + lastStep.id + ", desc =  " + lastStep.desc + ", price = " + price);
        lastStep.reportWithPrice(context, price);
    }

    public enum UploadStep {
        DEFAULT("默认值", -1),
        OPEN_VIP_DIRECT("开通Vip按钮", 1),
        CHOOSE_HIGH_SPEED_NODE("选择高速节点", 2),
        EXPORT_APP("导出应用", 3),
        DESKTOP_ICON("桌面图标", 4),
        VIP_EXPIRING_DIALOG("到期弹框", 5),
        VIP_OVERDUE_DIALOG("过期弹框", 6),

        CLICK_DESKTOP_ICON("点击桌面图标提醒", 7),
        TO_VIP_CLICK_SUSPENSION_BALL("悬浮球会员专享-点击会员专享", 8),

        CHOOSE_HIGH_SPEED_NODE_VIP_DIALOG("选择高速节点 -> 跳转vip弹框", 20),

        EXPORT_APP_VIP_DIALOG("导出应用 -> 跳转vip弹框", 21),
        EXPORT_APP_VIP_DIALOG_TO_VIP("导出应用 -> 跳转vip弹框 - VIP页面", 22),

        DESKTOP_ICON_VIP_DIALOG("桌面图标 -> 跳转vip弹框", 23),
        DESKTOP_ICON_VIP_DIALOG_TO_VIP("桌面图标 - 跳转vip弹框 -> VIP页面", 24),

        VIP_EXPIRING_DIALOG_TO_VIP("到期弹框 -> VIP页面", 25),
        VIP_OVERDUE_DIALOG_TO_VIP("过期弹框 -> VIP页面", 26),
        CLICK_DESKTOP_ICON_VIP_DIALOG("点击桌面图标到期弹框提醒 -> VIP页面", 27),

        OPEN_VIP_DIRECT_SUSPENSION_BALL("悬浮球会员专享-VIP界面-击开通Vip按钮", 28),
        OPEN_VIP_DIRECT_SUSPENSION_BALL_PAY_SUCCESS("悬浮球会员专享-VIP界面-支付-成功", 29),
        ;

        int id;
        String desc;


        UploadStep(String desc, int id) {
            this.id = id;
            this.desc = desc;
        }

        void report(Context context) {
            // Both report paths send the same action code 71000 together with this step's desc and
            // id.
            StatisticsManager2.getInstance().uploadAction(context, 71000, desc, id);
        }

        void reportWithPrice(Context context, String price) {
            StatisticsManager2.getInstance().uploadActionWithPrice(context, 71000, desc, price, id);
        }
    }

}
