/*
 * Runs a list of Interceptor2 steps in order. Each proceed call gives the current step a new
 * controller whose index points at the next step, so an interceptor either calls chain.proceed to
 * continue or returns its own response to stop. The request-only constructor starts an empty chain
 * at index 0, and addInterceptor must fill it before the first proceed. Every controller of one
 * run shares the same interceptor list. Two helpers tear down proxy processes: an instance one for
 * the whole proxy, and a static one for a single package's config file and processes.
 */
package com.galtenor.kxqp.gs.proxy.interceptor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.db.ToGpUtil;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述:按顺序执行拦截器链
 */
public final class ProxyController implements InterceptorChain {
    private final List<Interceptor2> interceptors;
    private final Request2 request;
    /**
     * Position in the shared list of the interceptor that this controller runs when proceed is
     * called.
     */
    private final int index;

    /**
     * Used by proceed to build the next link; the list is shared, not copied.
     */
    public ProxyController(List<Interceptor2> interceptors, int index, Request2 request) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
    }

    public ProxyController(Request2 request) {
        Log.d("ProxyController",String.format("ProxyController/ProxyController:thread(%s)",Thread.currentThread().getName()));
        this.interceptors = new ArrayList<>();
        this.index = 0;
        this.request = request;
    }

    @Override
    public Request2 getRequest() {
        return request;
    }

    @Override
    public void addInterceptor(Interceptor2 interceptor) {
        // A null interceptor is rejected here, so proceed never receives one from the list.
        if (interceptor == null) throw new IllegalArgumentException("interceptor == null");
        interceptors.add(interceptor);
    }

    @Override
    public Response2 proceed(Request2 request) throws RuntimeException {
        // With three interceptors, the third one receives a controller at index 3; calling proceed
        // from there hits this check and throws AssertionError, so the last step must build its
        // own response.
        if (index >= this.interceptors.size()) throw new AssertionError();
        // The next controller carries the request passed in rather than this controller's field,
        // which lets an interceptor forward a rebuilt request.
        ProxyController next = new ProxyController(this.interceptors, index + 1, request);
        Interceptor2 interceptor = interceptors.get(this.index);
        return interceptor.intercept2(next);
    }

    /**
     * Turns the proxy config off, kills the proxy process, then kills Google-affinity processes,
     * with the first flag taken from ToGpUtil.isAnyGpAppDownloaded. Always returns -1.
     */
    public  int killProxyProcesses(){
        ProcessManager.switchProxyConfig(request.getContext(), false, null, null);
        ProcessManager.killProxyProcess(request.getContext());
        ProcessManager.killGoogleAffinity(ToGpUtil.isAnyGpAppDownloaded(request.getContext()), false);
        return -1;
    }

    public static void stopProxyOnlyGame(Context context, String pkgName) {
        if (StringUtils.isEmpty(pkgName)) {
            return;
        }
        File appsDir;
        // The do/while(false) lets break skip the file deletion when no app info path is
        // available, while the process kills below still run.
        do {
            String privateFilesDir = GSUtil.getAppInfoString(context);
            if (TextUtils.isEmpty(privateFilesDir)) break;
            appsDir = new File(privateFilesDir);
            // 开启时每个游戏使用单独的配置文件
            String fileName = ProcessManager.perGameProxyConfig && !TextUtils.isEmpty(pkgName) ? "netproxy2_" + pkgName + ".cfg" : "netproxy2.cfg";
            File cfgFile = new File(appsDir, fileName);
            FileUtil.deleteFile(cfgFile.getAbsolutePath());
        } while (false);
        ProcessManager processManager = ProcessManager.getInstance();
        // A pid of -1 is treated as no matching process, and the kill is skipped.
        int downloadPid = processManager.getProcessPid(context, "11081", pkgName);
        LogUtil2.i("ProxyController", "stopProxyOnlyGame/killProxyProcess:---switchProcess: downloadPid:" + downloadPid);
        if (downloadPid != -1) {
            processManager.killProcess(downloadPid);
        }
        int kcpPid = processManager.getProcessPid(context, "11083", pkgName);
        LogUtil2.i("ProxyController", "stopProxyOnlyGame/killProxyProcess:---switchProcess: kcpPid:" + kcpPid);
        if (kcpPid != -1) {
            processManager.killProcess(kcpPid);
        }

        ProcessManager.killGoogleAffinity(ToGpUtil.isAnyGpAppDownloaded(context), false);
    }
}
