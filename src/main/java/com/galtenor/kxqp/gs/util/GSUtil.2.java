package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.bytedancebi.manager.BiManager;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.GameAccountApi;
import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoBean;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoChildBean;
import com.galtenor.kxqp.gs.bean.GameAccountBean;
import com.galtenor.kxqp.gs.bean.ObbNativeInfo;
import com.galtenor.kxqp.gs.bean.PrepayInfoBean;
import com.galtenor.kxqp.gs.bean.RiotAccountBean;
import com.galtenor.kxqp.gs.db.AppDownLoadInfoDbUtil;
import com.galtenor.kxqp.gs.download.info.SplitInfo;
import com.galtenor.kxqp.gs.download.info.YAppInfo;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.multi.database.DownloadDatabase;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.gaccount.AccountBean;
import com.galtenor.kxqp.gs.ui.gaccount.GGAccBean;
import com.galtenor.kxqp.gs.ui.home.MainFragment;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.task.store.XorCodec;
import com.galtenor.kxqp.util.ParametersUtil;
import com.galtenor.kxqp.util.split.SplitApkHelper;
import com.fred.patcher.PatcherInstall;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import io.github.prototypez.service.account.request.LoginRequest;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSUtil {

    private static Map<String, Long> timeCache = new HashMap<>();

    public static void clearDownloadCache(Context context, String pkg, YAppInfo yAppInfo, AppDownLoadInfoBean downLoadInfo) {
        DownloadDatabase downloadDatabase = DownloadDatabase.getInstance(context);
        downloadDatabase.delete(pkg);
        if (yAppInfo != null){
            if(!yAppInfo.areSplitsReady()){
                for(SplitInfo splitInfo : yAppInfo.splitInfoList){
                    downloadDatabase.delete(splitInfo.name + ":" + yAppInfo.versionCode + ":"
                            + yAppInfo.pkgName + ":split");
                }
            }
            if(!yAppInfo.hasMainObbUrl()){
                downloadDatabase.delete("main." + yAppInfo.mainObbInfo.name + "."
                        + yAppInfo.pkgName);
            }
            if(!yAppInfo.hasPatchObbUrl()){
                downloadDatabase.delete("patch." + yAppInfo.patchObbInfo.name + "."
                        + yAppInfo.pkgName);
            }
        }
        if (SplitApkHelper.fromServer && downLoadInfo != null && !downLoadInfo.splitInfoIsEmpty()) {
            List<AppDownLoadInfoChildBean> splits = downLoadInfo.mSplits;
            for (AppDownLoadInfoChildBean split : splits) {
                DiffHelper.deleteSplitCache(downloadDatabase, split);
            }
        }
    }

    public static void clearDownloadCacheForApp(YAppInfo yAppInfo,GaltenorAppInfo appInfo,Context context) {
        // Server-side split info is only looked up for apps without an app id
        AppDownLoadInfoBean downLoadInfo = null;
        if(SplitApkHelper.fromServer && appInfo.appId == 0){
            downLoadInfo = AppDownLoadInfoDbUtil.getInstance().queryItem(context,appInfo.getAppPackageName());
        }
        GSUtil.clearDownloadCache(context, appInfo.getAppPackageName(), yAppInfo,downLoadInfo);
    }

    public static String checkAppWhiteList(Context context, JSONArray jsonArray) {
        String join = null;
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        JSONObject join1 = VipUtil.getApiInfo(context);
        try {
            join1.put("", jsonArray);
            join1.put("controlapi", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = NetUtils.postData("https://api.gamehub.example/apk/check-white", join1.toString());
        if (!TextUtils.isEmpty(data)) {
            join = TextJoiner.join(data, "", "utf-8");
        }
        LogUtil2.d("GSUtil", "checkAppFromList result: " + data + "-----decodeResult:" + join);
        return join;
    }

    /**
     * Requests the obb info of a package.
     *
     * @param context
     * @param pkgName
     * @param verCode
     */
    public static String getObbInfo(Context context, String pkgName, long verCode) {
        String result = null;
        String decodeResult = null;

        String getObbInfo = null;
        String delims = "";

        String param = ApiParamBuilder.buildObbVersionRequest(context, pkgName, verCode);
        LogUtil2.d("GSUtil", "getObbInfo---ObbInfo: " + param);
        result = NetUtils.postData("https://sdk.gamehub.example/" + delims, param);
        if (!TextUtils.isEmpty(result)) {
            decodeResult = TextJoiner.join(result, delims, "utf-8");
            getObbInfo = decodeResult;

        }
        LogUtil2.d("GSUtil", "getObbInfo----result: " + result + " ----getObbInfo: " + getObbInfo);
        return getObbInfo;
    }


    /**
     * Requests the obb info of a package with extra request data.
     *
     * @param context
     * @param pkgName
     * @param verCode
     * @param extraData
     */
    public static String getObbInfoWithParams(Context context, String pkgName, long verCode, JSONObject extraData) {
        String result = null;
        String decodeResult = null;

        String getObbInfo = null;
        String delims = "";

        String param = ApiParamBuilder.buildObbVersionRequestWithOld(context, pkgName, verCode, extraData);
        LogUtil2.d("GSUtil", "getObbInfo---ObbInfo: " + param);
        result = NetUtils.postData("https://sdk.gamehub.example/" + delims, param);
        if (!TextUtils.isEmpty(result)) {
            decodeResult = TextJoiner.join(result, delims, "utf-8");
            getObbInfo = decodeResult;

        }
        LogUtil2.d("GSUtil", "getObbInfo----result: " + result + " ----getObbInfo: " + getObbInfo);
        return getObbInfo;
    }

    /**
     * Returns the local obb info, or an empty one when the patcher is off.
     *
     * @param packageName
     * @param versionCode
     */
    public static ObbNativeInfo getObbNativeInfo(Context context, String packageName, long versionCode) {
        ObbNativeInfo obbNativeInfo = new ObbNativeInfo();
        if (PatcherInstall.enabled) {
            obbNativeInfo = ApiParamBuilder.getLocalNewerObbInfo(context, packageName, versionCode);
        }
        return obbNativeInfo;
    }

    public static String requestShareAppInfo(Context context, String pkgName) {
        String decodeShareInfo = null;
        String delims = "";
        String shareInfo = ApiParamBuilder.buildInitialGameParams(context, pkgName);
        LogUtil2.d("GSUtil", "initialShareAppInfo----shareInfo: " + shareInfo);
        String result = NetUtils.postData("https://sdk.gamehub.example/" + "apkip.php", shareInfo);
        if (!TextUtils.isEmpty(result)) {
            decodeShareInfo = TextJoiner.join(result, delims, "utf-8");
        }
        LogUtil2.i("GSUtil", "initialShareAppInfo----result: " + result + "-----decodeResult:" + decodeShareInfo);
        return decodeShareInfo;
    }

    public static String getOauthId(Context context, int function, HashMap<String, String> oauthIdInfoMap) {
        String requestOauthInfo = ApiParamBuilder.buildJudgeParamsMap(context, function, oauthIdInfoMap);
        String url = "https://sdk.gamehub.example/" + "oauth_id.php";
        String data = NetUtils.postData(url, requestOauthInfo);
        LogUtil2.d("GSUtil", "getOauthId: " + data + " oauthIdInfo: " + requestOauthInfo);
        if (!TextUtils.isEmpty(data)) {
            if (function == 1 || function == 5) {
                SharedPrefsHelper open = SharedPrefsHelper.open(context, "sp_total_info");
                open.putString3("idAuth", data);
                data = TextJoiner.join(data, "", "utf-8");
            }
        } else {
            data = null;
        }
        LogUtil2.d("GSUtil", "OauthId: " + data);
        return data;
    }

    public static String getOauthIdFromList(Context context, int function, List<String> oauthIdInfoList) {
        String requestOauthInfo = ApiParamBuilder.buildJudgeParamsList(context, function, oauthIdInfoList);
        String url = "https://sdk.gamehub.example/" + "oauth_id.php";
        String data = NetUtils.postData(url, requestOauthInfo);
        LogUtil2.d("GSUtil", "getOauthId2: " + data + " oauthIdInfo: " + requestOauthInfo);
        if (!TextUtils.isEmpty(data)) {
            if (function == 1 || function == 5) {
                SharedPrefsHelper open = SharedPrefsHelper.open(context, "sp_total_info");
                open.putString3("idAuth", data);
                data = TextJoiner.join(data, "", "utf-8");
            }
        } else {
            data = null;
        }
        LogUtil2.d("GSUtil", "OauthId2: " + data);
        return data;
    }

    public static String getGoogleCard(Context context, int from, Map<String, String> paras) {
        String result = null;
        String decodeResult = null;

        String googlecard = null;
        String delims = "";

        String googlecardInfo = ApiParamBuilder.buildGoogleCardParams(context, from, paras);
        result = NetUtils.postData("https://sdk.gamehub.example/" + delims, googlecardInfo);
        LogUtil2.d("GSUtil", "getGoogleCard: " + result + " googlecardInfo: " + googlecardInfo);
        if (!TextUtils.isEmpty(result)) {
            decodeResult = TextJoiner.join(result, delims, "utf-8");
            googlecard = decodeResult;
        }
        LogUtil2.d("GSUtil", "getGoogleCard: " + decodeResult);
        return googlecard;
    }

    // Reads the cached server google accounts, keyed by account
    public static Map<String, AccountBean> getServerGoogleAccountCache(Context context) {
        Map<String, AccountBean> map = null;
        String spKey = String.format("SP_SERVER_GOOGLE_ACCOUNT_AID_%S_RID_%S", GameUtil.getIntance().getChannelInfo(context), UserInfoHelper.getInstance().getUserId(context));
        String gAccount = SharedPrefsHelper.open(context, "sp_total_info").getString(spKey, "");
        if (!TextUtils.isEmpty(gAccount)) {
            try {
                String decrypt = AesUtil.decryptStringWithKey(gAccount, "");
                map = new HashMap();
                if (!TextUtils.isEmpty(decrypt)) {
                    for (AccountBean accountBean : JsonUtil.parseGAccountList(context, decrypt).getAccounts()) {
                        if (accountBean != null) {
                            map.put(accountBean.getAccount(), accountBean);
                        }
                    }

                }
            } catch (Exception e) {
                LogUtil2.e("GSUtil", "getServerGoogleAccountCache/ex:" + e);
                map = null;
            }

        }
        return map;
    }

    public static String getGoogleAccount(Context context, int from, Map<String, String> paras) {
        String result = null;
        String decodeResult = null;

        String googlecard = null;

        String googleAccountInfo = ApiParamBuilder.buildGameCardParams(context, from, 4, paras);
        result = NetUtils.postData("https://api.gamehub.example/coupon/get-combination-goods", googleAccountInfo);
        LogUtil2.d("GSUtil", "getGoogleAccount: " + result + " googleaccount: " + googleAccountInfo);
        LogUtil2.d("GSUtil", "getGoogleAccount: " + result + " googleaccount: " + googleAccountInfo);
        if (!TextUtils.isEmpty(result)) {
            decodeResult = TextJoiner.join(result, "", "utf-8");
            googlecard = decodeResult;
        }
        LogUtil2.d("GSUtil", "getGoogleAccount: " + decodeResult);
        return googlecard;
    }

    public static String fetchBoughtGoogleAccount(Context context) {
        ResponseData<String> execute2 = null;
        ResponseCallExecutor<ResponseData<String>> callExecutor = new ResponseCallExecutor<>(context);
        FormBody param = new FormBody.Builder()
                .add("areaVc", "1")
                .add("isAct", ParametersUtil.getActivityDiscountValue(context))
                .build();
        callExecutor.setCall(ApiManager.getInstance().createCustomApi(context, 15 * 1_000L,
                15 * 1_000L, "https://gapi.gamehub.example/").getBoughtGoogleAccount(param));
        try {
            execute2 = callExecutor.execute2();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (execute2 == null || execute2.data == null) {
            return null;
        }
        String result = TextJoiner.join(execute2.data, "", "utf-8");
        if (!StringUtils.isEmpty(result)) {
            try {
                JSONObject googleObject = new JSONObject(result);
                JSONArray gAccArray = googleObject.optJSONArray("account");
                if (gAccArray != null && gAccArray.length() > 0) {
                    JSONObject object = gAccArray.optJSONObject(0);
                    if (object != null) {

                        String boughtGoogleAcc = object.optString("user");
                        if(!TextUtils.isEmpty(boughtGoogleAcc)) {
                            BiManager.setPublicPresetParam("bought_google_acc", boughtGoogleAcc);
                        }

                        long timeBought = object.optLong("time");
                        String lastBoughtGoogleTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeBought * 1_000L));
                        BiManager.setPublicPresetParam("last_bought_google_time", lastBoughtGoogleTime);
                    }
                    String key = String.format("SP_SERVER_GOOGLE_ACCOUNT_AID_%S_RID_%S",
                            GameUtil.getIntance().getChannelInfo(context),
                            UserInfoHelper.getInstance().getUserId(context));
                    SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "sp_total_info");
                    sharedPrefsHelper.putString3(key, AesUtil.encryptString(result));
                    SharedPrefsHelper.open(context, "sp_total_info")
                            .putBoolean2("sp_key_bought_google_account_down", true);
                    BiUploadHelper.getInstance().setPublicParam("is_bought_google_acc", true);
                }

                String sellQqQgk = googleObject.optString("");
                if (!TextUtils.isEmpty(sellQqQgk)) {
                    SharedPrefsHelper.open(context, "sp_total_info").
                            putString3("google_account_sell_qq_qgk", sellQqQgk);
                }

                double accAmount = googleObject.optDouble("money");
                SharedPrefsHelper.open(context, "sp_total_info")
                        .putString3("sp_key_google_account_price_str", String.valueOf(accAmount));

                long currentMillis = SharedPrefsHelper.open(context, "sp_config").getLong("sp_key_kwai_activity_discount", -1L);
                if (SwitchConfig.getInstance(context).isSwitcherEnabled()) {
                    long accActshow = googleObject.optInt("accActshow", 0);
                    int countDown = googleObject.optInt("countDown", 0);
                    long kwaiActInfo;
                    // The show flag sits in the high bits, the end time in the low bits
                    if (currentMillis == -1) {
                        kwaiActInfo = (accActshow << 60) | (TimeUtil.getCurrentTime(context) + countDown * 1_000);
                    } else {
                        kwaiActInfo = (SharedPrefsHelper.open(context, "sp_config").getLong("sp_key_kwai_activity_discount", -1L)
                                & 0xEFFFFFFFFFFFFFFFL) | (accActshow << 60);
                    }

                    SharedPrefsHelper.open(context, "sp_config").putLong3("sp_key_kwai_activity_discount", kwaiActInfo);
                    LogUtil2.d("GSUtil", "getGoogleEntranceSwitch: kwaiValue::" + kwaiActInfo);
                    if (accActshow != 0) {
                        RxBus.getInstance().post(new MainFragment.KwaiActivityInfo(kwaiActInfo));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static GGAccBean getGoogleAccountInfo(final Context context, Map<String, String> paras) {
        ResponseData<GGAccBean> execute2 = null;
        ResponseCallExecutor<ResponseData<GGAccBean>> callExecutor = new ResponseCallExecutor<>(context);
        String gganum = "";
        if (paras != null) {
            gganum = paras.get("gganum");
        }
        String isAct = ParametersUtil.getActivityDiscountValue(context);
        FormBody param = new FormBody.Builder().add("gganum", gganum)
                .add("numFlag", "1")
                .add("isAct", isAct)
                .build();
        callExecutor.setCall(ApiManager.getInstance().createCustomApi(context, 15 * 1_000L,
                15 * 1_000L, "https://gapi.gamehub.example/").getGoogleAccountGoods(param));
        execute2 = callExecutor.execute2();
        GGAccBean result = execute2.data;
        if (result != null && result.account != null) {
            result.setMoney(result.account.money);
            result.setTotalNum(result.account.number);
            result.setThreshold(result.account.threshold);
            result.setDeduceAmount(result.account.deduceAmount);
            result.setVipDay(result.account.vipDay);
            if (result.account.actMoney > 0) {
                result.setActMoney(result.account.actMoney);
            } else {
                result.setActMoney(result.account.money - result.account.deduceAmount);
            }
            result.setActSlogan(result.account.actSlogan);

            if (result.getAct() == 0) {
                long currentMillis = SharedPrefsHelper.open(context, "sp_config").getLong("sp_key_kwai_activity_discount", -1L);
                if (currentMillis != -1) {
                    // Clear the activity show flag, keep the stored time
                    SharedPrefsHelper.open(context, "sp_config").putLong3("sp_key_kwai_activity_discount", 0x0000000000000000L | (currentMillis & 0xEFFFFFFFFFFFFFFFL));
                }

            } else {
                String priceSlogan = SharedPrefsHelper.open(context, "sp_config").getString("sp_key_kwai_activity_price_and_text", null);
                if (!TextUtils.isEmpty(priceSlogan)) {
                    try {
                        String[] split = priceSlogan.split(File.pathSeparator);
                        double v = Double.parseDouble(split[0]);
                        if (v>0) {
                            result.setActMoney(v);
                        }
                        result.setActSlogan(split[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        saveActivityPriceCache(context, result);
                    }
                } else {
                    saveActivityPriceCache(context, result);
                }


            }
            LogUtil2.d("GSUtil", "" + result);
        }
        return result;

    }


    private static void saveActivityPriceCache(final Context context, GGAccBean result) {
        String actMoney = String.valueOf(result.account.actMoney);
        String actSlogan = String.valueOf(result.account.actSlogan);
        SharedPrefsHelper.open(context, "sp_config").putString3("sp_key_kwai_activity_price_and_text", actMoney + File.pathSeparator + actSlogan);
        result.setActMoney(result.account.actMoney);
        result.setActSlogan(result.account.actSlogan);
    }

    public static String getGoogleAccountFromGc2(Context context) {
        String resultJson = null;
        GameAccountApi accountApi = ApiManager2.create(GameAccountApi.class);
        Response<String> response = null;
        response = accountApi.getGpAccounts().sync().get();
        LogUtil2.d("GSUtil", "getGoogleAccountFromGc2 response:" + response);
        if (response.data() != null) {
            resultJson = TextJoiner.join(response.data(), "", "utf-8");
            LogUtil2.d("GSUtil", "getGoogleAccountFromGc2: result:" + resultJson);
            if (!StringUtils.isEmpty(resultJson)) {
                try {
                    JSONObject googleObject = new JSONObject(resultJson);
                    JSONArray gAccArray = googleObject.optJSONArray("account");
                    if (gAccArray != null && gAccArray.length() > 0) {
                        String key = String.format("SP_SERVER_GOOGLE_ACCOUNT_AID_%S_RID_%S",
                                GameUtil.getIntance().getChannelInfo(context),
                                UserInfoHelper.getInstance().getUserId(context));
                        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.open(context, "sp_total_info");
                        sharedPrefsHelper.putString3(key, AesUtil.encryptString(resultJson));
                        SharedPrefsHelper.open(context, "sp_total_info")
                                .putBoolean2("sp_key_bought_google_account_down", true);
                        BiUploadHelper.getInstance().setPublicParam("is_bought_google_acc", true);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return resultJson;
    }

    /**
     * Requests the list of bought riot accounts.
     *
     * @param context
     * @return
     */
    public static RiotAccountBean getRiotAccountList(Context context) {
        RequestParams params = RequestParams.create(context);
        String riotParams = params.toString();
        String res = NetUtils.postData("https://api.gamehub.example/coupon/get-riot-list", riotParams);
        RiotAccountBean riotAccountBean = new RiotAccountBean();
        if (res != null) {
            try {
                String decodeGoogleAccount = XorCodec.decryptPayload(res);
                LogUtil2.d("GSUtil", "getRiotAccountList: decodeGoogleAccount:" + decodeGoogleAccount);
                if (!StringUtils.isEmpty(decodeGoogleAccount)) {
                    JSONObject riotObject = new JSONObject(decodeGoogleAccount);
                    JSONObject riotObjectData = riotObject.optJSONObject("data");
                    if (riotObjectData != null) {
                        JSONArray gAccArray = riotObjectData.optJSONArray("riot_account_arr");
                        if (gAccArray != null && gAccArray.length() > 0) {
                            int size = gAccArray.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = gAccArray.getJSONObject(i);
                                if (jsonObject != null) {
                                    GameAccountBean account = new GameAccountBean();
                                    String gameName = jsonObject.optString("account");
                                    String gameMail = jsonObject.optString("email");
                                    String gamePsw = jsonObject.optString("password");
                                    String gemBuyDate = jsonObject.optString("buy_time");
                                    int isBnd = jsonObject.optInt("is_bind");
                                    String country = jsonObject.optString("country");
                                    String countryName = jsonObject.optString("country_name");

                                    account.account = gameName;
                                    account.email = gameMail;
                                    account.password = gamePsw;
                                    account.buy_time = gemBuyDate;
                                    account.is_bind = isBnd;
                                    account.country = country;
                                    account.country_name = countryName;
                                    if (account.isBindRid()) {
                                        riotAccountBean.atLeastOneBindRid = true;
                                    }
                                    account.type = 1;
                                    riotAccountBean.accountList.add(account);
                                }
                            }
                        }
                        riotAccountBean.isShow = riotObjectData.optInt("bind");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return riotAccountBean;
    }

    public static void checkPrepayAndShowDialog(final Context context, final boolean showTip) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                PrepayInfoBean prepayInfo = GSUtil.getPrepayInfo(context);
                if (prepayInfo.hasCombination || prepayInfo.hasPreVip) {
                    GSUtil.showPrepayDialog(context, showTip, 0);
                }
            }
        });
    }

    public static void showPrepayDialog(final Context context, final boolean showTip, final int loginFrom) {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                PayLoginDialog.showLoginDialog(context, "", new Runnable() {
                    @Override
                    public void run() {
                        LoginRequest.Builder builder = new LoginRequest.Builder(context).setLoginFrom(loginFrom);
                        RouterServices.accountRouter.invokeLogin(builder.build());
                        if (showTip) {
                            StatisticsManager2.getInstance()
                                    .report(context, 157000,
                                            3, "\u4f1a\u5458\u5f00\u901a\u9875\u9762-\u5f39\u7a97\u4e2d\u70b9\u51fb\u786e\u8ba4\u767b\u5f55");
                        }
                    }
                });
                if (showTip) {
                    StatisticsManager2.getInstance()
                            .report(context, 157000,
                                    2, "\u4f1a\u5458\u5f00\u901a\u9875\u9762-\u4ed8\u8d39 \u540e\u6e29\u99a8\u63d0\u793a\u5f39\u7a97\u7684\u5c55\u793a");
                }
            }
        });

    }


    public static PrepayInfoBean getPrepayInfo(Context context) {
        PrepayInfoBean prepayInfoBean = new PrepayInfoBean();
        RequestParams params = RequestParams.create(context);
        String riotParams = params.toString();
        String res = NetUtils.postData("https://api.gamehub.example/coupon/get-prepay-info", riotParams);
        if (res != null) {
            try {
                String prePayInfo = XorCodec.decryptPayload(res);
                Log.d("GSUtil", "hasPrepayInfo:prePayInfo  " + prePayInfo);
                if (!StringUtils.isEmpty(prePayInfo)) {
                    JSONObject riotObject = new JSONObject(prePayInfo);
                    JSONObject dataObject = riotObject.optJSONObject("data");
                    prepayInfoBean.hasPreVip = (dataObject.optInt("has_previp") == 1);
                    prepayInfoBean.hasCombination = (dataObject.optInt("has_combination") == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return prepayInfoBean;
    }

    public static void saveGoogleEntranceSwitch(Context context, String result) {
        boolean allowShow = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                allowShow = jsonObject.optBoolean("show");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil2.d("GSUtil", "run allowShow: " + allowShow);
        SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("SP_GOOGLE_ACCOUNT_ENTRANCE", allowShow);
    }

    public static String queryUploadTarget(Context context) {
        String result = null;
        String decodeResult = null;

        String uploadTarget = null;
        String delims = "";

        String pkgName = ApiParamBuilder.buildUserGameListJson(context);
        LogUtil2.d("GSUtil", "queryUploadTargetFile uploadNeedInfo: "+pkgName);
        if (TextUtils.isEmpty(pkgName)) {
            return "";
        }
        result = NetUtils.postData("https://api.gamehub.example/" + "libcatch/index", pkgName);
        LogUtil2.d("GSUtil", "queryUploadTargetFile: " + result + " uploadNeedInfo: " + pkgName);
        if (!TextUtils.isEmpty(result)) {
            decodeResult = TextJoiner.join(result, delims, "utf-8");
            uploadTarget = decodeResult;

        }
        LogUtil2.d("GSUtil", "queryUploadTargetFile: " + decodeResult);
        return uploadTarget;
    }

}
