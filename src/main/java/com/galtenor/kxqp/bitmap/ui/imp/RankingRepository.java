/*
 * Every request builds a JSON body from VipUtil's api info and posts it through
 * NetUtils.postForResultSecure with two 10000 timeouts. The answer is decrypted with XorCodec and
 * parsed with a Gson created on first use. Parse and network failures are caught and logged, and
 * the caller gets a ResponseData whose code stays 1 with the server-wrong message. Ranking lists
 * take only the first server list and pass each app through convertAppInfo. That method merges
 * server fields into the GaltenorAppInfo that InitialData already holds for the same package, or
 * builds a new one. The single instance keeps only the application context.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bitmap.bean.RequestCate;
import com.galtenor.kxqp.bitmap.bean.RequestList;
import com.galtenor.kxqp.bitmap.bean.ResponseList;
import com.galtenor.kxqp.bitmap.model.AppCategory;
import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.ResponseData2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.task.store.XorCodec;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.split.SplitApkHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches ranking lists and categories from the store API and maps server AppInfo into
 * GaltenorAppInfo.
 */
public class RankingRepository {
    private Context context;
    private Gson gson;
    private String serverWrongMsg;
    /**
     * volatile lets the double-checked creation in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile RankingRepository instance;

    /**
     * Only the first caller's context is used, and only its application context; later calls
     * ignore their argument.
     */
    public static RankingRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (RankingRepository.class) {
                if (instance == null) {
                    instance = new RankingRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private RankingRepository(Context context) {
        this.context = context;
        // Resolved once here; every parse path starts from this message with code 1.
        this.serverWrongMsg = context.getString(R.string.server_wrong);
    }

    private Gson getGson() {
        if (gson == null) gson = new Gson();
        return gson;
    }

    /**
     * Same request, but the response is never written to the rank cache file.
     */
    public ResponseData<List<GaltenorAppInfo>> getRankingList(int appCount,int currentCount,String visiblePackages,boolean showInLaunchPage,String from) {
        return requestRankingList(appCount, currentCount, visiblePackages, showInLaunchPage, false,from);
    }

    public ResponseData<List<GaltenorAppInfo>> requestRankingList(int appCount,int currentCount,String visiblePackages,boolean showInLaunchPage,boolean needCache,String from) {
        RequestList requestBean = null;
        String requestDataString = null;
        String jsonResponseData = null;
        // The api info JSON is turned into a RequestList through Gson, so only keys that match
        // RequestList fields survive before the ranking-specific values are set.
        JSONObject infoJson = VipUtil.getApiInfo(context);

        try {
            String str = infoJson.toString();
            requestBean = getGson().fromJson(str,new TypeToken<RequestList>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("RankingRepository", "ex: " + e.getMessage());
        }

        // If the api info did not parse, none of these fields are set and Gson writes the JSON
        // null literal as the body.
        if (requestBean != null) {
            ArrayList<String> field = new ArrayList<>();
            field.add("all");
            requestBean.setField(field);

            ArrayList<String> id = new ArrayList<>();
            // The visible-packages string is sent whole as the single id entry; it is not split.
            id.add(visiblePackages);
            requestBean.setId(id);

            // page carries appCount and size carries currentCount. For example, getAppList(2, 20,
            // ...) sends page "2" and size "20".
            requestBean.setPage(String.valueOf(appCount));
            requestBean.setType("list");
            requestBean.setPos(showInLaunchPage ? 1 : 0);
            requestBean.setSize(String.valueOf(currentCount));
            requestBean.setAreas(1);

            // supportMulti is set only while SplitApkHelper.fromServer is true; otherwise it keeps
            // the value parsed from the api info.
            if(SplitApkHelper.fromServer) {
                requestBean.setSupportMulti(1);
            }

            requestBean.setControlapi(1);

            if (AppConfig.isDomestic(context)) {
                requestBean.setIsFromDomestic(1);
            }
        }
        requestDataString = getGson().toJson(requestBean);

        String toPost;
        // Only the exact value "mainPage" selects the ServerUrls list endpoint. Any other value,
        // including null, goes to the fixed type-list endpoint.
        if(TextUtils.equals(from, "mainPage")){
            toPost = ServerUrls.goneloadCateListUrl;
        }else{
            toPost = "https://api.store.example/v1/rank/typelist";
        }
        LogUtil2.d("RankingRepository"," requestDataString"+requestDataString);
        ResponseData2 responseData2 = NetUtils.postForResultSecure(toPost,requestDataString,10000,10000);

        if(responseData2 !=null){
            jsonResponseData = responseData2.data;
        }
        // The raw response, as received, is cached under a path built from the same page, size,
        // packages and launch flag.
        if(needCache&& jsonResponseData !=null) {
            File file = new File(PathUtil.getRankCachePath(context, appCount, currentCount, visiblePackages,showInLaunchPage));
            FileUtil.writeToFile(file,jsonResponseData);
        }
        ResponseData<List<GaltenorAppInfo>> response = parseListResponse(jsonResponseData);
        // parseListResponse never returns null, and only a successful parse sets data. So whenever
        // parsing failed but a transport result exists, the generic message is replaced with one
        // derived from that result.
        if (response != null && response.data == null && responseData2 != null) {
            response.msg = GSUtil.getResponseMessage(context, responseData2);
        }
        return response;
    }

    /**
     * On success the server's own code and msg are dropped, and the result carries code 0 from
     * toResponseData.
     */
    public ResponseData<List<GaltenorAppInfo>> parseListResponse(String jsonResponseData) {
        ResponseData<List<GaltenorAppInfo>> response = new ResponseData<>();
        response.code = 1;
        response.msg = serverWrongMsg;
        // falls back to the raw response when decryption fails
        String decryptResult = jsonResponseData;
        if(jsonResponseData !=null){
            //解密
            try {
                decryptResult = XorCodec.decryptPayload(jsonResponseData);
            } catch (Exception e) {
            }

            ResponseData<List<ResponseList>> responseBean = null;
            try {
                Log.d("RankingRepository", String.format("RankingRepository/getListResponseData:" +
                                "thread(%s) decryptResult(%s)",
                        Thread.currentThread().getName(), decryptResult));
                StringUtils.logLong("RankingRepository", decryptResult);
                responseBean = getGson().fromJson(decryptResult, new TypeToken<ResponseData<List<ResponseList>>>() {
                }.getType());
            } catch (Exception e) {
                LogUtil2.e("RankingRepository", "RankingRepository/getAppList:" + e.toString());
            }
            if(responseBean !=null){
                List<ResponseList> list =responseBean.data;
                if(list !=null && list.size()>0){
                    // Only the first ResponseList is used and any further lists are ignored. An
                    // empty or null outer list keeps the default failure response.
                    ResponseList responseList = list.get(0);
                    if(responseList !=null){
                        List<AppInfo> appInfoList = responseList.list;
                        // Runs before conversion, so whatever it sets on the AppInfo list is in
                        // place when convertAppInfo copies fields.
                        GameTypeHelper.addGmsState(context, appInfoList);
                        ResponseData<List<GaltenorAppInfo>> responseData = toResponseData(context, appInfoList);
                        response = responseData;
                    }
                }
            }
        }
        return response;
    }

    /**
     * Uses the from_launch tag, which requestCategories does not add to the body, and sends pos 0.
     */
    public ResponseData<List<AppCategory>> getCategories(){
        String from = "from_launch";
        return requestCategories(false, from);
    }

    /**
     * <p>
     * 不同于getCategories, getCategoriesFrom会影响返回的字段。
     * </p>
     */
    public ResponseData<List<AppCategory>> getCategoriesFrom(String from) {
            // Only "from_detail_activity" changes the body, by adding a from key. Any other value
            // sends the same request as getCategories.
            return requestCategories(false, from);
    }

    /**
     * Unlike the list path, a decryption failure is not retried as plain JSON: it lands in the
     * catch and the default response is returned.
     */
    public ResponseData<List<AppCategory>> requestCategories(boolean showInLaunchPage,String from) {

        AppConfig.getDisplayStyle(context);
        ResponseData<List<AppCategory>> response = new ResponseData<>();
        response.code = 1;
        response.msg = serverWrongMsg;
        String requestDataString = null;
        String jsonResponseData = null;
        String decryptResult = null;
        RequestCate requestBean = null;
        JSONObject infoJson = VipUtil.getApiInfo(context);
        try {
            if (!TextUtils.isEmpty(from)&& from.equals("from_detail_activity")) {
                infoJson.put("from",from);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ResponseData<List<AppCategory>> responseBean = null;
        try {
            String str = infoJson.toString();
            requestBean = getGson().fromJson(str,new TypeToken<RequestCate>() {
            }.getType());

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("RankingRepository", "ex: " + e.getMessage());
        }

        if (requestBean != null) {
            requestBean.setType("cat");
            requestBean.setPos(showInLaunchPage ? 1 : 0);
            requestBean.controlapi = 1;
        }
        requestDataString =getGson().toJson(requestBean);
        Log.d("RankingRepository","getCategoryList requestDataString: "+requestDataString);
        ResponseData2 responseData2 = NetUtils.postForResultSecure("https://api.store.example/rank/type",requestDataString,10000,10000);

        // Once a transport result exists, its message replaces serverWrongMsg, so a failed parse
        // returns code 1 with that message. A successful parse replaces the whole response, server
        // code included.
        if(responseData2 !=null){
            jsonResponseData = responseData2.data;
            response.msg = GSUtil.getResponseMessage(context, responseData2);
        }

        if(jsonResponseData!=null) {
            try {
                //解密
                decryptResult = XorCodec.decryptPayload(jsonResponseData);
                LogUtil2.d("RankingRepository", "getCategoryList: " + decryptResult+" showInLaunchPage:"+ showInLaunchPage);
                responseBean = getGson().fromJson(decryptResult,new TypeToken<ResponseData<List<AppCategory>>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (responseBean != null) {
                response = responseBean;
            }
        }
        return response;
    }

    /**
     * The all-rankings preview: for each asked ranking id its title, icon and first {@code size} apps.
     * Sent as the category request is (the api info plus type), with the ids joined by commas.
     */
    public ResponseData<List<com.galtenor.kxqp.bitmap.bean.ResponsePreview>> getPreviewList(List<String> cateIds, int size) {
        // The body stays the api info JSON with three keys added, instead of passing through a
        // request bean as the other requests do.
        JSONObject infoJson = VipUtil.getApiInfo(context);
        try {
            infoJson.put("type", "preview");
            // Ids are joined with commas, e.g. ["3", "8"] becomes "3,8", and an empty list gives
            // an empty string.
            infoJson.put("cate", TextUtils.join(",", cateIds));
            infoJson.put("size", size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ResponseData2 responseData2 = NetUtils.postForResultSecure("https://api.store.example/rank/preview", infoJson.toString(), 10000, 10000);
        // A missing transport result is passed on as null, so the parser returns its default
        // failure response.
        return parsePreviewResponse(responseData2 == null ? null : responseData2.data);
    }

    /** Code 1 with the server-wrong message unless the answer parses (decrypted, or else as plain JSON). */
    public ResponseData<List<com.galtenor.kxqp.bitmap.bean.ResponsePreview>> parsePreviewResponse(String jsonResponseData) {
        ResponseData<List<com.galtenor.kxqp.bitmap.bean.ResponsePreview>> response = new ResponseData<>();
        response.code = 1;
        response.msg = serverWrongMsg;
        if (jsonResponseData != null) {
            String decryptResult = jsonResponseData;
            try {
                decryptResult = XorCodec.decryptPayload(jsonResponseData);
            } catch (Exception e) {
            }
            // When decryption failed, decryptResult equals the raw text, so the retry parses the
            // same string a second time.
            ResponseData<List<com.galtenor.kxqp.bitmap.bean.ResponsePreview>> parsed = parsePreviewJson(decryptResult);
            if (parsed == null) {
                parsed = parsePreviewJson(jsonResponseData);
            }
            if (parsed != null) {
                response = parsed;
            }
        }
        return response;
    }

    /**
     * Returns null instead of throwing so the caller can fall back to the raw text; Gson also
     * returns null for empty input.
     */
    private ResponseData<List<com.galtenor.kxqp.bitmap.bean.ResponsePreview>> parsePreviewJson(String json) {
        try {
            return getGson().fromJson(json, new TypeToken<ResponseData<List<com.galtenor.kxqp.bitmap.bean.ResponsePreview>>>() {
            }.getType());
        } catch (Exception e) {
            LogUtil2.e("RankingRepository", "RankingRepository/parsePreviewResponse:" + e.toString());
            return null;
        }
    }

    /**
     * Static form used by parseListResponse: the same merge as convertAppInfos, wrapped in a
     * ResponseData with code 0. An empty or null input therefore still counts as success with an
     * empty list.
     */
    public static ResponseData<List<GaltenorAppInfo>> toResponseData(Context context, List<AppInfo> appInfoList) {
        Map<String, GaltenorAppInfo> existAppMapByPkgNames = new HashMap();
        ResponseData<List<GaltenorAppInfo>> resData = new ResponseData<List<GaltenorAppInfo>>();
        List<GaltenorAppInfo> resultList = new ArrayList<>();
        List<GaltenorAppInfo> initAppList = InitialData.getInstance(context).getAppInfos();
        // Known apps are indexed by package name, and if two share a package the later one wins.
        // Converted entries reuse these objects, so conversion updates them in place.
        for (GaltenorAppInfo appInfo : initAppList) {
            existAppMapByPkgNames.put(appInfo.getAppPackageName(), appInfo);
        }
        if (!ListUtil.isEmpty(appInfoList)) {
            RankingRepository instance = RankingRepository.getInstance(context);
            for (AppInfo appInfo : appInfoList) {
                resultList.add(instance.convertAppInfo(existAppMapByPkgNames, appInfo));
            }
        }
        resData.data = resultList;
        resData.code = 0;
        return resData;
    }

    /**
     * Same merge as toResponseData, returning the bare list without a code.
     */
    public List<GaltenorAppInfo> convertAppInfos(List<AppInfo> appInfos) {
        Map<String, GaltenorAppInfo> existAppMapByPkgNames = new HashMap<>();
        List<GaltenorAppInfo> resultList = new ArrayList<>();
        List<GaltenorAppInfo> initAppList = InitialData.getInstance(context).getAppInfos();
        for (GaltenorAppInfo appInfo : initAppList) {
            existAppMapByPkgNames.put(appInfo.getAppPackageName(), appInfo);
        }
        if (!ListUtil.isEmpty(appInfos)) {
            RankingRepository instance = RankingRepository.getInstance(context);
            for (AppInfo appInfo : appInfos) {
                resultList.add(instance.convertAppInfo(existAppMapByPkgNames, appInfo));
            }
        }
        return resultList;
    }

    /**
     * Server values mostly overwrite the stored ones. The exceptions are size, which is kept when
     * already non-zero, and several numeric fields that are set only when they parse and pass
     * their range checks. A reused object keeps its earlier values in those fields.
     */
    public GaltenorAppInfo convertAppInfo(Map<String, GaltenorAppInfo> existAppMapByPkgNames, AppInfo appInfo) {
        double star = 0;
        GaltenorAppInfo galtenorAppInfo = existAppMapByPkgNames.get(appInfo.packageName);
        if (galtenorAppInfo == null) {
            // A new entry gets the fixed "7" argument and an id from the hash of name plus
            // package. For example, name "A" and package "b" give "Ab".hashCode() = 65*31+98 =
            // 2113.
            galtenorAppInfo = new GaltenorAppInfo(context, appInfo.packageName,
                    appInfo.name, null, "", "", "",
                    "7", "" + (appInfo.name + appInfo.packageName).hashCode(), 0);
        }
        if (!StringUtils.isEmpty(appInfo.name)) {
            galtenorAppInfo.setAppName(appInfo.name);
        }
        if (galtenorAppInfo.getAppSize()==0) {
            if(!TextUtils.isEmpty(appInfo.size)) {
                try {
                    // A size string that does not parse is logged, and the size stays 0.
                    galtenorAppInfo.setAppSize(Long.valueOf(appInfo.size));
                } catch (Exception e) {
                    LogUtil2.d("RankingRepository", "NumberFormatException:" + e.getMessage());
                }
            }
        }
        // A star value that is present but does not parse still writes 0, replacing any earlier
        // rating.
        if(!TextUtils.isEmpty(appInfo.star)) {
            try {
                star = Double.valueOf(appInfo.star);
            } catch (Exception e) {
                e.printStackTrace();
            }
            galtenorAppInfo.setStar(star);


        }
        if (!TextUtils.isEmpty(appInfo.versionCode)) {
            // This parse has no catch, so a non-numeric versionCode ends the whole conversion with
            // NumberFormatException.
            galtenorAppInfo.setVersionCode(Integer.valueOf(appInfo.versionCode));
        }
        galtenorAppInfo.setVersionName(appInfo.versionName);
        galtenorAppInfo.setIconDownloadPath(appInfo.icon);
        galtenorAppInfo.setDesc(appInfo.desc);
        galtenorAppInfo.setStream(appInfo.stream==1);
        galtenorAppInfo.setVideo_url(appInfo.video_url);
        galtenorAppInfo.setScreenshots(appInfo.screenshots);
        // Both parses share one try, so an online value that does not parse also skips lowgms.
        try {
            if(!TextUtils.isEmpty(appInfo.online)) {
                galtenorAppInfo.setOnline(Integer.valueOf(appInfo.online));
            }
            if(!TextUtils.isEmpty(appInfo.lowgms)) {
                galtenorAppInfo.setLowGms(Integer.valueOf(appInfo.lowgms));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Areas are copied only when the server list is non-empty; a null or empty list leaves the
        // existing array as it was.
        if (appInfo.area != null) {
            int size = appInfo.area.size();
            if (size > 0) {
                galtenorAppInfo.areas = new String[size];
                for (int i = 0; i != size; ++i) {
                    galtenorAppInfo.areas[i] = appInfo.area.get(i);
                }
            }
        }
        String minsdk = appInfo.minsdk;
        if (!TextUtils.isEmpty(minsdk)) {
            try {
                final int min = Integer.valueOf(minsdk);
                if (min > 0) {
                    galtenorAppInfo.minSdk = min;
                }
            } catch (Exception e) {
                //不应该出现异常，如果出现异常，说明后台返回的数字格式有问题
                e.printStackTrace();
            }
        }
        galtenorAppInfo.minSdkName = appInfo.minsdkName;

        String gmsStr = appInfo.gms;
        // gms is written only for positive values and is true only for 1. For example, "1" gives
        // true, "2" gives false, and "0" leaves the previous value.
        if (!TextUtils.isEmpty(gmsStr)) {
            try {
                final int gms = Integer.valueOf(gmsStr);
                if (gms > 0) {
                    galtenorAppInfo.gms = (gms == 1);
                }
            } catch (Exception e) {
                //不应该出现异常，如果出现异常，说明后台返回的数字格式有问题
                e.printStackTrace();
            }
        }
        galtenorAppInfo.cpu = appInfo.cpu;

        float price = 0F;
        try {
            if(!TextUtils.isEmpty(appInfo.price)) {
                price = Float.valueOf(appInfo.price);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("System[",": " + price + "]");
        // A price that is missing or does not parse stays 0 and marks the app free.
        galtenorAppInfo.free = price == 0F;
        galtenorAppInfo.apkFrom = appInfo.apkFrom;
        galtenorAppInfo.isWhite = 1;
        galtenorAppInfo.downloadButtonVisible = appInfo.downloadButtonVisible;

        galtenorAppInfo.market_isjump = appInfo.market_isjump;
        galtenorAppInfo.market_jumplink = appInfo.market_jumplink;
        galtenorAppInfo.market_strategy = appInfo.market_strategy;
        galtenorAppInfo.gif_image_url = appInfo.gif_image_url;
        galtenorAppInfo.market_show = appInfo.market_show;
        galtenorAppInfo.market_friendimg = appInfo.market_friendimg;
        galtenorAppInfo.market_install_local = appInfo.market_install_local;
        galtenorAppInfo.playCount = appInfo.playCount;
        galtenorAppInfo.thirdLink = appInfo.thirdLink;
        galtenorAppInfo.hasThirdDomin = appInfo.hasThirdDomin;
        galtenorAppInfo.appUpdateTime = appInfo.appUpdateTime;
        galtenorAppInfo.datafinder_game_id = appInfo.datafinder_game_id;
        galtenorAppInfo.game_tag = appInfo.game_tag;
        galtenorAppInfo.isLy = appInfo.business_type;
        galtenorAppInfo.serverVc = appInfo.apk_update_version;
        galtenorAppInfo.buttonText = appInfo.buttonText;
        galtenorAppInfo.buttonStatus = appInfo.buttonStatus;
        galtenorAppInfo.picture = appInfo.picture;

        try {
            // A non-numeric id is logged, and appId keeps its previous value.
            galtenorAppInfo.appId = Integer.parseInt(appInfo.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        galtenorAppInfo.subscribeState = appInfo.subscribeState;
        galtenorAppInfo.subscribe = appInfo.subscribe;
        if (galtenorAppInfo.thirdLink != null && galtenorAppInfo.thirdLink.size() > 0) {
            for (ThirdLink link : galtenorAppInfo.thirdLink) {
                // Own-store links get the package name appended to their url and are tagged with
                // it; sourceFromMarket is 1 only when market_strategy is 1. These ThirdLink
                // objects are the same ones appInfo holds, so the change shows there too.
                if (link.isOurSelf == 1 && !StringUtils.isEmpty(galtenorAppInfo.appPackageName) && !StringUtils.isEmpty(link.url)) {
                    link.url = link.url + galtenorAppInfo.appPackageName;
                    link.pkgName = galtenorAppInfo.appPackageName;
                    link.sourceFromMarket = (galtenorAppInfo.market_strategy ==1)?1:0;
                }
            }
        }

        // Price and bought state are filled in only when AppConfig reports domestic. The bought
        // flag is looked up per package through AppRepository and set to 1 or 0.
        if (AppConfig.isDomestic(context)) {
            galtenorAppInfo.apkFrom = appInfo.apkFrom;
            galtenorAppInfo.price = price;
            AppRepository appRepository = AppRepository.getInstance(context);
            AppBuyBean buyBean =appRepository.getAppBuy(galtenorAppInfo.getAppPackageName());
            if (buyBean != null) {
                buyBean.initData();
                galtenorAppInfo.isBuy = buyBean.isBuy(context) ? 1 : 0;
            }
        }
        galtenorAppInfo.avatarFrame = appInfo.avatarFrame;
        galtenorAppInfo.tag = appInfo.tags;
        galtenorAppInfo.featureTags = appInfo.featureTags;

        galtenorAppInfo.matchPkgName = appInfo.matchPkgName;
        galtenorAppInfo.playGameTime = appInfo.playTime;
        LogUtil2.d("RankingRepository", "getExcellAppInfo appInfo:" + galtenorAppInfo);
        return galtenorAppInfo;
    }
}
