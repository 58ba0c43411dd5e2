/*
 * Sends users to WeChat in several ways. It can copy a tag or text to the clipboard and open
 * WeChat's launcher activity 2000 ms later through ThreadPool.mainThreadDelayed, start a
 * mini-program with the WeChat OpenSDK, open an H5 link in CommonWebViewActivity, open the
 * scanner, or send a subscribe-message request. The mini-program and H5 paths first pass their
 * link through appendParamsAndOpen, which rebuilds it in a ThreadPool.io task, adds the fixed
 * parameters the link lacks and returns the result through LinkCallback posted with
 * ThreadPool.mainThread. For a non-empty link, the launch therefore happens after the calling
 * method has returned.
 */
package com.galtenor.kxqp.publicnumber;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.mibelor.bytedancebi.manager.BiManager;
import com.mibelor.ggspace.main.R;
import com.galtenor.dualaid.DualAidApp;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.util.PopupHelper;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinJumper extends BasePublicNumber{
    private static final int[] ORDER_INDEXES = new int[]{8, 0, 3};

    public WeixinJumper() {
        name = "";
    }

    @Override
    public boolean openUrl(Context context) {
        // The tag is placed on the clipboard before the delayed launch, so it can already be
        // pasted when WeChat opens.
        ClipboardManager clipboard = (ClipboardManager) (context.getSystemService(Context.CLIPBOARD_SERVICE));
        clipboard.setPrimaryClip(ClipData.newPlainText("ourplay_mobile",getPackageTag()));
        Toast.makeText(context,"复制成功，2s后会自动调起微信服务号",Toast.LENGTH_SHORT).show();
        // The Runnable captures context, which therefore stays referenced until the delayed launch
        // runs.
        ThreadPool.mainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                openWeixin(context);
            }
        },2000);

        // Returns true as soon as the launch is scheduled, not when WeChat actually opens.
        return true;
    }

    public void openWeixin(Context context){
        try {
            Intent intent = new Intent();
            // Targets WeChat's launcher activity by explicit component with MAIN/LAUNCHER;
            // NEW_TASK lets a non-Activity context start it.
            ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any start failure, such as ActivityNotFoundException when the package is absent, is
            // reported with the not-installed toast.
            Toast.makeText(context, "没有安装微信~", Toast.LENGTH_SHORT).show();
        }

    }

    public boolean copyAndOpen(Context context , String text){
        // Null or empty text is turned into "", so the clip gets a non-null label and text.
        if(TextUtils.isEmpty(text)){
            text = "";
        }
        ClipboardManager clipboard = (ClipboardManager) (context.getSystemService(Context.CLIPBOARD_SERVICE));
        clipboard.setPrimaryClip(ClipData.newPlainText(text,text));
        Toast.makeText(context,"复制成功，2s后会自动调起微信服务号",Toast.LENGTH_SHORT).show();
        ThreadPool.mainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                openWeixin(context);
            }
        },2000);

        return true;
    }


    /**
     * jumpType 0 starts a mini-program; 1 opens featureUrl in the in-app web view after parameters
     * are appended; any other value does nothing.
     */
    public static void jumpByType(final Context context, String originName, String originPath, int jumpType, String featureUrl) {
        if (context == null) return;

        if (jumpType == 0) {
            launchMiniProgram(context, originName, originPath);
        } else if (jumpType == 1) {
            appendParamsAndOpen(context, featureUrl, new LinkCallback() {
                @Override public void onResult(String link) {
                    // An empty link only comes back when featureUrl was empty, because
                    // appendParamsAndOpen passes an empty url back unchanged; nothing opens then.
                    if (!TextUtils.isEmpty(link)) {
                        CommonWebViewActivity.startActivity(context, link);
                    }
                }
            });
        }
    }

    public static void jumpWithConfig(final Context context, String originName, String originPath, WXconfig config, PopupHelper.PopupInfo popupInfo) {
        if (context == null) return;

        // A null config does nothing. Unlike jumpByType, type 0 goes through a path that first
        // checks that WeChat is installed.
        if (config != null && config.jumpType == 0) {
            //跳转
            launchMiniProgramOrFallback(context, originName, originPath, config, popupInfo);
        } else if (config != null && config.jumpType == 1) {
            appendParamsAndOpen(context, config.jumpH5, new LinkCallback() {
                @Override public void onResult(String link) {
                    if (!TextUtils.isEmpty(link)) {
                        CommonWebViewActivity.startActivity(context, link);
                    }
                }
            });
        }
    }

    public static void launchMiniProgram(Context context, String originName, String originPath) {
        if (TextUtils.isEmpty(originName)) {
            ToastUtil.showToast(context, context.getString(R.string.get_mini_program_id_failed));
            return;
        }

        Log.d("BasePublicNumber", "jumpToMiniProgram: deeplink:" + originPath);
        // The OpenSDK app id is looked up from this app's package name.
        IWXAPI api = WXAPIFactory.createWXAPI(context, DualAidApp.getAppIdByPackage(context.getPackageName()));
        final WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originName;

        // When originPath is empty the callback runs at once on this thread and req.path stays
        // unset.
        appendParamsAndOpen(context, originPath, new LinkCallback() {
            @Override public void onResult(String link) {
                if (!TextUtils.isEmpty(link)) {
                    req.path = link;
                }
                Log.d("BasePublicNumber", "jumpToMiniProgram: deeplink:" + req.path);
                // Always the release build of the mini-program.
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                // api is captured from the enclosing method and used inside the callback.
                api.sendReq(req);
            }
        });
    }

    public static void launchMiniProgramOrFallback(Context context, String originName, String originPath, WXconfig config, PopupHelper.PopupInfo popupInfo) {
        if (TextUtils.isEmpty(originName)) {
            ToastUtil.showToast(context, context.getString(R.string.get_mini_program_id_failed));
            return;
        }

        // Without the WeChat package installed, PopupHelper shows the config dialog instead of
        // attempting a launch.
        if (!GSUtil.isPackageInstalled(context, "com.tencent.mm")) {
            PopupHelper.showWxConfigDialog(context, config, popupInfo);
            return;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(context, DualAidApp.getAppIdByPackage(context.getPackageName()));
        final WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originName;

        appendParamsAndOpen(context, originPath, new LinkCallback() {
            @Override public void onResult(String link) {
                if (!TextUtils.isEmpty(link)) {
                    req.path = link;
                }
                Log.d("BasePublicNumber", "jumpToMiniProgram: deeplink:" + req.path);
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                api.sendReq(req);
            }
        });
    }

    interface LinkCallback {
        void onResult(String link);
    }

    /**
     * 生成完整deeplink
     */
    private static void appendParamsAndOpen(final Context context, final String url, final LinkCallback callback) {
        // An empty url is handed straight back on the calling thread; this is the only case where
        // the callback runs synchronously.
        if (StringUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onResult(url);
            }
            return;
        }
        ThreadPool.io(new Runnable() {
            @Override public void run() {
                Log.d("BasePublicNumber", "Weixin/addParamsBehindDeepLink,origin link=" + url);
                Uri uri = Uri.parse(url);
                Uri.Builder builder = uri.buildUpon(); // 解析原始链接
                // The query is rebuilt from the parsed parameters. Names with empty values are
                // dropped, and getQueryParameter keeps only the first value of a repeated name, so
                // "a=1&a=2&b=" becomes "a=1".
                builder.clearQuery(); // 先清空原有参数

                // 遍历原始参数并重新追加
                for (String name : uri.getQueryParameterNames()) {
                    if (!StringUtils.isEmpty(uri.getQueryParameter(name))) {
                        builder.appendQueryParameter(name, uri.getQueryParameter(name));
                    }

                }
                GameUtil intance = GameUtil.getIntance();
                // 追加固定参数（如果原链接中没有这些参数）
                if (StringUtils.isEmpty(uri.getQueryParameter("op_user_id"))) {
                    builder.appendQueryParameter("op_user_id", intance.getUUID());
                }
                if (StringUtils.isEmpty(uri.getQueryParameter(""))) {
                    builder.appendQueryParameter("", intance.getChannelInfo(context));
                }

                String userId = UserInfoHelper.getInstance().getUserId(context);
                if (StringUtils.isEmpty(uri.getQueryParameter(""))&& !StringUtils.isEmpty(userId)){
                    builder.appendQueryParameter("", userId);
                }
                if (StringUtils.isEmpty(uri.getQueryParameter("pkgname"))) {
                    builder.appendQueryParameter("pkgname", context.getPackageName());
                }
                if (StringUtils.isEmpty(uri.getQueryParameter("chid"))) {
                    builder.appendQueryParameter("chid", String.valueOf(intance.getMainChannelIdOrDefault()));
                }
                if (StringUtils.isEmpty(uri.getQueryParameter("subchid"))) {
                    builder.appendQueryParameter("subchid", String.valueOf(intance.getSubChannelIdOrDefault()));
                }
                if (StringUtils.isEmpty(uri.getQueryParameter("deviceId"))) {
                    builder.appendQueryParameter("deviceId", BiManager.getDevicesId());
                }
                // With a null callback the link is built but no result is delivered.
                if (callback != null) {
                    // The final string is built and delivered in the ThreadPool.mainThread task,
                    // so the callbacks start activities and send OpenSDK requests from there.
                    ThreadPool.mainThread(new Runnable() {
                        @Override public void run() {
                            String s = builder.toString();
                            Log.d("BasePublicNumber", "Weixin/addParamsBehindDeepLink,proceed link=" + s);
                            callback.onResult(s);
                        }
                    });
                }
            }
        });
    }

    public static void showAdThenLaunch(Context context, FragmentManager fragmentManager, final WXconfig config, PopupHelper.PopupInfo popupInfo) {
        // Shows nothing when isFunPlayRuntime() is true.
        if (PackageChecker.Companion.getInstance().isFunPlayRuntime()){
            return;
        }
        // config must be non-null; an empty appid means no dialog.
        if (TextUtils.isEmpty(config.appid)) return;
        ThreadPool.mainThread(new Runnable() {
            @Override public void run() {
                //弹框展示逻辑
                DialogUtil.showAd(context, fragmentManager, config, popupInfo, null);
            }
        });
    }


    /**
     * 打开微信扫一扫界面
     */
    public void openScanner(Context context) {
        try {
            // getLaunchIntentForPackage returns null when WeChat is not installed; the
            // NullPointerException from putExtra is then caught and the not-installed toast is
            // shown.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            intent.setAction("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "没有安装微信~", Toast.LENGTH_SHORT).show();
        }
    }

    //订阅消息
    public void subscribeMessage(Context context) {
        SubscribeMessage.Req req = new SubscribeMessage.Req();
        req.scene = 0;
        req.templateID = "";
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, DualAidApp.getAppIdByPackage(context.getPackageName()));
        // The app is registered with the same package-derived app id before the request is sent.
        iwxapi.registerApp(DualAidApp.getAppIdByPackage(context.getPackageName()));
        iwxapi.sendReq(req);
    }

    public void jumpToFocusPage(Context context) {
        String wxRealPath = "/pages/Activity/focusWX";
        // The fixed page path gets its common parameters from PopupHelper before it is handed to
        // launchMiniProgram.
        String deeplink = PopupHelper.appendCommonParams(context, wxRealPath);
        LogUtil2.debug("WeixinJump", "weixin deeplink   " + deeplink);
        launchMiniProgram(context,"",deeplink);
    }

    public String getPackageTag(){
        // The fixed tag that openUrl copies to the clipboard.
        return "ourplay_app";
    }

}
