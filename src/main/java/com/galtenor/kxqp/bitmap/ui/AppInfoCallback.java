/*
 * Single-method callback that receives one GaltenorAppInfo through accept.
 */
package com.galtenor.kxqp.bitmap.ui;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public interface AppInfoCallback {
    void accept(GaltenorAppInfo appInfo);
}
