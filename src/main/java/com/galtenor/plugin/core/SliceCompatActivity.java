/*
 * Activity base that, once given a plug-in context, lets that context supply its base context, its
 * theme and its outgoing intents. attachPluginContext wraps the context in a SliceApi proxy and
 * resolves the theme from this activity's entry. attachBaseContext, setTheme and the three start
 * methods then route through that proxy, and keep their default behaviour while it is null.
 */
package com.galtenor.plugin.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SliceCompatActivity extends AppCompatActivity {

    /**
     * Null until attachPluginContext gets a proxy; every override tests it to choose between
     * plug-in and default behaviour.
     */
    private SliceApi sliceApi;

    private int themeRes;
    private ActivityInfo activityInfo;

    protected void attachPluginContext(Class<?> loader, Object pluginContext) throws PackageManager.NameNotFoundException {
        // A null plug-in context gives a null proxy, so the method returns with theme and activity
        // info left unset.
        sliceApi = ReflectiveInvocationHandler.createProxy(SliceApi.class, loader, pluginContext);
        if (sliceApi == null) {
            return;
        }
        // The entry is looked up under the plug-in context's package with this runtime class name;
        // if it is missing, NameNotFoundException reaches the caller with sliceApi already set and
        // themeRes still 0.
        activityInfo = sliceApi.getPackageManager().getActivityInfo(new ComponentName(sliceApi.getContext().getPackageName(), this.getClass().getName()), 0);
        // An activity theme of 0 means none was declared, so the application theme is used
        // instead; for example, activity theme 0 with application theme T gives T.
        themeRes = activityInfo.theme == 0 ? activityInfo.applicationInfo.theme : activityInfo.theme;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped only if attachPluginContext ran before the framework calls this;
        // otherwise newBase is used unchanged.
        super.attachBaseContext(sliceApi != null ? sliceApi.newContext(newBase, themeRes) : newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setTheme(int resid) {
        // Once a plug-in is attached the requested id is dropped, so the theme taken from the
        // activity entry always wins; before that the requested (manifest) theme is kept.
        super.setTheme(sliceApi != null ? themeRes : resid);
    }

    @Override
    public void setTheme(Resources.Theme theme) {
        super.setTheme(theme);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        // Each start path passes the intent through requestSliceIntent first and launches whatever
        // intent that returns.
        super.startActivity(sliceApi != null ? sliceApi.requestSliceIntent(intent) : intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(sliceApi != null ? sliceApi.requestSliceIntent(intent) : intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(sliceApi != null ? sliceApi.requestSliceIntent(intent) : intent, requestCode, options);
    }
}
