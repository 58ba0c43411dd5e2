/*
 * Serves as the main module's side of the cross-module router, so other modules can report login
 * and registration events, read the locally managed app list, start main-app screens and services,
 * share content and check account state. Login results flow from UserUtil into the USERINFO
 * preferences, then out as a package-scoped broadcast, and only then is LoginStateManager told.
 * Most methods are thin delegates to singletons or start an Activity or Service. The only state
 * kept here is the static disPlayNewUi flag, which caches a positive displayNewUi answer for the
 * life of the process.
 */
package com.galtenor.kxqp.gs.router.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.archcompat.view.ArchCompatActivity;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.component.accelerate.AccelerateClickHandler;
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.helper.PageTransHelper;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.CustomImageUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.PayLoginDialog;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.UserUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.publicnumber.QqPublicNumber;
import com.galtenor.kxqp.repository.ViewRepository;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.galtenor.kxqp.ui.common.ViewDownloadProgress;
import com.galtenor.kxqp.util.ArchCompatUtils;
import com.galtenor.kxqp.util.CacheLoader;
import com.galtenor.kxqp.util.GsonHolder;
import com.galtenor.kxqp.util.split.SplitApkHelper;
import com.google.gson.Gson;
import com.quick.sdk.passport.storage.UserInfoStore;
import com.zero.support.core.AppContext;

import io.github.prototypez.service.main.IDownloadView;
import io.github.prototypez.service.main.IImagePickerCallback;
import io.github.prototypez.service.main.IMainRouter;
import io.github.prototypez.service.main.ShareMedia;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description 主模块
 */
public class MainRouterImpl implements IMainRouter {
    private static final String TAG = "MainRouterImpl";

    /**
     * Process-wide cache that only ever moves from false to true; once set, displayNewUi returns
     * true without reading preferences again.
     */
    private static boolean disPlayNewUi = false;

    @Override
    public void onEnterLogin(Context context, int type) {

    }

    @Override
    public void onEnterInputAccount(Context context, int type) {
        // Registration funnel events share priKey1 130000 and carry the caller's source in
        // priKey2; longKey1 marks the step: 1 for entering account input, 2 for entering register,
        // 3 for a successful registration.
        StatisticsBuilder.getInstance().builder()
                .setDescription("用户注册来源及成功率统计")
                .setPriKey1(130000)
                .setPriKey2(type)
                .setLongKey1(1)
                .buildImmediate(context);
    }

    @Override
    public void onEnterRegister(Context context, int type) {
        StatisticsBuilder.getInstance().builder()
                .setDescription("用户注册来源及成功率统计")
                .setPriKey1(130000)
                .setPriKey2(type)
                .setLongKey1(2)
                .buildImmediate(context);
    }

    @Override
    public void onRegisterSuccess(Context context, int type) {
        StatisticsBuilder.getInstance().builder()
                .setDescription("用户注册来源及成功率统计")
                .setPriKey1(130000)
                .setPriKey2(type)
                .setLongKey1(3)
                .buildImmediate(context);
    }

    @Override
    public void onLoginCanceled(Context context) {
        // The action is prefixed with this app's package name, and no target package is set on the
        // intent, so it goes out as an implicit broadcast.
        Intent intent = new Intent(context.getPackageName() + ".user_login_cancel");
        context.sendBroadcast(intent);
        Log.d(TAG, "onLoginCanceled/sendBroadcast");
    }

