package com.galtenor.kxqp.gs.util;

import android.content.Context;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.zero.support.core.AppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Sends the app's counted events through StatisticsBuilder: priKey1 is the event code (e.g.
 * 145000), priKey2 the sub-type inside it, stringKey1 the package or extra data, intKey0 the count
 * (1) and the description the event's text. Events the callers name without a code carry the
 * callers' name for them as their description.
 */
public class StatisticsManager2 {

    private static final StatisticsManager2 INSTANCE = new StatisticsManager2();

    private boolean payTracing;

    private StatisticsManager2() {
    }

    public static StatisticsManager2 getInstance() {
        return INSTANCE;
    }

    private static Context appContext(Context context) {
        return context != null ? context : AppContext.getApplication();
    }

    private void send(Context context, int code, int type, String extra, String description) {
        StatisticsBuilder builder = StatisticsBuilder.getInstance().builder()
                .setDescription(description)
                .setIntKey0();
        if (code != 0) {
            builder.setPriKey1(code);
        }
        if (type != 0) {
            builder.setPriKey2(type);
        }
        if (extra != null && !extra.isEmpty()) {
            builder.setStringKey1(extra);
        }
        builder.build(appContext(context));
    }

    private void named(Context context, String name, int type, String extra) {
        send(context, 0, type, extra, name);
    }

