package mb

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.mibelor.ggspace.main.R
import com.zero.support.core.AppContext

/**
 * The colours and backgrounds of the VIP purchase footer: the gold theme (the look
 * `VipMemberPurchaseFooter.applyGoldButton` gives the button) and the plain one.
 */
object ThemeProvider {

    private val GOLD = Theme(0xFF72451D.toInt(), R.drawable.bg_corner24_gold_solid, 0xFF72451D.toInt())
    private val PLAIN = Theme(0xFF333333.toInt(), R.drawable.bg_corner24_gray_stroke05, 0xFF999999.toInt())

    @JvmStatic
    fun themeFor(isGold: Boolean): Theme = if (isGold) GOLD else PLAIN

    class Theme(
        private val buttonText: Int,
        private val buttonBg: Int,
        private val secondaryText: Int
    ) {
        fun buttonTextColor(): Int = buttonText

        fun buttonBackground(): Drawable? = ContextCompat.getDrawable(AppContext.getContext(), buttonBg)

        fun secondaryTextColor(): Int = secondaryText

        fun checkBackground(): Drawable? = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.checkbox_select)
    }
}
