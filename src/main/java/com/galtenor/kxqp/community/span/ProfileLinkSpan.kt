/*
 * Makes a text range clickable. It paints the range in a fixed colour without underline and, on
 * tap, opens the personal home screen for the stored rid.
 */
package com.galtenor.kxqp.community.span

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.galtenor.kxqp.community.ui.PersonalHomeActivity

/**
 * 用户主页点击事件
 */
class ProfileLinkSpan(private val rid: Int, private val textColor: Int = 0xFF0081FF.toInt()) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.color = textColor
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        PersonalHomeActivity.start(widget.context, rid)
    }

}
