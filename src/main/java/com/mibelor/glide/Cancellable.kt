/*
 * Declares the one-method contract for stopping or releasing a started image request.
 */
package com.mibelor.glide

interface Cancellable {
    fun clear()

    companion object
}
