/*
 * Pairs an app with VIP content data, either of which may be null.
 */
package com.galtenor.kxqp.gs.ui.abtestap

import com.galtenor.kxqp.bean.OpenVipContentBean
import com.galtenor.kxqp.platforms.GaltenorAppInfo

data class ExportGame(val app: GaltenorAppInfo?,
                      val vipContentBean: OpenVipContentBean?)
