/*
 * Shows a VIP renewal prompt on a data-bound layout, choosing its texts and icons from mode and
 * expireType. In normal mode, type 4 gets the expired texts and gray icons and any other type gets
 * the near-expiry ones. On show, it records the type in shared preferences and reports funnel
 * steps and BI events for types 1 to 4. Special mode only handles type 8, recording a tips flag
 * when shown. The confirm action goes through VipActionHandler, which opens the VIP mall and
 * dismisses while the Activity is alive.
 */
package com.galtenor.kxqp.gs.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;

import com.mibelor.ggspace.main.R;
import com.mibelor.ggspace.main.databinding.VipHasExpiredOptimizeDialogBinding;
import com.galtenor.kxqp.gs.base.BaseBindingDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.vip.VipIncomeUploadUtil;
import com.galtenor.kxqp.info.ApkInfo;

public class VipExpiredDialog extends BaseBindingDialog<VipHasExpiredOptimizeDialogBinding> {


    /**
     * Compared against mode. A mode matching neither value leaves the layout untouched and the
     * handler inert.
     */
    public static int TYPE_NORMAL = 0;
    public static int TYPE_SPECIAL = 1;

    private DialogInterface.OnDismissListener dismissListener;
    /**
     * In normal mode, levels 1 to 3 count as expiring and 4 as overdue. Level 8 is the only one
     * special mode acts on.
     */
    private int expireType;

    private int mode;

    public VipExpiredDialog(Context context, int expireType, int mode, DialogInterface.OnDismissListener listener) {
        super(context);
        this.expireType = expireType;
        this.dismissListener = listener;
        this.mode = mode;
    }


