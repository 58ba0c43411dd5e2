/*
 * Drives a payment request. run shows a loading state, then gates payment on identity
 * verification, fetches the enabled pay platforms, creates the order, and either dispatches the
 * only platform or navigates to a chooser. WXPay and ALiPay events from the event bus reach
 * dispatchPay, which requests pay data for the stored order and passes it to overridable hooks.
 * The order field is set only in verifyAndStartPay, and buildPayParams and all three report
 * methods read it, so they must run after an order was fetched.
 */
package com.mibelor.lysdk.engine;

import android.util.Log;

import com.mibelor.lysdk.LYSdk;
import com.mibelor.lysdk.LYUser;
import com.mibelor.lysdk.R;
import com.mibelor.lysdk.app.PayFragment;
import com.mibelor.lysdk.app.PayLimitedFragment;
import com.mibelor.lysdk.app.vo.ALiPay;
import com.mibelor.lysdk.app.vo.PayObject;
import com.mibelor.lysdk.app.vo.WXPay;
import com.mibelor.lysdk.data.LyBiEventPurchaseGoods;
import com.mibelor.lysdk.data.Order;
import com.mibelor.lysdk.data.OrderResponse;
import com.mibelor.lysdk.data.Pay;
import com.mibelor.lysdk.data.PayType;
import com.mibelor.lysdk.data.Report;
import com.mibelor.lysdk.data.WXParam;
import com.mibelor.lysdk.task.ApiResponse;
import com.mibelor.lysdk.task.ExecutorHolder;
import com.mibelor.lysdk.engine.event.PayLimitedEvent;
import com.mibelor.lysdk.network.ApiRequest;
import com.mibelor.lysdk.network.ReportUtil;
import com.mibelor.lysdk.router.EventBus;
import com.mibelor.lysdk.router.Subscribe;
import com.mibelor.lysdk.router.ThreadMode;
import com.mibelor.op.support.OurLoginEngine;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;

import java.util.List;
import java.util.Map;

public class PayEngine extends Engine<Order> {

    /**
     * Set by verifyAndStartPay from fetchOrder, and stays null until an order comes back.
     */
    private Order order;

    public Order getOrder() {
        return order;
    }

    /**
     * Returns null when the data extra is missing, the request fails or the server sends no order.
     * Each failure posts its own code, except 116, whose response travels inside a PayLimitedEvent
     * and is posted by onHandleClosePayLimitHint.
     */
    private Order fetchOrder() {
        StubViewModel model = getStubViewModel();
        StubRequest request = getStubRequest();
        String data = request.getString("data");
        LyBiEventPurchaseGoods bi = ReportUtil.buildPurchaseEvent(request);
        Order o = null;
        if (data == null) {
            bi.is_succeed = "失败";
            bi.failure_reason = "非法订单参数";
            postValue(ApiResponse.failure(109));
        } else {
            ApiResponse<Order> orderApiResponse = requestOrder(data);
            if (orderApiResponse.isSuccess()) {
                o = orderApiResponse.getData();
                if (o == null) {
                    bi.is_succeed = "失败订单为空";
                    bi.failure_reason = "服务器错误";
                    postValue(ApiResponse.failureWithData(103, orderApiResponse.getMessage(), orderApiResponse.getData()));
                } else {
                    // Status 2 gives 110, 4 or 5 give 108, 1 or 3 post nothing, and any other
                    // value gives 112; for example, status 7 posts 112.
                    switch (o.status) {
                        case 2:
                            bi.is_succeed = "失败支付状态:" + o.status;
                            bi.failure_reason = "重复支付";
                            postValue(ApiResponse.failureWithData(110, orderApiResponse.getMessage(), o));
                            break;
                        case 5:
                        case 4:
                            bi.is_succeed = "失败";
                            bi.failure_reason = "取消支付状态:" + o.status;
                            postValue(ApiResponse.failureWithData(108, orderApiResponse.getMessage(), o));
                            break;
                        case 1:
                        case 3:
                            break;
                        default:
                            bi.is_succeed = "失败";
                            bi.failure_reason = "接口错误支付状态:" + o.status;
                            postValue(ApiResponse.failureWithData(112, orderApiResponse.getMessage(), o));
                    }
                }
            } else {
                int err = orderApiResponse.getCode();
                bi.is_succeed = "失败";
                if (err == 116) {
                    bi.failure_reason = "消费限制";
                    // No value is posted here; the limit screen is shown first.
                    model.postNavigation(new PayLimitedEvent(orderApiResponse), PayLimitedFragment.class);
                } else {
                    bi.failure_reason = "接口错误";
                    postValue(orderApiResponse);
                }
            }
        }
        // Only an exact match uploads, so the empty-order and status-2 labels, which carry extra
        // text, skip this upload.
        if ("失败".equals(bi.is_succeed)) {
            BiUploadHelper.getInstance().reportPurchaseGoods(bi);
        }
        return o;
    }

