package com.galtenor.kxqp.gs.ui.add.appackage

import android.graphics.drawable.ColorDrawable

/**
 * A one-pixel line of one colour, for DividerItemDecoration, which takes the line's height from
 * the drawable's intrinsic height.
 */
class ColorDividerDrawable(color: Int) : ColorDrawable(color) {
    override fun getIntrinsicHeight(): Int = 1
}
