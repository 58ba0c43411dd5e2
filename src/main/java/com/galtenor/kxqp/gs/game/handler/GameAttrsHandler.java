/*
 * Takes a game-attributes response and writes each package's attributes into a stored
 * AppExtraBean, refreshing the ACL lists along the way, then passes the same request and response
 * to every handler registered after this one. handle2 does the whole job in one call.
 * handlePreStoreMemory2 and handleAfterStoreMemory2 split it in two: storage happens first, and
 * the beans it returns must be handed to the second call, which updates the GameAttributesHelper
 * cache. When the response is not a usable bean, the attributes for the requested apps are read
 * from the app repository instead. Global ACL lists parsed from the response are appended to each
 * package's own ACL lists before AclConfigManager is refreshed for that package.
 */
package com.galtenor.kxqp.gs.game.handler;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.api.response.GameAttrsResponse;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bitmap.RequestBean;
import com.galtenor.kxqp.gs.acl.AclConfigManager;
import com.galtenor.kxqp.gs.acl.VendingConfigManager;
import com.galtenor.kxqp.gs.db.AppStartAppAreaDbUtil;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.util.GameBeanUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameAttrsHandler extends TypeHandler {
    /**
     * Downstream handlers, kept in the order they were added. After this handler finishes, each
     * one receives handle2 with the unchanged request and response.
     */
    private List<TypeHandler> handlers = new ArrayList<>();

    /**
     * The context kept by the superclass is later used for bean storage, repository lookups and
     * ACL refreshes, and its application context is what the cache receives.
     */
    public GameAttrsHandler(Context context) {
        super(context);
    }

    /**
     * Every call appends rather than replacing, so registering several handlers fans the work out
     * to all of them. A handler added twice is also called twice.
     */
    @Override
    public void setNextHandler(TypeHandler handler) {
        handlers.add(handler);
    }

    @Override
    public void handle2(GameAttrsRequest request, GameAttrsResponse response) {
        // This runs on whatever thread the caller uses; the thread is logged because the storage
        // and cache calls below run synchronously on it.
        LogUtil2.i("GameAttrsHandler", "GameAttrsHandler/handle() called with: " +
                "thread = 【" + Thread.currentThread() + "】, " +
                "request = 【" + request + "】, " +
                "response = 【" + response + "】");

        //存储response
        if (GameBeanUtil.isNotNullBean(response)) {
            // Only beans that storeAttrs2 actually saved reach the cache. Null package entries,
            // and installed packages skipped during storage, are not refreshed here.
            List<AppExtraBean> appExtraBeans = storeAttrs2(getContext(), response, extractAppInfos(request));

            // 更新缓存值
            GameAttributesHelper.getInstance().handleAppExtraBeans(appExtraBeans, getContext().getApplicationContext());
        } else if (!request.isNull()) {
            //从数据库取值。
            actionNoResponse2(extractAppInfos(request));
        }

        // Forwarding happens on every path, including when the response is unusable and the
        // request reports isNull, where neither branch above ran. It starts only after the storage
        // and cache calls have returned.
        for (TypeHandler handler : handlers) {
            handler.handle2(request, response);
        }
    }

    /**
     * First half of handle2. It persists the response and returns the saved beans without touching
     * the cache or the downstream handlers.
     */
    public List<AppExtraBean> handlePreStoreMemory2(GameAttrsRequest request, GameAttrsResponse response) {
        LogUtil2.i("GameAttrsHandler", "GameAttrsHandler/handlePreStoreMemory() called with: " +
                "thread = 【" + Thread.currentThread() + "】, " +
                "request = 【" + request + "】, " +
                "response = 【" + response + "】");

        // Starts as an empty list, so callers get an empty, non-null result when the response is
        // not a usable bean.
        List<AppExtraBean> beans = new ArrayList<>();

        //存储response
        if (GameBeanUtil.isNotNullBean(response)) {
            beans = storeAttrs2(getContext(), response, extractAppInfos(request));
        }
        return beans;
    }

    /**
     * Second half of handle2, meant to receive the list returned by handlePreStoreMemory2 for the
     * same request and response. With a usable response it only refreshes the cache from those
     * beans, because storage already happened. Otherwise it falls back to the database for the
     * requested apps. Downstream handlers are always invoked at the end.
     */
    public void handleAfterStoreMemory2(GameAttrsRequest request, GameAttrsResponse response, List<AppExtraBean> appExtraBeans) {
        LogUtil2.i("GameAttrsHandler", "GameAttrsHandler/handleAfterStoreMemory() called with: " +
                "thread = 【" + Thread.currentThread() + "】, " +
                "request = 【" + request + "】, " +
                "response = 【" + response + "】");

        //存储response
        if (GameBeanUtil.isNotNullBean(response)) {
            // 更新缓存值
            GameAttributesHelper.getInstance().handleAppExtraBeans(appExtraBeans, getContext().getApplicationContext());
        } else if (!request.isNull()) {
            //从数据库取值。
            actionNoResponse2(extractAppInfos(request));
        }

        for (TypeHandler handler : handlers) {
            handler.handle2(request, response);
        }
    }

    /**
     * Collects the app infos carried by the request, keeping their order and dropping entries that
     * have none. The result is empty when no entry has one. storeAttrs2 uses that emptiness to
     * decide whether installed packages are skipped, and actionNoResponse2 does nothing on it.
     */
    private List<GaltenorAppInfo> extractAppInfos(GameAttrsRequest request) {
        List<GaltenorAppInfo> list = new ArrayList<>();
        for (GameAttrsRequest.PackageInfo info : request.getPackageInfos()) {
            if (info.getAppInfo() == null) {
                continue;
            }
            list.add(info.getAppInfo());
        }
        return list;
    }

    /**
     * 保存应用属性数据
     *
     * @param response    应用属性
     * @param appInfoList 请求中的应用列表
     */
    private List<AppExtraBean> storeAttrs2(Context context, GameAttrsResponse response, List<GaltenorAppInfo> appInfoList) {
        // Works in two stages. First the optional global ACL is split into common and vip lists.
        // Then each package entry is copied onto its stored bean, its own ACL (if any) is merged
        // with those global lists, and the bean is saved. The returned list holds only the beans
        // saved in this call, in response order.
        LogUtil2.i("GameAttrsHandler", "GameAttrsHandler/storeAttrs() called with: " +
                "thread = 【" + Thread.currentThread() + "】, " +
                "context = 【" + context + "】, " +
                "response = 【" + response + "】, " +
                "appInfoList = 【" + appInfoList + "】");

        // The global common.game and vip.game entries gathered below are later appended to the ACL
        // of every package that carries one. They stay empty if the response has no global ACL or
        // if parsing fails before reaching them.
        List<AppExtraBean> tempList = new ArrayList<>();
        ArrayList<String> commonBypassList = new ArrayList<>();
        ArrayList<String> commonSiList = new ArrayList<>();
        ArrayList<String> commonDlList = new ArrayList<>();
        ArrayList<String> commonSniList = new ArrayList<>();

        ArrayList<String> vipBypassList = new ArrayList<>();
        ArrayList<String> vipSiList = new ArrayList<>();
        ArrayList<String> vipDlList = new ArrayList<>();
        ArrayList<String> vipSniList = new ArrayList<>();

        if (response.getAclGlobal() != null) {
            // JsonUtil.parseAclConfig receives the raw global ACL before the local parse below
            // runs.
            JsonUtil.parseAclConfig(response.getAclGlobal().toString());
            LogUtil2.i("GameAttrsHandler", "GameAttrsHandler/storeAttrs() getAclGlobal = " + response.getAclGlobal());
            try {
                JSONObject aclObj = new JSONObject(response.getAclGlobal().toString());
                // Expected shape:
                // {"common":{"game":{...},"special":{...}},"vip":{"game":{...},"special":{...}}},
                // where each inner object holds bypass_list, si_list, dl_list and sni_list arrays.
                // Every level is optional, and a missing level leaves the matching arrays null.
                JSONObject common = aclObj.optJSONObject("common");
                JSONObject commonSpecial = null;
                if (common != null) {
                    commonSpecial = common.optJSONObject("special");
                }
                JSONArray commonBypassListArray = null;
                JSONArray commonSiListArray = null;
                JSONArray commonDlListArray = null;
                JSONArray commonSniListArray = null;

                JSONArray commonSpecialBypassListArray = null;
                JSONArray commonSpecialSiListArray = null;
                JSONArray commonSpecialDlListArray = null;
                JSONArray commonSpecialSniListArray = null;
                if (common != null) {
                    JSONObject commonGame = common.optJSONObject("game");

                    if (commonGame != null) {
                        commonBypassListArray = commonGame.optJSONArray("bypass_list");
                        commonSiListArray = commonGame.optJSONArray("si_list");
                        commonDlListArray = commonGame.optJSONArray("dl_list");
                        commonSniListArray = commonGame.optJSONArray("sni_list");
                    }
                }

                if (commonSpecial != null) {
                    commonSpecialBypassListArray = commonSpecial.optJSONArray("bypass_list");
                    commonSpecialSiListArray = commonSpecial.optJSONArray("si_list");
                    commonSpecialDlListArray = commonSpecial.optJSONArray("dl_list");
                    commonSpecialSniListArray = commonSpecial.optJSONArray("sni_list");
                }
                // Copies only non-empty strings, so ["a", "", "b"] gives commonBypassList [a, b].
                // The same filtering is repeated for the other three common lists and the four vip
                // lists.
                if (commonBypassListArray != null) {
                    int len = commonBypassListArray.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            String str = commonBypassListArray.optString(i);
                            if (!TextUtils.isEmpty(str)) {
                                commonBypassList.add(str);
                            }
                        }
                    }
                }

                if (commonSiListArray != null) {
                    int len = commonSiListArray.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            String str = commonSiListArray.optString(i);
                            if (!TextUtils.isEmpty(str)) {
                                commonSiList.add(str);
                            }
                        }
                    }
                }

                if (commonDlListArray != null) {
                    int len = commonDlListArray.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            String str = commonDlListArray.optString(i);
                            if (!TextUtils.isEmpty(str)) {
                                commonDlList.add(str);
                            }
                        }
                    }
                }

                if (commonSniListArray != null) {
                    int len = commonSniListArray.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            String str = commonSniListArray.optString(i);
                            if (!TextUtils.isEmpty(str)) {
                                commonSniList.add(str);
                            }
                        }
                    }
                }

                //vip
                JSONObject vip = aclObj.optJSONObject("vip");
                JSONObject vipGame = null;
                JSONObject vipSpecial = null;
                if (vip != null) {
                    vipGame = vip.optJSONObject("game");
                    vipSpecial = vip.optJSONObject("special");
                }
                JSONArray vipBypassListArray = null;
                JSONArray vipSiListArray = null;
                JSONArray vipDlListArray = null;
                JSONArray vipSniListArray = null;

                JSONArray vipSpecialBypassListArray = null;
                JSONArray vipSpecialSiListArray = null;
                JSONArray vipSpecialDlListArray = null;
                JSONArray vipSpecialSniListArray = null;
                if (vipGame != null) {
                    vipBypassListArray = vipGame.optJSONArray("bypass_list");
                    vipSiListArray = vipGame.optJSONArray("si_list");
                    vipDlListArray = vipGame.optJSONArray("dl_list");
                    vipSniListArray = vipGame.optJSONArray("sni_list");
                }

                if (vipSpecial != null) {
                    vipSpecialBypassListArray = vipSpecial.optJSONArray("bypass_list");
                    vipSpecialSiListArray = vipSpecial.optJSONArray("si_list");
                    vipSpecialDlListArray = vipSpecial.optJSONArray("dl_list");
                    vipSpecialSniListArray = vipSpecial.optJSONArray("sni_list");
                }

                if (vipBypassListArray != null) {
                    int len = vipBypassListArray.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            String str = vipBypassListArray.optString(i);
                            if (!TextUtils.isEmpty(str)) {
                                vipBypassList.add(str);
                            }
                        }
                    }
                }

                if (vipSiListArray != null) {
                    int len = vipSiListArray.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            String str = vipSiListArray.optString(i);
                            if (!TextUtils.isEmpty(str)) {
                                vipSiList.add(str);
                            }
                        }
                    }
                }

                if (vipDlListArray != null) {
                    int len = vipDlListArray.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            String str = vipDlListArray.optString(i);
                            if (!TextUtils.isEmpty(str)) {
                                vipDlList.add(str);
                            }
                        }
                    }
                }

                if (vipSniListArray != null) {
                    int len = vipSniListArray.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            String str = vipSniListArray.optString(i);
                            if (!TextUtils.isEmpty(str)) {
                                vipSniList.add(str);
                            }
                        }
                    }
                }

                // The special arrays go to VendingConfigManager as raw JSON, without the
                // empty-string filtering applied to the game lists. Any of them may be null when
                // its key or parent object is absent. Common is refreshed before vip.
                VendingConfigManager.getInstance().refreshList(commonSpecialBypassListArray, commonSpecialDlListArray,
                        commonSpecialSiListArray, commonSpecialSniListArray, context);
                VendingConfigManager.getInstance().refreshVipList(vipSpecialBypassListArray, vipSpecialDlListArray,
                        vipSpecialSiListArray, vipSpecialSniListArray, context);
            } catch (Exception exception) {
                // A malformed global ACL is only logged. Any common or vip entries collected
                // before the failure are still merged into the package ACLs below, and the package
                // loop runs regardless.
                LogUtil2.i("GameAttrsHandler", "GameAttrsHandler/storeAttrs() parse acl exception");
                exception.printStackTrace();
            }
        }
        //保存应用属性
        for (GameAttrsResponse.PkgsBean pkgBean : response.getPkgs()) {
            // A null entry produces no saved bean and no entry in the returned list.
            if (pkgBean == null) {
                continue;
            }
            // Starts from the bean GamePluginUtils returns for this package, so any field this
            // loop does not overwrite keeps that bean's value.
            AppExtraBean bean = GamePluginUtils.getAppExtraBean(context, pkgBean.getPkg(), 0);

            // The skip applies only when the request carried no app infos. An installed package in
            // a response to an empty request is left untouched, but the same package is updated
            // when the request listed apps.
            if (!TextUtils.isEmpty(bean.getInstallPath()) && ListUtil.isEmpty(appInfoList)) {
                //已安装的应用不做更新。
                LogUtil2.d("GameAttrsHandler", "GameAttrsHandler/storeAttrs() ignore native app attribute update because the app already installed within OP pkg = " + pkgBean.getPkg() + ",pkgBean = " + pkgBean);
                continue;
            }

            bean.setApkname(pkgBean.getApkname());
            bean.setStartPosTitle(pkgBean.getStartPosTitle());
            bean.setStartPosContent(pkgBean.getStartPosContent());
            // Resources are stored as a JSON string, or as an empty string when the list is null
            // or empty, so this field is never set to null here.
            if (pkgBean.getResources() != null && pkgBean.getResources().size() > 0) {
                bean.setResources(new Gson().toJson(pkgBean.getResources()));
            } else {
                bean.setResources("");
            }
            bean.setIncompatibleList(pkgBean.getIncompatible());
            bean.setVirtualOrder(pkgBean.getVirtualOrder());
            // The bean's current gms value is passed as the default, so a response value that
            // JsonUtil.optInt cannot read leaves gms unchanged.
            bean.setGms(JsonUtil.optInt(pkgBean.getGms(), bean.getGms()));
            bean.setArea(pkgBean.getArea());
            bean.setGacc(pkgBean.getGacc());
            bean.setExtra(pkgBean.getExtra());
            bean.setTextFeature(pkgBean.getStartup_content());
            bean.setProxyArea(pkgBean.getProxy_area());
            bean.setAccelerate(pkgBean.getAccelerate());
            bean.setIs_zlock(pkgBean.getIs_zlock());
            bean.setDArea(pkgBean.getDArea());

            bean.setServerControlInstallPosition(pkgBean.getServerControlInstallPosition());
            // 游戏是否修改vm的 android_id
            bean.setVmAndroidId(pkgBean.getVmAndroidId());
            // 黑名单IP
            bean.setBlackListIp(pkgBean.getBlackListIp());
            bean.setXArea(pkgBean.getX_area());
            bean.setLocale(pkgBean.getLocale());
            bean.setImsi(pkgBean.getImsi());
            bean.setGameService(pkgBean.getGameService());
            // 是否支持游戏内切换语言
            bean.setSupportChangeLanguage(pkgBean.getSupportChangeLanguage());
            // 是否提示游戏不支持切换语言
            bean.setChangeLanguageNotice(pkgBean.getChangeLanguageNotice());
            // 是否支持横屏、竖屏切换
            bean.setSupportScreenTrans(pkgBean.getSupportScreenTrans());
            bean.setScreenTransFrom(pkgBean.getScreenTransFrom());
            // 对应app的资源下载使用op版本
            bean.setUseOpResource(pkgBean.getUseOpResource());
            // 网络配置
            bean.setNetworkCfg(pkgBean.getNetworkCfg());
            // 隔离包名列表
            bean.setIsolatedPkgs(pkgBean.getIsolatedPkgsList());
            // 游戏加速参数
            bean.setSsParams(pkgBean.getSsParams());
            // 启动入口
            bean.setEntrancesList(pkgBean.getEntrancesList());
            // 悬浮入口
            bean.setFloatingEntrances(pkgBean.floatingEntrances == null ? null : new Gson().toJson(pkgBean.floatingEntrances));
            // 双路方式
            bean.setDualChannel(pkgBean.dualChannel == null ? null : new Gson().toJson(pkgBean.dualChannel));
            // 加速器检测开关
            bean.setAccDetectSwitch(pkgBean.accDetectSwitch);
            // 盗版应用
            bean.setPiracyController(pkgBean.getPiracyController());
            //游戏标签位
            bean.setTagFlag(pkgBean.getTagFlag());
            // Like the setters above, these copy the response values as they are, with no fallback
            // to the stored value.
            bean.setIs_guide_otherpkg(pkgBean.getIs_guide_otherpkg());
            bean.setSandboxType(pkgBean.getSandboxType());
            bean.setFitMinVc(pkgBean.getFitMinVc());
            bean.setIsCheckCrash(pkgBean.getIsCheckCrash());
            bean.setInstallFlag(pkgBean.getInstallFlag());
            bean.setUdpBypassMode(pkgBean.getUdpBypassMode());

            // Packages without their own ACL neither change their stored acl nor trigger an
            // AclConfigManager refresh, so the global lists collected above are not applied to
            // them.
            String gameAcl = pkgBean.getAclGame();
            if (gameAcl != null) {
                LogUtil2.i("GameAttrsHandler", "GameAttrsHandler/storeAttrs() gameAcl pkg = " + pkgBean.getPkg() + ", gameAcl = " + gameAcl);
                // The raw string is stored before the merge below. The later put calls modify only
                // the parsed JSON objects, so the saved acl never contains the appended global
                // entries.
                bean.setAcl(gameAcl);
                // parseAclConfig sees the package ACL on its own, without the global entries.
                JsonUtil.parseAclConfig(gameAcl.toString());
                try {
                    // Uses the same shape as the global ACL. Only the common.game and vip.game
                    // arrays feed the AclConfigManager refresh below.
                    JSONObject aclObj = new JSONObject(gameAcl.toString());
                    JSONObject common = aclObj.optJSONObject("common");
                    JSONObject commonSpecial = null;
                    JSONObject vip = aclObj.optJSONObject("vip");
                    JSONObject gameCfg = null;
                    if (common != null) {
                        gameCfg = common.optJSONObject("game");
                        commonSpecial = common.optJSONObject("special");
                    }

                    JSONArray commonBypassListArray = null;
                    JSONArray commonSiListArray = null;
                    JSONArray commonDlListArray = null;
                    JSONArray commonSniListArray = null;
                    if (gameCfg != null) {
                        commonBypassListArray = gameCfg.optJSONArray("bypass_list");
                        commonSiListArray = gameCfg.optJSONArray("si_list");

                        commonDlListArray = gameCfg.optJSONArray("dl_list");
                        commonSniListArray = gameCfg.optJSONArray("sni_list");
                    }

                    JSONObject vipGame = null;
                    JSONObject vipSpecial = null;
                    JSONArray vipBypassListArray = null;
                    JSONArray vipSiListArray = null;

                    JSONArray vipDlListArray = null;
                    JSONArray vipSniListArray = null;

                    if (vip != null) {
                        vipGame = vip.optJSONObject("game");
                        vipSpecial = vip.optJSONObject("special");
                    }
                    if (vipGame != null) {
                        vipBypassListArray = vipGame.optJSONArray("bypass_list");
                        vipSiListArray = vipGame.optJSONArray("si_list");
                        vipDlListArray = vipGame.optJSONArray("dl_list");
                        vipSniListArray = vipGame.optJSONArray("sni_list");
                    }
                    // Missing arrays become empty ones so the global entries can still be
                    // appended. A package ACL with no game lists therefore ends up with exactly
                    // the global lists.
                    if (commonBypassListArray == null) {
                        commonBypassListArray = new JSONArray();
                    }
                    if (commonSiListArray == null) {
                        commonSiListArray = new JSONArray();
                    }
                    if (commonDlListArray == null) {
                        commonDlListArray = new JSONArray();
                    }
                    if (commonSniListArray == null) {
                        commonSniListArray = new JSONArray();
                    }
                    if (vipBypassListArray == null) {
                        vipBypassListArray = new JSONArray();
                    }
                    if (vipSiListArray == null) {
                        vipSiListArray = new JSONArray();
                    }
                    if (vipDlListArray == null) {
                        vipDlListArray = new JSONArray();
                    }
                    if (vipSniListArray == null) {
                        vipSniListArray = new JSONArray();
                    }

                    // Global entries are appended after the package's own, and duplicates are not
                    // removed. For example, a package bypass_list ["x","y"] with global [y, z]
                    // becomes ["x","y","y","z"].
                    for (String item : commonBypassList) {
                        commonBypassListArray.put(item);
                    }

                    for (String item : commonSiList) {
                        commonSiListArray.put(item);
                    }

                    for (String item : commonDlList) {
                        commonDlListArray.put(item);
                    }

                    for (String item : commonSniList) {
                        commonSniListArray.put(item);
                    }

                    for (String item : vipBypassList) {
                        vipBypassListArray.put(item);
                    }

                    for (String item : vipSiList) {
                        vipSiListArray.put(item);
                    }

                    for (String item : vipDlList) {
                        vipDlListArray.put(item);
                    }

                    for (String item : vipSniList) {
                        vipSniListArray.put(item);
                    }
                    // Arguments are passed in the order bypass, dl, si, sni, the same order used
                    // in the VendingConfigManager calls above, and the lists are refreshed under
                    // this package name. Common is refreshed before vip.
                    AclConfigManager.getInstance().refreshList(context, pkgBean.getPkg(), commonBypassListArray, commonDlListArray,
                            commonSiListArray, commonSniListArray);
                    AclConfigManager.getInstance().refreshVipList(context, pkgBean.getPkg(), vipBypassListArray, vipDlListArray,
                            vipSiListArray, vipSniListArray);
                } catch (Exception e) {
                    // If parsing fails, neither AclConfigManager list is refreshed for this
                    // package. The bean is still saved with its raw acl string.
                    LogUtil2.i("GameAttrsHandler", "GameAttrsHandler/storeAttrs() parse aclPkg exception");
                    e.printStackTrace();
                }
            }
            // Permissions and depend64 are filled after the response fields and before saving, so
            // the stored bean includes them.
            fillPermission(bean, pkgBean.getPermissions());

            //OP Pkg是否依赖判断
            fillDepend64(context, appInfoList, pkgBean, bean);

            // Adding the bean to the result and persisting it happen in the same iteration, so the
            // returned list matches what was written.
            tempList.add(bean);
            GamePluginUtils.saveAppExtraBean(context, bean);
        }

        return tempList;
    }

    /**
     * 由于在请求的时候，发现游戏在请求中失败。此时应从数据库中取。
     */
    private void actionNoResponse2(List<GaltenorAppInfo> appInfoList) {
        // For an empty list the method does nothing at all, including no cache call.
        if (!ListUtil.isEmpty(appInfoList)) {
            List<AppExtraBean> tempList = new ArrayList<>();
            List<String> noDbList = new ArrayList<>();
            for (GaltenorAppInfo galtenorAppInfo : appInfoList) {
                // Each requested package is looked up on its own. Found beans are cached together
                // afterwards, and missing package names are collected.
                AppExtraBean bean = AppRepository.getInstance(getContext()).getAppExtra(galtenorAppInfo.getAppPackageName());
                if (bean == null) {
                    LogUtil2.i("GameAttrsHandler", "GameAttrsHandler/actionNoResponse() no has db " + " pkg" + galtenorAppInfo.getAppPackageName());
                    noDbList.add(galtenorAppInfo.getAppPackageName());
                } else {
                    LogUtil2.i("GameAttrsHandler", "GameAttrsHandler/actionNoResponse() db has " + "pkg" + galtenorAppInfo.getAppPackageName());
                    tempList.add(bean);
                }
            }
            // 更新缓存值
            GameAttributesHelper.getInstance().handleAppExtraBeans(tempList, getContext().getApplicationContext());

            // Receives only the packages that have no stored attributes, and is called after the
            // found ones have been handed to the cache.
            GameAttributesHelper.getInstance().handleGameAttrsTemp2(noDbList);
        }
    }

    /**
     * 根据是否需要检查CPU，设置depend64
     *
     * @param context      上下文
     * @param appInfoList  游戏列表
     * @param pkgBean      网络返回的参数
     * @param appExtraBean 游戏扩展信息
     */
    private void fillDepend64(Context context, List<GaltenorAppInfo> appInfoList, GameAttrsResponse.PkgsBean pkgBean, AppExtraBean appExtraBean) {
        // depend64 changes only when RequestBean decides a CPU check is needed for this package
        // given the requested apps. Otherwise the value from the loaded bean stays.
        boolean isNeedCheckCpu = RequestBean.isNeedCheckCpu(context, pkgBean.getPkg(), appInfoList);
        if (isNeedCheckCpu) {
            // A delyCpu value that JsonUtil.optInt cannot read becomes 0 here, rather than keeping
            // the stored value.
            appExtraBean.setDepend64(JsonUtil.optInt(pkgBean.getDelyCpu(), 0));
        }
    }

    /**
     * Parses the permissions string as a JSON array and converts it through RequestBean and
     * AppStartAppAreaDbUtil. The result is stored as a JSON string, or as "" when the conversion
     * yields null.
     */
    private void fillPermission(AppExtraBean appExtra, String jsonString) {
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            JSONArray permissionsArray = AppStartAppAreaDbUtil.permissionsToJsonArray(RequestBean.parsePermissions(jsonArray));
            appExtra.setPermissions(permissionsArray == null ? "" : permissionsArray.toString());
        } catch (Exception ex) {
            // Input that fails to parse or convert is only logged, and the bean keeps the
            // permissions it had when loaded.
            Log.e("GameAttrsHandler", "fillPermission : ex = [ " + ex + "]");
        }
    }
}
