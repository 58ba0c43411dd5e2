package com.galtenor.kxqp.gs.ui.abtestap.viewModel

/**
 * One function button of a game's header (run position, high speed, more, a web page, ...);
 * type says which, position is its place in the row (from 1) for the reports.
 */
data class GameFunctionButton(
    val id: Int,
    val name: String,
    val type: String,
    val packageName: String?,
    val iconUrl: String = "",
    var showRedPoint: Boolean = false,
    var position: Int = 0
)
