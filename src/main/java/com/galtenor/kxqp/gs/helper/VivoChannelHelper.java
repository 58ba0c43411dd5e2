/*
 * Decides from AppVersion channel ids and stored preferences whether a channel-specific gate and a
 * one-time report apply, and sends that report. uploadFirstUpdate asks needsFirstUpload first,
 * posts type 1 with a statistics uqid, and records success in the "sp_total_info" preferences so
 * later calls skip it; parseUploadResponse turns the raw reply into ResponseData. The checks
 * compare fixed ids 610036 and 52 and require a stored statistics_version of at least 521.
 */
package com.galtenor.kxqp.gs.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.api.response.VIVOUpdateOfficialUploadResponse;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.util.AppVersion;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * VIVO应用市场-新增首次不可见态下载上报统计
 */
public class VivoChannelHelper {
    /**
     * Checks mainChId with otherSubChId, while isVivoChannel checks curMainChId with subChId.
     */
    public static boolean isVivoAltChannel() {
        return AppVersion.mainChId == 610036 && AppVersion.otherSubChId == 52;
    }
    /**
     * Public and mutable; needsFirstUpload compares it and subChannelId with 610036 and 52, so
     * while they keep their initial values 610031 and 1 that method returns false.
     */
    public static int mainChannelId = 610031;
    public static int subChannelId = 1;

    /**
     * True only when mainChId or otherMainChId is 610036, subChId is 52, statistics_version in
     * "hello" is at least 521 and sp_key_sport_download_pkg is false or absent. Example: a stored
     * version of 520 gives false whatever the ids. The first log prints fixed strings rather than
     * the current ids.
     */
    public static boolean isControl2(Context context) {
        int mStatisticsVersion = SharedPrefsHelper.open(context, "hello").getInt("statistics_version", 0);
        boolean isDownloadSuportPKG = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_key_sport_download_pkg", false);

        LogUtil2.d("VIVOChannelControlHelper", String.format("VIVOChannelControlHelper/isControl:thread(%s) statisticsVersion(%s) mainChId(%s) subChId(%s)  control(%s) isDownloadSuportPKG(%s)"
                , Thread.currentThread().getName()
                , mStatisticsVersion + ""
                , "610036"
                , "52"
                , true
                , isDownloadSuportPKG));

        boolean isControl = (AppVersion.mainChId == 610036 || AppVersion.otherMainChId == 610036)
                && AppVersion.subChId == 52 && mStatisticsVersion >= 521 && !isDownloadSuportPKG;
        LogUtil2.d("VIVOChannelControlHelper", String.format("VIVOChannelControlHelper/isControl:thread(%s) isControl(%s)"
                , Thread.currentThread().getName(), isControl));
        return isControl;
    }

    public static boolean isVivoChannel() {
        return AppVersion.curMainChId == 610036 && AppVersion.subChId == 52;
    }

    /**
     *  上报VIVO应用商店-首次品牌版本更新统计
     */
    public static void uploadFirstUpdate(Context context) {
        LogUtil2.d("VIVOChannelControlHelper", String.format("VIVOChannelControlHelper/uploadFirstVIVOUpdateOfficial:thread(%s) enter"
            , Thread.currentThread().getName()));
        // Returns before any request unless every needsFirstUpload condition holds.
        if (!needsFirstUpload(context)) {
            return;
        }
        // 请求接口
        RepositoryExecutor repositoryExecutor = new RepositoryExecutor(context);
        JSONObject requestParams = VipUtil.getApiInfo(context);
        try {
            requestParams.put("type", 1);
            requestParams.put("uqid", GameUtil.getIntance().getStatisticsUqid(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil2.d("VIVOChannelControlHelper", String.format("VIVOChannelControlHelper/uploadFirstVIVOUpdateOfficial:thread(%s) requestParams(%s)"
            , Thread.currentThread().getName(), requestParams));
        // The parser hands the raw reply to parseUploadResponse, which yields null for input it
        // cannot parse.
        ResponseData<VIVOUpdateOfficialUploadResponse> responseData =
                repositoryExecutor.execute(requestParams.toString(), "https://api.vendor.example/gp/chidupgrade", new ResponseParser<VIVOUpdateOfficialUploadResponse>() {
                    @Override
                    public ResponseData<VIVOUpdateOfficialUploadResponse> parse(String result) {
                        return parseUploadResponse(result);
                    }
                });
        // Only result 1 sets the flag; a null response or any other result leaves it false, so the
        // next call tries again.
        if (responseData != null && responseData.data != null
                && responseData.data.result == 1) {
            SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("sp_key_vivo_invisible_download_upload", true);
        }
    }

    /**
     * 需要首次品牌版本更新上报 VIVO应用商店新增首次不可见态下载上报统计
     */
    public static boolean needsFirstUpload(Context context) {
        // The flag that uploadFirstUpdate sets after a reply with result 1; once true, this method
        // returns false.
        boolean isFirstVIVOUpload = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_key_vivo_invisible_download_upload", false);
        int statisticsVerion = SharedPrefsHelper.open(context, "hello").getInt("statistics_version", 0);

        // Ids stored under "kxqpChannal" default to 0 when absent and must match the current
        // AppVersion ids below.
        SharedPreferences spChannel = context.getSharedPreferences("kxqpChannal", Context.MODE_PRIVATE);
        int mainChannalId = spChannel.getInt("mainChannalId", 0);
        int subChannalId = spChannel.getInt("subChannalId", 0);
        LogUtil2.d("VIVOChannelControlHelper", String.format("VIVOChannelControlHelper/isUploadFirstVIVOUpdateOfficial:thread(%s) statisticsVersion(%s) mainChId(%s) subChId(%s)  isFirstVIVOUpload(%s) 0_mainChId(%s) 0_subChId(%s)"
                , Thread.currentThread().getName()
                , statisticsVerion + ""
                , "610036"
                , "52"
                , isFirstVIVOUpload
                , mainChannalId
                , subChannalId
                ));
        // The stored main id may match either mainChId or otherMainChId, but the stored sub id
        // must equal subChId. Example: stored 610036 and 52, current mainChId 610036, subChId 52
        // and version 521 pass these checks once the two static fields equal 610036 and 52.
        return !isFirstVIVOUpload
                && mainChannelId == 610036
            && subChannelId == 52
            && (mainChannalId == AppVersion.mainChId || mainChannalId == AppVersion.otherMainChId )
            && subChannalId == AppVersion.subChId
            && statisticsVerion >= 521;
    }

    /**
     * The TypeToken keeps the generic argument so Gson fills data as
     * VIVOUpdateOfficialUploadResponse; any exception while parsing is logged and null is
     * returned.
     */
    public static ResponseData<VIVOUpdateOfficialUploadResponse> parseUploadResponse(String data) {
        ResponseData<VIVOUpdateOfficialUploadResponse> responseData = null;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ResponseData<VIVOUpdateOfficialUploadResponse>>() {
            }.getType();
            responseData = gson.fromJson(data, type);
        } catch (Exception e) {
            LogUtil2.d("VIVOChannelControlHelper", "handleData/ex:" + e.getMessage());
        }
        return responseData;
    }
}
