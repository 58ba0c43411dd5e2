/*
 * Bridges the app's virtual environment to its host UI through ContentProvider.call, which
 * dispatches on a method name and, for UI events, on an event code in the extras Bundle. Each UI
 * event can fill a result Bundle, where "extra.uievent.result.code" is 1 on the paths logged as
 * "ignore" and 0 on those logged as "allow". Launch events check the target package against
 * plugin, store-detail, OBB, CPU and game-type rules. Download events can rewrite a matching URL
 * to a tunnel address built from stored settings. Slower work, such as starting activities,
 * reporting and picture-in-picture analytics, is posted to SplashHandler on a dedicated "splash"
 * thread, so call returns its Bundle without waiting for it.
 */
package com.galtenor.kxqp.gs.provider;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventSwitchFrontAndBack;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.gs.bean.CheckObbVersionUpdateResult;
import com.galtenor.kxqp.gs.bean.JumpGpBean;
import com.galtenor.kxqp.gs.db.ToGpUtil;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PipModeHelper;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.out.DialogActivity;
import com.galtenor.kxqp.gs.service.CustomIntentService;
import com.galtenor.kxqp.gs.ui.legalalert.LegalActivity;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.ApiParamBuilder;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Only call does real work; the table operations below are empty stubs, so clients talk to this
 * provider only through method names and Bundles.
 */
public class UIWrapperProvider extends ContentProvider {
    /**
     * Elapsed-realtime timestamp of the last picture-in-picture entry. It is written and read only
     * inside the delayed runnable on the handler thread, and is used to work out how long the
     * small window lasted.
     */
    long pipEnterTime;
    /**
     * 主要目的不阻塞provider的回调线程
     */
    private SplashHandler handler;

    /**
     * Runs before any call reaches the provider, so handler is non-null whenever call uses it.
     */
    @Override
    public boolean onCreate() {
        Log.d("UIWrapperProvider", String.format("UIWrapperProvider/onCreate:thread(%s)", Thread.currentThread().getName()));
        // The thread is started before its looper is read, because getLooper waits for a started
        // thread's looper and SplashHandler must bind to it.
        HandlerThread handlerThread = new HandlerThread("splash");
        handlerThread.start();
        handler = new SplashHandler(handlerThread.getLooper());
        return true;
    }

