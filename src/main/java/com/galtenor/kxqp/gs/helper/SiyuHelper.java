/*
 * Opens a guide page for a SiyuInfo, choosing between plain URLs and a server-provided deep link.
 * Without the "com.tencent.mm" package it opens the wx_not_h5 URL. If the stored
 * "sp_key_is_sy_friends" flag is true it opens wx_in_h5. Otherwise, with no sy_key it tries
 * wx_not_h5 and then wx_in_h5, and with a key it fetches the guide config on an IO thread and
 * jumps through WeixinJumper on the main thread. URLs go through openDefaultBrowser, which tries
 * an in-app VIEW intent before falling back to CommonWebViewActivity.
 */
package com.galtenor.kxqp.gs.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.api.ApiService;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bitmap.model.SiyuInfo;
import com.galtenor.kxqp.gs.bean.NewWxConfig;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.util.PopupHelper;
import com.zero.support.core.api.ApiManager2;
import com.galtenor.kxqp.api.ServerApi;
import com.zero.support.core.task.Response;

import okhttp3.RequestBody;

public class SiyuHelper {
    public static void openSiyuPage(Context context, SiyuInfo siyuInfo) {
        // A null context or info does nothing.
        if (context != null && siyuInfo != null) {
            openSiyuPage(context, siyuInfo.wx_not_h5, siyuInfo.wx_in_h5, siyuInfo.sy_key);
        }
    }

    /**
     * defaultUrl carries wx_not_h5 and simyiUrl carries wx_in_h5.
     */
    public static void openSiyuPage(Context context, String defaultUrl, String simyiUrl, String syKey) {
        boolean installedWX = GSUtil.isPackageInstalled(context, "com.tencent.mm");
        LogUtil2.d("SiyuHelper", "openSiyuPage: installedWX = " + installedWX
                + ", syKey = " + syKey + ", wxNotH5 = " + defaultUrl + ", wxInH5 = " + simyiUrl);
        if (!installedWX) {
            // 打浏览器 wx_not_h5
            openDefaultBrowser(context, defaultUrl);
            return;
        }

        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_config");
        boolean isSyFriends = sp.getBoolean("sp_key_is_sy_friends", false);
        if (isSyFriends) {
            // The stored flag takes priority over syKey; an empty simyiUrl here means nothing
            // opens.
            openDefaultBrowser(context, simyiUrl);
        } else {
            if (TextUtils.isEmpty(syKey)) {
                if (!TextUtils.isEmpty(defaultUrl)) {
                    openDefaultBrowser(context, defaultUrl);
                } else {
                    if (!TextUtils.isEmpty(simyiUrl)) {
                        openDefaultBrowser(context, simyiUrl);
                    }
                }
            } else {
                // The config request blocks, so it runs on the IO pool rather than the caller's
                // thread.
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        RequestBody body = NewWxConfig.getRequestBody(syKey);
                        ServerApi request = ApiManager2.create(ServerApi.class);
                        Response<NewWxConfig> response = request.getWxGuideConfig(body).execute().getResult();
                        // An empty response, no matching config, or an empty deeplink ends the
                        // flow silently without falling back to either URL.
                        if (response == null || response.data() == null) {
                            return;
                        }
                        NewWxConfig newWxConfig = response.data();
                        WXconfig xconfig = newWxConfig.findNewWxConfig(syKey);
                        if (xconfig == null || TextUtils.isEmpty(xconfig.deeplink)) {
                            return;
                        }
                        // The jump is posted to the main thread, and any exception there is only
                        // logged.
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The common parameters are appended to the deeplink before it
                                    // is passed to WeixinJumper.
                                    String jointMiniProgramParams = PopupHelper.appendCommonParams(
                                            context, xconfig.deeplink);
                                    LogUtil2.d("SiyuHelper", "openSiyuPage: jointMiniProgramParams = " + jointMiniProgramParams + ", " + xconfig.deeplink);
                                    WeixinJumper.jumpWithConfig(context, xconfig.appid, jointMiniProgramParams, xconfig, null);
                                } catch (Exception e) {
                                    Log.d("SiyuHelper", "failed in openSiyuPage : " + e.getMessage());
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 在本应用内打开链接，失败时使用内置网页打开
     */
    private static void openDefaultBrowser(Context context, String requestUrl) {
        LogUtil2.d("SiyuHelper", "openDefaultBrowser: " + requestUrl);
        // A null context or empty URL is ignored without any fallback.
        if (context == null || TextUtils.isEmpty(requestUrl)) {
            return;
        }

        try {
            Intent intent = new Intent();
            Uri uri = Uri.parse(requestUrl);
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            String pkgName = context.getPackageName();
            // setPackage limits the VIEW intent to this app's own activities; if none of them
            // handles the URL, startActivity throws and the catch opens the URL in
            // CommonWebViewActivity instead.
            intent.setPackage(pkgName);
            context.startActivity(intent);
        } catch (Exception e) {
            CommonWebViewActivity.startActivity(context, requestUrl);
        }
    }
}
