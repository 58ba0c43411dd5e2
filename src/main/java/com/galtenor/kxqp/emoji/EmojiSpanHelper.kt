/*
 * Turns emoji tokens in editable text into image spans and caps how many emoji a text may hold.
 * Each add method narrows to a range and runs EmojiManager.pattern over that slice. It shifts
 * every match back to whole-text offsets and attaches an EmojiImageSpan built from the drawable
 * that EmojiManager returns; tokens with no drawable stay plain text. The scaled variants use
 * bottom alignment with a dp offset, while the unscaled ones use the inline drawable with center
 * alignment.
 */
package com.galtenor.kxqp.emoji

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import com.galtenor.kxqp.community.helper.DisplayUtils
import com.galtenor.kxqp.util.ToastUtil
import com.zero.support.core.AppContext

object EmojiSpanHelper {
    @JvmStatic
    fun canAddEmoji(spannable: Spannable?): Boolean {
        return canAddEmojiWithLimit(spannable)
    }

    @JvmStatic
    fun canAddEmojiWithLimit(spannable: Spannable?, limit: Int = 10): Boolean {
        if ((spannable?.getSpans(
                0,
                spannable.length,
                EmojiImageSpan::class.java
            )?.size
                ?: 0) >= limit) {
            ToastUtil.showToast(
                AppContext.application,
                "最多只能输入${limit}个表情~"
            )
            return false
        }
        return true
    }

    @JvmStatic
    fun addEmojiSpansScaled(spannable: Spannable?, scale: Float = 0F) {
        if (spannable == null) return
        addEmojiSpansInRangeScaled(spannable, 0, spannable.length, scale)
    }

    @JvmStatic
    fun addEmojiSpansInRangeScaled(
        spannable: Spannable?,
        start: Int,
        count: Int,
        scale: Float = 0F,
    ) {
        // count is a length, not an end index: start 4 and count 6 cover indices 4 to 9. The call
        // is skipped when start + count runs past the text length.
        if (spannable == null || count <= 0 || spannable.length < start + count) return
        // scale is in dp and is converted to pixels once, then used as each span's vertical
        // offset, so the default 0 means no shift.
        val verticalOffset = DisplayUtils.dpToPx(scale)
        val pattern = EmojiManager.pattern
        var subSequence: CharSequence = spannable.subSequence(start, start + count)
        var matcher = pattern.matcher(subSequence)
        while (matcher.find()) {
            // Matcher offsets are relative to the slice, so start is added back: a match at 2..5
            // in a slice starting at 10 gets a span over 12..15.
            val startIndex = start + matcher.start()
            val endIndex = start + matcher.end()
            subSequence = spannable.subSequence(startIndex, endIndex)
            getEmojiDrawable(subSequence.toString())?.apply {
                // Exclusive-exclusive spans do not grow when text is typed at either edge of the
                // emoji.
                EmojiImageSpan(this, null, DynamicDrawableSpan.ALIGN_BOTTOM).apply {
                    this.verticalOffset = verticalOffset.toFloat()
                }.also { spannable.setSpan(it, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            }
        }
    }

    @JvmStatic
    fun addEmojiSpans(spannable: Spannable?) {
        if (spannable == null) return
        addEmojiSpansInRange(spannable, 0, spannable.length)
    }

    @JvmStatic
    fun addEmojiSpansInRange(spannable: Spannable?, start: Int, count: Int) {
        if (spannable == null || count <= 0 || spannable.length < start + count) return
        val pattern = EmojiManager.pattern
        var subSequence: CharSequence = spannable.subSequence(start, start + count)
        var matcher = pattern.matcher(subSequence)
        while (matcher.find()) {
            val startIndex = start + matcher.start()
            val endIndex = start + matcher.end()
            subSequence = spannable.subSequence(startIndex, endIndex)
            // The inline drawable is used here, centered and with no vertical offset.
            getLargeEmojiDrawable(subSequence.toString())?.apply {
                EmojiImageSpan(this, null, DynamicDrawableSpan.ALIGN_CENTER).also { spannable.setSpan(it, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            }
        }
    }

    @JvmStatic
    fun addEmojiSpansRangeDefaults(spannable: Spannable?, start: Int, count: Int) {
        addEmojiSpansInRangeScaled(spannable, start, count, 0f)
    }

    @JvmStatic
    fun addEmojiSpansDefaultScale(spannable: Spannable?) {
        addEmojiSpansScaled(spannable, 0f)
    }

    private fun getEmojiDrawable(emoji: String): Drawable? {
        return EmojiManager.getDrawable(emoji)
    }

    private fun getLargeEmojiDrawable(emoji: String): Drawable? {
        return EmojiManager.getInlineDrawable(emoji)
    }
}
