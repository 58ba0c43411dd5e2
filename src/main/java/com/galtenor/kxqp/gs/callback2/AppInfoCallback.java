/*
 * Receives notices about app records: one app updated, a whole list updated, or one app removed.
 */
package com.galtenor.kxqp.gs.callback2;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.List;

/**
 * 各种监听回调
 **/
public interface AppInfoCallback {

    void onAppUpdated(GaltenorAppInfo info);

    void onAppListUpdated(List<GaltenorAppInfo> list);

    void onAppRemoved(GaltenorAppInfo info);
}
