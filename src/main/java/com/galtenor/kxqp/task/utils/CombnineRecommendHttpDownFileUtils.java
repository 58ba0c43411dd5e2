/*
 * Lazily created singleton that reads a JSON string from the sp_combine_recommend preferences and
 * parses it with the shared Gson into a CombineRecommendBean.SubBean. getDialogAdvertisementDetail
 * is the fixed-key shortcut for the dialog advertisement entry.
 */
package com.galtenor.kxqp.task.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.ui.combine_recomend.model.CombineRecommendBean;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.galtenor.kxqp.util.LogUtil;

import com.galtenor.kxqp.util.GsonHolder;

public class CombnineRecommendHttpDownFileUtils {
    public String tag = "AdvertisementHttpDownFileUtils";

    public static CombnineRecommendHttpDownFileUtils instance;

    /**
     * Creation happens inside the class lock and is checked again there, so two threads that both
     * saw null don't both construct an instance.
     */
    public static CombnineRecommendHttpDownFileUtils getInstance() {
        if (instance == null) {
            synchronized (CombnineRecommendHttpDownFileUtils.class) {
                if (instance == null) {
                    instance = new CombnineRecommendHttpDownFileUtils();
                }
            }
        }
        return instance;
    }

    public CombineRecommendBean.SubBean getCombineGameBean(Context mContext, String spKey) {
        LogUtil.d(tag, "call getCombineGameBean spkey = " + spKey);
        Gson gson = GsonHolder.getGson();
        String jsonStr = SharedPrefsHelper.getInstance(mContext, "sp_combine_recommend").getString(spKey, "");
        // A missing key returns the default empty string, which counts the same as an empty stored
        // value: the method returns null without parsing.
        if (!TextUtils.isEmpty(jsonStr)) {
            // The TypeToken supplies the nested SubBean type to Gson; parse errors from fromJson
            // go up to the caller.
            CombineRecommendBean.SubBean bean = gson.fromJson(jsonStr, new TypeToken<CombineRecommendBean.SubBean>() {
            }.getType());
            LogUtil.d(tag, "call getCombineGameBean result = " + jsonStr);
            return bean;
        }
        return null;
    }

    public CombineRecommendBean.SubBean getDialogAdvertisementDetail(Context mContext) {
        return getCombineGameBean(mContext, "sp_key_dialog_advertisement_detail_json");
    }
}
