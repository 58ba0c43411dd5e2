package com.galtenor.kxqp.gs.ui.abtestap

import com.galtenor.kxqp.platforms.GaltenorAppInfo

/**
 * Posted on RxBus when an app is updated from its menu; carries the app.
 */
class AppUpdateEvent2(val appInfo: GaltenorAppInfo)