    private static String json(Object... keyValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                object.put(String.valueOf(keyValues[i]), keyValues[i + 1] == null ? JSONObject.NULL : keyValues[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        return object.toString();
    }

    // ---- extras ----

    public static String getPkgParam(String pkg) {
        return json("pkg", pkg);
    }

    public static String buildPkgExtra(String pkgs) {
        return json("pkgs", pkgs);
    }

    public static String buildPackageExtra(String pkgs) {
        return buildPkgExtra(pkgs);
    }

    // ---- events with a code ----

    public void reportEvent(Context context, int code, String description) {
        send(context, code, 0, null, description);
    }

    public void reportEvent(Context context, int code, int type, String description) {
        send(context, code, type, null, description);
    }

    public void reportEvent(Context context, int code, String description, int type) {
        send(context, code, type, null, description);
    }

    public void reportEvent(Context context, int code, String description, String extra) {
        send(context, code, 0, extra, description);
    }

    public void reportEvent(Context context, String pkg, int code, int type, String description) {
        send(context, code, type, pkg, description);
    }

    public void reportEvent(Context context, int code, String description, String pkg, int type) {
        send(context, code, type, pkg, description);
    }

    public void reportEvent(Context context, int code, int type, String description, String pkg) {
        send(context, code, type, pkg, description);
    }

    public void report(Context context, int code, String description) {
        reportEvent(context, code, description);
    }

    public void report(Context context, int code, int type, String description) {
        reportEvent(context, code, type, description);
    }

    public void report(Context context, int code, String description, int type) {
        reportEvent(context, code, description, type);
    }

    public void report(Context context, String pkg, int code, int type, String description) {
        reportEvent(context, pkg, code, type, description);
    }

    public void report(Context context, String description) {
        send(context, 0, 0, null, description);
    }

    /**
     * An article was published.
     */
    public void report() {
        named(null, "publishArticle", 0, null);
    }

    public void reportAction(Context context, int code, String description) {
        reportEvent(context, code, description);
    }

    public void reportAction(Context context, String pkg, int code, int type, String description) {
        reportEvent(context, pkg, code, type, description);
    }

    public void reportAction(Context context, int type) {
        named(context, "action", type, null);
    }

    public void reportAction(Context context, int type, String pkg, String bannerId) {
        named(context, "bannerAction", type, json("pkg", pkg, "bannerId", bannerId));
    }

    public void reportActionWithValue(Context context, int code, int type, String value) {
        send(context, code, type, value, null);
    }

    /** The record number reports carry for a ranking: its numeric id, 0 when it has none. */
    public int getRecordId(String rankingId) {
        try {
            return Integer.parseInt(rankingId.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public void recordEvent(Context context, int code, String description) {
        reportEvent(context, code, description);
    }

    public void recordEvent(Context context, int code, int type, String description) {
        reportEvent(context, code, type, description);
    }

    public void recordEvent(Context context, int code, String description, String pkg, int type) {
        reportEvent(context, code, description, pkg, type);
    }

    public void recordEventWithParam(Context context, int code, String description, int type) {
        reportEvent(context, code, description, type);
    }

    public void recordEventWithParam(Context context, int code, String description, String pkg, int type) {
        reportEvent(context, code, description, pkg, type);
    }

    public void reportEventCount(Context context, int code, String description, int type) {
        reportEvent(context, code, description, type);
    }

    public void reportEventCount(Context context, int code, String description, String pkg, int type) {
        reportEvent(context, code, description, pkg, type);
    }

    public void reportAppEvent(Context context, int code, String description, String pkg, int type) {
        reportEvent(context, code, description, pkg, type);
    }

    public void reportEventWithExtra(Context context, int code, String description, String extra) {
        reportEvent(context, code, description, extra);
    }

    public void reportEventWithParam(Context context, int code, int type, String description) {
        reportEvent(context, code, type, description);
    }

    public void reportEventWithType(Context context, int code, int type, String description) {
        reportEvent(context, code, type, description);
    }

    public void reportEventWithValue(Context context, int code, int type, String description) {
        reportEvent(context, code, type, description);
    }

    public void reportEventWithValue(Context context, int code, String description, int type) {
        reportEvent(context, code, description, type);
    }

    public void reportOperation(Context context, int code, int type, String description) {
        reportEvent(context, code, type, description);
    }

    public void reportUserCount(Context context, int code, String description) {
        reportEvent(context, code, description);
    }

    public void sendEvent(Context context, int code, String description) {
        reportEvent(context, code, description);
    }

    public void sendStatistic(Context context, int code, int type, String description) {
        reportEvent(context, code, type, description);
    }

    public void track(Context context, int code, int type, String description) {
        reportEvent(context, code, type, description);
    }

    public void track(Context context, String pkg, int code, int type, String description) {
        reportEvent(context, pkg, code, type, description);
    }

    public void trackClick(Context context, int code, int type, String description, String pkg) {
        reportEvent(context, code, type, description, pkg);
    }

    public void trackEvent(Context context, int code, int type, String description) {
        reportEvent(context, code, type, description);
    }

    public void uploadEvent(Context context, int code, int type, String description) {
        reportEvent(context, code, type, description);
    }

    // The other argument orders the callers use; reportEvent has each of them.
    public void trackClick(Context context, int code, int type, String description) {
        reportEvent(context, code, type, description);
    }

    public void trackEvent(Context context, String pkg, int code, int type, String description) {
        reportEvent(context, pkg, code, type, description);
    }

    public void trackEvent(Context context, int code, String description) {
        reportEvent(context, code, description);
    }

    public void trackEvent(Context context, int code, String description, int type) {
        reportEvent(context, code, description, type);
    }

    public void uploadEvent(Context context, int code, String description) {
        reportEvent(context, code, description);
    }

    public void uploadStatistics(Context context, int code, int type, String description) {
        reportEvent(context, code, type, description);
    }

    public void uploadAction(Context context, int code, String description, int type) {
        reportEvent(context, code, description, type);
    }

    public void uploadActionWithPrice(Context context, int code, String description, String price, int type) {
        send(context, code, type, json("price", price), description);
    }

    public void uploadClick(Context context, int code, int type, String description) {
        reportEvent(context, code, type, description);
    }

    public void reportDownloadError(Context context, int code, int networkType, String description, String data) {
        send(context, code, 0, json("net", networkType, "data", data), description);
    }

    public void reportGamerVideoAction(Context context, int type, int sourceType, int videoId, String description) {
        named(context, description, type, json("sourceType", sourceType, "videoId", videoId));
    }

    public void reportVideoEvent(Context context, int type, int videoType, int videoId, String description) {
        named(context, description, type, json("videoType", videoType, "videoId", videoId));
    }

    // ---- events named by the callers ----

    public void recordAccelerate(Context context, String pkg) {
        named(context, "accelerate", 0, pkg);
    }

    public void recordAreaId(Context context, String areaId) {
        named(context, "areaId", 0, areaId);
    }

    public void recordGameStart(Context context, String pkg) {
        named(context, "gameStart", 0, pkg);
    }

    public void recordGoogleAccount(Context context, String account) {
        named(context, "googleAccount", 0, account);
    }

    public void recordImport(Context context, String pkg, int position) {
        named(context, "import", position, pkg);
    }

    public void recordInstall(Context context, int type, String libName) {
        named(context, "installLib", type, libName);
    }

    public void recordInstall(Context context, String pkg, boolean success) {
        named(context, "install", success ? 1 : 2, pkg);
    }

    public void recordLocalInstall(Context context, String pkg, boolean success) {
        named(context, "localInstall", success ? 1 : 2, pkg);
    }

    public void recordOauthLogin(Context context) {
        named(context, "oauthLogin", 0, null);
    }

    public void recordOutcome(Context context, int type, String pkg) {
        named(context, "installOutcome", type, pkg);
    }

    public void recordSpecial(Context context, String pkg) {
        named(context, "specialInstall", 0, pkg);
    }

    public void recordStatus(Context context, String pkg, int status) {
        named(context, "installStatus", status, pkg);
    }

    public void markPackage(Context context, String pkg) {
        named(context, "markPackage", 0, pkg);
    }

    public void refreshState(Context context) {
        named(context, "payStateRefresh", 0, null);
    }

    public void onAccountPurchased(Context context) {
        named(context, "accountPurchased", 0, null);
    }

    public void onArticleLiked() {
        named(null, "articleLiked", 0, null);
    }

    public void onCommentPublished() {
        named(null, "commentPublished", 0, null);
    }

    public void onLiked() {
        named(null, "liked", 0, null);
    }

    public void trackLike() {
        named(null, "like", 0, null);
    }

    public void onPayFinished() {
        named(null, "payFinished", 0, null);
    }

    public void onPurchaseFailed() {
        named(null, "purchaseFailed", 0, null);
    }

    public void onVipPurchased() {
        named(null, "vipPurchased", 0, null);
    }

    public void loginFail() {
        named(null, "googleLoginFail", 0, null);
    }

    public void loginSuccess() {
        named(null, "googleLoginSuccess", 0, null);
    }

    /**
     * Starts a pay trace; its end is reported once, by the first finish call.
     */
    public synchronized void startPayTrace() {
        payTracing = true;
        named(null, "payStart", 0, null);
    }

    public synchronized void finishPayFailTrace() {
        if (payTracing) {
            payTracing = false;
            named(null, "payFail", 0, null);
        }
    }

    public synchronized void finishPaySuccessTrace() {
        if (payTracing) {
            payTracing = false;
            named(null, "paySuccess", 0, null);
        }
    }

    public void reportRechargeHint() {
        named(null, "rechargeHint", 0, null);
    }

    public void onRadioSelected(Context context, String nodeId) {
        named(context, "nodeSelected", 0, nodeId);
    }

    public void onSwitchStart(Context context) {
        named(context, "nodeSwitchStart", 0, null);
    }

    public void onSwitchEnd(Context context) {
        named(context, "nodeSwitchEnd", 0, null);
    }

    public void reportAccelerateGuideShow(Context context, String pkg) {
        named(context, "accelerateGuideShow", 0, pkg);
    }

    public void setAccelerateGuideShown(Context context, String pkg, boolean shown) {
        named(context, "accelerateGuideShown", shown ? 1 : 2, pkg);
    }

    public void reportAllInstalled(Context context) {
        named(context, "googleServiceInstalled", 0, null);
    }

    public void reportApkDownloadSuccess(Context context, String pkg, String downloadSource, int specialSource) {
        named(context, "apkDownloadSuccess", specialSource, json("pkg", pkg, "source", downloadSource));
    }

    public void reportAppClick(Context context, AppExtraBean extra, String pkg) {
        named(context, "appClick", extra == null ? 0 : extra.getGameService(), pkg);
    }

    public void reportAppClick(Context context, String pkg, int sourceFromMarket, String category, int position, int type, String fromPage) {
        named(context, "appClick", type, json("pkg", pkg, "source", sourceFromMarket, "category", category, "position", position, "from", fromPage));
    }

    public void reportAppEvent(Context context, int type, String pkg) {
        named(context, "appEvent", type, pkg);
    }

    public void reportAppUseTime(Context context, long time) {
        named(context, "appUseTime", 0, String.valueOf(time));
    }

    public void reportAppealGoogleAccount(Context context) {
        named(context, "appealGoogleAccount", 0, null);
    }

    public void reportBannerClick(Context context, String bannerId, int bannerType) {
        named(context, "bannerClick", bannerType, bannerId);
    }

    public void reportBannerClick(Context context, String bannerId, String page, String pkg) {
        named(context, "bannerClick", 0, json("bannerId", bannerId, "page", page, "pkg", pkg));
    }

    public void reportBannerEvent(Context context, int type, String pkg, String bannerId) {
        reportAction(context, type, pkg, bannerId);
    }

    public void reportDownloadEvent(Context context, int type, String pkg, String bannerId) {
        reportAction(context, type, pkg, bannerId);
    }

    public void reportWebDownload(Context context, int type, String pkg, String bannerId) {
        reportAction(context, type, pkg, bannerId);
    }

    public void reportChoice(Context context, int type, String pkg) {
        named(context, "cpuChoice", type, pkg);
    }

    public void reportClick(Context context, int type, String key) {
        named(context, "launchDialogClick", type, key);
    }

    public void reportShow(Context context, int type, String key) {
        named(context, "launchDialogShow", type, key);
    }

    public void reportClick(Context context, String pkg, int sourceFromMarket, String category, int position, int type) {
        named(context, "thirdLinkClick", type, json("pkg", pkg, "source", sourceFromMarket, "category", category, "position", position));
    }

    public void reportDownloadClick(Context context, String pkg, int sourceFromMarket, String category, int position, int type) {
        named(context, "thirdLinkDownload", type, json("pkg", pkg, "source", sourceFromMarket, "category", category, "position", position));
    }

    public void reportThirdLinkClick(Context context, String pkg, int sourceFromMarket, String category, int position, int type) {
        reportClick(context, pkg, sourceFromMarket, category, position, type);
    }

    public void reportThirdLinkClickWithCategory(Context context, String pkg, int sourceFromMarket, String category, int position, int type, int categoryId) {
        named(context, "thirdLinkClick", type, json("pkg", pkg, "source", sourceFromMarket, "category", category, "position", position, "categoryId", categoryId));
    }

    public void reportDownloadClick(Context context, String pkg, String source, int type) {
        named(context, "downloadClick", type, json("pkg", pkg, "source", source));
    }

    public void trackDownload(Context context, String pkg, String source, int type) {
        reportDownloadClick(context, pkg, source, type);
    }

    public void reportCrash(String pkg) {
        named(null, "crash", 0, pkg);
    }

    public void reportGameCrash(String pkg) {
        named(null, "gameCrash", 0, pkg);
    }

    public void reportExposure(Context context, String category, String type, List<String> ids) {
        named(context, type, 0, json("category", category, "ids", ids == null ? null : new JSONArray(ids)));
    }

    public void reportFirstActive(Context context) {
        named(context, "firstActive", 0, null);
    }

    public void reportFreePwdOperation(Context context, int type, String pkg) {
        named(context, "freePwd", type, pkg);
    }

    public void reportGaActionClick(Context context, int type) {
        named(context, "googleAccountAction", type, null);
    }

    public void reportGameLaunch(Context context, String pkg) {
        named(context, "gameLaunch", 0, pkg);
    }

    public void reportGameUseTime(Context context, String pkg, long time) {
        named(context, "gameUseTime", 0, json("pkg", pkg, "time", time));
    }

    public void reportGoogleAccounts(Context context, String accounts) {
        named(context, "googleAccounts", 0, accounts);
    }

    public void reportGoogleAccounts(Context context, int type, String accounts) {
        named(context, "googleAccounts", type, accounts);
    }

    public void reportGpLoginUi(Context context) {
        named(context, "gpLoginUi", 0, null);
    }

    /** A login started from an entrance; from tells which entrance (1: the mine page). */
    public void reportLoginEntrance(Context context, int from, String pkg) {
        named(context, "loginEntrance", from, pkg);
    }

    public void reportInstallFailed(Context context, String pkg) {
        named(context, "installFailed", 0, pkg);
    }

    public void reportInstallSource(Context context, String pkg, int source) {
        named(context, "installSource", source, pkg);
    }

    public void reportNativeLaunch(Context context, String pkg) {
        named(context, "nativeLaunch", 0, pkg);
    }

    public void reportNativeStart(Context context, String pkg, boolean success) {
        named(context, "nativeStart", success ? 1 : 2, pkg);
    }

    public void reportNetworkState(Context context, boolean wifi) {
        named(context, "networkState", wifi ? 1 : 2, null);
    }

    public void reportPackageEvent(Context context, int type, String pkg) {
        named(context, "packageEvent", type, pkg);
    }

    public void reportPageResume(Context context, String page) {
        named(context, "pageResume", 0, page);
    }

    public void reportPageShow(Context context, String page) {
        named(context, "pageShow", 0, page);
    }

    public void reportPaySuccess(Context context) {
        named(context, "paySuccess", 0, null);
    }

    public void reportPluginDownload(Context context) {
        named(context, "pluginDownload", 0, null);
    }

    public void reportPluginDownloadComplete(Context context) {
        named(context, "pluginDownloadComplete", 0, null);
    }

    public void reportPluginDownloadInvalid(Context context) {
        named(context, "pluginDownloadInvalid", 0, null);
    }

    public void reportPluginDownloadStart(Context context, DownBean bean) {
        named(context, "pluginDownloadStart", 0, bean == null ? null : bean.packageName);
    }

    public void reportRegisterGoogleAccount(Context context) {
        named(context, "registerGoogleAccount", 0, null);
    }

    public void reportShortcutEvent(Context context, int type) {
        named(context, "shortcut", type, null);
    }

    public void reportStartFlag(Context context, int type, String flag) {
        named(context, "startFlag", type, flag);
    }

    public void reportStep(Context context, int step) {
        named(context, "googleAccountStep", step, null);
    }

    public void reportUninstall(Context context, String pkg) {
        named(context, "uninstall", 0, pkg);
    }

    public void reportVpnNoticeClicked(Context context, int type, String pkg) {
        named(context, "vpnNoticeClicked", type, pkg);
    }

    public void reportVpnNoticeShown(Context context, int type, String pkg) {
        named(context, "vpnNoticeShown", type, pkg);
    }

    public void sendLog(Context context, String actionJson) {
        named(context, "adAction", 0, actionJson);
    }

    public void startPluginInstall(Context context, String pkg, List<String> packages) {
        named(context, "pluginInstall", 0, json("pkg", pkg, "packages", packages == null ? null : new JSONArray(packages)));
    }

    public void uploadApp(Context context, String pkg, boolean success) {
        named(context, "uploadApp", success ? 1 : 2, pkg);
    }

    public void uploadAreaLaunch(Context context, String pkg) {
        named(context, "areaLaunch", 0, pkg);
    }

    public void report(Context context, int code, String description, String pkg, int type) {
        reportEvent(context, code, description, pkg, type);
    }

    public void reportActionWithId(Context context, String pkg, int code, int type, String description) {
        reportEvent(context, pkg, code, type, description);
    }

    public void reportActionWithType(Context context, int code, int type, String description) {
        reportEvent(context, code, type, description);
    }

    public void reportCategoryClick(Context context, int code, int categoryId, String description) {
        reportEvent(context, code, categoryId, description);
    }

    public void track(Context context, String pkg, String source, int type) {
        reportDownloadClick(context, pkg, source, type);
    }

    public void track(Context context, String pkg, int sourceFromMarket, String category, int position, int type) {
        reportClick(context, pkg, sourceFromMarket, category, position, type);
    }

    public void reportClickWithCategory(Context context, String pkg, int sourceFromMarket, String category, int position, int type, String categoryName) {
        named(context, "thirdLinkClick", type, json("pkg", pkg, "source", sourceFromMarket, "category", category, "position", position, "categoryName", categoryName));
    }

    public void reportDownloadClickWithExtra(Context context, String pkg, String source, int type, String extra) {
        named(context, "downloadClick", type, json("pkg", pkg, "source", source, "extra", extra));
    }

    public void reportDownloadClickWithParam(Context context, String pkg, int type, String param) {
        named(context, "downloadClick", type, json("pkg", pkg, "param", param));
    }

    public void reportEntrance(Context context, String rankingId, String pkg) {
        named(context, "rankingEntrance", 0, json("rankingId", rankingId, "pkg", pkg));
    }

    public void onPaySuccess() {
        named(null, "paySuccess", 0, null);
    }

    public void onPayFailed() {
        named(null, "payFail", 0, null);
    }

    /**
     * Drops a pay trace that will not finish.
     */
    public synchronized void resetPayState() {
        payTracing = false;
    }

    // ---- other names the callers use ----

    public static String getPkgNameReportInfo(String pkg) {
        return getPkgParam(pkg);
    }

    /**
     * The extra for a list of packages: {"pkgs": [..]}.
     */
    public String buildPkgListParams(Context context, JSONArray pkgs) {
        return json("pkgs", pkgs);
    }

    public void reportUserAction(Context context, int code, int type, String description) {
        send(context, code, type, null, description);
    }

    public void reportUserAction(Context context, int code, String description, String extra) {
        send(context, code, 0, extra, description);
    }

    public void reportUserAction(Context context, int code, int type, String description, String pkg) {
        send(context, code, type, pkg, description);
    }

    public void reportUserActionWithPkg(Context context, int code, int type, String description, String pkg) {
        send(context, code, type, pkg, description);
    }

    public void upload(Context context, int code, int type, String description) {
        send(context, code, type, null, description);
    }

    public void reportStatistics(Context context, int code, String description, String extra) {
        send(context, code, 0, extra, description);
    }

    public void reportPageEnter(Context context, String page) {
        named(context, "pageEnter", 0, page);
    }

    public void reportInstall(Context context, String pkg, int type) {
        named(context, "install", type, pkg);
    }

    public void reportOptimalChooseNode(Context context, String nodeId) {
        named(context, "optimalChooseNode", 0, nodeId);
    }

    public void reportAppDownloadStarted(Context context, String pkg, String from, int type) {
        named(context, "appDownloadStarted", type, json("pkg", pkg, "from", from));
    }

    public void reportStartGameConditionDialogShow(Context context, int type, String pkg) {
        named(context, "startGameConditionDialogShow", type, pkg);
    }

    public void reportStartGameConditionDialogClickConfirm(Context context, int type, String pkg) {
        named(context, "startGameConditionDialogClickConfirm", type, pkg);
    }

    /**
     * Events are sent as they are reported, so there is nothing queued to flush.
     */
    public void uploadEvents() {
    }
}
