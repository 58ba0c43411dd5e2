/*
 * Exposes app actions and user data to page JavaScript through the WebView bridge. Actions that
 * touch the UI (toasts, login, closing, toolbar and share setup) are wrapped in Runnables and
 * handed to the executor rather than run inline on the bridge thread. Query methods (user info,
 * token, rid, app name, package, channel) run on the calling thread and return strings directly.
 * Many actions first check the concrete type of the held context and do nothing when it is not an
 * AbsWebActivity or LotteryActivity. The share link and type live in static fields, so every
 * instance reads and writes the same values, and receive() falls back to login(String) when the
 * user is not real-name verified.
 */
package com.galtenor.kxqp.gs.ui.question;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.nyactivitys.LotteryActivity;
import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.binding.DebugLog;
import com.google.gson.annotations.Expose;
import com.quick.sdk.passport.PassportManager;
import com.quick.sdk.passport.info.Token;

import io.github.prototypez.service.account.request.LoginRequest;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * javascript 接口，供html 调用
 */
public class CommonJsInterface {

    @Expose
    private Context context;
    /**
     * Static, so it is shared by every instance; share(int, String) and receive() overwrite it
     * only with a non-empty link, so an empty link keeps the previous value.
     */
    public static String shareLink = "";
    /**
     * Overwritten on every share(int, String) call, even when the link is empty.
     */
    public static int shareType;
    /**
     * Index 0 holds the previous receive() call time and index 1 the latest, both in milliseconds;
     * both start at 0, so the first call always passes the 300 ms check.
     */
    private long[] clickTimes = new long[2]; //过滤领取按钮快速点击

    /**
     * UI work from the bridge methods is deferred through this executor instead of running on the
     * thread that called the bridge.
     */
    private Executor executor = new MainThreadExecutor();

