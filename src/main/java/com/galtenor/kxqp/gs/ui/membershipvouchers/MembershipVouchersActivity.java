/*
 * Shows the membership code exchange screen. The user types a code, the screen hands it to
 * MembershipVouchersPresenterImpl, and it closes itself when the presenter reports a successful
 * exchange. initId tags the back button 0 and the exchange button 1, matching the two cases in
 * onClick. onDestroy releases the presenter so its background thread stops and it drops its
 * references to this screen.
 */
package com.galtenor.kxqp.gs.ui.membershipvouchers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.ToastUtil;

/**
 * 会员兑换
 */
public class MembershipVouchersActivity extends DeepBaseActivity implements MembershipVouchersContract.MembershipVouchersView {

    private EditText codeInput;

    @Override
    public BasePresenter initPresenter() {
        // The casts of mPresenter below expect a MembershipVouchersPresenterImpl, which is the
        // type createPresenter returns.
        return createPresenter();
    }

        @Override
    public void onClick(int id) {
        switch (id) {
            case 0:
                // Hides the soft keyboard tied to the code field before the screen closes.
                hideInputkeyBoard(codeInput);
                finish();
                break;
            case 1:
                // The click is tracked before the input is checked, so empty submissions are
                // counted too.
                StatisticsManager2.getInstance().trackEvent(mContext, 162000, 3, "点击“立即兑换”按钮");
                String code = codeInput.getText().toString();
                // An empty field shows a hint toast near the top and sends nothing. Any non-empty
                // text, including spaces only, goes to the presenter unchanged.
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(mContext, "请输入兑换码", Gravity.TOP, 0, DensityUtil.dp2px(mContext, 60F));
                } else {
                    ((MembershipVouchersPresenterImpl) mPresenter).exchangeCode(code);
                }
                break;
        }
    }

    public MembershipVouchersPresenterImpl createPresenter() {
        return new MembershipVouchersPresenterImpl(mContext, this);
    }

    @Override
    protected void initId() {
        ImageView view = (ImageView) findViewById(R.id.back);
        view.setTag(0);
        view.setOnClickListener(this);
        codeInput = (EditText) findViewById(R.id.vouchers_et);
        TextView exchangeView = (TextView) findViewById(R.id.conversion_immediately);
        exchangeView.setTag(1);
        exchangeView.setOnClickListener(this);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MembershipVouchersActivity.class);
        context.startActivity(intent);
        // Tracking runs after startActivity returns, which only queues the launch.
        StatisticsManager2.getInstance().trackEvent(context, 162000, 2, "进入“会员兑换”页面");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release stops the presenter's worker thread and nulls its context and view. A request
        // already in flight then stops at its context check instead of calling back into this
        // finished screen.
        if (mPresenter != null) {
            ((MembershipVouchersPresenterImpl) mPresenter).release();
        }
    }

    @Override
    public void onExchangeSuccess() {
        // codeInput is null only if initId has not run; the check keeps this callback from failing
        // in that case.
        if (codeInput != null) {
            hideInputkeyBoard(codeInput);
        }
        //兑换成功，直接关闭界面
        finish();
    }

    @Override
    public String getLayoutName() {
        return "membership_vouchers_layout";
    }
}
