/*
 * Lazily created singleton that reads recommendation entries cached as JSON strings in the
 * sp_combine_recommend preferences file. Gson turns each one back into a SubBean, and
 * getDialogAdvertisement reads one fixed key.
 */
package com.galtenor.kxqp.task.share;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.ui.combine_recomend.model.CombineRecommendBean;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.GsonHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * 弹窗广告工具类
 */
public class CombineRecommendCache {

    /**
     * volatile together with the double-checked lock in getInstance lets other threads see a fully
     * constructed instance.
     */
    private static volatile CombineRecommendCache instance;
    private String tag = "AdvertisementHttpDownFileUtils";

    public static CombineRecommendCache getInstance(){
        if(instance == null){
            synchronized (CombineRecommendCache.class){
                if(instance == null){
                    instance = new CombineRecommendCache();
                }
            }
        }
        return instance;
    }

    public CombineRecommendBean.SubBean getCombineGameBean(Context context, String key){
        LogUtil2.d(tag,"call getCombineGameBean spkey = "+key);
        Gson gson = GsonHolder.getGson();
        // A missing key yields the empty default, which the check below treats as absent and turns
        // into null.
        String result = SharedPrefsHelper.open(context, "sp_combine_recommend").getString(key, "");
        if (!TextUtils.isEmpty(result)) {
            // Gson exceptions on malformed JSON are not caught here and propagate to the caller.
            CombineRecommendBean.SubBean bean = gson.fromJson(result, new TypeToken<CombineRecommendBean.SubBean>() {}.getType());
            LogUtil2.d(tag,"call getCombineGameBean result = "+result);
            return bean;
        }
        return null;
    }

    public CombineRecommendBean.SubBean getDialogAdvertisement(Context context){
        return getCombineGameBean(context, "sp_key_dialog_advertisement_detail_json");
    }

}
