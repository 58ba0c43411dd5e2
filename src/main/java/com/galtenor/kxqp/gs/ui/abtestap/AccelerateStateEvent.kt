package com.galtenor.kxqp.gs.ui.abtestap

import com.galtenor.kxqp.gs.ui.component.accelerate.info.AccelerateInfo

/**
 * Posted on RxBus when the accelerate card loaded its state.
 */
class AccelerateStateEvent(val info: AccelerateInfo?)
