package com.galtenor.kxqp.ui.util.ext

import com.galtenor.kxqp.gs.util.NumberUtil

/**
 * The string as an Int, or 0 when it is null or no whole number (surrounding blanks are ignored).
 */
fun String?.toIntTolerance(): Int = NumberUtil.parseInt(this)