    public CommonJsInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void toast(String message) {
        LogUtil2.d("CommonJsInterface", "toast()" + message);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @JavascriptInterface
    public void login() {
        LogUtil2.d("CommonJsInterface", "login()");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Starts login without a prize; the login source value is passed as given.
                RouterServices.accountRouter.invokeLogin(new LoginRequest.Builder(context).setLoginFrom(80).build());
            }
        });
    }

    @JavascriptInterface
    public void login(final String prizeId) {
        LogUtil2.d("CommonJsInterface", "login()" + prizeId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An empty prizeId ends the posted task with no login at all.
                if (TextUtils.isEmpty(prizeId)) {
                    return;
                }
                // Only a LotteryActivity context gets the login that carries prizeId in a Bundle;
                // any other context does nothing here.
                if (context instanceof LotteryActivity) {
                    Bundle extras = new Bundle();
                    extras.putString("prizeId", prizeId);
                    RouterServices.accountRouter.invokeLoginWithBundle(((LotteryActivity) context), 1, extras);
                }
            }
        });
    }

    @JavascriptInterface
    public void back() {
        LogUtil2.d("CommonJsInterface", "back() " + context);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.finishContext(context);
            }
        });
    }

    @JavascriptInterface
    public String getUserInfo() {
        Log.d("CommonJsInterface", "getUserInfo()");
        // Returns null when the hosting activity reports the page is on another host, so such
        // pages get no user data.
        if (context instanceof AbsWebActivity && ((AbsWebActivity) context).isOnOtherHost()) {
            return null;
        }
        // From API 11 on, MODE_MULTI_PROCESS is used so the read sees values written by other
        // processes; below that, MODE_PRIVATE.
        SharedPreferences pre = context.getSharedPreferences(
                "USERINFO", (Build.VERSION.SDK_INT < 11)
                ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);


        final UserInfoHelper instance = UserInfoHelper.getInstance();
        // Missing keys come back as the given default "", so a logged-out user yields empty
        // strings rather than null.
        final String username = instance.getDecryptedStringWithDefault(pre, "USER_NAME", ""); // NOSONAR
        final String avatar = instance.getDecryptedStringWithDefault(pre, SpKeys.USER_AVATAR, ""); // NOSONAR


        String rid = instance.getDecryptedStringWithDefault(pre, "USER_ID", "");

        // Starts from the JSON built by VipUtil.getApiInfo and adds rid, username and avatar; put
        // replaces any existing keys of the same names, e.g. logged out gives
        // ..."rid":"","username":"","avatar":"".
        JSONObject requestParams = VipUtil.getApiInfo(context);
        try {
            requestParams.put("rid", rid);
            requestParams.put("username", username);
            requestParams.put("avatar", avatar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("CommonJsInterface", "requestParams.toString():" + requestParams.toString());
        return requestParams.toString();
    }

    //显示导航标题栏
    @JavascriptInterface
    public void showToolbar() {
        // Contexts other than AbsWebActivity ignore this call.
        if (context instanceof AbsWebActivity) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ((AbsWebActivity) context).setToolbarVisible(true);
                }
            });
        }
    }

    //隐藏导航标题栏
    @JavascriptInterface
    public void hideToolbar() {
        if (context instanceof AbsWebActivity) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ((AbsWebActivity) context).setToolbarVisible(false);
                }
            });
        }
    }

    @JavascriptInterface
    public void setupShareInfo(final int type, final String title, final String des, final String projectImg, final String link) {
        // Share button settings are forwarded unchanged to the activity on the executor.
        if (context instanceof AbsWebActivity) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ((AbsWebActivity) context).setupShareButton(type, title, des, projectImg, link);
                }
            });
        }
    }

    //更新分享到渠道的内容
    @JavascriptInterface
    public void share(final String title, final String des, final String projectImg, final String projectUrl) {
        if (context instanceof AbsWebActivity) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ((AbsWebActivity) context).updateShareInfo(title, des, projectImg, projectUrl);
                }
            });
        }
    }

    //记录分享类型和链接，并打开分享弹窗
    @JavascriptInterface
    public void share(int type, String link) {
        // Unlike most actions here, the share dialog is opened directly on the calling thread, not
        // through the executor.
        LogUtil2.d("CommonJsInterface", "share() type:" + type + " link:" + link);
        if (!TextUtils.isEmpty(link)) {
            shareLink = link;
        }
        shareType = type;
        if (context instanceof LotteryActivity) {
            ((LotteryActivity) context).showShareDialog();
        }
    }

    /**
     * 领取奖品，未登录时先登录
     * prizeId为空时直接返回
     */
    @JavascriptInterface
    public void receive(final String prizeId, String link) {
        LogUtil2.d("CommonJsInterface", "receive()" + prizeId + " link:" + link);
        // The debounce runs before anything else, so even a call with an empty prizeId shifts the
        // window; calls 1000 ms and 1200 ms apart differ by 200, so the second is dropped.
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if (clickTimes[1] - clickTimes[0] < 300) {
            return;
        }
        // The link is stored before the prizeId check, so it is remembered even when no prize is
        // claimed.
        if (!TextUtils.isEmpty(link)) {
            shareLink = link;
        }
        if (TextUtils.isEmpty(prizeId)) {
            return;
        }
        // A verified user claims directly, but only in a LotteryActivity; otherwise login(prizeId)
        // posts a login that carries the prize id.
        if (UserInfoHelper.getInstance().isRealNameVerified(context)) {
            if (context instanceof LotteryActivity) {
                ((LotteryActivity) context).getPrizeRequest(prizeId);
            }
        } else {
            login(prizeId);
        }
    }

    @JavascriptInterface
    public String getApkName() {
        // Returns the app label, or null when there is no context or the lookup throws.
        if (context == null)
            return null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            return pm.getApplicationLabel(ai).toString();
        } catch (Throwable ignored) {
        }
        return null;
    }

    @JavascriptInterface
    public String getApkPkgName() {
        if (context == null)
            return null;
        return context.getPackageName();
    }

    @JavascriptInterface
    public String getChannel() {
        if (this.context == null) {
            return null;
        }
        try {
            int mainChannelId = GameUtil.getMainChannelId(this.context);
            int subChannelId = GameUtil.getSubChannelId(this.context);
            // Both channel ids are joined with a dash, e.g. main 3 and sub 12 give "3-12"; any
            // exception gives null.
            return String.format("%s-%s", mainChannelId, subChannelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取登录凭证（token）
     * - 获取失败时返回空字符串
     */
    @JavascriptInterface
    public String fetchToken() {
        Log.d("CommonJsInterface", "fetchToken()");
        try {
            // No current value, a null token holder or any exception all lead to "".
            Token tokenInfo = (Token) PassportManager.getUserInfoLiveData().getCurrentValue();
            if (null != tokenInfo) {
                return tokenInfo.token;
            }
        } catch (Exception e) {
            Log.e("CommonJsInterface", "fetchToken: " + e.getMessage());
        }
        return "";
    }

    /**
     * 获取用户id（rid）
     * - 未登录或获取失败时返回空字符串
     */
    @JavascriptInterface
    public String fetchRid() {
        Log.d("CommonJsInterface", "fetchRid()");
        try {
            final UserInfoHelper instance = UserInfoHelper.getInstance();
            // Unverified users get "" without reading preferences; note this read uses
            // MODE_PRIVATE, unlike getUserInfo().
            boolean realNameVerified = instance.isRealNameVerified(context);
            if (!realNameVerified) {
                return "";
            }
            SharedPreferences pre = context.getSharedPreferences(
                    "USERINFO", Context.MODE_PRIVATE);
            return instance.getDecryptedStringWithDefault(pre, "USER_ID", "");
        } catch (Exception e) {
            Log.e("CommonJsInterface", "fetchRid: " + e.getMessage());
        }
        return "";
    }

    @JavascriptInterface
    public void showShareDialog() {
        DebugLog.logInfo("getVip", ":showShareDialog ");
        if (context == null) {
            return;
        }
        // Requires the context to be a FragmentActivity; the dialog is opened with no app info.
        DialogUtil.showShareDialog((FragmentActivity) context, (GaltenorAppInfo) null);
    }

    @JavascriptInterface
    public void toLoginPage() {
        // 跳转到登录页面
        DebugLog.logInfo("getVip", "login: ");
        if (context == null) {
            return;
        }
        // Opens the login page, stores 3 under "actor_award" in "sp_total_info", then finishes the
        // current activity, so the context must be an Activity; this runs on the calling thread.
        ActivityLogin.startWithRequest(new LoginRequest.Builder(context).build());
        SharedPrefsHelper.open(context, "sp_total_info").putInt2("actor_award", 3);
        ((Activity) context).finish();
    }

    @JavascriptInterface
    public void openPage(String url) {
        // The URL is passed through as given, with no null or host check here.
        CommunityWebHelper.openUrl(context, url);
    }
}
