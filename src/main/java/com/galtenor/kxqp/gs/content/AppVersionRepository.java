package com.galtenor.kxqp.gs.content;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.ApkVersionInfo;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.Upl;

/**
 * The update check of this app (or of its assistant app, "b64"): asks the update server, keeps a
 * newer version in the "sp_new_version_info" preferences and turns the answer into the message of
 * the update dialog (what 10, "tag" 0 for an optional and 1 for a forced update), as HelloActivity
 * does for the answer of CKService.
 */
public class AppVersionRepository {
    private static final String PREFS = "sp_new_version_info";
    private final Context context;

    public AppVersionRepository(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The server's version info as a bundle, or null when the server gave none.
     */
    public Bundle fetchNewVersion(boolean isAssistant) {
        ApkVersionInfo apkVersionInfo = ApkVersionInfo.getInstance(context);
        Upl upl = apkVersionInfo.requestAppUpdateInfo(ApkVersionInfo.TYPE_HTTPS, isAssistant, false);
        if (upl == null || TextUtils.isEmpty(upl.getVc())) {
            return null;
        }
        String content = StringUtils.rebuildContent(upl.getContent(), "#");
        Bundle bundle = new Bundle();
        bundle.putString("serverVersionCode", upl.getVc());
        bundle.putString("verName", upl.getVn());
        bundle.putString("apkUrl", upl.getUrl());
        bundle.putString("content", content);
        if (!TextUtils.isEmpty(upl.getShowDialog())) {
            bundle.putString("showDialog", upl.getShowDialog());
        }
        bundle.putShort("b64", (short) (isAssistant ? 1 : 0));
        if (isNewer(upl.getVc(), isAssistant)) {
            SharedPrefsHelper.open(context, PREFS).putBoolean("has_saved_before", true)
                    .saveUpgradeInfo(upl.getVn(), upl.getVc(), upl.getUrl(), upl.getShowDialog(), content,
                            upl.getSize(), upl.getType(), upl.getMd5(), false);
        }
        return bundle;
    }

    /**
     * True when a newer version of this app was kept by an earlier fetch.
     */
    public boolean needsUpdate() {
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, PREFS);
        return sp.getBoolean("has_saved_before", false)
                && isNewer(sp.getString("serverVersionCode", ""), false);
    }

    /**
     * The update dialog's message for this answer; what is -1 when no dialog is due: the version
     * is not newer, or it is optional and the user chose to skip this version.
     */
    public Message handleVersionResponse(Bundle bundle) {
        Message message = Message.obtain();
        message.what = -1;
        if (bundle == null) {
            return message;
        }
        boolean isB64 = bundle.getShort("b64", (short) 0) == 1;
        if (!isNewer(bundle.getString("serverVersionCode"), isB64)) {
            return message;
        }
        String showDialog = bundle.getString("showDialog");
        String skipped = SharedPrefsHelper.open(context, "download_sp").getString("isCheckVn" + (isB64 ? "_b64" : ""), "");
        String verName = bundle.getString("verName");
        if (TextUtils.equals(showDialog, "3")) {
            bundle.putInt("tag", 1);
        } else if (TextUtils.equals(showDialog, "2") && !TextUtils.equals(skipped, verName)) {
            bundle.putInt("tag", 0);
        } else {
            return message;
        }
        message.what = 10;
        message.obj = bundle;
        return message;
    }

    private boolean isNewer(String serverVersionCode, boolean isAssistant) {
        if (TextUtils.isEmpty(serverVersionCode)) {
            return false;
        }
        try {
            ApkVersionInfo apkVersionInfo = ApkVersionInfo.getInstance(context);
            return apkVersionInfo.isLarger(apkVersionInfo.getVersionCode(isAssistant), Integer.parseInt(serverVersionCode));
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
