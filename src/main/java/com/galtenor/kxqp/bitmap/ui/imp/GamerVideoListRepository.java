/*
 * Singleton repository that builds form-encoded requests for gamer videos (list paging, lookup by
 * package, like toggling). It runs each request through CallExecutor with 15-second timeouts and
 * returns the resulting ResponseData. getStartPageVideoList chains getVideoList(0) with
 * getRealGamerVideoBean. That step attaches a GaltenorAppInfo to each video bean that has a
 * package name, taking it from the locally known apps or building a new one. getExcellAppInfo then
 * fills it with version, icon, price, subscribe and purchase data from the server bean. The only
 * shared state is the application context and a default error message loaded once at construction.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.CallExecutor;
import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.bean.VideoSubApkInfo;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.util.ABTestUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

/**
 * @des 游戏视频仓库层
 **/
public class GamerVideoListRepository {

    /**
     * Declared volatile so that the double-checked lazy creation in getInstance publishes a fully
     * built instance to other threads.
     */
    private static volatile GamerVideoListRepository mInstance;
    private Context mContext;
    private String mErrorMessage;

    public static GamerVideoListRepository getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RankingRepository.class) {
                if (mInstance == null) {
                    // Keeps the application context, so the singleton holds no Activity; the
                    // context passed on any later call is ignored.
                    mInstance = new GamerVideoListRepository(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private GamerVideoListRepository(Context context) {
        mContext = context;
        mErrorMessage = mContext.getString(R.string.server_wrong);
    }

    /**
     * 视频列表
     * 传入视频ID就是分页，否则带包名就是首页
     * @param startVideoId 起始视频ID
     * @return 列表
     */
    public ResponseData<List<GamerVideoBean>> getVideoList(int startVideoId) {
        ResponseData<List<GamerVideoBean>> responseData = new ResponseData<>();
        responseData.code = 1;
        // Starts as error code 1 with the server_wrong text; the value returned by execute then
        // replaces this object.
        responseData.msg = mErrorMessage;

        FormBody.Builder requestBodyBuilder;
        // Example: 57 sends startVideoId=57 for the next page, while 0 or any negative value sends
        // this app's own package name to get the first page.
        if (startVideoId > 0) {
            requestBodyBuilder = new FormBody.Builder().add("startVideoId", startVideoId + "");
        } else {
            requestBodyBuilder = new FormBody.Builder().add("pkgName", mContext.getPackageName());
        }
        FormBody requestBody = requestBodyBuilder.build();

        CallExecutor callExecutor = new CallExecutor<>(mContext);
        callExecutor.setCall(ApiManager.getInstance().getApiServiceV1(mContext, 15000L, 15000L, "https://gapi.gamehub.example/").getGamerVideoList(requestBody));
        responseData = callExecutor.execute();

        return responseData;
    }

    /**
     * 首页使用包名删选获取视频列表
     * @return 视频列表
     */
    public List<GamerVideoBean> getStartPageVideoList() {
        // Goes through the singleton, which is this same instance once it has been created.
        GamerVideoListRepository instance = getInstance(mContext);
        ResponseData<List<GamerVideoBean>> videoResponse = instance.getVideoList(0);
        List<GamerVideoBean> data = videoResponse.data;
        // A null data list is returned as null without enrichment.
        if (data != null) {
            data = getRealGamerVideoBean(mContext, data);
        }
        return data;
    }

    /**
     * 点赞或取消点赞
     * @param videoId 视频ID
     * @return 返回状态
     */
    public ResponseData likeOrUnlikeVideo(int videoId) {
        ResponseData<Object> responseData = new ResponseData<>();
        responseData.code = 1;
        responseData.msg = mErrorMessage;

        FormBody.Builder requestBodyBuilder = new FormBody.Builder().add("videoId", videoId + "");
        FormBody requestBody = requestBodyBuilder.build();

        CallExecutor callExecutor = new CallExecutor<>(mContext);
        callExecutor.setCall(ApiManager.getInstance().getApiServiceV1(mContext, 15000L, 15000L, "https://gapi.gamehub.example/").likeGamerVideo(requestBody));
        responseData = callExecutor.execute();

        return responseData;
    }

    /**
     * 根据游戏或应用的包名获取其相关视频
     * @param pkgName 包名
     * @return 视频列表
     */
    public ResponseData<List<GamerVideoBean>> getVideoByPkg(String pkgName) {
        ResponseData<List<GamerVideoBean>> responseData = new ResponseData<>();
        responseData.code = 1;
        responseData.msg = mErrorMessage;

        FormBody requestBody = new FormBody.Builder().add("pkg", pkgName).build();

        CallExecutor callExecutor = new CallExecutor<>(mContext);
        callExecutor.setCall(ApiManager.getInstance().getApiServiceV1(mContext, 15000L, 15000L, "https://gapi.gamehub.example/").getGamerVideoListForGame(requestBody));
        responseData = callExecutor.execute();

        return responseData;
    }

    /**
     * The beans are updated in place. Beans with an empty appinfo.pkgName keep galtenorAppInfo
     * unset. Each bean's appinfo must be non-null. If downloaded apps share a package name, the
     * last one wins.
     */
    public List<GamerVideoBean> getRealGamerVideoBean(final Context context, List<GamerVideoBean> list) {
        Map<String, GaltenorAppInfo> localGames = new HashMap<>();
        // The map is rebuilt from InitialData's app list on every call.
        for (GaltenorAppInfo appInfo : InitialData.getInstance(context).getAppInfos()) {
            localGames.put(appInfo.getAppPackageName(), appInfo);
        }
        for (GamerVideoBean bean : list) {
            if (!TextUtils.isEmpty(bean.appinfo.pkgName)) {
                bean.galtenorAppInfo = getExcellAppInfo(localGames, bean.appinfo);
            }
        }
        return list;
    }

    public GaltenorAppInfo getExcellAppInfo(Map<String, GaltenorAppInfo> localGames, VideoSubApkInfo gameBean) {
        // An unknown package gets a new GaltenorAppInfo whose id string is the hash of name plus
        // package; for example, name "A" and package "b" give "Ab".hashCode() = 2113.
        GaltenorAppInfo galtenorAppInfo = localGames.get(gameBean.pkgName);
        if (galtenorAppInfo == null) {
            galtenorAppInfo = new GaltenorAppInfo(mContext, gameBean.pkgName, gameBean.name,
                    null, "", "", "", "7", "" + (gameBean.name + gameBean.pkgName).hashCode(), 0L);
        }
        // Only a size of 0 is filled; a non-numeric apkSize throws inside the try and leaves the
        // size at 0.
        if (galtenorAppInfo.getAppSize() == 0) {
            if (!TextUtils.isEmpty(gameBean.apkSize)) {
                try {
                    galtenorAppInfo.setAppSize(Long.valueOf(gameBean.apkSize));
                } catch (Exception e) {
                }
            }
        }
        galtenorAppInfo.setVersionName(gameBean.version);
        galtenorAppInfo.setIconDownloadPath(gameBean.icon);
        float price;
        try {
            // A null or non-numeric price falls back to 0, which marks the app free; "6.00" gives
            // 6.0 and free is false.
            price = Float.valueOf(gameBean.price);
        } catch (Exception e){
            e.printStackTrace();
            price = 0;
        }
        Log.d("System[",": " + price + "]");
        galtenorAppInfo.free = price == 0;
        galtenorAppInfo.apkFrom = gameBean.apkFrom;
        galtenorAppInfo.isWhite = 1;
        galtenorAppInfo.downloadButtonVisible = gameBean.downloadButtonVisible;
        galtenorAppInfo.hasThirdDomin = gameBean.hasThirdDomin;
        try {
            galtenorAppInfo.appId = gameBean.appId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        galtenorAppInfo.subscribeState = gameBean.subscribe;
        galtenorAppInfo.subscribe = gameBean.subscribe;
        // For links with isOurSelf 1 that have a url and a package, the package name is appended
        // unless the url already ends with it, so repeated calls on the same info add it only
        // once; sourceFromMarket becomes 1 only when market_strategy is 1.
        if (galtenorAppInfo.thirdLink != null && galtenorAppInfo.thirdLink.size() > 0) {
            for (ThirdLink link : galtenorAppInfo.thirdLink) {
                if (link.isOurSelf == 1 && !StringUtils.isEmpty(galtenorAppInfo.appPackageName) && !StringUtils.isEmpty(link.url)) {
                    if (!link.url.endsWith(galtenorAppInfo.appPackageName)) {
                        link.url = link.url + galtenorAppInfo.appPackageName;
                    }
                    link.pkgName = galtenorAppInfo.appPackageName;
                    link.sourceFromMarket = galtenorAppInfo.market_strategy == 1 ? 1 : 0;
                }
            }
        }
        // Only in this variant is the numeric price stored and isBuy derived from the stored
        // AppBuyBean after initData; with no bean, isBuy keeps its previous value.
        if (ABTestUtil.isCK1Version(mContext)) {
            galtenorAppInfo.apkFrom = gameBean.apkFrom;
            galtenorAppInfo.price = price;
            AppBuyBean appBuyBean = AppRepository.getInstance(mContext).getAppBuy(galtenorAppInfo.getAppPackageName());
            if (appBuyBean != null) {
                appBuyBean.initData();
                galtenorAppInfo.isBuy = appBuyBean.isBuy(mContext) ? 1 : 0;
            }
        }
        return galtenorAppInfo;
    }
}
