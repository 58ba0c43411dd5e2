/*
 * Holds a private handled flag that only setHandled writes.
 */
package com.galtenor.kxqp.gs.ui.home.dailogaftergame

class DialogResponse {

    private var handled: Boolean = false

    fun setHandled(handled: Boolean) {
        this.handled = handled
    }

}
