package com.galtenor.kxqp.gs.ui.abtestap.adapter

import androidx.fragment.app.Fragment

/**
 * A launcher card that is set up with its fragment, shows a value and is cleared when it goes.
 */
interface CardBindable<T> {
    fun setUp(fragment: Fragment)

    fun clear()

    fun setValue(data: T)

    /**
     * The card's name, as the launcher's other cards give it (getCardName).
     */
    val cardName: String
}
