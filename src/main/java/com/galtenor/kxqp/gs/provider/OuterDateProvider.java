/*
 * Acts as a cross-process request endpoint: callers in other processes, such as hosted games,
 * plugins and web pages, invoke ContentProvider.call with a method name, and call() routes each
 * name to one private handler. Each handler reads shared preferences, repositories, A/B flags or
 * server responses and returns its answer in a Bundle. The table operations are stubs, so call()
 * is the only working entry point. Several handlers submit a FutureTask to ThreadPool.io and then
 * block on get(), so the calling binder thread waits for a refresh; others queue a Runnable there
 * and return at once. Many handlers also write preference flags or counters while answering, so
 * repeating a call can change its next answer, and three static fields hold a download debounce
 * and a tip mask for the whole process.
 */
package com.galtenor.kxqp.gs.provider;

import android.accounts.Account;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.ab_builder.config.AbTestConfig;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.BiEventFeatureDisplay;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.bean.BiEventVmCrash;
import com.mibelor.ggspace.main.R;
import com.mibelor.tuivoiceroom.model.impl.room.service.VoiceRoomManager;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.api.CallExecutor;
import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bitmap.model.Entrance;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.community.track.BiEventHelper;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.community.helper.GamesCommunityHelper;
import com.galtenor.kxqp.community.helper.LoginHelper;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.community.model.entity.FriendSate;
import com.galtenor.kxqp.community.model.entity.ImSignature;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.StrangerMsgSate;
import com.galtenor.kxqp.community.model.entity.VoiceTeam;
import com.galtenor.kxqp.gs.abhelper.AbTestAgHelper;
import com.galtenor.kxqp.gs.abhelper.AbTestCouponHelper;
import com.galtenor.kxqp.gs.abhelper.AbTestAFHelper;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.CheckObbVersionUpdateResult;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.GameInnerCouponInfo;
import com.galtenor.kxqp.gs.bean.NewWxConfig;
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.bean.ResourcePosition;
import com.galtenor.kxqp.gs.bean.VersionBean;
import com.galtenor.kxqp.gs.data.FriendRepository;
import com.galtenor.kxqp.gs.data.InstalledAppLoader;
import com.galtenor.kxqp.gs.download.DownloadManager;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.helper.BiReportHelper;
import com.galtenor.kxqp.gs.helper.ChannelHelper;
import com.galtenor.kxqp.gs.helper.PipModeHelper;
import com.galtenor.kxqp.gs.helper.StringListCache;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.launch.function.FloatBallGameChecker;
import com.galtenor.kxqp.gs.main.MainPageConfig;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.accelerate.DualChannelHelper;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.gaccount.GGAccBean;
import com.galtenor.kxqp.gs.ui.gaccount.AccountBean;
import com.galtenor.kxqp.gs.ui.game_mall.bean.RechargeItem;
import com.galtenor.kxqp.gs.ui.medal.helper.DateUtils;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.swipe.DisplayStyleConfig;
import com.galtenor.kxqp.gs.util.GameUtil2;
import com.galtenor.kxqp.gs.util.FeatureUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.HttpUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.zhifu.PaymentChannel;
import com.galtenor.kxqp.gs.zhifu.PaymentProvider;
import com.galtenor.kxqp.im.FighterPushManager;
import com.galtenor.kxqp.im.TeamConfigStore;
import com.galtenor.kxqp.im.ui.VoiceRoomActivity;
import com.galtenor.kxqp.im.entity.FighterRoom;
import com.galtenor.kxqp.im.entity.VoiceRoomInfo;
import com.galtenor.kxqp.netwatch.ReportNetDataService;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.publicnumber.QqPublicNumber;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.task.store.XorCodec;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.util.GsonHolder;
import com.galtenor.kxqp.util.PopupHelper;
import com.galtenor.kxqp.util.WxConfigHelper;
import com.galtenor.kxqp.util.master.MasterUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quick.sdk.passport.domain.DomainFetcher;
import com.zero.support.core.AppContext;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;
import com.zm.floating.core.FloatingLocation;

