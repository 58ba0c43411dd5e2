/*
 * Shows the update dialog on top of BaseDialog, which provides dialogView, the positive and
 * negative buttons, the message view and the agreement checkbox. The text setters store their
 * values and apply them at once when the views already exist. showVipButtons can swap the normal
 * buttons for a VIP group, which has a buy button plus start and cancel buttons wired back to this
 * dialog, and it hides the agreement; saveCheckState swaps the groups back. As a PayResultListener
 * handed to BuyVipDialog, the dialog answers a payment result by clicking the start button itself.
 */
package com.galtenor.kxqp.gs.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.zhifu.PayPresenter;
import com.zero.support.core.app.ActivityHolder;

public class UpgradeDialog extends BaseDialog implements PayPresenter.PayResultListener {

    View normalBtnGroup;
    View vipBtnGroup;

    TextView startGameBtn;
    TextView cancelUpgradeBtn;
    String cancelText = "";
    String startText = "";
    boolean negativeHidden = false;

    public UpgradeDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs; dialogView and the buttons read below are used only
        // after that call returns.
        centered = true;
        super.onCreate(savedInstanceState);
        normalBtnGroup = dialogView.findViewById(R.id.btn_group_normal);
        // hideNegativeButton may have run before the button existed, so the flag is applied again
        // here.
        if (negativeHidden && negativeButton != null) {
            negativeButton.setVisibility(View.GONE);
        }
        vipBtnGroup = dialogView.findViewById(R.id.btn_with_vip);
        // Posted so that it runs after layout, when getMeasuredHeight is known; the view is then
        // made 35 dp taller than its measured height.
        dialogView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
                layoutParams.height = dialogView.getMeasuredHeight() + DensityUtil.dip2px(context, 35.0F);
                dialogView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * 展示vip逻辑
     */
    public void showVipButtons(View.OnClickListener clickListener, BuyVipDialog.BuyVipListener vipListener) {
        // The VIP group appears only when one of the two VIP flags is on, the user is not VIP and
        // a game has been launched; otherwise the normal buttons stay.
        if ((AbTestConfig.isVipDialogEnabled() || AbTestConfig.isGameMallEnabled())
                && !UserInfoHelper.getInstance().isVip(context) && GSUtil.hasLaunchedGame(context)) {
            normalBtnGroup.setVisibility(View.GONE);
            vipBtnGroup.setVisibility(View.VISIBLE);

            startGameBtn = vipBtnGroup.findViewById(R.id.btn_start_game);
            // Tags 0 and 1 mark the start and cancel buttons, and both buttons share this dialog
            // as their click listener.
            startGameBtn.setTag(0);
            cancelUpgradeBtn = vipBtnGroup.findViewById(R.id.btn_cancel_upgrade);
            cancelUpgradeBtn.setTag(1);

            // The agreement is hidden in VIP mode, so isAgreementChecked returns false there.
            checkBox.setVisibility(View.GONE);

            //购买游戏VIP按钮点击
            dialogView.findViewById(R.id.buy_vip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    // The update dialog closes before the purchase flow opens.
                    dismiss();
                    if (AbTestConfig.isVipDialogEnabled()) {
                        // BuyVipDialog is shown through the current FragmentActivity's fragment
                        // manager; with any other current activity only an error is logged.
                        if (ActivityHolder.getCurrentActivity() instanceof FragmentActivity) {
                            // 购买VIP弹窗
                            BuyVipDialog buyVipDialog = new BuyVipDialog();
                            buyVipDialog.setPayResultCallback(UpgradeDialog.this);
                            buyVipDialog.setListener(vipListener);
                            buyVipDialog.show(((FragmentActivity) ActivityHolder.getCurrentActivity()).getSupportFragmentManager(), "buy_vip");
                        } else {
                            Log.e("BaseDialog", "onClick: mContext is  not fragmentActivity,context=" + context);
                        }
                    } else if (AbTestConfig.isGameMallEnabled()) {
                        // 游戏页购买
                        VipUtil.openGameMallVip(context);
                    }
                    // Runs after either purchase path, and also when neither flag is on and no
                    // purchase starts.
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                }
            });
            //启动游戏
            startGameBtn.setOnClickListener(this);
            //取消更新
            cancelUpgradeBtn.setOnClickListener(this);
        }
    }

    //恢复游戏按钮状态
    public void saveCheckState() {
        if (normalBtnGroup != null) {
            normalBtnGroup.setVisibility(View.VISIBLE);
        }
        if (vipBtnGroup != null) {
            vipBtnGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil2.getLayoutId(context, "update_info_dialog");
    }

    @Override
    public int getShowAnimRes() {
        return ResourceUtil2.getAnimId(context, "dialog_push_in");
    }

    @Override
    public int getDismissAnimRes() {
        return ResourceUtil2.getAnimId(context, "dialog_push_out");
    }

    public boolean isAgreementChecked() {
        // True only when the checkbox exists, is visible and is ticked, so a hidden agreement
        // counts as not accepted.
        return checkBox != null && checkBox.getVisibility() == View.VISIBLE && checkBox.isChecked();
    }

    /** For an update that cannot be skipped: the dialog shows no negative button. */
    public void hideNegativeButton() {
        negativeHidden = true;
        if (negativeButton != null) {
            negativeButton.setVisibility(View.GONE);
        }
    }

    public void hideAgreement() {
        LogUtil2.d("BaseDialog", "" + (checkBox != null));
        checkBoxHidden = true;
        if (checkBox != null) {
            checkBox.setVisibility(View.GONE);
        }
    }


    public void setTitleText(String msg) {
        // Writes the message field and the message view, not title; empty text leaves the view
        // unchanged.
        message = msg;
        if (messageView != null && !TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    public void setContentText(String msg) {
        // Only stores the value into title; no view is updated here.
        title = msg;
    }

    public void setStartText(String msg) {
        startText = msg;
        // The text is stored even when positiveButton is null, so getPositiveText returns it. It
        // goes to startGameBtn once the VIP group is set up, and otherwise to the positive button.
        if (positiveButton != null && !TextUtils.isEmpty(startText)) {
            if ((AbTestConfig.isVipDialogEnabled() || AbTestConfig.isGameMallEnabled())
                    && startGameBtn != null && GSUtil.hasLaunchedGame(context)) {
                startGameBtn.setText(startText);
            } else {
                positiveButton.setText(startText);
            }
        }
    }

    public void setCancelText(String msg) {
        cancelText = msg;
        if (negativeButton != null && !TextUtils.isEmpty(cancelText)) {
            if ((AbTestConfig.isVipDialogEnabled() || AbTestConfig.isGameMallEnabled())
                    && cancelUpgradeBtn != null && GSUtil.hasLaunchedGame(context)) {
                cancelUpgradeBtn.setText(cancelText);
            } else {
                negativeButton.setText(cancelText);
            }
        }
    }

    @Override
    public String getPositiveText() {
        return startText;
    }

    @Override
    public String getNegativeText() {
        return cancelText;
    }

    public void applyThemeMessage() {
        // Replaces the message only when ThemeColors has one for this context.
        if (ThemeColors.hasMessage(context)) {
            setTitleText(ThemeColors.message);
        }
    }

    @Override
    public void onResult(Context context, Intent intent) {
        if (startGameBtn != null) {
            // Carries on the start action after a payment result; before showVipButtons has set up
            // the VIP group, this does nothing.
            startGameBtn.performClick();
        }
    }


    @Override
    public boolean shouldDismissOnPositive() {
        return true;
    }
}
