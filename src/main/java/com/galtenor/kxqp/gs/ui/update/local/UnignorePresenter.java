/*
 * Subclass of LocalUpdatePresenter whose initData reloads apps only while a fragment is set, and
 * whose ignore action passes the single app to startInstallAll as a one-item list.
 */
package com.galtenor.kxqp.gs.ui.update.local;

import android.content.Context;

import com.galtenor.kxqp.gs.ui.update.model.LocalAppInfo;

import java.util.ArrayList;

public class UnignorePresenter extends LocalUpdatePresenter {

    public UnignorePresenter(BaseLocalUpdateFragment fragment, Context context) {
        super(fragment, context);
    }

    @Override
    public void initData() {
        if (fragment != null) {
            reloadApps();
        }
    }

    @Override
    public void ignoreApp(LocalAppInfo info) {
        ArrayList<LocalAppInfo> param = new ArrayList<LocalAppInfo>() {
            {
                add(info);
            }
        };
        startInstallAll(param);
    }
}
