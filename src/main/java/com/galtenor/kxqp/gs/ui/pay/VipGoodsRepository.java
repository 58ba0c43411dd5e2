/*
 * Fetches the VIP goods price list from the server. A process-wide instance from getInstance holds
 * the application context, a Gson and the localized server_wrong text. fetchGoods builds a request
 * from RequestParams, posts it through NetUtils, decodes the reply with XorCodec and parses it
 * into ResponseData<VipGoodsBeanWrapper>. When anything fails it returns a failure object with
 * code -1 rather than null.
 */
package com.galtenor.kxqp.gs.ui.pay;

import com.galtenor.kxqp.api.RequestParams;
import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.bean.VipGoodsBeanWrapper;
import com.galtenor.kxqp.gs.bean.VipRequest;
import com.galtenor.kxqp.gs.util.ABTestUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ResponseData2;
import com.galtenor.kxqp.repository.ViewRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.task.store.XorCodec;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class VipGoodsRepository {
    private String serverErrorMessage;
    private Context context;

    public VipGoodsRepository(Context context) {
        this.context = context;
        this.gson = new Gson();
        this.serverErrorMessage = ResourceUtil2.getString(context, "server_wrong");
    }

    /**
     * Double-checked lazy creation: the volatile field lets the unlocked check see a fully built
     * instance, and the second check inside the lock stops two threads from both creating one. The
     * application context is preferred so the singleton does not hold on to an activity.
     */
    public static VipGoodsRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (ViewRepository.class) {
                if (instance == null) {
                    Context c = context.getApplicationContext();
                    if (c == null) {
                        c = context;
                    }
                    instance = new VipGoodsRepository(c);
                }
            }
        }
        return instance;
    }

    /**
     * The overloads fill in defaults: list type 1 and an empty entrance flag.
     */
    public ResponseData<VipGoodsBeanWrapper> fetchGoods() {
        return fetchGoods(1);
    }

    public ResponseData<VipGoodsBeanWrapper> fetchGoods(int listtype) {
        return fetchGoods(listtype, "");
    }

    public ResponseData<VipGoodsBeanWrapper> fetchGoods(int listtype, String entrance_flag) {
        // Fallback returned whenever no reply is parsed: code -1 with the server_wrong text.
        ResponseData<VipGoodsBeanWrapper> responseData = new ResponseData<>();
        responseData.code = -1;
        responseData.msg = serverErrorMessage;

        ResponseData<VipGoodsBeanWrapper> result = null;

        String url = "https://api.vendor.example//getinfo/price";
        JSONObject jsonObject = RequestParams.create(context);
        VipRequest loginData = null;
        try {
            // The common request fields are copied into a VipRequest by serializing the JSONObject
            // and parsing it back with Gson; a parse error leaves loginData null and skips the
            // field assignments below.
            loginData = gson.fromJson(jsonObject.toString(), new com.google.gson.reflect.TypeToken<VipRequest>() { }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (loginData != null) {
            loginData.abtest = String.valueOf(ABTestUtil.getAbTestGroup(context));
            loginData.listtype = String.valueOf(listtype);
            loginData.isnew = 3;
            loginData.entrance_flag = entrance_flag;
            try {
                loginData.rid = jsonObject.getString("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String json = gson.toJson(loginData);
        LogUtil2.d(TAG, "queryVipGoodsList toJson: " + json);
        // The post returns its result directly, so this method blocks its calling thread for the
        // whole round trip.
        ResponseData2 response = NetUtils.postForResult(url, json);
        String data = null;
        if (response != null) {
            data = response.data;
            // The message becomes GSUtil's error text for this response, so a later decode or
            // parse failure still reports that text, with code -1.
            responseData.msg = GSUtil.getErrorMessage(context, response);
        }
        LogUtil2.d(TAG, "queryVipGoodsList rawResponse: " + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                String decrypted = XorCodec.decryptPayload(data);
                LogUtil2.d(TAG, "queryVipGoodsList decrypt: " + decrypted);
                result = gson.fromJson(decrypted, new com.google.gson.reflect.TypeToken<ResponseData<VipGoodsBeanWrapper>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any decode or parse exception is swallowed and leaves result null, which keeps the
            // fallback.
            if (result != null) {
                responseData = result;
            }
        }
        return responseData;
    }

    private static final String TAG = "VipRepository";

    private static volatile VipGoodsRepository instance;

    private Gson gson;
}