    @Override
    public void onLoginSuccess(Context context, int from, String account, String uid, String text, boolean register) {
        Log.d(TAG, "onLoginSuccess: from::" + register);
        Log.e(TAG, "USER_VERIFY onLoginSuccess response received");
        // handleLoginResult runs before the USERINFO preferences are read below, so the broadcast
        // extras carry whatever it has stored for this login.
        UserUtil.getInstance().handleLoginResult(context, account, uid, text);
        // MODE_MULTI_PROCESS does not exist below Honeycomb, so MODE_PRIVATE is used there; on
        // newer releases the multi-process mode asks the platform to reload the file if another
        // process changed it.
        SharedPreferences sharedPreferences = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        Intent intent = new Intent(context.getPackageName() + ".user_login_in");
        intent.putExtra(SpKeys.USER_LOGIN_STATE, true);
        // Each stored user field is read back through UserInfoHelper's decrypting getters, strings
        // and ints separately, before it goes into the extras.
        intent.putExtra(SpKeys.USER_NICKNAME, UserInfoHelper.getInstance().getDecryptedString(sharedPreferences, SpKeys.USER_NICKNAME));
        intent.putExtra(SpKeys.USER_PHONE, UserInfoHelper.getInstance().getDecryptedString(sharedPreferences, SpKeys.USER_PHONE));
        intent.putExtra(SpKeys.USER_AVATAR, UserInfoHelper.getInstance().getDecryptedString(sharedPreferences, SpKeys.USER_AVATAR));
        intent.putExtra("USER_NAME", UserInfoHelper.getInstance().getDecryptedString(sharedPreferences, "USER_NAME"));
        intent.putExtra("USER_ID", UserInfoHelper.getInstance().getDecryptedInt(sharedPreferences, "USER_ID"));
        intent.putExtra(SpKeys.USER_VIP_STATE, UserInfoHelper.getInstance().getDecryptedInt(sharedPreferences, SpKeys.USER_VIP_STATE));
        intent.putExtra(SpKeys.USER_VIP_LEVEL, UserInfoHelper.getInstance().getDecryptedInt(sharedPreferences, SpKeys.USER_VIP_LEVEL));
        // The register flag is attached only for login source 40; for other sources receivers get
        // no USER_REGISTER_LOGIN extra.
        if (from == 40) {
            intent.putExtra(SpKeys.USER_REGISTER_LOGIN, register);
        }
        intent.putExtra("KEY_LOGIN_FROM", from);
        // Setting the package limits delivery to this app's own receivers, so the user details in
        // the extras stay inside the app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        Log.d(TAG, "onLoginSuccess/sendBroadcast");
        // LoginStateManager is notified only after the broadcast has been sent.
        LoginStateManager.getInstance(context).onLogin();
    }

    /**
     * Follows the same flow as onLoginSuccess, but the broadcast also carries the caller's request
     * code and, for every source, the register flag under KEY_LOGIN_REGISTER_LOGIN, so a receiver
     * can tell which request the result belongs to.
     */
    @Override
    public void onLoginSuccessWithRequestCode(Context context, int from, int requestCode, String account, String uid, String token, boolean register) {
        Log.d(TAG, "onLoginSuccess: from::" + register);
        Log.e(TAG, "USER_VERIFY onLoginSuccess response received");
        UserUtil.getInstance().handleLoginResult(context, account, uid, token);
        SharedPreferences sharedPreferences = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        Intent intent = new Intent(context.getPackageName() + ".user_login_in");
        intent.putExtra(SpKeys.USER_LOGIN_STATE, true);
        intent.putExtra(SpKeys.USER_NICKNAME, UserInfoHelper.getInstance().getDecryptedString(sharedPreferences, SpKeys.USER_NICKNAME));
        intent.putExtra(SpKeys.USER_PHONE, UserInfoHelper.getInstance().getDecryptedString(sharedPreferences, SpKeys.USER_PHONE));
        intent.putExtra(SpKeys.USER_AVATAR, UserInfoHelper.getInstance().getDecryptedString(sharedPreferences, SpKeys.USER_AVATAR));
        intent.putExtra("USER_NAME", UserInfoHelper.getInstance().getDecryptedString(sharedPreferences, "USER_NAME"));
        intent.putExtra("USER_ID", UserInfoHelper.getInstance().getDecryptedInt(sharedPreferences, "USER_ID"));
        intent.putExtra(SpKeys.USER_VIP_STATE, UserInfoHelper.getInstance().getDecryptedInt(sharedPreferences, SpKeys.USER_VIP_STATE));
        intent.putExtra(SpKeys.USER_VIP_LEVEL, UserInfoHelper.getInstance().getDecryptedInt(sharedPreferences, SpKeys.USER_VIP_LEVEL));
        if (from == 40) {
            intent.putExtra(SpKeys.USER_REGISTER_LOGIN, register);
        }
        intent.putExtra("KEY_LOGIN_FROM", from);
        intent.putExtra("KEY_LOGIN_REQUEST_CODE", requestCode);
        intent.putExtra("KEY_LOGIN_REGISTER_LOGIN", register);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        Log.d(TAG, "onLoginSuccess/sendBroadcast");
        LoginStateManager.getInstance(context).onLogin();
    }

