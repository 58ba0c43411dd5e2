package com.galtenor.kxqp.gs.launch.interceptor;

import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.low.PlatSdkHelperOfLowGms;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * @desc 原生安装游戏启动处理
 */
public class NativeInstalledInterceptor implements Interceptor2<Interceptor2.Request2> {
    @Override
    public boolean intercept3(Chain<Request2> chain) throws Exception {
        Request2 r2 = chain.request();
        GaltenorAppInfo appInfo = r2.getAppInfo();
        // Games where isLowGms holds are started by PlatSdkHelperOfLowGms and stop the chain; all
        // others move on.
        if(GameTypeHelper.getInstance().isLowGms(appInfo.getAppPackageName(), r2.getActivity())){
            PlatSdkHelperOfLowGms.startGame(r2.getActivity(), appInfo);
            return true;
        }
        return chain.proceed(r2);
    }

}
