/*
 * Runs the lottery screen: it shows the user's coupon count and a background image, offers one or
 * ten draws, and presents the prizes won. All data arrives from LotteryViewModel through LiveData;
 * the activity only reacts to it. A loading controller turns an empty message into success and a
 * non-empty one into a toast. Coupons are fetched whenever the observed login state is true, and a
 * false or null state sends the user to login instead. Draws are requested only after canDraw
 * passes. The two dialogs are created lazily, reused, and dismissed in onDestroy.
 */
package com.galtenor.kxqp.community.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.community.helper.PrizeDialogQueue;
import com.galtenor.kxqp.community.model.entity.LotteryCoupon;
import com.galtenor.kxqp.community.model.entity.LotteryResult;
import com.galtenor.kxqp.community.vm.LotteryViewModel;
import com.galtenor.kxqp.community.widgets.dialog.LotteryCouponNotEnoughDialog;
import com.galtenor.kxqp.community.widgets.dialog.LotteryInstructionsDialog;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.callback3.UiCallback;
import com.galtenor.kxqp.gs.dialog.LoadingController;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

public class LotteryActivity extends BaseActivity {

    private TextView couponText;
    private TextView tipText;
    private View oneDrawButton;
    private View tenDrawsButton;
    private View awardRecordButton;
    private View descriptionButton;
    private ImageView backgroundImage;

    private LotteryCouponNotEnoughDialog drawDialog;
    private LotteryInstructionsDialog ruleDialog;

    private LotteryViewModel viewModel;
    private UiCallback progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(LotteryViewModel.class);
        setContentView(R.layout.activity_lottery);
        StatusBarHelper.applyToWindow(getWindow());
        // The loading controller is held only through the UiCallback interface, since the message
        // observer needs nothing more.
        progressDialog = new LoadingController(this);
        bindViews();
        observeViewModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommunityTrackHelper.PageOpenTracker.trackPageOpen(this);

    }

    private void bindViews(){

        backgroundImage = findViewById(R.id.iv_background);
        couponText = findViewById(R.id.tv_lottery_coupon);
        tipText = findViewById(R.id.tv_tip);
        oneDrawButton = findViewById(R.id.btn_one_draw);
        tenDrawsButton = findViewById(R.id.btn_ten_draws);
        awardRecordButton = findViewById(R.id.tv_award_record);
        descriptionButton = findViewById(R.id.tv_activity_description);

        // All four listeners are the activity itself, and the clicks arrive in singleClick below.
        oneDrawButton.setOnClickListener(this);
        tenDrawsButton.setOnClickListener(this);
        awardRecordButton.setOnClickListener(this);
        descriptionButton.setOnClickListener(this);
    }
    private void observeViewModel() {
        viewModel.getMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                // An empty or null message means the last request succeeded; any other text is
                // shown as a toast.
                if (TextUtils.isEmpty(error)) {
                    progressDialog.onSuccess();
                } else {
                    progressDialog.showToast(error);
                }
            }
        });
        viewModel.getCoupon().observe(this, new Observer<LotteryCoupon>() {
            @Override
            public void onChanged(LotteryCoupon coupon) {
                // A null coupon is shown as "X0"; a coupon with lotteryNum 3 is shown as "X3".
                boolean isCouponEmpty = coupon == null;
                String couponNum = "X" + (isCouponEmpty ? 0 : coupon.lotteryNum);
                couponText.setText(couponNum);
                // The tip appears only when lotteryRemain is positive; INVISIBLE rather than GONE
                // keeps its layout space so the views around it do not shift.
                if (!isCouponEmpty && coupon.lotteryRemain > 0) {
                    tipText.setText(String.format(getString(R.string.draw_more_time), coupon.lotteryRemain));
                    tipText.setVisibility(View.VISIBLE);
                } else {
                    tipText.setVisibility(View.INVISIBLE);
                }
                // The background is replaced only when the coupon carries a non-empty image
                // address; otherwise the current image stays.
                if (!isCouponEmpty && !TextUtils.isEmpty(coupon.drawPrizeBackground)) {
                    ImageLoader.with(LotteryActivity.this).load(coupon.drawPrizeBackground).into(backgroundImage);
                }
            }
        });
        viewModel.getInsufficientEvent().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer error) {
                // Only code 3 opens the not-enough-coupons dialog; any other code is ignored here.
                if (error == null) {
                    return;
                }
                if (error == 3) {   //抽奖券不足
                    showDrawDialog();
                }
            }
        });
        viewModel.getLotteryResult().observe(this, new Observer<LotteryResult>() {
            @Override
            public void onChanged(LotteryResult result) {
                if (result == null) {
                    return;
                }
                // Each non-null result gets a new queue built over it, which starts at once.
                PrizeDialogQueue queue = new PrizeDialogQueue(LotteryActivity.this, result);
                queue.start();
            }
        });
        LoginStateManager.getInstance(this).getLoginState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoggedIn) {
                // A null value counts as logged out and starts the login flow.
                if (isLoggedIn != null && isLoggedIn) {
                    viewModel.fetchCoupon();
                } else {
                    RouterServices.accountRouter.invokeLogin(LotteryActivity.this);
                }
            }
        });
    }

    /**
     * Returns false with no side effect while the activity is finishing. A user without real-name
     * verification is sent to the login flow, and the draw is dropped rather than retried later.
     */
    private boolean canDraw() {
        if (ActivityUtils.isActivityFinished(this)) {
            return false;
        }
        if (UserInfoHelper.getInstance().isRealNameVerified(this)) {
            return true;
        }
        RouterServices.accountRouter.invokeLogin(this);
        return false;
    }

    @Override
    public void singleClick(View v) {
        if (v == oneDrawButton) {
            if (canDraw()) {
                // The argument is the number of draws: 1 for this button and 10 for the other.
                viewModel.drawLottery(1);
            }
        } else if (v == tenDrawsButton) {
            if (canDraw()) {
                viewModel.drawLottery(10);
            }
        } else if (v == awardRecordButton) {
            // The record view is shown through the support fragment manager, tagged with its class
            // name.
            PrizeWinningRecordActivity.newInstance()
                    .show(getSupportFragmentManager(), "PrizeWinningRecordActivity");
        } else if (v == descriptionButton) {
            showRuleDialog();
        }
    }

    private void showDrawDialog() {
        // Created on first need and reused afterwards; the isShowing check keeps repeated events
        // from stacking the same dialog.
        if (drawDialog == null) {
            drawDialog = new LotteryCouponNotEnoughDialog(this);
        }
        if (!drawDialog.isShowing()) {
            drawDialog.show();
        }
    }

    /**
     * Follows the same lazy-create, reuse and no-stacking pattern as showDrawDialog.
     */
    private void showRuleDialog() {
        if (ruleDialog == null) {
            ruleDialog = new LotteryInstructionsDialog(this);
        }
        if (!ruleDialog.isShowing()) {
            ruleDialog.show();
        }
    }

    /**
     * Accepts null, so a dialog that was never created needs no separate check.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any dialog still showing is dismissed so it does not outlive the activity window.
        dismissDialog(drawDialog);
        dismissDialog(ruleDialog);
    }
}
