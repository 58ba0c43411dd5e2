/*
 * Starts in-app navigation by putting a URI on an Intent with a fixed internal navigation action,
 * pinning that Intent to the caller's own package, and starting it from the stored context. The
 * start is plain unless the request code differs from Integer.MAX_VALUE, in which case it asks an
 * Activity for a result. navigate parses a string and delegates to navigateUri, and both report
 * false whenever nothing was started.
 */
package com.galtenor.kxqp.outvpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

public class OpRouter {

    /**
     * Integer.MAX_VALUE is the sentinel for "no result wanted"; any other value selects
     * startActivityForResult.
     */
    private int requestCode = Integer.MAX_VALUE;
    private final Fragment fragment;
    /**
     * One Intent per router, mutated by each navigateUri call, so data, flags and package set by
     * an earlier call remain on it.
     */
    private final Intent intent;
    private final Context context;

    private OpRouter(Context context) {
        this.context = context;
        this.fragment = null;
        this.intent = new Intent("com.mibelor.ourplay.action.navigator.INTERNAL_NAVIGATION");
    }

    public static OpRouter create(Context fragment) {
        return new OpRouter(fragment);
    }

    /**
     * goto navigation with given uri, restricted to this app's own package.
     *
     * @param uri target uri
     * @return true if the navigation was started
     */
    public boolean navigateUri(Uri uri) {
        if (uri != null && intent != null) {
            intent.setData(uri);
            // Rejects a URI whose string form is empty, such as Uri.EMPTY, before anything is
            // started.
            if (TextUtils.isEmpty(intent.getDataString())) {
                return false;
            }
            if (!(context instanceof Activity)) {
                // A non-Activity context such as the application needs FLAG_ACTIVITY_NEW_TASK to
                // start an activity; setFlags replaces any flags already on the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (context != null) {
                try {
                    // Setting the package stops the implicit action from resolving to activities
                    // in other apps.
                    intent.setPackage(context.getPackageName());
                    if (requestCode != Integer.MAX_VALUE) {
                        if (context instanceof Activity) {
                            ((Activity)context).startActivityForResult(intent, requestCode);
                        } else {
                            // Only an Activity can receive a result, so a request code with a
                            // non-Activity context starts nothing and reports false.
                            return false;
                        }
                    } else {
                        context.startActivity(intent);
                    }
                    return true;
                } catch (Exception e) {
                    // Start failures such as ActivityNotFoundException are only logged, then fall
                    // through to the final return false.
                    Log.d("OPRouter", "failed in toUri : " + e.getMessage());
                }
            } else if (fragment != null) {
                try {
                    intent.setPackage(fragment.getContext().getPackageName());
                    if (requestCode != Integer.MAX_VALUE) {
                        fragment.startActivityForResult(intent, requestCode);
                    } else {
                        fragment.startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.d("OPRouter", "failed in toUri2 : " + e.getMessage());

                    return  false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * goto navigation with given uri
     *
     * @param uriString uri text
     * @return true if the navigation was started
     */
    public boolean navigate(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return false;
        }
        return navigateUri(Uri.parse(uriString));
    }

}
