package com.galtenor.kxqp.community.rich;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

/**
 * @Dec 富文本解析：服务端下发或资源里带 html 标签（如 font color）的文案转为 Spanned
 */
public class RichTextUtil {

    public static Spanned parse(String source) {
        return parse(source, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * @param flags HtmlCompat.FROM_HTML_* flags, e.g. 63 for FROM_HTML_MODE_COMPACT
     */
    public static Spanned parse(String source, int flags) {
        // Null config text shows as empty.
        return HtmlCompat.fromHtml(source == null ? "" : source, flags);
    }

    public static Spanned fromHtml(String source) {
        return parse(source);
    }

    /**
     * 高亮文案：*_high_light 资源里用 font 标签标出高亮部分
     */
    public static Spanned highlight(String source) {
        return parse(source);
    }
}
