/*
 * Checks the request's APK path and package name before the rest of the chain runs. A null or
 * empty path, a path that does not exist, or a missing context is reported as an install stall and
 * ends the chain with -3. An empty package name ends it with -8. Otherwise the request is passed
 * on unchanged.
 */
package com.galtenor.kxqp.interceptor;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

public class ApkPathInterceptor implements Interceptor2 {

    private static final String TAG = "ApkPathInterceptor";

    @Override
    public Response2 intercept(Chain chain) {
        Request2 request = chain.getRequest();
        Log.d(TAG, "ApkPathInterceptor/accept() called with: thread = 【" + Thread
                .currentThread() + "】, request = 【" + request + "】");
        // 应用不存在或不可用
        String path = request.getApkPath();
        // exists is evaluated before path is null-checked, and is also logged in the failure
        // branch.
        boolean exists = PlatSdkHelper.isPathExists(request.getContext(), path);
        boolean invalidApkPath = path == null || path.length() == 0 || !exists;
        if (invalidApkPath || request.getContext() == null) {
            Log.e(TAG, "ApkPathInterceptor/accept() called with: "
                    + "thread = 【" + Thread.currentThread() + "】, "
                    + "invalidApkPath = 【" + invalidApkPath + "】, "
                    + "exists = " + exists);
            // The reported path is the APK's parent path, or the APK path itself when the parent
            // path is empty.
            GSUtil.reportAppInstallStuck(request.getContext(), null, TextUtils.isEmpty(request
                    .getApkParentPath()) ? path : request.getApkParentPath(), -1151, null, 3);
            return new Response2(-3, request);
        }
        if(TextUtils.isEmpty(request.getPackageName())){
            Log.e(TAG, "ApkPathInterceptor/accept() PARSE_APK_ERROR: "
                    + "exists = 【" + exists + "】, "
                    + "invalidApkPath = 【" + invalidApkPath + "】, "
                    + "apkPath = " + path);
            // Unlike the -3 case, no stall is reported here.
            return new Response2(-8,request);
        }
        return chain.proceed(request);
    }
}
