/*
 * Declares callbacks for an operation's boolean result and for a dismiss event.
 */
package com.galtenor.kxqp.im

interface OperationCallback {

    fun onDismiss();

    fun onResult(result: Boolean)
}
