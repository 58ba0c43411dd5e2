/*
 * Client for the free-account rank server. Each call builds a JSON body from the user's API info
 * plus store info from XorCodec, posts it with NetUtils, decodes the reply with
 * XorCodec.decryptPayload and parses it with Gson into a ResponseData. Both methods start from a
 * fallback with code -1 and the server-wrong message. They return that fallback whenever posting,
 * decoding or parsing gives nothing usable, so callers always get a non-null result.
 */
package com.galtenor.kxqp.gs.ui.accreceive;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.ui.accreceive.bean.ShareIdRequestData;
import com.galtenor.kxqp.gs.ui.accreceive.bean.StatusBean;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.task.store.XorCodec;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.Iterator;

public class FreeAccRepository {
    private String serverWrongMessage;
    private Gson gson;
    private Context context;
    public FreeAccRepository(Context context) {
        this.context = context;
        gson = new Gson();
        // Localized fallback message, read once at construction and reused for every call.
        serverWrongMessage = SwipeResourceUtil.getString(context,"server_wrong");
    }

    public ResponseData<StatusBean> reportShareBooster(String accaid, String rid) {
        String strInfo = XorCodec.getStoreInfo(context);
        ResponseData<StatusBean>  returnData = new ResponseData<StatusBean>();
        returnData.code = -1;
        returnData.msg = serverWrongMessage;
        ShareIdRequestData requestData = null;
        JSONObject obj = VipUtil.getApiInfo(context);
        try {
            // Turns the API info into the request type. If that fails or gives null, a fresh
            // request is built from the store info alone.
            requestData = gson.fromJson(obj.toString(), new TypeToken<ShareIdRequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FreeAccRepository",e.toString());
        }
        if(requestData == null) {
            requestData = new ShareIdRequestData(strInfo);
        } else {
            requestData.setData(strInfo);
        }
        requestData.setAccAid(accaid);
        requestData.setFromrid(rid);

        // The account id and source rid are set on either kind of request before it is serialized.
        String postInput = gson.toJson(requestData);
        LogUtil2.debug("FreeAccRepository", "reportShareBooster: " + postInput);
        String result = NetUtils.postData("http://api.platform.example/ggacc/rank/sharedec", postInput);
        String dataBack = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                // A decode error clears dataBack, so the fallback result stands.
                dataBack = XorCodec.decryptPayload(result);
            } catch (Exception e) {
                e.printStackTrace();
                dataBack = null;
            }
            Log.d("FreeAccRepository","reportShareBooster: "+dataBack);
            ResponseData data = null;
            if (!TextUtils.isEmpty(dataBack)) {
                try {
                    // A parse error is logged and the fallback result is kept.
                    data = gson.fromJson(dataBack, new TypeToken<ResponseData<StatusBean>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (data != null) {
                    returnData = data;
                }
            }
        }
        return returnData;
    }

    /**
     * Posts one free-account request to the same server as reportShareBooster (ggacc/rank/op): the
     * user's api info, the store info as "rid" and params. The answer is decrypted and parsed as
     * type; code -1 with the server-wrong message when there is no usable answer.
     */
    public <T> ResponseData<T> request(String op, JSONObject params, Type type) {
        ResponseData<T> returnData = new ResponseData<T>();
        returnData.code = -1;
        returnData.msg = serverWrongMessage;
        try {
            JSONObject obj = VipUtil.getApiInfo(context);
            // Store info goes in as rid, then params are copied in key by key; a key already
            // present is overwritten with the value from params.
            obj.put("rid", XorCodec.getStoreInfo(context));
            if (params != null) {
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    obj.put(key, params.get(key));
                }
            }
            String result = NetUtils.postData("http://api.platform.example/ggacc/rank/" + op, obj.toString());
            if (!TextUtils.isEmpty(result)) {
                // Decode and parse failures land in the catch below and keep the fallback.
                ResponseData<T> data = gson.fromJson(XorCodec.decryptPayload(result), type);
                if (data != null) {
                    returnData = data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnData;
    }
}
