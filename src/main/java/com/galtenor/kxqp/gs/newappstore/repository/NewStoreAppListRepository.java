/*
 * Serves the store category list and converts server AppInfo records into GaltenorAppInfo entries.
 * getCategoryList posts a RequestCate built from the API info JSON, decrypts the reply with
 * VipUtil.decryptInfo and parses it. getAppList instead calls ServerApi through ApiManager2.
 * convertAppInfoList builds a package-name index of the initial app list, renamed from the app
 * extras, and toGaltenorAppInfo merges each server record into the matching entry or a new one.
 * The singleton's stored application context drives the price and purchase lookups inside
 * toGaltenorAppInfo.
 */
package com.galtenor.kxqp.gs.newappstore.repository;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bitmap.bean.RequestCate;
import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.newappstore.Bean.AppCategory2;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.ResponseData2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton for the store category list and for converting server AppInfo into
 * GaltenorAppInfo.
 */
public class NewStoreAppListRepository {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile NewStoreAppListRepository instance;

    private Context context;
    private Gson gson;

    /**
     * Looked up once by resource name through SwipeResourceUtil; it is the msg of every preset
     * failure result.
     */
    private String serverErrorMessage;

    /**
     * Only the first call's context is used; the application context is stored so that the
     * singleton does not keep an Activity alive.
     */
    public static NewStoreAppListRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (NewStoreAppListRepository.class) {
                if (instance == null) {
                    instance = new NewStoreAppListRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private NewStoreAppListRepository(Context context) {
        this.context = context;
        serverErrorMessage = SwipeResourceUtil.getString(context, "server_wrong");
    }

    private Gson getGson() {
        if (this.gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public ResponseData<List<AppCategory2>> getCategoryList(boolean isDE1) {

        // Preset failure result: code 1, the generic error message and null data. It is returned
        // unless a reply parses.
        ResponseData<List<AppCategory2>> responseData = new ResponseData<>();
        responseData.code = 1;
        responseData.msg = serverErrorMessage;

        //初始化请求参数
        String url, requestDataString;
        RequestCate requestCate;
        url = "https://api.gamestore.example//goneload/catehotmap";
        JSONObject requestParam = VipUtil.getApiInfo(context);
        requestCate = null;
        try {
            // Round-trips the API info JSON through Gson to fill a RequestCate. If that fails,
            // requestCate stays null and its type is not set.
            requestCate = getGson().fromJson(requestParam.toString(), new TypeToken<RequestCate>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("NewStoreAppListRepo", "ex: " + e.getMessage());
        }
        if (requestCate != null) {
            requestCate.setType("cat");
        }

        requestDataString = getGson().toJson(requestCate);
        Log.d("NewStoreAppListRepo", "getCategoryList requestDataString: " + requestDataString);
        isDE1 = false;
        Log.i("NewStoreAppListRepo", "getCategoryList: isDE1 " + isDE1);
        ResponseData2 response = NetUtils.postForResultSecure(url, requestDataString,
                10000,
                10000);
        String rawResponse = null;
        if (response != null) {
            rawResponse = response.data;
            // GSUtil's message replaces the default whenever a response object arrives, even if
            // decoding fails later.
            responseData.msg = GSUtil.getErrorMessage(context, response);
        }
        Log.d("NewStoreAppListRepo", "getCategoryList rawResponse: " + rawResponse);
        if (rawResponse != null)
            do {
                ResponseData response2 = null;
                // Decryption and parsing share one try, so a decryption failure also leaves
                // response2 null. Unlike the compilation request, there is no fallback to the raw
                // text.
                try {
                    //解密网络返回参数
                    String result = VipUtil.decryptInfo(rawResponse);
                    LogUtil2.d("NewStoreAppListRepo", "getCategoryList: decryptResult" + result);
                    Type type = new TypeToken<ResponseData<List<AppCategory2>>>() {
                    }.getType();
                    response2 = getGson().fromJson(result, type);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response2 != null) {
                    // A parsed reply is returned as a whole, so its own code, msg and possibly
                    // null data reach the caller.
                    responseData = response2;
                }
            } while (false);

        return responseData;
    }

    /**
     * Blocking call: one page of a category's apps from the store's category list API (the same
     * request the new store's category pages make, pages from 0). type is the category id; the
     * category name, url type and source type only tell the callers' pages apart and are not sent.
     * Never null: code 0 with the page (possibly empty), or code 1 with the server-error message and
     * null data when the request fails or the id is empty.
     */
    public ResponseData<List<GaltenorAppInfo>> getAppList(int page, int size, String type, String typeId, int styleType, int is_obtain) {
        ResponseData<List<GaltenorAppInfo>> responseData = new ResponseData<>();
        responseData.code = 1;
        responseData.msg = serverErrorMessage;
        if (TextUtils.isEmpty(type)) {
            return responseData;
        }
        try {
            // Any exception from building or running the call is only logged, and the preset
            // failure is returned.
            com.zero.support.core.task.Response<com.galtenor.kxqp.bean.CategoryContentBean> response =
                    com.zero.support.core.api.ApiManager2.create(com.galtenor.kxqp.api.ServerApi.class)
                            .getCategoryGames(type, String.valueOf(page), String.valueOf(size))
                            .execute()
                            .get();
            // A response that is not a success also keeps the preset, with the generic error
            // message rather than the response's own message.
            if (response != null && response.isSuccess()) {
                responseData.code = 0;
                responseData.msg = response.getMessage();
                responseData.data = response.getData() == null ? new ArrayList<>() : response.getData().convert2AppInfo();
            }
        } catch (Exception e) {
            Log.d("NewStoreAppListRepo", "getAppList ex: " + e.getMessage());
        }
        return responseData;
    }

    /**
     * 转换成内部appInfo
     *
     * @param appInfoList 需要转换的列表
     */
    public static com.galtenor.kxqp.gs.appstore.model.ResponseData<List<GaltenorAppInfo>> convertAppInfoList(Context context, List<AppInfo> appInfoList) {
        Map<String, GaltenorAppInfo> appInfoMap = new HashMap<>();
        Map<String, AppExtraBean> allAppExtraMap = new HashMap<>();
        com.galtenor.kxqp.gs.appstore.model.ResponseData<List<GaltenorAppInfo>> allAppExtraListResponseData = new com.galtenor.kxqp.gs.appstore.model.ResponseData<>();
        List<GaltenorAppInfo> resultList = new ArrayList<>();

        // The entries from the initial app list are renamed and then modified in place, so changes
        // reach anything else that holds the same objects.
        List<GaltenorAppInfo> list = InitialData.getInstance(context).getAppInfos();
        List<AppExtraBean> appExtras = AppRepository.getInstance(context).getAllAppExtras();
        for (AppExtraBean extraBean : appExtras) {
            allAppExtraMap.put(extraBean.getPackageName(), extraBean);
        }
        // When an extra has a non-empty apkname, it renames the entry: an extra with apkname "Foo"
        // makes that package's entry show Foo. When two entries share a package name, the last one
        // stays in the index.
        for (GaltenorAppInfo appInfo : list) {
            AppExtraBean bean = allAppExtraMap.get(appInfo.getAppPackageName());
            if (bean != null && !StringUtils.isEmpty(bean.getApkname())) {
                appInfo.setAppName(bean.getApkname());
            }
            appInfoMap.put(appInfo.getAppPackageName(), appInfo);
        }

        // Null or empty input still gives code 0 with an empty list.
        if (!ListUtil.isEmpty(appInfoList)) {
            // Goes through the singleton because toGaltenorAppInfo reads its stored context for
            // the price and purchase flag.
            NewStoreAppListRepository repository = NewStoreAppListRepository.getInstance(context);
            for (AppInfo info : appInfoList) {
                // Records whose package is in the index come back as that same object, so two
                // records for one package put the same instance in the list twice.
                GaltenorAppInfo appInfo = repository.toGaltenorAppInfo(context, appInfoMap, info);
                resultList.add(appInfo);
            }
        }

        allAppExtraListResponseData.data = resultList;
        allAppExtraListResponseData.code = 0;
        return allAppExtraListResponseData;
    }


    /**
     * 转换成内部appInfo
     */
    public GaltenorAppInfo toGaltenorAppInfo(Context context,
                                                   Map<String, GaltenorAppInfo> appInfoMap,
                                                   AppInfo appInfo) {
        // Merges one server record into the local entry for its package, which is modified in
        // place, or into a new entry when none exists. Numeric fields arrive as strings, and parse
        // errors are caught for each of them except versionCode, which throws
        // NumberFormatException to the caller.
        boolean free;
        GaltenorAppInfo result = appInfoMap.get(appInfo.packageName);
        if (result == null) {
            // The fallback id is the hash of name plus package, as text. For example, name "A"
            // with package "b" gives "Ab".hashCode() = 65*31+98 = 2113.
            result = new GaltenorAppInfo(context, appInfo.packageName, appInfo.name, null, "",
                    "", "", "7", (appInfo.name + appInfo.packageName).hashCode() + "", 0L);
        }
        // Size is filled only when the entry has none, so a nonzero local size is kept over the
        // server's.
        if (result.getAppSize() == 0 && !TextUtils.isEmpty(appInfo.size)) {
            try {
                result.setAppSize(Long.valueOf(appInfo.size));
            } catch (Exception ex) {
                LogUtil2.d("NewStoreAppListRepo", "NumberFormatException:" + ex.getMessage());
            }
        }

        if (!TextUtils.isEmpty(appInfo.star)) {
            double star = 0;
            try {
                // An unparsable star still overwrites the old value with 0: "4.5" gives 4.5, but
                // "n/a" gives 0.0.
                star = Double.valueOf(appInfo.star);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result.setStar(star);
        }

        if (!TextUtils.isEmpty(appInfo.versionCode)) {
            result.setVersionCode(Integer.valueOf(appInfo.versionCode));
        }

        result.setIconDownloadPath(appInfo.icon);
        result.setDesc(appInfo.desc);
        // Only a stream value of exactly 1 counts as true.
        result.setStream(appInfo.stream == 1);
        result.setVideo_url(appInfo.video_url);
        result.setScreenshots(appInfo.screenshots);


        try {
            // online and lowgms share one try, so a bad online value also skips lowgms.
            if (!TextUtils.isEmpty(appInfo.online)) {
                result.setOnline(Integer.valueOf(appInfo.online));
            }
            if (!TextUtils.isEmpty(appInfo.lowgms)) {
                result.setLowGms(Integer.valueOf(appInfo.lowgms));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Areas are replaced only by a non-empty list; a null or empty list keeps the previous
        // array.
        if (appInfo.area != null) {
            int size = appInfo.area.size();
            if (size > 0) {
                result.areas = new String[size];
                for (int i = 0; i < size; i++) {
                    result.areas[i] = appInfo.area.get(i);
                }
            }
        }
        if (!TextUtils.isEmpty(appInfo.minsdk)) {
            try {
                int minSdk = Integer.valueOf(appInfo.minsdk);
                // A zero or negative minsdk keeps the previous value.
                if (minSdk > 0) {
                    result.minSdk = minSdk;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        result.minSdkName = appInfo.minsdkName;
        if (!TextUtils.isEmpty(appInfo.gms)) {
            try {
                int gms = Integer.valueOf(appInfo.gms);
                // Only a positive gms changes the flag: 1 gives true, 2 gives false, and 0 leaves
                // it as it was.
                if (gms > 0) {
                    result.gms = (gms == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        result.cpu = appInfo.cpu;

        float price = 0;
        try {
            // A null or unparsable price stays 0 and counts as free; "0.99" gives a paid app.
            price = Float.valueOf(appInfo.price);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // An unparsable id keeps the previous appId.
            result.appId = Integer.valueOf(appInfo.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("System[", ": " + price + "]");
        //是否收费,0免费
        free = (price == 0);
        result.free = free;
        result.downloadButtonVisible = appInfo.downloadButtonVisible;
        result.apkFrom = appInfo.apkFrom;
        // Every entry this method returns has isWhite set to 1.
        result.isWhite = 1;
        result.subscribe = appInfo.subscribe;
        result.subscribeState = appInfo.subscribeState;
        result.hasThirdDomin = appInfo.hasThirdDomin;
        result.appUpdateTime = appInfo.appUpdateTime;
        result.datafinder_game_id = appInfo.datafinder_game_id;
        result.isLy = appInfo.business_type;
        result.game_tag = appInfo.game_tag;
        result.serverVc = appInfo.apk_update_version;
        result.buttonStatus = appInfo.buttonStatus;
        result.buttonText = appInfo.buttonText;
        result.versionName = appInfo.versionName;
        result.featureTags = appInfo.featureTags;
        result.matchPkgName = appInfo.matchPkgName;
        // Price and purchase state are set only when AppConfig.isFlagT holds, and they use the
        // singleton's application context, not the context argument. isBuy is left untouched when
        // there is no AppBuyBean for the package.
        if (AppConfig.isFlagT(this.context)) {
            result.price = price;
            AppBuyBean buy = AppRepository.getInstance(this.context).getAppBuy(result.getAppPackageName());
            if (buy != null) {
                buy.initData();
                result.isBuy = buy.isBuy(this.context) ? 1 : 0;//1已购买，0未购买
            }
        }
        return result;
    }
}
