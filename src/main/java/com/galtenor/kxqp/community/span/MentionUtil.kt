/*
 * Inserts and recognises @mentions in editable text. insertMention first asks checkMentionLimit,
 * which counts existing ColorSpans against a cap, then inserts the mention and colours it.
 * applyMentions and applyMentionSpansInRange colour each @name found for names in the map;
 * applyMentionLinks makes those matches open a profile. Names are matched literally, and only
 * names with a non-null map value get spans.
 */
package com.galtenor.kxqp.community.span

import android.text.Spannable
import android.widget.EditText
import com.galtenor.kxqp.util.ToastUtil
import com.zero.support.core.AppContext
import java.util.regex.Pattern

object MentionUtil {

    @JvmStatic
    fun insertMention(et: EditText, username: String) {
        val spannable = et.text
        spannable?.let {
            if (!checkMentionLimit(it)) {
                return
            }
            // Example: cursor at 5 and username Ann inserts "@Ann " (5 chars). end is read after
            // the insert, so it is 10, and end - 1 keeps the trailing space outside the span at
            // 5..9.
            val start = et.selectionStart
            spannable.insert(start, "@$username ")
            val end = et.selectionEnd
            spannable.setSpan(ColorSpan(), start, end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            et.setSelection(end)
        }
    }

    @JvmStatic
    fun checkMentionLimit(spannable: Spannable?, limit: Int = 10): Boolean {
        // Every ColorSpan in the whole text counts as a mention. A null spannable counts 0, and
        // reaching the limit (10 by default) shows a toast and returns false.
        val mentionCount = spannable?.getSpans(0, spannable.length, ColorSpan::class.java)?.size ?: 0
        if (mentionCount >= limit) {
            ToastUtil.showToast(AppContext.getApplication(), "最多只能@${limit}个玩家~")
            return false
        }
        return true
    }

    /**
     * 正文中的@语法转颜色
     */
    @JvmStatic
    fun applyMentions(spannable: Spannable?, map: Map<String, Int?>?) {
        spannable?.let { applyMentionSpansInRange(it, 0, it.length, map) }
    }

    /**
     * 转换正文中指定范围内的@语法
     */
    @JvmStatic
    fun applyMentionSpansInRange(spannable: Spannable?, prevLength: Int, afterLength: Int, map: Map<String, Int?>?) {
        // The range is [prevLength, afterLength) and must be non-empty and lie inside the text;
        // otherwise nothing changes.
        if (spannable.isNullOrBlank()
            || prevLength<0 || prevLength>=afterLength || spannable.length<afterLength
            || map.isNullOrEmpty()
        ) {
            return
        }

        for (name in map.keys) {
            if (name.isNotEmpty() && spannable.contains("@$name")) {
                map[name]?.let {
                    val m = Pattern.compile(Pattern.quote("@" + name)).matcher(spannable.subSequence(prevLength, afterLength))
                    while (m.find()) {
                        // Matches are found in the subsequence, so their offsets are shifted back
                        // to the full text. A match at 3..8 with prevLength 20 becomes 23..28.
                        val start = m.start() + prevLength
                        val end = m.end() + prevLength
                        spannable.setSpan(ColorSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }

    }

    @JvmStatic
    fun applyMentionLinks(
        spannable: Spannable?, map: Map<String, Int?>?) {
        if (spannable.isNullOrBlank() || map.isNullOrEmpty()) return

        for (name in map.keys) {
            if (name.isNotEmpty() && spannable.contains("@$name")) {
                map[name]?.let {
                    val m = Pattern.compile(Pattern.quote("@" + name)).matcher(spannable)
                    while (m.find()) {
                        spannable.setSpan(ProfileLinkSpan(map[name] ?: 0), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }

    }
}
