/*
 * Adds fixed install flag bits and switches the request's apkPath to its parent path when one is
 * set. It then merges per-package install flags from the repository and passes the same request
 * object on, so later steps see both changes.
 */
package com.galtenor.kxqp.interceptor;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.repository.AppRepository;

/**
 * 新版安装
 */
public class NewParamsInterceptor implements Interceptor2 {
    /**
     * 安装游戏库的时候需要根据是绝对路径还是相对路径来作不同的设置
     * 此处便作了相应的设置
     */
    @Override
    public Response2 intercept(Chain chain) {
        Request2 request = chain.getRequest();
        Log.d("ParamsInterceptor", "NewParamsInterceptor/accept() called with: thread = 【" + Thread.currentThread() + "】, request = 【" + request + "】");
        // For example, an incoming flag of 0 becomes 0x810002 here.
        int flag = request.getFlag() | 2
                | 0x10000
                | 0x800000;

        String apkParentPath = request.getApkParentPath();
        // A null or empty parent path keeps the current apkPath, so the set below writes the same
        // value back.
        if (TextUtils.isEmpty(apkParentPath)) {
            apkParentPath = request.getApkPath();
        }
        request.setApkPath(apkParentPath);

        if (!request.isStandby()) {
            // 0x80000000 is the int sign bit, so a non-standby request's flag turns negative; for
            // example, 0x810002 becomes 0x80810002.
            flag |= 0x80000000;
        }

        AppRepository appRepository = AppRepository.getInstance(request.getContext());
        AppExtraBean appExtraBean = appRepository.getAppExtra(request.getPackageName());
        if (appExtraBean != null) {
            int installFlag = appExtraBean.getInstallFlag();
            LogUtil2.d("ParamsInterceptor", "NewParamsInterceptor/accept() pkg = " + request.getPackageName() + ",flag = 【" + Integer.toHexString(flag) + "】, installFlag = 【" + Integer.toHexString(installFlag) + "】");
            if (installFlag != 0) {
                // Stored bits are only ORed in, so they can add to the flag but never clear a bit
                // already set.
                flag |= installFlag;
            }
        }

        request.setFlag(flag);
        return chain.proceed(request);
    }
}
