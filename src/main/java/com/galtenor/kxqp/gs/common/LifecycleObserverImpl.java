/*
 * Keeps a shared activity stack in step with activity creation and destruction, and logs resume
 * and pause. On each pause it checks whether privacy consent has been recorded. Once consent is
 * found, each pause asks a service inside this same app to check whether the app has gone to the
 * background. The consent result is cached in a static field, so preferences are read only until
 * consent is first seen.
 */
package com.galtenor.kxqp.gs.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.galtenor.kxqp.data.ActivityStack;

public class LifecycleObserverImpl extends BaseLifecycleObserver {

    /**
     * -1 means consent has not yet been seen. This field is only ever set to 1, so once consent is
     * found it stays cached for the life of the process.
     */
    private static int mPrivacyAgreed = -1;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        ActivityStack.getInstance().push(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        ActivityStack.getInstance().remove(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        log("onActivityResumed/activity:" + activity.getComponentName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        log("onActivityPaused/activity:" + activity.getComponentName());
        try {
            //如果还没有记录同意隐私协议,在此处检查是否已经同意。
            if (mPrivacyAgreed != 1) {
                SharedPreferences hello = activity.getSharedPreferences("hello", Context.MODE_PRIVATE);
                // Either boolean key being true counts as agreement; a key that is absent reads as
                // false.
                boolean agreePrivacy = hello.getBoolean("nav", false) || hello.getBoolean("privacy_agreed", false);
                if (agreePrivacy) {
                    mPrivacyAgreed = 1;
                }
            }
            //如果已经同意了隐私协议,那么失去焦点的app立即检测是否进入后台。
            if (mPrivacyAgreed == 1) {
                // The action is built from the package name; for a package "a.b" it becomes
                // "a.b.action.check_app_forground". The explicit component and package keep the
                // intent inside this app.
                Intent lIntent = new Intent(activity.getPackageName() + ".action.check_app_forground");
                lIntent.setComponent(new ComponentName(activity.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                lIntent.setPackage(activity.getPackageName());
                try {
                    // A failure to start the service is printed and swallowed, so the pause
                    // callback itself does not throw because of it.
                    activity.startService(lIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