    @Override
    public String getAppListInJson(Context context) {
        Log.d(TAG, String.format("MainRouterImpl/getAppListInJson:thread(%s)", Thread.currentThread().getName()));
        List<GaltenorAppInfo> apps = AppRepository.getInstance(context).getAllApps();
        List<GaltenorAppInfo> filteredApps = new ArrayList<>();
        // Assisted and preinstalled packages are dropped, so the JSON excludes both kinds;
        // queryInstalledPackageNames below does not apply this filter.
        for (GaltenorAppInfo app : apps) {
            if (!PluginUtil.isAssistedPackage(app.getAppPackageName())
                    && !PluginUtil.isPreinstalledPackage(app.getAppPackageName())) {
                filteredApps.add(app);
            }
        }
        Gson gson = new Gson();
        // A new Gson serializes the full GaltenorAppInfo objects into a JSON array; an empty
        // repository gives "[]".
        return gson.toJson(filteredApps);
    }

    @Override
    public String getAppPath(Context context, String packageName) {
        // Returns null when the repository has no entry for the package, so callers must handle a
        // missing path.
        GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(packageName);
        if (appInfo != null) {
            return appInfo.getPath();
        } else {
            return null;
        }
    }

    @Override
    public String getAppConfigInJson(Context context, String packageName) {
        AppExtraBean appExtra = AppRepository.getInstance(context).getAppExtra(packageName);
        Gson gson = new Gson();
        // When no extra record exists, Gson turns null into the string "null" rather than
        // returning null.
        return gson.toJson(appExtra);
    }

