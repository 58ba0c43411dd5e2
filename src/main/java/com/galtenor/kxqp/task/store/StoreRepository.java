/*
 * Builds payment-order and payment-query requests for the store, posts them to a server and turns
 * the replies into result objects. Most order methods follow the same pattern. They start from a
 * failure result (code -1 plus a network or server error text) and map the base API info JSON onto
 * a request bean with Gson, falling back to a freshly constructed bean if that fails. They then
 * fill in phone, UUID and order fields, post the bean, and feed the reply through
 * XorCodec.decryptPayload and Gson; any failing step leaves the preset failure result.
 * createHuiFuOrder and createYuanShenOrder parse plain reply JSON by hand instead, while
 * getHuiFuPayConfig, queryOrder and queryHuiFuOrder go through ApiManager2 and wait on its result.
 * queryAppBuy alone hands its network work to ThreadPool.io and reports through a callback; every
 * other method returns its result directly to the caller, and one application-scoped instance
 * shares a lazily created Gson.
 */
package com.galtenor.kxqp.task.store;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.gs.bean.HuiFuPayConfig;
import com.galtenor.kxqp.gs.bean.PayResultInfo;
import com.galtenor.kxqp.gs.bean.YuanShenPayConfig;
import com.galtenor.kxqp.gs.data.PayClient;
import com.galtenor.kxqp.gs.newappstore.callback.BuyCallback;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ContentTransformer;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.ResponseData2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.task.model.AliOrderItem;
import com.galtenor.kxqp.task.model.AppletPayConfig;
import com.galtenor.kxqp.task.model.BuyGoogleAccountSupportPayResult;
import com.galtenor.kxqp.task.model.HuiPayItem;
import com.galtenor.kxqp.task.model.PayItem;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.task.model.WechatOrderItem;
import com.galtenor.kxqp.task.model.YLBuyStatusResult;
import com.galtenor.kxqp.task.model.request.BuyCardRequestData;
import com.galtenor.kxqp.task.model.request.BuyGoogleAccountStatusData;
import com.galtenor.kxqp.task.model.request.PayRequestData;
import com.galtenor.kxqp.task.model.request.RequestData;
import com.galtenor.kxqp.task.model.request.SignRequestData;
import com.galtenor.kxqp.util.ParametersUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储库
 */
public class StoreRepository {
    private static final String TAG = "StoreRepository";
    /**
     * Always the application context, because getInstance converts whatever context it is given,
     * so the singleton does not hold on to an activity.
     */
    private Context context;
    /**
     * Starts as the server_wrong text and is overwritten by every getErrorMessage call; the
     * methods read the returned value rather than this field.
     */
    private String errorMessage;
    /**
     * Created on first use by getGson and then reused by every request and reply conversion in
     * this class.
     */
    private Gson gson;
    /**
     * Volatile so the unsynchronized first null check in getInstance sees a fully constructed
     * object written by another thread.
     */
    private static volatile StoreRepository instance;

