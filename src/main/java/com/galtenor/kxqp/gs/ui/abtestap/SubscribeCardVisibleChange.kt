/*
 * Event reporting whether the subscribe card shows, and its view height.
 */
package com.galtenor.kxqp.gs.ui.abtestap

data class SubscribeCardVisibleChange constructor(val show: Boolean,
                                                  val viewHeight: Int)