    /**
     * Dispatches on method. Names it does not recognise fall through to super.call, and so do the
     * autosend methods when extra is null or the plugin does not match. Only the "method.uievent"
     * branch always returns its own Bundle.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extra) {
        // Only the type read from extra decides anything below; when extra is null, type stays -1,
        // so a splash start is not forwarded.
        int extraLength = extra != null ? extra.size() : 0;
        int type = -1;
        if (extra != null) {
            type = extra.getInt("extra.splash.type", -1);
        }
        if (method.equals("method.splash.start")) {
            // Only splash type 0 is queued; any other type, including the default -1, is dropped
            // without a message.
            if (type == 0) {
                Message message = handler.obtainMessage(SplashHandler.MSG_START, arg);
                handler.sendMessage(message);
            }
        } else if (method.equals("method.splash.stop")) {
            Message message = handler.obtainMessage(SplashHandler.MSG_STOP, arg);
            handler.sendMessage(message);
        } else if (method.equals("method.get.autosendmsg")) {
            if (extra != null) {
                String plugin = extra.getString("arg.plugin");
                String userName = extra.getString("arg.username");
                LogUtil2.debug("UIWrapperProvider", "method: " + method + ", plugin " + plugin + ", username " + userName);
                if (TextUtils.equals("MMAutoText", plugin)) {
                    Bundle result2 = new Bundle();
                    result2.putBoolean("result.needsend", true);

                    // The parity of the wall-clock millisecond picks one of two fixed texts. For
                    // example, 1001 is odd and gives the first text, while 1000 gives the second.
                    long value = System.currentTimeMillis();
                    if (value % 2 == 1) {
                        result2.putString("result.message", "消息来自 <SHZM> ^_^ !");
                    } else {
                        result2.putString("result.message", "消息来自 <XXYY> ^_^ !");
                    }
                    return result2;
                }
            }
        } else if (method.equals("method.get.autosendfilter")) {
            if (extra != null) {
                String plugin = extra.getString("arg.plugin");
                if (TextUtils.equals("MMAutoText", plugin)) {
                    Bundle result2 = new Bundle();
                    // The filter returns both tags used in the messages above, joined by ';', so
                    // the caller can recognise either variant.
                    result2.putString("result.filter", "SHZM;XXYY");
                    return result2;
                }
            }
        } else if (method.equals("method.uievent")) {
            Bundle result2 = new Bundle();
            // Reads the event with getLong and no null check on extra. Codes 1 and 2 are matched
            // exactly, and the rest are tested as bit flags in a fixed order, so only the first
            // matching flag runs. For example, event 12 (4|8) takes only the download branch.
            long event = extra.getLong("extra.uievent.arg.event");
            Log.i("UIWrapperProvider", "uievent:" + event);
            if (event == 1L) {
                handleLaunchEvent(method, extra, result2);
            } else if (event == 2L) {
                Object o = extra.get("extra.uievent.arg.1");
                if (o instanceof Intent) {
                    Intent intent = (Intent) o;
                    String aPackage = intent.getPackage();
                    String action = intent.getAction();
                    Log.i("UIWrapperProvider", "call: ---aPackage:" + aPackage + "---action:" + action);
                    // For a fixed video app package, a VIEW intent is refused with code 1 and
                    // nothing else. A MAIN intent is also refused, but additionally queues the
                    // legal-notice activity for that package.
                    if (TextUtils.equals(action, "android.intent.action.VIEW") && TextUtils.equals(aPackage, "com.google.android.youtube")) {
                        Log.i("UIWrapperProvider", "ignore1");
                        result2.putInt("extra.uievent.result.code", 1);

                    } else if (TextUtils.equals(action, "android.intent.action.MAIN") && TextUtils.equals(aPackage, "com.google.android.youtube")) {
                        Log.i("UIWrapperProvider", "ignore2");
                        result2.putInt("extra.uievent.result.code", 1);
                        Message message = handler.obtainMessage(SplashHandler.MSG_START_LEGAL_ACTIVITY);
                        message.obj = aPackage;
                        handler.sendMessage(message);
                    } else {
                        Log.i("UIWrapperProvider", "allow1");
                        result2.putInt("extra.uievent.result.code", 0);

                    }
                } else {
                    Log.i("UIWrapperProvider", "allow2");
                    result2.putInt("extra.uievent.result.code", 0);
                }
                Log.i("UIWrapperProvider", "o:" + o);
            } else if ((event & 4L) != 0) {
                // Download-request branch. The URL's host must contain one of two fixed
                // substrings, or nothing is written into the result.
                String downloadUrl = extra.getString("extra.uievent.arg.1");
                Uri parse = Uri.parse(downloadUrl);
                String host = parse.getHost();
                if (host.contains("googleapis") || host.contains("googleusercontent")) {
                    try {
                        // The current downloader state is compared with the last one saved under
                        // ".downloader.manager.info". If the two are equal, the state is blanked,
                        // so the "devices" parameter is dropped from the query and the delayed
                        // report below does not start the service.
                        String downloadState = ApiParamBuilder.buildDownloaderStateInfo(getContext());
                        String lastDownloadState = SharedPrefsHelper.open(getContext(), "sp_total_info").getString(".downloader.manager.info", "");
                        boolean isSameFileToDownload = TextUtils.equals(downloadState, lastDownloadState);
                        if (isSameFileToDownload) {
                            downloadState = "";
                        }

                        boolean isVip = UserInfoHelper.getInstance().isVip(getContext());
                        String urlEncoded = URLEncoder.encode(downloadUrl, "UTF-8");

                        StringBuilder sb = new StringBuilder();
                        // Example: for URL u, state s and a non-VIP user this gives "link=" +
                        // encode(u) + "&devices=" + s + "&vip=false". With a blanked state, the
                        // "&devices=" part is left out.
                        String queryParams = sb
                                .append("link=")
                                .append(urlEncoded)
                                .append(TextUtils.isEmpty(downloadState) ? "" : "&devices=" + downloadState)
                                .append("&vip=" + isVip)
                                .toString();

                        String targetLocation = getGpDownloadAddress(getContext()) + "?" + queryParams;

                        Log.e("UIWrapperProvider", "request download url = " + downloadUrl + ", new location = " + targetLocation);

                        boolean isProxy = SharedPrefsHelper.open(getContext(), ".sp.common.disposable.flag.info").getBoolean(
                                "sp_common_disposable_key_global_has_vpn_proxy",
                                false);
                        boolean isGPDueToDisconnection = SharedPrefsHelper.open(getContext(), "sp_total_info").getBoolean("gp_and_gpgame_due_disconnection", false);

                        boolean isSpeedGP = !ProcessManager.getInstance().isAppDisabled("com.android.vending");
                        boolean isSpeedPG = !ProcessManager.getInstance().isAppDisabled("com.google.android.play.games");
                        Log.e("UIWrapperProvider", " isVpn" + isProxy + " currentClickHomeGPAndPG" + targetLocation + " isSpeedGP:" + isSpeedGP + " isSpeedPG:" + isSpeedPG);
                        // The rewritten location is returned only when no proxy flag is stored and
                        // neither the store app nor the games app is disabled. Otherwise the
                        // result has no "extra.uievent.result" key, but the record and status
                        // steps below still run.
                        if (!isProxy && isSpeedGP && isSpeedPG) {
                            result2.putString("extra.uievent.result", targetLocation);
                        }

                        // The 200 ms delay means the report runs on the handler thread after call
                        // has already returned its Bundle.
                        Message message = handler.obtainMessage(SplashHandler.MSG_ADD_DOWNLOADER_MANAGER_RECORD);
                        Bundle data = new Bundle();
                        data.putString("url", downloadUrl);
                        data.putString("devices", downloadState);
                        message.obj = data;
                        handler.sendMessageDelayed(message, 200);

                        // Posted rather than run inline, so the status update of 2 happens on the
                        // splash thread and not on the binder thread handling call.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToGpUtil.updateDownloadStatus(getContext(), 2);
                            }
                        });
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else if ((event & 8L) != 0) {
                Log.i("UIWrapperProvider", "jdoe");
                // Installs an APK pushed from inside the environment; see gameInnerUpdate for the
                // package-match rule.
                gameInnerUpdate(extra);
            } else if ((event & 0x40L) != 0) {
                notifyPipModeChanged(extra);
            } else if ((event & 0x100L) != 0) {
                String pkg = extra.getString("extra.uievent.arg.1");
                int vuid = extra.getInt("extra.uievent.arg.2");
                String permission = extra.getString("extra.uievent.arg.3");
                Log.d("UIWrapperProvider", "EVENT_APP_NEED_PERMISSION pkg = " + pkg + ", vuid = " + vuid + ", permission = " + permission);

                // A blank permission sends nothing. Otherwise the host receives a global
                // broadcast, whose action is this app's package name plus a fixed suffix, carrying
                // pkg and permission (vuid is only logged).
                if (!TextUtils.isEmpty(permission)) {
                    Intent intent = new Intent(getContext().getPackageName() + ".request_permission_from_vm_apps");
                    intent.putExtra("pkg", pkg);
                    intent.putExtra("permission", permission);
                    getContext().sendBroadcast(intent);
                }
            } else if ((event & 0x200L) != 0) {
                Log.d("UIWrapperProvider", "onHearthstoneGameStart: fromVM");
                // Uses LocalBroadcastManager, so only receivers registered in this process with
                // the local manager see command code 16.
                Intent intent = new Intent(getContext().getPackageName() + ".msg.to.client.action");
                intent.putExtra("msg_command_code", 16);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
            return result2;
        }
        return super.call(method, arg, extra);
    }

    /**
     * Decides whether a launch intent may proceed and writes the verdict to result. arg.1 is an
     * optional ComponentName, arg.2 is the launching game's package, and arg.3 is the Intent. Some
     * branches also queue UI work on handler, but the verdict itself is set synchronously.
     */
    private void handleLaunchEvent(String method, Bundle extra, Bundle result) {
        String audioName;
        String packageName;
        Object gm = extra.get("extra.uievent.arg.1");
        Object aPackage = extra.get("extra.uievent.arg.2");
        Object intent = extra.get("extra.uievent.arg.3");
        String samePackageName;
        if (intent instanceof Intent) {
            String gmPkgName = null;
            Intent intent1 = (Intent) intent;
            ComponentName component = intent1.getComponent();
            if (component != null) {
                gmPkgName = component.getPackageName();
            }
            // The target package is resolved in this order: the intent's component, then the
            // intent's package, then the ComponentName in arg.1. If arg.3 is not an Intent, the
            // target is "", and that later takes the early allow path.
            if (gmPkgName == null) {
                gmPkgName = intent1.getPackage();
            }
            if (gmPkgName == null) {
                if (gm instanceof ComponentName) {
                    gmPkgName = ((ComponentName) gm).getPackageName();
                }
            }
            samePackageName = gmPkgName;
            Log.i("UIWrapperProvider", "call: ------" + samePackageName);
        } else {
            samePackageName = "";
        }
        // Launches aimed at this host app itself are always allowed, before any plugin or store
        // checks.
        if (getContext() != null && TextUtils.equals(samePackageName, getContext().getPackageName())) {
            result.putInt("extra.uievent.result.code", 0);
            return;
        }
        boolean jumpToGpDetail = false;
        JumpGpBean jumpGpBean = new JumpGpBean();
        if (intent != null && aPackage != null && intent instanceof Intent) {
            Intent intent1 = (Intent) intent;
            Uri data = intent1.getData();
            Log.d("UIWrapperProvider", "call uri:" + data);
            audioName = aPackage.toString();
            // Each optional extra is read in its own try, so a failure on one field still lets the
            // other fields be filled.
            try {
                String limitArea = intent1.getStringExtra("ext_limit_area");
                jumpGpBean.setArea(limitArea);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            try {
                String icon = intent1.getStringExtra("ext_game_icon");
                jumpGpBean.setIcon(icon);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            try {
                String name = intent1.getStringExtra("ext_game_name");
                jumpGpBean.setName(name);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            jumpToGpDetail = data != null && data.toString().contains("market://details?id")
                    && !TextUtils.equals(data.toString(), "market://details?id=" + audioName);
            packageName = null;
            if (data != null && data.toString().contains("market://details?id")) {
                String str = data.toString();
                packageName = extractPackageName(str);
            }
            jumpGpBean.setPkg(packageName);
        } else {
            audioName = "";
            packageName = null;
        }
        // 被注册的vm插件接管

        if (!PluginUtil.isRegisteredPlugin(packageName)) {

            // Ordinary launches are allowed at once, unless they are a detail jump or come from
            // the store app itself. The only side effect is a click analytics event when the
            // target is the services package.
            if (!jumpToGpDetail && !TextUtils.equals(audioName, "com.android.vending")) {
                if (!StringUtils.isEmpty(samePackageName)) {
                    if (samePackageName.equals("com.google.android.gms")) {
                        BiEventClick eventClick = new BiEventClick();
                        eventClick.button_name = "游戏内_登录谷歌账号按钮";
                        eventClick.button_function = "进入谷歌账号登录页";
                        eventClick.game_packagename = audioName;
                        eventClick.current_page = "游戏内";
                        GaltenorAppInfo appInfo = AppRepository.getInstance(getContext()).getAppByPackage(audioName);
                        if (appInfo != null) {
                            eventClick.set__items("game", audioName);
                        }
                        BiEventUploader.getInstance().uploadClickEvent(eventClick);
                    }
                }
                result.putInt("extra.uievent.result.code", 0);
                return;
            }
            Log.i("UIWrapperProvider", "UIWrapperProvider/call() called with: method = 【" + method + "】, arg2 = 【" + aPackage + "】,gamePackageName = 【" + audioName + "】, jumpToGpDetail = 【" + jumpToGpDetail + "】");
            // If showOrHideGame returns true for the target, a broadcast with the ALLOW_OPEN
            // suffix is sent before the verdict is chosen.
            if (GSUtil.showOrHideGame(getContext(), samePackageName, true)) {
                Context context = getContext();
                Log.d("UIWrapperProvider", "call allow open");
                String action = context.getPackageName() + VersionManager.ALLOW_OPEN_ACTION_SUFFIX;
                context.sendBroadcast(new Intent(action));
            }
            GameTypeHelper gameType = GameTypeHelper.getInstance();
            boolean hasChangetype = gameType.hasValidMainType(samePackageName);
            LogUtil2.verbose("UIWrapperProvider", "[" + samePackageName + "/" + hasChangetype + "]");
            boolean needObb = AppUpdateChecker.isObbUpdateNeeded(getContext(), samePackageName, new CheckObbVersionUpdateResult());
            // The interpreter is needed only when the extra bean's CPU value is 2 and the
            // installed APK at the app's path is not reported as 64-bit capable. This assumes
            // findAppInfo returns an entry for the package.
            boolean needInterpreter = GamePluginUtils.getAppExtraBean(getContext(), samePackageName, 0).getCpu() == 2;
            if (needInterpreter) {
                InitialData initialData = InitialData.getInstance(getContext());
                GaltenorAppInfo appInfo = initialData.findAppInfo(-1, 0, samePackageName);
                needInterpreter = !PlatSdkHelper.isSupport64Bit(getContext(), appInfo.getPath());
            }

            // The store package launching its counterpart under this app's own namespace is
            // blocked with code 1, ahead of the detail-jump and game checks.
            if (TextUtils.equals(samePackageName, "com.mibelor.android.vending") && TextUtils.equals(audioName, "com.android.vending")) {
                Log.d("UIWrapperProvider", "call: " + samePackageName);
                result.putInt("extra.uievent.result.code", 1);
            } else if (jumpToGpDetail) {
                handleJumpGpDetail2(result, audioName, jumpGpBean);
            } else {
                if (TextUtils.isEmpty(samePackageName)) {
                    result.putInt("extra.uievent.result.code", 0);
                    return;
                }

                // Priority: OBB update first, then interpreter, then game-type permission. Each
                // refused case returns code 1 and hands the matching screen to handler.
                // applyMainTypeTwo runs only when the launch is allowed.
                if (hasChangetype || needObb || needInterpreter) {
                    boolean allowOpen = gameType.isAllowOpen(samePackageName, getContext());
                    LogUtil2.verbose("UIWrapperProvider", "call: " + allowOpen);
                    if (needObb) {
                        result.putInt("extra.uievent.result.code", 1);
                        Message message = handler.obtainMessage(SplashHandler.MSG_SHOW_UPDATE_OBB_DIALOG);
                        message.obj = samePackageName;
                        handler.sendMessage(message);
                    } else if (needInterpreter) {
                        result.putInt("extra.uievent.result.code", 1);
                        Message message = handler.obtainMessage(SplashHandler.MSG_SHOW_INTERCEPTER_DIALOG);
                        message.obj = samePackageName;
                        handler.sendMessage(message);
                    } else if (allowOpen) {
                        gameType.applyMainTypeTwo(samePackageName, getContext());
                        result.putInt("extra.uievent.result.code", 0);
                    } else {
                        result.putInt("extra.uievent.result.code", 1);
                        Message message = handler.obtainMessage(SplashHandler.MSG_START_LEGAL_ACTIVITY);
                        message.obj = samePackageName;
                        handler.sendMessage(message);
                    }
                } else {
                    // Plain launches with no special condition are allowed, and a search-share
                    // broadcast for the target package is sent.
                    result.putInt("extra.uievent.result.code", 0);
                    Context context = getContext();
                    if (context != null) {
                        Intent searchIntent = new Intent();
                        searchIntent.putExtra("pkgName", samePackageName);
                        String action = context.getPackageName() + ".do_search_share_info";
                        Log.i("UIWrapperProvider", "action:" + action);
                        searchIntent.setAction(action);
                        context.sendBroadcast(searchIntent);
                    }
                }
            }
            Message message = handler.obtainMessage(SplashHandler.MSG_ADD_ACCURATE_RECOMMEND_RECORD);
            message.obj = samePackageName;
            handler.sendMessageDelayed(message, 200);
        } else {
            result.putInt("extra.uievent.result.code", 0);
        }
    }

    private String extractPackageName(String url) {
        String regex = "market://details\\?id=(.*)";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(url);
        String result = "";
        if (matcher.find()) {
            result = matcher.group(1);
        }
        return result.split("&")[0];
    }

    /**
     * Only one fixed game package can pass the store-detail jump. Its installed APK's signing
     * string must digest to the fixed value below; every other package, a missing app, or a
     * different digest gets code 1.
     */
    private void handleJumpGpDetail2(Bundle result, String gamePackageName, JumpGpBean jumpGpBean) {
        LogUtil2.info("UIWrapperProvider", "UIWrapperProvider/handleJumpGpDetail() called with: thread = 【" + Thread.currentThread() + "】, result = 【" + result + "】, gamePackageName = 【" + gamePackageName + "】, jumpGpBean = 【" + jumpGpBean);
        if (TextUtils.equals(gamePackageName, "com.hotplaygames.gt")) {
            GaltenorAppInfo appInfo = AppRepository.getInstance(getContext()).getAppByPackage(gamePackageName);
            if (appInfo != null) {
                String signString = PluginUtil.getSignStr(getContext(), appInfo.getPath());
                String sign = StringUtils.digestHex(signString);
                LogUtil2.info("UIWrapperProvider", "UIWrapperProvider/call() : sign = 【" + sign + "】");
                if (TextUtils.equals("cbf09adf19bca77a4a0e5477ee21cab0", sign)) {
                    // With a stored account login, a non-empty limit area opens DialogActivity
                    // with the bean and returns 1, while an empty area lets the jump through with
                    // 0. With no login, the login dialog in MainActivity is opened and 1 is
                    // returned.
                    int countCount = GSUtil.getGoogleAccountLoginCount(getContext());
                    if (countCount > 0) {
                        String area = jumpGpBean.getArea();
                        if (!TextUtils.isEmpty(area)) {
                            Intent intent = new Intent(getContext(), DialogActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("ext_action_extras_jump_gp_bean", jumpGpBean);
                            bundle.putInt("ext_action_event", 1);
                            intent.putExtras(bundle);
                            // NEW_TASK is required because a ContentProvider's context is not an
                            // Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                            result.putInt("extra.uievent.result.code", 1);
                        } else {
                            result.putInt("extra.uievent.result.code", 0);
                        }
                    } else {
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        intent.setPackage(getContext().getPackageName());
                        intent.putExtra("act", ".action_login_google_dialog");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);

                        result.putInt("extra.uievent.result.code", 1);
                    }
                } else {
                    result.putInt("extra.uievent.result.code", 1);
                }
            } else {
                result.putInt("extra.uievent.result.code", 1);
            }
        } else {
            result.putInt("extra.uievent.result.code", 1);
        }
    }

    /**
     * Runs synchronously on the calling binder thread. Any exception, including a null or missing
     * URI scheme, is caught and only printed, so the caller gets no failure signal.
     */
    private void gameInnerUpdate(Bundle extra) {
        Log.d("UIWrapperProvider", String.format("UIWrapperProvider/gameInnerUpdate:thread(%s)", Thread.currentThread().getName()));
        try {
            Context context = getContext();
            String stage = extra.getString("extra.uievent.arg.1");
            String callingPackage = extra.getString("extra.uievent.arg.2");
            int vuid = extra.getInt("extra.uievent.arg.3");
            File tempFile;
            Uri uri = Uri.parse(stage);
            // Only file and content URIs are copied and installed; "package" URIs are only logged,
            // and anything else is logged as invalid.
            if(uri != null && (uri.getScheme().equals("file") || uri.getScheme().equals("content"))){
                Log.d("UIWrapperProvider", "install stage >> " + stage
                        + ", callingPackage >> " + callingPackage + ", vuid:" + vuid);

                String targetDir = PathUtil.getDownloadDirRoot(context, false);
                File targetPathDir = new File(targetDir);
                // A plain file sitting where the download directory should be is deleted so that
                // mkdirs can create the directory.
                if (!targetPathDir.exists()) {
                    targetPathDir.mkdirs();
                } else if (targetPathDir.isFile()) {
                    targetPathDir.delete();
                    targetPathDir.mkdirs();
                }

                try {
                    // createTempFile reserves a unique "vmdl…tmp" name. That file is deleted and
                    // the name reused as a directory holding base.apk, so parallel installs do not
                    // collide.
                    tempFile = File.createTempFile("vmdl", ".tmp", targetPathDir);
                    FileUtil.deleteRecursive(tempFile.getAbsolutePath());
                    tempFile.mkdir();

                    File destationFile = new File(tempFile, "base.apk");
                    Log.d("UIWrapperProvider", "handleInstallPackage >> " + tempFile.getAbsolutePath());

                    InputStream is = context.getContentResolver()
                            .openInputStream(uri);
                    String destationPath = destationFile.getAbsolutePath();
                    FileUtil.writeStreamToFile(is, destationPath);

                    if (destationFile.exists()) {
                        String target = GSUtil.getPackageInfoFromApk(context, destationPath).packageName;
                        Log.d("UIWrapperProvider", "target >> " + target);

                        //检测权限信息，安装能力合法性
                        SharedPrefsHelper helper = SharedPrefsHelper.open(context, "SP_ALLOW_INNER_INSTALL");

                        // A pushed APK for a different package than the caller is accepted only if
                        // "SP_ALLOW_INNER_INSTALL" stores true for the caller. Otherwise the whole
                        // temp directory is removed and nothing is installed.
                        if (!TextUtils.equals(target, callingPackage)) {
                            if (helper.getBoolean(callingPackage, false) != true) {
                                FileUtil.deleteRecursive(destationFile.getParent());
                                return;
                            }
                        }

                        //存放path
                        String apkPath = PathUtil.getApkPath(context, target);
                        //移动文件到特定目录
                        FileUtil.writeStreamToFile(new FileInputStream(destationFile), apkPath);
                        //删除临时文件
                        FileUtil.deleteRecursive(destationFile.getParent());

                        File apk = new File(apkPath);
                        boolean isExists = apk.exists();
                        Log.d("UIWrapperProvider", "gameInnerUpdate: " + isExists);
                        // Install is requested only if the copy to the final APK path left a file
                        // there. The store app's own update is also flagged and reported with type
                        // 2 first.
                        if(isExists){
                            if ("com.android.vending".equals(target)) {
                                PluginUtil.markVendingAutoUpdating(target, context);
                                PluginUtil.uploadVendingUpdate(2, context);
                            }
                            // The explicit component sends the install request to a service inside
                            // this app with installType 1 and sourceType 3. A failure to start it
                            // is caught, so the method still returns normally.
                            Intent intent = new Intent("com.galtenor.kxqp.action.installDownApps");
                            intent.setComponent(new ComponentName(
                                    context.getPackageName(),
                                    "com.galtenor.kxqp.SmtServService"));
                            Bundle bundle = new Bundle();
                            bundle.putString("pkg", target);
                            bundle.putString("apkPath", apkPath);
                            bundle.putInt("installType", 1);
                            bundle.putInt("sourceType", 3);
                            intent.putExtra("bundle", bundle);
                            try {
                                context.startService(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Log.d("UIWrapperProvider",
                                    String.format("UIWrapperProvider/gameInnerUpdate:thread(%s) start install", Thread.currentThread().getName()));
                        }

                    }

                } catch (IOException e) {
                    Log.e("UIWrapperProvider", "Couldn't create temp file for install package file.");

                }
            } else if(uri != null && uri.getScheme().equals("package")){
                Log.d("UIWrapperProvider", "install package  >> " + stage);
            } else {
                Log.w("UIWrapperProvider", "invaild apk  >> " + stage);
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 画中画模式变更
     */
    private void notifyPipModeChanged(Bundle extra) {
        // The package must resolve to a known app in AppRepository; otherwise the change is
        // dropped with an error log.
        if (extra == null) {
            Log.e("UIWrapperProvider", "UIWrapperProvider/notifyPipModeChanged,extra is null");
            return;
        }
        final String pkg = extra.getString("extra.uievent.arg.1", "");
        if (StringUtils.isEmpty(pkg)) {
            Log.e("UIWrapperProvider", "UIWrapperProvider/notifyPipModeChanged,pkg is empty");
            return;
        }
        final GaltenorAppInfo appInfo = AppRepository.getInstance(getContext()).getAppByPackage(pkg);
        if (appInfo == null) {
            Log.e("UIWrapperProvider", "UIWrapperProvider/notifyPipModeChanged,appInfo is null");
            return;
        }
        // The runnable samples process and foreground state two seconds after the call, on the
        // handler thread, and reads enterPipMode from extra at that point.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean enterPipMode = extra.getBoolean("extra.uievent.arg.3");
                Log.d("UIWrapperProvider", "notifyPipModeChanged,pkg=" + pkg + ",enterPipMode = " + enterPipMode);
                BiEventSwitchFrontAndBack event = new BiEventSwitchFrontAndBack();
                event.game_packagename = pkg;
                event.set__items("game", appInfo.appPackageName);
                // The open type is chosen in this order: mainland app, then pip-capable, then
                // trial versus full package depending on whether playable is 1.
                if (appInfo.isMainlandApp()) {
                    event.open_type = "本地加速";
                } else {
                    if (PipModeHelper.canEnterPipMode(getContext(), appInfo.appPackageName)) {
                        event.open_type = "画中画";
                    } else {
                        event.open_type = appInfo.playable == 1 ? "试玩" : "完整包";
                    }
                }
                if (enterPipMode) {
                    // The entry time is stored only on enter. On exit, a process still running
                    // means the window became background; a process that is gone is recorded as a
                    // crash.
                    pipEnterTime = SystemClock.elapsedRealtime();
                    if (PlatSdk.getInstance().isProcessRunning(pkg)) {
                        event.switch_result = "后台(游戏小窗)";
                        event.is_small_window_exist = "存在";
                    } else {//游戏闪退
                        event.switch_result = "大窗切小窗(游戏闪退)";
                        event.is_small_window_exist = "不存在";
                    }
                } else {
                    if (GSUtil.isGameInForeground(getContext(), pkg)) {
                        event.switch_result = "前台(游戏)";
                    } else {//小窗关闭
                        if (PlatSdk.getInstance().isProcessRunning(pkg)) {
                            event.switch_result = "关闭游戏小窗(关闭按钮)";
                        } else {//游戏闪退
                            event.switch_result = "小窗切大窗(游戏闪退)";
                        }
                    }
                    event.is_small_window_exist = "不存在";
                    // Example: exiting 95,400 ms after entry gives "95". If no enter event has
                    // been seen since this provider was created, pipEnterTime is still 0, and the
                    // value counts from boot.
                    event.small_window_duration = String.valueOf((SystemClock.elapsedRealtime() - pipEnterTime) / 1000L);
                }
                BiUploadHelper.getInstance().reportSwitchFrontAndBack(event);
            }
        }, 2000L);
    }

    /**
     * Messages are handled one at a time on the "splash" looper, so the activity launches and
     * reports queued from call run in order without holding up the caller.
     */
    private class SplashHandler extends Handler {
        private static final int MSG_START_LEGAL_ACTIVITY = 2;//合法声明弹窗
        static final int MSG_START = 0;
        static final int MSG_STOP = 1;
        private static final int MSG_ADD_ACCURATE_RECOMMEND_RECORD = 3;
        private static final int MSG_ADD_DOWNLOADER_MANAGER_RECORD = 4;//下载器url和设备信息
        private static final int MSG_SHOW_UPDATE_OBB_DIALOG = 5;
        private static final int MSG_SHOW_INTERCEPTER_DIALOG = 6;

        SplashHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_LEGAL_ACTIVITY:
                    // msg.obj carries the package name set by the sender.
                    String pkg = (String) msg.obj;
                    LogUtil2.info("UIWrapperProvider", "pkg:" + pkg);
                    openLegalActivity(pkg);
                    break;
                case MSG_STOP:
                    // A stop request is handled as a broadcast telling the host UI to cancel its
                    // app-stop animation.
                    Intent hideAppAniIntent = new Intent(getContext().getPackageName() + ".cancel_stop_app_animation");
                    getContext().sendBroadcast(hideAppAniIntent);
                    break;
                case MSG_ADD_DOWNLOADER_MANAGER_RECORD:
                    Bundle bundle = (Bundle) msg.obj;
                    String url = bundle.getString("url");
                    String md5url = "";
                    if (url != null) {
                        try {
                            StringBuilder ret = new StringBuilder();
                            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                            byte[] bytes = messageDigest.digest(url.getBytes());
                            int i = 0;
                            for (byte by : bytes) {
                                ret.append(Integer.toHexString(by));
                                if (++i >= 32) {
                                    break;
                                }
                            }
                            md5url = ret.toString();
                        } catch (Exception e) {
                        }
                        if (md5url.length() == 0 && url.length() > 32) {
                            md5url = url.substring(url.length() - 32);
                        }
                    }

                    // The service is started only when the queued devices string is non-empty,
                    // which after the comparison in call means the downloader state differed from
                    // the saved one.
                    String devices = bundle.getString("devices");
                    if (!TextUtils.isEmpty(devices)) {
                        Context context = getContext();
                        if (context != null) {
                            Intent serviceIntent = new Intent(context,
                                    CustomIntentService.class);
                            serviceIntent.setAction(context.getPackageName()
                                    + ".report.downloadermanager.state");
                            serviceIntent.putExtra("devices", devices);
                            try {
                                // The URL is encoded again before going into the intent. If
                                // encoding fails, the intent is still sent with devices but
                                // without url.
                                String urlEncoded = URLEncoder.encode(url,
                                        "UTF-8");
                                serviceIntent.putExtra("url", urlEncoded);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            try {
                                context.startService(serviceIntent);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    break;
                case MSG_SHOW_UPDATE_OBB_DIALOG:
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.setPackage(getContext().getPackageName());
                    // Appending "" turns obj into a String even when it is null, in which case the
                    // extra holds "null".
                    intent.putExtra("packageName", msg.obj + "");
                    intent.putExtra("act", "UpdateObb");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    break;
                case MSG_SHOW_INTERCEPTER_DIALOG:
                    intent = new Intent(getContext(), MainActivity.class);
                    intent.setPackage(getContext().getPackageName());

                    //记录应用的包名
                    intent.putExtra("packageName", msg.obj + "");

                    intent.putExtra("act", "ShowIntercepterDialog");

                    //activity在栈顶不存在的情况下重新创建一个task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    break;
            }
            super.handleMessage(msg);
        }
    }
    /**
     * Starts LegalActivity for the package on the handler thread, outside an Activity, so the
     * NEW_TASK flag below is required.
     */
    private void openLegalActivity(String pkg) {
        Intent intent = new Intent(getContext(), LegalActivity.class);
        intent.setPackage(getContext().getPackageName());

        //记录应用的包名
        intent.putExtra("packageName", pkg);

        //activity在栈顶不存在的情况下重新创建一个task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Reads an AES-encrypted address from its own preference file and decrypts it with AesUtil. If
     * nothing is stored, or the stored value is empty, a built-in default tunnel address is
     * returned instead.
     */
    public String getGpDownloadAddress(Context context) {
        SharedPrefsHelper helper = SharedPrefsHelper.open(context, "sp_gp_down_address");
        String key = "sp_gp_down_address";
        String address = helper.getString(key, null);
        if (!TextUtils.isEmpty(address)) {
            address = AesUtil.decryptString(address);
        } else {
            address = "http://203.0.113.1:8081/store/tunnel";
        }
        return address;
    }

    /**
     * This provider holds no table data: delete and update report 0 rows, and insert, query and
     * getType return null.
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
    public Cursor query(Uri arg0, String[] arg1, String arg2, String[] arg3, String arg4) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
