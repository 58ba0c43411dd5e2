/*
 * Builds and runs the nested install chain for one request, in the order listed in the class
 * comment. The assistant step depends on whether ArchCompatManager reports a 64-bit device, and
 * DelayWhenGMSNotReadyInterceptor is added only when AppConfig.isFlagX is true. The inner chain
 * starts at index 0 with the same request, and its response is returned directly without calling
 * the outer chain's proceed.
 */
package com.galtenor.kxqp.interceptor;

import android.util.Log;

import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 安装流程：
 * <p>
 * ShortcutInterceptor
 * |
 * V
 * LowGmsInterceptor
 * |
 * V
 * ResultCodeInterceptor
 * |
 * V
 * IncompatibleInterceptor
 * |
 * V
 * AssistantInterceptor64Bit（64位设备） / AssistantInterceptor（其他设备）
 * |
 * V
 * DelayWhenGMSNotReadyInterceptor（仅在开启时）
 * |
 * V
 * MarketInterceptor
 * |
 * V
 * InstallPackageInterceptor  最后一个。
 */
public class CoreInstallInterceptor implements Interceptor2 {
    @Override
    public Response2 intercept(Chain chain) {
        Request2 request = chain.getRequest();
        Log.d("CoreInstallInterceptor", "CoreInstallInterceptor/accept() called with: "
                + "thread = 【" + Thread.currentThread() + "】, "
                + "request = 【" + request + "】");

        // A new list and new interceptor instances are built for each request, so no interceptor
        // instance is shared between installs.
        List<Interceptor2> interceptorList = new ArrayList<>();
        interceptorList.add(new ShortcutInterceptor());
        interceptorList.add(new LowGmsInterceptor());
        interceptorList.add(new ResultCodeInterceptor());
        interceptorList.add(new IncompatibleInterceptor());
        // 64位机器走
        if (ArchCompatManager.getInstance(request.getContext()).is64Bit()) {
            interceptorList.add(new AssistantInterceptor64Bit());
        } else { // 32位机器走
            interceptorList.add(new AssistantInterceptor());
        }

        if (AppConfig.isFlagX(request.getContext())) {
            // 启动应用待GMS准备完成
            interceptorList.add(new DelayWhenGMSNotReadyInterceptor());
        }
        // The order of adds is the running order; interceptors that call proceed first act on the
        // result only after the later ones return.
        interceptorList.add(new MarketInterceptor());
        // InstallPackageInterceptor stays last, as the class comment's flow requires.
        interceptorList.add(new InstallPackageInterceptor());

        return new InterceptorChain(interceptorList, request, 0).proceed(request);
    }
}
