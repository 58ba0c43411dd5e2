/*
 * Records the app's low GMS value in its stored extra data. It then stops the chain with an exit
 * dialog when the app is a low GMS game and the low GMS package is unavailable; otherwise it
 * proceeds.
 */
package com.galtenor.kxqp.bitmap.ui.googleplay;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.low.PlatSdkHelperOfLowGms;
import com.galtenor.kxqp.low.UpdateAssistanceHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.master.GamePluginUtils;

public class LowGmsInterceptor implements Interceptor2<GaltenorAppInfo> {

    private Context context;

    public LowGmsInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public boolean intercept(Chain<GaltenorAppInfo> chain) {
        Log.d("Gspace64Interceptor", String.format("LowGmsInterceptor/intercept:thread(%s)",
                Thread.currentThread().getName()));
        GaltenorAppInfo info = chain.getInfo();
        GameTypeHelper instance = GameTypeHelper.getInstance();

        // Runs for every app that reaches this interceptor, before the check below, so the stored
        // value is refreshed even when the chain is stopped. saveAppExtra is called only when
        // updateLowGms returns true.
        AppExtraBean appExtraBean = GamePluginUtils.getAppExtraBean(context, info.getAppPackageName(), 0);
        if (appExtraBean.updateLowGms(info.getLowGms())) {
            AppRepository.getInstance(context).saveAppExtra(appExtraBean);
        }

        //要求是低版本包含游戏，且低版本精简盒子没有下载，才去拦截
        if (instance.isLowGms(info.getAppPackageName(), context)
                && !PlatSdkHelperOfLowGms.isLowGmsAvailable(context)) {
            UpdateAssistanceHelper updateAssistanceHelper = new UpdateAssistanceHelper(context, false);
            // The dialog is shown with code 0, and returning true keeps later interceptors from
            // running.
            UpdateAssistanceHelper.showExitDialog(context, 0, updateAssistanceHelper);
            return true;
        }
        return chain.proceed(info);
    }
}
