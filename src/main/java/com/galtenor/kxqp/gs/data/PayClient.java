/*
 * Runs in-app purchases for a UI view that is reached through an inherited weak reference.
 * dispatchPay picks a channel routine by payType, and each routine resolves a missing goods id and
 * type, creates an order on an IO thread, and then hands off to a payment app, a mini program, a
 * web page or the diamond balance. Results come back through the inner callback classes, through
 * PayResultEvent objects posted on RxBus, and through server queries. payType, paymentFlag, count,
 * merOrderId and actualPrice are written when a payment starts and read by every result path, so
 * starting another payment overwrites them. onPayResult and onPaySuccess turn a result into
 * listener calls, broadcasts, toasts, VIP end-time updates and navigation.
 */
package com.galtenor.kxqp.gs.data;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.gs.bean.GoodsBean;
import com.galtenor.kxqp.gs.bean.HuiFuPayConfig;
import com.galtenor.kxqp.gs.bean.PayChannelList;
import com.galtenor.kxqp.gs.bean.VipGoodsBean;
import com.galtenor.kxqp.gs.bean.VipGoodsBeanWrapper;
import com.galtenor.kxqp.gs.bean.YuanShenPayConfig;
import com.galtenor.kxqp.gs.callback2.PayResultReceiver;
import com.galtenor.kxqp.gs.callback2.UiHost;
import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.diamond.DiamondManager;
import com.galtenor.kxqp.gs.diamond.bean.DiamondConsume;
import com.galtenor.kxqp.gs.diamond.recharge.DiamondRechargeActivity;
import com.galtenor.kxqp.gs.helper.VipManager;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.sdk.pay.AliPayBridge;
import com.galtenor.kxqp.gs.sdk.pay.PayResult;
import com.galtenor.kxqp.gs.sdk.pay.PayResultCode;
import com.galtenor.kxqp.gs.sdk.pay.WxPayBridge;
import com.galtenor.kxqp.gs.sdk.pay.util.PayGoodsHelper;
import com.galtenor.kxqp.gs.sdk.pay.util.PayUtils;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.gaccount.GAccountActivity;
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity;
import com.galtenor.kxqp.gs.ui.pay.VipGoodsRepository;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.ResponseData2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ContentTransformer;
import com.galtenor.kxqp.gs.zhifu.DelayQueryManager;
import com.galtenor.kxqp.gs.zhifu.PayPresenter;
import com.galtenor.kxqp.gs.zhifu.PayState;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.task.model.AliOrderItem;
import com.galtenor.kxqp.task.model.AppletPayConfig;
import com.galtenor.kxqp.task.model.HuiPayItem;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.task.model.WechatOrderItem;
import com.galtenor.kxqp.task.model.YLOderItem;
import com.galtenor.kxqp.task.model.request.PayRequestData;
import com.galtenor.kxqp.task.store.StoreRepository;
import com.galtenor.kxqp.task.store.XorCodec;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.api.ApiManager2;

import io.github.prototypez.service.account.request.LoginRequest;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * The view comes from the inherited referent. Callers check it with hasReferent or with a null
 * test of getReferent before touching it, and clearReferent is overridden below so that detaching
 * also ends the bus subscription.
 */
public class PayClient extends WeakReferenceHolder<UiHost.UiView> {

    /**
     * Listener for the start and the end of a payment. It is set through setPayCallback or
     * setPayResultListener and dropped by release.
     */
    public interface PayCallback {

        /**
         * Called once an order exists, on the thread that created the order. payType is the
         * channel number (1, 2, 3, 4, 6, 10, 11, 12 or 13) and payFlag is the packed goods flag.
         * extraData carries the order id for the channels that have one; channels 6 and 11 pass it
         * unchanged.
         */
        void onPayStarted(int payType, int payFlag, PayParamExtraData extraData);

        /**
         * result is a PayResultCode value. The SDK callbacks pass currentPayment as actualPayment.
         * onPayResult passes its mFrom instead: -1 after a server query, or the event's payment
         * number after a bus event. metrics is null on success and on cancel there.
         */
        void onPayFinished(int result, int payType, int actualPayment, int payFlag, ProxyMetrics metrics);
    }

    /**
     * Presenter-level listener. It is handed to createYLOrder and told of SUCCESS in onPayResult
     * for goods and game-account flags.
     */
    private PayPresenter.PayCallback payListener;
    private Context context;
    /**
     * Shared PayResultReceiver singleton. The method-3 and method-4 routines record currentPayment
     * and the new order id on it.
     */
    private PayResultReceiver payManager;
    /**
     * Channel number from the last dispatchPay call. It is set even when the number matches no
     * routine, is put into result broadcasts, and is returned by getPayChannel and getPayType.
     */
    private int payType;
    /**
     * Order id kept by routines d and e for queryPayCallback. It is emptied at each dispatchPay
     * and right after each query, so a second query without a new order does nothing.
     */
    private String merOrderId;
    /**
     * Fixed at construction, 4 by default. A bus event is handled only when its currentPayment
     * equals this value. It is appended to mini-program URLs as a query parameter, and
     * isWechatProxyPayment compares it with 8.
     */
    private int  currentPayment;//支付方式
    /**
     * Receives start and finish notices. May be null, which every caller checks before use.
     */
    private PayCallback payCallback;
    /**
     * Price of the current order as the server reported it, or the diamonds spent for channel 10.
     * The callbacks copy it into ProxyMetrics as the speed score.
     */
    private float actualPrice;
    /**
     * Name of the asking screen. onPayResult and returnAfterPayFailure compare it with
     * "BuyGameAccountActivity" and "GameMallFragment" to choose where to navigate; null or any
     * other name means no page-specific navigation.
     */
    private String fromPage;
    /**
     * Creates the WeChat, Alipay, method-3/4 and method-6 orders. It is built with the
     * constructor's context.
     */
    private PayPresenter payService;
    /**
     * Bus subscription made once in the constructor and disposed in clearReferent, so handling of
     * bus events stops for good after any detach.
     */
    private Disposable busSubscription;
    /**
     * Quantity from the last dispatchPay. It is reported as retry times in ProxyMetrics.
     */
    private int count;
    /**
     * Endpoint that fetchPayStatus polls, built on ServerUrls.sdkHost.
     */
    private static final String alipayRegUrl = ServerUrls.sdkHost + "alipay/alipayregrequest.php";
    /**
     * Attempt counter for queryPayStatus. It is reset to 0 before verifyPayResult, so each round
     * of polling makes at most three attempts.
     */
    private int retryCount;
    /**
     * Packed goods flag of the current payment. Every result path reads it through PayUtils tests,
     * and queryPayCallback does nothing while it is 0.
     */
    private int paymentFlag;//当前支付的支付标识

    /**
     * Uses payment number 4, so this client handles only bus events tagged 4.
     */
    public PayClient(Context context) {
        this(context, 4);
    }

    /**
     * Stores the context and the payment number, creates the PayPresenter, and subscribes to
     * PayResultEvent on RxBus. The subscription lives until clearReferent runs.
     */
    public PayClient(Context context, int payment) {
        this.context = context;
        payManager = PayResultReceiver.getInstance();
        this.currentPayment = payment;
        merOrderId = "";
        Log.d("PayPresenter", "PayPresenter: mCurrentPayment::" + currentPayment);
        payService = new PayPresenter(this.context);
        if (payManager != null) {
            com.chinaums.pppay.a.b.a(context).a(payManager);
        }
        // No scheduler is given, so the handler runs on whatever thread posts the event.
        // onPayResult then runs on that thread too.
        busSubscription = RxBus.getInstance().toObservable(PayResultEvent.class)
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handlePayEvent((PayResultEvent) o);
                    }

