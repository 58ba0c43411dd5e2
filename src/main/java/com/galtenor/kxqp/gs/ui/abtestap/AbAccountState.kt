package com.galtenor.kxqp.gs.ui.abtestap

/**
 * The Google account name shown by the launcher's cards.
 */
class AbAccountState {
    companion object {
        var accountName: String? = null
    }
}
