/*
 * Event carrying one item position, which is -1 when none is given.
 */
package com.galtenor.kxqp.gs.ui.abtestap

data class NotifyMixCardItem(val itemPosition:Int = -1)
