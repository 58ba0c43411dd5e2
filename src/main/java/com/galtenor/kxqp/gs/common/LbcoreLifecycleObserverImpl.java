/*
 * Reacts to the lifecycle of one account-chooser activity class, which it recognises by its exact
 * component class name. When that activity is created, its resources are rescaled with a factor of
 * 1.0. When it resumes, its launch intent is read through reflection. The account dialog held in a
 * field is shown only if that intent's "extra_invoke" extra equals a fixed marker string. When it
 * pauses, the dialog is dismissed and dropped, so the next resume builds a new one bound to the
 * current activity instance.
 */
package com.galtenor.kxqp.gs.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.dialog.GoogleAccountDialog;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.lang.reflect.Field;

public class LbcoreLifecycleObserverImpl extends BaseLifecycleObserver {

    /**
     * Created lazily on resume and cleared on every pause of the target activity, so one dialog
     * lives at most from one resume to the next pause.
     */
    private GoogleAccountDialog mChooseTypeAndAccountDialog;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        if (isTargetActivity(activity, "com.galtenor.kxqp.platform.ChooseTypeAndAccountActivity")) {
            Resources resources = activity.getResources();
            ResourceUtil2.applyScale(activity, resources, 1.0f);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        log("onActivityResumed/activity:" + activity.getComponentName());
        if (isTargetActivity(activity, "com.galtenor.kxqp.platform.ChooseTypeAndAccountActivity")) {
            // Returns null if the reflective lookup fails; invoke then stays null and the check
            // below returns early.
            Intent originIntent = getOriginIntent(activity);
            String invoke = null;
            if (originIntent != null) {
                invoke = originIntent.getStringExtra("extra_invoke");
            }
            // TextUtils.equals treats null as unequal to the marker, so a missing intent or extra
            // also leaves without showing anything.
            if (!TextUtils.equals(invoke, "OurPlay")) {//非我们app 拉起的，直接return
                return;
            }
            if (mChooseTypeAndAccountDialog == null) {
                mChooseTypeAndAccountDialog = new GoogleAccountDialog(activity);
            }
            // Avoids a second show() if resume fires again while this dialog is still up.
            if (!mChooseTypeAndAccountDialog.isShowing()) {
                mChooseTypeAndAccountDialog.show();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        log("onActivityPaused/activity:" + activity.getComponentName());
        if (isTargetActivity(activity, "com.galtenor.kxqp.platform.ChooseTypeAndAccountActivity")) {
            if (mChooseTypeAndAccountDialog != null && mChooseTypeAndAccountDialog.isShowing()) {
                mChooseTypeAndAccountDialog.dismiss();
            }
            // The field is cleared even when the dialog was never shown, so the next resume builds
            // a dialog with the then-current activity as its context.
            mChooseTypeAndAccountDialog = null;
        }
    }

    /**
     * A null activity yields false; otherwise the component's class name must equal className
     * exactly.
     */
    private boolean isTargetActivity(Activity activity, String className) {
        if (activity == null) {
            return false;
        }
        ComponentName componentName = activity.getComponentName();
        return TextUtils.equals(className, componentName.getClassName());
    }

    /**
     * 反射获取原始intent
     */
    private Intent getOriginIntent(Activity activity) {
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class<?> clazz = classLoader.loadClass("com.galtenor.kxqp.platform.ChooseTypeAndAccountActivity");
            // The mIntent field is searched only on the direct superclass of the loaded class; if
            // it is declared higher up, getDeclaredField throws, and the catch below returns null.
            Class<?> contextWrapper = clazz.getSuperclass();
            Field mIntentFiled = contextWrapper.getDeclaredField("mIntent");
            mIntentFiled.setAccessible(true);
            Object mIntent = mIntentFiled.get(activity);
            if (mIntent instanceof Intent) {
                return (Intent) mIntent;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "ex:" + e);
        }
        return null;
    }
}
