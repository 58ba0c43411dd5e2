package com.galtenor.kxqp.gs.ui.abtestap

/**
 * Posted on RxBus when the app of a package was removed; its cell refreshes its state.
 */
class AppRemovedEvent(val packageName: String?)
