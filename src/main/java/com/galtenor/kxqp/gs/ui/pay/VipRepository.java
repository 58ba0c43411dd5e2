/*
 * Fetches the VIP goods price list from the server and returns it as a
 * ResponseData<VipGoodsBeanWrapper>. queryVipGoodsList maps the RequestParams.create JSON through
 * Gson into a VipRequest and adds the A/B display style, list type, isnew and rid. It then posts
 * the request with a 10-second timeout, decodes the reply with XorCodec and parses it with Gson.
 * An empty reply or a failed parse yields a fallback response with code -1 and the localized
 * server error text. getInstance lazily builds one shared instance.
 */
package com.galtenor.kxqp.gs.ui.pay;

import com.galtenor.kxqp.api.RequestParams;
import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.bean.VipGoodsBeanWrapper;
import com.galtenor.kxqp.gs.bean.VipRequest;
import com.galtenor.kxqp.gs.util.ABTestUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.repository.ViewRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.task.store.XorCodec;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class VipRepository {
    /**
     * volatile, so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile VipRepository mRepository;
    private Context mContext;
    private Gson mGson;
    private String mErrorMsg;

    public VipRepository(Context context) {
        mContext = context;
        mGson = new Gson();
        // Loaded once and reused as msg in every fallback response.
        mErrorMsg = ResourceUtil2.getString(context, "server_wrong");
    }

    public static VipRepository getInstance(Context context) {
        if (mRepository == null) {
            synchronized (ViewRepository.class) {
                if (mRepository == null) {
                    // Uses the application context so the long-lived singleton does not hold a
                    // short-lived one, and falls back to the given context if that is null.
                    Context appContext = context.getApplicationContext();
                    mRepository = new VipRepository(appContext != null ? appContext : context);
                }
            }
        }
        return mRepository;
    }

    public ResponseData<VipGoodsBeanWrapper> queryVipGoodsList() {
        // Uses list type 1.
        return queryVipGoodsList(1);
    }

    public ResponseData<VipGoodsBeanWrapper> queryVipGoodsList(int listType) {
        //初始化返回数据，发生异常时返回此数据
        ResponseData<VipGoodsBeanWrapper> errorResponse = new ResponseData<>();
        errorResponse.code = -1;
        errorResponse.msg = mErrorMsg;

        VipRequest vipRequestData = null;
        JSONObject jsonObject = RequestParams.create(mContext);
        try {
            vipRequestData = mGson.fromJson(jsonObject.toString(), new TypeToken<VipRequest>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If mapping failed, vipRequestData stays null and Gson serializes the body as the JSON
        // literal null.
        if (vipRequestData != null) {
            vipRequestData.abtest = String.valueOf(ABTestUtil.getDisplayStyle(mContext));
            vipRequestData.listtype = String.valueOf(listType);
            vipRequestData.isnew = 2;
            try {
                // If the rid key is missing, rid stays unset and the other fields are still sent.
                vipRequestData.rid = jsonObject.getString("rid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //创建post参数
        String toJson = mGson.toJson(vipRequestData);

        //设置超时时间
        int timeout = 10 * 1000;
        //发送post请求
        String response = NetUtils.post("https://api.vendor.example//getinfo/price", toJson, timeout, timeout);
        LogUtil.d("VipRepository", "queryVipGoodsList toJson: " + toJson);
        LogUtil.d("VipRepository", "queryVipGoodsList rawResponse: " + response);

        ResponseData<VipGoodsBeanWrapper> responseData = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                // A decode or parse exception leaves responseData null, which leads to the
                // fallback response.
                String decrypt = XorCodec.decryptPayload(response);
                LogUtil.d("VipRepository", "queryVipGoodsList decrypt: " + decrypt);
                //解析服务端返回的序列化数据
                responseData = mGson.fromJson(decrypt, new TypeToken<ResponseData<VipGoodsBeanWrapper>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (responseData != null) {
                // A parsed reply is returned as is, even when its own code reports an error.
                return responseData;
            }
        }
        return errorResponse;
    }
}
