/*
 * Runs one purchase of a Google-account goods item. Goods and payment parameters are read from the
 * launching intent, then a pay confirmation dialog is shown. Confirming asks
 * GameBuyOpGoodsPresenter to query the goods, and the presenter answers through the PaymentView
 * callbacks. onPayStart checks stock and pay type, then launches a PaymentRequest whose callback
 * from createPayCallback reports BI events, sends success broadcasts and ends the screen. Exits
 * meant to return a result go through finishWithResult. A login-pending flag on PayPresenter is
 * set when payment fails with code 15 and is cleared in onResume, which then finishes the screen.
 */
package com.galtenor.kxqp.gs.zhifu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.mibelor.bytedancebi.bean.BiEventPurchaseGoods;
import com.mibelor.ggspace.main.R;
import com.mibelor.payment.Goods;
import com.mibelor.payment.PaymentRequest;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.community.helper.UserPreferenceHelper;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.diamond.DiamondManager;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.sdk.pay.PayResultCode;
import com.galtenor.kxqp.gs.ui.gaccount.GGAccBean;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.gs.util.NumberUtil;

import io.github.prototypez.service.account.request.LoginRequest;

public class GameBuyOpGoodsActivity extends BaseActivity implements PaymentContract.PaymentView {

    private int goodsType;
    private String purchaseEntrance;
    private LoadingDialog progressDialog;
    /**
     * Created in onCreate before the extras are read, because the confirm button calls it. It is
     * released in onDestroy.
     */
    private GameBuyOpGoodsPresenter paymentManager;
    private int goodsId;
    private String sourceTag;
    /**
     * Holds the KEY_PAY_CHANNEL extra and is passed to setChannel. payChannel holds KEY_PAY_METHOD
     * and is passed to setPayMethod.
     */
    private int payMethod;
    private int payType;
    private int payChannel;
    private int buyCount = 1;
    private Handler handler = new Handler();
    private Context context;

    /**
     * onPayRequest acts only when resultCode equals noneValue (-1). It then forwards resultValue
     * as the fail reason.
     */
    public static class PayResult {
        public int resultCode;
        public int resultValue;

        public PayResult(int resultCode, int resultValue) {
            this.resultCode = resultCode;
            this.resultValue = resultValue;
        }
    }

    /**
     * The query arguments captured from the extras, handed to queryGoogleAccount when the user
     * confirms.
     */
    public static class GoodsParams {
        public int goodsType;
        public int goodsId;
        public int quantity;
        public String sourceTag;

        public GoodsParams(int goodsType, int goodsId, int quantity, String sourceTag) {
            this.goodsType = goodsType;
            this.goodsId = goodsId;
            this.quantity = quantity;
            this.sourceTag = sourceTag;
        }
    }

