package com.galtenor.kxqp.gs.ui.abtestap

import com.galtenor.kxqp.gs.ui.component.accelerate.info.AccelerateInfo

/**
 * Posted on RxBus when the acceleration info (region, connection, speed) changed.
 */
class AccelerateInfoEvent(val info: AccelerateInfo?)