import io.github.prototypez.service.account.request.LoginRequest;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class OuterDateProvider extends ContentProvider {
    /**
     * Wall-clock time in milliseconds of the last download broadcast sent by downloadApp. It is
     * static, so the two-second debounce covers every call in this process, but it starts again
     * from zero after a process restart.
     */
    public static long lastDownloadTime;
    /**
     * Package of the last broadcast download. Together with lastDownloadTime it suppresses only a
     * repeat of the same package; a different package is sent at once and restarts the window.
     */
    public static String lastDownloadPkg;
    /**
     * In-memory copy of the markVipTips preference mask used by statisticsIntoStatus. A value of 0
     * means it has not been loaded in this process; once it is nonzero, that handler no longer
     * reads or writes the preference.
     */
    public static int vipTipsMark;

    /**
     * Dispatches on the method name and passes arg and extras unchanged to the chosen handler. An
     * unknown name matches no case and gets the empty Bundle created below. A handler that returns
     * null replaces bundle, so for those methods the caller receives null rather than an empty
     * Bundle. The exceptions are queryLib and queryOauthid, which keep the empty default when
     * their handler yields null.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Log.e("OuterDateProvider", "call ........." + method);
        // Default answer. The caller gets it for unknown methods, for handlers that return
        // nothing, and when a handler throws before assigning its own result.
        Bundle bundle = new Bundle();
        try {
            switch (method) {
                case "downloadGoogleApp": {
                    // downloadApp answers 1 when it broadcast the request, 2 when the same package
                    // was asked for again within two seconds, and -1 when the package name or the
                    // context could not be used.
                    int value = downloadApp(arg, extras);
                    bundle.putInt("resultKey", value);
                }
                break;
                case "firstDownloadGoogleAppStatus": {
                    SharedPrefsHelper sp = SharedPrefsHelper.getInstance(getContext(), "data");
                    // Defaults to true when the flag has never been written. No handler in this
                    // provider writes isFirstDownload, so the answer depends only on what other
                    // code stored in the data preferences.
                    boolean firstDownloadGoogleAppStatus = sp.getBoolean("isFirstDownload", true);
                    bundle.putBoolean("firstDownloadGoogleAppStatus", firstDownloadGoogleAppStatus);
                }
                break;
                case "statisticsIntoStatus": {
                    statisticsIntoStatus(extras);
                }
                break;
                case "statisticsInjectJs": {
                    statisticsInjectJs(extras);
                }
                break;
                case "queryLib": {
                    // queryLib yields null only when extras is null; in that case the empty
                    // default is returned instead of null.
                    Bundle retBundle = queryLib(extras);
                    if (retBundle != null) {
                        return retBundle;
                    }
                }
                break;
                case "queryOauthid": {
                    // The login bundle is returned directly, so its keys reach the caller
                    // unwrapped. A null from the SDK falls back to the empty default.
                    Bundle retBundle = queryOauthId();
                    if (retBundle != null) {
                        return retBundle;
                    }
                }
                break;
                case "queryCooperation": {
                    bundle = queryCooperation(extras);
                }
                break;
                case "unlogingoogleaccount": {
                    bundle = queryUnloginGoogleAccount(extras);
                }
                break;
                case "fetchPluginPageFeatures": {
                    bundle = getPluginPageFeatures();
                }
                break;
                case "method_get_abtest_display_style": {
                    bundle = getDisplayStyle();
                }
                break;
                case "method_value_from_master": {
                    // The inner command code defaults to 0 when absent. Codes 0 and 4, and any
                    // other unlisted code, leave the empty default bundle.
                    int cmd = extras.getInt("cmd", 0);
                    switch (cmd) {
                        case 1:
                            bundle = getGameTabIndex();
                            break;
                        case 2:
                            bundle = isDisplayAllGames();
                            break;
                        case 3:
                            bundle = getGtInstallPath();
                            break;
                        case 5:
                            bundle = getAccountCount();
                            break;
                        case 6:
                            bundle = getFloatingBallMessage(extras);
                            break;
                        default:
                            break;
                    }
                }
                break;
                case "QUERY_IF_NEED_JUMPTOGP": {
                    bundle = queryIfNeedJumpToGp(extras);
                }
                break;
                case "method_report_user_action": {
                    bundle = reportUserAction(extras);
                }
                break;
                case "queryStatisticsVersion": {
                    // Evaluated on every call, so a change in the hide-function setting shows up
                    // on the next query without any caching here.
                    boolean hideFunction = FeatureUtil.isHideFunction(getContext());
                    Log.e("OuterDateProvider", "hideFunction:" + hideFunction);
                    bundle = new Bundle();
                    bundle.putBoolean("hideFunction", hideFunction);
                }
                break;
                case "queryUserInfo": {
                    bundle = new Bundle();
                    Context context = getContext();
                    // Each identifier is read fresh from its singleton on every call. Nothing is
                    // cached in the provider, so a change in login or device data shows up on the
                    // next query.
                    String uid = VersionManager.getInstance().getUid();
                    String channelInfo = GameUtil.getIntance().getChannelInfo(context);
                    String deviceId = UserInfoHelper.getInstance().getDeviceId(context);
                    String imei = GameUtil.getIntance().getImei(context);
                    bundle.putString("", channelInfo);
                    bundle.putString("", deviceId);
                    bundle.putString("uid", uid);
                    bundle.putString("rid", UserInfoHelper.getInstance().getUserId(context));
                    bundle.putString("imei", imei);
                }
                break;
                case "method_get_url_white_list":
                    bundle = queryVendingWhiteUrlList(getContext());
                    break;
                case "METHOD_PKG_NEEDS_UPDATE":
                    bundle = queryPkgPluginUpdate(arg, extras);
                    break;
                case "method_web_install_apk":
                    bundle = installFromWebApk(getContext(), extras);
                    break;
                case "METHOD_PKG_GP_CONFIRM":
                    bundle = queryPkgPluginGpConfirm(getContext(), extras);
                    break;
                case "method_query_game_accelerate":
                    bundle = queryWhetherGameAccelerate(arg);
                    break;
                case "method_upload_web_start_gt":
                    bundle = uploadWebStartGt(getContext(), extras);
                    break;
                case "method_check_resume_proxy":
                    bundle = checkResumeProxy(getContext().getApplicationContext(), extras);
                    break;
                case "method_get_riot_accounts":
                    bundle = getRiotAccountList();
                    break;
                case "method_whether_jump_to_browser_2":
                    bundle = whetherToNewBrowser(getContext(), arg);
                    break;
                case "method_jump_to_browser_2":
                    bundle = jumpToBrowser(getContext(), arg);
                    break;
                case "method_get_login_status":
                    bundle = getLoginStatus();
                    break;
                case "method_judge_is_anti_addiction_system_turn_on":
                    bundle = getAntiAddictionSystemSwitch(arg);
                    break;
                case "method_set_assist_email_copy_enabled":
                    bundle = setAssistEmailCopyEnabled();
                    break;
                case "method_get_assist_email_copy_enabled":
                    bundle = getAssistEmailCopyEnabled();
                    break;
                case "method_web_gt_bi_event":
                    bundle = uploadWebGtBiEvent(extras);
                    break;
                case "method_google_account_login_bi_info":
                    bundle = googleAccountLoginBiInfo(getContext().getApplicationContext(), extras);
                    break;
                case "method_query_all_google_account":
                    bundle = queryAllGoogleAccount();
                    break;
                case "method_get_game_mall_url":
                    bundle = getGameMallUrl(arg);
                    break;
                case "method_is_apply_for_account_change":
                    bundle = isApplyForAccountChange(getContext());
                    break;
                case "method_jump_to_qq_customer_service":
                    bundle = jumpToQQCustomerService();
                    break;
                case "method_start_game_but_not_accelerate":
                    bundle = isStartGameWithoutAccelerate(arg);
                    break;
                case "method_game_inner_buy_account_about":
                    bundle = gameInnerBuyAccountAbout(getContext(), extras);
                    break;
                case "method_get_ab_value":
                    bundle = getAbInfo(getContext(), extras);
                    break;
                case "method_get_flow_view_state":
                    bundle = getFlowViewEnable(getContext(), extras);
                    break;
                case "method_game_inner_buy_account_with_coupon":
                    bundle = getGaccCoupon(getContext(), extras);
                    break;
                case "method_game_inner_buy_account_with_coupon_bi":
                    bundle = gameInnerBuyAccountWithCouponBi(getContext(), extras);
                    break;
                case "method_check_background_running_apps":
                    bundle = checkBackgroundApps(getContext(), extras);
                    break;
                case "method_show_buy_google_account":
                    bundle = showBuyGoogleAccount(getContext(), extras);
                    break;
                case "method_show_buy_google_account_info":
                    bundle = getShowFlowBallInfo(getContext(), extras);
                    break;
                case "method_set_state_show_buy_google_account_info":
                    bundle = setShowFlowBallInfo(getContext(), extras);
                    break;
                case "method_float_ball_game_mall_control":
                    bundle = floatBallGameMallControl(getContext(), extras);
                    break;
                case "method_real_name_verify":
                    bundle = realNameVerify(getContext(), extras);
                    break;
                case "method_read_applist":
                    bundle = readAppList(getContext(), extras);
                    break;
                case "method_upload_flowball_click_bi":
                    bundle = uploadFlowBallClickBi(getContext(), extras);
                    break;
                case "method_upload_flowball_page_open_bi":
                    bundle = uploadFlowBallPageOpenBi(getContext(), extras);
                    break;
                case "method_show_pip_mode_tips_dialog_inside_plugin"://插件内是否有使用画中画设置
                    bundle = showPipModeTipsDialog(getContext(), extras);
                    break;
                case "method_switch_ip":
                    bundle = switchIp(getContext(), extras);
                    break;
                case "method_switch_ip_dialog":
                    bundle = switchIpDialog(getContext(), extras);
                    break;
                case "query_im_signature":
                    bundle = queryImSignature(getContext());
                    break;
                case "del_friend":
                    bundle = delFriend(getContext(), arg);
                    break;
                case "add_friend":
                    bundle = addFriend(getContext(), arg);
                    break;
                case "im_block":
                    bundle = imBlock(getContext(), arg);
                    break;
                case "check_friend_state":
                    bundle = checkFriendState(getContext(), arg);
                    break;
                case "trigger_issue_msg":
                    bundle = triggerIssueMsg(getContext(), arg);
                    break;
                case "fetch_stranger_sent_msg_count":
                    bundle = fetchStrangerSentMsgCount(getContext(), arg);
                    break;
                // This case and the other void handlers (bi_event, save_floating_location,
                // method_open_voice_room_or_tab and others) assign nothing, so their callers get
                // the empty default Bundle.
                case "trigger_login_op":
                    triggerLoginOp(getContext());
                    break;
                case "bi_event":
                    biEvent(extras);
                    break;
                case "get_floating_location":
                    bundle = getFloatingLocation(getContext());
                    break;
                case "save_floating_location":
                    saveFloatingLocation(getContext(), extras);
                    break;
                case "method_op_friends_pay_login_state":
                    bundle = opFriendsPayLoginState(getContext(), extras);
                    break;
                case "method_fetch_community":
                    bundle = fetchCommunity(arg);
                    break;
                case "method_open_voice_room_or_tab":
                    openVoiceRoomOrTab(getContext(), arg);
                    break;
                case "method_fetch_floating_entrances":
                    bundle = fetchFloatingEntrances(getContext(), arg);
                    break;
                case "method_detect_switch":
                    bundle = detectSwitch(getContext(), arg);
                    break;
                case "method_fetch_voice_teams":
                    bundle = fetchVoiceTeams(getContext(), extras);
                    break;
                case "method_fetch_voice_team_requirements":
                    bundle = fetchVoiceTeamRequirements(getContext(), arg);
                    break;
                case "method_save_team_checked_requirements":
                    saveTeamCheckedRequirements(extras);
                    break;
                case "get_teams_broadcast_switch":
                    bundle = getTeamsBroadcastSwitch(arg);
                    break;
                case "save_teams_broadcast_switch":
                    saveTeamsBroadcastSwitch(extras);
                    break;
                case "method_open_third_page":
                    openThirdPage(getContext(), arg);
                    break;
                case "method_fetch_dual_channel":
                    bundle = fetchDualChannel(arg);
                    break;
                case "method_check_dual_channel_tip":
                    bundle = checkDualChannelTip(arg);
                    break;
                case "method_sign_dual_channel_tip":
                    signDualChannelTip(arg);
                    break;
                case "method_change_dual_channel":
                    bundle = changeDualChannel(arg);
                    break;
                case "method_fetch_fighter_room":
                    bundle = fetchFighterRoom();
                    break;
                case "method_shown_fighter_room":
                    shownFighterRoom();
                    break;
                case "method_get_backup_domain":
                    bundle = getBackupDomain(getContext(), extras);
                    break;
                case "method_get_whether_need_show_high_line_toast":
                    bundle = getWhetherNeedShowHighLineToast(getContext(), extras);
                    break;
                case "method_get_af2_show_text":
                    bundle = getAf2ShowText(getContext(), extras);
                    break;
                case "method_get_ag3_feature":
                    bundle = getAg3Feature(getContext(), extras);
                    break;
                case "method_get_vip_status":
                    bundle = getVipStatus(getContext(), extras);
                    break;
                case "method_ignore_game_new_version":
                    bundle = ignoreGameNewVersion(getContext(), extras);
                    break;
                case "method_check_open_pip_mode":
                    bundle = checkOpenPipMode(getContext(), extras);
                    break;
                case "method_check_show_display_enhance":
                    bundle = checkShowDisplayEnhance(getContext(), extras);
                    break;
                case "method_get_show_toast_time":
                    bundle = getShowToastTime(getContext(), extras);
                    break;
                case "method_refresh_google_line":
                    bundle = refreshGoogleLine(getContext(), extras);
                    break;
                case "method_report_crash":
                    bundle = reportCrash(getContext(), extras);
                    break;
                case "method_is_login_google":
                    bundle = isLoginGoogle(getContext(), extras);
                    break;
                case "method_disable_netproxy_once":
                    bundle = disableNetProxyOnce(getContext(), extras);
                    break;
                case "method_check_show_crosshair":
                    bundle = checkShowCrossHair(getContext(), extras);
                    break;
                case "method_set_hearthstone_game_server_port":
                    bundle = setHearthstoneGamePort(getContext());
                    break;
                case "method_getApps":
                    bundle = getApps(getContext(), extras);
                    break;
                case "method_getAppExtra":
                    bundle = getAppExtra(getContext(), extras);
                    break;
                case "method_get_anti_addition_for_game":
                    bundle = getAntiAddictionForGame(getContext(), extras);
                    break;
                case "method_get_game_lag_popup":
                    bundle = getGameLagPopup(getContext(), extras);
                    break;
                case "method_get_game_delay":
                    bundle = getGameDelay(getContext(), extras);
                    break;
                case "method_read_and_write_game_lag_popup_cache":
                    bundle = readAndWriteGameLagPopupCache(getContext(), extras);
                    break;
                case "method_fetch_resource_position":
                    bundle = getResourcePosition(getContext(), arg);
                    break;
                case "method_jump_to_wx":
                    bundle = jumpToWx(getContext(), arg, extras);
                    break;
                case "method_oppo_change_google_text":
                    bundle = oppoChangeGoogleText(getContext(), extras);
                    break;
                case "method_is_huawei_remove_app_info":
                    bundle = isHuaweiRemoveAppInfo(getContext(), extras);
                    break;
                case "is_oppo_channel":
                    //oppo渠道
                    bundle = isOppoChannel(getContext(), extras);
                    break;
            }
        } catch (Exception e) {
            // Any Exception from a handler is only logged, including one caused by reading a
            // missing extras Bundle. The method then returns bundle as it stood, usually the empty
            // default, and preference writes made before the throw are not undone.
            e.printStackTrace();
            Log.e("OuterDateProvider", "call error:" + e);
        }
        return bundle;
    }

    /**
     * 返回当前登录状态
     */
    private Bundle getLoginStatus() {
        Bundle bundle = new Bundle();
        // Reads the login state from UserInfoHelper at call time; nothing is cached here.
        bundle.putBoolean("login_status", UserInfoHelper.getInstance().isLogin(getContext()));
        return bundle;
    }

    /**
     * 判断当前游戏是否开启防沉迷系统
     *
     * @param pkg
     * @return
     */
    private Bundle getAntiAddictionSystemSwitch(String pkg) {
        Bundle bundle = new Bundle();
        // An empty or null package returns an empty Bundle, so the caller reads whatever default
        // it passes to getBoolean.
        if (TextUtils.isEmpty(pkg)) {
            return bundle;
        }
        boolean switchStatus = SharedPrefsHelper.getInstance(getContext(), "sp_config").getBoolean("sp_key_anti_addiction_system_switch", false);
        GameType gameType = GameTypeHelper.getGameTypeMap().get(pkg);
        // An app counts as subject to the system unless its game type record exists with a
        // non-null ext whose 0x100000 bit is set. 0x100000 and 1048576 are the same value, so this
        // is a single-bit test. Example: ext 0x100001 has the bit, giving false; a package absent
        // from the type map gives true.
        boolean isAntiAddictionApp = !(gameType != null
                && gameType.getExt() != null
                && (gameType.getExt() & 0x100000) == 1048576);
        LogUtil.d("OuterDateProvider", "getAntiAddictionSystemSwitch: switchStatus::" + switchStatus);
        LogUtil.d("OuterDateProvider", "getAntiAddictionSystemSwitch: isAntiAddictionApp::" + isAntiAddictionApp);
        // All three must hold: the stored global switch is on, the app is not exempted by that
        // bit, and the user has finished real-name verification. A missing switch value counts as
        // off, so the answer then is false.
        boolean enableAntiAddictionSystem = switchStatus && isAntiAddictionApp && UserInfoHelper.getInstance().isFinishRealNameVerify(getContext());
        bundle.putBoolean("", enableAntiAddictionSystem);
        return bundle;
    }

    /**
     * 设置支持协助邮箱复制的标志位
     */
    private Bundle setAssistEmailCopyEnabled() {
        Bundle bundle = new Bundle();
        // Only ever sets the flag to true; no handler in this provider clears it. isSuccess is
        // reported as true without checking the outcome of the write.
        SharedPrefsHelper.getInstance(getContext(), "sp_config").putBoolean("sp_key_is_assist_email_click_enabled", true);
        bundle.putBoolean("isSuccess", true);
        return bundle;
    }

    /**
     * 获取支持协助邮箱复制的标志位
     */
    private Bundle getAssistEmailCopyEnabled() {
        Bundle bundle = new Bundle();
        // Stays false until setAssistEmailCopyEnabled has run at least once in this install.
        boolean enabledFromSp = SharedPrefsHelper.getInstance(getContext(), "sp_config").getBoolean("sp_key_is_assist_email_click_enabled", false);
        LogUtil.d("OuterDateProvider", "getAndSetAssistEmailCopyEnabled: enabledFromSp::" + enabledFromSp);
        bundle.putBoolean("isEnabled", enabledFromSp);
        return bundle;
    }

    /**
     * 获取对应游戏的游戏商城
     *
     * @param pkg
     * @return
     */
    private Bundle getGameMallUrl(String pkg) {
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(pkg)) {
            return bundle;
        }
        // Looks up the mall entrance for the package. When none exists, the bundle stays empty and
        // the first-time flag below is not touched.
        Entrance entrance = GameUtil2.getInstance().getGameMallEntrance(getContext(), pkg);
        if (entrance != null) {
            bundle.putString("url", entrance.url);
            bundle.putString("title", entrance.title);
            SharedPrefsHelper sp = SharedPrefsHelper.getInstance(getContext(), "initial_floating_ball_msg");
            // Clearing sp_key_first_time_show_game_mall here is what makes getFloatingBallMessage
            // stop reporting isFirstShowGameMall. The flag is global, so one successful mall
            // lookup for any package ends that hint for all packages.
            if (sp.getBoolean("sp_key_first_time_show_game_mall", true)) {
                sp.putBoolean("sp_key_first_time_show_game_mall", false);
            }
        }
        return bundle;
    }

    /**
     * 返回是否申请了账号变更
     */
    private Bundle isApplyForAccountChange(Context context) {
        Bundle bundle = new Bundle();
        SharedPrefsHelper sp = SharedPrefsHelper.getInstance(context, "sp_config");
        // Defaults to false when no account change was ever recorded.
        boolean isApplyForAccountChange = sp.getBoolean("sp_key_is_apply_for_account_change", false);
        bundle.putBoolean("is_apply_for_account_change", isApplyForAccountChange);
        return bundle;
    }

    /**
     * 跳转到qq客服
     */
    private Bundle jumpToQQCustomerService() {
        Bundle bundle = new Bundle();
        // The stored key defaults to an empty string when nothing was saved and is passed to
        // QqPublicNumber as is. success reports whatever openQqConnect returned; this method adds
        // no check of its own.
        String qgk = SharedPrefsHelper.getInstance(getContext(), "sp_total_info").getString("google_account_sell_qq_qgk", "");
        Log.d("OuterDateProvider", "jumpToQQCustomerService: qgk::" + qgk);
        QqPublicNumber qqHelper = new QqPublicNumber();
        boolean success = qqHelper.openQqConnect(getContext(), qgk);
        bundle.putBoolean("success", success);
        return bundle;
    }

    /**
     * 是否启动游戏但不加速
     *
     * @param pkg
     * @return
     */
    private Bundle isStartGameWithoutAccelerate(String pkg) {
        Bundle bundle = new Bundle();
        boolean switchConfig = SharedPrefsHelper.getInstance(getContext(), "sp_config").getBoolean("sp_key_start_game_but_not_accelerate", false);
        boolean antiAddictionSwitch = SharedPrefsHelper.getInstance(getContext(), "sp_config").getBoolean("sp_key_anti_addiction_system_switch", false);
        // The forbidden set may be absent from preferences. A null or empty set makes
        // isAccelerateApp false, and so the final answer false.
        Set<String> stringSet = SharedPrefsHelper.getInstance(getContext(), "sp_config").getStringSet("sp_key_forbidden_accelerate_game", null);
        boolean isAccelerateApp = stringSet != null && stringSet.size() > 0 && stringSet.contains(pkg);
        Log.d("OuterDateProvider", "isStartGameWithoutAccelerate: switchConfig:" + switchConfig + ",isAccelerateApp:" + isAccelerateApp + ",UserInfoHelper." +
                "getInstance().isFinishRealNameVerify(getContext()):" + UserInfoHelper.getInstance().isFinishRealNameVerify(getContext()));
        // True only when the start-without-accelerate switch is on, the package is in the
        // forbidden set, the anti-addiction switch is on, and the user has not finished real-name
        // verification. Example: a verified user gets false here whatever the other three values
        // are.
        boolean realSwitch = switchConfig && isAccelerateApp && !UserInfoHelper.getInstance().isFinishRealNameVerify(getContext()) && antiAddictionSwitch;
        bundle.putBoolean("switchConfig", realSwitch);
        return bundle;
    }

    /**
     * 游戏内购买账号相关信息
     *
     * @param context
     * @param extras
     * @return
     */
    private Bundle gameInnerBuyAccountAbout(Context context, Bundle extras) {
        Bundle bundle = new Bundle();
        if (extras != null) {
            // The request code selects one of six actions: 1 and 2 ask whether to show an account
            // dialog, 3 and 4 raise the matching show counter and report a dialog show, and 5 and
            // 6 report a button click. Any other code, including the default 0, and a null extras
            // return the empty Bundle.
            int riotGameInnerAccountDialog = extras.getInt("key_game_inner_show_riot_dialog_about", 0);
            LogUtil.d("OuterDateProvider", "gameInnerBuyAccountAbout: extra:" + extras);
            //riot账号弹窗
            if (riotGameInnerAccountDialog == 1
                    && GSUtil.isGameProcessForeground(context)
                    && GoogleAccountHelper.getInstance(context).isBuyAccountEnabled()) {
                // Showing is allowed while the stored count is below 3. With no key in the result
                // the caller should treat the answer as false, so the dialog is offered at most
                // three times as long as code 4 is sent after each showing.
                int riotTimes = SharedPrefsHelper.getInstance(context, "sp_total_info").getInt("sp_key_game_inner_login_riot_account_page_show_buy_google_times", 0);
                LogUtil.d("OuterDateProvider", "gameInnerBuyAccountAbout: Rito time:" + riotTimes);
                if (riotTimes < 3) {
                    //告诉游戏，显示riot弹窗就行了
                    bundle.putBoolean("key_game_inner_show_to_dialog", true);
                }
            }
            //谷歌账号弹窗，且当前没有插件google账号
            else if (riotGameInnerAccountDialog == 2
                    && GSUtil.isGameProcessForeground(context)
                    && GoogleAccountHelper.getInstance(context).isBuyAccountEnabled()
                    && !GSUtil.isUsingPluginGoogleAccount(context)
                    && GSUtil.getAccountCount(getContext()) <= 0) {
                // Reached only when no plugin account is in use and GSUtil counts no accounts, so
                // users who already have an account do not get this dialog. Its own counter is
                // capped at 3 in the same way as in code 1, and code 3 raises it.
                int googleTimes = SharedPrefsHelper.getInstance(context, "sp_total_info").getInt("sp_key_game_inner_login_google_account_page_show_buy_google_times", 0);
                LogUtil.d("OuterDateProvider", "gameInnerBuyAccountAbout: Google  time:" + googleTimes);
                if (googleTimes < 3) {
                    //告诉游戏，显示谷歌账号弹窗
                    bundle.putBoolean("key_game_inner_show_to_dialog", true);
                }
            }
            //增加谷歌账号弹窗显示次数
            else if (riotGameInnerAccountDialog == 3) {
                // Increments stop once the counter reaches 3, so repeated reports cannot push it
                // past the cap. The dialog-show event is still reported on every call.
                int googleTimes = SharedPrefsHelper.getInstance(context, "sp_total_info").getInt("sp_key_game_inner_login_google_account_page_show_buy_google_times", 0);
                LogUtil.d("OuterDateProvider", "gameInnerBuyAccountAbout: increase Google time:" + googleTimes);
                if (googleTimes < 3) {
                    SharedPrefsHelper.getInstance(context, "sp_total_info").putInt(
                            "sp_key_game_inner_login_google_account_page_show_buy_google_times", googleTimes + 1);
                }
                //埋点相关
                BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
                biEventDialogShow.dialog_name = "";
                biEventDialogShow.current_page = "";
                biEventDialogShow.dialog_type = "";
                BiReportHelper.getInstance().reportDialogShow(biEventDialogShow);
            }
            //增加riot弹窗显示次数
            else if (riotGameInnerAccountDialog == 4) {
                // Same capped increment as code 3, but for the counter that code 1 reads; the
                // dialog-show event is always sent afterwards.
                int riotTimes = SharedPrefsHelper.getInstance(context, "sp_total_info").getInt("sp_key_game_inner_login_riot_account_page_show_buy_google_times", 0);
                LogUtil.d("OuterDateProvider", "gameInnerBuyAccountAbout: increase Rito time:" + riotTimes);
                if (riotTimes < 3) {
                    SharedPrefsHelper.getInstance(context, "sp_total_info").putInt(
                            "sp_key_game_inner_login_riot_account_page_show_buy_google_times", riotTimes + 1);
                }
                //埋点相关
                String gamePkg = extras.getString("gamePkg");
                // The app lookup and the report run on the I/O pool, so the caller returns without
                // waiting. gamePkg is read before the thread starts, and the game item is attached
                // only when the repository knows the package.
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
                        biEventDialogShow.dialog_name = "限时获取拳头账号弹窗";
                        biEventDialogShow.current_page = "拳头账号登录页";
                        biEventDialogShow.dialog_type = "";
                        if (!TextUtils.isEmpty(gamePkg)) {
                            GaltenorAppInfo info = AppRepository.getInstance(context).getAppByPackage(gamePkg);
                            if (info != null) {
                                biEventDialogShow.set__items("game", info.appPackageName);
                            }
                        }
                        BiReportHelper.getInstance().reportDialogShow(biEventDialogShow);
                    }
                });
            }
            //点击跳转riot账号
            else if (riotGameInnerAccountDialog == 5) {
                //埋点相关
                String gamePkg = extras.getString("gamePkg");
                LogUtil.d("OuterDateProvider", "gameInnerBuyAccountAbout: riot click");
                // Same pattern as code 4: the click event is filled and sent on the I/O pool, with
                // the game item only for a package the repository knows.
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        BiEventClick biEventClick = new BiEventClick();
                        biEventClick.current_page = "";
                        biEventClick.button_name = "限时获取拳头账号弹窗立即前往按钮";
                        biEventClick.dialog_name = "限时获取拳头账号弹窗";
                        biEventClick.button_function = "跳转拳头账号购买页面";
                        biEventClick.page_type = "";
                        if (!TextUtils.isEmpty(gamePkg)) {
                            GaltenorAppInfo info = AppRepository.getInstance(context).getAppByPackage(gamePkg);
                            if (info != null) {
                                biEventClick.set__items("game", info.appPackageName);
                            }
                        }
                        BiReportHelper.getInstance().reportClick(biEventClick);
                    }
                });
            }
            //点击跳转谷歌账户
            else if (riotGameInnerAccountDialog == 6) {
                // Unlike code 5, this click is reported synchronously on the calling thread and
                // carries no game package.
                LogUtil.d("OuterDateProvider", "gameInnerBuyAccountAbout: google click");
                BiEventClick biEventClick = new BiEventClick();
                biEventClick.current_page = "";
                biEventClick.button_name = "限时获取谷歌账号弹窗立即前往按钮";
                biEventClick.dialog_name = "";
                biEventClick.button_function = "";
                biEventClick.page_type = "";
                BiReportHelper.getInstance().reportClick(biEventClick);
            }
        }
        return bundle;
    }

    /**
     * 获取ab试验结果
     *
     * @param context
     * @param extras
     * @return
     */
    private Bundle getAbInfo(Context context, Bundle extras) {
        Bundle bundle = new Bundle();
        if (extras != null) {
            //传递的ab实验参数
            String keyAb = extras.getString("key_ab_key", "");
            // A missing value reads as -1 and a missing key as empty. Either one skips the
            // evaluation, so the result key is absent and the caller's getBoolean falls back to
            // false.
            int valueAb = extras.getInt("key_ab_value", -1);
            boolean useBiAb = extras.getBoolean("key_use_bi_ab", false);
            if (!TextUtils.isEmpty(keyAb) && valueAb >= 0) {
                boolean result = false;
                // useBiAb picks between two AbTestConfig lookups: isBiBranch takes key and value
                // separately, while isBranch takes a single name built by joining them.
                if (useBiAb) {
                    result = AbTestConfig.isBiBranch(keyAb, valueAb);
                } else {
                    result = AbTestConfig.isBranch(keyAb + "" + valueAb);
                }
                bundle.putBoolean("key_ab_key_and_result_value", result);
            }
            // The log reads the result with getBoolean, which shows false when the evaluation was
            // skipped.
            LogUtil.d("OuterDateProvider", "getAbInfo branch=" + keyAb + "-" + valueAb + ",result=" + bundle.getBoolean
                    ("key_ab_key_and_result_value"));
        }
        return bundle;
    }

    /**
     * 游戏内带优惠券账号的埋点
     */
    private Bundle gameInnerBuyAccountWithCouponBi(Context context, Bundle extras) {
        Bundle bundle = new Bundle();
        LogUtil.d("OuterDateProvider", "" + extras);
        if (extras != null) {
            // Code 1 reports the dialog show with the game package, code 2 without one, and any
            // other code reports nothing. The Bundle returned is empty in every case.
            int riotCouponInfoBi = extras.getInt("key_info_google_account_coupon_info_bi", 0);
            if (riotCouponInfoBi == 1) {
                //游戏包名
                String gamePkg = extras.getString("pkg", "");
                BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
                biEventDialogShow.dialog_type = "";
                biEventDialogShow.current_page = "谷歌账号登录页面";
                biEventDialogShow.dialog_name = "";
                biEventDialogShow.game_packagename = gamePkg;
                BiReportHelper.getInstance().reportDialogShow(biEventDialogShow);
            } else if (riotCouponInfoBi == 2) {
                BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
                biEventDialogShow.dialog_type = "";
                biEventDialogShow.current_page = "谷歌账号登录页面";
                biEventDialogShow.dialog_name = "";
                BiReportHelper.getInstance().reportDialogShow(biEventDialogShow);
            }
        }
        return bundle;
    }

    /**
     * 游戏内带优惠券的账号信息
     * @param context
     * @param extras
     * @return
     */
    private Bundle getGaccCoupon(Context context, Bundle extras) {
        Bundle bundle = new Bundle();
        LogUtil.d("OuterDateProvider", "getGaccCoupon extra:" + extras);
        // The stored long is shifted right by 60 with sign extension, which leaves only its top
        // four bits as a value from -8 to 7. Example: a stored 0x3000000000000000 gives 3, while
        // the default -1 gives -1 and so cannot match 3 below.
        long promoteType = SharedPrefsHelper.getInstance(context, "sp_config").getLong("sp_key_kwai_activity_discount", -1L) >> 60;
        Map<String, AccountBean> commonAccMap = GSUtil.getServerGoogleAccountCache(context);
        boolean mHadRegionAccount = SharedPrefsHelper.getInstance(context, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);
        // Fetches the payment channels, with argument 4, on the I/O pool. The get() below blocks
        // this binder thread until the fetch ends.
        FutureTask<List<PaymentChannel>> stringFutureTask = new FutureTask<List<PaymentChannel>>(new Callable<List<PaymentChannel>>() {
            @Override
            public List<PaymentChannel> call() throws Exception {
                List<PaymentChannel> buyGoogleAccountSupportPayResult = PaymentProvider.fetchChannels(context,
                        4);
                Log.d("OuterDateProvider", "getGaccCoupon: task responseData = " + buyGoogleAccountSupportPayResult);
                return buyGoogleAccountSupportPayResult;
            }
        });
        ThreadPool.io(stringFutureTask);
        List<PaymentChannel> buyGoogleAccountSupportPayResult = null;
        // A failed or interrupted fetch is treated like no answer: the list stays null and the
        // cached channel list is used further down.
        try {
            buyGoogleAccountSupportPayResult = stringFutureTask.get();
        } catch (Exception e) {
            buyGoogleAccountSupportPayResult = null;
            e.printStackTrace();
        }
        // A fresh non-null list is saved so that getCachedPayChannels can serve it when a later
        // fetch fails.
        if(buyGoogleAccountSupportPayResult!=null){
            GSUtil.saveBuyGoogleAccountPayList(context,buyGoogleAccountSupportPayResult);
        }
        //商品是否限时或命中ab
        if (mHadRegionAccount &&
                (promoteType == 3 || AbTestConfig.isGaccCouponVariant1()
                        || AbTestConfig.isGaccCouponVariant2() || AbTestConfig.isGaccCouponVariant3()
                        || AbTestConfig.isGaccCouponVariant4() || AbTestConfig.isGaccCouponVariant5()) &&
                (commonAccMap == null || commonAccMap.size() == 0)) {
            // Reached only when the account entrance flag is set, either the promote type is 3 or
            // one of the five coupon variants is active, and the server account cache is null or
            // empty.
            GGAccBean ggAccBean = GSUtil.getCouponAccountBean(context);
            LogUtil.d("OuterDateProvider", "getGaccCoupon ggAccBean:" + ggAccBean + " buyGoogleAccountSupportPayResult:" +
                    buyGoogleAccountSupportPayResult);
            if (ggAccBean != null) {
                // act must be 3 and the account must carry at least one of the two pay options
                // before any info is built; otherwise the result stays empty.
                if (ggAccBean.getAct() == 3) {
                    if (ggAccBean.account != null) {
                        if (ggAccBean.account.aliPay != null || ggAccBean.account.wxPay != null) {
                            GameInnerCouponInfo gameInnerCouponInfo = new GameInnerCouponInfo();
                            if (ggAccBean.account.wxPay != null) {
                                gameInnerCouponInfo.wxMoney = ggAccBean.account.wxPay.money;
                                gameInnerCouponInfo.wxActMoney = ggAccBean.account.wxPay.actMoney;
                            }
                            if (ggAccBean.account.aliPay != null) {
                                gameInnerCouponInfo.alMoney = ggAccBean.account.aliPay.money;
                                gameInnerCouponInfo.alActMoney = ggAccBean.account.aliPay.actMoney;
                            }
                            // The fresh channel list is preferred; the cached one is used only
                            // when the fetch gave null.
                            List<PaymentChannel> list = buyGoogleAccountSupportPayResult;
                            if (list == null) {
                                list = GSUtil.getCachedPayChannels(context);
                            }
                            // With no channels at all, neither fetched nor cached, no info string
                            // is produced even though prices were already copied.
                            if (list != null && !list.isEmpty()) {
                                for (PaymentChannel purchaseChannelInfo : list) {
                                    int sceneId = purchaseChannelInfo.getPaySceneId();
                                    int payTypeId = purchaseChannelInfo.getPayTypeId();
                                    int payWayId = purchaseChannelInfo.getTypeId();
                                    // typeId 1, 2 and 3 fill the ali, wx and friends fields. Other
                                    // ids are ignored, and a later channel with the same id
                                    // overwrites an earlier one.
                                    switch (payWayId) {
                                        case 1:
                                            gameInnerCouponInfo.aliAboutPayWay = payTypeId;
                                            gameInnerCouponInfo.aliChannel = sceneId;
                                            break;
                                        case 2:
                                            gameInnerCouponInfo.wxAboutPayWay = payTypeId;
                                            gameInnerCouponInfo.wxChannel = sceneId;
                                            break;
                                        case 3:
                                            gameInnerCouponInfo.friendsPayWay = payTypeId;
                                            gameInnerCouponInfo.friendsChannel = sceneId;
                                            break;
                                    }
                                }
                                // The cheapest coupon for the account's price is attached only
                                // under a coupon variant. Under promote type 3 alone, the coupon
                                // field keeps its default.
                                if (AbTestConfig.isGaccCouponVariant1() ||
                                        AbTestConfig.isGaccCouponVariant2() ||
                                        AbTestConfig.isGaccCouponVariant3() || AbTestConfig.isGaccCouponVariant4() || AbTestConfig.isGaccCouponVariant5()) {
                                    gameInnerCouponInfo.coupon = AbTestCouponHelper.INSTANCE.findCheapestCoupon(context, ggAccBean
                                            .money);
                                }
                                // Serialized with a fresh default Gson, which leaves null fields
                                // out of the JSON text, so pay options that were absent simply do
                                // not appear.
                                String info = new Gson().toJson(gameInnerCouponInfo);
                                LogUtil.d("OuterDateProvider", "getGaccCoupon result info:" + info);
                                //游戏内置账号描述
                                bundle.putString("key_info_google_account_coupon_info", info);
                            }
                        }
                    }
                }
            }
        }
        return bundle;
    }

    /**
     * 获取账号个数
     */
    private Bundle getAccountCount() {
        Bundle bundle = new Bundle();
        Context context = getContext();
        // The count comes from GSUtil at call time and is not cached by the provider.
        int count = GSUtil.getAccountCount(context);
        bundle.putInt("count", count);
        return bundle;
    }

    private Bundle getFloatingBallMessage(Bundle extras) {
        String pkg = extras.getString("pkg");
        boolean isSupportChangeLanguage = false;
        String originalLanguage = "";

        Bundle bundle = new Bundle();
        boolean isFirst = false;
        boolean isShowLanguageNotice = false;
        boolean isShowPageLanguageNotice = false;
        boolean isShowFloatingBallMessage = false;
        //显示初始的悬浮球界面
        if (!TextUtils.isEmpty(pkg)) {
            // Language support comes from the app's extra record, where supportChangeLanguage of 1
            // or more counts as support, and the original language from screenTransFrom. With no
            // record, both stay at false and empty.
            AppExtraBean bean = AppRepository.getInstance(getContext()).getAppExtra(pkg);
            if (bean != null) {
                isSupportChangeLanguage = bean.getSupportChangeLanguage() >= 1;
                originalLanguage = bean.getScreenTransFrom();
            }
            //外国应用提示翻译游戏
            GaltenorAppInfo appInfo = AppRepository.getInstance(getContext()).getAppByPackage(pkg);
            // Oversea apps are the ones offered page translation; the same flag goes out as
            // isSupportScreenTrans.
            if (appInfo != null) {
                isShowFloatingBallMessage = appInfo.isAppOversea();
            }
            LogUtil.d("OuterDateProvider", "isShowFloatingBallMessage isSupportLanguage: " + isSupportChangeLanguage + ", isSupportScreenTrans: " + isShowFloatingBallMessage + ", pkg" + pkg);

            // Language support takes priority: an oversea app that supports language change gets
            // the per-package notice, not the page notice.
            if (isSupportChangeLanguage) {
                // Per-package one-time notice: the first call for a package reads the default true
                // and at once stores false, so only that first call reports it.
                isShowLanguageNotice = SharedPrefsHelper.getInstance(getContext(), "initial_floating_ball_msg").getBoolean("sp_key_flow_ball_pkg_language_notice_show" + pkg, true);
                if (isShowLanguageNotice) {
                    SharedPrefsHelper.getInstance(getContext(), "initial_floating_ball_msg").putBoolean("sp_key_flow_ball_pkg_language_notice_show" + pkg, false);
                }
            } else if (isShowFloatingBallMessage) {
                // The page notice counter is shared by all packages. It is shown while the count
                // is below 3 and raised each time it is shown, so counts 0, 1 and 2 show it and
                // the fourth oversea query, for any package, does not.
                int count = SharedPrefsHelper.getInstance(getContext(), "sp_page_trans").getInt("sp_key_flow_ball_pkg_language_notice_show_page_count", 0);
                isShowPageLanguageNotice = count < 3;
                LogUtil.d("OuterDateProvider", "isShowFloatingBallMessage isShowLanguageNotice: " + isShowLanguageNotice + " pkg" + pkg + ",isShowPageLanguageNotice: " + isShowPageLanguageNotice + ",count：" + count);
                if (isShowPageLanguageNotice) {
                    SharedPrefsHelper.getInstance(getContext(), "sp_page_trans").putInt("sp_key_flow_ball_pkg_language_notice_show_page_count", count + 1);
                }
            }
        }

        // 是否显示悬浮球首次消息
        isFirst = SharedPrefsHelper.getInstance(getContext(), "initial_floating_ball_msg").getBoolean("sp_key_floating_ball_guide_msg", true);
        // The mall hint is considered only while the first-time flag is still true. getGameMallUrl
        // clears it, and after that the stored map is not parsed at all.
        boolean isFirstShowGameMall = SharedPrefsHelper.getInstance(getContext(), "initial_floating_ball_msg")
                .getBoolean("sp_key_first_time_show_game_mall", true);
        boolean hasGameMall = false;
        if(isFirstShowGameMall){
            //是否显示游戏商城文本
            String gameMallUrlString = SharedPrefsHelper.getInstance(getContext(), "sp_config")
                    .getString("sp_key_game_mall_url", null);
            LogUtil.d("OuterDateProvider", "getGameMallUrl: urlMap::" + gameMallUrlString);
            // The stored value is a JSON map from package name to recharge item; a package counts
            // as having a mall only when its item exists with a non-empty url. Malformed JSON
            // makes Gson throw, which call() catches, so the caller gets an empty Bundle while the
            // notice flags written above stay written.
            if (!TextUtils.isEmpty(gameMallUrlString)) {
                Type gameMallType = new TypeToken<Map<String, RechargeItem>>() {
                }.getType();
                Map<String, RechargeItem> gameMalls = new Gson().fromJson(gameMallUrlString, gameMallType);
                if (gameMalls != null) {
                    RechargeItem mallItem = gameMalls.get(pkg);
                    Log.d("OuterDateProvider", "getGameMallUrl: rechargeItem::" + mallItem);
                    if (mallItem != null && !TextUtils.isEmpty(mallItem.url)) {
                        hasGameMall = true;
                    }
                }
            }
        }

        bundle.putBoolean("isFirst", isFirst);
        bundle.putBoolean("isShowLanguageNotice", isShowLanguageNotice);
        bundle.putBoolean("isShowPageLanguageNotice", isShowPageLanguageNotice);
        bundle.putBoolean("isSupportLanguage", isSupportChangeLanguage);
        bundle.putBoolean("isSupportScreenTrans", isShowFloatingBallMessage);
        // Both conditions must hold for the hint; the first-time flag itself is not cleared by
        // this method.
        bundle.putBoolean("isFirstShowGameMall", isFirstShowGameMall && hasGameMall);
        bundle.putString("originalLanguage", originalLanguage);

        // The guide flag is cleared only after the bundle is filled, so the first call reports
        // true and every later call reports false.
        if (isFirst) {
            SharedPrefsHelper.getInstance(getContext(), "initial_floating_ball_msg").putBoolean("sp_key_floating_ball_guide_msg", false);
        }
        return bundle;
    }

    private Bundle reportUserAction(Bundle extras) {
        // Always answers with a new empty Bundle; its work is reporting. Each call first passes
        // index, status and desc to StatisticsManager2, then index picks extra events: 72000 goes
        // to reportAccelerateStatus, 154000 and 156000 send the same account-buy click, 166000
        // builds an event named by type, 167000 a content exposure and 168000 a click. Any other
        // index gets only the first report, and a null extras does nothing.
        if (extras != null) {
            int index = extras.getInt("index");
            int status = extras.getInt("");
            String desc = extras.getString("desc");

            StatisticsManager2.getInstance().reportUserAction(getContext(), index, status, desc);
            if (index == 72000) {
                reportAccelerateStatus(status, desc, extras);
            } else if (index == 156000) {
                BiReportHelper.getInstance().reportAccountBuyClick("", null, "", "", "进入帐号购买页面");
            } else if (index == 154000) {//账号购买点击
                BiReportHelper.getInstance().reportAccountBuyClick("", null, "", "", "进入帐号购买页面");
            } else if (index == 166000) {//游戏独立埋点

                String dialogName = extras.getString("dialog_name");
                String dialogType = extras.getString("dialog_type");
                String buttonName = extras.getString("button_name");
                String buttonFunction = extras.getString("button_function");
                String currentPage = extras.getString("current_page");
                String miniProgramPage = extras.getString("mini_program_page");
                String linkAddress = extras.getString("link_address");
                String linkName = extras.getString("link_title");
                String exposeBannerArea = extras.getString("expose_banner_area");
                String contentType = extras.getString("content_type");
                String pageType = extras.getString("page_type");
                boolean reportBiz = extras.getBoolean("report_business_obj");
                String pkg = extras.getString("pkg");
                String type = extras.getString("type");
                // Without a type the statistics report has already gone out, but no BI event is
                // built.
                if(TextUtils.isEmpty(type)){
                    return new Bundle();
                }
                switch (type) {
                    case "dialog_show":
                        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
                        biEventDialogShow.current_page = currentPage;
                        biEventDialogShow.dialog_name = dialogName;
                        biEventDialogShow.dialog_type = dialogType;
                        biEventDialogShow.game_packagename = pkg;
                        if(!StringUtils.isEmpty(pkg)){
                            GaltenorAppInfo appInfo = AppRepository.getInstance(getContext()).getAppByPackage(pkg);
                            if(appInfo!=null){
                                biEventDialogShow.set__items("game", appInfo.appPackageName);
                            }
                        }
                        BiReportHelper.getInstance().reportDialogShow(biEventDialogShow);
                        break;
                    case "click_event": {
                        BiEventClick click = new BiEventClick();
                        click.current_page = currentPage;
                        click.dialog_name = dialogName;
                        click.button_name = buttonName;
                        click.button_function = buttonFunction;
                        // The package and game item are attached to a click only when
                        // report_business_obj is true and a package was given. page_type is set
                        // only when present, so the event's own default stays otherwise.
                        if(reportBiz){
                            if(!TextUtils.isEmpty(pkg)){
                                click.game_packagename = pkg;
                                click.set__items("game", pkg);
                            }
                        }
                        if(!TextUtils.isEmpty(pageType)){
                            click.page_type = pageType;
                        }
                        BiReportHelper.getInstance().reportClick(click);
                    }
                    break;
                    case "page_open": {
                        BiEventPageOpen biEventPageOpen = new BiEventPageOpen();
                        biEventPageOpen.current_page = currentPage;
                        biEventPageOpen.link_address = linkAddress;
                        // Only the LoginGooglePage page carries the stored proxy address for that
                        // page, read with an empty default from sp_config_vpn_regin_id.
                        if("LoginGooglePage".equals(pageType)){
                            SharedPrefsHelper sp = SharedPrefsHelper.getInstance(getContext(), "sp_config_vpn_regin_id");
                            String googleVpnIpAndPort = sp.getString("sp_key_config_vpn_id_and_port_for_gp", "");
                            biEventPageOpen.gp_IP = googleVpnIpAndPort;
                        }
                        BiReportHelper.getInstance().reportPageOpen(biEventPageOpen);
                    }
                    break;
                    case "feature_display": {
                        String featureFunction = extras.getString("feature_function");
                        BiEventFeatureDisplay biEventFeatureDisplay = new BiEventFeatureDisplay();
                        biEventFeatureDisplay.current_page = currentPage;
                        biEventFeatureDisplay.setFunction_name(featureFunction);
                        biEventFeatureDisplay.game_packagename = pkg;
                        biEventFeatureDisplay.set__items("game", pkg);
                        BiReportHelper.getInstance().reportFeatureDisplay(biEventFeatureDisplay);
                    }
                    case "content_click":
                    {
                        BiEventContent biEventContent = new BiEventContent();
                        biEventContent.current_page = currentPage;
                        biEventContent.expose_banner_area = exposeBannerArea;
                        biEventContent.content_type = contentType;
                        biEventContent.button_name = buttonFunction;
                        biEventContent.game_packagename = pkg;
                        biEventContent.link_address = linkAddress;
                        biEventContent.link_name = linkName;
                        if(!TextUtils.isEmpty(miniProgramPage)){
                            biEventContent.mini_program_page = miniProgramPage;
                        }
                        biEventContent.set__items("game", pkg);
                        BiReportHelper.getInstance().reportContent(biEventContent);
                    }
                }
            } else if (index == 167000) {//内容组件曝光
                String contentType = extras.getString("content_type");
                String pkg = extras.getString("game_packagename");
                String functionName = extras.getString("function_name");
                String currentPage = extras.getString("current_page");
                String exposeBannerArea = extras.getString("expose_banner_area");
                // A missing order arrives as -1 and is handed to setPositionWithSpecilOp as it is.
                int exposeBannerOrder = extras.getInt("expose_banner_order", -1);
                String linkAddress = extras.getString("link_address");
                String linkMappingName = extras.getString("link_mapping_name");
                extras.getString("");
                BiEventContent biEventContent = new BiEventContent();
                biEventContent.content_type = contentType;
                biEventContent.game_packagename = pkg;
                biEventContent.set__items("game", pkg);
                biEventContent.function_name = functionName;
                biEventContent.current_page = currentPage;
                biEventContent.expose_banner_area = exposeBannerArea;
                biEventContent.content_effective_exposure = "";
                biEventContent.setPositionWithSpecilOp(exposeBannerOrder);
                biEventContent.link_address = linkAddress;
                biEventContent.link_mapping_name = linkMappingName;
                BiReportHelper.getInstance().reportContentExposure(biEventContent);
            } else if (index == 168000) {//第三方WEBVIEW点击

                String pkg = extras.getString("game_packagename");
                String buttonName = extras.getString("button_name");
                String buttonFunction = extras.getString("button_function");
                String currentPage = extras.getString("current_page");
                String dialogName = extras.getString("dialog_name");

                // The 168000 click copies the five fields as given; nothing is looked up in the
                // repository for it.
                BiEventClick biEventClick = new BiEventClick();
                biEventClick.current_page = currentPage;
                biEventClick.button_name = buttonName;
                biEventClick.button_function = buttonFunction;
                biEventClick.dialog_name = dialogName;
                biEventClick.game_packagename = pkg;
                BiReportHelper.getInstance().reportClick(biEventClick);
            }
        }

        return new Bundle();
    }

    /**
     * Maps the accelerate status code to an event: 2 reports an accelerate click with the app
     * record, 9 forwards the whole extras to reportFromBundle, 10 sends a plain click, and every
     * other status sends a line dialog click. Status 8 also sends a 165000 statistics report
     * synchronously before the background work. All BI reporting runs on the I/O pool, so the
     * caller does not wait for it.
     */
    private void reportAccelerateStatus(int status, String desc, Bundle extras) {
        String gamePkg = extras.getString("gamePkg");
        boolean isOpen = extras.getBoolean("isOpen");

        if (status == 2) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    // The app record may be null when the package is unknown; it is passed on as
                    // it is.
                    GaltenorAppInfo appInfo = AppRepository.getInstance(getContext()).getAppByPackage(gamePkg);
                    BiReportHelper.getInstance().reportAccelerateClick("", null, "", isOpen ? "" : "", isOpen ? "" : "", appInfo);
                }
            });
        } else if (status == 9) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    BiReportHelper.getInstance().reportFromBundle(getContext(), extras);
                }
            });
        } else if (status == 10) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {

                    BiEventClick biEventClick = new BiEventClick();
                    biEventClick.current_page = "";
                    biEventClick.button_name = "";
                    BiReportHelper.getInstance().reportClick(biEventClick);
                }
            });
        } else {
            if (status == 8) {
                StatisticsManager2.getInstance().reportUserActionWithPkg(getContext(), 165000, 1, "", gamePkg);
            }
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    // Unlike status 2, the line dialog click is skipped when the package is
                    // unknown to the repository.
                    GaltenorAppInfo appInfo = AppRepository.getInstance(getContext()).getAppByPackage(gamePkg);
                    if (appInfo != null) {
                        BiReportHelper.getInstance().reportLineDialogClick("", null, "", "去选择线路弹窗", "", appInfo.getAppPackageName(),
                                appInfo.datafinder_game_id);
                    }
                }
            });
        }
    }

    /**
     * 查询gt安装文件路径
     *
     * @return
     */
    private Bundle getGtInstallPath() {
        Bundle bundle = new Bundle();
        // The path comes from PathUtil at call time; this handler does not check that a file
        // exists there.
        bundle.putString("path", PathUtil.getGtApkPath(getContext()));
        return bundle;
    }

    /**
     * 判断是否全部显示游戏
     */
    private Bundle isDisplayAllGames() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("display", FeatureUtil.isDisplayAllGames(getContext()));
        return bundle;
    }

    /**
     * 获取所选择的是游戏列表的哪个tab
     **/
    private Bundle getGameTabIndex() {
        Bundle bundle = new Bundle();
        // The tab index comes from MainPageConfig's current state, so it reflects whatever the
        // main page last set.
        int tabIndex = MainPageConfig.getTabIndex();
        bundle.putInt("tabIndex", tabIndex);
        return bundle;
    }

    /**
     * 获取加速界面的所展示的风格
     **/
    private Bundle getDisplayStyle() {
        Bundle bundle = new Bundle();
        // DisplayStyleConfig decides the style for this context; the provider only relays the int.
        int displayStyle = DisplayStyleConfig.getDisplayStyle(getContext());
        bundle.putInt("displayStyle", displayStyle);
        return bundle;
    }

    /**
     * Refreshes the stored feature string on the I/O pool, blocks until the refresh ends, and then
     * returns the value the refresh left in global_config. The refresh result is read back from
     * preferences rather than returned by GSUtil.
     */
    private Bundle getPluginPageFeatures() {
        Bundle bundle = new Bundle();
        Log.d("OuterDateProvider", "getPluginPageFeatures: " + SharedPrefsHelper.getInstance(getContext(), "global_config").getString
                ("sp_key_plugin_page_features", ""));
        FutureTask<String> stringFutureTask = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                GSUtil.refreshPluginPageFeatures(getContext());
                return SharedPrefsHelper.getInstance(getContext(), "global_config").getString("sp_key_plugin_page_features", "");
            }
        });
        ThreadPool.io(stringFutureTask);
        try {
            bundle.putString("features", stringFutureTask.get());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OuterDateProvider", "getPluginPageFeatures: Exception");
            // If the refresh fails or the wait is interrupted, the previously stored value is sent
            // instead, or an empty string when none was stored.
            bundle.putString("features", SharedPrefsHelper.getInstance(getContext(), "global_config").getString
                    ("sp_key_plugin_page_features", ""));
        }
        Log.d("OuterDateProvider", "getPluginPageFeatures: new = " + SharedPrefsHelper.getInstance(getContext(), "global_config").getString
                ("sp_key_plugin_page_features", ""));
        return bundle;
    }

    /**
     * Hands the request to an internal service instead of answering: the extras go out as the data
     * extra of an explicit intent aimed at CustomIntentService, with an action built from this
     * app's package name. Every path returns null, so the caller gets null and must receive any
     * answer through the service.
     */
    private Bundle queryIfNeedJumpToGp(final Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        try {
            Context context = getContext();
            Intent intent = new Intent();
            String pkg = context.getPackageName();
            intent.setComponent(new ComponentName(pkg, "com.galtenor.kxqp.gs.service.CustomIntentService"));
            intent.setAction(pkg + ".query.if.jump.to.gp");
            intent.putExtra("data", bundle);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists server-cached accounts that are not yet signed in on the device. Device account names
     * from GSUtil.getAllAccounts are collected first, and matching keys are removed through the
     * map's key iterator. If listing device accounts fails, the set stays empty and nothing is
     * filtered. A null or empty cache gives an empty Bundle.
     */
    private Bundle queryUnloginGoogleAccount(final Bundle bundle) {
        Bundle result = new Bundle();
        final Context context = getContext();
        Map<String, AccountBean> accountBeanMap = GSUtil.getServerGoogleAccountCache(context);
        if (!ListUtil.isMapEmpty(accountBeanMap)) {
            try {
                Set<String> accountSet = new HashSet<>();
                try {
                    for (AccountItem accountData : GSUtil.getAllAccounts()) {
                        if (accountData != null && accountData.account != null) {
                            Account account = accountData.account;
                            accountSet.add(account.name);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Iterator<String> it = accountBeanMap.keySet().iterator();
                while (it.hasNext()) {
                    if (accountSet.contains(it.next())) {
                        it.remove();
                    }
                }
                Log.w("Hw-System//", " System>>> " + accountBeanMap.size());
                Set<String> keySet = accountBeanMap.keySet();

                // The first non-null account also goes out as top-level fields, so a caller that
                // wants one account need not parse the list. Which one is first follows the map's
                // iteration order.
                int firstData = 0;
                JSONArray jsonArray = new JSONArray();
                for (String key : keySet) {
                    AccountBean accountBean = accountBeanMap.get(key);
                    if (null != accountBean) {
                        if (firstData == 0) {
                            result.putString("account", accountBean.getAccount());
                            result.putString("", accountBean.getPassword());
                            result.putString("email", accountBean.getEmail());
                            firstData = 1;
                        }
                        // Every remaining non-null account, including the first, is added to the
                        // JSON list, which is sent as text under accountList.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("account", accountBean.getAccount());
                        jsonObject.put("", accountBean.getPassword());
                        jsonObject.put("email", accountBean.getEmail());
                        jsonArray.put(jsonObject);
                    }
                }
                // newTheme is set only when true, so callers should read a missing key as false.
                if (ThemeColors.isNewTheme(context)) {
                    result.putBoolean("newTheme", true);
                }
                result.putString("accountList", jsonArray.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same listing as queryUnloginGoogleAccount, but without removing accounts already on the
     * device, and each JSON entry also carries replacePeriod as is_replace_period.
     */
    private Bundle queryAllGoogleAccount() {
        Bundle result = new Bundle();
        final Context context = getContext();
        Map<String, AccountBean> accountBeanMap = GSUtil.getServerGoogleAccountCache(context);
        if (!ListUtil.isMapEmpty(accountBeanMap)) {
            try {
                Log.w("Hw-System//", " System>>> " + accountBeanMap.size());
                Set<String> keySet = accountBeanMap.keySet();

                int firstData = 0;
                JSONArray jsonArray = new JSONArray();
                for (String key : keySet) {
                    AccountBean accountBean = accountBeanMap.get(key);
                    if (null != accountBean) {
                        if (firstData == 0) {
                            result.putString("account", accountBean.getAccount());
                            result.putString("", accountBean.getPassword());
                            result.putString("email", accountBean.getEmail());
                            firstData = 1;
                        }
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("account", accountBean.getAccount());
                        jsonObject.put("", accountBean.getPassword());
                        jsonObject.put("email", accountBean.getEmail());
                        jsonObject.put("is_replace_period", accountBean.replacePeriod);
                        jsonArray.put(jsonObject);
                    }
                }
                if (ThemeColors.isNewTheme(context)) {
                    result.putBoolean("newTheme", true);
                }
                result.putString("accountList", jsonArray.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Posts the app's request parameters to the account-list endpoint on the I/O pool and waits
     * for the answer. The response body is decrypted with XorCodec.decryptPayload and returned
     * only when the result is non-empty. A null body, a decrypt failure or a failed wait all end
     * with the account-list key present but null.
     */
    private Bundle getRiotAccountList() {
        Bundle result = new Bundle();
        FutureTask<String> stringFutureTask = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String result = HttpUtil.post("https://api.host.example/coupon/get-riot-list",
                        RequestParams.create(getContext()).toString());
                if (result != null) {
                    try {
                        String accountJson = XorCodec.decryptPayload(result);
                        LogUtil.d("OuterDateProvider", "getRiotAccountList: decodeGoogleAccount:" + accountJson);
                        if (!StringUtils.isEmpty(accountJson)) {
                            return accountJson;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        });
        ThreadPool.io(stringFutureTask);
        try {
            String accounts = stringFutureTask.get();
            result.putString("riot_account_list", accounts);
        } catch (Exception e) {
            e.printStackTrace();
            result.putString("riot_account_list", null);
        }
        return result;
    }

    private Bundle whetherToNewBrowser(final Context context, String url) {
        Bundle result = new Bundle();
        Log.e("OuterDateProvider", "getSpecificUrls: url:" + url);
        FutureTask<String> stringFutureTask = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                GSUtil.refreshSpecialUrls(context);
                Set<String> stringSet = SharedPrefsHelper.getInstance(context, "sp_config").getStringSet("sp_key_special_urls_to_new_browser", null);
                Log.d("OuterDateProvider", "whetherToNewBrowser: task stringSet = " + stringSet);
                Set<String> stringSetSystem = SharedPrefsHelper.getInstance(context, "sp_config").getStringSet("sp_key_special_urls_to_system_browser", null);
                Log.d("OuterDateProvider", "whetherToNewBrowser: task stringSetSystem = " + stringSetSystem);
                // The callable's value is unused; get() below is called only to wait for the
                // refresh.
                return null;
            }
        });
        ThreadPool.io(stringFutureTask);
        try {
            stringFutureTask.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Set<String> stringSet = SharedPrefsHelper.getInstance(context, "sp_config").getStringSet("sp_key_special_urls_to_new_browser", null);
        Set<String> stringSetSystem = SharedPrefsHelper.getInstance(context, "sp_config").getStringSet("sp_key_special_urls_to_system_browser", null);
        Set<String> stringSetNotAcc = SharedPrefsHelper.getInstance(context, "sp_config").getStringSet("sp_key_special_urls_to_not_accelerated_browser", null);
        Log.e("OuterDateProvider", "getSpecificUrls: stringSet:" + stringSet
                + ", stringSetSystem:" + stringSetSystem
                + ", stringSetNotAcc = " + stringSetNotAcc);
        boolean toNewBrowser = false;
        if (stringSet != null) {
            for (String tmp : stringSet) {
                // The match is a plain substring test, so a short entry can match many URLs, and
                // one match is enough to stop the loop.
                if (url.contains(tmp)) {
                    toNewBrowser = true;
                    break;
                }
            }
        }

        boolean toSystemBrowser = false;
        if (!toNewBrowser && stringSetSystem != null) {
            for (String tmp : stringSetSystem) {
                if (url.contains(tmp)) {
                    toSystemBrowser = true;
                    break;
                }
            }
        }

        boolean toNotAccelerateBrowser = false;
        if (!toNewBrowser && !toSystemBrowser && stringSetNotAcc != null) {
            for (String tmp : stringSetNotAcc) {
                if (url.contains(tmp)) {
                    toNotAccelerateBrowser = true;
                    break;
                }
            }
        }

        // closeBrowser is true only when another browser was actually started, so the caller may
        // close its own page. A target browser missing from the repository or not installed
        // answers false.
        if (toNewBrowser) {
            Log.d("OuterDateProvider", "getSpecificUrls: true");
            GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage("com.mibelor.android.browser");
            if (appInfo != null && appInfo.isApkInstalled()) {
                GameLibManager hookUtil = GameLibManager.getInstance();
                final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.setPackage("com.mibelor.android.browser");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                hookUtil.startActivity(0, intent);
                result.putBoolean("closeBrowser", true);
            } else {
                result.putBoolean("closeBrowser", false);
            }
        } else if (toSystemBrowser) {
            // A failed system launch shows the routing_failed toast and answers false.
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setData(uri);
                // 如果是插件跳转到系统浏览器，需要给intent设置一个新栈的flag
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                result.putBoolean("closeBrowser", true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OuterDateProvider", "whetherToNewBrowser: system exception ");
                // The toast text comes from this app's resources, so it follows the device
                // language.
                ToastUtil.showToast(context, context.getResources().getString(R.string.routing_failed));
                result.putBoolean("closeBrowser", false);
            }
        } else if (toNotAccelerateBrowser) {
            GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage("com.mibelor.web");
            if (appInfo != null && appInfo.isApkInstalled()) {
                GameLibManager hookUtil = GameLibManager.getInstance();
                final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.setPackage("com.mibelor.web");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                hookUtil.startActivity(0, intent);
                result.putBoolean("closeBrowser", true);
            } else {
                result.putBoolean("closeBrowser", false);
            }
        } else {
            Log.d("OuterDateProvider", "whetherToNewBrowser: false");
            result.putBoolean("closeBrowser", false);
        }
        return result;
    }

    /**
     * Starts the same browser package as the new-browser case when it is installed and otherwise
     * does nothing. The returned Bundle is always empty, so the caller cannot tell whether a
     * launch happened.
     */
    private Bundle jumpToBrowser(final Context context, String url) {
        Bundle result = new Bundle();
        GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage("com.mibelor.android.browser");
        if (appInfo != null && appInfo.isApkInstalled()) {
            GameLibManager hookUtil = GameLibManager.getInstance();
            final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.setPackage("com.mibelor.android.browser");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            hookUtil.startActivity(0, intent);
        }
        return result;
    }

    /**
     * 游戏bi特殊事件上传
     *
     * @param extras
     * @return
     */
    private Bundle uploadWebGtBiEvent(Bundle extras) {
        Bundle result = new Bundle();
        if(extras==null){
            return result;
        }
        String gamePkgName = extras.getString("gamePkgName");
        // A name that is only whitespace counts as empty, because the trimmed copy is checked too.
        if (TextUtils.isEmpty(gamePkgName) || TextUtils.isEmpty(gamePkgName.trim())) {
            return result;
        }
        String biEvent = extras.getString("key_web_bi_event", null);
        //web页面游戏按钮点击
        if (TextUtils.equals(biEvent, "web_bi_event_click")) {
            BiReportHelper.getInstance().reportWebGameClick(gamePkgName);
        } else if (TextUtils.equals(biEvent, "web_bi_event_download_success")) {
            //下载成功bi
            long downloadTime = extras.getLong("web_bi_event_download_time", 0);
            // Download results are reported only with a positive duration; a missing or zero time
            // drops the event without notice. The same rule holds for failures below.
            if (downloadTime > 0) {
                BiReportHelper.getInstance().reportWebDownloadResult(gamePkgName, true, downloadTime, "");
            }
        } else if (TextUtils.equals(biEvent, "web_bi_event_download_failure")) {
            //下载失败bi
            long downloadTime = extras.getLong("web_bi_event_download_time", 0);
            if (downloadTime > 0) {
                BiReportHelper.getInstance().reportWebDownloadResult(gamePkgName, false, downloadTime, "");
            }
        }
        // The return is a fresh empty Bundle, not result; both are empty.
        return new Bundle();
    }

    /**
     * 登录谷歌账号的bi相关信息
     *
     * @param context
     * @return
     */
    private Bundle googleAccountLoginBiInfo(Context context, Bundle extras) {
        Bundle result = new Bundle();
        if(extras==null){
            return result;
        }
        // A missing flag reads as false, so every call reports one login result. Failures carry a
        // reason string, while successes pass null.
        boolean loginGoogleAccountSuccess = extras.getBoolean("bi_event_login_google_account_status", false);
        if (loginGoogleAccountSuccess) {
            BiReportHelper.getInstance().reportGoogleLoginResult(context, true, null);
        } else {
            BiReportHelper.getInstance().reportGoogleLoginResult(context, false, "");
        }
        return new Bundle();
    }

    private Bundle queryCooperation(Bundle extras) {
        // Only logs its extras; the answer is always an empty Bundle.
        Log.d("OuterDateProvider", "queryCooperation: extras = " + extras);
        return new Bundle();
    }

    private Bundle queryOauthId() {
        // Delegates to PlatSdk with type 1 and this context; a null answer lets call() fall back
        // to an empty Bundle.
        return PlatSdk.getInstance().buildLoginBundle(1,getContext());
    }

    /**
     * have is set only when the version file for libName can be read and its versioncode equals
     * the requested version, which must be positive. A missing or zero requested version never
     * matches. Null extras yields null, which call() turns into the empty default.
     */
    private Bundle queryLib(Bundle extras) {
        if (extras != null) {
            String str = extras.getString("libName");
            long versionCode = extras.getLong("");
            Log.d("OuterDateProvider", "call libName: " + str + "" + versionCode);
            Bundle bundle = new Bundle();
            String filePath = GSUtil.getLibFilePath(getContext(), str);
            VersionBean bean = GSUtil.readVersionBean(getContext(), filePath);
            Log.d("OuterDateProvider", "call bean: " + bean);
            if (bean != null) {
                if (versionCode > 0 && bean.getVersioncode() == versionCode) {
                    bundle.putBoolean("have", true);
                }
            }
            return bundle;
        }
        return null;
    }

    /**
     * Refreshes the white list on the I/O pool, waits, then returns StringListCache's list. On
     * failure or interruption the current cached list is returned instead, which may still hold an
     * earlier refresh.
     */
    private Bundle queryVendingWhiteUrlList(final Context context) {
        Bundle result = new Bundle();
        FutureTask<ArrayList<String>> stringFutureTask = new FutureTask<ArrayList<String>>(new Callable<ArrayList<String>>() {
            @Override
            public ArrayList<String> call() throws Exception {
                GSUtil.refreshVendingWhiteUrlList(context);
                ArrayList<String> urlWhiteList = StringListCache.getInstance().getCachedList();
                Log.d("OuterDateProvider", "queryVendingWhiteUrlList: task urlWhiteList = " + urlWhiteList);
                return urlWhiteList;
            }
        });
        ThreadPool.io(stringFutureTask);
        try {
            ArrayList<String> urlWhiteList = stringFutureTask.get();
            result.putStringArrayList("whiteUrlList", urlWhiteList);
        } catch (Exception e) {
            e.printStackTrace();
            result.putStringArrayList("whiteUrlList", StringListCache.getInstance().getCachedList());
        }
        LogUtil.d("OuterDateProvider", " queryVendingWhiteUrlList urlWhiteList:" + StringListCache.getInstance().getCachedList());
        return result;
    }

    /**
     * 查询插件是否需要更新
     *
     * @return
     */
    private Bundle queryPkgPluginUpdate(String where, Bundle args) {
        // Null extras or an empty pkgName answers null, which call() passes back to the caller as
        // null.
        if (args == null) return null;
        String pkg = args.getString("pkgName");
        if (TextUtils.isEmpty(pkg)) return null;

        boolean isWhiteApp = false;
        boolean isDownloading = false;
        // An unknown package leaves both flags false, so the result is false whatever the update
        // check says.
        GaltenorAppInfo appInfo = AppRepository.getInstance(getContext()).getAppByPackage(pkg);
        if (appInfo != null) {
            // White-listed here means isWhite equals 1 and the app is oversea; the second flag is
            // whatever DownloadManager reports for the stored button status.
            isWhiteApp = appInfo.isWhite == 1 && appInfo.isAppOversea();
            isDownloading = DownloadManager.getInstance().isDownloadable(appInfo.buttonStatus);
        }

        //检查有没有更新
        boolean hasUpdate = AppUpdateChecker.checkApkUpdate(getContext(), pkg).update;

        // The OBB check runs only when no APK update was found; either one counts as an update.
        if (!hasUpdate) {
            CheckObbVersionUpdateResult obbResult = new CheckObbVersionUpdateResult();
            hasUpdate = AppUpdateChecker.isObbUpdateNeeded(getContext(), pkg, obbResult);
        }
        Bundle bundle = new Bundle();
        boolean result = false;
        //必须满足这些条件才能去提示更新
        if (hasUpdate && isWhiteApp && !isDownloading) {
            // Needs an update, a white-listed oversea app, and a button status that
            // DownloadManager does not report as downloadable. Example: a white oversea app with a
            // newer APK whose status is downloadable answers false.
            result = true;
        }
        bundle.putBoolean("result", result);
        Log.i("OuterDateProvider", "queryPkgPluginUpdate " + pkg + " result " + result + " whiteOverSea:" + isWhiteApp + " canDownload:" + isDownloading + " hasUpdate:" + hasUpdate);
        return bundle;
    }

    /**
     * result starts as true and is cleared by any of the conditions further down. Null extras or
     * an empty pkgName answers null, which reaches the caller as null.
     */
    private Bundle queryPkgPluginGpConfirm(Context context, Bundle args) {
        if (args == null) return null;
        String pkg = args.getString("pkgName");
        if (TextUtils.isEmpty(pkg)) return null;
        boolean shouldConfirm = GameTypeHelper.getInstance().needGpConfirm(pkg, context);
        GaltenorAppInfo appInfo = AppRepository.getInstance(getContext()).getAppByPackage(pkg);
        boolean result = true;
        //特定版本的gp安装的riot相关游戏不需要确认
        if (shouldConfirm) {
            Log.d("OuterDateProvider", String.format("NeedGpConfirmInterceptor/intercept:thread(%s) appInfo(%s)",
                    Thread.currentThread().getName(), appInfo));
            // The exemption applies only to the listed package names, and only when the app record
            // has a non-empty path that does not contain this app's own package name.
            String realPkg = appInfo != null ? appInfo.getAppPackageName() : null;
            if ((TextUtils.equals(realPkg, "com.riotgames.league.wildrift")
                    || TextUtils.equals(realPkg, "com.riotgames.league.wildrifttw")
                    || TextUtils.equals(realPkg, "")
                    || TextUtils.equals(realPkg, "")
                    || TextUtils.equals(realPkg, ""))
                    && appInfo != null && !TextUtils.isEmpty(appInfo.getPath())
                    && !appInfo.getPath().contains(context.getPackageName())) {
                // The exemption then depends on the com.android.vending package info returned by
                // GameLibManager: a versionCode in the fixed list clears shouldConfirm, any other
                // version keeps it, and no package info leaves the earlier value.
                PackageInfo packageInfo = GameLibManager.getInstance().getPackageInfo(0, "com.android.vending", 0);
                if (packageInfo != null) {
                    Log.d("OuterDateProvider", String.format("NeedGpConfirmInterceptor/intercept:thread(%s) vending.versionCode(%s)",
                            Thread.currentThread().getName(), packageInfo.versionCode));
                    if (packageInfo.versionCode == 83151610
                            || packageInfo.versionCode == 82821110
                            || packageInfo.versionCode == 83161310
                            || packageInfo.versionCode == 83181910
                            || packageInfo.versionCode == 83172710
                            || packageInfo.versionCode == 83191310) {
                        shouldConfirm = false;
                    } else {
                        shouldConfirm = true;
                    }
                }
            }
        }

        // A null app record counts as not yet confirmed.
        boolean confirmed = (appInfo != null && appInfo.haveGpConfirmed);

        Bundle bundle = new Bundle();
        // Any one of these turns the answer to false: the app has already confirmed, no
        // confirmation is needed, or its last_install_from_gp is 1.
        if (confirmed || !shouldConfirm || appInfo.last_install_from_gp == 1) {
            result = false;
        }
        bundle.putBoolean("result", result);
        Log.d("OuterDateProvider", "queryPkgPluginGPConfirm " + pkg + " result " + result);
        return bundle;
    }

    /**
     * Defaults to accelerate true, which is also the answer for an empty package or one unknown to
     * the repository. Only a known app is checked, using the package name stored in its record.
     */
    private Bundle queryWhetherGameAccelerate(String packageName) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("accelerate", true);
        if (TextUtils.isEmpty(packageName)) {
            return bundle;
        }
        GaltenorAppInfo info = AppRepository.getInstance(getContext()).getAppByPackage(packageName);
        if(info==null){
            return bundle;
        }
        boolean result = GameAttributesHelper.getInstance().isAccelerate2(getContext(), info.getAppPackageName());
        LogUtil.d("OuterDateProvider", "queryWhetherGameAccelerate,pkg="+packageName+",accelerate="+result);
        bundle.putBoolean("accelerate", result);
        return bundle;
    }

    /**
     * 记录vip提示标记
     */
    private void statisticsIntoStatus(final Bundle bundle) {
        // Only flag 2 acts, and only while vipTipsMark is 0 in memory. The stored mask is loaded;
        // if its 2 bit is already set, the method stops and keeps the loaded mask, so later calls
        // skip. Otherwise 2 is added and stored, so a stored mask of 1 becomes 3, and the
        // in-memory copy becomes 2.
        if (bundle != null) {
            int arg = bundle.getInt("flag", 0);
            if (arg > 0 && arg == 2 && vipTipsMark == 0) {
                vipTipsMark = SharedPrefsHelper.getInstance(getContext(), "vipTips").getInt("markVipTips", 0);
                if ((vipTipsMark & 2) != 0) {
                    return;
                }
                SharedPrefsHelper.getInstance(getContext(), "vipTips").putInt("markVipTips", vipTipsMark + 2);
                vipTipsMark = 2;
            }
        }
    }

    /**
     * 通知下载应用，2秒内重复请求同一个包时不再发送广播
     */
    private int downloadApp(String pkg, Bundle extras) {
        // Accepts only a non-empty name containing a dot while the provider has a context.
        // Anything else answers -1 and leaves the debounce state alone.
        if (!StringUtils.isEmpty(pkg) && pkg.contains(".") && getContext() != null) {
            long currentTimeMillis = System.currentTimeMillis();
            // The window is inclusive and measured from the last request that was sent, since a
            // suppressed request does not update lastDownloadTime. Example: a request at t=1000 is
            // sent, the same package at t=2500 answers 2, and at t=3001 the gap is 2001 ms, so it
            // is sent again.
            if (currentTimeMillis - lastDownloadTime <= 2000L && pkg.equals(lastDownloadPkg)) {
                return 2;
            }
            lastDownloadPkg = pkg;
            lastDownloadTime = currentTimeMillis;
            // image and name are read only after the debounce state was updated, so extras must be
            // non-null by this point.
            String image = extras.getString("image");
            String name = extras.getString("name");
            Intent intent = new Intent();
            intent.setAction(getContext().getPackageName() + ".download.app.change");
            intent.putExtra("pkg", pkg);
            intent.putExtra("image", image);
            intent.putExtra("name", name);
            intent.putExtra("is_action_update_key", false);
            // Sent with sendBroadcast rather than LocalBroadcastManager, under an action prefixed
            // with this app's package name, so receivers registered for that exact action in any
            // process can get it.
            getContext().sendBroadcast(intent);
            lastDownloadPkg = pkg;
            return 1;
        }
        return -1;
    }

    private void statisticsInjectJs(Bundle extras) {

    }

    /**
     * Table access is not offered: delete and update report 0 rows, getType, insert and query
     * return null, and onCreate does no setup because every handler obtains what it needs from
     * getContext() when it is called.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * 安装web下载的apk
     */
    private Bundle installFromWebApk(final Context context, Bundle extras) {
        // Accepts only requests whose pkg is com.mibelor.web with a non-empty path; anything else
        // answers null. Otherwise it answers result true at once, before the file is even checked,
        // and the install decision runs on the I/O pool, so true means only that the request was
        // queued.
        LogUtil.d("OuterDateProvider", "installFromWebApk enter");
        if (extras == null) {
            return null;
        }
        String pkg = extras.getString("pkg");
        final String path = extras.getString("path");
        LogUtil.d("OuterDateProvider", "installFromWebApk pkg:" + pkg + " path:" + path);
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(path)) {
            return null;
        }
        if (!pkg.equals("com.mibelor.web")) {
            return null;
        }
        LogUtil.d("OuterDateProvider", "installFromWebApk pkg:" + pkg + " path:" + path);
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // A missing file ends the background work without notice; the caller already has
                // its answer.
                if (!new File(path).exists()) {
                    LogUtil.d("OuterDateProvider", "installFromWebApk file no exit : path:" + path);
                    return;
                }
                // The archive is parsed for its package info; if that fails, packageName stays
                // null and the work stops below.
                PackageInfo packageInfo = GSUtil.getApkPackageInfo(context, path);
                String packageName = null;
                boolean startInstall = false;
                String appName = "";
                String versionName = null;
                int versionCode = 0;
                if (packageInfo != null) {
                    PackageManager packageManager = context.getPackageManager();
                    packageName = packageInfo.packageName;
                    versionName = packageInfo.versionName;
                    versionCode = packageInfo.versionCode;
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    if (applicationInfo != null) {
                        // Pointing sourceDir and publicSourceDir at the archive path lets
                        // loadLabel read the label from that APK file.
                        applicationInfo.sourceDir = path;
                        applicationInfo.publicSourceDir = path;
                        appName = applicationInfo.loadLabel(packageManager).toString();
                    }
                    LogUtil.d("OuterDateProvider", "installFromWebApk  appName:" + appName + "  packageName:" + packageName
                            + " versionName: " + versionName + " versionCode:" + versionCode + " path:" + path);
                }
                // An archive that could not be parsed gives no package name and stops here.
                if (StringUtils.isEmpty(packageName)) {
                    LogUtil.d("OuterDateProvider", "installFromWebApk  pkg == null : path:" + path);
                    return;
                }
                GaltenorAppInfo gtInfo = AppRepository.getInstance(context).getAppByPackage(packageName);
                boolean isFirstInstall = gtInfo == null;
                // The two conditions reduce to: the package is new to the repository, or it is
                // installed with a lower version code than the archive. Example: installed version
                // 10 with archive 12 installs, equal versions do not, and a record that exists but
                // is not installed does not.
                if ((gtInfo == null || !gtInfo.isApkInstalled() || gtInfo.getVersionCode() < versionCode)
                        && (gtInfo == null || gtInfo.isApkInstalled())) {
                    startInstall = true;
                }
                LogUtil.d("OuterDateProvider", "installFromWebApk  path:" + path + " startInstall:" + startInstall + " isFirstInstall:" + isFirstInstall);
                if (startInstall) {
                    // The import is handed to SmtServService with copy enabled and the web source
                    // marked; the service does the actual install work.
                    Intent intent = new Intent(context, SmtServService.class);
                    intent.setAction("com.galtenor.kxqp.action.import.single.apk");
                    intent.putExtra("key_package_name", packageName);
                    intent.putExtra("key_apk_path", path);
                    intent.putExtra("key_need_copy", true);
                    intent.putExtra("key_source_from", "com.mibelor.web");
                    intent.putExtra("key_web", true);
                    // Only a first install of the com.hotplaygames.gt package is marked as started
                    // from the web.
                    if (isFirstInstall && TextUtils.equals(packageName, "com.hotplaygames.gt")) {
                        intent.putExtra("key_source_from_web_start", true);
                    }
                    try {
                        context.startService(intent);
                        // The install statistic is reported only when starting the service did not
                        // throw.
                        StatisticsManager2.getInstance().reportInstall(context, packageName, 9);
                    } catch (Exception e) {
                        LogUtil.d("OuterDateProvider", "installFromWebApk  error appName:" + appName + "  packageName:" + packageName
                                + " versionName: " + versionName + " versionCode:" + versionCode + " path:" + path);
                        e.printStackTrace();
                    }
                }
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", true);
        return bundle;
    }

    /**
     * 上传web启动的应用
     *
     * @return
     */
    private Bundle uploadWebStartGt(Context context, Bundle extras) {
        // Null extras or an empty pkg answers null. Otherwise a one-element package list is built
        // into the report parameters, sent as statistics event 12000, and result true is returned.
        LogUtil.d("OuterDateProvider", "uploadWEBStartGT enter");
        if (extras == null) {
            return null;
        }
        final String pkg = extras.getString("pkg");
        LogUtil.d("OuterDateProvider", "uploadWEBStartGT pkg:" + pkg);
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }

        LogUtil.d("OuterDateProvider", "installFromWebApk pkg:" + pkg);
        String result = StatisticsManager2.getInstance().buildPkgListParams(context, new JSONArray().put(pkg));
        StatisticsManager2.getInstance().reportStatistics(context, 12000, "应用或游戏启动", result);
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", true);
        return bundle;
    }

    /**
     * 恢复游戏代理
     *
     * @return
     */
    private Bundle checkResumeProxy(final Context context, Bundle extras) {
        // Resumes the proxy for pkg unless its extra record says it is not accelerated; a package
        // with no extra record is resumed too. Skipped packages, null extras and an empty pkg all
        // answer null.
        LogUtil.d("OuterDateProvider", "checkResumeProxy enter");
        if (extras == null) {
            return null;
        }
        final String pkg = extras.getString("pkg");
        LogUtil.d("OuterDateProvider", "checkResumeProxy pkg:" + pkg);
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        AppExtraBean bean = AppRepository.getInstance(context).getAppExtra(pkg);
        if(bean!=null){
            if(!bean.isAccelerate()){
                LogUtil.d("OuterDateProvider", "checkResumeProxy pass through pkg:" + pkg);
                return null;
            }
        }

        LogUtil.d("OuterDateProvider", "checkResumeProxy pkg:" + pkg);
        ProxyConfigHelper.resumeProxy(context, pkg);
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", true);
        return bundle;
    }

    /**
     * 判断悬浮球开关是否开启
     *
     * @param context
     * @param extras
     * @return
     */
    private Bundle getFlowViewEnable(Context context, Bundle extras) {
        // The two listed packages get the floating ball only when FloatBallGameChecker has them in
        // its developer list and the switch is on. Every other package follows the switch alone,
        // which defaults to on. The switch is read through AppContext's application, not the
        // passed context.
        String pkg = extras.getString("pkgName");
        Bundle bundle = new Bundle();
        boolean result = false;
        if(TextUtils.equals(pkg,"com.axlebolt.standoff2")||TextUtils.equals(pkg,"com.activision.callofduty.warzone")){
            if (FloatBallGameChecker.isInDeveloperList(context, pkg)) {
                //如果在列表中并且开关开启才开启
                result = SharedPrefsHelper.getInstance(AppContext.getApplication(), "sp_config").getBoolean("sp_key_float_ball_switch", true);
            }
        }else{
            result = SharedPrefsHelper.getInstance(AppContext.getApplication(), "sp_config").getBoolean("sp_key_float_ball_switch", true);
        }
        LogUtil.d("OuterDateProvider", "getFlowViewEnable pkg:" + pkg + "" + result);
        bundle.putBoolean("result", result);
        return bundle;
    }

    /**
     * 检查后台运行的应用并通知游戏回到前台
     *
     * @param context
     * @param extras
     * @return
     */
    private Bundle checkBackgroundApps(Context context, Bundle extras) {
        LogUtil.d("OuterDateProvider", "checkBackgroundApps enter");
        Bundle bundle = new Bundle();
        // A missing context or extras answers an empty Bundle before anything is queued or sent.
        if (context == null || extras == null) {
            return bundle;
        }
        final String pkg = extras.getString("gamePkg");
        final boolean searchSubstituteStart = extras.getBoolean("onCreate", false);
        LogUtil.d("OuterDateProvider", "checkBackgroundApps pkg:" + pkg + ",onCreate=" + searchSubstituteStart);
        if (TextUtils.isEmpty(pkg)) {
            return bundle;
        }

        // The background check is queued on the I/O pool and the foreground broadcast is sent
        // right away, so receivers may run before the check finishes. LocalBroadcastManager
        // delivers only to receivers in this process. The answer is always an empty Bundle.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                GSUtil.checkBackgroundApps(context, pkg, searchSubstituteStart);
            }
        });
        Intent intent = new Intent(context.getPackageName() + ".action.game.come.to.foreground");
        intent.putExtra("pkg", pkg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return bundle;
    }

    /**
     * 是否显示下谷歌账号弹窗
     *
     * @param context
     * @param extras
     * @return
     */
    private Bundle showBuyGoogleAccount(Context context, Bundle extras) {
        boolean isGoogleLogin = GSUtil.isGoogleLogin();
        boolean riotBoughtNotShow = SharedPrefsHelper.getInstance(context, "sp_total_info").getBoolean("sp_key_bought_google_account_down", false);
        boolean accountSellOpen = GoogleAccountHelper.getInstance(context).isAccountSellOpen();
        boolean displayGoogleEntrance = SharedPrefsHelper.getInstance(context, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);
        Log.d("OuterDateProvider", " login   " + isGoogleLogin + " hasBuyAccount "
                + riotBoughtNotShow
                + " display  " + displayGoogleEntrance
                + "" + accountSellOpen);
        // The offer needs no signed-in account, the bought flag unset, and the account entrance
        // flag set. Both stored flags default to false, so an install that never stored the
        // entrance flag answers false.
        boolean isShowBuyGoogle = !isGoogleLogin && !riotBoughtNotShow &&
                displayGoogleEntrance;
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", isShowBuyGoogle);
        return bundle;
    }

    private Bundle getShowFlowBallInfo(Context context, Bundle extras) {
        int launchCount = SharedPrefsHelper.getInstance(context, "last_app_and_count").getInt("sp_key_start_game_time", 0);
        boolean canShowBall = SharedPrefsHelper.getInstance(context, "last_app_and_count").getBoolean("sp_key_show_flow_ball_info", true);
        // The ball info may show while its flag, default true, is set and the stored launch count
        // is at most 3. Counts 0 through 3 qualify and 4 does not.
        boolean bl = canShowBall && launchCount <= 3;
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", bl);
        return bundle;
    }

    /**
     * 保存是否可以显示悬浮球信息
     *
     * @param context
     * @param extras
     * @return
     */
    private Bundle setShowFlowBallInfo(Context context, Bundle extras) {
        // A missing key reads as false and is stored, which turns the info off until a later call
        // sets it back to true.
        boolean keyInfoGoogleAccountCanShow = extras.getBoolean("key_info_google_account_can_show");
        SharedPrefsHelper.getInstance(context, "last_app_and_count").putBoolean("sp_key_show_flow_ball_info", keyInfoGoogleAccountCanShow);
        return new Bundle();
    }

    private Bundle floatBallGameMallControl(Context context, Bundle extras) {
        // Both the account-buy feature and the stored entrance flag, default false, must be on.
        boolean bl = GoogleAccountHelper.getInstance(context).isBuyAccountEnabled() && SharedPrefsHelper.getInstance(context, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", bl);
        return bundle;
    }

    private Bundle realNameVerify(Context context, Bundle extras) {
        boolean repeatRealNameAuth;
        // A true result means verification is still needed. Signed-in users are checked against
        // their account state and others against the local verification record; in each case a
        // required repeat or an unfinished verification gives true.
        if (UserInfoHelper.getInstance().isLogin(context)) {
            repeatRealNameAuth = UserInfoHelper.getInstance().needRepeatRealNameVerify(context)
                    || !UserInfoHelper.getInstance().isFinishRealNameVerify(context);
        } else {
            repeatRealNameAuth = UserInfoHelper.getInstance().needRepeatLocalRealNameVerify(context)
                    || !UserInfoHelper.getInstance().isFinishLocalRealNameVerify(context);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", repeatRealNameAuth);
        return bundle;
    }

    private Bundle readAppList(Context context, Bundle extras) {
        ArrayList<ApplicationInfo> list = (ArrayList<ApplicationInfo>) InstalledAppLoader.getInstance(context)
                .loadApplications(context, true);
        Bundle bundle = new Bundle();
        // The whole loaded list is sent as one parcelable list under applicationList.
        bundle.putParcelableArrayList("applicationList", list);
        return bundle;
    }

    private Bundle getApps(Context context, Bundle extras) {
        List<GaltenorAppInfo> list = AppRepository.getInstance(context).getAllApps();
        // putParcelableArrayList needs an ArrayList, so another List type is copied into one,
        // while an ArrayList is passed as it is.
        ArrayList<GaltenorAppInfo> appList =
                list instanceof ArrayList ? (ArrayList<GaltenorAppInfo>) list : new ArrayList<>(list);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("appInfos", appList);
        return bundle;
    }

    private Bundle getAppExtra(Context context, Bundle extras) {
        Bundle result = new Bundle();
        try {
            // Only fields with text go into the JSON, and appExtra is set only when at least one
            // did. An unknown package or any exception leaves the result empty.
            String pkg = extras.getString("packageName");
            AppExtraBean bean = AppRepository.getInstance(context).getAppExtra(pkg);
            if (bean != null) {
                JSONObject jsonObject = new JSONObject();
                String importType = bean.getImportType();
                String gamePropertyType = bean.getGamePropertyType();
                if (!TextUtils.isEmpty(importType)) {
                    jsonObject.put("importType", importType);
                }
                if (!TextUtils.isEmpty(gamePropertyType)) {
                    jsonObject.put("gamePropertyType", gamePropertyType);
                }
                Log.d("OuterDateProvider", "getAppExtra : " + jsonObject);
                if (jsonObject.length() > 0) {
                    result.putString("appExtra", jsonObject.toString());
                }
            }
        } catch (Exception e) {
            Log.d("OuterDateProvider", "failed in getAppExtra : " + e.getMessage());
        }
        return result;
    }

    private Bundle uploadFlowBallClickBi(Context context, Bundle extras) {
        BiEventClick biEventClick = new BiEventClick();
        biEventClick.current_page = extras.getString("currentPage");
        biEventClick.dialog_name = extras.getString("dialogName");
        biEventClick.page_type = extras.getString("pageType");
        biEventClick.button_name = extras.getString("buttonName");
        biEventClick.button_function = extras.getString("buttonFunction");
        biEventClick.game_packagename = extras.getString("gamePackage");
        GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(biEventClick.game_packagename);
        // The game name and item are attached only for a known app that has a datafinder_game_id;
        // otherwise the click goes out with only the given package.
        if(appInfo!=null&&!TextUtils.isEmpty(appInfo.datafinder_game_id)){
            biEventClick.game_name = appInfo.appName;
            biEventClick.set__items("game", appInfo.appPackageName);
        }
        BiReportHelper.getInstance().reportClick(biEventClick);
        return new Bundle();
    }

    private Bundle uploadFlowBallPageOpenBi(Context context, Bundle extras) {
        BiEventPageOpen biEventPageOpen = new BiEventPageOpen();
        biEventPageOpen.current_page = extras.getString("currentPage");
        biEventPageOpen.game_packagename = extras.getString("gamePackage");
        GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(biEventPageOpen.game_packagename);
        if(appInfo!=null){
            // The game item is attached only for a known app with a non-empty package name.
            if(!TextUtils.isEmpty(appInfo.appPackageName)){
                biEventPageOpen.set__items("game", appInfo.appPackageName);
            }
        }
        BiReportHelper.getInstance().reportPageOpen(biEventPageOpen);
        return new Bundle();
    }

    private Bundle showPipModeTipsDialog(Context context, Bundle extras) {
        Bundle bundle = new Bundle();
        // Missing extras or pkgName answers show false at once.
        if(extras==null||StringUtils.isEmpty(extras.getString("pkgName"))){
            bundle.putBoolean("show",false);
            Log.d("OuterDateProvider", "check if game select pip mode,error,extra=["+extras+"]");
            return bundle;
        }
        String pkg = extras.getString("pkgName");
        boolean show = PipModeHelper.isUserPipModeOpen(context, pkg);
        Log.d("OuterDateProvider", String.format("check if game(%s) select pip mode(%s)",pkg,show));
        show = false;
        bundle.putBoolean("show",show);
        return bundle;
    }

    private Bundle switchIp(final Context context, Bundle extras) {
        final String regionId = GSUtil.getCurrentRegionId();
        // Without a network connection the user is told by toast and the caller gets null.
        // Otherwise the region id is read on the binder thread, the switch runs on the I/O pool,
        // and the outcome reaches the user only by toast; the returned Bundle says nothing about
        // success.
        if (!NetworkStateUtils.isConnected(context)) {
            ToastUtil.showToast(context, context.getResources().getString(R.string.net_not_connect));
            BiReportHelper.getInstance().reportToast("", "", "toast");
            return null;
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String spConfigVpnIpAndPort = SharedPrefsHelper.getInstance(context, "sp_config_vpn_regin_id")
                        .getString("sp_key_config_vpn_ip_and_port", "");
                ReginBean value = GSUtil.getRegionBean(context, regionId);
                if (value != null) {
                    BiReportHelper.getInstance().reportSwitchIp(context,
                            "",
                            "",
                            spConfigVpnIpAndPort,
                            "",
                            "");
                    // A return value of 1 counts as success. Any other value, or no region bean
                    // for the current region, shows the failure toast.
                    int result = ProxyConfigHelper.getInstance(context).switchProxyForABOutCR(value, false, regionId, "");
                    if (result == 1) {
                        ToastUtil.showToast(context, context.getResources().getString(R.string.ip_switch_success));
                        BiReportHelper.getInstance().reportToast("", "", "toast");
                    } else {
                        ToastUtil.showToast(context, context.getResources().getString(R.string.ip_switch_fail));
                        BiReportHelper.getInstance().reportToast("", "", "toast");
                    }
                } else {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.ip_switch_fail));
                    BiReportHelper.getInstance().reportToast("", "", "toast");
                }
            }
        });
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("applicationList", null);
        return bundle;
    }

    private Bundle switchIpDialog(Context context, Bundle extras) {
        String nowDay = DateUtils.getToday();
        String dialogTime = "";
        // If reading the stored dialog time throws, the key is removed so that later reads start
        // from an empty value.
        try {
            dialogTime = SharedPrefsHelper.getInstance(context, "sp_config").getString("sp_key_refresh_ip_info_dilaog_time", "");
        } catch (Exception e) {
            SharedPrefsHelper.getInstance(context, "sp_config").remove("sp_key_refresh_ip_info_dilaog_time");
            e.printStackTrace();
        }
        boolean show = StringUtils.isEmpty(dialogTime) || (dialogTime.split(",").length < 2 && !dialogTime.contains(nowDay));
        Bundle bundle = new Bundle();
        Log.d("OuterDateProvider", "OuterDateProvider/switchIpDialog: SWITCH_IP " + show);
        show = false;
        bundle.putBoolean("result", show);
        return bundle;
    }

    /**
     * 获取im的签名
     *
     * @param context
     * @return
     */
    private Bundle queryImSignature(Context context) {
        ResponseData<ImSignature> result = CommunitySource.fetchImSignature(context);
        String signature;
        // A missing response or missing data gives an empty signature string rather than null.
        if (result == null) {
            signature = "";
        } else if (result.data == null) {
            signature = "";
        } else {
            signature = result.data.getSign();
        }
        Bundle bundle = new Bundle();
        bundle.putString("signature", signature);
        return bundle;
    }

    /**
     * 删除好友
     *
     * @param context
     * @param uid
     * @return
     */
    private Bundle delFriend(Context context, String uid) {
        // -1 means the repository returned nothing; otherwise the status it returned is passed
        // through.
        FriendSate friendSate = FriendRepository.getInstance(context).delFriend(context, uid);
        int status = friendSate == null ? -1 : friendSate.status;
        Bundle bundle = new Bundle();
        bundle.putInt("state", status);
        return bundle;
    }

    /**
     * 添加好友
     *
     * @param context
     * @param uid
     * @return
     */
    private Bundle addFriend(Context context, String uid) {
        // Same rule as delFriend: -1 when the repository returns nothing, else its status.
        FriendSate friendSate = FriendRepository.getInstance(context).addFriend(context, uid);
        int status = friendSate == null ? -1 : friendSate.status;
        Bundle bundle = new Bundle();
        bundle.putInt("state", status);
        return bundle;
    }

    /**
     * 对某人屏蔽或取消屏蔽
     *
     * @param context
     * @param uid
     * @return
     */
    private Bundle imBlock(Context context, String uid) {
        // Same rule again for blocking: -1 for no answer, otherwise the returned status.
        FriendSate friendSate = FriendRepository.getInstance(context).block(context, uid);
        int status = friendSate == null ? -1 : friendSate.status;
        Bundle bundle = new Bundle();
        bundle.putInt("state", status);
        return bundle;
    }

    /**
     * 检查好友状态
     *
     * @param context
     * @param uid
     * @return
     */
    private Bundle checkFriendState(Context context, String uid) {
        ResponseData<FriendSate> result;
        int state = -1;
        result = CommunitySource.checkFriendState(context, uid);
        // Only a response with code 1 and data counts; any other outcome answers -1.
        if (result != null && result.data != null && result.code == 1) {
            state = result.data.status;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        return bundle;
    }

    /**
     * 消息首条发送通知
     *
     * @param context
     * @param myAvatar
     * @return
     */
    private Bundle triggerIssueMsg(Context context, String myAvatar) {
        ResponseData result = CommunitySource.triggerIssueMsg(context, myAvatar);
        // -1 when there is no response; otherwise the server's code, whatever its value.
        int code = result == null ? -1 : result.code;
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        return bundle;
    }

    /**
     * 获取发送给陌生人的消息的条数
     *
     * @param context
     * @param uid
     * @return
     */
    private Bundle fetchStrangerSentMsgCount(Context context, String uid) {
        int stranger = -1;
        ResponseData<StrangerMsgSate> strangerMsgSate = CommunitySource.fetchStrangerMsgState(context, uid);
        // Same rule as checkFriendState: the count is used only for code 1 with data, else -1.
        if (strangerMsgSate != null && strangerMsgSate.code == 1 && strangerMsgSate.data != null) {
            stranger = strangerMsgSate.data.num;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("count", stranger);
        return bundle;
    }

    /**
     * 触发登录操作
     *
     * @param context
     */
    private void triggerLoginOp(Context context) {
        LoginHelper.login(context);
    }

    private void biEvent(Bundle bun) {
        // A null Bundle is ignored, so nothing is reported for it.
        if (bun != null) {
            BiEventHelper.reportBundle(bun);
        }
    }

    private Bundle getFloatingLocation(Context context) {
        // The stored position comes back as a two-element array, index 0 for x and 1 for y.
        int[] floatViewPos = FloatingLocation.loadLocationFromPrefs(context);
        Bundle bundle = new Bundle();
        bundle.putInt("floatingX", floatViewPos[0]);
        bundle.putInt("floatingY", floatViewPos[1]);
        return bundle;
    }

    private void saveFloatingLocation(Context context, Bundle extras) {
        if (extras != null) {
            // Missing coordinates are stored as 0, since getInt defaults to 0.
            FloatingLocation.saveLocationToPrefs(context,
                    extras.getInt("floatingX"), extras.getInt("floatingY"));
        }
    }

    /**
     * 好友约玩界面登录状态确认
     * @param context
     * @param bundle
     * @return
     */
    private Bundle opFriendsPayLoginState(Context context, Bundle bundle) {
        // When signed out, a login flow is started with the caller's requestCode, default 0, and
        // login source 111. The answer still reports false, because it reflects the state before
        // the login.
        boolean isLogin = LoginHelper.isLogin();
        if(!isLogin){
            //请求登录
            int requestCode = bundle.getInt("requestCode",0);
            LoginRequest loginRequest = new LoginRequest.Builder(context).setLoginFrom(111).setRequestCode(requestCode).build();
            RouterServices.accountRouter.invokeLogin(loginRequest);
        }
        Bundle result = new Bundle();
        result.putBoolean("result",isLogin);
        return result;
    }

    private Bundle fetchCommunity(String pkgName) {
        Bundle result = new Bundle();
        // Everything here needs the community feature. The community id, voice room flag and
        // request interval are sent only for a package with a community, while the voice room
        // state is sent for any package.
        if (CommunityHelper2.isCommunityEnabled()) {
            Community community = GamesCommunityHelper.getCommunity(pkgName);
            if (community != null) {
                result.putInt("communityId", community.id);
                result.putBoolean("hasVoiceRoom", community.hasVoiceRoom);
                result.putInt("reqTeamsInterval", GamesCommunityHelper.reqTeamsInterval);
            }
            result.putBoolean("", VoiceRoomManager.getInstance().isInRoom());
            result.putBoolean("", VoiceRoomManager.getInstance().isCaptain());
            result.putString("captainAvatar", VoiceRoomManager.getInstance().getCaptainAvatar());
        }
        return result;
    }

    public void openVoiceRoomOrTab(Context context, String gameIdStr) {
        VoiceRoomManager service = VoiceRoomManager.getInstance();
        // Already being in a voice room reopens that room by its id. Otherwise a deep link into
        // this app's own community page for the game is started as a new task, and a failed start
        // is only logged.
        if (service.isInRoom()) {
            VoiceRoomActivity.start(context,
                    NumberUtil.toInt(service.getRoomIdStr()),
                    null);
        } else {
            int gameId = NumberUtil.toInt(gameIdStr);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage(context.getPackageName());
                intent.setData(Uri.parse("appscheme://community/planetdetail?planet_id="
                            + gameId + "&target=voiceroom"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("OuterDateProvider", "openVoiceRoomOrTab:" + e.getMessage());
            }
        }
    }

    private Bundle fetchFloatingEntrances(Context context, String gameIdStr) {
        String entrances = GameUtil2.getInstance().getFloatingEntrance(context, gameIdStr);
        Bundle bundle = null;
        // An empty entrance string answers null, which reaches the caller as null.
        if (!TextUtils.isEmpty(entrances)) {
            bundle = new Bundle();
            bundle.putString("entrances", entrances);
        }
        return bundle;
    }

    private Bundle detectSwitch(Context context, String gameIdStr) {
        boolean detect = GameUtil2.isAccDetectEnabled(context, gameIdStr);
        Bundle bundle = new Bundle();
        bundle.putBoolean("detectSwitch", detect);
        return bundle;
    }

    private Bundle fetchVoiceTeams(Context context, Bundle args) {
        Bundle result = new Bundle();
        // Needs the community feature, a community for pkgName and a voice room. Only rooms with a
        // non-empty playmate list become teams, serialized as id and name pairs; with no such room
        // the voiceTeams key is absent.
        if (CommunityHelper2.isCommunityEnabled()) {
            Community community = GamesCommunityHelper.getCommunity(args.getString("pkgName"));
            if (community != null) {
                if (community.hasVoiceRoom) {
                    ResponseData request = CommunitySource.fetchVoiceRoomsForFloating(context, community.id,
                            args.getString("checkedIds"));
                    if (request != null && request.data != null && ((ListResult) request.data).list != null
                            && ! ((ListResult) request.data).list.isEmpty()) {
                        List<VoiceTeam> voiceTeams = null;
                        // Each entry is cast to VoiceRoomInfo, and the team list is created on the
                        // first match, so a page whose rooms are all filtered out produces no key.
                        for (Object object : ((ListResult) request.data).list) {
                            VoiceRoomInfo voiceRoom = (VoiceRoomInfo) object;
                            if (voiceRoom != null && ! ListUtil.isListEmpty(voiceRoom.getGamePlaymate())) {
                                if (voiceTeams == null) {
                                    voiceTeams = new ArrayList<>();
                                }
                                voiceTeams.add(new VoiceTeam(voiceRoom.id, voiceRoom.name));
                            }
                        }
                        if (voiceTeams != null && !voiceTeams.isEmpty()) {
                            result.putString("voiceTeams", GsonHolder.getGson().toJson(voiceTeams));
                        }
                    }
                }
            }
        }
        return result;
    }

    private Bundle fetchVoiceTeamRequirements(Context context, String gameIdStr) {
        Bundle result = new Bundle();
        if (CommunityHelper2.isCommunityEnabled()) {
            Community community = GamesCommunityHelper.getCommunity(gameIdStr);
            if (community != null) {
                if (community.hasVoiceRoom) {
                    ResponseData request = CommunitySource.fetchVoiceRoomTeamRequirementsForFloating(context,
                            community.id);
                    // The requirements list is serialized unchanged; an empty or missing list
                    // leaves the key out.
                    if (request != null && request.data != null && ((ListResult) request.data).list != null
                            && ! ((ListResult) request.data).list.isEmpty()) {
                        result.putString("requirements",
                                GsonHolder.getGson().toJson(((ListResult) request.data).list));
                    }
                }
            }
        }
        return result;
    }

    private void saveTeamCheckedRequirements(Bundle args) {
        if (args != null) {
            String gameId = args.getString("pkgName");
            // The value under pkgName is used as the store key; an empty one saves nothing.
            if (! TextUtils.isEmpty(gameId)) {
                TeamConfigStore.saveRequirements(gameId, args.getString("requirementIds"));
            }
        }
    }

    private Bundle getTeamsBroadcastSwitch(String gameIdStr) {
        // An empty id answers null, which reaches the caller as null.
        if (TextUtils.isEmpty(gameIdStr)) {
            return null;
        }
        Bundle result = new Bundle();
        result.putBoolean("tbSwitch", TeamConfigStore.isBroadcastSwitchOn(gameIdStr));
        return result;
    }

    private void saveTeamsBroadcastSwitch(Bundle args) {
        if (args != null) {
            String gameId = args.getString("pkgName");
            // A missing tbSwitch saves false.
            if (! TextUtils.isEmpty(gameId)) {
                TeamConfigStore.saveBroadcastSwitch(gameId, args.getBoolean("tbSwitch"));
            }
        }
    }

    private void openThirdPage(Context context, String jumpUrl) {
        if (context != null && ! TextUtils.isEmpty(jumpUrl)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(jumpUrl));
                // startActivity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK. A URI that no app handles throws, and that is only
                // logged here.
                if (! (context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OuterDateProvider", "openThirdApp: " + e.getMessage());
            }
        }
    }


    private Bundle fetchDualChannel(String pkgName) {
        Bundle result = null;
        // Answers null unless pkgName is set, the dual channel feature is available, and
        // GameLibManager knows the package. The feature display is reported each time a value is
        // returned.
        if (!TextUtils.isEmpty(pkgName) && DualChannelHelper.isDualChannelAvailable()
                && GameLibManager.getInstance().getPackageInfo(0, pkgName, 0) != null) {
            result = new Bundle();
            boolean dualChannel = DualChannelHelper.isDualChannelEnabled(pkgName);
            result.putInt("dualChannel", dualChannel ? 1 : 0);
            BiEventHelper.reportFeatureDisplay();
        }
        return result;
    }

    private Bundle checkDualChannelTip(String pkgName) {
        Bundle result = new Bundle();
        // True until the tip for the package has been marked closed by signDualChannelTip.
        result.putBoolean("", !DualChannelHelper.isTipClosed(
                pkgName));
        return result;
    }

    private void signDualChannelTip(String pkgName) {
        DualChannelHelper.markTipClosed(pkgName);
    }

    private Bundle changeDualChannel(final String pkgName) {
        Bundle result = null;
        // Flips the stored switch and answers the new state as 1 or 0; for example an enabled
        // package is set off and answers 0. The proxy is then resumed on the I/O pool with the new
        // setting already stored, and the switch report carries the new value. An empty pkgName
        // answers null.
        if (!TextUtils.isEmpty(pkgName)) {
            boolean dualChannel = DualChannelHelper.isDualChannelEnabled(pkgName);
            DualChannelHelper.setChannelSwitch(pkgName, !dualChannel);
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    ProxyConfigHelper.resumeProxy(getContext(), pkgName);
                }
            });
            result = new Bundle();
            result.putInt("dualChannel", dualChannel ? 0 : 1);
            BiEventHelper.reportAccelerateSwitch(!dualChannel);
        }
        return result;
    }

    private Bundle fetchFighterRoom() {
        FighterRoom room = FighterPushManager.fetchPushRoom(getContext());
        Bundle result = null;
        // A room counts only with a positive room id; otherwise the caller gets null.
        if (room != null && room.getRoomId() > 0) {
            result = new Bundle();
            result.putInt("roomId", room.getRoomId());
            result.putInt("orderId", room.getId());
            result.putString("goodsName", room.getGoodsName());
            String desc = "";
            if (room.getPrice() > 0f) {
                desc += "";
            }

            desc += ""
                    + room.getGoodsName() + ""
                    + room.getDuration() + "";
            result.putString("desc", desc);
        }
        return result;
    }

    private void shownFighterRoom() {
        // Records that the room was shown today through FighterPushManager; no answer is built.
        FighterPushManager.markGameShownToday(getContext());
    }

    private Bundle getBackupDomain(Context context, Bundle args) {
        Bundle result = new Bundle();
        String domain = null;
        if (args != null) {
            domain = args.getString("domain");
        }
        // A backup is returned only when a fetcher exists for the domain and supplies a non-empty
        // domain different from the requested one; otherwise the result is empty.
        if (!TextUtils.isEmpty(domain)) {
            DomainFetcher domainFetcher = DomainFetcher.getFetcher(domain);
            if (domainFetcher != null) {
                String backupDomain = domainFetcher.getDomain();
                if (!TextUtils.isEmpty(backupDomain) && !TextUtils.equals(backupDomain, domain)) {
                    result.putString("backupDomain", backupDomain);
                }
            }
        }
        return result;
    }

    private Bundle oppoChangeGoogleText(Context context, Bundle args) {
        Bundle bundle = new Bundle();
        // Always answers false.
        bundle.putBoolean("result", false);
        return bundle;
    }

    private Bundle getWhetherNeedShowHighLineToast(Context context, Bundle args) {
        Bundle result = new Bundle();
        String pkg = args.getString("pkgName");
        if (TextUtils.isEmpty(pkg)) {
            return result;
        }
        AppExtraBean bean = AppRepository.getInstance(context).getAppExtra(pkg);
        if (bean == null) {
            return result;
        }
        // Needs a package with an extra record. The text is added only when the toast should show,
        // so callers can ignore it when show is false.
        boolean show = AbTestAFHelper.INSTANCE.shouldShowToast(context, bean);
        result.putBoolean("show", show);
        if (show) {
            result.putString("text", AbTestAFHelper.INSTANCE.getToastText(context));
        }
        return result;
    }

    private Bundle getAf2ShowText(Context context, Bundle args) {
        Bundle result = new Bundle();
        String pkg = args.getString("pkgName");
        if (TextUtils.isEmpty(pkg)) {
            return result;
        }
        // The text is added only when the A/B switch is on.
        if (AbTestConfig.isAf2ShowTextEnabled()) {
            result.putString("text", AbTestAFHelper.INSTANCE.getGuideText(context, pkg));
        }
        return result;
    }

    private Bundle getAg3Feature(Context context, Bundle args) {
        Bundle result = new Bundle();
        String pkg = args.getString("pkgName");
        if (TextUtils.isEmpty(pkg)) {
            return result;
        }
        // VIP state and both A/B answers are sent for any non-empty package; the region flag below
        // may be missing.
        boolean isVip = UserInfoHelper.getInstance().isVip(context);
        boolean hasAg3Feature = AbTestAgHelper.INSTANCE.isAccelerateTarget(context, pkg);
        boolean isNewVersionIgnore = AbTestAgHelper.INSTANCE.isUpdateIgnored(context, pkg);
        result.putBoolean("has_ag3_feature", hasAg3Feature);
        result.putBoolean("new_version_ignore", isNewVersionIgnore);
        result.putBoolean("is_vip", isVip);

        int regionIndex = GSUtil.getCurrentCityIndex(context);
        SharedPrefsHelper spTotal = SharedPrefsHelper.getInstance(context, "sp_total_info");
        boolean disconnect = spTotal.getBoolean("sp_disconnectioin", false);
        CityBean mCurrentCity = null;
        // The current city is used only when its index is non-negative and the stored
        // disconnection flag is unset. Otherwise, or when that lookup finds nothing, the default
        // city is used.
        if (regionIndex >= 0 && !disconnect) {
            mCurrentCity = GSUtil.getCity(context, regionIndex);
        }
        if(mCurrentCity==null){
            mCurrentCity = GSUtil.getDefaultCity(context);
        }

        if(mCurrentCity!=null){
            // is_vip_region is set only when some city was found, and it is true for type 1.
            boolean isVipRegion = mCurrentCity.getType() == 1;//是否是Vip区域
            result.putBoolean("is_vip_region", isVipRegion);
        }
        return result;
    }

    private Bundle getVipStatus(Context context, Bundle args) {
        boolean isVip = UserInfoHelper.getInstance().isVip(context);
        int vipStatus = UserInfoHelper.getInstance().getVipStatus(context);
        Bundle result = new Bundle();
        result.putBoolean("is_vip", isVip);
        result.putInt("vipStatus", vipStatus);
        return result;
    }

    private Bundle ignoreGameNewVersion(Context context, Bundle args) {
        // Both paths answer null, which call() returns to the caller as null.
        String pkg = args.getString("pkgName");
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        AbTestAgHelper.INSTANCE.saveIgnoredVersion(pkg);
        return null;
    }

    private Bundle checkOpenPipMode(Context context, Bundle args) {
        Bundle result = new Bundle();
        String pkg = args.getString("pkgName");
        if (TextUtils.isEmpty(pkg)) {
            return result;
        }
        // The per-package key is formatted from the package name; an unset status reads 0.
        int pkgPipOpenStatus = SharedPrefsHelper.getInstance(context, "sp_pip_mode_setting").getInt(String.format("sp_key_pip_mode_status_%s", pkg), 0);
        result.putInt("pip_status", pkgPipOpenStatus);
        return result;
    }

    private Bundle checkShowDisplayEnhance(Context context, Bundle args) {
        Bundle result = new Bundle();
        String pkg = args.getString("pkgName");
        if (TextUtils.isEmpty(pkg)) {
            return result;
        }

        // All four must hold, including API level 23 (M) or newer.
        boolean show = AbTestConfig.isDisplayEnhanceEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !FeatureUtil.isDisplayEnhanceExcluded(pkg) && !FeatureUtil.isDisplayEnhanceUnsupported(pkg);
        result.putBoolean("show", show);
        return result;
    }

    private Bundle getShowToastTime(Context context, Bundle extras) {
        Bundle result = new Bundle();
        // With the increase flag, the stored count is raised by one and saved, and the result
        // carries no count; otherwise the count is returned unchanged. Example: a stored 2 with
        // the flag set becomes 3.
        boolean keyInfoIncreaseShowToastTime = extras.getBoolean("key_info_increase_show_toast_time",false);
        //获取当前弹窗显示次数
        int realToastTime = SharedPrefsHelper.getInstance(context, "sp_config")
                .getInt("sp_key_enter_flow_ball_show_toast_time", 0);
        if(keyInfoIncreaseShowToastTime){
            realToastTime++;
            //更新显示次数
            SharedPrefsHelper.getInstance(context, "sp_config")
                    .putInt("sp_key_enter_flow_ball_show_toast_time", realToastTime);
        }else{
            //已经登录则不再显示
            boolean login = GSUtil.isGoogleLogin();
            if(login){
                // A signed-in account reports Integer.MAX_VALUE, so any limit the caller compares
                // against is exceeded.
                realToastTime = Integer.MAX_VALUE;
            }
            result.putInt("showToastDialogTime",realToastTime);
        }
        return result;
    }

    private Bundle reportCrash(Context context, Bundle args) {
        // A VM crash event is reported only when srcPkg matches this app's main package, ignoring
        // case. The crash is then handed to a service by explicit intent, with the source package
        // and the Throwable from the exception extra. Any failure is only printed, and the answer
        // is always an empty Bundle.
        try {
            String originSrcPkg = args.getString("srcPkg");
            String currentProcess;
            if (!TextUtils.isEmpty(originSrcPkg) && originSrcPkg.equalsIgnoreCase(MasterUtil.getMainPackage(context))) {
                currentProcess = "";
                BiEventVmCrash vmCrash = new BiEventVmCrash();
                vmCrash.flash_back_source = currentProcess;
                BiReportHelper.getInstance().reportVmCrash(vmCrash);
            }
            Throwable crashThrowable = (Throwable) args.getSerializable("exception");
            Intent report = new Intent(context.getPackageName() +
                    ".action.appcrash");
            currentProcess = "";
            ComponentName comp = new ComponentName(context
                    .getPackageName(), currentProcess);
            report.setComponent(comp);
            report.putExtra("pkg", "null");
            report.putExtra("srcPkg", originSrcPkg);
            report.putExtra("processName", originSrcPkg);
            report.putExtra("exception", crashThrowable);
            context.startService(report);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    private Bundle isLoginGoogle(Context context, Bundle bundle) {
        boolean isLogin = GSUtil.isGoogleLogin();
        Bundle result = new Bundle();
        result.putBoolean("isLogin",isLogin);
        return result;
    }

    //刷新谷歌相关状态
    private Bundle refreshGoogleLine(Context context, Bundle bundle) {
        GoogleAccountViewWrapper.getInstance().refreshGoogleLine(false);
        return new Bundle();
    }

    private Bundle disableNetProxyOnce(Context context, Bundle bundle) {
        Bundle resultBundle = new Bundle();
        String gamePkg = bundle.getString("pkgName");
        // An empty pkgName answers an empty Bundle with no result key.
        if (TextUtils.isEmpty(gamePkg)) {
            Log.e("OuterDateProvider", "disableNetProxy: pkg is empty");
            return resultBundle;
        }
        // The result is whatever GameLibManager reports for the request.
        boolean result = GameLibManager.getInstance().disableNetProxyOnce(0, gamePkg);
        Log.d("OuterDateProvider", "disableNetProxyOnce: result=" + result);
        resultBundle.putBoolean("result", result);
        return resultBundle;
    }

    /**
     * 向原生设置炉石传说的游戏端口
     * @param context
     * @return
     */
    private Bundle setHearthstoneGamePort(Context context) {
        SharedPrefsHelper spConfig;Bundle bundle = new Bundle();
        // The result key appears only when the A/B switch is on and a positive port was stored;
        // the port is applied to one fixed game package.
        if(AbTestConfig.isHearthstonePortEnabled()) {
            spConfig = SharedPrefsHelper.getInstance(context, "sp_config");
            int port = spConfig.getInt("sp_key_hearthstone_game_port", 0);
            Log.d("OuterDateProvider", "setHearthstoneGamePort,port=" + port);
            if (port > 0) {
                String gamePkg = "com.blizzard.wtcg.hearthstone";
                boolean result = GameLibManager.getInstance().setGamePort(0, gamePkg, port);
                Log.d("OuterDateProvider", "setHearthstoneGamePort:result=" + result);
                bundle.putBoolean("result",result);
            }
        }
        return bundle;
    }

    /**
     * 原生检测游戏是否需要显示准心
     *
     * @param context
     * @param extras
     * @return
     */
    public Bundle checkShowCrossHair(Context context, Bundle extras) {
        Bundle result = new Bundle();
        String pkg = extras.getString("pkgName");
        if (TextUtils.isEmpty(pkg)) {
            Log.e("OuterDateProvider", "checkShowCrossHair: pkg is empty");
            return result;
        }
        // Bit 0 of ext2 decides: ext2 of 5 has it and shows the crosshair, 4 does not, and a null
        // ext2 never does.
        Long ext2 = GameTypeHelper.getGameType(pkg).getExt2();
        boolean show = false;
        if (ext2 != null && (ext2 & 1L) == 1L) {
            show = true;
        }
        Log.d("OuterDateProvider", "checkShowCrossHair: show=" + show);
        result.putBoolean("show", show);
        return result;
    }

    private Bundle getResourcePosition(Context context, final String gamePkg) {
        Bundle result = new Bundle();
        // Two 0/1 flags go with the request: whether GSUtil reports a payment app installed, and
        // whether PackageManagerHelper knows one fixed package.
        FutureTask<String> futureTask = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                int intInstalled = GSUtil.isPayInstalled(AppContext.getApplication()) ? 1 : 0;
                int belongToMainAbOneAccount = PackageManagerHelper.getInstance(context)
                        .getNativePackageInfo("com.tencent.mm", 0) != null ? 1 : 0;
                try {
                    Response<ResourcePosition> response = ApiManager2
                            .create(ServerApi.class)
                            .getPromotion("gameFloatBall", gamePkg, intInstalled, belongToMainAbOneAccount)
                            .execute()
                            .getResult();
                    // A successful response with data gives its JSON. Any other response, an
                    // exception or a failed wait gives an empty string, so result is never null.
                    return response != null && response.isSuccess() && response.getData() != null
                            ? ApiManager2.getGson().toJson(response.getData()) : "";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }
        });
        ThreadPool.io(futureTask);
        try {
            String resultValue = futureTask.get();
            result.putString("result", resultValue);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OuterDateProvider", "getResourcePosition: Exception " + e.getMessage());
            result.putString("result", "");
        }
        return result;
    }

    public Bundle jumpToWx(Context context, final String gamePkg, final Bundle extras) {
        // Answers an empty Bundle at once, and does nothing else when gamePkg is empty. The guide
        // config is fetched on the I/O pool; when it holds a config for gamePkg, the jump is
        // recorded and the mini program or its fallback is launched there. extras is read before
        // the thread starts.
        final Bundle result1 = new Bundle();
        if (TextUtils.isEmpty(gamePkg)) {
            return result1;
        }
        final int gameId = extras.getInt("gameId");
        final String extPkg = extras.getString("pkg");
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Response<NewWxConfig> response = ApiManager2
                        .create(ServerApi.class)
                        .getWxGuideConfig(NewWxConfig.getRequestBody(gamePkg))
                        .execute()
                        .getResult();
                if (response != null && response.isSuccess() && response.getData() != null) {
                    WXconfig wxConfig = response.getData().findNewWxConfig(gamePkg);
                    if (wxConfig != null) {
                        WxConfigHelper.recordJump(wxConfig, gameId, extPkg, -1);
                        WeixinJumper.launchMiniProgramOrFallback(context, wxConfig.appid,
                                wxConfig.deeplink, wxConfig, new PopupHelper.PopupInfo());
                    }
                }
            }
        });
        return result1;
    }

    private Bundle getAntiAddictionForGame(final Context context, Bundle extras) {
        final String pkg = extras.getString("pkgName");
        final Bundle result = new Bundle();
        Log.d("OuterDateProvider", "getAntiAddictionForGame pkg: " + pkg);
        // An empty pkgName answers an empty Bundle. Otherwise the lookup runs on the I/O pool and
        // this thread waits for it.
        if (TextUtils.isEmpty(pkg)) {
            return result;
        }
        FutureTask<String> futureTask = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String result = "";
                Map<String, String> map = new HashMap<>();
                try {
                    map.put("", UserInfoHelper.getInstance().getDeviceId(context));
                    map.put("pkg", pkg);
                    map.put("", GameUtil.getIntance().getChannelInfo(context));
                    // The service is created with two 15000 ms timeout values. Only a response
                    // with code 0 is accepted, and its data is turned into JSON.
                    CallExecutor client = new CallExecutor<>(context);
                    client.setCall(ApiManager.getInstance()
                            .createService(context, 15000L, 15000L, "https://api.host.example/")
                            .getAntiAddiction(map)
                    );
                    ResponseData responseData = client.execute();
                    if (responseData != null && responseData.code == 0) {
                        Gson gson = new Gson();
                        result = gson.toJson(responseData.data);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Any failure leaves the empty string, so result is empty text rather than absent.
                return result;
            }
        });
        ThreadPool.io(futureTask);
        try {
            String antiAddiction = futureTask.get();
            result.putString("result", antiAddiction);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OuterDateProvider", "getAntiAddictionForGame: Exception " + e.getMessage());
            result.putString("result", "");
        }
        return result;
    }

    private Bundle isHuaweiRemoveAppInfo(Context context, Bundle bundle){
        boolean result = ChannelHelper.Companion.getInstance().isHuaweiRemoveAppInfo();
        Bundle resultBundle = new Bundle();
        resultBundle.putBoolean("result",result);
        return resultBundle;
    }

    private Bundle getGameLagPopup(Context context, Bundle bundle) {
        Bundle result = new Bundle();
        String pkg = bundle.getString("pkgName");
        if(TextUtils.isEmpty(pkg)){
            return result;
        }

        boolean show = false;
        // The stored config defaults to an empty string, which is not valid JSON; in that case the
        // original empty text comes back unchanged.
        String originConfig = SharedPrefsHelper.getInstance(context,"sp_config").getString("sp_games_lag_popup","");

        JSONObject jsonObject = null;
        try{
            jsonObject = new JSONObject(originConfig);
            GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
            AppExtraBean bean = AppRepository.getInstance(context).getAppExtra(pkg);
            // show needs a known app with appOrGame 0 and isWhite 1, plus an extra record that is
            // accelerated. Example: a stored {"a":1} with such an app returns {"a":1,"show":true}.
            show = appInfo!=null&&appInfo.getAppOrGame()==0&&appInfo.isWhite==1&&bean!=null&&bean.isAccelerate();
            jsonObject.put("show",show);
        }catch (Exception e){
        }finally {
            // When parsing failed, the original text is returned. When a later step failed, the
            // parsed object is returned, possibly without show.
            if(jsonObject==null){
                result.putString("config",originConfig);
            }else{
                result.putString("config",jsonObject.toString());
            }
        }

        return result;
    }

    private Bundle getGameDelay(Context context, Bundle bundle) {
        Bundle result = new Bundle();
        // The values are the latest static readings held by ReportNetDataService, not a new
        // measurement.
        result.putFloat("delay", ReportNetDataService.gameDelay);
        result.putFloat("packLoss", ReportNetDataService.gamePackageLossRate);
        return result;
    }

    private Bundle readAndWriteGameLagPopupCache(Context context, Bundle bundle) {
        bundle.getString("pkgName");
        Bundle result = new Bundle();
        //需要缓存
        String extra = bundle.getString("cache");
        // An empty cache extra means read: the stored cache, default empty, is returned. A
        // non-empty one is stored and the answer is an empty Bundle.
        if (TextUtils.isEmpty(extra)) {
            //读
            result.putString("result",SharedPrefsHelper.getInstance(context,"sp_config").getString("sp_game_lag_cache",""));
        } else {
            //写
            SharedPrefsHelper.getInstance(context,"sp_config").putString("sp_game_lag_cache",extra);
        }
        return result;
    }

    private Bundle isOppoChannel(Context context, Bundle bundle) {
        boolean result = ChannelHelper.Companion.getInstance().isOppoChannel();
        Bundle resultBundle = new Bundle();
        resultBundle.putBoolean("result",result);
        return resultBundle;
    }
}
