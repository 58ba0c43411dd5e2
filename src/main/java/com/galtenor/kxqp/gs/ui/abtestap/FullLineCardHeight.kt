/*
 * Reports whether a full-line card shows, its view height, and its bottom margin, which defaults
 * to 0.
 */
package com.galtenor.kxqp.gs.ui.abtestap

data class FullLineCardHeight constructor(val show: Boolean,
                                          val viewHeight: Int,
                                          val bottomMargin: Int = 0)
