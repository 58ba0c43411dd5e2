/*
 * Supplies the widest allowed chat image as 0.36 of the screen width, so a 1080 px screen gives
 * 388.8 px.
 */
package com.galtenor.kxqp.im

import com.tencent.qcloud.tuicore.util.ScreenUtil
import com.zero.support.core.AppContext

internal object MaxImageWidthSupplier : () -> Float {

    override fun invoke(): Float {
        return getBubbleWidth()
    }

    fun getBubbleWidth(): Float = ScreenUtil.getScreenWidth(AppContext.getApplication()) * (0.6f * 0.6f)
}
