/*
 * Turns a single server AppInfo into a GaltenorAppInfo by merging it into the app already known
 * for its package. getGaltenorAppInfo looks the package up in AppRepository and passes the local
 * entry, or null, to mergeAppInfo. mergeAppInfo overwrites that entry field by field and tags its
 * third-party links. The singleton's application context is used for the price and purchase
 * checks.
 */
package com.galtenor.kxqp.gs.newappstore.repository;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

public class NewStoreRepository {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile NewStoreRepository instance;

    private Context context;

    /**
     * Only the first call's context is used; the application context is kept so that the singleton
     * does not hold an Activity.
     */
    public static NewStoreRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (NewStoreRepository.class) {
                if (instance == null) {
                    instance = new NewStoreRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private NewStoreRepository(Context context) {
        this.context = context;
    }

    /**
     * Returns null only for a null appInfo. Otherwise it returns the local entry updated in place,
     * or a new entry when the package is unknown.
     */
    public static GaltenorAppInfo getGaltenorAppInfo(Context context, AppInfo appInfo) {
        GaltenorAppInfo result = null;
        if (appInfo != null) {
            GaltenorAppInfo redefentAppinfo = AppRepository.getInstance(context).getAppByPackage(appInfo.packageName);
            NewStoreRepository repository = NewStoreRepository.getInstance(context);
            result = repository.mergeAppInfo(context, redefentAppinfo, appInfo);
        }
        return result;
    }

    /**
     * 转换成内部appInfo
     *
     * @param local 数据初始数据
     * @param server      服务器返回的数据
     */
    private GaltenorAppInfo mergeAppInfo(Context context,
                                            GaltenorAppInfo local,
                                            AppInfo server) {
        // Same field rules as NewStoreAppListRepository.toGaltenorAppInfo, but it also sets
        // versionName and copies thirdLink and actUser. It does not parse the app id. Server
        // values overwrite the local entry in place.
        boolean free;
        // All changes below apply directly to the object that AppRepository returned.
        GaltenorAppInfo result = local;
        if (result == null) {
            // The fallback id is the hash of name plus package, as text.
            result = new GaltenorAppInfo(context, server.packageName, server.name, null, "",
                    "", "", "7", (server.name + server.packageName).hashCode() + "", 0L);
        }
        // The server size is used only when the local size is 0.
        if (result.getAppSize() == 0 && !TextUtils.isEmpty(server.size)) {
            try {
                result.setAppSize(Long.valueOf(server.size));
            } catch (Exception ex) {
                LogUtil2.d("NewStoreRepository", "NumberFormatException:" + ex.getMessage());
            }
        }

        if (!TextUtils.isEmpty(server.star)) {
            double star = 0;
            try {
                // An unparsable star still overwrites the old value with 0.0.
                star = Double.valueOf(server.star);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result.setStar(star);
        }

        if (!TextUtils.isEmpty(server.versionCode)) {
            result.setVersionCode(Integer.valueOf(server.versionCode));
        }

        // versionName is passed through with no empty check.
        result.setVersionName(server.versionName);
        result.setIconDownloadPath(server.icon);
        result.setDesc(server.desc);
        result.setStream(server.stream == 1);
        result.setVideo_url(server.video_url);
        result.setScreenshots(server.screenshots);

        try {
            // online and lowgms share one try, so a bad online value also skips lowgms.
            if (!TextUtils.isEmpty(server.online)) {
                result.setOnline(Integer.valueOf(server.online));
            }
            if (!TextUtils.isEmpty(server.lowgms)) {
                result.setLowGms(Integer.valueOf(server.lowgms));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a non-empty area list replaces the previous array.
        if (server.area != null) {
            int size = server.area.size();
            if (size > 0) {
                result.areas = new String[size];
                for (int i = 0; i < size; i++) {
                    result.areas[i] = server.area.get(i);
                }
            }
        }
        if (!TextUtils.isEmpty(server.minsdk)) {
            try {
                int minSdk = Integer.valueOf(server.minsdk);
                // A zero or negative minsdk keeps the previous value.
                if (minSdk > 0) {
                    result.minSdk = minSdk;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        result.minSdkName = server.minsdkName;
        if (!TextUtils.isEmpty(server.gms)) {
            try {
                int gms = Integer.valueOf(server.gms);
                // 1 gives true, 2 gives false, and 0 or below leaves the flag as it was.
                if (gms > 0) {
                    result.gms = (gms == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        result.cpu = server.cpu;

        float price = 0;
        try {
            // A null or unparsable price stays 0, so the app counts as free.
            price = Float.valueOf(server.price);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("System[", ": " + price + "]");
        //是否收费,0免费
        free = (price == 0);
        result.free = free;
        result.downloadButtonVisible = server.downloadButtonVisible;
        result.apkFrom = server.apkFrom;
        result.isWhite = 1;
        result.subscribe = server.subscribe;
        result.hasThirdDomin = server.hasThirdDomin;
        result.appUpdateTime = server.appUpdateTime;
        result.datafinder_game_id = server.datafinder_game_id;
        result.serverVc = server.apk_update_version;
        result.buttonStatus = server.buttonStatus;
        result.buttonText = server.buttonText;
        // Price and purchase state use the singleton's application context and are set only when
        // the flag holds; isBuy is untouched when there is no AppBuyBean.
        if (AppConfig.isFlagT(this.context)) {
            result.price = price;
            AppBuyBean buy = AppRepository.getInstance(this.context).getAppBuy(result.getAppPackageName());
            if (buy != null) {
                buy.initData();
                result.isBuy = buy.isBuy(this.context) ? 1 : 0;//1已购买，0未购买
            }
        }
        // The server's links replace the entry's own links. Each link gets this app's package and
        // sourceFromMarket 1 only when market_strategy is exactly 1, so 2 gives 0. A null list
        // leaves thirdLink null.
        result.thirdLink = server.thirdLink;
        if(result.thirdLink != null){
            for (ThirdLink item : result.thirdLink){
                item.pkgName = result.appPackageName;
                item.sourceFromMarket = result.market_strategy == 1 ? 1 : 0;
            }
        }
        result.actUser = server.actUser;

        return result;
    }
}
