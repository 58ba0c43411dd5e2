/*
 * Handles the two actions of a version dialog whose Message carries a Bundle. onDialogAction
 * stores or clears a remembered version name, with a key that depends on the b64 value, and passes
 * any bundled app info to the given Callback. onDialogActionDone saves the bundled version and
 * then either starts an APK update through LaunchViewModel or dismisses the dialog. It sends a
 * statistics event in both cases.
 */
package com.galtenor.kxqp.gs.launch;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.master.UpdateAssistanceHelper;

public class VersionDialogCallback implements LaunchDialog.DialogListener {
    private LaunchViewModel model;
    private Callback<GaltenorAppInfo> callback;
    public VersionDialogCallback(LaunchViewModel model, Callback<GaltenorAppInfo> callback){
        this.model = model;
        this.callback = callback;

    }
    @Override
    public void onDialogAction(Context context, RegionSelectDialog dialog, int dialogType, Message message, int which){

        // A missing message or a payload that is not a Bundle returns before any preference is
        // touched.
        if(message == null) return;

        Object obj = message.obj;
        if(obj == null || !(obj instanceof Bundle)) return;

        Bundle bundle = (Bundle) obj;

        boolean checked = bundle.getBoolean("checkBox");
        Log.d(   "VersionDialogCallback", "negativeClick: " + checked);
        //勾选了记住选项
        SharedPrefsHelper pre = SharedPrefsHelper.open(model.getContext().get(), "download_sp");
        // A b64 value of 1 selects the "_b64" suffix, e.g. "isCheckVn_b64". A value of 0 or a
        // missing value uses plain "isCheckVn", so the two variants are remembered separately.
        int b64 = bundle.getShort("b64", (short) 0);

        String b64Key = b64 == 1 ? "_b64" : "";
        if (checked) {

            String verName = bundle.getString("verName");
            pre.putString3("isCheckVn" + b64Key, verName);
        } else {
            pre.remove("isCheckVn" + b64Key);
        }
        Parcelable parcelable = bundle.getParcelable("appinfo");

        // The callback runs only when the bundle holds an GaltenorAppInfo.
        if(parcelable instanceof GaltenorAppInfo){
            GaltenorAppInfo appInfo = (GaltenorAppInfo) parcelable;
            callback.call(appInfo);
        }
    }

    @Override
    public void onDialogActionDone(Context context, RegionSelectDialog dialog, int dialogType, Message message, int which){

        // Here message.obj must be a Bundle, or the cast throws.
        Bundle bundle = (Bundle) message.obj;
        UpdateAssistanceHelper.saveVersionFromBundle(context, bundle);
        if (!UpdateAssistanceHelper.shouldSkipUpdate(bundle)) {
            model.updateApk2(bundle.getString("apkUrl"),bundle.getShort("b64") == 1);
        } else {
            // When the update is skipped, the dialog is dismissed here only if it does not already
            // dismiss itself on the positive button.
            if(!dialog.shouldDismissOnPositive()){
                dialog.dismiss();
            }
        }

        StatisticsManager2.getInstance().sendEvent(context,80000,"点击更新Gamehub");
    }

    public interface Callback<T> {
        void call(T value);
    }
}
