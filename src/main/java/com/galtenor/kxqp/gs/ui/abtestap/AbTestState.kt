package com.galtenor.kxqp.gs.ui.abtestap

object AbTestState {

    /**
     * Nullable, and starts as an empty string rather than null.
     */
    private var sValue: String? = ""

    private var sDefaultValue = ""

    fun getValue() = sValue

    fun setValue(value: String?) {
        sValue = value
    }
}
