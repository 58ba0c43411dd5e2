/*
 * Once the rest of the chain returns 1, sets forbid-external lists in the game library:
 * com.android.vending always gets __ALL_EXTERNAL__ with 0 as the first argument, and the installed
 * package gets its own list through GSUtil.setForbidExternalStart. Any other result is returned
 * without these calls.
 */
package com.galtenor.kxqp.interceptor;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;

public class IncompatibleInterceptor implements Interceptor2 {
    @Override
    public Response2 intercept(Chain chain) {
        Request2 request = chain.getRequest();

        Log.d("IncompatibleInterceptor", "IncompatibleInterceptor/accept() called with: "
                + "thread = 【" + Thread.currentThread() + "】, "
                + "request = 【" + request + "】");
        Response2 result = chain.proceed(request);
        if (result.resultCode == 1) {
            // Runs on every success, whatever package was installed.
            GameLibManager.getInstance().setForbidExternal(0, "com.android.vending", new
                    String[]{"__ALL_EXTERNAL__"});
            String[] apps = null;
            // com.android.vending itself gets __ALL_EXTERNAL__; packages that are neither plugins
            // (index -1) nor assisted get a fixed list of named external apps; plugin and assisted
            // packages pass null.
            if (TextUtils.equals("com.android.vending", request.getPackageName())) {
                apps = new String[]{"__ALL_EXTERNAL__"};
            } else if (PluginUtil.getPluginIndex(request.getPackageName()) == -1 && !PluginUtil
                    .isAssistedPackage(request.getPackageName())) {
                apps = new String[]{"__EXTERNAL__:com.twitter.android", "__EXTERNAL__:com.facebook.katana",
                        "__EXTERNAL__:com.facebook.lite", "__EXTERNAL__:com.facebook.lite",
                        "__EXTERNAL__:com.facebook.orca", "__EXTERNAL__:com.android.chrome"};
            }
            GSUtil.setForbidExternalStart(GameLibManager.getInstance(), request.getPackageName(), apps,
                    true, "IncompatibleInterceptor");
        }
        return result;
    }
}
