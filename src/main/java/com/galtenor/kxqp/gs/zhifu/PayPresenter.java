/*
 * Creates payment orders through StoreRepository for several channels and uploads purchase records
 * with BI headers. getAliOrder and getWechatOrder first request an order with buyDiamond, then
 * request a channel-specific signed order. On result code 5 they start a login when the user is
 * not real-name verified and record this in the static loginPending flag. createYLOrder creates an
 * order with checkOrderYL, launches the returned pay request on the main thread and reports each
 * step to a PayCallback. The order methods call the store directly and return its result;
 * uploadPayRecordForGame does all its work on the IO pool.
 */
package com.galtenor.kxqp.gs.zhifu;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.bytedancebi.base.ItemInfo;
import com.mibelor.bytedancebi.bean.BiSendContentEvent;
import com.mibelor.bytedancebi.manager.BiManager;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.GoodsBean;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.task.model.AliOrderItem;
import com.galtenor.kxqp.task.model.AppletPayConfig;
import com.galtenor.kxqp.task.model.PayItem;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.task.model.WechatOrderItem;
import com.galtenor.kxqp.task.model.YLOderItem;
import com.galtenor.kxqp.task.store.StoreRepository;
import com.zero.support.core.api.ApiManager2;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayPresenter implements BasePresenter {
    /**
     * Shared by all instances. It is reset to false at the start of each Ali or WeChat order
     * request and set to true when one of those requests launches a login.
     */
    private static boolean loginPending;
    private Context context;
    /**
     * Set by createYLOrder only when the server returned a pay request; volatile so that other
     * threads see the latest bean.
     */
    private volatile GoodsBean goodsBean;
    /**
     * actualPrice from the latest order request that came back with code 1.
     */
    private float mPayfloat;

    private StoreRepository mOrderStore;
    //支付结果通知
    private String payResultAction = null;
    private String queryResultAction = null;

    /**
     * 已废弃
     */
    @Deprecated
    public PayPresenter(Context context) {
        this.context = context;
        mOrderStore = StoreRepository.getInstance(context);

        // For a package com.example.app this gives com.example.app.action.payresult.
        // queryResultAction below is appended with no dot, giving com.example.appquery.success.
        payResultAction = context.getPackageName() + ".action.payresult";

        queryResultAction = context.getPackageName() + "query.success";
    }

    /**
     * Required by BasePresenter; there is nothing to set up here.
     */
    @Override
    public void initData() {

    }

    /**
     * Requests the order with buyDiamond type 1 (getWechatOrder passes 2). The returned item is
     * never null. On success it is the signed order from getAliSign with actualPrice and catId
     * copied in. If signing fails, it is a blank item carrying only those two fields, and on any
     * other failure it stays blank. Toasts use the field this.context; the context parameter is
     * not read.
     */
    public AliOrderItem getAliOrder(int goods_id, int vtype, int gcat_id, int wtype, String extData, Context context) {
        AliOrderItem aliOrderItem = new AliOrderItem();
        //重置登录标记
        loginPending = false;
        /*查询订单*/
        ResponseData queryOrderResult = mOrderStore.buyDiamond(String.valueOf(goods_id), 1, vtype, wtype, extData);
        LogUtil2.d("PayPresenter", "getAliOrder QUERY_ORDER code: " + queryOrderResult.code
                + " msg: " + queryOrderResult.msg + " data: " + queryOrderResult.data);
        if (queryOrderResult.code == 1) {
            // The price is recorded before signing, so it changes even if the sign request below
            // fails.
            mPayfloat = ((PayItem) queryOrderResult.data).actualPrice;
            /*生成签名*/
            ResponseData aliSignResult = mOrderStore.getAliSign(((PayItem) queryOrderResult.data).catId,
                    ((PayItem) queryOrderResult.data).tag, String.valueOf(gcat_id));
            if (aliSignResult.code == 1) {
                String aliOrder = ((AliOrderItem) aliSignResult.data).order;
                LogUtil2.d("PayPresenter", "getAliOrder/payWithAli run:order:" + aliSignResult.data);
                aliOrderItem = ((AliOrderItem) aliSignResult.data);
            } else {
                ToastUtil.show(this.context, aliSignResult.msg);
            }
            // Runs after either sign outcome, so the caller can still read the price and catId
            // from a blank item.
            aliOrderItem.actualPrice = ((PayItem) queryOrderResult.data).actualPrice;
            aliOrderItem.catId = ((PayItem) queryOrderResult.data).catId;
        } else if (queryOrderResult != null && queryOrderResult.code == 5) {
            // Code 5 leads to a login only for users who are not real-name verified; verified
            // users see the server message instead.
            if (!UserInfoHelper.getInstance().isRealNameVerified(this.context)) {
                // Login is started with setLoginFrom(0), and loginPending then tells callers that
                // no order was produced because of it.
                io.github.prototypez.service.account.request.LoginRequest.Builder builder = new io.github.prototypez.service.account.request.LoginRequest.Builder(this.context).setLoginFrom(0);
                RouterServices.accountRouter.invokeLogin(builder.build());
                //发起登录标记
                loginPending = true;
            } else {
                ToastUtil.show(this.context, queryOrderResult.msg);
            }
        } else {
            // Other failures show the server message only when it is non-empty.
            if (queryOrderResult != null && !StringUtils.isEmpty(queryOrderResult.msg)) {
                ToastUtil.show(this.context, queryOrderResult.msg);
            }
        }

        return aliOrderItem;
    }

    /**
     * Reports progress through payCallback with status 3 when the local order id is made, 1 once
     * the pay request is handed off, and 2 when the server rejects the order or returns no pay
     * request. The returned item carries actualPrice and merOrderId only when the server code is
     * 1.
     */
    public YLOderItem createYLOrder(final GoodsBean goodsBean, PayCallback payCallback, String operateEntrance) {
        YLOderItem orderItem = new YLOderItem();
        /*查询订单*/
        LogUtil2.d("PayPresenter", "payYL googId: " + goodsBean.getId() + " payMethod: " + goodsBean.payMethod +
                " goodsType:" + goodsBean.getGoodsType() + " count:" + goodsBean.getCount() + " vtype:" + goodsBean.getVtype());

        if (payCallback != null) {
            // The local order id is the current time in milliseconds, set only when a callback
            // exists. Without a callback, startOderId keeps whatever value the bean already held.
            goodsBean.startOderId = System.currentTimeMillis();
            LogUtil2.d("PayPresenter", "payYL startOderId:" + goodsBean.startOderId + " goodsBean:" + goodsBean);
            payCallback.onOrderCreated(goodsBean.startOderId);
            payCallback.onOrderStatusChanged(goodsBean.startOderId, 3);
        }
        ResponseData createOrderResult = mOrderStore.checkOrderYL(goodsBean.getId(), goodsBean.payMethod, goodsBean.getGoodsType(),
                goodsBean.getCount(), goodsBean.getVtype(), operateEntrance);
        LogUtil2.d("PayPresenter", "payYL code: " + createOrderResult.code + " msg: " + createOrderResult.msg + " data: " + createOrderResult.data);
        if (createOrderResult.code == 1) {
            orderItem.actualPrice = ((PayItem) createOrderResult.data).actualPrice;
            orderItem.merOrderId = ((PayItem) createOrderResult.data).merOrderId;
            mPayfloat = ((PayItem) createOrderResult.data).actualPrice;
            if (((PayItem) createOrderResult.data).appPayRequest != null) {
                final com.chinaums.pppay.a.c payRequest = new com.chinaums.pppay.a.c();
                // payMethod 3 maps to "01" and payMethod 4 to "04"; any other method leaves that
                // field unset.
                if (goodsBean.payMethod == 3) {
                    payRequest.b = "01";
                } else if (goodsBean.payMethod == 4) {
                    payRequest.b = "04";
                }
                final String dataPay = ((PayItem) createOrderResult.data).appPayRequest;
                LogUtil2.d("PayPresenter", "payYL dataPay:" + dataPay + " merOrderId:" + ((PayItem) createOrderResult.data).merOrderId +
                        " startOderId:" + goodsBean.startOderId + " goodsBean:" + goodsBean);
                payRequest.a = dataPay;
                // Posted rather than run inline, so the request starts on the main thread after
                // this method may already have reported status 1.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        com.chinaums.pppay.a.b.a(PayPresenter.this.context).a(payRequest);
                    }
                });
                // The bean is kept only on this path, where a pay request was actually launched.
                this.goodsBean = goodsBean;
                if (payCallback != null) {
                    // merOrderId is reported before status 1, so a listener can attach the server
                    // id to the local order first.
                    payCallback.onMerOrderIdReceived(goodsBean.startOderId, ((PayItem) createOrderResult.data).merOrderId);
                    payCallback.onOrderStatusChanged(goodsBean.startOderId, 1);
                }
            } else {
                LogUtil2.d("PayPresenter", "payYL fail appPayRequest is empty goodsBean:" + goodsBean);
                if (payCallback != null) {
                    payCallback.onOrderStatusChanged(goodsBean.startOderId, 2);
                }
            }
        } else {
            // On a server rejection this sends status 2 and toasts the server message; the
            // empty-pay-request case above only logs.
            LogUtil2.d("PayPresenter", "payYL 1 fail appPayRequest is empty goodsBean:" + goodsBean);
            if (payCallback != null) {
                payCallback.onOrderStatusChanged(goodsBean.startOderId, 2);
            }
            ToastUtil.show(context, createOrderResult.msg);
        }
        return orderItem;
    }

    /**
     * Passes the bean's fields and the entrance straight to the store and returns its config. No
     * toast, callback or price bookkeeping happens here.
     */
    public AppletPayConfig getAppletPayConfig(GoodsBean goodsBean, String operateEntrance) {
        LogUtil2.d("PayPresenter", "payAppletYL googId: " + goodsBean.getId() + " payMethod: " + goodsBean.payMethod +
                " goodsType:" + goodsBean.getGoodsType() + " count:" + goodsBean.getCount() + " vtype:" + goodsBean.getVtype());
        return mOrderStore.getAppletConfig(goodsBean.getId(), goodsBean.payMethod, goodsBean.getGoodsType(),
                goodsBean.getCount(), goodsBean.getVtype(), operateEntrance);
    }

    /**
     * Mirrors getAliOrder, using buyDiamond type 2 and getWechatOrder for signing. It also forces
     * extData to be a JSON object holding orderId. On a failure with a code other than 5, it
     * toasts the message without checking whether it is empty.
     */
    public WechatOrderItem getWechatOrder(int goods_id, int vtype, int gcat_id, int wtype, String extData, Context context) {
        WechatOrderItem wechatOrderItem = new WechatOrderItem();
        //重置登录标记
        loginPending = false;
        /*查询订单*/
        ResponseData queryOrderResult = mOrderStore.buyDiamond(String.valueOf(goods_id), 2, vtype, wtype, extData);
        LogUtil2.d("PayPresenter", "getWxOrder QUERY_ORDER code: " + queryOrderResult.code
                + " msg: " + queryOrderResult.msg + " data: " + queryOrderResult.data);
        if (queryOrderResult.code == 1) {
            mPayfloat = ((PayItem) queryOrderResult.data).actualPrice;
            ResponseData wechatSignResult = mOrderStore.getWechatOrder(((PayItem) queryOrderResult.data).catId,
                    ((PayItem) queryOrderResult.data).tag, String.valueOf(gcat_id));
            if (wechatSignResult.code == 1) {
                wechatOrderItem = ((WechatOrderItem) wechatSignResult.data);
                LogUtil2.d("PayPresenter", "getWxOrder/payWithWechat run:" + wechatOrderItem.appId);
            } else {
                ToastUtil.show(this.context, wechatSignResult.msg);
            }
            // Copied onto either the signed item or the blank one, as in getAliOrder.
            wechatOrderItem.actualPrice = ((PayItem) queryOrderResult.data).actualPrice;
            wechatOrderItem.catId = ((PayItem) queryOrderResult.data).catId;
            // Example: empty extData becomes {"orderId":<catId>}, and {"k":1} becomes
            // {"k":1,"orderId":<catId>}. If extData is not valid JSON, the exception is logged and
            // extData is left as received.
            try {
                JSONObject object;
                //可能是空字段,这里需要处理extdata使其不为空,并且为JSONObject
                if (TextUtils.isEmpty(wechatOrderItem.extData)) {
                    object = new JSONObject();
                } else {
                    object = new JSONObject(wechatOrderItem.extData);
                }
                object.put("orderId", ((PayItem) queryOrderResult.data).catId);
                wechatOrderItem.extData = object.toString();
            } catch (Exception e) {
                Log.e("PayPresenter", "wxOrder's extData is not empty and a JSONObject");
                e.printStackTrace();
            }
        } else if (queryOrderResult != null && queryOrderResult.code == 5) {
            if (!UserInfoHelper.getInstance().isRealNameVerified(this.context)) {
                io.github.prototypez.service.account.request.LoginRequest.Builder builder = new io.github.prototypez.service.account.request.LoginRequest.Builder(this.context).setLoginFrom(0);
                RouterServices.accountRouter.invokeLogin(builder.build());
                //发起登录标记
                loginPending = true;
            } else {
                ToastUtil.show(this.context, queryOrderResult.msg);
            }
        } else {
            ToastUtil.show(this.context, queryOrderResult.msg);
        }
        return wechatOrderItem;
    }

    /**
     * Passes a null game package, so no game fields are added to the upload.
     */
    public static void uploadPayRecord(Context context, String tradeId, int payType, String page, String keyName, String isRenew) {
        uploadPayRecordForGame(context, tradeId, payType, page, keyName, isRenew,null);
    }

    /**
     * Returns at once and runs entirely on the IO pool. Callers get no result; the only outcome is
     * a BI event recording whether the server answered with code 1.
     */
    public static void uploadPayRecordForGame(Context context, String tradeId, int payType, String page, String keyName, String isRenew,String gamePackageName) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                LogUtil2.d("PayPresenter", "upload pay start");
                JSONObject params = new JSONObject();
                // A JSONException skips the remaining puts in this block, but the upload still
                // goes ahead with whatever was already added.
                try {
                    params.put("current_page", page);
                    params.put("purchase_entrance", keyName);
                    params.put("is_rebuy", isRenew);
                    if(!TextUtils.isEmpty(gamePackageName)){
                        params.put("game_packagename",gamePackageName);
                        ItemInfo itemInfo = new ItemInfo();
                        itemInfo.set__items("game",gamePackageName);
                        // ItemInfo is serialized with the shared Gson and its __items field is
                        // read back with optString, so params carry __items as text rather than as
                        // a nested object.
                        params.put("__items",
                            new JSONObject(ApiManager2.getGson().toJson(itemInfo)).optString("__items")
                        );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Falls back to an empty header so that the AB and date fields below can still be
                // added.
                JSONObject header = BiManager.getAllHeader();
                if (header == null) {
                    header = new JSONObject();
                }
                JSONObject allAbConfig = BiManager.getAllAbTestConfig();
                JSONArray abVersion = new JSONArray();
                if (allAbConfig != null) {
                    // Collects each non-empty vid. Example:
                    // {"a":{"vid":"12"},"b":{"vid":""},"c":"x"} gives ["12"], because b has an
                    // empty vid and c is not an object.
                    Iterator<String> sInfoIt = allAbConfig.keys();
                    JSONObject abInfo;
                    String vId;
                    for (; sInfoIt.hasNext(); ) {
                        abInfo = allAbConfig.optJSONObject(sInfoIt.next());
                        if (abInfo != null) {
                            vId = abInfo.optString("vid");
                            if (!TextUtils.isEmpty(vId)) {
                                abVersion.put(vId);
                            }
                        }
                    }
                }
                try {
                    header.put("ab_version", abVersion);
                    String lastValue = SharedPrefsHelper.open(context, "sp_config")
                            .getString("sp_key_from_server_first_date", "");
                    // An op_device_new_time already in the header is kept. The stored first date
                    // is used only when the header lacks one and the stored value is non-empty.
                    if (!header.has("op_device_new_time") && !TextUtils.isEmpty(lastValue)) {
                        header.put("op_device_new_time", lastValue);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject item = new JSONObject();
                try {
                    item.put("order_no", tradeId);
                    item.put("pay_type", payType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // execute2 blocks this IO-pool thread until a response or failure comes back.
                ResponseCallExecutor executor = new ResponseCallExecutor<>(context);
                executor.setCall(ApiManager.getInstance()
                        .createCustomApi(context, 3000L, 3000L, "https://api.service.example/")
                        .purchaseVip("purchase_vip", BiManager.getDevicesId(), BiManager.getSSID(), params.toString(), header.toString(), item.toString()));
                com.galtenor.kxqp.gs.appstore.model.ResponseData responseData = executor.execute2();
                LogUtil2.d("PayPresenter", "upload pay start,response=" + responseData);

                BiSendContentEvent biSendContentEvent = new BiSendContentEvent();
                biSendContentEvent.content_type = "支付检测回调";
                // Any response other than code 1 counts as failure. The reason is the code as a
                // string (for example 0 becomes "0"), or a fixed text when there is no response at
                // all.
                if (responseData != null && responseData.code == 1) {
                    biSendContentEvent.is_succeed = "成功";
                } else {
                    biSendContentEvent.is_succeed = "失败";
                    if (responseData == null) {
                        biSendContentEvent.failure_reason = "response is null";
                    } else {
                        biSendContentEvent.failure_reason = String.valueOf(responseData.code);
                    }
                }
                BiUploadHelper.getInstance().send(biSendContentEvent);
            }
        });
    }

    /**true-正在处理登录*/
    public static boolean isLoginPending() {
        // Stays true until the next Ali or WeChat order request, or a setLoginPending call,
        // changes it.
        return loginPending;
    }

    /**
     * Writes the same static flag for all instances; the next getAliOrder or getWechatOrder resets
     * it to false regardless.
     */
    public static void setLoginPending(boolean pending) {
        loginPending = pending;
    }

    public interface PayResultListener {
        void onResult(Context context, Intent intent);
    }

    /**
     * createYLOrder calls onOrderCreated, then onOrderStatusChanged with 3, then either
     * onMerOrderIdReceived followed by status 1, or status 2. All of these calls happen on the
     * thread that runs createYLOrder.
     */
    public interface PayCallback {

        void onPayCodeResult(int payCode);

        /**
         * 本地订单ID
         */
        void onOrderCreated(long localOrder);

        void onMerOrderIdReceived(long localOrder, String merOrderId);

        void onOrderStatusChanged(long localOrder, int status);
    }
}
