/*
 * Event carrying a single accGame flag, which is false unless set.
 */
package com.galtenor.kxqp.gs.ui.abtestap

data class SwitchIpGame constructor(val accGame: Boolean = false)
