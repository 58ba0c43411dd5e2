/*
 * Declares a lifecycle pair: setUp takes a Fragment, and release takes nothing.
 */
package com.galtenor.kxqp.gs.ui.abtestap.adapter

import androidx.fragment.app.Fragment

interface Configurable<T> {
    fun setUp(fragment: Fragment)

    fun release()
}
