/*
 * Checks a vendor game service for the app before launch and, when it must be installed, shows an
 * install guide dialog instead of continuing the chain. Only a result of 2 with a known package
 * and path stops the chain.
 */
package com.galtenor.kxqp.gs.launch.interceptor;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.game.VendorGameServiceHelper;
import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.util.LogUtil;

public class VendorGameServiceInterceptor implements Interceptor2<Interceptor2.Request2> {

    @Override
    public boolean intercept3(Chain<Request2> chain) throws Exception {
        Request2 request = chain.request();
        request.appInfo();
        AppExtraBean appExtra = request.appExtra();
        Activity context = request.context();
        LaunchViewModel viewModel = request.viewModel();
        // Only the return value 2 is acted on; every other value proceeds.
        int gs = VendorGameServiceHelper.applyGameService(context, appExtra, true);
        Log.d("VendorGameServiceInterceptor", "VendorGameServiceInterceptor/intercept:gs =" + gs);
        if(gs == 2){//需要引导用户安装
            Bundle b64Bundle = new Bundle();
            String gsPkg = VendorGameServiceHelper.findGameServicePkg(context, appExtra);
            String gsPath = VendorGameServiceHelper.findGameServicePath(context, appExtra);
            // Both package and path must be non-empty; if either is missing the guide is skipped
            // and the chain proceeds.
            if(!TextUtils.isEmpty(gsPkg) && !TextUtils.isEmpty(gsPath)) {
                b64Bundle.putString("pkg", gsPkg);
                b64Bundle.putString("path", gsPath);
                // showMasterDialog runs only inside this log message's string building, so
                // dropping the log call would also drop the dialog; its return value is what gets
                // logged.
                LogUtil.d("VendorGameServiceInterceptor", "VendorGameServiceInterceptor/intercept:showGuideInstallB64Dialog ="
                        + viewModel.showMasterDialog(b64Bundle, null) + ", pkg = " + gsPkg + ", path = " + gsPath);
                return true;
            }
        }
        return chain.proceed(request);
    }
}