    public static int noneValue = -1;
    public static int unsetValue = -1;
    public static int pendingCount = 0;
    public static int defaultCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        paymentManager = new GameBuyOpGoodsPresenter(getApplicationContext(), this);
        loadIntentExtras();
    }

    @Override
    public void onResume() {
        LogUtil2.d("GameBuyOpGoodsActivity", "onResume");
        super.onResume();
        // Clears the shared flag first so the next resume does not finish again.
        // finishWithResult(null) returns a response with no DATA bundle.
        if (PayPresenter.isLoginPending()) {
            PayPresenter.setLoginPending(false);
            finishWithResult(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads getIntent() again and shows another confirmation dialog.
        loadIntentExtras();
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        // The launching intent must carry extras. Each int key that is missing reads as 0, except
        // the goods count, which defaults to 1.
        Bundle bundle = intent.getExtras();
        goodsType = bundle.getInt(PayConstants.KEY_PAY_GOODS_TYPE);
        purchaseEntrance = bundle.getString(PayConstants.KEY_PAY_GOODS_ENTRANCE);
        goodsId = bundle.getInt(PayConstants.KEY_GOOGLE_ACCOUNT_COUPON_ACTION);
        sourceTag = bundle.getString(PayConstants.KEY_GOOGLE_ACCOUNT_COUPON_ID);
        payMethod = bundle.getInt(PayConstants.KEY_PAY_CHANNEL);
        payType = bundle.getInt(PayConstants.KEY_PAY_WAY);
        payChannel = bundle.getInt(PayConstants.KEY_PAY_METHOD);
        buyCount = bundle.getInt(PayConstants.KEY_PAY_GOODS_NUM, 1); //默认数量为1个
        // Built from the values read just above. The confirm listener uses this object even if the
        // fields change later.
        final GoodsParams params = new GoodsParams(goodsType, goodsId, buyCount, sourceTag);

        DialogUtil.showPayConfirmDialog(GameBuyOpGoodsActivity.this, new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Pay type 9 needs a logged-in user. Without one, the login flow is started and
                // the screen closes with PAY_WAY_YL instead of querying goods.
                if (payType == 9 && !UserPreferenceHelper.isLoggedIn()) {
                    LoginRequest request = new LoginRequest.Builder(context)
                            .build();
                    RouterServices.accountRouter.invokeLogin(request);
                    Bundle data = new Bundle();
                    data.putInt(PayConstants.KEY_PAY_CODE, PayConstants.PAY_WAY_YL);
                    finishWithResult(data);
                } else {
                    // The presenter's answer comes back through onPayStart, onPayRequest or
                    // onPayCode.
                    paymentManager.queryGoogleAccount(params);
                }
            }
        }, new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment fragment) {
                if (fragment != null) {
                    fragment.dismiss();
                }
                // Cancelling the confirmation closes the screen with the PAY_WAY_YL code.
                Bundle bundle = new Bundle();
                bundle.putInt(PayConstants.KEY_PAY_CODE, PayConstants.PAY_WAY_YL);
                finishWithResult(bundle);
            }
        }, "悬浮球");
    }

    /**
     * 支付回调
     */
    private PayErrorMessages createPayCallback() {
        // Each method reads request and charge without qualification and returns early when they
        // are missing.
        return new PayErrorMessages() {

            @Override
            public void onChargeReady() {
                if (request == null || charge == null) {
                    return;
                }
                String orderId = charge.getChargeId();
                int payType = request.getPayType();
                Goods goods = request.getGoods();
                // Stays empty unless the goods is a GGAccBean, whose rebuy value 1 maps to "是" and
                // any other value to "否".
                String isRebuy = "";
                if (goods instanceof GGAccBean) {
                    isRebuy = ((GGAccBean) goods).getIsRebuy() == 1 ? "是" : "否";
                }
                PayPresenter.uploadPayRecord(context, orderId, payType, "谷歌账号登录页面优惠券", purchaseEntrance, isRebuy);
            }

            @Override
            public void onPaid() {
                super.onPaid();
                // super.onPaid runs first. Without a request or charge, the toast, flags and
                // broadcasts are all skipped.
                if (request == null || charge == null) {
                    return;
                }
                // This local value comes from the request and shadows the activity field of the
                // same name.
                int payChannel = request.getPayMethod();
                ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "goods_pay_success"));
                // The purchase flag is saved to preferences and also set as a BI public parameter.
                SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("sp_key_bought_google_account_down", true);
                BiUploadHelper.getInstance().setPublicParam("is_bought_google_acc", true);
                if(AppConfig.isFlagY(context)){
                    // The action is the package name followed by a fixed suffix, so a receiver
                    // must register that exact string. This broadcast is sent only when flag Y is
                    // on.
                    Intent intent1 = new Intent(context.getPackageName()+"LoginGAGetVipActivity."+"google_account_buy_success");
                    context.sendBroadcast(intent1);
                }

                Intent intent2 = new Intent(context.getPackageName()+"GAccountFragment."+"google_account_buy_success");
                context.sendBroadcast(intent2);
                Goods goods = request.getGoods();
                if (goods instanceof GGAccBean) {
                    reportPurchaseBi(PayResultCode.SUCCESS, payChannel, (GGAccBean) goods, charge.getAmount(), "");
                }
                if (paymentManager != null) {
                    // onPaid does not finish the activity itself. It passes success and goodsId on
                    // to the presenter.
                    paymentManager.onPaySuccess(PayConstants.PAY_STATUS_SUCCESS, goodsId);
                }
            }

            @Override
            public void onCancelled() {
                ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "goods_pay_cancel"));
                // The cancel toast shows in every case, but with no request the method returns
                // before reporting or finishing.
                if (request == null) {
                    return;
                }
                int payChannel = request.getPayMethod();
                Goods goods = request.getGoods();
                if (goods instanceof GGAccBean) {
                    // The fee is reported as 0 when no charge exists.
                    float payFee = charge == null ? 0.0f : charge.getAmount();
                    reportPurchaseBi(PayResultCode.CANCEL, payChannel, (GGAccBean) goods, payFee, "");
                }
                Bundle data = new Bundle();
                // Cancelling returns PAY_WAY_WECHAT, which differs from the PAY_WAY_YL code used
                // on the other failure paths.
                data.putInt(PayConstants.KEY_PAY_CODE, PayConstants.PAY_WAY_WECHAT);
                finishWithResult(data);
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtil.showToast(context, getErrorMessage(context, msg));
                if (code == 15) {
                    //15为未登录
                    RouterServices.accountRouter.invokeLogin(context);
                    // Sets the shared flag that onResume clears.
                    PayPresenter.setLoginPending(true);
                }
                Bundle data = new Bundle();
                data.putInt(PayConstants.KEY_PAY_CODE, PayConstants.PAY_WAY_YL);
                // finishWithResult only schedules the finish, so the BI report and the recharge
                // hint below still run.
                finishWithResult(data);
                if (request == null) {
                    return;
                }

                int payType = request.getPayType();
                Goods goods = request.getGoods();
                if (goods instanceof GGAccBean) {
                    float payFee = charge == null ? 0.0f : charge.getAmount();
                    reportPurchaseBi(PayResultCode.FAILED, request.getPayMethod(), (GGAccBean) goods, payFee, String.valueOf(code));
                }
                if (payType == 10) {
                    //钻石
                    if (code == 10) {
                        //提示充值
                        int rechargeNum = NumberUtil.parseInt(msg);
                        // Here msg carries the recharge amount, parsed to a number, and the goods
                        // id is parsed to an int for the hint dialog.
                        StatisticsManager2.getInstance().reportRechargeHint();
                        DiamondManager.getInstance().showRechargeHint(context, getSupportFragmentManager(), NumberUtil.parseInt(goods.getId()), rechargeNum);
                    }
                }
            }

            @Override
            public boolean checkResult() {
                LogUtil2.e("GameBuyOpGoodsActivity", "checkPayResult: " + request + "-" + charge);
                // The callback waits only when a charge exists, the presenter is alive and
                // verifyPurchase accepts the charge id. Otherwise the activity is finished and
                // false is returned.
                boolean isWaitResult = charge != null && paymentManager != null && paymentManager.verifyPurchase(charge.getChargeId());
                if (!isWaitResult) {
                    ActivityUtils.finishActivity(GameBuyOpGoodsActivity.this);
                }
                return isWaitResult;
            }
        };
    }

    @Override
    public void onPayRequest(PayResult result) {
        if (result.resultCode == noneValue) {
            Bundle data = new Bundle();
            data.putInt(PayConstants.KEY_PAY_CODE, result.resultCode);
            data.putInt(PayConstants.KEY_PAY_FAIL_REASON, result.resultValue);
            finishWithResult(data);
        }
    }

    @Override
    public void onPayStart(GGAccBean data, String orderId) {
        if (data != null) {
            double money = data.getMoney();
            int permax = data.getPermax();
            // Either value at zero or below counts as sold out. For example, a permax of 0 with a
            // money value of 12 still shows the sold-out toast.
            if (permax <= 0 || (money <= 0)) {
                Toast.makeText(context, context.getString(R.string.google_account_is_sold_out), Toast.LENGTH_LONG).show();
                Bundle bundle = new Bundle();
                bundle.putInt(PayConstants.KEY_PAY_CODE, PayConstants.PAY_WAY_YL);
                finishWithResult(bundle);
            } else {
                // A pay type below 1, such as the 0 read from a missing extra, fails before any
                // request is built.
                if (payType < 1) {
                    ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "goods_pay_fail"));
                    Bundle bundle = new Bundle();
                    bundle.putInt(PayConstants.KEY_PAY_CODE, PayConstants.PAY_WAY_YL);
                    finishWithResult(bundle);
                } else {
                    // The count must be set on the bean before it is handed to the payment
                    // request.
                    data.setBuyCount(buyCount); //设置购买数量
                    new PaymentRequest.Builder()
                            .setContext(this)
                            .setLifecycle(getLifecycle())
                            .setChannel(payMethod)
                            .setPayType(payType)
                            .setPayMethod(payChannel)
                            .setGoods(data)
                            .setOrderId(orderId)
                            .setCallback(createPayCallback())
                            .toPay();
                    // For pay type 9 the screen closes right after launching, without waiting for
                    // the callback.
                    if (payType == 9) {
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void showProgress(String strMessage) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (paymentManager != null) {
            paymentManager.release();
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void singleClick(View view) {

    }

    @Override
    public void onMessage(String msg) {
        // One loading dialog is created on first use and reused. It is not shown again while
        // already visible or while the activity is finishing.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(context);
        }
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.showWithMessage(msg);
        }
    }

    @Override
    public void updateView() {

    }

    @Override
    public void isFastClick() {
        // This hides the loading dialog opened by onMessage.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    private void reportPurchaseBi(int res, int payChannel, GGAccBean goods, float payFee, String errCode) {
        if (goods == null) {
            return;
        }
        BiEventPurchaseGoods data = new BiEventPurchaseGoods();
        data.account_num = "1";
        data.current_page = "谷歌账号登录页";
        if (goodsType == PayConstants.ACTION_BUY_GOODS) {
            if (goodsId == PayConstants.ACCOUNT_ACTION_NEED_PULL) {
                data.current_page = "谷歌账号登录页";
            }
        }
        // Reports the goods' money, not the charged fee; the charged fee goes to account_price.
        data.vip_package_price = goods.getMoney() + "";
        data.goods_type = "谷歌帐号";
        data.vip_package_type = "谷歌帐号";
        // A result code outside these four cases leaves is_succeed and failure_reason unset.
        if (res == PayResultCode.SUCCESS) {
            data.is_succeed = "成功";
        } else if (res == PayResultCode.CANCEL) {
            data.is_succeed = "失败";
            data.failure_reason = "取消";
        } else if (res == PayResultCode.FAILED) {
            data.is_succeed = "失败";
            StringBuilder builder = new StringBuilder();
            builder.append("接口错误");
            // An errCode of "15" gives "接口错误-错误码15". An empty one gives just "接口错误".
            if (!StringUtils.isEmpty(errCode)) {
                builder.append("-").append("错误码").append(errCode);
            }
            data.failure_reason = builder.toString();
        } else if (res == PayResultCode.NO_STOCK) {
            data.is_succeed = "失败";
            data.failure_reason = "没有库存";
        }
        data.payment_method = PayChannelNames.getChannelName(payChannel);
        data.account_price = String.valueOf(payFee);
        data.purchase_entrance = purchaseEntrance;
        data.is_rebuy = goods.getIsRebuy() == 1 ? "是" : "否";
        if (goodsType == PayConstants.ACTION_BUY_GOODS) {
            data.deductible_bond = "抵扣券10元";
        }
        BiUploadHelper.getInstance().reportPurchaseGoods(data);
    }

    @Override
    public void onPayCode(int code) {
        // The success toast is shown only for ACTION_BUY_GOODS. Every code still finishes the
        // screen with that code.
        if (code == PayConstants.PAY_STATUS_SUCCESS) {
            if (goodsType == PayConstants.ACTION_BUY_GOODS) {
                ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "goods_pay_success"));
            }
        }
        Bundle result = new Bundle();
        result.putInt(PayConstants.KEY_PAY_CODE, code);
        finishWithResult(result);
    }

    public void finishWithResult(Bundle extra) {
        LogUtil2.d("GameBuyOpGoodsActivity", "payResultBack  data:" + extra);
        Intent intent1 = new Intent();
        Bundle resultData = new Bundle();
        Bundle data = new Bundle();
        // The caller's bundle is stamped with ACTION_BUY_GOODS and nested under DATA. A null extra
        // leaves DATA out.
        if (extra != null) {
            extra.putInt(PayConstants.KEY_PAY_GOODS_TYPE, PayConstants.ACTION_BUY_GOODS);
            data.putBundle(PayConstants.DATA, extra);
        }
        // The outer CODE is always PAY_STATUS_SUCCESS, even on cancel or failure. The real outcome
        // is the KEY_PAY_CODE inside DATA, for example PAY_WAY_WECHAT after a cancel.
        data.putInt(PayConstants.CODE, PayConstants.PAY_STATUS_SUCCESS);
        resultData.putBundle(PayConstants.PAY_RESPONSE, data);
        intent1.replaceExtras(resultData);
        // The result is always RESULT_OK.
        setResult(RESULT_OK, intent1);
        finish();
    }
}