    /**
     * Double-checked locking: the lock is taken only while no instance exists. The context passed
     * on any call after the first is ignored, since the instance built from the first one is
     * returned.
     */
    public static StoreRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (StoreRepository.class) {
                if (instance == null) {
                    // getApplicationContext is taken here so the instance outlives any activity or
                    // service that first asks for it.
                    instance = new StoreRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private StoreRepository(Context context) {
        this.context = context;
        // Default text used until getErrorMessage picks one based on the current network state.
        this.errorMessage = context.getString(R.string.server_wrong);
    }

    /**
     * Chooses the failure text at call time: with no connection it loads the "net_unusable"
     * string, otherwise "server_wrong", both through SwipeResourceUtil. The result is also stored
     * in errorMessage.
     */
    private String getErrorMessage() {
        String key;
        boolean network = NetworkStateUtils.isNetworkConnected(context);
        if (!network) {
            key = "net_unusable";
        } else {
            key = "server_wrong";
        }
        return errorMessage = SwipeResourceUtil.getString(context, key);
    }

    /**
     * Synchronized so two threads making the first request at once cannot each build their own
     * Gson; later calls only read the field.
     */
    private synchronized Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * 购买钻石
     *
     * @param orderId        orderId
     * @param payMethod      支付方式
     * @param productAmount  商品数量
     * @param totalMoneyFree 实际价格
     * @param couponId       优惠券id
     * @return ResponseData
     */
    public ResponseData<PayItem> buyDiamond(String orderId, int payMethod, int productAmount, int totalMoneyFree, String couponId) {
        String mobilePhone = XorCodec.getStoreInfo(context);
        String uuid = GameUtil.getIntance().getUUID();
        // Preset failure result. It is returned unchanged in code if the post, decryption or
        // parsing fails; only its msg may be replaced by the server message.
        ResponseData<PayItem> data = new ResponseData<>();
        data.code = -1;
        data.msg = getErrorMessage();
        //请求参数
        JSONObject jsonObject = VipUtil.getApiInfo(context);
        PayRequestData payRequestData = null;
        try {
            // isAct and coupon_id are added to the base API info so that one Gson conversion maps
            // every JSON field whose name matches a PayRequestData field onto the bean at once.
            jsonObject.put("isAct", ParametersUtil.getActivityDiscountValue(context));
            jsonObject.put("coupon_id", couponId);
            payRequestData = getGson().fromJson(jsonObject.toString(), new TypeToken<PayRequestData>() {
            }.getType());
        } catch (Exception e) {
            // A failed put or conversion is only logged; payRequestData stays null and the
            // constructor branch below builds the bean instead.
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        //请求数据
        if (payRequestData == null) {
            // Fallback bean built from the six values alone. The ints are sent as decimal strings,
            // e.g. payMethod 2, productAmount 1, totalMoneyFree 600 become "2", "1" and "600".
            payRequestData = new PayRequestData(mobilePhone, uuid, orderId, String.valueOf(payMethod), String.valueOf(productAmount), String.valueOf(totalMoneyFree));
        } else {
            // setData writes the same six values over the mapped bean, keeping the fields that
            // came from the base info, isAct and coupon_id.
            payRequestData.setData(mobilePhone, uuid, orderId, String.valueOf(payMethod), String.valueOf(productAmount), String.valueOf(totalMoneyFree));
        }

        // The bean is serialized back to JSON as the request body; postForResult may return null,
        // which the next check handles.
        ResponseData2 responseData2 = NetUtils.postForResult("https://api.shopserver.example//pay/order/create",
                getGson().toJson(payRequestData));
        String rawResponse = null;
        if (responseData2 != null) {
            rawResponse = responseData2.data;
            // As soon as any reply object exists, its message replaces the preset error text, even
            // if decryption or parsing fails afterwards.
            data.msg = GSUtil.getResponseMessage(context, responseData2);
        }
        if (rawResponse != null) {
            String response = null;
            try {
                // The reply body is passed through XorCodec.decryptPayload before parsing; an
                // exception leaves response null and the preset result stands.
                response = XorCodec.decryptPayload(rawResponse);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, TAG + "/buyDiamond:" + e.toString());
            }
            if (response != null) {
                ResponseData<PayItem> temp = null;
                try {
                    // The TypeToken keeps the generic PayItem type, so data.data is built as a
                    // PayItem rather than a map.
                    temp = getGson().fromJson(response, new TypeToken<ResponseData<PayItem>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, TAG + "/buyWithMoney:" + e.toString());
                }
                if (temp != null) {
                    // Only a parsed reply replaces the result; Gson returns null for an empty
                    // string, so an empty decrypted body also keeps the preset failure.
                    data = temp;
                }
            }
        }
        return data;
    }

    /**
     * 汇付专属 创建订单
     *
     * @param orderId        orderId
     * @param payMethod      支付方式
     * @param productAmount  商品数量
     * @param totalMoneyFree 实际价格
     * @param couponId       优惠券id
     * @return ResponseData
     */
    public ResponseData<HuiPayItem> createHuiFuOrder(String orderId, int payMethod, int productAmount, int totalMoneyFree, String couponId) {
        String mobilePhone = XorCodec.getStoreInfo(context);
        String uuid = GameUtil.getIntance().getUUID();
        ResponseData<HuiPayItem> data = new ResponseData<>();
        data.code = -1;
        data.msg = getErrorMessage();
        //请求参数
        JSONObject jsonObject = VipUtil.getApiInfo(context);
        PayRequestData payRequestData = null;
        try {
            jsonObject.put("isAct", ParametersUtil.getActivityDiscountValue(context));
            jsonObject.put("coupon_id", couponId);
            payRequestData = getGson().fromJson(jsonObject.toString(), new TypeToken<PayRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        //请求数据
        if (payRequestData == null) {
            payRequestData = new PayRequestData(mobilePhone, uuid, orderId, String.valueOf(payMethod), String.valueOf(productAmount), String.valueOf(totalMoneyFree));
        } else {
            // Same request construction as buyDiamond, including isAct and coupon_id; only the
            // endpoint and the reply handling differ.
            payRequestData.setData(mobilePhone, uuid, orderId, String.valueOf(payMethod), String.valueOf(productAmount), String.valueOf(totalMoneyFree));
        }
        ResponseData2 responseData2 = NetUtils.postForResult("https://api.shopserver.example//pay/ada/create",
                getGson().toJson(payRequestData));
        // Unlike buyDiamond, this reply is not passed through decryptPayload; its data field is
        // parsed directly as plain JSON.
        if (responseData2 != null) {
            String rawResponse = responseData2.data;
            Log.i(TAG, "checkHuiFuOrder: res  " + rawResponse);
            try {
                // The wanted values sit three levels deep: the top-level data object, then the
                // appPayRequest string holding JSON, then its expend string holding further JSON,
                // each parsed with a new JSONObject.
                JSONObject jo = new JSONObject(rawResponse);
                //data
                JSONObject data2 = jo.optJSONObject("data");
                String merOrderId = data2.optString("");
                String appPayRequest = data2.optString("appPayRequest");
                //expend
                JSONObject appPayRequestObj = new JSONObject(appPayRequest);
                // getString throws JSONException when expend is absent, which lands in the catch
                // below and leaves data.data null.
                String expend = appPayRequestObj.getString("expend");
                JSONObject expendObj = new JSONObject(expend);
                String g_id = expendObj.optString("");
                String path = expendObj.optString("path");
                // The item is assigned to data.data only after every level has parsed, so a
                // partial reply never yields a half-filled HuiPayItem.
                HuiPayItem huiPayItem = new HuiPayItem();
                huiPayItem.merOrderId = merOrderId;
                huiPayItem.g_id = g_id;
                huiPayItem.path = path;
                data.data = huiPayItem;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The message comes from GSUtil once a reply object exists, whether or not the JSON
            // above parsed.
            data.msg = GSUtil.getResponseMessage(context, responseData2);
        }
        return data;
    }

    /**
     * 元神创建订单
     *
     * @param orderId        orderId
     * @param payMethod      支付方式
     * @param productAmount  商品数量
     * @param totalMoneyFree 实际价格
     * @param couponId       优惠券id
     * @return ResponseData
     */
    public ResponseData<YuanShenPayConfig> createYuanShenOrder(String orderId, int payMethod, int productAmount, int totalMoneyFree, String couponId) {
        String mobilePhone = XorCodec.getStoreInfo(context);
        String uuid = GameUtil.getIntance().getUUID();
        ResponseData<YuanShenPayConfig> data = new ResponseData<>();
        data.code = -1;
        data.msg = getErrorMessage();
        //请求参数
        JSONObject jsonObject = VipUtil.getApiInfo(context);
        PayRequestData payRequestData = null;
        try {
            jsonObject.put("isAct", ParametersUtil.getActivityDiscountValue(context));
            jsonObject.put("coupon_id", couponId);
            payRequestData = getGson().fromJson(jsonObject.toString(), new TypeToken<PayRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        //请求数据
        if (payRequestData == null) {
            payRequestData = new PayRequestData(mobilePhone, uuid, orderId, String.valueOf(payMethod), String.valueOf(productAmount), String.valueOf(totalMoneyFree));
        } else {
            payRequestData.setData(mobilePhone, uuid, orderId, String.valueOf(payMethod), String.valueOf(productAmount), String.valueOf(totalMoneyFree));
        }
        ResponseData2 responseData2 = NetUtils.postForResult("https://api.shopserver.example//pay/llpay/create",
                getGson().toJson(payRequestData));

        // Reply handling here parses plain JSON, with no decryptPayload step.
        if (responseData2 != null) {
            String rawResponse = responseData2.data;
            try {
                JSONObject jsonObj = new JSONObject(rawResponse);
                // optInt yields 0 when "code" is missing, so a reply without a code replaces the
                // preset -1 with 0.
                int code = jsonObj.optInt("code");
                String msg = jsonObj.optString("msg");
                data.code = code;
                // This server message is replaced a few steps later by GSUtil.getResponseMessage,
                // so the returned msg never comes from this line.
                data.msg = msg;

                //data
                JSONObject data1 = jsonObj.optJSONObject("data");
                String merOrderId = data1.optString("");
                String actualPrice = data1.optString("actualPrice");
                String appPayRequest = data1.optString("appPayRequest");
                // appPayRequest is stored as the raw string, without being parsed, for whoever
                // uses the config.
                YuanShenPayConfig yuanShenPayConfig = new YuanShenPayConfig();
                yuanShenPayConfig.setMerOrderId(merOrderId);
                yuanShenPayConfig.setActualPrice(actualPrice);
                yuanShenPayConfig.setAppPayRequest(appPayRequest);
                data.data = yuanShenPayConfig;
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(TAG, "CheckYuanShen: " + android.util.Log.getStackTraceString(e));
            }
            // Runs for every reply object, after the JSON block, so it overrides the msg read from
            // the reply.
            data.msg = GSUtil.getResponseMessage(context, responseData2);
        }
        return data;
    }


    /**
     * 创建订单
     *
     * @param orderId        orderId
     * @param productNum     商品数量
     * @return ResponseData<PayItem>
     */
    public ResponseData<PayItem> checkOrderApp(String orderId, int productNum, int totalMoneyFree) {
        // No coupon is sent here: only isAct is added to the base info before conversion.
        String mobilePhone = XorCodec.getStoreInfo(context);
        String uuid = GameUtil.getIntance().getUUID();
        ResponseData<PayItem> data = new ResponseData<>();
        data.code = -1;
        data.msg = getErrorMessage();
        //请求参数
        JSONObject jsonObject = VipUtil.getApiInfo(context);
        PayRequestData payRequestData = null;
        try {
            jsonObject.put("isAct", ParametersUtil.getActivityDiscountValue(context));
            payRequestData = getGson().fromJson(jsonObject.toString(), new TypeToken<PayRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        //请求数据
        if (payRequestData == null) {
            // Uses a seven-argument PayRequestData overload, passing the fixed string "1" in the
            // third and sixth positions, productNum and totalMoneyFree in between, and orderId
            // last, unlike the other order methods.
            payRequestData = new PayRequestData(mobilePhone, uuid, String.valueOf(1),
                    String.valueOf(productNum), String.valueOf(totalMoneyFree), String.valueOf(1),
                    orderId);
        } else {
            payRequestData.setData(mobilePhone, uuid, String.valueOf(1),
                    String.valueOf(productNum), String.valueOf(totalMoneyFree), String.valueOf(1),
                    orderId);
        }

        String requestDataString = getGson().toJson(payRequestData);
        // The serialized request is built once so the same string is both logged and posted.
        LogUtil2.d(TAG, "checkOrderApp requestDataString: " + requestDataString);
        ResponseData2 responseData2 = NetUtils.postForResult("https://api.shopserver.example//pay/order/create",
                requestDataString);
        String rawResponse = null;
        if (responseData2 != null) {
            rawResponse = responseData2.data;
            data.msg = GSUtil.getResponseMessage(context, responseData2);
        }
        if (rawResponse != null) {
            String response = null;
            try {
                // From here on the reply is handled as in buyDiamond: decrypt, parse, and keep the
                // preset failure on any error.
                response = XorCodec.decryptPayload(rawResponse);
                LogUtil2.d(TAG, "checkOrderApp response: " + response);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, TAG + "/checkOrderApp:" + e.toString());
            }
            if (response != null) {
                ResponseData<PayItem> temp = null;
                try {
                    temp = getGson().fromJson(response, new TypeToken<ResponseData<PayItem>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, TAG + "/checkOrderApp:" + e.toString());
                }
                if (temp != null) {
                    data = temp;
                }
            }
        }
        return data;
    }

    /**
     * 创建 YL 订单
     *
     * @param orderId        orderId
     * @param payMethod      支付方式
     * @param productAmount  商品数量
     * @param totalMoneyFree 实际价格
     * @param vtype          支付渠道
     * @param couponId       优惠券id
     * @return ResponseData<PayItem>
     */
    public ResponseData<PayItem> checkOrderYL(String orderId, int payMethod, int productAmount, int totalMoneyFree, String vtype, String couponId) {
        String mobilePhone = XorCodec.getStoreInfo(context);
        String uuid = GameUtil.getIntance().getUUID();
        ResponseData<PayItem> data = new ResponseData<>();
        data.code = -1;
        data.msg = getErrorMessage();
        //请求参数
        JSONObject jsonObject = VipUtil.getApiInfo(context);
        PayRequestData payRequestData = null;
        try {
            jsonObject.put("isAct", ParametersUtil.getActivityDiscountValue(context));
            jsonObject.put("coupon_id", couponId);
            payRequestData = getGson().fromJson(jsonObject.toString(), new TypeToken<PayRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        //请求数据
        if (payRequestData == null) {
            payRequestData = new PayRequestData(mobilePhone, uuid, orderId, String.valueOf(payMethod), String.valueOf(productAmount), String.valueOf(totalMoneyFree));
            // vtype is not part of setData or the constructor, so it is set explicitly on both
            // branches.
            payRequestData.vtype = vtype;
        } else {
            payRequestData.setData(mobilePhone, uuid, orderId, String.valueOf(payMethod), String.valueOf(productAmount), String.valueOf(totalMoneyFree));
            payRequestData.vtype = vtype;
        }

        String requestDataString = getGson().toJson(payRequestData);
        LogUtil2.d(TAG, "checkOrderYL requestDataString: " + requestDataString);
        //根据支付方式切换支付链接
        String url = payMethod == 3 ? "https://api.shopserver.example//pay/unipay/create"
                : "https://api.shopserver.example//pay/unipayali/create";
        // The endpoint depends on payMethod: exactly 3 selects the first create endpoint, and any
        // other value (e.g. 2) selects the second.
        ResponseData2 responseData2 = NetUtils.postForResult(url,
                requestDataString);
        String rawResponse = null;
        if (responseData2 != null) {
            rawResponse = responseData2.data;
            data.msg = GSUtil.getResponseMessage(context, responseData2);
        }
        // rawResponse is logged even when null, which shows in the log that no reply object came
        // back.
        LogUtil2.d(TAG, "checkOrderYL rawResponse: " + rawResponse);
        if (rawResponse != null) {
            String response = null;
            try {
                response = XorCodec.decryptPayload(rawResponse);
                LogUtil2.d(TAG, "checkOrderYL response: " + response);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, TAG + "/checkOrderYL:" + e.toString());
            }
            if (response != null) {
                ResponseData<PayItem> temp = null;
                try {
                    temp = getGson().fromJson(response, new TypeToken<ResponseData<PayItem>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, TAG + "/checkOrderYL:" + e.toString());
                }
                if (temp != null) {
                    data = temp;
                }
            }
        }
        return data;
    }

    /**
     * 获取支付的url
     */
    public HuiFuPayConfig getHuiFuPayConfig(String orderId, int payMethod, int productAmount, int totalMoneyFree, String vtype, String couponId) {
        // Builds the same request as checkOrderYL, but the server call below fetches a config and
        // the request is only attached to its URL.
        String mobilePhone = XorCodec.getStoreInfo(context);
        String uuid = GameUtil.getIntance().getUUID();
        //请求参数
        JSONObject jsonObject = VipUtil.getApiInfo(context);
        PayRequestData payRequestData = null;
        try {
            jsonObject.put("isAct", ParametersUtil.getActivityDiscountValue(context));
            jsonObject.put("coupon_id", couponId);
            payRequestData = getGson().fromJson(jsonObject.toString(), new TypeToken<PayRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        //请求数据
        if (payRequestData == null) {
            payRequestData = new PayRequestData(mobilePhone, uuid, orderId, String.valueOf(payMethod), String.valueOf(productAmount), String.valueOf(totalMoneyFree));
            payRequestData.vtype = vtype;
        } else {
            payRequestData.setData(mobilePhone, uuid, orderId, String.valueOf(payMethod), String.valueOf(productAmount), String.valueOf(totalMoneyFree));
            payRequestData.vtype = vtype;
        }

        String requestDataString = getGson().toJson(payRequestData);
        Log.i(TAG, "" + requestDataString);
        // Default returned when the call fails, throws or yields no data: a config built from two
        // empty strings.
        HuiFuPayConfig result = new HuiFuPayConfig("", "");
        try {
            // ApiManager2 builds the ServerApi call; execute().get() waits for it and returns its
            // Response.
            Response<HuiFuPayConfig> temp = ApiManager2.create(ServerApi.class)
                    .getHuiFuPayConfig("11").execute().get();
            if (temp != null && temp.getData() != null) {
                result = temp.getData();
                //merge 参数
                if (!TextUtils.isEmpty(result.getToUrl())) {
                    // The whole serialized request is appended as a pay_params query parameter;
                    // Uri.Builder encodes it and keeps any query the URL already has, which then
                    // gets the new parameter after it.
                    result.setToUrl(Uri.parse(result.getToUrl()).buildUpon().appendQueryParameter("pay_params", requestDataString).build().toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询订单
     */
    public static boolean queryOrder(String orderId) {
        // Static, so it can be called without the singleton. A null or empty orderId returns false
        // at once, without a request.
        boolean result = false;
        if (TextUtils.isEmpty(orderId)) {
            return result;
        }
        try {
            // Same ServerApi getPayInfo call as queryHuiFuOrder, with 0 as its first argument.
            Response<PayResultInfo> response = ApiManager2.create(ServerApi.class).getPayInfo(0, orderId).execute().get();
            Log.i(TAG, "QUERY_ORDER querOrder ====> response " + response);
            if (response != null && response.getData() != null) {
                int paySuccess = ((PayResultInfo) response.getData()).getPaySuccess();
                // Only a paySuccess of exactly 1 counts as paid; any other value, a null response
                // or null data, or any exception gives false.
                if (paySuccess == 1) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询汇付订单
     */
    public PayClient.PayResultEvent queryHuiFuOrder(String orderId) {
        // The event starts with result code "2003", so a failed call, an exception or missing data
        // is reported the same way as an unpaid order.
        PayClient.PayResultEvent event = new PayClient.PayResultEvent("2003", "", 0, orderId);
        try {
            Response<PayResultInfo> response = ApiManager2.create(ServerApi.class).getPayInfo(0, orderId).execute().get();
            Log.i(TAG, "QueryHuiFuOrder: response " + response);
            if (response != null && response.getData() != null) {
                PayResultInfo payResultInfo = (PayResultInfo) response.getData();
                Log.i(TAG, "QueryHuiFuOrder: payResultInfo  " + payResultInfo);
                int paySuccess = payResultInfo.getPaySuccess();
                if (paySuccess == 1) {
                    // paySuccess 1 turns the code into "0000"; any other value keeps "2003".
                    event.setResultCode("0000");
                } else {
                    event.setResultCode("2003");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "queryHuiFuOrder: callback code " + event.getResultCode());
        return event;
    }

    /**
     * 获取小程序支付的配置
     */
    public AppletPayConfig getAppletConfig(String orderId, int payMethod, int productAmount, int totalMoneyFree, String vtype, String couponId) {
        String mobilePhone = XorCodec.getStoreInfo(context);
        String uuid = GameUtil.getIntance().getUUID();
        //请求参数
        JSONObject jsonObject = VipUtil.getApiInfo(context);
        PayRequestData payRequestData = null;
        try {
            jsonObject.put("isAct", ParametersUtil.getActivityDiscountValue(context));
            jsonObject.put("coupon_id", couponId);
            payRequestData = getGson().fromJson(jsonObject.toString(), new TypeToken<PayRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        //请求数据
        if (payRequestData == null) {
            payRequestData = new PayRequestData(mobilePhone, uuid, orderId, String.valueOf(payMethod), String.valueOf(productAmount), String.valueOf(totalMoneyFree));
            payRequestData.vtype = vtype;
        } else {
            payRequestData.setData(mobilePhone, uuid, orderId, String.valueOf(payMethod), String.valueOf(productAmount), String.valueOf(totalMoneyFree));
            payRequestData.vtype = vtype;
        }

        String requestDataString = getGson().toJson(payRequestData);
        LogUtil2.d(TAG, "getAppletConfig requestDataString: " + requestDataString);
        // Default config carrying the request string; it is returned when the post, decryption or
        // parsing fails.
        AppletPayConfig appletPayConfig = new AppletPayConfig(requestDataString);
        ResponseData2 responseData2 = NetUtils.postForResult("https://api.shopserver.example//apiservice/user/appletconfig",
                requestDataString);
        String rawResponse = null;
        if (responseData2 != null) {
            // Unlike the order methods, no server message is read here; AppletPayConfig has no msg
            // field to carry it.
            rawResponse = responseData2.data;
        }
        LogUtil2.d(TAG, "getAppletConfig rawResponse: " + rawResponse);
        if (rawResponse != null) {
            String response = null;
            try {
                response = XorCodec.decryptPayload(rawResponse);
                LogUtil2.d(TAG, "getAppletConfig response: " + response);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, TAG + "/getAppletConfig:" + e.toString());
            }

            if (response != null) {
                ResponseData<AppletPayConfig> temp = null;
                try {
                    temp = getGson().fromJson(response, new TypeToken<ResponseData<AppletPayConfig>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, TAG + "/getAppletConfig:" + e.toString());
                }
                if (temp != null) {
                    // Once a reply parses, its data replaces the default even when that data is
                    // null, so the method can return null.
                    appletPayConfig = temp.data;
                    if (appletPayConfig != null && !TextUtils.isEmpty(appletPayConfig.getAppletUrl())) {
                        // Attaches the serialized request as the pay_params query parameter, the
                        // same way getHuiFuPayConfig extends its URL.
                        appletPayConfig.setAppletUrl(Uri.parse(appletPayConfig.getAppletUrl()).buildUpon().appendQueryParameter("pay_params", requestDataString).build().toString());
                    }
                }
            }
        }
        return appletPayConfig;
    }

    public void queryAppBuy(String pkg, BuyCallback callback) {
        context.getSharedPreferences("USERINFO"
                , Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                        : Context.MODE_MULTI_PROCESS);
        // Both the verification and network checks run on the calling thread and fail at once with
        // an empty message, before any background work starts.
        boolean isRealNameRegistered = UserInfoHelper.getInstance().isRealNameVerified(context);
        if (!isRealNameRegistered) {
            callback.onFailure("");
            return;
        }

        boolean network = NetworkStateUtils.isNetworkConnected(context);
        if (!network) {
            callback.onFailure("");
            return;
        }
        // The request runs on the ThreadPool.io executor; onSuccess and onFailure are called from
        // inside this Runnable, not on the thread that called queryAppBuy.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                //获取基础参数
                JSONObject jsonObject = VipUtil.getApiInfo(context);
                try {
                    // The package name is added to the base API info; if put throws, the request
                    // is still sent without it.
                    jsonObject.put("pkg", pkg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String requestDataString = jsonObject.toString();
                LogUtil2.d(TAG, " queryAppBuy requestParams: " + requestDataString);
                ResponseData2 responseData2 = NetUtils.postForResult(
                        "https://api.shopserver.example/rank/appcheck",
                        requestDataString);

                String rawData = null;
                if (responseData2 != null) {
                    rawData = responseData2.data;
                }

                // A null or empty body skips parsing and reports failure.
                if (!StringUtils.isEmpty(rawData)) {
                    // This reply is decoded with VipUtil.decryptInfo rather than
                    // XorCodec.decryptPayload.
                    String result = VipUtil.decryptInfo(rawData);
                    LogUtil2.d(TAG, " queryAppBuy result: " + result);
                    try {
                        // jsonObject is reused to hold the parsed reply; the request object is no
                        // longer needed at this point.
                        jsonObject = new JSONObject(result);
                        //code
                        int code = jsonObject.optInt("code");
                        LogUtil2.d(TAG, "queryAppBuy code" + code);
                        // Success needs three things: code 0, a data object, and a result of
                        // exactly 1 inside it. Any other combination reports failure.
                        if (code == 0) {
                            JSONObject jsonObj2 = jsonObject.optJSONObject("data");
                            if (jsonObj2 != null) {
                                //解析data
                                int packageCount = jsonObj2.optInt("result");
                                if (packageCount == 1) {
                                    //查询到可购买
                                    String packageName = jsonObj2.optString("pkg");
                                    String source = jsonObj2.optString("");
                                    String appName = jsonObj2.optString("name");
                                    // A smaller JSON object holding only pkg, name and the third
                                    // value is built so that the stored detail contains just these
                                    // fields.
                                    JSONObject jsonObject2 = new JSONObject();
                                    jsonObject2.put("pkg", packageName);
                                    jsonObject2.put("name", appName);
                                    jsonObject2.put("", source);
                                    if (packageName != null && source != null) {
                                        AppBuyBean appBuyBean = new AppBuyBean();
                                        appBuyBean.packageName = packageName;

                                        // ContentTransformer.transform turns that JSON into the
                                        // string kept as the purchase detail.
                                        String detail = ContentTransformer.transform(jsonObject2.toString(), "");
                                        appBuyBean.detail = detail;
                                        List<AppBuyBean> list = new ArrayList<>();
                                        list.add(appBuyBean);
                                        // The purchase is stored through AppRepository before
                                        // onSuccess, so the callback runs only after the record
                                        // has been added.
                                        AppRepository.getInstance(context).addAppBuys(list);
                                        callback.onSuccess(appBuyBean);
                                    } else {
                                        callback.onFailure("");
                                    }
                                } else {
                                    //未查询到
                                    callback.onFailure("");
                                }
                            } else {
                                callback.onFailure("");
                            }
                        } else {
                            callback.onFailure("");
                        }
                    } catch (JSONException e) {
                        // Any JSON error, including one from building jsonObject2, reports failure
                        // instead of leaving the callback uncalled.
                        callback.onFailure("");
                        LogUtil2.d(TAG, "queryAppBuy json fail" + e);
                        e.printStackTrace();
                    }
                } else {
                    callback.onFailure("");
                    LogUtil2.d(TAG, "queryAppBuy is null");
                }

            }
        });
    }

    /**
     * 生成微信支付订单
     *
     * @param orderId        orderId
     * @param shopId         商品id
     * @param totalMoneyReal 实际价格
     * @return ResponseData 微信订单相关信息
     */
    public ResponseData<WechatOrderItem> getWechatOrder(String orderId, String shopId, String totalMoneyReal) {
        // Uses SignRequestData with no isAct or coupon fields, built the same way: map the base
        // info, else construct it, then fill in the order values.
        String mobilePhone = XorCodec.getStoreInfo(context);
        String uuid = GameUtil.getIntance().getUUID();
        ResponseData<WechatOrderItem> data = new ResponseData<>();
        data.code = -1;
        data.msg = getErrorMessage();

        //请求参数
        JSONObject jsonObject = VipUtil.getApiInfo(context);
        SignRequestData signRequestData = null;
        try {
            signRequestData = getGson().fromJson(jsonObject.toString(), new TypeToken<SignRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }

        //请求数据
        if (signRequestData == null) {
            // Fallback bean from phone, UUID, order id, shop id and the price string, which is
            // passed through unchanged.
            signRequestData = new SignRequestData(mobilePhone, uuid, orderId, shopId, totalMoneyReal);
        } else {
            signRequestData.setData(mobilePhone, uuid, orderId, shopId, totalMoneyReal);
        }

        ResponseData2 responseData2 = NetUtils.postForResult("https://api.shopserver.example//pay/wepay",
                getGson().toJson(signRequestData));
        String rawResponse = null;
        if (responseData2 != null) {
            rawResponse = responseData2.data;
            data.msg = GSUtil.getResponseMessage(context, responseData2);
        }
        if (rawResponse != null) {
            String response = null;
            try {
                // Decrypt and parse work as in buyDiamond; a failure keeps the preset result.
                response = XorCodec.decryptPayload(rawResponse);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, TAG + "/getWechatOrder:" + e.toString());
            }

            if (response != null) {
                ResponseData<WechatOrderItem> temp = null;
                try {
                    temp = getGson().fromJson(response, new TypeToken<ResponseData<WechatOrderItem>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, TAG + "/getWechatOrder:" + e.toString());
                }
                if (temp != null) {
                    data = temp;
                }
                //将订单号附加到extData中
                try {
                    WechatOrderItem wxOrder = data.data;
                    JSONObject extJO;
                    if (TextUtils.isEmpty(wxOrder.extData)) {
                        extJO = new JSONObject();
                    } else {
                        extJO = new JSONObject(wxOrder.extData);
                    }
                    extJO.put("orderId", orderId);
                    wxOrder.extData = extJO.toString();
                } catch (Exception e) {
                    Log.e(TAG, "wxOrder's extData is not empty and a JSONObject");
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * 生成支付宝订单
     */
    public ResponseData<AliOrderItem> getAliSign(String orderId, String shopId, String totalMoneyReal) {
        // Same flow as getWechatOrder, with a different endpoint and no extData step.
        String mobilePhone = XorCodec.getStoreInfo(context);
        String uuid = GameUtil.getIntance().getUUID();
        ResponseData<AliOrderItem> data = new ResponseData<>();
        data.code = -1;
        data.msg = getErrorMessage();

        //请求参数
        JSONObject jsonObject = VipUtil.getApiInfo(context);
        SignRequestData signRequestData = null;
        try {
            signRequestData = getGson().fromJson(jsonObject.toString(), new TypeToken<SignRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }

        //请求数据
        if (signRequestData == null) {
            signRequestData = new SignRequestData(mobilePhone, uuid, orderId, shopId, totalMoneyReal);
        } else {
            signRequestData.setData(mobilePhone, uuid, orderId, shopId, totalMoneyReal);
        }

        ResponseData2 responseData2 = NetUtils.postForResult("https://api.shopserver.example//pay/alipay",
                getGson().toJson(signRequestData));
        String rawResponse = null;
        if (responseData2 != null) {
            rawResponse = responseData2.data;
            data.msg = GSUtil.getResponseMessage(context, responseData2);
        }

        if (rawResponse != null) {
            String response = null;
            try {
                response = XorCodec.decryptPayload(rawResponse);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, TAG + "/getAliSign:" + e.toString());
            }

            if (response != null) {
                ResponseData<AliOrderItem> temp = null;
                try {
                    temp = getGson().fromJson(response, new TypeToken<ResponseData<AliOrderItem>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, TAG + "/getAliSign:" + e.toString());
                }

                // Only a parsed reply replaces the preset failure result.
                if (temp != null) {
                    data = temp;
                }
            }
        }
        return data;
    }


    /**
     * 查询用谷歌账号购买的信息
     *
     * @param orderId   orderId
     * @param payMethod 支付方式
     */
    public ResponseData<YLBuyStatusResult> queryGoogleAccountBuyStatus(Context context, String orderId, int payMethod) {
        ResponseData<YLBuyStatusResult> data = new ResponseData<>();
        data.code = -1;
        data.msg = getErrorMessage();
        //请求参数
        JSONObject jsonObject = VipUtil.getApiInfo(this.context);
        BuyGoogleAccountStatusData buyCardRequestData = null;
        try {
            buyCardRequestData = getGson().fromJson(jsonObject.toString(), new TypeToken<BuyCardRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }

        //请求数据
        if (buyCardRequestData == null) {
            buyCardRequestData = new BuyGoogleAccountStatusData();
        }
        // The order id and payment method are set after the mapped-or-new choice, so they apply on
        // both branches.
        buyCardRequestData.merOrderId = orderId;
        buyCardRequestData.payMethod = payMethod;
        String requestDataString = getGson().toJson(buyCardRequestData);
        LogUtil2.e(TAG, TAG + "/queryGoogleAccountBuyStatus requestDataString:" + requestDataString);
        // The posted body holds the base info fields that mapped onto the bean, plus merOrderId
        // and payMethod.
        ResponseData2 responseData2 = NetUtils.postForResult("https://api.shopserver.example//pay/unipay/query",
                requestDataString);
        String rawResponse = null;
        if (responseData2 != null) {
            rawResponse = responseData2.data;
            data.msg = GSUtil.getResponseMessage(this.context, responseData2);
        }
        LogUtil2.e(TAG, TAG + "/queryGoogleAccountBuyStatus rawResponse:" + rawResponse);
        if (rawResponse != null) {
            String response = null;
            try {
                // The reply is decrypted and parsed as in the other order methods; failures keep
                // the preset result.
                response = XorCodec.decryptPayload(rawResponse);
                LogUtil2.e(TAG, TAG + "/queryGoogleAccountBuyStatus response:" + response);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.e(TAG, TAG + "/queryGoogleAccountBuyStatus:" + e.toString());
            }

            if (response != null) {
                ResponseData<YLBuyStatusResult> temp = null;
                try {
                    temp = getGson().fromJson(response, new TypeToken<ResponseData<YLBuyStatusResult>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.e(TAG, TAG + "/queryGoogleAccountBuyStatus:" + e.toString());
                }

                if (temp != null) {
                    data = temp;
                }
            }
        }
        return data;
    }

    /**
     * 查询用谷歌账号支付可以支持的支付方式
     */
    public ResponseData<BuyGoogleAccountSupportPayResult> queryGoogleAccountBuySupportPayList() {
        ResponseData<BuyGoogleAccountSupportPayResult> data = new ResponseData<>();
        data.code = -1;
        data.msg = getErrorMessage();
        //请求参数
        JSONObject jsonObject = VipUtil.getApiInfo(context);
        RequestData buyCardRequestData = null;
        try {
            // Type "4" is added to the base info; it reaches the server only if the bean built
            // from this JSON has a matching field.
            jsonObject.put("type", String.valueOf(4));
            // The base info is converted to PayRequestData and held through the RequestData type,
            // so either bean can be serialized below.
            buyCardRequestData = getGson().fromJson(jsonObject.toString(), new TypeToken<PayRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }

        //请求数据
        if (buyCardRequestData == null) {
            // When conversion fails, an empty BuyGoogleAccountStatusData is sent instead; it
            // carries neither the base info nor the type.
            buyCardRequestData = new BuyGoogleAccountStatusData();
        }
        String requestDataString = getGson().toJson(buyCardRequestData);
        LogUtil2.e(TAG, TAG + "/queryGoogleAccountBuySupportPayList requestDataString:" + requestDataString);
        ResponseData2 responseData2 = NetUtils.postForResult("https://api.shopserver.example//pay/unipay/config",
                requestDataString);
        String rawResponse = null;
        if (responseData2 != null) {
            rawResponse = responseData2.data;
            // As in the other methods, a reply object replaces the preset message even if
            // decryption or parsing then fails.
            data.msg = GSUtil.getResponseMessage(context, responseData2);
        }
        LogUtil2.e(TAG, TAG + "/queryGoogleAccountBuySupportPayList rawResponse:" + rawResponse);
        if (rawResponse != null) {
            String response = null;
            try {
                response = XorCodec.decryptPayload(rawResponse);
                LogUtil2.e(TAG, TAG + "/queryGoogleAccountBuySupportPayList response:" + response);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.e(TAG, TAG + "/queryGoogleAccountBuySupportPayList:" + e.toString());
            }

            if (response != null) {
                ResponseData<BuyGoogleAccountSupportPayResult> temp = null;
                try {
                    temp = getGson().fromJson(response, new TypeToken<ResponseData<BuyGoogleAccountSupportPayResult>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.e(TAG, TAG + "/queryGoogleAccountBuySupportPayList:" + e.toString());
                }

                if (temp != null) {
                    // Only a parsed reply replaces the preset failure result, so callers can read
                    // code -1 as "no usable reply".
                    data = temp;
                }
            }
        }
        return data;
    }
}
