/*
 * When market_install_local is 1, the APK at the app's recorded path is handed to CommonUtil for
 * installation and the chain stops; any other value passes the request to the next interceptor.
 */
package com.galtenor.kxqp.gs.launch.interceptor;

import com.galtenor.kxqp.gs.util.CommonUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * @desc 本地跳转去安装
 */
public class LocalMarketInstallInterceptor implements Interceptor2<Interceptor2.Request2> {
    @Override
    public boolean intercept3(Chain<Request2> chain) throws Exception {
        Request2 r2 = chain.request();
        GaltenorAppInfo appInfo = r2.getAppInfo();
        if(appInfo.market_install_local == 1){//表示本地跳转安装的应用
            CommonUtil.installApkFile(r2.getActivity(), appInfo.getPath(), appInfo.getAppName(), appInfo.getAppPackageName());
            return true;
        }
        return chain.proceed(r2);
    }
}