                    // Reads the event's package-private fields directly and filters it before
                    // calling onPayResult.
                    public void handlePayEvent(PayResultEvent event) throws Exception {
                        String resultCode = event.resultCode;
                        String resultInfo = event.resultInfo;
                        int currentPayment = event.currentPayment;
                        String outTradeNo = event.outTradeNo;
                        LogUtil2.d("PayPresenter"," accept: currentPayment::" + currentPayment + ",mCurrentPayment:" + PayClient.this.currentPayment);
                        // A return from the proxy mini program is recognised by resultInfo alone.
                        // It becomes a server query through queryPayCallback before the empty
                        // checks, and without comparing payment numbers.
                        if (TextUtils.equals(resultInfo, "pay_back_from_hui_fu_proxy")) {//从慧付代理脚本跳转回来
                            queryPayCallback();
                            return;
                        }
                        // An event missing either its code or its info is dropped without notice.
                        if (TextUtils.isEmpty(resultCode) || TextUtils.isEmpty(resultInfo)) {
                            return;
                        }
                        // Only events whose payment number matches this client reach onPayResult.
                        // For example, a client built with 4 ignores an event carrying 6.
                        if (PayClient.this.currentPayment == currentPayment) {
                            onPayResult(resultCode, resultInfo, currentPayment, outTradeNo);
                        }

                    }
                });
    }

    /**
     * Posts the API info plus type and sourceType to the pay-config endpoint and returns the
     * decoded channel list. It waits for NetUtils.postForResult on the calling thread.
     */
    public ResponseData<PayChannelList> queryPayChannels(String type, String sourceType) {
        // The default result has code -1 and a message chosen by connectivity: server_wrong when
        // connected, net_unusable otherwise. It is returned as it stands whenever a later step
        // fails.
        ResponseData<PayChannelList> responseData = new ResponseData<>();
        responseData.code = -1;
        responseData.msg = context.getResources().getString(
                NetworkStateUtils.isNetworkConnected(context) ? R.string.server_wrong :
                        R.string.net_unusable);
        // VipUtil.getApiInfo supplies the common request fields, and type and sourceType are added
        // to them.
        JSONObject obj = VipUtil.getApiInfo(context);
        PayRequestData requestData = null;
        // The JSON is round-tripped through Gson into PayRequestData. If that throws, requestData
        // stays null and is still serialized and posted.
        try {
            obj.put("type", type);
            obj.put("sourceType", sourceType);
            String jsonToSend = obj.toString();
            requestData = ApiManager2.getGson().fromJson(jsonToSend,
                    new TypeToken<PayRequestData>() {
                    }.getType());

        }catch (Exception e){
            e.printStackTrace();
            Log.e("PayPresenter",e.toString());
        }
        ResponseData2 response =
                NetUtils.postForResult("https://api.appserver.example/pay/config/list",
                        ApiManager2.getGson().toJson(requestData));
        String entityData = null;
        if (response != null) {
            entityData = response.data;
            // Once any response arrives, its message replaces the connectivity default, even if
            // decoding later fails.
            responseData.msg = GSUtil.getResponseMsg(context, response);
        }
        LogUtil2.d("PayPresenter", "checkPayMethodList,type= " + type + ",rawResponse" +
                ":" + entityData);
        if (entityData != null) {
            String realResponse = null;
            try {
                // The data field is decoded with XorCodec.decryptPayload before parsing. A failure
                // leaves realResponse null, and the default result stands.
                realResponse = XorCodec.decryptPayload(entityData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil2.d("PayPresenter", "checkPayMethodList,type= " + type + ",response" +
                    ":" + realResponse);
            if(realResponse != null){
                try {
                    ResponseData newResponse = ApiManager2.getGson().fromJson(realResponse,
                            new TypeToken<ResponseData<PayChannelList>>() {
                            }.getType());
                    // A parsed response replaces the default only when Gson returns non-null; a
                    // parse exception keeps the default.
                    if (newResponse != null) {
                        responseData = newResponse;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
        return responseData;
    }

    /**
     * Same as the seven-argument form with an empty payerId.
     */
    public void startPay(int payType, int count, int vipType, int gid, int gtype, PayParamExtraData extraData) {
        startPay(payType, count, vipType, gid, gtype, "", extraData);

    }

    /**
     * Packs vipType, count and gtype into one flag with PayUtils.makeFlag, using 4 when gtype is 0
     * or below. For example, vipType 2, count 1 and gtype 0 pack the dimensions [2, 1, 4]. The raw
     * gtype, not the packed 4, goes on to dispatchPay, so the routines still resolve it.
     */
    public void startPay(int payType, int count, int vipType, int gid, int gtype, String payerId, PayParamExtraData extraData) {
        int[] dimensions = new int[3];
        dimensions[0] = vipType;
        dimensions[1] = count;
        if (gtype <= 0) {
            dimensions[2] = 4;
        } else {
            dimensions[2] = gtype;
        }
        int flag = PayUtils.makeFlag(dimensions);
        dispatchPay(flag, payType, gid, gtype, count, payerId, extraData);
    }

    /**
     * For callers that already hold a flag; the count is fixed at 1.
     */
    public void startPay(int flag, int payType, int gid, int gtype, String payerId, PayParamExtraData extraData) {
        int count = 1;
        dispatchPay(flag, payType, gid, gtype, count, payerId, extraData);
    }

    /**
     * 发起支付
     *
     * @param flag        支付标识
     * @param payType     支付方式
     * @param gid         商品编号
     * @param gtype       商品类别
     * @param count       数量
     */
    public void dispatchPay(int flag, int payType, final int gid, final int gtype, int count, String payerId, PayParamExtraData paramData) {
        // All entry points end here. With no attached view it returns at once, and no callback
        // fires.
        LogUtil2.d("PayPresenter", "toPay payType: " + payType + " goodsid: " + gid + " gtype:" + gtype + " count:" + count + " flag:" + flag);
        if (!hasReferent()) {
            return;
        }
        // The routines use the view's context, not the one given to the constructor.
        final Context context = referent.get().getContext();
        // Clears an earlier order id, so a later queryPayCallback only sees an id set by this
        // payment.
        merOrderId = "";
        // These shared fields are set before the routine runs, because the callbacks and
        // onPayResult read them later.
        this.paymentFlag = flag;
        this.payType = payType;
        this.count = count;
        // A null extra is replaced with an empty one, so routines can store the order id on it.
        final PayParamExtraData paramData1 = paramData == null ? new PayParamExtraData("") : paramData;
        // payType selects the routine. Values such as 5, 7 or 8 fall to default and start nothing,
        // though payType has already been stored.
        switch (payType) {
            case 1:
                //支付宝支付
                a(flag, context, gid, gtype, count, payerId, paramData1);
                break;
            case 2:
                //微信支付
                a(context, flag, gid, gtype, count, payerId, paramData1);
                break;
            case 3:
                //微信州行
                b(context, flag, gid, gtype, count, payerId, paramData1);
                break;
            case 4:
                //支付宝州行
                h(context, flag, gid, gtype, count, payerId, paramData1);
                break;
            case 6:
                //微信小程序，州行
                f(context, flag, gid, gtype, count, payerId, paramData1);
                break;
            case 11:
                //微信小程序，慧付
                c(context, flag, gid, gtype, count, payerId, paramData1);
                break;
            case 12:
                //微信小程序，慧付代理脚本
                e(context, flag, gid, gtype, count, payerId, paramData1);
                break;
            case 13:
                //原神支付
                d(context, flag, gid, gtype, count, payerId, paramData1);
                break;
            case 10:
                //钻石支付
                g(context, flag, gid, gtype, count, payerId, paramData1);
                break;
            default:
                break;
        }
    }

    /**
     * 微信支付
     */
    private void a(final Context context, final int flag, final int gid, final int gtype, final int count, final String payerId, final PayParamExtraData extraData) {
        // Needs the package com.tencent.mm to be installed; otherwise only a toast appears and no
        // callback fires. The order is created on an IO thread, then WxPayBridge.pay receives the
        // order's signing fields, and the outcome arrives in WechatPayCallback.
        LogUtil2.d("PayPresenter", "wchatPay");
        try {
            if (!GSUtil.isPackageInstalled(context, "com.tencent.mm")) {
                ToastUtil.showToast(context.getApplicationContext(), context.getString(R.string.share_sdk_not_install_wechat));
                return;
            }

            final WxPayBridge pay = new WxPayBridge(context);

            WechatPayCallback wechatPayCallback = new WechatPayCallback();
            // Cancel reporting is turned on only for goods month, goods day or combine flags.
            wechatPayCallback.setCancelTrackingEnabled(PayUtils.isGoodsMonthType(flag) || PayUtils.isGoodsDaytype(flag) || PayUtils.isCombineGoodsType(flag));
            pay.setCallback(wechatPayCallback);
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    // Fills in missing values. A goods type of 0 comes from
                    // PayGoodsHelper.getOrderType(flag). A goods id of 0 on a daily flag is read
                    // from dimension 2 of the flag. If either is still 0, the type-2 VIP goods
                    // list is fetched, and the entry whose flag equals this one supplies the
                    // value.
                    int goodsType = gtype;
                    int goodsId = gid;
                    if (goodsType == 0) {
                        goodsType = PayGoodsHelper.getOrderType(flag);
                    }
                    if (goodsId == 0 && PayUtils.isDalyType(flag)) {
                        goodsId = PayUtils.getDimension(flag, 2);
                    }
                    if (goodsId == 0 || goodsType == 0) {
                        ResponseData<VipGoodsBeanWrapper> responseData =
                            VipGoodsRepository.getInstance(context).fetchGoods(2);
                        if (responseData != null && responseData.data != null) {
                            VipGoodsBeanWrapper vipGoodsBeanWrapper = responseData.data;
                            List<VipGoodsBean> userList = vipGoodsBeanWrapper.list;
                            // Every entry is visited. With several matches, the first non-zero id
                            // or type wins, because later matches only fill values that are still
                            // 0.
                            for (int i = 0, len = userList.size(); i < len; i++) {
                                VipGoodsBean vipGoodsBean = userList.get(i);
                                LogUtil2.d("PayPresenter", "wchatPay queryVipGoodsList: getFlag = " + vipGoodsBean.getFlag()
                                        + ", getId = " + vipGoodsBean.getId() + ", getGoodsType = " + vipGoodsBean.getGoodsType()
                                        + ", flag = " + flag);
                                if (vipGoodsBean.flag == flag) {
                                    vipGoodsBean.getId();
                                    if (goodsId == 0) {
                                        try {
                                            // A non-numeric id is ignored, which leaves goodsId at
                                            // 0 for a later match.
                                            goodsId = Integer.parseInt(vipGoodsBean.getId());
                                        } catch (Exception e) {

                                        }
                                    }
                                    if (goodsType == 0) {
                                        goodsType = vipGoodsBean.getGoodsType();
                                    }
                                }
                            }
                        }
                    }
                    LogUtil2.d("PayPresenter", "wchatPay flag = " + flag + ", gId = " + goodsId
                            + ", orderType = " + goodsType);
                    // The order request runs on this IO thread. A null order only logs, and no
                    // start callback fires.
                    WechatOrderItem orderInfo = payService.getWechatOrder(goodsId, goodsType, flag, count, payerId, context);
                    LogUtil2.d("PayPresenter", "wchatPay orderInfo: " + orderInfo);
                    try {
                        if (orderInfo != null ) {
                            // The price is kept for the ProxyMetrics built in WechatPayCallback.
                            actualPrice = orderInfo.actualPrice;
                            if (PayUtils.isGoodsMonthType(flag) || PayUtils.isGoodsDaytype(flag)) {
                                StatisticsManager2.getInstance().report(context, 159000, 3, "GP账号页面-吊起微信");
                            }
                            if (payCallback != null) {
                                // The order's catId becomes the order id in extraData. When
                                // non-empty, it is also saved as PAY_ING in DelayQueryManager
                                // under the caller's gtype.
                                extraData.setOrderId(orderInfo.catId);
                                payCallback.onPayStarted(2, flag, extraData);
                            }
                            LogUtil2.d("PayPresenter", "wchatPay orderInfo: " + orderInfo.appId + ", partnerId = "
                                 + orderInfo.partnerId + ", prepayId = " + orderInfo.prepayId + ", nonceStr = " + orderInfo.nonceStr
                                 + ", timeStamp = " + orderInfo.timeStamp + ", packageValue = " + orderInfo.packageValue
                                 + ", sign = " + orderInfo.sign + ", extData = " + orderInfo.extData);
                            if (!StringUtils.isEmpty(orderInfo.catId)) {
                                DelayQueryManager.INSTANCE.saveOrder(gtype, payerId, 2, orderInfo.catId, PayState.PAY_ING);
                            }
                            // The SDK is invoked from the IO thread. An exception here is only
                            // logged, so the caller receives no finish callback.
                            pay.pay(orderInfo.appId,
                                    orderInfo.partnerId,
                                    orderInfo.prepayId,
                                    orderInfo.nonceStr,
                                    orderInfo.timeStamp,
                                    orderInfo.packageValue,
                                    orderInfo.sign, orderInfo.extData);
                        } else {
                            Log.e("PayPresenter", "wchatPay orderInfo is null or len < 0 ");
                        }
                    } catch (Exception e) {
                        Log.e("PayPresenter", "wchatPay toPay error:" + e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PayPresenter", "wchatPay reflect to pay error...");
        }

    }

    /**
     * 微信支付-州行
     */
    private void b(final Context context, final int flag, final int gid, final int gtype, final int count, final String payerId, final PayParamExtraData extraData) {
        // Resolves ids the same way, then sends a GoodsBean with payMethod 3 and payListener to
        // createYLOrder. After that, this routine only fires the start callback and records the
        // payment number and order id on payManager.
        LogUtil2.d("PayPresenter", "wechatYlPay");
        try {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    int goodsType = gtype;
                    int goodsId = gid;
                    if (goodsType == 0) {
                        goodsType = PayGoodsHelper.getOrderType(flag);
                    }
                    if (goodsId == 0 && PayUtils.isDalyType(flag)) {
                        goodsId = PayUtils.getDimension(flag, 2);
                    }
                    if (goodsId == 0 || goodsType == 0) {
                        ResponseData<VipGoodsBeanWrapper> responseData =
                            VipGoodsRepository.getInstance(context).fetchGoods(2);
                        if (responseData != null && responseData.data != null) {
                            VipGoodsBeanWrapper vipGoodsBeanWrapper = responseData.data;
                            List<VipGoodsBean> userList = vipGoodsBeanWrapper.list;
                            for (int i = 0, len = userList.size(); i < len; i++) {
                                VipGoodsBean vipGoodsBean = userList.get(i);
                                LogUtil2.d("PayPresenter", "wechatYlPay queryVipGoodsList: getFlag = " + vipGoodsBean.getFlag()
                                        + ", getId = " + vipGoodsBean.getId() + ", getGoodsType = " + vipGoodsBean.getGoodsType()
                                        + ", flag = " + flag);
                                if (vipGoodsBean.flag == flag) {
                                    vipGoodsBean.getId();
                                    if (goodsId == 0) {
                                        try {
                                            goodsId = Integer.parseInt(vipGoodsBean.getId());
                                        } catch (Exception e) {

                                        }
                                    }
                                    if (goodsType == 0) {
                                        goodsType = vipGoodsBean.getGoodsType();
                                    }
                                }
                            }
                        }
                    }
                    LogUtil2.d("PayPresenter", "wechatYlPay flag = " + flag + ", gId = " + goodsId
                            + ", orderType = " + goodsType);
                    // vtype carries the packed flag as text and id the resolved goods id as text.
                    // For example, goods id 7 becomes "7".
                    GoodsBean goods = new GoodsBean();
                    goods.count = count;
                    goods.goodsType = goodsType;
                    goods.vtype = String.valueOf(flag);
                    goods.id = String.valueOf(goodsId);
                    goods.payMethod = 3;
                    LogUtil2.d("PayPresenter","payYL count " + count +
                            " goodsType:" + goods.goodsType +
                            " vtype:" + goods.vtype + " id:" + goods.id +
                            " payMethod:" + goods.payMethod);
                    if (PayUtils.isGoodsMonthType(flag) || PayUtils.isGoodsDaytype(flag)) {
                        StatisticsManager2.getInstance().report(context, 159000, 3, "GP账号页面-吊起微信");
                    }
                    YLOderItem orderInfo = payService.createYLOrder(goods, payListener, payerId);
                    if (payCallback != null) {
                        // The start callback fires before actualPrice and payManager are updated.
                        extraData.setOrderId(orderInfo.merOrderId);
                        payCallback.onPayStarted(3, flag, extraData);
                    }
                    actualPrice = orderInfo.actualPrice;
                    // Records this client's payment number and the new order id on the shared
                    // receiver.
                    payManager.setPayType(currentPayment);
                    payManager.setOrderId(orderInfo.merOrderId);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PayPresenter", "wechatYlPay reflect to pay error...");
        }

    }

    /**
     * 微信小程序支付-慧付
     */
    private void c(final Context context, final int flag, final int gid, final int gtype, final int count, final String payerId, final PayParamExtraData extraData) {
        // Method-11 mini-program routine. It resolves ids, asks StoreRepository for a
        // HuiFuPayConfig, appends currentPayment to its URL, and opens the mini program through
        // WeixinJumper. No order id is kept, so savePayingOrder records only the goods type, the
        // payer and the method.
        LogUtil2.d("PayPresenter", "wxHuiFuPayOp");
        try {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    int goodsType = gtype;
                    int goodsId = gid;
                    if (goodsType == 0) {
                        goodsType = PayGoodsHelper.getOrderType(flag);
                    }
                    if (goodsId == 0 && PayUtils.isDalyType(flag)) {
                        goodsId = PayUtils.getDimension(flag, 2);
                    }
                    if (goodsId == 0 || goodsType == 0) {
                        ResponseData<VipGoodsBeanWrapper> responseData =
                            VipGoodsRepository.getInstance(context).fetchGoods(2);
                        if (responseData != null && responseData.data != null) {
                            VipGoodsBeanWrapper vipGoodsBeanWrapper = responseData.data;
                            List<VipGoodsBean> userList = vipGoodsBeanWrapper.list;
                            for (int i = 0, len = userList.size(); i < len; i++) {
                                VipGoodsBean vipGoodsBean = userList.get(i);
                                LogUtil2.d("PayPresenter", "wxHuiFuPayOp queryVipGoodsList: getFlag = " + vipGoodsBean.getFlag()
                                        + ", getId = " + vipGoodsBean.getId() + ", getGoodsType = " + vipGoodsBean.getGoodsType()
                                        + ", flag = " + flag);
                                if (vipGoodsBean.flag == flag) {
                                    vipGoodsBean.getId();
                                    if (goodsId == 0) {
                                        try {
                                            goodsId = Integer.parseInt(vipGoodsBean.getId());
                                        } catch (Exception e) {

                                        }
                                    }
                                    if (goodsType == 0) {
                                        goodsType = vipGoodsBean.getGoodsType();
                                    }
                                }
                            }
                        }
                    }
                    LogUtil2.d("PayPresenter", "wxHuiFuPayOp flag = " + flag + ", gId = " + goodsId
                            + ", orderType = " + goodsType);
                    GoodsBean goods = new GoodsBean();
                    goods.count = count;
                    goods.goodsType = goodsType;
                    goods.vtype = String.valueOf(flag);
                    goods.id = String.valueOf(goodsId);
                    goods.payMethod = 11;
                    LogUtil2.d("PayPresenter","wxHuiFuPayOp count " +
                            count + " goodsType:" + goods.goodsType + " vtype:"
                            + goods.vtype + " id:" + goods.id + " " +
                            "payMethod:" + goods.payMethod);
                    if (PayUtils.isGoodsMonthType(flag) || PayUtils.isGoodsDaytype(flag)) {
                        StatisticsManager2.getInstance().report(context,
                                159000,
                                3, "GP账号页面-吊起微信");
                    }
                    // Config creation runs on this IO thread and receives the GoodsBean fields one
                    // by one, with the payer id.
                    HuiFuPayConfig huiFuPayConfig = StoreRepository
                            .getInstance(context).getHuiFuPayConfig(goods.getId(),
                                    goods.payMethod, goods.getGoodsType(),
                                    goods.getCount(), goods.getVtype(), payerId);
                    Log.i("PayPresenter", "wxHuiFuPayOp run: config  " + huiFuPayConfig);

                    // Adds currentPayment to the target URL as a query parameter. For example,
                    // "pages/pay?id=7" with payment 4 becomes "pages/pay?id=7&currentPayment=4".
                    if (huiFuPayConfig != null &&
                            !TextUtils.isEmpty(huiFuPayConfig.getToUrl())) {
                        Uri uri = Uri.parse(huiFuPayConfig.getToUrl());
                        Uri newUri = uri.buildUpon().appendQueryParameter("currentPayment",
                                String.valueOf(currentPayment)).build();
                        String newUrl = newUri.toString();
                        huiFuPayConfig.setToUrl(newUrl);
                    }

                    LogUtil2.d("PayPresenter", "wxHuiFuPayOp config " +
                            huiFuPayConfig);
                    // The launch needs both a target id and a URL. Otherwise a get_pay_info_fail
                    // toast is shown and no callback fires.
                    if (huiFuPayConfig != null && !TextUtils.isEmpty(huiFuPayConfig.getToId())
                            && !TextUtils.isEmpty(huiFuPayConfig.getToUrl())) {

                        if (payCallback != null) {
                            // extraData goes out without an order id for this channel.
                            payCallback.onPayStarted(11, flag, extraData);
                        }
                        DelayQueryManager.INSTANCE.savePayingOrder(goods.goodsType, payerId, 11);
                        WeixinJumper.launchMiniProgram(context, huiFuPayConfig.getToId(),
                                huiFuPayConfig.getToUrl());
                    } else {
                        Log.e("PayPresenter", "wxHuiFuPayOp: getAppletConfig failed," +
                                "config=" + huiFuPayConfig);
                        ToastUtil.showToast(context, context.getString(R.string.get_pay_info_fail));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PayPresenter", "appletYlPay reflect to pay error...");
        }

    }

    /**
     * 原神支付
     */
    private void d(final Context context, final int flag, final int gid, final int gtype, final int count, final String payerId, final PayParamExtraData extraData) {
        // Method-13 routine. It creates an order through createYuanShenOrder with gid and gtype as
        // given, without id resolution. When the order carries an app pay request, that request
        // opens in CommonWebViewActivity.
        LogUtil2.d("PayPresenter", "yuanShenPay");
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseData<YuanShenPayConfig> responseData = StoreRepository
                            .getInstance(context).createYuanShenOrder(String.valueOf(gid),
                                    13, gtype, count, payerId);
                    // For response code 2, a user who is not real-name verified is sent to login;
                    // a verified user sees the server message.
                    if (responseData != null && responseData.code == 2) {
                        if (!UserInfoHelper.getInstance().isRealNameVerified(context)){
                            LoginRequest.Builder login = new LoginRequest.Builder(context).setLoginFrom(0);
                            RouterServices.accountRouter.invokeLogin(login.build());
                            return;
                        }

                        ToastUtil.showToast(context, responseData.msg);
                    } else if (responseData != null && responseData.data != null) {
                        YuanShenPayConfig config = responseData.data;
                        if (!StringUtils.isEmpty(config.getAppPayRequest())) {
                            // merOrderId is kept for queryPayCallback, and the order is saved as
                            // PAY_ING before the web page opens.
                            merOrderId = config.getMerOrderId();
                            actualPrice = config.getActualPriceFloat();
                            DelayQueryManager.INSTANCE.saveOrder(gtype, payerId, 13, merOrderId, PayState.PAY_ING);
                            CommonWebViewActivity.startPayActivity(context, config.getAppPayRequest());
                            if (payCallback != null) {
                                extraData.setOrderId(merOrderId);
                                payCallback.onPayStarted(13, flag, extraData);
                            }
                        } else {
                            ToastUtil.showToast(context, responseData.msg);
                        }
                    } else {
                        ToastUtil.showToast(context, responseData != null ? responseData.msg
                                : context.getString(R.string.get_pay_info_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 微信小程序支付-慧付代理脚本
     */
    private void e(final Context context, final int flag, final int gid, final int gtype, final int count, final String payerId, final PayParamExtraData extraData) {
        // Method-12 routine. It creates an order through createHuiFuOrder and opens the mini
        // program named by g_id and path. The constructor's handler answers an event whose
        // resultInfo is pay_back_from_hui_fu_proxy by querying the merOrderId stored here.
        LogUtil2.d("PayPresenter", "wxHuiFuPayProxy");
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<HuiPayItem> responseData = StoreRepository
                        .getInstance(context).createHuiFuOrder(String.valueOf(gid),
                                12, gtype, count, payerId);
                if (responseData != null && responseData.data != null) {
                    HuiPayItem config = responseData.data;
                    String appId = config.g_id;
                    String path = config.path;
                    // merOrderId is stored even when the launch fields turn out to be empty.
                    merOrderId = config.merOrderId;
                    LogUtil2.d("PayPresenter", "wxHuiFuPayProxy:  order " + config);
                    if (!StringUtils.isEmpty(appId) && !StringUtils.isEmpty(path)) {
                        DelayQueryManager.INSTANCE.saveOrder(gtype, payerId, 12, merOrderId, PayState.PAY_ING);
                        WeixinJumper.launchMiniProgram(context, appId, path);
                        if (payCallback != null) {
                            extraData.setOrderId(merOrderId);
                            payCallback.onPayStarted(12, flag, extraData);
                        }
                    } else {
                        ToastUtil.showToast(context, responseData.msg);
                    }
                } else {
                    ToastUtil.showToast(context, responseData != null ? responseData.msg
                            : context.getString(R.string.get_pay_info_fail));
                }
            }
        });

    }

    /**
     * 微信小程序支付-州行
     */
    private void f(final Context context, final int flag, final int gid, final int gtype, final int count, final String payerId, final PayParamExtraData extraData) {
        // Method-6 routine. It resolves ids like the others, gets an AppletPayConfig from
        // payService, tags its URL with currentPayment, and launches it the same way as method 11.
        LogUtil2.d("PayPresenter", "appletYlPay");
        try {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    int goodsType = gtype;
                    int goodsId = gid;
                    if (goodsType == 0) {
                        goodsType = PayGoodsHelper.getOrderType(flag);
                    }
                    if (goodsId == 0 && PayUtils.isDalyType(flag)) {
                        goodsId = PayUtils.getDimension(flag, 2);
                    }
                    if (goodsId == 0 || goodsType == 0) {
                        ResponseData<VipGoodsBeanWrapper> responseData =
                            VipGoodsRepository.getInstance(context).fetchGoods(2);
                        if (responseData != null && responseData.data != null) {
                            VipGoodsBeanWrapper vipGoodsBeanWrapper = responseData.data;
                            List<VipGoodsBean> userList = vipGoodsBeanWrapper.list;
                            for (int i = 0, len = userList.size(); i < len; i++) {
                                VipGoodsBean vipGoodsBean = userList.get(i);
                                LogUtil2.d("PayPresenter", "appletYlPay queryVipGoodsList: getFlag = " + vipGoodsBean.getFlag()
                                        + ", getId = " + vipGoodsBean.getId() + ", getGoodsType = " + vipGoodsBean.getGoodsType()
                                        + ", flag = " + flag);
                                if (vipGoodsBean.flag == flag) {
                                    vipGoodsBean.getId();
                                    if (goodsId == 0) {
                                        try {
                                            goodsId = Integer.parseInt(vipGoodsBean.getId());
                                        } catch (Exception e) {

                                        }
                                    }
                                    if (goodsType == 0) {
                                        goodsType = vipGoodsBean.getGoodsType();
                                    }
                                }
                            }
                        }
                    }
                    LogUtil2.d("PayPresenter", "appletYlPay flag = " + flag + ", gId = " + goodsId
                            + ", orderType = " + goodsType);
                    GoodsBean goods = new GoodsBean();
                    goods.count = count;
                    goods.goodsType = goodsType;
                    goods.vtype = String.valueOf(flag);
                    goods.id = String.valueOf(goodsId);
                    goods.payMethod = 6;
                    LogUtil2.d("PayPresenter","appletYlPay count " + count +
                            " goodsType:" + goods.goodsType +
                            " vtype:" + goods.vtype + " id:" + goods.id +
                            " payMethod:" + goods.payMethod);
                    if (PayUtils.isGoodsMonthType(flag) || PayUtils.isGoodsDaytype(flag)) {
                        StatisticsManager2.getInstance().report(context, 159000, 3, "GP账号页面-吊起微信");
                    }
                    // The config is requested with the GoodsBean and the payer id on this IO
                    // thread.
                    AppletPayConfig appletConfig = payService.getAppletPayConfig(goods, payerId);
                    if (appletConfig != null && !TextUtils.isEmpty(appletConfig.getAppletUrl())) {
                        Uri uri = Uri.parse(appletConfig.getAppletUrl());
                        Uri newUri = uri.buildUpon().appendQueryParameter("currentPayment", String.valueOf(currentPayment)).build();
                        String newUrl = newUri.toString();
                        appletConfig.setAppletUrl(newUrl);
                    }
                    // Launch needs both an applet id and a URL; otherwise the get_pay_info_fail
                    // toast is shown.
                    if (appletConfig != null && !TextUtils.isEmpty(appletConfig.getAppletId())
                            && !TextUtils.isEmpty(appletConfig.getAppletUrl())) {
                        if (payCallback != null) {
                            payCallback.onPayStarted(6, flag, extraData);
                        }
                        DelayQueryManager.INSTANCE.savePayingOrder(goods.goodsType, payerId, 6);
                        WeixinJumper.launchMiniProgram(context, appletConfig.getAppletId(), appletConfig.getAppletUrl());
                    } else {
                        Log.e("PayPresenter", "payAppletYL: getAppletConfig failed," +
                                "config=" + appletConfig);
                        ToastUtil.showToast(context, context.getString(R.string.get_pay_info_fail));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PayPresenter", "appletYlPay reflect to pay error...");
        }

    }


    /**
     * 钻石支付
     */
    private void g(final Context context, final int flag, final int gid, final int gtype, final int count, final String payerId, final PayParamExtraData extraData) {
        // Diamond routine. It shows a loading message, then spends diamonds through
        // DiamondManager.consumeDiamonds on the IO thread and hands the resulting DiamondConsume
        // to DiamondPayCallback.
        UserInfoHelper.getInstance().getUserId(context);
        try {
            // The view is used directly; dispatchPay checked that one is attached just before.
            getReferent().showProgress(ResourceUtil2.getString(context, "vip_alipay_loading"));
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    int goodsType = gtype;
                    int goodsId = gid;
                    if (goodsType == 0) {
                        goodsType = PayGoodsHelper.getOrderType(flag);
                    }
                    if (goodsId == 0 && PayUtils.isDalyType(flag)) {
                        goodsId = PayUtils.getDimension(flag, 2);
                    }
                    if (goodsId == 0 || goodsType == 0) {
                        ResponseData<VipGoodsBeanWrapper> responseData =
                            VipGoodsRepository.getInstance(context).fetchGoods(2);
                        if (responseData != null && responseData.data != null) {
                            VipGoodsBeanWrapper vipGoodsBeanWrapper = responseData.data;
                            List<VipGoodsBean> userList = vipGoodsBeanWrapper.list;
                            for (int i = 0, len = userList.size(); i < len; i++) {
                                VipGoodsBean vipGoodsBean = userList.get(i);
                                LogUtil2.d("PayPresenter", "diamondPay queryVipGoodsList: getFlag = " + vipGoodsBean.getFlag()
                                        + ", getId = " + vipGoodsBean.getId() + ", getGoodsType = " + vipGoodsBean.getGoodsType()
                                        + ", flag = " + flag);
                                if (vipGoodsBean.flag == flag) {
                                    vipGoodsBean.getId();
                                    if (goodsId == 0) {
                                        try {
                                            goodsId = Integer.parseInt(vipGoodsBean.getId());
                                        } catch (Exception e) {

                                        }
                                    }
                                    if (goodsType == 0) {
                                        goodsType = vipGoodsBean.getGoodsType();
                                    }
                                }
                            }
                        }
                    }
                    LogUtil2.d("PayPresenter", "diamondPay orderType: " + goodsType + ", gId = " + goodsId + ", flag = " + flag);
                    DiamondPayCallback callBack = new DiamondPayCallback();
                    if (payCallback != null) {
                        // The start callback reads paymentFlag, which dispatchPay set to the same
                        // flag, and fires before the diamonds are spent.
                        payCallback.onPayStarted(10, paymentFlag, extraData);
                    }
                    DiamondConsume consume = DiamondManager.getInstance().consumeDiamonds(context,
                            String.valueOf(goodsId), goodsType
                            , count);
                    // A null diamond amount records 0 as the price; otherwise its int value is
                    // used, so 30 diamonds give 30.0.
                    if(consume.getGoodsUsedDiamond() == null){
                        actualPrice = 0;
                    } else {
                        actualPrice = consume.getGoodsUsedDiamond().intValue();
                    }
                    // The result is handled on this IO thread. DiamondPayCallback reaches the UI
                    // through showResultToast or a main-thread post where needed.
                    callBack.onPayFinish(context,consume);
                }
            });

        } catch (Exception e) {
            Log.e("PayPresenter", "reflect to pay error...");
        }

    }

    /**
     * 支付宝支付-州行
     */
    private void h(final Context context, final int flag, final int gid, final int gtype, final int count, final String payerId, final PayParamExtraData extraData) {
        // Method-4 routine that matches the method-3 one, except the GoodsBean gets payMethod 4
        // and the report names Alipay.
        LogUtil2.d("PayPresenter", "aliYlPay");
        try {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    int goodsType = gtype;
                    int goodsId = gid;
                    if (goodsType == 0) {
                        goodsType = PayGoodsHelper.getOrderType(flag);
                    }
                    if (goodsId == 0 && PayUtils.isDalyType(flag)) {
                        goodsId = PayUtils.getDimension(flag, 2);
                    }
                    if (goodsId == 0 || goodsType == 0) {
                        ResponseData<VipGoodsBeanWrapper> responseData =
                            VipGoodsRepository.getInstance(context).fetchGoods(2);
                        if (responseData != null && responseData.data != null) {
                            VipGoodsBeanWrapper vipGoodsBeanWrapper = responseData.data;
                            List<VipGoodsBean> userList = vipGoodsBeanWrapper.list;
                            for (int i = 0, len = userList.size(); i < len; i++) {
                                VipGoodsBean vipGoodsBean = userList.get(i);
                                LogUtil2.d("PayPresenter", "aliYlPay queryVipGoodsList: getFlag = " + vipGoodsBean.getFlag()
                                        + ", getId = " + vipGoodsBean.getId() + ", getGoodsType = " + vipGoodsBean.getGoodsType()
                                        + ", flag = " + flag);
                                if (vipGoodsBean.flag == flag) {
                                    vipGoodsBean.getId();
                                    if (goodsId == 0) {
                                        try {
                                            goodsId = Integer.parseInt(vipGoodsBean.getId());
                                        } catch (Exception e) {

                                        }
                                    }
                                    if (goodsType == 0) {
                                        goodsType = vipGoodsBean.getGoodsType();
                                    }
                                }
                            }
                        }
                    }
                    LogUtil2.d("PayPresenter", "aliYlPay flag = " + flag + ", gId = " + goodsId
                            + ", orderType = " + goodsType);
                    GoodsBean goods = new GoodsBean();
                    goods.count = count;
                    goods.goodsType = goodsType;
                    goods.vtype = String.valueOf(flag);
                    goods.id = String.valueOf(goodsId);
                    goods.payMethod = 4;
                    LogUtil2.d("PayPresenter","aliYlPay count " + count +
                            " goodsType:" + goods.goodsType +
                            " vtype:" + goods.vtype + " id:"
                            + goods.id + " payMethod:" + goods.payMethod);
                    if (PayUtils.isGoodsMonthType(flag) || PayUtils.isGoodsDaytype(flag)) {
                        StatisticsManager2.getInstance().report(context, 159000, 3, "GP账号页面-吊起支付宝");
                    }
                    YLOderItem orderInfo = payService.createYLOrder(goods, payListener, payerId);
                    if (payCallback != null) {
                        extraData.setOrderId(orderInfo.merOrderId);
                        payCallback.onPayStarted(4, flag, extraData);
                    }
                    actualPrice = orderInfo.actualPrice;
                    //标记正在支付的订单
                    payManager.setPayType(currentPayment);
                    payManager.setOrderId(orderInfo.merOrderId);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PayPresenter", "aliYlPay reflect to pay error...");
        }

    }

    /**
     * 支付宝支付
     */
    private void a(final int flag, final Context context, final int goodsId, final int gtype, final int count, final String payerId, final PayParamExtraData extraData) {
        // Title and body are taken from the flag on the calling thread. The uid and user id are
        // also read here, before the runnable is queued.
        final String payTitle = getPayTitle(flag);
        final String payBody = getPayBody(flag, context);
        final String uuid = VersionManager.getInstance().getUid();
        final String _rId = UserInfoHelper.getInstance().getUserId(context);
        try {
            // A loading message is shown before the order is built. AliPayCallback.onStartPay or
            // showResultToast hides it again by passing null.
            getReferent().showProgress(ResourceUtil2.getString(context, "vip_alipay_loading"));
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    int goodsType = gtype;
                    int gId = goodsId;
                    if (goodsType == 0) {
                        goodsType = PayGoodsHelper.getOrderType(flag);
                    }
                    if (gId == 0 && PayUtils.isDalyType(flag)) {
                        gId = PayUtils.getDimension(flag, 2);
                    }
                    if (gId == 0 || goodsType == 0) {
                        ResponseData<VipGoodsBeanWrapper> responseData =
                            VipGoodsRepository.getInstance(context).fetchGoods(2);
                        if (responseData != null && responseData.data != null) {
                            VipGoodsBeanWrapper vipGoodsBeanWrapper = responseData.data;
                            List<VipGoodsBean> userList = vipGoodsBeanWrapper.list;
                            for (int i = 0, len = userList.size(); i < len; i++) {
                                VipGoodsBean vipGoodsBean = userList.get(i);
                                LogUtil2.d("PayPresenter", "alipay queryVipGoodsList: getFlag = " + vipGoodsBean.getFlag()
                                        + ", getId = " + vipGoodsBean.getId() + ", getGoodsType = " + vipGoodsBean.getGoodsType()
                                        + ", flag = " + flag);
                                if (vipGoodsBean.flag == flag) {
                                    vipGoodsBean.getId();
                                    if (gId == 0) {
                                        try {
                                            gId = Integer.parseInt(vipGoodsBean.getId());
                                        } catch (Exception e) {

                                        }
                                    }
                                    if (goodsType == 0) {
                                        goodsType = vipGoodsBean.getGoodsType();
                                    }
                                }
                            }
                        }
                    }
                    LogUtil2.d("PayPresenter", "alipay orderType: " + goodsType + ", gId = " + gId + ", flag = " + flag);
                    String rId = _rId;
                    // Precedence is (rId non-empty) OR (not a month flag). Month payments need a
                    // logged-in user id, while other goods proceed without one. For example, a
                    // month flag with rId "" ends in the re-login toast.
                    if (rId != null && !"".equals(rId) || !PayUtils.isMonthType(flag)) {
                        // The order is requested on this IO thread. Its order string must be
                        // non-empty for the SDK to be called.
                        AliOrderItem orderItem = payService.getAliOrder(gId, goodsType, flag, count, payerId, context);
                        actualPrice = orderItem.actualPrice;
                        String orderInfo = orderItem.order;
                        LogUtil2.d("PayPresenter", "alipay orderInfo: " + orderInfo);
                        try {
                            AliPayCallback callBack = new AliPayCallback();
                            // The bridge receives the order price as text through String.valueOf,
                            // together with the flag.
                            AliPayBridge aliPay = new AliPayBridge(context, String.valueOf(orderItem.actualPrice), flag);
                            if (PayUtils.isGoodsMonthType(flag) || PayUtils.isGoodsDaytype(flag)) {
                                StatisticsManager2.getInstance().report(context, 159000, 1, "GP账号页面-吊起支付宝");
                                // Statistics reporting and cancel tracking are turned on only for
                                // goods month and goods day flags.
                                callBack.setCancelTrackingEnabled(true);
                            }
                            if (orderInfo != null && orderInfo.length() > 0) {
                                if (payCallback != null) {
                                    extraData.setOrderId(orderItem.catId);
                                    payCallback.onPayStarted(1, flag, extraData);
                                }
                                if (!StringUtils.isEmpty(orderItem.catId)) {
                                    // When the catId is non-empty, it is saved as PAY_ING with the
                                    // caller's gtype, not the resolved one.
                                    DelayQueryManager.INSTANCE.saveOrder(gtype, payerId, 1, orderItem.catId, PayState.PAY_ING);
                                }
                                // The builder sets title, body, uid and user id before
                                // pay(orderInfo) starts the SDK; outcomes land in AliPayCallback.
                                aliPay.setPayBody(payBody)
                                        .setPayTitle(payTitle)
                                        .setUuid(uuid)
                                        .setRid(rId)
                                        .setCallback(callBack)
                                        .build()
                                        .pay(orderInfo);
                            } else {
                                Log.e("PayPresenter", "alipay orderInfo is null or len < 0 ");
                            }

                        } catch (Exception e) {
                            Log.e("PayPresenter", "alipay toPay error:" + e);
                        }
                    } else {
                        LogUtil2.d("PayPresenter", "Error with rid, cancel the VIP Order! rid info : " + rId);
                        // showProgress(null) is how this class hides the loading message.
                        ToastUtil.showToast(getReferent().getContext(), "账号异常，请尝试重新登录");
                        getReferent().showProgress(null);
                    }

                }
            });
        } catch (Exception e) {
            Log.e("PayPresenter", "reflect to pay error...");
        }
    }


    /**
     * 支付成功后刷新用户的订阅信息
     */
    private void onPaySuccess(int flag) {
        // Shows the success toast, then branches on the kind of flag in a fixed order: month,
        // daily (nothing), goods day, refresh-view, game account, goods month, combine. The first
        // PayUtils test that matches wins, so a flag that passes several tests gets only the
        // earliest branch.
        showResultToast("vip_success");
        boolean realNameVerified = UserInfoHelper.getInstance().isRealNameVerified(context);
        if (PayUtils.isMonthType(flag)) {
            StatisticsManager2.getInstance().report(context, 34000, 3, "支付成功");
            // Only a real-name verified user gets the end-time update, the first-pay mark and the
            // share dialog; others go to GSUtil.checkPrepayAndShowDialog.
            if (realNameVerified) {
                renewVipAsync(flag);
                saveFirstPayFlag(flag);
                showGuideToShareDialog(flag);
            } else {
                GSUtil.checkPrepayAndShowDialog(context,true);
            }
        } else if(PayUtils.isDalyType(flag)) {
            // 此类型无需处理
        }else if (PayUtils.isGoodsDaytype(flag)) {
            if (getReferent() != null) {
                StatisticsManager2.getInstance().refreshState(getReferent().getContext());
                getReferent().updateView();
            }

        } else if (PayUtils.isRefreshViewType(flag)) {
            refreshView();
        } else if(PayUtils.isGameAccountType(flag)){
            // The ResultView call is posted to the main thread, because onPaySuccess can run on
            // the IO thread of the diamond routine.
            if (getReferent() instanceof UiHost.ResultView) {
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        ((UiHost.ResultView) getReferent()).onPairResult("vip_success", null);
                    }
                });
            }
        } else if (PayUtils.isGoodsMonthType(flag)) {
            //记录是否需要显示绑定账号的弹窗
            saveBindDialogFlag(!realNameVerified);
        } else if (PayUtils.isCombineGoodsType(flag)) {
            // Stores true when the user is not real-name verified, so a bind dialog can be shown
            // later.
            saveBindDialogFlag(!realNameVerified);
        }

    }

    /**
     * Null-safe refresh that checks both the reference and its target.
     */
    private void refreshView() {
        if (referent != null) {
            UiHost.UiView view = referent.get();
            if (view != null) {
                view.updateView();
            }
        }
    }

    /**
     * 显示支付成功提示框
     */
    private void showGuideToShareDialog(int flag) {
        // Builds a success message from the flag and posts a two-button dialog to the view's
        // handler. The left button closes the dialog. The right button closes it and opens tab
        // index 1, child index 2: by broadcast when MainActivity is on top, otherwise by starting
        // MainActivity with makeMoney.
        Log.d("PayPresenter", "showGuideToShareDialog: " + flag);
        if (!hasReferent()) {
            return;
        }
        final Context context = getReferent().getContext();
        String tipMsg = "";
        // Flow flags format their amount into flow_pay_suc_tips_format_text. Month flags format a
        // duration name; monthly picks one_month, quarterly picks one_year, and other month flags
        // format an empty name. All other flags leave the message empty.
        if(PayUtils.isFlowPayType(flag)){
            String flowNum = ResourceUtil2.getString(context, "flow_pay_suc_tips_format_text");
            tipMsg = String.format(flowNum, PayUtils.getFlowAmount(flag));
        } else if (PayUtils.isMonthType(flag)) {
            String vipDuration = ResourceUtil2.getString(context, "vip_pay_suc_tips_format_text");
            String vipDurationName = "";
            if (PayUtils.isMonthlyType(flag)) {
                vipDurationName = ResourceUtil2.getString(context, "one_month");
            } else if (PayUtils.isQuarterlyType(flag)) {
                vipDurationName = ResourceUtil2.getString(context, "one_year");
            }
            tipMsg = String.format(vipDuration, vipDurationName);
        }

        Log.d("PayPresenter", "showGuideToShareDialog: " + tipMsg);
        // Without a handler the dialog is skipped, and only the end log runs.
        Handler handler = getReferent().getHandler();
        if (handler != null) {
            final String tip = tipMsg;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    new CustomDialog.CustomDialogBuilder(context)
                            .setTitle(ResourceUtil2.getString(context, "pay_success")).setMessage(tip)
                            .setLeftText(ResourceUtil2.getString(context, "confirm"))
                            .setRightText(ResourceUtil2.getString(context, "share_get_bonus"))
                            .setLeftListener(new CustomDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onClick4(View view, Dialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .setRightListener(new CustomDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onClick4(View view, Dialog dialog) {
                                    dialog.dismiss();
                                    //打开首页赚钱分栏
                                    String topActivity = GameUtil.getTopActivityClassName(context);
                                    LogUtil2.d("PayPresenter", "topActivity:" + topActivity);
                                    // The check compares class names as text, using the value from
                                    // GameUtil.getTopActivityClassName.
                                    if ("com.galtenor.kxqp.gs.main.MainActivity".equals(topActivity)) {
                                        Intent intent = new Intent(context.getPackageName()
                                                + ".action.switch.fragment");
                                        intent.putExtra("index", 1);
                                        intent.putExtra("childIndex", 2);
                                        context.sendBroadcast(intent);
                                    } else {
                                        Intent intent = new Intent(context, MainActivity.class);
                                        intent.putExtra("makeMoney", true);
                                        context.startActivity(intent);
                                    }
                                }
                            }).show();
                }
            });
        }
        LogUtil2.d("PayPresenter", "showGuideToShareDialog: end");
    }

    /**
     * 支付成功后，根据用户有无账号设置绑定弹窗的显隐
     *
     * @param shouldShow false: 不显示弹窗 true：显示弹窗
     */
    private void saveBindDialogFlag(boolean shouldShow) {
        // Written under a fixed key in the ".sp.common.disposable.flag.info" preferences,
        // replacing any earlier value.
        SharedPrefsHelper.open(context, ".sp.common.disposable.flag.info")
                .putBoolean("sp_key_should_show_bind_dialog_after_combine_bought", shouldShow);
    }

    /**
     * 异步更新vip到期时间
     *
     * @param flag
     */
    private void renewVipAsync(final int flag) {
        //更新一下时间
        if (hasReferent()) {
            // Runs markNewEndTime on the IO thread only when a view is attached, because that
            // method ends by calling updateView on it.
            try {
                final Context context = getReferent().getContext();
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        markNewEndTime(context, flag);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Extends the stored VIP end time. The base is the later of the stored end and the network
     * time, with device time as fallback, and dimension 2 of the flag picks how much to add.
     * Non-month flags change nothing.
     */
    private void markNewEndTime(Context context, int flag) {
        UserInfoHelper userInfoHelper = UserInfoHelper.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The stored end time is in seconds and is turned into milliseconds. A non-numeric value
        // throws NumberFormatException before anything else runs.
        long currentEndTime = Long.parseLong(userInfoHelper.getEndTimeStamp(context)) * 1000;
        Calendar calendar = Calendar.getInstance();
        long time = 0;
        try {
            //重新拿到网络时间
            URL url = new URL(ServerUrls.siteUrl);
            URLConnection conn = url.openConnection();
            conn.connect();
            calendar.setTimeInMillis(conn.getDate());
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
            time = calendar.getTimeInMillis();
            LogUtil2.d("PayPresenter", "网络时间：" + sdf.format(calendar.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.d("PayPresenter", "本地时间：" + sdf.format(calendar.getTime()));
            // When the network request fails, device time is used instead.
            time = System.currentTimeMillis();
        } finally {
            LogUtil2.d("PayPresenter", "currentEndTime:" + currentEndTime + " netTime:" + time);
            // A membership that is still valid extends from its end, and an expired one from now.
            // For example, an end of 1,700,000,000,000 ms against a current time of
            // 1,690,000,000,000 ms keeps the end as the base.
            if (currentEndTime > time) {
                LogUtil2.d("PayPresenter", "还没过期，则直接延续");
                calendar.clear();
                calendar.setTimeInMillis(currentEndTime);
            }
            if (PayUtils.isMonthType(flag)) {
                int dimensN = PayUtils.getDimension(flag, 2);
                LogUtil2.d("PayPresenter", "markNewEndTime dimensN: " + dimensN);
                // Dimension 2 decides the extension: 1 adds a month, 2 a year, 3 a day, 4 three
                // months and 5 six months. Any other value adds nothing, but the time is still
                // saved.
                switch (dimensN) {
                    case 1:
                        LogUtil2.d("PayPresenter", "加一个月");
                        calendar.add(Calendar.MONTH, 1);
                        break;
                    case 2:
                        LogUtil2.d("PayPresenter", "加一年");
                        calendar.add(Calendar.YEAR, 1);
                        break;
                    case 3:
                        LogUtil2.d("PayPresenter", "加一天");
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        break;
                    case 4:
                        calendar.add(Calendar.MONTH, 3);
                        break;
                    case 5:
                        calendar.add(Calendar.MONTH, 6);
                        break;

                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                } else {
                    context.getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
                }
                //对本地vip等级相关信息进行更新
                VipManager.getInstance(context).updateVipLevel(1);
                LogUtil2.d("PayPresenter", "calendar.getTimeInMillis()" + calendar.getTimeInMillis());
                // Stored back in seconds. For example, 1,702,592,000,000 ms becomes 1,702,592,000.
                userInfoHelper.setEndTime(context, calendar.getTimeInMillis() / 1000);
                getReferent().updateView();
            }
        }
    }

    /**
     * 延迟查询支付结果
     */
    private void verifyPayResult(final int flag) {
        // Polls on the IO thread through queryPayStatus. Success needs both codes above 0, and
        // then extends VIP and shows vip_success; any other outcome or exception shows
        // vip_exception_unknow.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    int[] results = queryPayStatus();
                    if (results[0] > 0 && results[1] > 0) {
                        renewVipAsync(flag);
                        showResultToast("vip_success");
                    } else {
                        showResultToast("vip_exception_unknow");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showResultToast("vip_exception_unknow");
                }
            }
        });
    }

    /**
     * 查询支付结果，未成功时间隔后重试，最多三次
     */
    private int[] queryPayStatus() {
        // Sleeps 2.5 s before each attempt and recurses while either code is not positive and
        // fewer than three attempts have run. Starting from retryCount 0, that means at most three
        // status calls after 7.5 s of sleeping in all.
        int[] results = new int[2];
        try {
            Thread.sleep(2500);
            retryCount = retryCount + 1;
            PayResult result = fetchPayStatus(getReferent().getContext());
            results[0] = result.getResultCode();
            results[1] = result.getStatusCode();
            if (results[0] <= 0 || results[1] <= 0) {
                if (retryCount < 3) {
                    results = queryPayStatus();
                }
            }
        } catch (Exception e) {
            // An exception, including one from a missing view, returns the codes filled so far,
            // which default to zeros.
            e.printStackTrace();
        }
        return results;
    }

    /**
     * 查询支付宝支付状态
     *
     * @param context
     * @return
     * @throws Exception
     */
    public PayResult fetchPayStatus(Context context) throws Exception {
        PayResult payResult = new PayResult();
        StringBuilder urlBuilder = null;
        String result = "";
        int resultCode = 0;
        int statusCode = 0;
        long timestamp;
        JSONObject jsonObject = null;
        String alipayString;

        // The GameUtil and VersionManager singletons receive the context before their getters are
        // read into the URL.
        GameUtil gUtil = GameUtil.getIntance();
        gUtil.initContext(context);
        VersionManager manager = VersionManager.getInstance();
        manager.setContext(context);
        GameUtil channelUtil = GameUtil.getIntance();
        channelUtil.initContext(context);

        // The query starts with "?sdkver=", and each later pair begins with "&". appendParam skips
        // empty values and "null", so the first pair that is kept may itself begin with "&".
        urlBuilder = new StringBuilder(alipayRegUrl);
        appendParam(urlBuilder, "?sdkver=", GameUtil.getOtaVersion(context));
        appendParam(urlBuilder, "&vc=", GameUtil.getApkVersionCode(context));
        appendParam(urlBuilder, "&vn=", GameUtil.getApkVersionName(context));
        appendParam(urlBuilder, "&compver=", manager.getCompVersion());
        appendParam(urlBuilder, "&mainver=", gUtil.getCurrentMainVersion());
        appendParam(urlBuilder, "&chid=", GameUtil.getApkMainChannelDefault(context));
        appendParam(urlBuilder, "&subchid=", GameUtil.getApkSubChannelDefault(context));
        appendParam(urlBuilder, "&uid=", manager.getUid());
        appendParam(urlBuilder, "&aid=", channelUtil.getChannelInfo(context));
        appendParam(urlBuilder, "&im=", channelUtil.getImei(context));
        appendParam(urlBuilder, "&rid=", UserInfoHelper.getInstance().getUserId(context));
        Log.d("PayPresenter", "url：" + urlBuilder.toString());
        result = httpGet(urlBuilder.toString());
        Log.d("PayPresenter", "result:_" + result);
        //解析json
        if (!TextUtils.isEmpty(result)) {
            // ContentTransformer.decode decodes the body as UTF-8 before JSON parsing. A parse
            // failure throws to the caller.
            String content = ContentTransformer.decode(result, "utf-8");
            jsonObject = new JSONObject(content);
            if (jsonObject.length() > 0) {
                // The "alipay" member holds nested JSON as a string. A status of 0 or a missing
                // status leaves both codes at 0, which queryPayStatus treats as not yet paid.
                alipayString = jsonObject.optString("alipay");
                if (!TextUtils.isEmpty(alipayString)) {
                    JSONObject jsonobject2 = new JSONObject(alipayString);
                    statusCode = jsonobject2.optInt("status");
                    if (statusCode != 0) {
                        resultCode = jsonobject2.optInt("type");
                        timestamp = jsonobject2.optLong("time");
                        payResult.setTimestamp(timestamp + "");
                        payResult.setResultCode(resultCode);
                        payResult.setStatusCode(statusCode);
                    }
                }
            } else {
                Log.d("PayPresenter", "jsonObject is null");
            }
        }

        return payResult;
    }

    /**
     * Sends a GET with 15 s connect and read timeouts, and throws on any status other than 200.
     * Body lines are joined with no separator, so "a\nb" reads back as "ab". The connection is
     * disconnected in finally on every path.
     */
    public String httpGet(String urlString) throws Exception {
        URL url = new URL(urlString);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(15 * 1000);
            conn.setConnectTimeout(15 * 1000);

            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                return buffer.toString();
            } else {
                throw new Exception("responseCode !=200 ");
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
        }

    }

    /**
     * 显示支付结果提示并刷新界面
     *
     * @param resultCode
     */
    private void showResultToast(final String resultCode) {
        // resultCode is the name of a string resource looked up through SwipeResourceUtil. The
        // work is posted to the view's handler, and the view is checked again when the post runs,
        // because it may have been detached in the meantime.
        if (!hasReferent()) {
            return;
        }
        Handler handler = getReferent().getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!hasReferent()) {
                        return;
                    }
                    final Context context = getReferent().getContext();
                    getReferent().showProgress(null);
                    final String errorDesc = SwipeResourceUtil.getString(context, resultCode);
                    ToastUtil.showToast(context, errorDesc);
                    // Only vip_success refreshes the view. Every code, with its text, is passed to
                    // a view that implements ResultView.
                    if ("vip_success".equals(resultCode)) {
                        //支付成功，需要刷新一下当前用户的订阅状态
                        getReferent().updateView();
                    }
                    if (getReferent() instanceof UiHost.ResultView) {
                        ((UiHost.ResultView) getReferent()).onPairResult(resultCode, errorDesc);
                    }

                }
            });
        }
    }

    /**
     * Object overload: String.valueOf turns the value into text, so null becomes "null" and is
     * skipped. For example, an int 305 with key "&vc=" appends "&vc=305".
     */
    private StringBuilder appendParam(StringBuilder sb, String key, Object value) {
        if (sb != null && !TextUtils.isEmpty(key)
                && !TextUtils.isEmpty(String.valueOf(value))
                && !String.valueOf(value).equalsIgnoreCase("null")) {
            sb.append(key + value);
        }
        return sb;
    }

    /**
     * String overload, chosen for String arguments. It skips null, empty and "null" in any letter
     * case.
     */
    private StringBuilder appendParam(StringBuilder sb, String key, String value) {
        if (sb != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)
          && !value.equalsIgnoreCase("null")) {
            sb.append(key + value);
        }
        return sb;
    }

    /**
     * 存储首次支付状态
     *
     * @param flag
     */
    private void saveFirstPayFlag(int flag) {
        // Only period-day, monthly and quarterly flags record a first payment. The value 2 is
        // stored encrypted under USER_FIRST_PAY in the USERINFO preferences.
        if (PayUtils.isPeriodDayType(flag) || PayUtils.isMonthlyType(flag) || PayUtils.isQuarterlyType(flag)) {
            if (hasReferent()) {
                SharedPreferences share = referent.get().getContext().getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                UserInfoHelper.getInstance().putEncryptedInt(share, "USER_FIRST_PAY", 2);
            }
        }
    }

    private String getPayTitle(int vipFlag) {
        // Defaults to the app name. The first flag test that matches picks a resource title,
        // checked in the order quarterly, monthly, flow, daily.
        String title = GSUtil.getAppName();
        if (PayUtils.isQuarterlyType(vipFlag)) {
            title =  SwipeResourceUtil.getString(context, "vip_alipay_title_quarter");
        } else if (PayUtils.isMonthlyType(vipFlag)) {
            title =  SwipeResourceUtil.getString(context, "vip_alipay_title_month");
        } else if(PayUtils.isFlowPayType(vipFlag)){
            title = SwipeResourceUtil.getString(context, "flow_alipay_title");
        } else if (PayUtils.isDalyType(vipFlag)) {
            title = SwipeResourceUtil.getString(context, "googlecard_alipay_title");
        }
        return title;
    }

    private String getPayBody(int vipFlag, Context context) {
        // Only month flags get a body; every other flag sends an empty string.
        if (PayUtils.isMonthType(vipFlag)) {
            return SwipeResourceUtil.getString(context, "vip_alipay_body");
        }
        return "";
    }

    /**
     * Other names the callers use: the UI view is held weakly, as setReferent does.
     */
    public void attachView(UiHost.UiView view) {
        setReferent(view);
    }

    /**
     * Same as attachView.
     */
    public void attach(UiHost.UiView view) {
        setReferent(view);
    }

    /**
     * Same as attachView.
     */
    public void setUiView(UiHost.UiView view) {
        setReferent(view);
    }

    /**
     * Runs the overridden clearReferent, which also disposes the bus subscription. Only the
     * constructor subscribes, so attaching a view again does not bring bus events back.
     */
    public void detachView() {
        clearReferent();
    }

    /**
     * Same as detachView.
     */
    public void destroy() {
        clearReferent();
    }

    /**
     * Drops the listeners and the view, so a finished screen is no longer called back.
     */
    public void release() {
        payCallback = null;
        payListener = null;
        // Also disposes the bus subscription through the override.
        clearReferent();
    }

    /**
     * Alias of setPayCallback.
     */
    public void setPayResultListener(PayCallback callback) {
        setPayCallback(callback);
    }

    /**
     * Alias of setPayListener.
     */
    public void setOrderCallback(PayPresenter.PayCallback listener) {
        setPayListener(listener);
    }

    /**
     * The pay type of the last payment started (0 before any).
     */
    public int getPayChannel() {
        return payType;
    }

    /**
     * Alias of the six-argument startPay.
     */
    public void pay(int payType, int count, int vipType, int gid, int gtype, PayParamExtraData extraData) {
        startPay(payType, count, vipType, gid, gtype, extraData);
    }

    /**
     * Pays for orderNum Google cards cid (PayUtils.TYPE_DAILY, the google card goods) with payType
     * 1 Alipay or 2 WeChat Pay.
     */
    public void pay(com.galtenor.kxqp.gs.ui.googlecard.bean.CardBean card, int payType) {
        // gtype 0 is packed as 4 by startPay and resolved later by the routine. The null extra
        // becomes an empty one in dispatchPay.
        startPay(payType, card.getOrderNum(), PayUtils.TYPE_DAILY,
                card.getCid(), 0, null);
    }

    /**
     * Notes the page that asks, then queries the result of a payment still pending.
     */
    public void requestOrderInfo(String fromPage) {
        setFromPage(fromPage);
        // The query runs in the background, so fromPage is set before any result arrives.
        queryPayCallback();
    }

    public void setPayCallback(PayCallback callback) {
        payCallback = callback;
    }

    public void setPayListener(PayPresenter.PayCallback listener) {
        this.payListener = listener;
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    /**
     * 主动查询订单支付结果
     */
    public void queryPayCallback() {
        // Queries the server only when both a merOrderId and a non-zero paymentFlag exist. The id
        // is cleared right after the query, so each order is looked up at most once. A result is
        // delivered to onPayResult on the main thread with payment number -1; a null event shows
        // server_busy.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                LogUtil2.i("PayPresenter"
                        , "queryWxProxyProgram: currentMerOrderId" + merOrderId + "    currentflag " + currentPayment);
                if (!TextUtils.isEmpty(merOrderId) && paymentFlag != 0) {
                    PayResultEvent event = StoreRepository.getInstance(context).queryHuiFuOrder(merOrderId);
                    LogUtil2.i("PayPresenter", "run: callback " + (event != null ? event.resultCode : null));
                    merOrderId = "";
                    if (event != null) {
                        final String resultCode = event.resultCode;
                        final String resultInfo = event.resultInfo;
                        final String outTradeNo = event.outTradeNo;

                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                onPayResult(resultCode, resultInfo, -1, outTradeNo);
                            }
                        });
                    } else {
                        ToastUtil.showToast(context, context.getResources()
                                .getString(R.string.server_busy));
                    }
                }
            }
        });
    }

    /**
     * 支付结果统一回调
     *
     * @param resultCode 支付结果码, 0000:支付成功 1000:取消 2003:支付异常
     * @param resultInfo
     */
    private void onPayResult(String resultCode, String resultInfo, int mFrom, String outTradeNo) {

        LogUtil2.d("PayPresenter", "onResult resultCode="
                + resultCode + ", resultInfo=" + resultInfo + " currentflag  "
                + paymentFlag + " mFrom");

        String hint = "";
        int statusCode = -1;
        // One broadcast action carries type, outTradeNo and, for the three known codes, result 0,
        // -2 or -1. Any other code sends the broadcast without a result and shows no toast.
        Intent intent = new Intent(context.getPackageName() + ".action.payresult");
        intent.putExtra("type", payType);
        intent.putExtra("outTradeNo", outTradeNo);

        if (TextUtils.equals(resultCode, "0000")) {
            statusCode = 0;
            intent.putExtra("result", statusCode);
            hint = SwipeResourceUtil.getString(context, "pay_over_success");
            if (payCallback != null) {
                payCallback.onPayFinished(PayResultCode.SUCCESS, payType, mFrom, paymentFlag, null);
            }
            Log.d("PayPresenter", "onResult: currentflag::" + paymentFlag);
            // Goods day, goods month and combine flags share this branch. They notify payListener,
            // refresh state and the view, and open GAccountActivity unless currentPayment is 8.
            if (PayUtils.isGoodsDaytype(paymentFlag)
                    || PayUtils.isGoodsMonthType(paymentFlag)
                    || PayUtils.isCombineGoodsType(paymentFlag)) {
                if (payListener != null) {
                    payListener.onPayCodeResult(PayResultCode.SUCCESS);
                }
                if (getReferent()!=null) {
                    StatisticsManager2.getInstance().refreshState(getReferent().getContext());
                    getReferent().updateView();
                }
                if(!isWechatProxyPayment()){
                    startGAccountActivity();
                }
            } else if(PayUtils.isGameAccountType(paymentFlag)){
                if (payListener != null) {
                    payListener.onPayCodeResult(PayResultCode.SUCCESS);
                }
                if (getReferent() != null) {
                    getReferent().updateView();
                }
                // A successful game-account payment navigates by fromPage: BuyGameAccountActivity
                // gets src 1 and GameMallFragment opens the mall. Any other page causes no
                // navigation.
                if (!TextUtils.isEmpty(fromPage)) {
                    switch (fromPage) {
                        case "BuyGameAccountActivity"://GP或者gp账号页充值
                            startBuyGameAccountActivity(1);
                            break;
                        case "GameMallFragment"://商城页充值
                            startGameMall();
                            break;
                    }
                }
            } else if(PayUtils.isGoodsDaybean(paymentFlag)){
                // Flags that pass isGoodsDaybean reopen the diamond recharge screen on success,
                // cancel and failure alike.
                startDiamondRechargeActivity();
            }
        } else if (TextUtils.equals(resultCode, "1000")) {
            statusCode = -2;
            intent.putExtra("result", statusCode);
            hint = SwipeResourceUtil.getString(context, "pay_cancel");
            if (payCallback != null) {
                payCallback.onPayFinished(PayResultCode.CANCEL, payType, mFrom, paymentFlag, null);
            }
            LogUtil2.d("PayPresenter", "onResult currentflag= currentflag   " + paymentFlag);
            if (PayUtils.isGoodsDaytype(paymentFlag)
                    || PayUtils.isGoodsMonthType(paymentFlag)
                    || PayUtils.isCombineGoodsType(paymentFlag)) {
                // On cancel, goods flags go to GAccountActivity when fromPage is empty. Otherwise
                // they go to the page named by fromPage, with src 0.
                if (TextUtils.isEmpty(fromPage)) {//GP页面充值
                    startGAccountActivity();
                } else {
                    switch (fromPage) {
                        case "BuyGameAccountActivity"://GP账号页充值
                            startBuyGameAccountActivity(0);
                            break;
                        case "GameMallFragment"://商城页充值
                            startGameMall();
                            break;
                    }
                }
            } else if(PayUtils.isGameAccountType(paymentFlag)){
                // A cancelled game-account payment returns to its page through
                // returnAfterPayFailure, with src 1 for BuyGameAccountActivity.
                returnAfterPayFailure();
            } else if(PayUtils.isGoodsDaybean(paymentFlag)){
                startDiamondRechargeActivity();
            }
        } else if (TextUtils.equals(resultCode, "2003")) {
            statusCode = -1;
            intent.putExtra("result", statusCode);
            hint = SwipeResourceUtil.getString(context, "pay_over_exception1");
            if (payCallback != null) {
                // Only the failure path sends metrics, and they name the result code.
                ProxyMetrics metrics = new ProxyMetrics();
                metrics.setNodeName(resultCode);
                payCallback.onPayFinished(PayResultCode.FAILURE, payType, mFrom, paymentFlag, metrics);
            }
            if (PayUtils.isGoodsDaytype(paymentFlag)
                    || PayUtils.isGoodsMonthType(paymentFlag)
                    || PayUtils.isCombineGoodsType(paymentFlag)) {
                if (TextUtils.isEmpty(fromPage)) {//GP页面充值
                    startGAccountActivity();
                } else {
                    switch (fromPage) {
                        case "BuyGameAccountActivity"://GP或者gp账号页充值
                            startBuyGameAccountActivity(0);
                            break;
                        case "GameMallFragment"://商城页充值
                            startGameMall();
                            break;
                    }
                }
            } else if(PayUtils.isGameAccountType(paymentFlag)){
                returnAfterPayFailure();
            } else if(PayUtils.isGoodsDaybean(paymentFlag)){
                startDiamondRechargeActivity();
            }
        }

        if (!TextUtils.isEmpty(hint)) {
            ToastUtil.showToast(context, hint);
        }
        //发送支付结果广播
        context.sendBroadcast(intent);
    }
    /**
     * The single payment number that suppresses the GAccountActivity launch after a goods success.
     */
    private boolean isWechatProxyPayment(){
        return currentPayment == 8;
    }
    /**
     * Navigates only for the two known page names; any other fromPage does nothing.
     */
    private void returnAfterPayFailure(){
        if("BuyGameAccountActivity".equals(fromPage)){
            startBuyGameAccountActivity(1);
        } else if("GameMallFragment".equals(fromPage)){
            startGameMall();
        }
    }
    private void startGAccountActivity() {
        // Starts from the application context, which needs FLAG_ACTIVITY_NEW_TASK, while
        // REORDER_TO_FRONT brings an existing instance forward. src 102 goes along as an extra,
        // and a failed start is only logged.
        try {
            Intent intent = new Intent();
            intent.setClass(context, GAccountActivity.class);
            intent.setPackage(context.getPackageName());
            intent.putExtra("src", 102);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.getApplicationContext().startActivity(intent);
            LogUtil2.d("PayPresenter", "start accountactivity ");
        } catch (Exception e) {
            LogUtil2.d("PayPresenter", "start accountactivity fail ");
            e.printStackTrace();
        }
    }

    private void startDiamondRechargeActivity(){
        // Same launch pattern as GAccountActivity, without extras.
        try {
            Intent intent = new Intent();
            intent.setClass(context, DiamondRechargeActivity.class);
            intent.setPackage(context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.getApplicationContext().startActivity(intent);
            LogUtil2.d("PayPresenter", "start DiamondRechargeActivity ");
        } catch (Exception e) {
            LogUtil2.d("PayPresenter", "start DiamondRechargeActivity fail ");
            e.printStackTrace();
        }
    }

    private void startBuyGameAccountActivity(int src) {
        // src is 0 only after a cancelled or failed goods payment; the game-account paths pass 1.
        try {
            Intent intent = new Intent();
            intent.setClass(context, BuyGameAccountActivity.class);
            intent.setPackage(context.getPackageName());
            intent.putExtra("src", src);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.getApplicationContext().startActivity(intent);
            LogUtil2.d("PayPresenter", "start accountactivity ");
        } catch (Exception e) {
            LogUtil2.d("PayPresenter", "start accountactivity fail ");
            e.printStackTrace();
        }
    }

    private void startGameMall() {
        // Uses the constructor's context with only SINGLE_TOP set. Any failure to start is caught
        // and logged.
        try {
            Intent intent = CommunityHelper2.createGameMallIntent(context);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil2.d("PayPresenter", "start accountactivity fail ");
            e.printStackTrace();
        }
    }

    @Override
    public void clearReferent() {
        // Clears the view first, then disposes the bus subscription if it is still live. The
        // isDisposed check makes repeat calls harmless.
        super.clearReferent();
        if (busSubscription != null && !busSubscription.isDisposed()) {
            busSubscription.dispose();
        }
        if (payManager != null) {
            com.chinaums.pppay.a.b.a(context).a((com.chinaums.pppay.a.a) null);
        }
    }

    /**
     * Receives Alipay outcomes from AliPayBridge. A new instance is made for each payment in the
     * Alipay routine.
     */
    private class AliPayCallback implements AliPayBridge.AliPayCallback {
        /**
         * When true, a cancellation is reported to StatisticsManager2.
         */
        private boolean cancelTrackingEnabled = false;

        public void setCancelTrackingEnabled(boolean enabled) {
            this.cancelTrackingEnabled = enabled;
        }

        @Override
        public void onStartPay() {
            // Hides the loading message once the SDK starts.
            getReferent().showProgress(null);

        }

        @Override
        public void onSuccess(PayResult payResult) {
            // First, when outTradeNo is known and a view exists, a broadcast goes out: 9000 as 0,
            // 6001 as -2, and any other status as its raw string. Then 9000 with sign and content
            // counts as success. 8000 and 6004 start delayed polling, 6001 is a cancel, 5000 only
            // warns, and anything else is a failure.
            getReferent().showProgress(null);
            String resultStatus = payResult.getResultStatus();
            final String sign = payResult.getSign();
            final String content = payResult.getTradeAppPayResponse();
            String timestamp = payResult.getTimestamp();
            final String aliTradeNo = payResult.getTradeNo();
            final String ourTradeNo = payResult.getOutTradeNo();
            LogUtil2.d("PayPresenter", "onSuccess resultStatus: " + resultStatus
                    + " sign: " + sign + " content: " + content + " timestamp: "
                    + timestamp + " timestamp: " + timestamp + " aliTrade: " + aliTradeNo +
                    " ourTrade: " + ourTradeNo + " amount: " + payResult.getTotalAmount());
            if (!StringUtils.isEmpty(ourTradeNo) && getReferent() != null) {
                Intent intent = new Intent(getReferent().getContext().getPackageName() + ".action.payresult");
                intent.putExtra("type", 1);
                intent.putExtra("outTradeNo", ourTradeNo);
                if ("9000".equals(resultStatus)) {
                    intent.putExtra("result", 0);
                } else if ("6001".equals(resultStatus)) {
                    intent.putExtra("result", -2);
                } else {
                    intent.putExtra("result", resultStatus);
                }
                getReferent().getContext().sendBroadcast(intent);
            } else {
                Log.e("PayPresenter", "alipay finish,outTradeId=【" + ourTradeNo + "】," +
                        "getView=【" + String.valueOf(getReferent()) + "】");
            }
            // Metrics carry the price, the count and the raw status for every branch that reports.
            ProxyMetrics metrics = new ProxyMetrics();
            metrics.setSpeedScore(actualPrice);
            metrics.setRetryTimes(count);
            metrics.setNodeName(resultStatus);
            if (TextUtils.equals(resultStatus, "9000")) {
                // A 9000 status without a sign or content ends here, with no callback and no
                // toast.
                if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(content)) {
                    if (payCallback != null) {
                        payCallback.onPayFinished(PayResultCode.SUCCESS
                                , 1, currentPayment, paymentFlag, metrics);
                    }
                    onPaySuccess(paymentFlag);
                }
            } else if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
                //结果处理中,或未知错误，延迟查询
                getReferent().showProgress("vip_alipay_loading2");
                // Polling starts again from zero attempts, so verifyPayResult makes up to three
                // tries.
                retryCount = 0;
                verifyPayResult(paymentFlag);
            } else if (TextUtils.equals(resultStatus, "6001")) {
                //取消
                if (payCallback != null) {
                    payCallback.onPayFinished(PayResultCode.CANCEL
                            , 1, currentPayment, paymentFlag, metrics);
                }
                showResultToast("vip_exception_error");
                if (this.cancelTrackingEnabled) {
                    StatisticsManager2.getInstance().report(referent.get().getContext(), 159000, 2, "GP账号页面-吊起支付宝取消");
                }
            } else if (TextUtils.equals(resultStatus, "5000")) {
                UiHost.UiView view = getReferent();
                if (view != null) {
                    Context context = view.getContext();
                    if (context != null) {
                        ToastUtil.showToast(context, context.getString(R.string.vip_exception_frequently));
                    }
                }

            } else {
                if (payCallback != null) {
                    payCallback.onPayFinished(PayResultCode.FAILURE
                            , 1, currentPayment, paymentFlag, metrics);
                }
                showResultToast("vip_exception_error");
            }

        }

        @Override
        public void onFail(AliPayBridge.PayException e) {

            LogUtil2.d("PayPresenter", "onFail:" + e.getMessage());
            LogUtil2.d("PayPresenter", "onFail:" + e);
            String errorTint = "vip_exception_error";
            // The exception message picks the toast: "sign error" and "net error" get their own
            // resources, and anything else gets vip_exception_error. No finish callback fires on
            // this path.
            if ("sign error".equals(e.getMessage())) {
                errorTint = "vip_exception_sign";
            } else if ("net error".equals(e.getMessage())) {

                errorTint = "vip_exception_net";
            }
            //显示数据
            showResultToast(errorTint);

        }
    }

    /**
     * Handles the DiamondConsume on the IO thread. It broadcasts result 0 or -1 according to
     * isSucceed, then branches on the consume's result code.
     */
    private class DiamondPayCallback {

        public void onPayFinish(Context context,DiamondConsume consume) {
            if (getReferent() != null) {
                getReferent().showProgress(null);
                Intent intent = new Intent(getReferent().getContext().getPackageName() + ".action.payresult");
                intent.putExtra("type", 10);
                if(consume.isSucceed()){
                    intent.putExtra("result", 0);
                } else{
                    intent.putExtra("result", -1);
                }
                UiHost.UiView view = getReferent();
                view.getContext().sendBroadcast(intent);
            }else {
                Log.e("PayPresenter", "DiamondPayCallBack/onPayFinish:view = null ");
            }
            // A null result code counts as 0, which matches no branch, so only the broadcast
            // happens.
            int resultCode = 0;
            if(consume.getResultCode() != null){
                resultCode = consume.getResultCode();
            }
            ProxyMetrics metrics = new ProxyMetrics();
            metrics.setSpeedScore(actualPrice);
            metrics.setRetryTimes(count);
            // Code 1 is success, 2 sends the user to login, 10 reports the diff diamond count as
            // speed level with DIFF_DIAMOND, and 11 is failure. Other codes do nothing beyond the
            // broadcast.
            if(resultCode == 1){

                if (payCallback != null) {
                    payCallback.onPayFinished(PayResultCode.SUCCESS
                            , 10,currentPayment, paymentFlag, metrics);
                }
                onPaySuccess(paymentFlag);
            } else if(resultCode == 2){
                RouterServices.accountRouter.invokeLogin(context);
            } else if(resultCode == 10){
                if (payCallback != null) {
                    int diff = 0;
                    if(consume.getDiffDiamond() != null){
                        diff = consume.getDiffDiamond().intValue();
                    }
                    metrics.setSpeedLevel(diff);
                    payCallback.onPayFinished(PayResultCode.DIFF_DIAMOND
                            , 10,currentPayment, paymentFlag, metrics);
                }
            } else if(resultCode == 11){
                if (payCallback != null) {
                    payCallback.onPayFinished(PayResultCode.FAILURE
                            , 10,currentPayment, paymentFlag, metrics);
                }
                showResultToast("vip_exception_error");
            }
        }
    }

    /**
     * Receives WeChat outcomes from WxPayBridge. It is set on the bridge before the order is
     * requested.
     */
    private class WechatPayCallback implements WxPayBridge.WxPayCallback {
        private boolean cancelTrackingEnabled = false;

        public void setCancelTrackingEnabled(boolean enabled) {
            this.cancelTrackingEnabled = enabled;
        }
        @Override
        public void onPayStart(String payId) {

        }

        @Override
        public void onPayFinish(int result, String payId) {
            // Passes the SDK result straight through as the finish code, then maps SUCCESS, CANCEL
            // and FAILURE to toasts; only SUCCESS runs onPaySuccess.
            Log.d("PayPresenter", "result = " + result + ", payId = " + payId);
            String hint = "";
            ProxyMetrics metrics = new ProxyMetrics();
            metrics.setSpeedScore(actualPrice);
            metrics.setRetryTimes(count);
            metrics.setNodeName("" + result);
            if (payCallback != null) {
                payCallback.onPayFinished(result
                        , 2, currentPayment, paymentFlag, metrics);
            }
            if (result == PayResultCode.SUCCESS) {
                hint = SwipeResourceUtil.getString(context, "pay_over_success");
                onPaySuccess(paymentFlag);
            } else if (result == PayResultCode.CANCEL) {
                hint = SwipeResourceUtil.getString(context, "pay_cancel");
                if (this.cancelTrackingEnabled) {
                    StatisticsManager2.getInstance().report(referent.get().getContext(), 159000, 4, "GP账号页面-吊起微信取消");
                }
            } else if (result == PayResultCode.FAILURE) {
                hint = SwipeResourceUtil.getString(context, "pay_over_exception1");
            }

            if (!TextUtils.isEmpty(hint)) {
                ToastUtil.showToast(context, hint);
            }
        }
    }

    /**
     * Same value as getPayChannel.
     */
    public int getPayType() {
        return payType;
    }

    /**
     * Message consumed by the constructor's subscriber and returned by
     * StoreRepository.queryHuiFuOrder. PayClient reads its package-private fields directly.
     */
    public static class PayResultEvent {
        String resultCode;
        String resultInfo;

        public String getResultCode() {
            return resultCode;
        }

        public void setResultCode(String resultCode) {
            this.resultCode = resultCode;
        }

        /**
         * Must equal the client's currentPayment for a normal result to be handled; a proxy return
         * skips that check.
         */
        int currentPayment;
        String outTradeNo;

        public PayResultEvent(String resultCode, String resultInfo, int currentPayment, String outTradeNo) {
            this.resultCode = resultCode;
            this.resultInfo = resultInfo;
            this.currentPayment = currentPayment;
            this.outTradeNo = outTradeNo;
        }
    }


}
