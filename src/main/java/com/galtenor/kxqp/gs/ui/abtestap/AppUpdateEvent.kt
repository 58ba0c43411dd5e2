package com.galtenor.kxqp.gs.ui.abtestap

/**
 * Posted on RxBus when the app of a package is chosen for an update (long press of its cell).
 */
class AppUpdateEvent(val packageName: String?)