    @Override
    protected void onDialogReady() {
        // 4 is Context.MODE_MULTI_PROCESS, available from Honeycomb on; older systems fall back to
        // 0, MODE_PRIVATE. This local shadows the mode field, so the branches below use this.mode.
        int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0 : 4;
        final SharedPreferences sp = context.getSharedPreferences("USERINFO",mode);


        // Hands the handler to the binding, so the layout can reach handleAction.
        binding.setDialogData(new VipActionHandler());
        if (this.mode == TYPE_NORMAL) {
            // Only 4 gets the expired look. Every other type gets the near-expiry look, including
            // types that get no reporting below.
            if (expireType == 4) {
                binding.titleText.setText(context.getResources().getString(R.string.me_login_tips_expired));
                binding.contentText.setText(context.getResources().getString(R.string.vip_has_expire_notice_cotent));
                binding.fastIcon.setImageResource(R.drawable.privilege_1_gary);
                binding.gameIcon.setImageResource(R.drawable.privilege_3_gray);
                binding.exportIcon.setImageResource(R.drawable.privilege_4_gray);
                binding.shortcutIcon.setImageResource(R.drawable.privilege_5_gray);
                binding.confirmText.setText(R.string.open_vip);
            } else {
                binding.titleText.setText(context.getResources().getString(R.string.vip_soon_expire_title));
                binding.contentText.setText(context.getResources().getString(R.string.vip_soon_expire_notice_cotent));
                binding.fastIcon.setImageResource(R.drawable.privilege_1);
                binding.gameIcon.setImageResource(R.drawable.privilege_3);
                binding.exportIcon.setImageResource(R.drawable.privilege_4);
                binding.shortcutIcon.setImageResource(R.drawable.privilege_5);
                binding.confirmText.setText(R.string.me_login_tips_sure_pay);

            }
            // Only normal mode forwards dismissal to the caller's listener.
            if (dismissListener != null) {
                setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dismissListener.onDismiss(dialog);
                    }
                });
            }

            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                     // The level is written under both a user-id key and an app-id key, so either
                     // can read it back. For example, type 2 for user u1 stores HASEXPIRATIONu1 =
                     // 2.
                     String uid = UserInfoHelper.getInstance().getUserId(context);
                     String infoId = ApkInfo.getAppId(context);
                    // 记录显示到期弹框的级别
                    sp.edit().putInt("HASEXPIRATION"+uid, expireType).apply();

                    sp.edit().putInt("HASEXPIRATION"+infoId, expireType).apply();

                    // Types 1 to 3 and type 4 report with different trigger labels. Other types
                    // report nothing.
                    if (expireType == 1 || expireType == 2 || expireType == 3) {
                        BiUploadHelper.getInstance().reportDialogShowWithType("启动op时_VIP到期续费弹窗", "启动op时", "弹窗", "");
                    } else if (expireType == 4) {
                        BiUploadHelper.getInstance().reportDialogShowWithType("启动op时_VIP到期续费弹窗", "启动游戏时", "弹窗", "");
                    }
                }
            });

            // This upload runs in onDialogReady, separately from the show-time report above.
            if (expireType == 1
                    || expireType == 2
                    || expireType == 3) {
                VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.VIP_EXPIRING_DIALOG);
            } else if (expireType == 4) {
                VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.VIP_OVERDUE_DIALOG);
            }

        } else if (this.mode == TYPE_SPECIAL) {
            if (8 == expireType) {
                binding.titleText.setText(context.getResources().getString(R.string.me_login_tips_expired));
                binding.contentText.setText(context.getResources().getString(R.string.vip_has_expire_notice_cotent));
                binding.fastIcon.setImageResource(R.drawable.privilege_1_gary);
                binding.gameIcon.setImageResource(R.drawable.privilege_3_gray);
                binding.exportIcon.setImageResource(R.drawable.privilege_4_gray);
                binding.shortcutIcon.setImageResource(R.drawable.privilege_5_gray);
                binding.confirmText.setText(R.string.open_vip);
                setOnShowListener(new OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        String value = VipUtil.getVipTipsFlag(context);
                        // Appends this level to the stored flag string. For example, a stored
                        // value of 1 becomes "1,8".
                        String flag = value + "," + expireType;
                        SharedPrefsHelper.open(context, "vipTips").putString3("markVipTipsFlag", flag);
                    }
                });
            }
        }

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.vip_has_expired_optimize_dialog;
    }

    /**
     * Skips dismiss once the Activity is no longer alive.
     */
    private void dismissIfNeeded() {
        if (GSUtil.isActivityAlive(context)) {
            this.dismiss();
        }
    }

    /**
     * An inner class, so it reads mode, expireType and context from the enclosing dialog.
     */
    public class VipActionHandler {
        public void handleAction() {
            // Expiring types upload the step and report before opening the mall. Overdue type 4
            // opens the mall and dismisses first, then reports. Special type 8 opens the mall
            // without any reporting. Every other combination does nothing and leaves the dialog
            // open.
            if (mode == TYPE_NORMAL) {
                if (expireType == 1 || expireType == 2 || expireType == 3) {
                    VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.VIP_EXPIRING_DIALOG_TO_VIP);

                    BiUploadHelper.getInstance().reportClickWithDialog(null, null, null,
                            "启动op时_VIP到期续费弹窗_立即续费按钮", "进入会员购买页",
                            "启动op时_VIP到期续费弹窗");

                    VipUtil.openGameMallVip(context);
                    dismissIfNeeded();
                } else if (expireType == 4) {
                    VipIncomeUploadUtil.uploadStep(context, VipIncomeUploadUtil.UploadStep.VIP_OVERDUE_DIALOG_TO_VIP);
                    VipUtil.openGameMallVip(context);
                    dismissIfNeeded();
                    BiUploadHelper.getInstance().reportClickWithDialog(null, null, null,
                            "启动op时_VIP到期续费弹窗_立即续费按钮", "进入会员购买页",
                            "启动op时_VIP到期续费弹窗");
                }

            } else if (mode == TYPE_SPECIAL) {
                if (expireType == 8) {
                    VipUtil.openGameMallVip(context);
                    dismissIfNeeded();
                }

            }

        }
    }

}
