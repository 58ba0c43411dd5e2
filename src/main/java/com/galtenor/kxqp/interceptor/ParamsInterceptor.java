/*
 * Adds fixed bits 2 and 0x10000, adds the sign bit for non-standby requests, merges per-package
 * install flags and proceeds with the same request. Unlike the parent-path variant, it leaves
 * apkPath untouched.
 */
package com.galtenor.kxqp.interceptor;

import android.util.Log;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.repository.AppRepository;

public class ParamsInterceptor implements Interceptor2 {
    /**
     * 安装游戏库的时候需要根据是绝对路径还是相对路径来作不同的设置
     * 此处便作了相应的设置
     */
    @Override
    public Response2 intercept(Chain chain) {
        Request2 request = chain.getRequest();
        Log.d("ParamsInterceptor", "ParamsInterceptor/accept() called with: thread = 【" + Thread.currentThread() + "】, request = 【" + request + "】");
        // For example, flag 0 with standby false ends as 0x80010002 before any stored flags are
        // merged.
        int flag = request.getFlag()
                | 2
                | 0x10000;
        if (!request.isStandby()) {
            flag |= 0x80000000;
        }

        AppRepository appRepository = AppRepository.getInstance(request.getContext());
        AppExtraBean appExtraBean = appRepository.getAppExtra(request.getPackageName());
        // Missing extras leave the computed flag as it is; the request is still updated and passed
        // on.
        if (appExtraBean != null) {
            int installFlag = appExtraBean.getInstallFlag();
            LogUtil2.d("ParamsInterceptor", "ParamsInterceptor/accept() pkg = " + request.getPackageName() + ",flag = 【" + Integer.toHexString(flag) + "】, installFlag = 【" + Integer.toHexString(installFlag) + "】");
            if (installFlag != 0) {
                flag |= installFlag;
            }
        }
        request.setFlag(flag);
        return chain.proceed(request);
    }
}
