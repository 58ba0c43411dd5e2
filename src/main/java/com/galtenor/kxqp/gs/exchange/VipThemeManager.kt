package com.galtenor.kxqp.gs.exchange

import android.graphics.Color
import android.view.View
import com.galtenor.kxqp.gs.ui.pay.member.theme.VipThemeStyle

/**
 * The VIP page's skin: the style a skin gives the page's tabs and header. This version ships no
 * skin (as the new store's theme in ThemeColors is off), so there is no style and the page keeps
 * its own colours.
 */
class VipThemeManager private constructor() {

    val themeStyle: VipThemeStyle? = null

    fun isThemeEnabled(): Boolean = themeStyle != null

    /**
     * Gives the page under [root] the skin's background for the tab at [position].
     */
    fun applyTheme(position: Int, root: View?) {
        val style = themeStyle ?: return
        root?.setBackgroundColor(style.getTabBackgroundColor(Color.WHITE, position))
    }

    companion object {
        @JvmField
        val instance = VipThemeManager()
    }
}