    @Override
    public void installApk(Context context, String packageName, String apkPath, String srcPath, String envHost, String source, String bi) {
        // The import goes to SmtServService as an explicit intent; the copy and xapk flags are
        // always true, and the source path travels as key_origin_path next to the apk path.
        Intent intent = new Intent(context, SmtServService.class);
        intent.setAction("com.galtenor.kxqp.action.import.single.apk");
        intent.putExtra("key_package_name", packageName);
        intent.putExtra("key_apk_path", apkPath);
        intent.putExtra("key_need_copy", true);
        intent.putExtra("key_env_host", envHost);
        intent.putExtra("key_source_from", source);
        intent.putExtra("key_bi_from", bi);
        intent.putExtra("key_origin_path", srcPath);
        intent.putExtra("key_xapk", true);
        // Any exception from startService, such as the platform refusing a service start while the
        // app is in the background, is printed and swallowed, so the caller gets no sign that the
        // install did not begin.
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean getDisplayNewTheme(Context context) {
        return ThemeColors.isNewThemeEnabled(context);
    }

    @Override
    public void openXapk(Context context, String packageName) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("from_xapk_installer", true);
        intent.putExtra("key_package_name", packageName);
        // NEW_TASK is needed because the context given here may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void initMemoryCache(Context context) {
        // getGson is called only to have the shared instance ready; its return value is not used.
        GsonHolder.getGson();
        CacheLoader.init(context);
        //缓存几个常用的SharedPreferences
        context.getSharedPreferences("sp_statistics_info", Context.MODE_PRIVATE);
        // Opening a file is enough: the platform keeps each instance for the process and loads it
        // in the background, so the return values can be dropped.
        context.getSharedPreferences("sp_combine_recommend", Context.MODE_PRIVATE);
        context.getSharedPreferences("sp_fake_device_info", Context.MODE_PRIVATE);
        context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        context.getSharedPreferences("vipTips", Context.MODE_PRIVATE);
        context.getSharedPreferences("market_action", Context.MODE_PRIVATE);
        context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE);
        context.getSharedPreferences("switcher", Context.MODE_PRIVATE);
        context.getSharedPreferences("sp_new_usr_guide", Context.MODE_PRIVATE);
        context.getSharedPreferences("sp_add_native_game_dialog", Context.MODE_PRIVATE);
        // The result is ignored; the call is made only for its effect inside AppConfig.
        AppConfig.isExpired(context, 0);
        //APP信息常驻内存
        AppRepository.getInstance(context).getAllApps();
        AppRepository.getInstance(context).observeAppBuys();
    }

    @Override
    public void inflateLayoutAsync(Context context) {
        // Delegates to ViewRepository; any threading is decided there, not here.
        ViewRepository.getInstance(context).inflateAll();
    }

    @Override
    public void decodeBitmapAsync(Context context) {
        ViewRepository.getInstance(context).decodeAll();
    }

    @Override
    public void invokeCustomImagePicker(Context context, IImagePickerCallback callback) {
        // The callback always gets three values, (true, "", bitmap) on success and (false, msg,
        // null) on error, so callers can branch on the boolean alone.
        CustomImageUtil.getInstance().openImageShow(context, new CustomImageUtil.ImageCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                callback.onPickResult(true, "", bitmap);
            }

            @Override
            public void onError(String msg) {
                callback.onPickResult(false, msg, null);
            }
        });
    }

    @Override
    public String encrypt(String text) {
        return VipUtil.encryptInfo(text);
    }

    @Override
    public String decrypt(String text) {
        return VipUtil.decryptInfo(text);
    }

    @Override
    public List<String> queryInstalledPackageNames(Context context) {
        List<String> packageNames = new ArrayList<>();
        // Unlike getAppListInJson, every repository app is listed, including assisted and
        // preinstalled ones, and the appPackageName field is read directly.
        List<GaltenorAppInfo> apps = AppRepository.getInstance(context).getAllApps();
        for (GaltenorAppInfo app : apps) {
            packageNames.add(app.appPackageName);
        }
        return packageNames;
    }

    @Override
    public void shareH5(Activity activity, ShareMedia shareMedia, String title, String desc, String url, String imgUrl) {
        ShareHelper shareHelper = ShareHelper.instance(activity);
        // The arguments are reordered for shareMediaTo as url, imgUrl, desc, title; any ShareMedia
        // value not listed falls back to the generic MORESHARE target.
        switch (shareMedia) {
            case MOMENT:
                shareHelper.shareMediaTo(SocializeMedia.WEIXIN_MONMENT, url, imgUrl, desc, title);
                break;
            case WECHAT:
                shareHelper.shareMediaTo(SocializeMedia.WEIXIN, url, imgUrl, desc, title);
                break;
            case QZONE:
                shareHelper.shareMediaTo(SocializeMedia.QZONE, url, imgUrl, desc, title);
                break;
            case QQ:
                shareHelper.shareMediaTo(SocializeMedia.QQ, url, imgUrl, desc, title);
                break;
            case WEIBO:
                shareHelper.shareMediaTo(SocializeMedia.SINA, url, imgUrl, desc, title);
                break;
            default:
                shareHelper.shareMediaTo(SocializeMedia.MORESHARE, url, imgUrl, desc, title);
                break;
        }
    }

    @Override
    public IDownloadView getDownloadView(Context context) {
        // A new progress view is built on each call; nothing is cached.
        return new ViewDownloadProgress(context);
    }

    @Override
    public void enterGameDetail(Context context, String gameId) {
        // Both source arguments are fixed to "other".
        AppDetailActivity.start(context, gameId, "other", "other");
    }

    @Override
    public void onOperateFromFreePwd(Context context, int from) {
        // Only sources 2 to 8 are reported, each passing its own value as the operation code; any
        // other value is dropped with no report.
        switch (from) {
            case 2:
                StatisticsManager2.getInstance().reportFreePwdOperation(context, 2, context.getPackageName());
                break;
            case 3:
                StatisticsManager2.getInstance().reportFreePwdOperation(context, 3, context.getPackageName());
                break;
            case 4:
                StatisticsManager2.getInstance().reportFreePwdOperation(context, 4, context.getPackageName());
                break;
            case 5:
                StatisticsManager2.getInstance().reportFreePwdOperation(context, 5, context.getPackageName());
                break;
            case 6:
                StatisticsManager2.getInstance().reportFreePwdOperation(context, 6, context.getPackageName());
                break;
            case 7:
                StatisticsManager2.getInstance().reportFreePwdOperation(context, 7, context.getPackageName());
                break;
            case 8:
                StatisticsManager2.getInstance().reportFreePwdOperation(context, 8, context.getPackageName());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isSplitSupport() {
        // Returns the current value of a static flag in SplitApkHelper, so the answer changes
        // whenever that flag is reassigned.
        return SplitApkHelper.fromServer;
    }

    @Override
    public JSONObject getRequestParams(Context context) {
        // Builds a fresh default parameter object from the context on each call.
        return RequestParams.createDefault(context);
    }

    @Override
    public void skipMainTabPage(Context context, int tabPage, int leftMenu) {
        //main activity 跳转id打印
        Log.d(TAG, " targetTab:" + tabPage + " targetChildTab:" + leftMenu);
        // tabPage 1 opens the main screen with shortcut openLaunch, 2 with openStore, and 4 with
        // openRank, passing leftMenu as the string extra secondId (7 becomes "7"); 3 opens the
        // intent from CommunityHelper2, and any other value starts nothing. Every branch sets
        // NEW_TASK because the context need not be an Activity.
        if (tabPage == 1) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("shortcut", "openLaunch");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (tabPage == 3) {
            Intent intent = CommunityHelper2.createVipIntent(context);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (tabPage == 4) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("shortcut", "openRank");
            intent.putExtra("secondId", String.valueOf(leftMenu));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (tabPage == 2) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("shortcut", "openStore");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onLoginGoogleSucceed(Context context) {
        // A successful account login sends the user to the tab 1 page; leftMenu plays no part for
        // that tab.
        skipMainTabPage(context, 1, 0);
    }

    @Override
    public boolean checkArchCompat(Context context) {
        return ArchCompatUtils.checkArchCompat(context);
    }

    @Override
    public void showArchCompatFixView(Context context) {
        // Unlike skipMainTabPage, no NEW_TASK flag is added, so the context must be one that can
        // start an Activity directly.
        context.startActivity(new Intent(context, ArchCompatActivity.class));
    }

    @Override
    public void showPayBeforeDialog(Context context, String title, Runnable runnable) {
        PayLoginDialog.showLoginDialog(context, title, runnable);
    }

    @Override
    public void jumpToGooglePage(Context context) {
        // A context must be attached to the wrapper singleton before addGoogleAccount runs;
        // detachView later restores the wrapper's context.
        GoogleAccountViewWrapper.getInstance().attachContext(context);
        GoogleAccountViewWrapper.getInstance().addGoogleAccount();
    }

    @Override
    public String getLoginGoogleAccount() {
        // The last entry in the list is taken as the logged-in account; null comes back for a null
        // or empty list, or when that entry or its account is null.
        List<AccountItem> accountItemList = GSUtil.getAllAccounts();
        if (accountItemList != null
                && accountItemList.size() > 0) {
            AccountItem accountItem = accountItemList.get(accountItemList.size() - 1);
            if (accountItem != null
                    && accountItem.account != null) {
                return accountItem.account.name;
            }
        }
        return null;
    }

    @Override
    public void showLoginGoogleDialog(Fragment fragment, String from) {
        // The fragment's context is attached first, then the click handler runs with a null view,
        // so the handler must not need the view argument.
        GoogleAccountViewWrapper.getInstance().attachContext(fragment.getContext());
        AccelerateClickHandler accelerateClickHandler = new AccelerateClickHandler(fragment, from);
        accelerateClickHandler.onClick(null);
    }

    @Override
    public void detachView() {
        // Undoes the attachContext calls made in jumpToGooglePage and showLoginGoogleDialog by
        // restoring the wrapper's context.
        GoogleAccountViewWrapper.getInstance().restoreContext();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded; no request code is filtered here.
        GoogleAccountViewWrapper.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void sendBroadcast(Context context, String action) {
        // Sends an implicit broadcast with no extras and no package restriction, unlike the login
        // broadcasts above.
        context.sendBroadcast(new Intent(action));
    }

    @Override
    public void jumpConnectCustomer(Context context) {
        // The contact id comes from the sp_total_info preferences and is an empty string when
        // unset; launchQq receives that value as is.
        QqPublicNumber.launchQq(context, SharedPrefsHelper.open(AppContext.getApplication(), "sp_total_info")
                .getString("google_account_sell_qq_qgk", ""));
    }

    @Override
    public boolean hasProperty(Context context) {
        // Checks stop at the first that passes: a valid V001 record in UserInfoStore, a non-empty
        // account list parsed from GSUtil, at least one bound rid, and finally a positive leave
        // count for the account-destroy page. If none passes, the answer is false.
        boolean varify = UserInfoStore.getInstance().isV001Valid(AppContext.getApplication());
        if (varify) {
            return varify;
        }
        //判断gc: at least one Google account on record (the list MinePresenter shows)
        if (!ListUtil.isEmpty(JsonUtil.parseGAccountList(context, GSUtil.getGoogleAccountFromGc2(context))
                .getAccountBeanList())) {
            return true;
        }

        //判断rid
        if (GSUtil.getRiotAccountList(context).atLeastOneBindRid) {
            return true;
        }

        //判断跳转次数
        PageTransHelper.Result r = PageTransHelper.getUserPageTransLeaveCount(context, "ActivityAccountDestroy/destory");
        // r.data is cast to int, so it must hold an Integer; a null result or a count of 0 falls
        // through to false.
        if (r != null && (int) r.data > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean displayNewUi() {
        // A cached true skips everything below; a false answer is never cached, so it is worked
        // out again on each call.
        if (disPlayNewUi) {
            return disPlayNewUi;
        }
        //先验判断
        boolean varify = GSUtil.isVersionMatchStatistics(AppContext.getApplication());
        // When the version check fails, the new UI is shown at once and cached; when it passes,
        // the new UI waits three days from the first call.
        if (varify) {
            long currentDatePlus3D = SharedPrefsHelper.open(AppContext.getApplication(), "sp_config")
                    .getLong("sp_key_get_three_day_time", 0L);
            // On the first call no deadline is stored yet, so now plus 259,200,000 ms (3 × 24 × 60
            // × 60 × 1000, which fits in an int before widening) is saved and false returned; a
            // first call at time t stores t + 259,200,000.
            if (currentDatePlus3D == 0) {
                long currentDateTimestamp = TimeUtil.currentTimeMillis();
                long currentDatePlus3dPlus3D = currentDateTimestamp + 3 * 24 * 60 * 60 * 1000;
                SharedPrefsHelper.open(AppContext.getApplication(), "sp_config")
                        .putLong("sp_key_get_three_day_time", currentDatePlus3dPlus3D);
                return false;
            } else {
                // Once the clock passes the stored deadline the flag is cached, so later calls
                // skip the preference read.
                if (currentDatePlus3D < System.currentTimeMillis()) {
                    disPlayNewUi = true;
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            disPlayNewUi = true;
            return true;
        }
    }

    @Override
    public String getApiBaseUrl() {
        // A fixed base address; it is not read from configuration.
        return "https://api.service.example/";
    }

    @Override
    public String getLoginAction() {
        return "com.zm.login.wechat.result";
    }
}
