/*
 * Makes a TextView non-interactive by clearing click, long-click, context-click, tooltip and focus
 * behavior. A null view is ignored.
 */
package com.galtenor.kxqp.community.helper

import android.os.Build
import android.widget.TextView

object TextViewUtils {

    @JvmStatic
    fun disableClicks(textView: TextView?) {
        textView?.apply {
            // Disable clicks
            isClickable = false
            isLongClickable = false
            // Context clicks exist from API 23 and tooltips from API 26, so each setter runs only
            // on devices that have it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isContextClickable = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tooltipText = null // API 26
                }
            }
            // Remove possible focus
            isFocusable = false
            isFocusableInTouchMode = false

        }
    }
}
