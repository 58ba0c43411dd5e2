package graphics

import android.graphics.Color

object ColorUtils {
    /** Whether Color.parseColor accepts the text (#RRGGBB, #AARRGGBB or a colour name). */
    @JvmStatic
    fun isValidColor(color: String?): Boolean {
        if (color.isNullOrEmpty()) return false
        return try {
            Color.parseColor(color)
            true
        } catch (e: IllegalArgumentException) {
            false
        }
    }
}
