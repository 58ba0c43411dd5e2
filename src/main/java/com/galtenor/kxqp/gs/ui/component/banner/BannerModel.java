/*
 * Loads the banner configuration on an IO thread and hands the parsed result to a listener on the
 * main thread. When the global switch is on, the text comes from the server or from the cached
 * copy; a server fetch also refreshes that cache. Empty text, or text that fails to parse, falls
 * back to the bundled asset file. Parsing overwrites the ratio, drops unsupported items and
 * normalises jump info. It then attaches a GaltenorAppInfo to each item that has a package name,
 * either looked up in AppRepository or built from the banner data.
 */
package com.galtenor.kxqp.gs.ui.component.banner;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.gs.bean.NewWxConfig;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerBean;
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerItemBean;
import com.galtenor.kxqp.gs.ui.component.common.AssetJsonReader;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class BannerModel {
    /**
     * Ratio used by the constructor that takes no ratio.
     */
    private static float DEFAULT_RATIO = 0.5388889f;
    private float ratio;
    /**
     * While false, loadBanner returns at once and the listener is never called.
     */
    private boolean enabled = true;

    public BannerModel(Context context) {
        this.ratio = DEFAULT_RATIO;
    }

    public BannerModel(Context context, float ratio) {
        this.ratio = ratio;
    }

    public interface OnBannerLoadedListener {
        void onLoaded(BannerBean banner);
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    private NewWxConfig wxConfig = null;

    /**
     * Returns without calling the listener when the listener is null or the model is disabled.
     * Otherwise the listener is posted to the main thread and may receive null when no source
     * yields a bean with at least one item.
     */
    public void loadBanner(final Context context, final boolean fetch,final OnBannerLoadedListener listener) {
        if (listener == null) return;
        if(!enabled) return;

        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String str = null;
                // With the switch off, neither the network nor the cache is read, and the asset
                // config is used.
                if (SwitchConfig.getInstance(context).isSwitcherEnabled()) {
                    // Fetching is skipped for known packages even when fetch is true, so the last
                    // cached text is used instead.
                    if(fetch && !PackageChecker.Companion.getInstance().isKnownPackage(context)){
                        str = fetchBannerList(context);
                    } else {
                        str = getCachedBannerList(context);
                    }
                }
                // Covers a failed fetch, an empty cache and the switch being off.
                if(StringUtils.isEmpty(str)) {
                    str = loadLocalConfig(context);
                }

                // Passing true enables the asset fallback when str is malformed.
                final BannerBean bean = parseBanner(context, str, true);

                ThreadPool.mainThread(new Runnable(){
                    @Override
                    public void run() {
                        listener.onLoaded(bean);
                    }
                });
            }
        });
    }

    /**
     * When a resource named "banner0" resolves to a positive id, every occurrence of the
     * placeholder text in the JSON is replaced with that name. Otherwise the text is returned
     * unchanged.
     */
    public String loadLocalConfig(Context context){
        String result = AssetJsonReader.readAssetText(context, "config/banner_config.json");
        int resId = ResourceUtil2.getResId(context, "banner0");
        if(!StringUtils.isEmpty(result) && resId > 0){
            result = result.replace("collection_banner_placeholder","banner0");
        }
        return result;
    }

    /**
     * Reads the text that fetchBannerList stores under the same file and key; returns "" when
     * nothing has been cached.
     */
    private String getCachedBannerList(Context context){
        String str = "";
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "global_config");
        str = sp.getString("sp_key_banner_list_cache", "");
        return str;
    }

    /**
     * Parses without the asset fallback, so malformed or empty text yields null.
     */
    public BannerBean parseBanner(Context context, String str) {
        return parseBanner(context, str, false);
    }

    /**
     * With assetFallback, malformed text (network or cache) falls back to the bundled asset, as
     * empty text does in loadBanner.
     */
    private BannerBean parseBanner(Context context, String str, boolean assetFallback) {
        BannerBean bean = null;
        try {
            // Empty text skips parsing and leaves bean null, which returns null below. Only an
            // exception triggers the fallback.
            if (!StringUtils.isEmpty(str)) {
                bean = JSON.parseObject(str, BannerBean.class);
            }
        } catch (Exception e) {
            Log.d("BannerModel", "parseBanner failed : " + e.getMessage());
            if (assetFallback) {
                // The retry passes false, so a malformed asset cannot recurse again and returns
                // null instead.
                return parseBanner(context, loadLocalConfig(context), false);
            }
        }

        // Items are checked before filtering, so a bean whose items are all removed by filterItems
        // is still returned, with an empty list.
        if (bean == null || ListUtil.isEmpty(bean.items)) return null;

        // The model's ratio replaces any ratio read from the JSON.
        bean.ratio = ratio;

        filterItems(context, bean.items);

        // Runs after filtering, so only kept items are resolved.
        resolveAppInfos(context,bean);

        return bean;
    }

    /**
     * Removes items in place through the iterator, which avoids a ConcurrentModificationException.
     */
    private void filterItems(Context context, List<BannerItemBean> items){
        if(items == null || items.size() <= 0) return;
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_config");
        // Defaults to true, so the item with id "270" is dropped only when this flag has been
        // stored as false.
        boolean getActivityIconSwitcherEnabled = sp.getBoolean("sp_key_switch_get_activity_icon",true);

        for (Iterator<BannerItemBean> iterator = items.iterator(); iterator.hasNext(); ) {
            final BannerItemBean next = iterator.next();

            // Items without appInfo are removed whatever the switch says.
            boolean defaultImageEnabled = next.appInfo == null ||
                    (!getActivityIconSwitcherEnabled && "270".equals(next.id));

            if (defaultImageEnabled) {
                iterator.remove();
                continue;
            }

            // Mini-program items are removed as well, before their jump info is looked at.
            if ("wxMiniProgram".equals(next.type)) {//微信小程序
                iterator.remove();
                continue;
            }

            if (next.siyuInfo != null) {
                String targetUrl = next.siyuInfo.wx_not_h5;
                String siyuTag = next.siyuInfo.wx_in_h5;
                String key = next.siyuInfo.sy_key;

                // Jump info counts as empty only when all three fields are empty. For example, a
                // non-empty sy_key alone keeps it and retypes the item.
                boolean invalidWxH5Enabled = StringUtils.isEmpty(siyuTag)
                        && StringUtils.isEmpty(targetUrl)
                        && StringUtils.isEmpty(key);
                if (invalidWxH5Enabled) {
                    next.siyuInfo = null;
                } else {
                    next.type = "siyuYunying";
                }
            }
        }
    }

    private void resolveAppInfos(Context context, BannerBean bean){
        if (ListUtil.isEmpty(bean.items)) return ;
        for (BannerItemBean next : bean.items) {
            // Items with appInfo but an empty package name keep a null excAppInfo.
            if (next.appInfo != null && !StringUtils.isEmpty(next.appInfo.apkpkg)) {
                next.appInfo.excAppInfo = resolveExcAppInfo(context, next.appInfo);
            }
        }
    }

    /**
     * A repository entry is reused as-is apart from its button text; only an unknown package gets
     * an object built from the banner data.
     */
    private GaltenorAppInfo resolveExcAppInfo(Context context, BannerItemBean.AppInfo appInfo) {
        GaltenorAppInfo excAppInfo = AppRepository.getInstance(context)
                .getAppByPackage(appInfo.apkpkg);

        if (excAppInfo == null) {
            excAppInfo = buildAppInfo(context, appInfo);
        } else {
            //按当前状态更新按钮文字
            updateButtonText(context, excAppInfo);
        }

        return excAppInfo;
    }

    /**
     * Builds a GaltenorAppInfo from banner data for a package not found in AppRepository. The flag
     * is the hash of package plus name as text, and a null name is concatenated as "null".
     */
    public static GaltenorAppInfo buildAppInfo(Context context, BannerItemBean.AppInfo appInfo) {
        String flag = String.valueOf((appInfo.apkpkg + appInfo.apkname).hashCode());
        String fromPageArea = String.format(Locale.CHINA, "%s(%s)", "启动页", "banner");
        // The stored position is zero-based and is shown one-based, so position 0 gives
        // "banner(1)".
        String fromPageAreaPlacement = String.format(Locale.CHINA, "%s(%d)", "banner", appInfo.position + 1);

        GaltenorAppInfo excInfo = new GaltenorAppInfo(
                context,
                appInfo.apkpkg,
                appInfo.apkname,
                null,
                "",
                "",
                "",
                String.valueOf(7),
                flag,
                0L);

        excInfo.appId = appInfo.appId;
        excInfo.apkFrom = appInfo.apkfrom;
        // Button status 0 shows the download button (1); any other status hides it (0).
        excInfo.downloadButtonVisible = appInfo.buttonStatus == 0 ? 1 : 0;
        excInfo.setIconDownloadPath(appInfo.icon);//应用图标
        excInfo.tag = appInfo.apktag;//应用分类
        excInfo.subscribe = appInfo.isSubscribe;
        excInfo.subscribeState = appInfo.hasSubscribe;
        excInfo.fromPage = "启动页";//来自哪个页面
        excInfo.fromPageArea = fromPageArea;
        excInfo.fromPageAreaPlacement = fromPageAreaPlacement;
        excInfo.free = true;

        // A size of 0 is treated as absent and leaves the constructor's value.
        if(appInfo.apksize != 0) {
            excInfo.size = appInfo.apksize;
        }
        if (!StringUtils.isEmpty(appInfo.apkname)) {
            excInfo.appName = appInfo.apkname;//应用名称
        }

        //传递下载按钮状态和文字
        excInfo.buttonStatus = appInfo.buttonStatus;
        // Copied before updateButtonText, so the server text remains when no state text is
        // computed.
        excInfo.buttonText = appInfo.buttonText;

        //按当前状态更新按钮文字
        updateButtonText(context, excInfo);

        return excInfo;
    }

    /**
     * Overwrites buttonText only when a result with non-null text comes back; otherwise the
     * existing text stays.
     */
    private static void updateButtonText(Context context, GaltenorAppInfo excAppInfo) {
        AppButtonDisplayResult es = RankingItem.getStateNameResult(context, excAppInfo);
        String srcTxt = null;
        if(es != null && (srcTxt = (es.text)) != null) {
            excAppInfo.buttonText = srcTxt;
        }
    }

    /**
     * Runs synchronously on the calling thread, which is the IO thread in loadBanner. Any
     * exception is logged and yields null. Non-empty data is written to the cache that
     * getCachedBannerList reads; an empty or failed response leaves the previous cache in place.
     */
    private String fetchBannerList(Context context) {
        String str = null;
        try {
            Response<String> response = (Response) ApiManager2.create(ServerApi.class)
                    .getBannerList("index","index")
                    .toCall()
                    .execute();
            if (response != null) {
                str = response.getData();
            }
        } catch (Exception e) {
            Log.d("BannerModel", "loadBannerBean failed : " + e.getMessage());
        }

        if(!StringUtils.isEmpty(str)) {
            SharedPrefsHelper sp = SharedPrefsHelper.open(context, "global_config");
            sp.putString3("sp_key_banner_list_cache", str);
        }
        return str;
    }

}
