package com.quick.sdk.slice;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.zero.support.core.AppContext;

/**
 * A launch of a plug-in activity: the activity resolved in the plug-in, the intent the plug-in
 * sent and the plug-in's package. It travels as extras of the host intent that starts the stand-in
 * activity, in the form SliceResolvedActivity reads ("pkg" and "intent").
 */
public class SliceRequest {
    private static final String EXTRA_PACKAGE = "pkg";
    private static final String EXTRA_INTENT = "intent";
    private static final String EXTRA_ACTIVITY_INFO = "slice.activityInfo";

    public final ActivityInfo activityInfo;
    public final Intent intent;
    private final String packageName;

    public SliceRequest(ActivityInfo activityInfo, Intent intent, String packageName) {
        this.activityInfo = activityInfo;
        this.intent = intent;
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    /** Puts this request into the extras of the host intent. */
    public void attachTo(Intent target) {
        target.putExtra(EXTRA_PACKAGE, packageName);
        target.putExtra(EXTRA_INTENT, intent);
        if (activityInfo != null) {
            target.putExtra(EXTRA_ACTIVITY_INFO, activityInfo);
        }
    }

    /** The request carried by a host intent, or null when it carries no resolved activity. */
    public static SliceRequest fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        try {
            ActivityInfo activityInfo = intent.getParcelableExtra(EXTRA_ACTIVITY_INFO);
            if (activityInfo == null) {
                return null;
            }
            Intent original = intent.getParcelableExtra(EXTRA_INTENT);
            return new SliceRequest(activityInfo, original, intent.getStringExtra(EXTRA_PACKAGE));
        } catch (RuntimeException e) {
            // Extras of another app that can't be read here.
            return null;
        }
    }

    /**
     * The other plug-in package an intent is addressed to: its component's or explicit package,
     * unless that is the host app itself. Null for intents addressed to nobody in particular.
     */
    public static String getCaller(Intent intent) {
        if (intent == null) {
            return null;
        }
        ComponentName component = intent.getComponent();
        String pkg = component != null ? component.getPackageName() : intent.getPackage();
        if (TextUtils.isEmpty(pkg) || pkg.equals(AppContext.getApplication().getPackageName())) {
            return null;
        }
        return pkg;
    }
}
