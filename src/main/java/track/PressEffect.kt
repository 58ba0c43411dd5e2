package track

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Dims the view while a finger is down on it and restores it on release or cancel, so a tap
 * shows. The touch is not consumed: clicks still reach the view's click listener.
 */
@SuppressLint("ClickableViewAccessibility")
fun View.addPressEffect() {
    setOnTouchListener { v, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> v.alpha = 0.6f
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
        }
        false
    }
}
