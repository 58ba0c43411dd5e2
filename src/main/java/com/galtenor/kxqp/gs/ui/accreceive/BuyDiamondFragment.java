/*
 * Shows how many diamonds the user has, how many are missing, and what buying them costs, then
 * starts a payment for them. setupView reads a RobInfoBean from the hosting activity's intent,
 * fills the text views and the pay-method group, and registers a receiver for this package's
 * pay-result action. Clicking the pay button builds a GoodsBean from the bean's goods id and the
 * chosen pay method, and passes it to the PayHelper presenter. The receiver shows a toast for the
 * outcome and closes the activity, and onDestroyView unregisters the receiver.
 */
package com.galtenor.kxqp.gs.ui.accreceive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.GoodsBean;
import com.galtenor.kxqp.gs.ui.accreceive.bean.RobInfoBean;
import com.galtenor.kxqp.gs.ui.googlecard.PayMethodAdapter;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.view.other.CardRadioGroup;
import com.galtenor.kxqp.gs.zhifu.PayHelper;
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.android.app.util.resource.ViewUtils;

/**
 * 购买钻石
 */
public class BuyDiamondFragment extends BaseLazyFragment {

    /**
     * Created lazily in setupPayMethod, which only runs when the "pay_method" view is a
     * CardRadioGroup; singleClick reads its selected index.
     */
    private PayMethodAdapter payMethodAdapter;
    /**
     * Set in setupView from the activity intent; singleClick refuses to pay while it is null.
     */
    private RobInfoBean diamondBean;
    private CardRadioGroup payMethodGroup;

    public static BuyDiamondFragment newInstance() {
        BuyDiamondFragment fragment = new BuyDiamondFragment();
        return fragment;
    }

    /**
     * Returns the PayHelper made by createPresenter; singleClick casts presenter to PayHelper, so
     * the type must stay PayHelper.
     */
    public BasePresenter initPresenter() {
        PayHelper presenter = createPresenter();
        return presenter;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_buy_diamond");
    }

    protected int getTitleResId() {
        return ResourceUtil2.getResId(context, "diamonds_not_enough");
    }

    @Override
    protected void setupView() {
        // Tag 1 is the value singleClick matches to start a payment.
        View paynow = ViewUtils.findView("paynow", rootView);
        paynow.setOnClickListener(this);
        paynow.setTag(1);
        View vPayMethod = ViewUtils.findView("pay_method", rootView);
        if (vPayMethod instanceof CardRadioGroup) {
            payMethodGroup = (CardRadioGroup) vPayMethod;
            setupPayMethod(payMethodGroup);
        }

        // The bean comes from the activity's intent under "diamondBean", not from fragment
        // arguments; FreeAccountActivity creates this fragment without arguments.
        RobInfoBean bean = (RobInfoBean) getActivity().getIntent().getParcelableExtra("diamondBean");
        diamondBean = bean;
        Log.d("BuyDiamondFragment", "initId diamondBean: " + diamondBean);
        TextView diamonds_have = (TextView) ViewUtils.findView("diamonds_have", rootView);
        TextView diamonds_need = (TextView) ViewUtils.findView("diamonds_need", rootView);
        TextView diamonds_number = (TextView) ViewUtils.findView("diamonds_number", rootView);
        TextView currency_number = (TextView) ViewUtils.findView("currency_number", rootView);

        diamonds_have.setText(String.valueOf(bean.getMyDiamond()));
        diamonds_need.setText(String.valueOf(bean.getDiffDiamond()));
        diamonds_number.setText(String.valueOf(bean.getBuyDiamond()));
        // Prefixes the amount with a currency sign.
        currency_number.setText("\uffe5" + String.valueOf(bean.getMoney()));

        // The action is the package name plus ".action.payresult"; onReceive rebuilds the same
        // string and ignores any other action.
        IntentFilter intentFilter = new IntentFilter(getActivity().getPackageName() + ".action.payresult");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        ContextCompat.registerReceiver(getActivity(), payResultReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    private void setupPayMethod(CardRadioGroup payMethodgroup) {
        if (payMethodgroup != null) {
            Context context = this.context;
            // Reuses the adapter if one exists, so setting the view up again keeps the same
            // selection source.
            if (payMethodAdapter == null) {
                payMethodAdapter = new PayMethodAdapter<>(context, payMethodgroup);
            }
            payMethodgroup.setAdapter(payMethodAdapter);
            payMethodAdapter.setData(null);
        }
    }

    public PayHelper createPresenter() {
        return new PayHelper(context);
    }

    @Override
    public void singleClick(View v) {
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }
        // The tag is parsed as an integer, and only 1 (the pay button) is handled.
        if (Integer.valueOf(tag.toString()) == 1) {
//            支付
//            检查网络
            if (!NetworkStateUtils.isNetworkAvailable(context)) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "no_internet"));
                return;
            }

//      通过 goods id 支付
            if (diamondBean == null) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "params_error"));
                return;
            }

            // Index 0 maps to pay type 1 and index 1 to pay type 2. For example, picking the
            // second method with goods id 7 sends GoodsBean("7", 2, -1). Any other index starts no
            // payment.
            int payMethod = payMethodAdapter.getSelectedIndex();

            String goodsid = String.valueOf(diamondBean.getGoodsid());

            if (payMethod == 0) {
                ((PayHelper) presenter).pay(new GoodsBean(goodsid, 1, -1));
            } else if (payMethod == 1) {
                ((PayHelper) presenter).pay(new GoodsBean(goodsid, 2, -1));
            }
        }

    }

    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || !action.equals(context.getPackageName() + ".action.payresult")) {
                return;
            }
            // A missing "result" extra gives -1, which falls into the failure branch.
            int result = intent.getIntExtra("result", -1);

            String prepayId = intent.getStringExtra("prepayId");

            Log.d("BuyDiamondFragment", String.format("DiamondMarketFragment" + "/onReceive:thread(%s) prepayId(%s)",
                    Thread.currentThread().getName(), prepayId));
            // 0 means success and -2 means the user cancelled; every other value is shown as a
            // failure.
            if (result == 0) {
                ToastUtil.showToast(context,
                        ResourceHelper.getString(context, "diamond_pay_success"));

                StatisticsGS
                        .getInstance()
                        .uploadUserAction(context, 150,
                                11, 1);

                // A local broadcast tells other parts of the app that store money was spent.
                Intent storeConsumeIntent = new Intent("action.store.cost.money");
                LocalBroadcastManager.getInstance(context).sendBroadcast(storeConsumeIntent);

            } else if (result == -2) {
                ToastUtil.showToast(context,
                        ResourceHelper.getString(context, "diamond_pay_cancel"));
            } else {
                ToastUtil.showToast(context,
                        ResourceHelper.getString(context, "diamond_pay_fail"));
            }
            // The activity closes after success, cancel and failure alike.
            getActivity().finish();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered; the catch keeps that from crashing view teardown.
            getActivity().unregisterReceiver(payResultReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
