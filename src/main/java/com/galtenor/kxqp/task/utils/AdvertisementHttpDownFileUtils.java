/*
 * Fetches the advertisement configuration from the server, caches the pop-up ad as JSON in the
 * "sp_combine_recommend" preferences, and reads it back as a bean. getAdInformation is the writer.
 * On a "success" reply it stores or clears the dialog ad entry and clears the splash entry, and it
 * broadcasts the dialog image locally so a listener can preload it. getHomeDialogAdDetail and
 * getCombineGameBean are the readers and return null whenever the stored entry is empty. Writer
 * and readers share one preferences file and its key names, so these must stay in step.
 */
package com.galtenor.kxqp.task.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.CallExecutor;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.ui.combine_recomend.model.CombineRecommendBean;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class AdvertisementHttpDownFileUtils {
    private String TAG = AdvertisementHttpDownFileUtils.class.getSimpleName();
    private static AdvertisementHttpDownFileUtils downFileUtils;

    /**
     * Lazily creates the single shared instance; the second null check inside the class lock stops
     * two racing threads from each creating one.
     */
    public static AdvertisementHttpDownFileUtils getInstance() {
        if (downFileUtils == null) {
            synchronized (AdvertisementHttpDownFileUtils.class) {
                if (downFileUtils == null) {
                    downFileUtils = new AdvertisementHttpDownFileUtils();
                }
            }
        }
        return downFileUtils;
    }

    public void getAdInformation(Context context) {
        String url = "https://gapi.gamebox.example/";
        CallExecutor<CombineRecommendBean> executor = new CallExecutor<>(context);
        executor.setCall(ApiManager.getInstance().getApiServiceV1(context, 15000, 15000, url).getAdvertisement());
        ResponseData<CombineRecommendBean> responseData = executor.execute();
        // Stored entries change only on a "success" message; any other reply leaves the previous
        // cache untouched. Comparing from the literal side turns a null msg into a plain mismatch.
        if ("success".equals(responseData.msg)) {
            SharedPrefsHelper spUtils = SharedPrefsHelper.getInstance(context, "sp_combine_recommend");
            if (responseData.data != null) {
                Gson gson = GsonFactory.getGson();
                //保存弹窗广告
                if (responseData.data.alert != null) {
                    if (!TextUtils.isEmpty(responseData.data.alert.img)) {//预加载应用详情弹窗banner
                        Intent intentDialog = new Intent("action.preload.dialog.img");
                        intentDialog.putExtra("img", responseData.data.alert.img);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intentDialog);
                    }
                    // The alert is serialized with the shared Gson instance so that
                    // getCombineGameBean can parse it back as a SubBean.
                    String json = gson.toJson(responseData.data.alert);
                    if (json != null) {
                        spUtils.putString("sp_key_dialog_advertisement_detail_json", json);
                    }
                } else {
                    // An empty string is stored rather than removing the key, and later reads turn
                    // it into a null bean.
                    spUtils.putString("sp_key_dialog_advertisement_detail_json", "");
                }
                //清空开屏广告
                spUtils.putString("sp_key_splash_advertisement_detail_json", "");
            } else {
                spUtils.putString("sp_key_dialog_advertisement_detail_json", "");
                spUtils.putString("sp_key_splash_advertisement_detail_json", "");
            }
        }
    }

    /**
     * Reads any key of the shared preferences file and parses it as a SubBean. A missing key or an
     * empty string gives null, as happens right after a success reply without an alert.
     */
    public CombineRecommendBean.SubBean getCombineGameBean(Context context, String spName) {
        LogUtil.d(TAG, "call getCombineGameBean spkey = " + spName);
        Gson gson = GsonFactory.getGson();
        SharedPrefsHelper spUtils = SharedPrefsHelper.getInstance(context, "sp_combine_recommend");
        String result = spUtils.getString(spName, "");
        CombineRecommendBean.SubBean subBean = null;
        if (!TextUtils.isEmpty(result)) {
            subBean = gson.fromJson(result,
                    new TypeToken<CombineRecommendBean.SubBean>() {
                    }.getType());
            LogUtil.d(TAG, "call getCombineGameBean result = " + result);
        }
        return subBean;
    }

    /**
     * Reads the dialog ad entry that getAdInformation writes.
     */
    public CombineRecommendBean.SubBean getHomeDialogAdDetail(Context context) {
        return getCombineGameBean(context, "sp_key_dialog_advertisement_detail_json");
    }

}
