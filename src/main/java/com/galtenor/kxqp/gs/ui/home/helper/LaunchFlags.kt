package com.galtenor.kxqp.gs.ui.home.helper

/**
 * Switches of the launch that the home screen starts from a game icon.
 */
object LaunchFlags {
    /** The Riot account binding dialog may show before a listed game starts (RiotDialogFunction). */
    @JvmField
    var showRiotDialog: Boolean = true
}
