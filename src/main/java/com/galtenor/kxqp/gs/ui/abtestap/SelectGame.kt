/*
 * Event naming the chosen app; CellLayoutClickDelegate posts it after selecting an item.
 */
package com.galtenor.kxqp.gs.ui.abtestap

import com.galtenor.kxqp.platforms.GaltenorAppInfo

data class SelectGame(val app: GaltenorAppInfo?)
