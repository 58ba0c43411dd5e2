/*
 * Sets up a process whose only work is to initialize the outer accelerator router from
 * RouterServices with the application when onCreate runs. attachBaseContext does nothing here.
 */
package com.galtenor.kxqp.process;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.gs.router.service.RouterServices;


public class OuterVpnProcess extends BaseProcess {
    private Application application;

    public OuterVpnProcess(Application application) {
        this.application = application;
    }


    @Override
    public void attachBaseContext(Context context) {

    }

    @Override
    public void onCreate(Context context) {
        initOutAcc(context);
    }

    private void initOutAcc(Context context) {
        Log.d(simpleName, "OuterVpnProcess/initOutAcc");
        RouterServices.outerAcceleratorRouter.init(application);
    }
}
