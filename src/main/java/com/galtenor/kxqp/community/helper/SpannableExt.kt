package com.galtenor.kxqp.community.helper

import android.text.SpannableStringBuilder
import android.view.View

/**
 * 通过 appendCaptain 在 SpannableStringBuilder 末尾追加内容。
 */
fun SpannableStringBuilder.appendLineSpacing(lineSpacingExtra: Float): SpannableStringBuilder {
    return SpannableTextHelper.appendCaptain(this, lineSpacingExtra)
}

/**
 * 在 SpannableStringBuilder 末尾追加一段带点击事件和指定颜色的文本。
 *
 * @param text     文本内容
 * @param color    文本颜色
 * @param listener 点击事件回调
 */
fun SpannableStringBuilder.appendClickableColorText(
    text: String,
    color: Int,
    listener: View.OnClickListener
): SpannableStringBuilder {
    // Both extensions only forward to SpannableTextHelper and return its result.
    return SpannableTextHelper.appendClickableText(this, text, color, listener)
}
