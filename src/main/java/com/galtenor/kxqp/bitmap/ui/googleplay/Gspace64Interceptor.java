/*
 * Decides whether an app launch must be diverted by CPU type before the rest of the interceptor
 * chain runs. Apps passing the isVipFlag128 check go straight on. Otherwise the device's 64-bit
 * flag and the app's cpu value decide between proceeding and handing a bundle to
 * MainHelper.handleHomeIntent, which ends the chain with true. Its callback reuses one lazily made
 * UpdateAssistanceHelper per interceptor.
 */
package com.galtenor.kxqp.bitmap.ui.googleplay;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.MainHelper;
import com.galtenor.kxqp.util.master.UpdateAssistanceHelper;

public class Gspace64Interceptor implements Interceptor2<GaltenorAppInfo> {

    private Context context;
    /**
     * Created on the first assistant-change callback and reused by later callbacks from this
     * interceptor.
     */
    private UpdateAssistanceHelper masterHelper;

    public Gspace64Interceptor(Context context) {
        this.context = context;
    }

    @Override
    public boolean intercept(Chain<GaltenorAppInfo> chain) {
        GaltenorAppInfo info = chain.getInfo();
        Log.d("Gspace64Interceptor", String.format("Gspace64Interceptor/intercept:thread(%s) pkg(%s) cpu(%s)",
                Thread.currentThread().getName(), info.getAppPackageName(), info.cpu));

        if (GameTypeHelper.getInstance().isVipFlag128(info.getAppPackageName(), context)) {
            return chain.proceed(info);
        }

        boolean enable;
        boolean _64Bit = ArchCompatManager.getInstance(context).is64Bit();
        // An enabled plugin config turns diversion off on any device. Otherwise only a matching
        // pair diverts: for example, a 64-bit device with cpu 2, or a 32-bit device with cpu 1,
        // gives false and proceeds.
        if (GamePluginUtils.isConfigEnabled(context)) {
            enable = false;
        } else if (_64Bit) {//64bits device
            enable = info.cpu == 1;
        } else {//32bit device
            enable = info.cpu == 2;
        }
        if (enable) {
            Bundle bundle = new Bundle();
            bundle.putString("pkg", info.getAppPackageName());
            bundle.putInt("cpu", info.cpu);
            MainHelper.handleHomeIntent(context, bundle, new MainHelper.AssistantStateCallback() {
                @Override
                public void onAssistantChanged() {
                    if (masterHelper == null) {
                        masterHelper = new UpdateAssistanceHelper(context, true);
                    }
                    masterHelper.checkNewVersion();
                }
            });
            return true;
        }
        return chain.proceed(info);
    }
}