    /**
     * Posts the response carried by the event, which completes the 116 path of fetchOrder.
     */
    @Subscribe
    public void onHandleClosePayLimitHint(PayLimitedEvent event) {
        postValue(event.getResponse());
    }

    /**
     * Blocks until make-order finishes on the background executor. getDefault builds a new map, so
     * the data and the two fixed channel ids go only into this request.
     */
    private ApiResponse<Order> requestOrder(String data) {
        Map<String, String> params = getStubRequest().getDefault();
        params.put("data", data);
        params.put("mainChId", String.valueOf(610036));
        params.put("subChId", String.valueOf(52));
        ApiRequest<Order> request = new ApiRequest<Order>("order-api/make-order", params) {
        };
        return request.execute(ExecutorHolder.background()).get();
    }


    /**
     * Runs synchronously. An unverified user with the per-app flag set runs a login engine inline.
     * If that succeeds and the user is now verified, the method calls itself, and the second call
     * takes the else branch; otherwise it posts 117.
     */
    private void verifyAndStartPay(StubViewModel model) {
        LYUser user = LYSdk.getCurrentUser();
        // Built up front so each failure branch can fill and upload it; the success path never
        // uploads it.
        LyBiEventPurchaseGoods bi = ReportUtil.buildPurchaseEvent(getStubRequest());
        if (!user.isVerifyIdentity() && user.getFlag(getStubRequest().getAppId())) {
            //未实名,直接弹出选择登陆界面
            Log.d("lysdk", "force verify identity cause by pay");
            LoginEngine engine = new OurLoginEngine();
            engine.setStubViewModel(getStubViewModel());
            engine.execute();
            if (engine.getValue().isSuccess() && user.isVerifyIdentity()) {
                verifyAndStartPay(model);

            } else {
                postValue(ApiResponse.failureWithMessage(117, "用户未实名，禁用支付"));
                bi.is_succeed = "失败";
                bi.failure_reason = "用户未实名，禁用支付";
                BiUploadHelper.getInstance().reportPurchaseGoods(bi);
            }
            // Runs after either branch, including after the recursive attempt returns.
            engine.dispatchCleared();
            Log.d("lysdk", "force verify identity finish");
        } else {
            Map<String, String> params = model.getRequest().getDefault();
            ApiRequest<PayType> request = new ApiRequest<PayType>(
                    "order-api/get-pay-type", params) {
            };
            ApiResponse<PayType> response = request.execute(ExecutorHolder.background()).get();
            if (response.isSuccess()) {
                PayType info = response.getData();
                Log.d("lysdk", "pay type: " + info.payType);
                // A disabled pay type stops here with 113, before any order is created.
                if (info.isDisabled()) {
                    postValue(ApiResponse.failureWithMessage(113, "支付禁用"));
                    bi.is_succeed = "失败";
                    bi.failure_reason = "支付禁用";
                    BiUploadHelper.getInstance().reportPurchaseGoods(bi);
                } else {
                    // Kept in the field because buildPayParams and the report methods read it
                    // later from event-bus callbacks.
                    order = fetchOrder();
                    if (order != null) {
                        List<Pay> payList = info.getAvailablePlatforms();
                        // With exactly one platform the chooser is skipped and the Pay goes onto
                        // the event bus, where the dispatchPay overloads subscribe; an empty list
                        // goes to the chooser branch.
                        if (payList.size() == 1) {
                            //只有一种支付
                            model.postLoading(R.string.lysdk_state_pay);
                            EventBus.get().post(payList.get(0));
                        } else {
                            //多种支付
                            model.postNavigation(new PayObject(this), PayFragment.class);
                            reportPayPageToServer("order-api/pay-app", 0);//上报 ly 选择支付页面
                        }
                    }
                }
            } else {
                postValue(ApiResponse.failureOf(response));
                bi.is_succeed = "失败";
                bi.failure_reason = "接口错误" + response.getCode();
                BiUploadHelper.getInstance().reportPurchaseGoods(bi);
            }
        }
    }

