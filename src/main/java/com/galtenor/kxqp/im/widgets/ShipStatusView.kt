/*
 * Shows a recruiting count when size is positive; zero or negative shows the two-line publish-room
 * label.
 */
package com.galtenor.kxqp.im.widgets

import android.content.Context
import android.util.AttributeSet

class ShipStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : androidx.appcompat.widget.AppCompatTextView(context, attrs){

    fun setRecruitCount(size: Int) {
        val text = if (size > 0) {
            "招募中\n..($size)"
        }else{
            "发布\n房间"
        }
        this.text = text
    }

}
