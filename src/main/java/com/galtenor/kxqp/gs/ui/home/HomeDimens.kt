/*
 * Converts a dp value to pixels for a context by delegating to DensityUtil.
 */
package com.galtenor.kxqp.gs.ui.home

import android.content.Context
import com.galtenor.kxqp.gs.util.DensityUtil

fun dpToPx(dp : Float, context : Context) : Int{
    return DensityUtil.dpToPx(context,dp)
}
