package com.galtenor.kxqp;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.admodule.impl.IAdModuleImpl;
import com.android.admodule.adfactory.SpManager;
import com.android.app.util.codec.StringCodec;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.model.AppCacheClearResult;
import com.galtenor.kxqp.avds.bean.AdPubBean;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.model.request.RequestData;
import com.galtenor.kxqp.gs.multi.down.DownloadManager;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StyleCodeUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.push.bean.PushBean;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.galtenor.kxqp.splash.bean.ResponseAdJarData;
import com.galtenor.kxqp.swipe.DisplayStyleConfig;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.RequestEncoder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.adModule.IAdModule;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VersionManager {

    public static int levelNone = 0;

    public static int CONFIG_TYPE_ONE = 1;
    public static int CONFIG_TYPE_TWO = 2;
    public static int CONFIG_TYPE_THREE = 3;
    public static int CONFIG_TYPE_FOUR = 4;
    public static int CONFIG_TYPE_FIVE = 5;
    public static int CONFIG_TYPE_SIX = 6;

    public static boolean available = false;
    private String aid;
    private Context context;
    public final boolean enabled;

    public synchronized void addToPayList(String gid, String orderno) {
        if (gid == null || orderno == null) {
            return;
        }

        final String filePath = getDefaultResDir() + "game_res" + "/" +
            "3rd" + "/" + "config" + "/" + "payinfo.config";
        String xml = readFile(filePath);
        boolean isNewFileWithEncode = false;
        if (xml == null) {
            xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\"></listpack>";
            isNewFileWithEncode = true;
        }
        StringBuilder stringBuilder = new StringBuilder(xml);
        int pos;
        if (isNewFileWithEncode) {
            pos = stringBuilder.lastIndexOf("</listpack>");
        } else {
            pos = stringBuilder.lastIndexOf("/>");
            if (pos >= 0) {
                pos += 2;
            } else {
                pos = stringBuilder.lastIndexOf("</");
            }
            Log.d("VersionManager", "addToPayListFile content = " + Base64.decode(xml, Base64.DEFAULT).toString());
        }
        String coodInfo = "<glist gid=\"" + gid + "\" " + "orderno=\"" + orderno + "\" " + "/>";
        stringBuilder.insert(pos, coodInfo);
        String encode = new String(Base64.encode(stringBuilder.toString().getBytes(), Base64.DEFAULT));

        //先写入临时文件，再重命名为目标文件
        File fir = new File(filePath + ".tmp");
        try {
            if (!fir.exists()) {
                fir.getParentFile().mkdirs();
            } else {
                fir.delete();
            }
            fir.createNewFile();
            BufferedWriter bufferedWriter = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(fir), "UTF-8"));
            bufferedWriter.write(encode);//写入主体
            bufferedWriter.close();
            //文件重命名
            fir = new File(filePath + ".tmp");
            File newfir = new File(filePath);
            fir.renameTo(newfir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String buildUserDevInfo(Context mContext, boolean needAdId) {
        final StringBuilder builder = new StringBuilder();
        try {
            builder.append("&imei=");
            builder.append("&aid=");
            boolean logined = false;
            if (mContext != null) {
                logined = UserInfoHelper.getInstance().isVip(mContext);
            }
            builder.append("&uid=" + getUid());
            String ridStr = "0";
            if (logined) {
                ridStr = UserInfoHelper.getInstance().getUserId(mContext);
                if ((TextUtils.isEmpty(ridStr) || TextUtils.equals(ridStr, "0")) && logined) {
                    ridStr = "-1";
                }
            }
            builder.append("&rid=" + ridStr);
            GameUtil gameUtil = GameUtil.getIntance();
            builder.append("&cqid=" + gameUtil.getStatisticsCqid(mContext));
            builder.append("&uqid=" + gameUtil.getStatisticsUqid(mContext));

            String styleCode = StyleCodeUtil.formatStyleCodeWithSuffix(DisplayStyleConfig.getDisplayStyle(mContext), false);
            builder.append("&abTest=" + styleCode);
        } catch (Exception e) {
            Log.e("VersionManager", "getUserDevInfo: has exception = " + e.getMessage());
        }
        return builder.toString();
    }

    public void reportPushInfo(PushBean pushBean) {
        Log.e("VersionManager", "reportPushInfo: bean = " + pushBean);
        if (!ApkInfo.isNetworkAvailable(context)) {
            return;
        }
        JSONObject pushConfigJson = new JSONObject();
        try {
            pushConfigJson.put("sdkver", DualaidApkInfoUser.getOTAVersion(context));
            pushConfigJson.put("vc", DualaidApkInfoUser.getApkVersion(context));
            pushConfigJson.put("vn", DualaidApkInfoUser.getApkVersionName(context));
            pushConfigJson.put("compver", getCompVersion());
            pushConfigJson.put("mainver", DualaidApkInfoUser.getCurrentMainVersion(context));
            int chid = DualaidApkInfoUser.getApkMainCh(context);
            pushConfigJson.put("chid", chid);
            int subchid = DualaidApkInfoUser.getApkSubCh(context);
            pushConfigJson.put("subchid", subchid);
            String uid = getUid();
            if (uid != null) {
                pushConfigJson.put("uid", uid);
            }
            pushConfigJson.put("type", DualaidApkInfoUser.getPlatformType(context));
            String imei = ApkInfo.getImei(context);
            pushConfigJson.put("imei", imei == null ? "" : imei);
            pushConfigJson.put("imsi", "");
            pushConfigJson.put("aid", ApkInfo.getAndroidId(context));
            pushConfigJson.put("pkg", context.getPackageName());
            pushConfigJson.put("api", Build.VERSION.SDK_INT);
            pushConfigJson.put("release", Build.VERSION.RELEASE);
            GameUtil gameUtil = GameUtil.getIntance();
            gameUtil.initContext(context);
            pushConfigJson.put("uqid", gameUtil.getStatisticsUqid(context));

            if (pushBean != null) {
                pushConfigJson.put("pushId", pushBean.getPushId());
                pushConfigJson.put("pushManufacturer", pushBean.getPushManufacturer());
                pushConfigJson.put("pushVersion", pushBean.getPushVersion());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("VersionManager", "reportPushInfo: json = " + pushConfigJson.toString());
        final String json = RequestEncoder.encode(pushConfigJson.toString());
        Log.d("VersionManager", "reportPushInfo: json = " + json);
        final String pushUrl = "https://svc.service.example/opxspaceapi/push/pushid";

        Log.d("VersionManager", "reportPushInfo: url = " + pushUrl);
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.getInstance().postRequest(pushUrl, json, new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(String responseValue) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseValue);
                            int flag = jsonObject.optInt("flag");
                            if (flag == 1) {
                                Log.d("VersionManager", "reportPushInfo onSuccess");
                                SharedPrefsHelper.open(VersionManager.this.context, "push_config")
                                    .putLong3("last_time_report_push_info", System.currentTimeMillis());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        Log.d("VersionManager", "reportPushInfo onFailed: " + msg);
                    }
                });
            }
        });
    }

    public void queryCacheConfig(Context context) {
        ResponseData responseData = new ResponseData();
        JSONObject jsonObject = VipUtil.getApiInfo(context);
        RequestData requestData = null;

        try {
            Gson gson = new Gson();
            requestData = gson.fromJson(jsonObject.toString(), new TypeToken<RequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("VersionManager", String.format("queryCacheConfigForSystemUpdate:thread(%s)", Thread.currentThread().getName()));
        }

        if (requestData == null) {
            requestData = new RequestData();
        }

        try {
            String baseUrl = "https://api.service.example/";
            Call<ResponseData<AppCacheClearResult>> cacheConfig =
                    ApiManager.getInstance().createCustomApi(context, 15000L,
                            15000L, baseUrl).queryCacheConfig(requestData);
            Response<ResponseData<AppCacheClearResult>> res = cacheConfig.execute();
            Log.e("VersionManager", "queryCacheConfigForSystemUpdate response:" + res);
            if (res.isSuccessful()) {
                ResponseData<AppCacheClearResult> body = res.body();
                if (body != null) {
                    AppCacheClearResult config = body.data;
                    if (config != null) {
                        int newValue = config.getClearFlag();
                        int oldValue = SharedPrefsHelper.open(context, "global_config")
                                .getInt("app_cache_config_value", 0);
                        LogUtil2.d("VersionManager", "queryCacheConfigForSystemUpdate: newValue = "
                                + newValue + ", oldValue = " + oldValue);
                        if (newValue != oldValue) {
                            SharedPrefsHelper.open(context, "global_config")
                                    .putInt2("app_cache_config_value", newValue);
                        }
                    }
                }
            } else {
                responseData.msg = res.message();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("VersionManager", "queryCacheConfigForSystemUpdate:" + e.toString());
            responseData.msg = e.toString();
        }
    }

    public void pullAdConfigFromServer(Context context) {
        boolean networkConnected = ApkInfo.isNetworkAvailable(context);
        Log.d("VersionManager", "pullAdConfigFromServer: " + context + ", networkConnected = " + networkConnected);
        if (!networkConnected) {
            return;
        }
        try {
            IAdModule iAdModuleImpl = AppJoint.service(IAdModule.class);
            String supportAdPlat = iAdModuleImpl.getSupportAdPlat();
            String support_ad_plat = StringCodec.encode(supportAdPlat);
            boolean isVip = UserInfoHelper.getInstance().isVip(context);
            Log.d("VersionManager", "pullAdConfigFromServer: supportAdPlat = " + supportAdPlat + ", \n" +
                    "support_ad_plat = " + support_ad_plat + " \n" +
                    "isVip = " + isVip);
            int userState = isVip ? 1 : 2;
            String baseUrl = "https://ad.service.example/";
            Call<ResponseBody> adInfo = ApiManager.getInstance()
                    .createCustomApi(context, 15000L, 15000L, baseUrl)
                    .getAdInfo(support_ad_plat, 1, userState, 1);
            Response<ResponseBody> response = adInfo.execute();
            LogUtil2.d("VersionManager", "pullAdConfigFromServer response: " + response);

            String body = response.body().string();
            LogUtil2.d("VersionManager", "pullAdConfigFromServer: body = " + body);
            if (response.isSuccessful()) {
                JSONObject jsonObject = new JSONObject(body);
                String adConfig = jsonObject.optString("data");
                if (adConfig != null) {
                    iAdModuleImpl.updateAdConfig(context, adConfig);
                }
            } else {
                Log.e("VersionManager", "pullAdConfigFromServer: failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("VersionManager", "pullAdConfigFromServer:" + e.toString());
        }
    }

    public void pullAdFrequencyConfig(Context context) {
        IAdModule iAdModuleImpl = AppJoint.service(IAdModule.class);

        long newUserFirstTime = System.currentTimeMillis(); //新用户时间
        if (iAdModuleImpl != null) {
            newUserFirstTime = iAdModuleImpl.getNewUserFirstTime(context);
        }
        boolean vip = UserInfoHelper.getInstance().isVip(context);
        int userState = vip ? 1 : 2;
        String baseUrl = "https://api.service.example/";
        Call<ResponseData<AdPubBean>> adFrequencyConfig = ApiManager.getInstance()
                .createCustomApi(context, 15 * 1000L,
                        15 * 1000L, baseUrl)
                .getAdFrequencyConfig(newUserFirstTime, 20240515, userState);
        Log.d("VersionManager", "pullAdFrequencyConfig: url = " + adFrequencyConfig.request().url().toString());
        try {
            adFrequencyConfig.enqueue(new Callback<ResponseData<AdPubBean>>() {
                @Override
                public void onResponse(Call<ResponseData<AdPubBean>> call, Response<ResponseData<AdPubBean>> response) {
                    ResponseData<AdPubBean> body = response.body();
                    if (body == null) {
                        return;
                    }
                    LogUtil2.d("VersionManager", "pullAdFrequencyConfig onResponse: " + body.data);
                    Gson gson = new Gson();
                    String dataJson = gson.toJson(body.data.getTime());
                    AdConfig.updateAdTimeConfig(context, dataJson);

                    String shakeJson = gson.toJson(body.data.getShake());
                    LogUtil2.d("VersionManager", "onResponse: toJson=$toJson");
                    IAdModuleImpl.updateAdShakeConfig(context, shakeJson);


                    String toJson = gson.toJson(body.data.getShow());
                    LogUtil2.d("VersionManager", "onResponse: show =" + toJson);
                    AdConfig.updateAdShowDayConfig(context, toJson);

                }

                @Override
                public void onFailure(Call<ResponseData<AdPubBean>> call, Throwable t) {
                    Log.d("VersionManager", "pullAdFrequencyConfig onFailure: " + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pullAutoPubCnt(Context context) {
        String baseUrl = "https://api.service.example/";
        Call<ResponseBody> autoPubCnt = ApiManager.getInstance()
                .createCustomApi(context, 15000L, 15000L, baseUrl)
                .getAutoPubCnt();
        Log.d("VersionManager", "pullAutoPubCnt: autoPubCnt: " + autoPubCnt);
        autoPubCnt.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.isSuccessful()) {
                    try {
                        String string = response.body().string();
                        LogUtil2.d("VersionManager", "pullAutoPubCnt onResponse: body = " + string);
                        if (!TextUtils.isEmpty(string)) {
                            JSONObject jsonObject = new JSONObject(string);
                            JSONObject data = jsonObject.optJSONObject("data");
                            if(data != null){
                                SpManager.putString2(context, "ad_client_config", "ad_client_config", data.toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VersionManager", "pullAutoPubCnt onFailure: " + (null != t ? t.getMessage() : null));
            }
        });
    }

    public void pullAdAppIdConfig(Context context) {
        String baseUrl = "https://api.service.example/";
        Call<ResponseData<JsonObject>> adAppIdConfig = ApiManager.getInstance()
                .createCustomApi(context, 15 * 1000L, 15 * 1000L, baseUrl)
                .getAdAppIdConfig();
        Log.d("VersionManager", "pullAdAppIdConfig: " + adAppIdConfig.request().url().toString());
        adAppIdConfig.enqueue(new Callback<ResponseData<JsonObject>>() {
            @Override
            public void onResponse(Call<ResponseData<JsonObject>> call, Response<ResponseData<JsonObject>> response) {
                ResponseData<JsonObject> body = response.body();
                if (body == null) {
                    return;
                }
                LogUtil2.d("VersionManager", "pullAdAppIdConfig onResponse: " + body.data);
                AdConfig.updateConstantConfig(context, body.data.toString());
            }

            @Override
            public void onFailure(Call<ResponseData<JsonObject>> call, Throwable t) {
                Log.d("VersionManager", "pullAdAppIdConfig onFailure: " + t.getMessage());
            }
        });
    }

    public void pullAdJarConfigFromServer(Context context) {
        boolean networkConnected = ApkInfo.isNetworkAvailable(context);
        Log.d("VersionManager", "pullAdJarConfigFromServer: " + context + ", networkConnected = " + networkConnected);
        if (!networkConnected) {
            return;
        }
        StatisticsBuilder.getInstance().builder().setDescription("广告相关-拉取广告JAR配置")
                .setPriKey1(148000).setPriKey2(3).setIntKey0().buildImmediate(context);
        ResponseAdJarData responseAdJarData = new ResponseAdJarData();
        try {
            IAdModule iAdModuleImpl = AppJoint.service(IAdModule.class);
            String adJarVerJson = iAdModuleImpl.getAdJarVerJson(context);
            String adJarVerJsonEncode = StringCodec.encode(adJarVerJson);
            Log.d("VersionManager", "pullAdJarConfigFromServer: adJarVerJson = " + adJarVerJson + ", \n"
                    + "adJarVerJsonEncode = " + adJarVerJsonEncode);
            String baseUrl = "https://ad.service.example/";
            Call<ResponseAdJarData> adInfo = ApiManager.getInstance()
                    .createCustomApi(context, 15000L, 15000L, baseUrl)
                    .getAdJarConfig(adJarVerJsonEncode, 9520);
            Log.d("VersionManager", "pullAdJarConfigFromServer: url = " + adInfo.request().url().toString());
            Response<ResponseAdJarData> response = adInfo.execute();
            Log.e("VersionManager", "pullAdJarConfigFromServer response: " + response);

            if (response.isSuccessful()) {
                Log.d("VersionManager", "pullAdJarConfigFromServer: " + response.toString());
                responseAdJarData = response.body();
                if (responseAdJarData != null) {
                    List<ResponseAdJarData.DataBean> dataBeanList = responseAdJarData.getData();
                    Log.d("VersionManager", "pullAdJarConfigFromServer: dataList = " + (dataBeanList != null ? dataBeanList.size() : null));
                    if (dataBeanList != null && dataBeanList.size() > 0) {
                        StatisticsBuilder.getInstance().builder().setDescription("广告相关-开始下载广告JAR")
                                .setPriKey1(148000).setPriKey2(4).setIntKey0().buildImmediate(context);
                        //广告JAR更新
                        downloadAdJar(context, dataBeanList);
                    }
                }
            } else {
                responseAdJarData.setMsg(response.message());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("VersionManager", "pullAdJarConfigFromServer:" + e.toString());
            responseAdJarData.setMsg(e.toString());
        }
    }

    private void downloadAdJar(Context context, List<ResponseAdJarData.DataBean> dataBeanList) {
        IAdModule iAdModuleImpl = AppJoint.service(IAdModule.class);
        List<DownBean> downBeanList = new ArrayList<>();
        for (ResponseAdJarData.DataBean dataBean : dataBeanList) {
            Log.d("VersionManager", "downloadAdJar 0 dataBean: " + dataBean);
            if (!isPlainFileName(dataBean.getJarName())) {
                Log.e("VersionManager", "downloadAdJar: invalid jar name = " + dataBean.getJarName());
                continue;
            }
            if (dataBean.getJarVer() > iAdModuleImpl.getAdJarVersion(context, dataBean.getJarName())) {
                Log.d("VersionManager", "downloadAdJar dataBean: " + dataBean);
                DownBean downBean = new DownBean();
                downBean.name = "adJar_" + dataBean.getJarName();
                downBean.md5 = dataBean.getSourceMd5();
                downBean.versionCode = dataBean.getJarVer();

                downBean.size = dataBean.getSourceSize();
                downBean.downloadUrl = dataBean.getSourceUrl();

                downBean.packageName = dataBean.getJarName();
                downBean.isZip = false;
                downBean.threadNum = 1;
                downBean.type = 8;

                String adJarFilePath = iAdModuleImpl.getJarFilePath(context, dataBean.getJarName()) + File.separator + dataBean.getJarName() + ".jar";
                String adJarFilePathTmp = adJarFilePath + ".tmp";
                File adJarFile = new File(adJarFilePathTmp);
                if (adJarFile.exists()) {
                    adJarFile.delete();
                }

                downBean.filePath = adJarFilePathTmp;
                downBean.startPos = new long[]{0};
                downBean.endPos = new long[]{dataBean.getSourceSize() - 1};
                downBeanList.add(downBean);
            }
        }
        Log.d("VersionManager", "downloadAdJar: downBeanList size = " + downBeanList.size());
        Log.e("VersionManager", "CHECK_DOWNLOAD downloadAdJar downLoadList01");
        DownloadManager.getInstance(context).downLoadList(downBeanList);
    }

    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name)
                && name.equals(new File(name).getName())
                && !".".equals(name)
                && !"..".equals(name);
    }

    public void pullAdDelBtnConfig(Context context) {
        Log.d("VersionManager", "pullAdDelBtnConfig: " + AbTestConfig.isAdDelBtnTest());
        String dkChannel = "";
        if (AbTestConfig.isDk0()) {
            dkChannel = "DK-0";
        } else if (AbTestConfig.isDk1()) {
            dkChannel = "DK-1";
        } else if (AbTestConfig.isDk2()) {
            dkChannel = "DK-2";
        }
        long newUserFirstTime = AppJoint.service(IAdModule.class).getNewUserFirstTime(context);
        if (newUserFirstTime == 0) {
            newUserFirstTime = System.currentTimeMillis();
        }
        int isNewUser = UserInfoHelper.getInstance().isVip(context) ? 1 : 0;
        int firstApkVersion = DualaidApkInfoUser.getFisrtApkVersion(context);
        Call adThirdConfig = ApiManager.getInstance()
                .createCustomApi(context, 15 * 1000L, 15 * 1000L,
                        "https://api.service.example/")
                .getAdThirdConfig(dkChannel, newUserFirstTime, firstApkVersion, isNewUser, 3);
        Log.d("VersionManager", "pullAdDelBtnConfig: url = " + adThirdConfig.request().url().toString());
        Response response = null;
        try {
            response = adThirdConfig.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("VersionManager", "pullAdDelBtnConfig response: " + response);
        if (response != null && response.isSuccessful() && response.body() != null) {
            try {
                Object data = ((ResponseData) response.body()).data;
                Gson gson = new Gson();
                String result = gson.toJson(data);
                LogUtil2.d("VersionManager", "pullAdDelBtnConfig: result = " + result);
                AdConfig.updateAdToNoAdConfig(context, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String errorMsg = response != null ? response.message() : "response is null";
            Log.e("VersionManager", "pullAdDelBtnConfig: error: " + errorMsg);
        }
    }

    public void pullSaveMediaConfig(Context context){
        String baseUrl = "https://api.service.example/";
        Call<ResponseBody> saveMediaConfig = ApiManager.getInstance()
                .createCustomApi(context, 15 * 1000L, 15 * 1000L, baseUrl)
                .getSaveMediaConfig();
        Log.d("VersionManager", "pullSaveMediaConfig: url = " + saveMediaConfig.request().url().toString());
        saveMediaConfig.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                Log.d("VersionManager", "onResponse: body = " + body + ", " + response);
                if(body == null){
                    return;
                }
                SharedPreferences sp = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
                try {
                    String string = body.string();
                    Log.d("VersionManager", "onResponse: " + string);
                    sp.edit().putString("save_media_config", string).apply();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("VersionManager", "onFailure: " + t.getMessage());
                SharedPreferences sp = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
                sp.edit().putString("save_media_config", "").apply();
            }
        });
    }

    public void onDefaultChange(String file,int networkChanged){}
    public int getDefaultState(){return 0;}
    public void clearState(){}
    public int getDefaultLevel(){return 0;}
}
