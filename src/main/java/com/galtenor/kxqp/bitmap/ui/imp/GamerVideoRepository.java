/*
 * Process-wide singleton that posts form requests to a video API for pages of videos, a single
 * video's detail and a package's videos, and turns a video's app data into GaltenorAppInfo
 * objects. Each fetch builds a FormBody, creates an API with 15000 timeouts through ApiManager
 * against one fixed base URL, and returns what ResponseCallExecutor.execute2 yields. attachAppInfo
 * indexes the apps from InitialData by package and calls toAppInfo for every video that names a
 * package; toAppInfo either fills in a known app or builds a new one.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.bean.VideoSubApkInfo;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

public class GamerVideoRepository {
    /**
     * volatile so the double-checked read in getInstance sees a fully built instance.
     */
    private volatile static GamerVideoRepository instance;
    private Context context;
    private String errorMessage;

    /**
     * Only the first call creates the instance, from that call's application context, and contexts
     * passed later are ignored; holding the application context keeps no activity alive.
     */
    public static GamerVideoRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (GamerVideoRepository.class) {
                if (instance == null) {
                    instance = new GamerVideoRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private GamerVideoRepository(Context context) {
        this.context = context;
        // Default error text, read once from resources when the instance is built.
        errorMessage = context.getString(R.string.server_wrong);
    }

    public ResponseData<List<GamerVideoBean>> fetchVideoPage(int startVideoId) {
        ResponseData<List<GamerVideoBean>> responseData = new ResponseData<>();
        responseData.code = 1;
        responseData.msg = errorMessage;

        FormBody formBody;
        // A positive id is sent as startVideoId; zero or a negative id sends only this app's
        // package name, so startVideoId 0 sends pkgName.
        if (startVideoId > 0) {
            formBody = new FormBody.Builder().add("startVideoId", String.valueOf(startVideoId)).build();
        } else {
            String pkgName = context.getPackageName();
            formBody = new FormBody.Builder().add("pkgName", pkgName).build();
        }

        ResponseCallExecutor<List<GamerVideoBean>> executor = new ResponseCallExecutor<>(context);
        executor.setCall(ApiManager.getInstance().createCustomApi(context,
                15000, 15000, "https://api.videos.example/").fetchGamerVideos(formBody));
        return executor.execute2();
    }

    public ResponseData fetchVideoDetail(int videoId) {
        ResponseData responseData = new ResponseData();
        responseData.code = 1;
        responseData.msg = errorMessage;

        FormBody formBody = new FormBody.Builder().add("videoId", String.valueOf(videoId)).build();
        // Same executor pattern as fetchVideoPage, typed for one GamerVideoBean; the untyped
        // ResponseData returned is whatever execute2 yields.
        ResponseCallExecutor<GamerVideoBean> executor = new ResponseCallExecutor<>(context);
        executor.setCall(ApiManager.getInstance().createCustomApi(context,
                15000, 15000, "https://api.videos.example/").fetchGamerVideoDetail(formBody));
        return executor.execute2();
    }

    /**
     * 拉取游戏相关视频列表
     *
     * @param pkg
     * @return
     */
    public ResponseData<List<GamerVideoBean>> fetchVideosForPackage(String pkg) {
        ResponseData<List<GamerVideoBean>> responseData = new ResponseData<>();
        responseData.code = 1;
        responseData.msg = errorMessage;

        FormBody formBody = new FormBody.Builder().add("pkg", pkg).build();
        ResponseCallExecutor<List<GamerVideoBean>> executor = new ResponseCallExecutor<>(context);
        executor.setCall(ApiManager.getInstance().createCustomApi(context,
                15000, 15000, "https://api.videos.example/").fetchPackageVideos(formBody));
        return executor.execute2();
    }

    /**
     * Updates the given list in place and returns the same list. If two local apps share a
     * package, the later one in InitialData wins the map entry. Every video needs a non-null
     * appinfo, and videos whose appinfo package is null or empty keep their galtenorAppInfo
     * unchanged.
     */
    public List<GamerVideoBean> attachAppInfo(Context context, List<GamerVideoBean> gamerVideoBeans) {
        Map<String, GaltenorAppInfo> infoMap = new HashMap<>();
        for (GaltenorAppInfo appInfo : InitialData.getInstance(context).getAppInfos()) {
            infoMap.put(appInfo.getAppPackageName(), appInfo);
        }

        for (GamerVideoBean video : gamerVideoBeans) {
            if (!TextUtils.isEmpty(video.appinfo.pkgName)) {
                video.galtenorAppInfo = toAppInfo(infoMap, video.appinfo);
            }
        }
        return gamerVideoBeans;
    }

    /**
     * An app found in the map is the same object held in InitialData's list, so the fields set
     * below change it there too; otherwise a new app is built from the video's package and name,
     * with an id string taken from the hash of name plus package.
     */
    public GaltenorAppInfo toAppInfo(Map<String, GaltenorAppInfo> appInfoMap, VideoSubApkInfo subApkInfo) {
        GaltenorAppInfo galtenorAppInfo = appInfoMap.get(subApkInfo.pkgName);
        if (galtenorAppInfo == null) {
            galtenorAppInfo = new GaltenorAppInfo(context, subApkInfo.pkgName, subApkInfo.name, null, "",
                    "",
                    "",
                    "7", "" + (subApkInfo.name + subApkInfo.pkgName).hashCode(), 0);
        }
        // The video's apkSize fills the size only when the app has none yet; a value that does not
        // parse as a long is dropped, so "12MB" leaves the size at 0.
        if (galtenorAppInfo.getAppSize() == 0 && !TextUtils.isEmpty(subApkInfo.apkSize)) {
            try {
                galtenorAppInfo.setAppSize(Long.valueOf(subApkInfo.apkSize));
            } catch (Exception e) {
            }
        }
        galtenorAppInfo.setVersionName(subApkInfo.version);
        galtenorAppInfo.setIconDownloadPath(subApkInfo.icon);
        float price = 0;
        // A missing or unparsable price stays 0 and the app is then marked free: "0.00" and "abc"
        // both give free true, while "1.99" gives false.
        try {
            price = Float.valueOf(subApkInfo.price);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("System[", ": " + price + "]");
        galtenorAppInfo.free = price == 0;
        galtenorAppInfo.apkFrom = subApkInfo.apkFrom;
        galtenorAppInfo.isWhite = 1;
        galtenorAppInfo.downloadButtonVisible = subApkInfo.downloadButtonVisible;
        galtenorAppInfo.hasThirdDomin = subApkInfo.hasThirdDomin;
        try {
            galtenorAppInfo.appId = subApkInfo.appId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        galtenorAppInfo.subscribeState = subApkInfo.subscribe;
        galtenorAppInfo.subscribe = subApkInfo.subscribe;
        // For links with isOurSelf == 1 and a non-empty url and package, the package name is
        // appended to the url unless it already ends with it. For example, "a/" with package "p" becomes "a/p".
        if (galtenorAppInfo.thirdLink != null && galtenorAppInfo.thirdLink.size() > 0) {
            for (ThirdLink link : galtenorAppInfo.thirdLink) {
                if (link.isOurSelf == 1) {
                    if (!StringUtils.isEmpty(galtenorAppInfo.appPackageName)) {
                        if (!StringUtils.isEmpty(link.url)) {
                            if (!link.url.endsWith(galtenorAppInfo.appPackageName)) {
                                link.url = link.url + galtenorAppInfo.appPackageName;
                            }
                            link.pkgName = galtenorAppInfo.appPackageName;
                            link.sourceFromMarket = galtenorAppInfo.market_strategy == 1 ? 1 : 0;
                        }
                    }
                }
            }
        }
        // Price and purchase state are filled only when app purchase is enabled; isBuy stays
        // untouched when no purchase record exists for the package.
        if (AppConfig.isAppPurchaseEnabled(context)) {
            galtenorAppInfo.apkFrom = subApkInfo.apkFrom;
            galtenorAppInfo.price = price;
            AppBuyBean appBuy = AppRepository.getInstance(context).getAppBuy(galtenorAppInfo.getAppPackageName());
            if (appBuy != null) {
                appBuy.initData();
                galtenorAppInfo.isBuy = appBuy.isBuy(context) ? 1 : 0;
            }
        }
        return galtenorAppInfo;
    }
}
