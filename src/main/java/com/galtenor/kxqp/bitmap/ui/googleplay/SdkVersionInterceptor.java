/*
 * Stops the chain with a notice dialog when the app needs a newer Android API level than the
 * device runs, and otherwise proceeds. The minimum level and its display name travel in a Message
 * with what 5, which showVersionDialog turns into the dialog's text.
 */
package com.galtenor.kxqp.bitmap.ui.googleplay;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public class SdkVersionInterceptor implements Interceptor2<GaltenorAppInfo> {

    private Context context;

    public SdkVersionInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public boolean intercept(Chain<GaltenorAppInfo> chain) {
        Log.d("SDKVersionInterceptor", String.format("SDKVersionInterceptor/intercept:thread(%s)",
                Thread.currentThread().getName()));
        boolean result;
        GaltenorAppInfo appInfo = chain.getInfo();

        // The comparison is strict: minSdk 30 on API 29 shows the dialog and returns true, while
        // minSdk 29 on API 29 proceeds.
        if (appInfo.minSdk > Build.VERSION.SDK_INT) {
            Message msg = new Message();
            msg.what = 5;
            msg.arg1 = appInfo.minSdk;
            msg.obj = appInfo.minSdkName;
            showVersionDialog(context, msg);
            result = true;
        } else {
            result = chain.proceed(appInfo);
        }
        return result;
    }

    /**
     * 显示系统版本过低的提示框
     */
    public void showVersionDialog(Context mContext, Message msg) {
        int what = msg.what;

        // A new dialog is built on every call, styled from the theme_dialog_no_title2 resource.
        final RegionSelectDialog mAlertDialog = new RegionSelectDialog(mContext, ResourceUtil2.getStyleId(mContext,
                "theme_dialog_no_title2"), "account_dialog");
        mAlertDialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int what, Message message, int id) {
            }

            @Override
            public void onNegative(int what, Message msg, int id) {

            }
        });
        if (mAlertDialog.isShowing()) {
            return;
        }
        String sure = ResourceUtil2.getString(mContext, "dialog_sure");
        String title = ResourceUtil2.getString(mContext, "legal_alert_dialog_title");
        String content = "";
        // Only what 5 fills the content, formatting the minSdkName string from msg.obj into the
        // game_min_sdk_support template. Any other code leaves the message empty.
        switch (what) {
            case 5:
                content = StringUtils.format2(ResourceUtil2.getString(mContext, "game_min_sdk_support"), new
                        String[]{(String) msg.obj});
                break;
        }
        // The dialog is shown first, and its type, texts and single confirm button are set
        // afterwards. The Message, with arg1 still holding minSdk, is kept on the dialog.
        mAlertDialog.show();
        mAlertDialog.setType(what);
        mAlertDialog.setResultMessage(msg);
        mAlertDialog.setMessage(content);
        mAlertDialog.setSubText(title);
        mAlertDialog.updateDownloadButtons(true, sure, null);
    }
}
