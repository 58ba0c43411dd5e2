/*
 * Carries an app list together with a flag telling receivers whether to update.
 */
package com.galtenor.kxqp.gs.ui.abtestap

import com.galtenor.kxqp.platforms.GaltenorAppInfo

data class SyncAppList constructor(val list: List<GaltenorAppInfo>,
                                   val update: Boolean)
