/*
 * After the rest of the chain returns a positive code, sets up to two app flags on the package.
 * One is set when the package is in the version manager's list, the other when the native OBB
 * directory option is off. The two checks are independent, so both flags can apply. A zero or
 * negative result applies neither, and the response is always returned unchanged.
 */
package com.galtenor.kxqp.interceptor;

import android.util.Log;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.util.ObbSavePositionControlHelper;

/**
 * 开启虚拟内存
 */
public class VirtualStorageInterceptor implements Interceptor2 {
        @Override
        public Response2 intercept(Chain chain) {
            Request2 request = chain.getRequest();
            Log.d("VirtualStorageIntercept", "VirtualStorageInterceptor/accept() called with: thread = 【" + Thread.currentThread() + "】, request = 【" + request + "】");
            Response2 response2 = chain.proceed(request);
            int resultCode = response2.resultCode;
            if (resultCode > 0) {
                if (VersionManager.getInstance().isInPkgList(request.getPackageName())) {
                    // Passes 0 as the uid argument rather than the request's uid.
                    GameLibManager.getInstance().updateAppFlag(0, request.getPackageName(), 1048576L, false);
                }
            }
            LogUtil2.d("VirtualStorageIntercept", "VirtualStorageInterceptor/accept() called with: thread = 【" + Thread.currentThread() + "】, request = 【" + request + "】 pkg:"+ request.getPackageName() +" result:" + resultCode);
            //设置使用原生obb路径开关为false时候，需要强制其执行虚拟内存
            if (resultCode > 0 && !ObbSavePositionControlHelper.isNativeObbDirEnabled()) {
                LogUtil2.i("VirtualStorageIntercept", "VirtualStorageInterceptor/accept() called end: thread = 【" + Thread.currentThread() + "】, pkg = 【" + request.getPackageName() + "】" + " flag:8796094070784");
                GameLibManager.getInstance().updateAppFlag(0, request.getPackageName(), 8796094070784L, false);
            }

            LogUtil2.i("VirtualStorageIntercept", "VirtualStorageInterceptor/accept() called end: thread = 【" + Thread.currentThread() + "】, request = 【" + request + "】");
            return response2;
        }
}
