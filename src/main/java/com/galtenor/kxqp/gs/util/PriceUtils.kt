package com.galtenor.kxqp.gs.util

object PriceUtils {
    /** A price unit longer than one sign (e.g. a word instead of "¥") needs the smaller price text. */
    @JvmStatic
    fun isLongText(unit: String?): Boolean = unit != null && unit.length > 1
}