    /**
     * Runs on a bus background thread, so the blocking get stays off the caller. Reports the
     * WeChat click as type 1 with payType 2.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public final void dispatchPay(WXPay pay) {
        reportPayTypeToServer("order-api/pay-type", 1, 2);//微信 点击
        ApiRequest<WXParam> request = new ApiRequest<WXParam>("sdk-wepay", buildPayParams()) {
        };
        ApiResponse<WXParam> response = request.execute(ExecutorHolder.background()).get();
        if (response.isSuccess()) {
            WXParam param = response.getData();
            onWxPayResult(param);
        } else {
            postValue(ApiResponse.failureOf(response));
        }
    }

    /**
     * Mirrors the WeChat path with type 2 and payType 1, then passes the result to onAliPayResult.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public final void dispatchPay(ALiPay pay) {
        reportPayTypeToServer("order-api/pay-type", 2, 1);//支付宝 点击
        ApiRequest<OrderResponse> request = new ApiRequest<OrderResponse>(
                "sdk-alipay", buildPayParams()) {
        };
        ApiResponse<OrderResponse> response = request.execute(ExecutorHolder.background()).get();
        if (response.isSuccess()) {
            onAliPayResult(response.getData());
        } else {
            postValue(ApiResponse.failureOf(response));
        }
    }

    /**
     * Adds orderNo and appId to a fresh default map and needs a non-null order.
     */
    private Map<String, String> buildPayParams() {
        Map<String, String> params = getStubViewModel().getRequest().getDefault();
        Order order = getOrder();
        params.put("orderNo", order.orderNo);
        params.put("appId", order.appId);
        return params;
    }

    /**
     * Does nothing here; overriding it is the way to act on the parameters.
     */
    protected void onWxPayResult(WXParam param) {
    }

    protected void onAliPayResult(OrderResponse orderResponse) {
    }

    /**
     * Loading is dismissed only after the whole blocking flow returns, whatever its outcome.
     */
    @Override
    public void run() {
        StubViewModel model = getStubViewModel();
        model.postLoading(R.string.lysdk_state_order);
        verifyAndStartPay(model);
        model.postDismiss();
    }

    /**
     * 跳转支付对话框，上报类型：
     * URL: "order-api/pay-app";
     */
    public void reportPayPageToServer(String url, int type) {
        Report report = new Report.ReportBuilder(getStubRequest().getDefault())
                .setType(type).setUrl(url)
                .addData("order", order.orderCode)
                .addData("orderNo", order.orderNo)
                .build();
        postReportValue(report);
    }

    /**
     * 选择支付，上报类型：
     * URL: "order-api/pay-type";
     * payType: 1-支付宝|2-微信
     */
    public void reportPayTypeToServer(String url, int type, int payType) {
        // The WeChat dispatch passes payType 2 and the Alipay dispatch passes 1.
        Report report = new Report.ReportBuilder(getStubRequest().getDefault())
                .setType(type).setUrl(url)
                .addData("payType", String.valueOf(payType))
                .addData("order", order.orderCode)
                .addData("orderNo", order.orderNo)
                .build();
        postReportValue(report);
    }

    /**
     * 支付取消上报
     */
    public void reportCancelPayToServer(String url, int type, int closeType) {
        // closeType is sent as closeSource alongside the order identifiers.
        Report report = new Report.ReportBuilder(getStubRequest().getDefault())
                .setType(type).setUrl(url)
                .addData("order", order.orderCode)
                .addData("orderNo", order.orderNo)
                .addData("closeSource", String.valueOf(closeType))
                .build();
        postReportValue(report);
    }
}
