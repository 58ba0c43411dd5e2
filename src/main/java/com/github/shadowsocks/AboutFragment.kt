/*
 * Shows the about page. It reads an HTML raw resource, turns it into spanned text and replaces
 * each URLSpan with a LinkSpan so the fragment handles clicks itself. Links that start with
 * mailto: open an email app chooser, and every other link goes to the hosting MainActivity's
 * openUrl.
 */
package com.github.shadowsocks

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.quick.sdk.passport.info.AppInfo2
import kotlin.io.readText
import kotlin.text.startsWith

class AboutFragment : ToolbarFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.layout_about, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is the about_title format string filled with the app's version name.
        toolbar.title = getString(R.string.about_title, AppInfo2.getInstance().versionName)

        val textView = view.findViewById<TextView>(R.id.tv_about)
        val text = textView.resources.openRawResource(R.raw.about).bufferedReader().use { it.readText() }
        // This flag puts line breaks between list items of the HTML.
        val spannable = SpannableStringBuilder(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM, null, null))
        // getSpans returns an array, so spans can be added and removed while looping over it. Each
        // replacement reuses the original start, end and flags, so the linked text range stays the
        // same.
        for (span in spannable.getSpans(0, spannable.length, URLSpan::class.java)) {
            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)
            val flags = spannable.getSpanFlags(span)
            spannable.setSpan(LinkSpan(span, this), start, end, flags)
            spannable.removeSpan(span)
        }
        textView.text = spannable
        // Without LinkMovementMethod, taps on the text never reach the ClickableSpan.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    class LinkSpan(private val span: URLSpan, private val fragment: AboutFragment) : ClickableSpan() {
        override fun onClick(view: View) {
            // A mailto: link becomes an ACTION_SENDTO intent carrying that URI, shown in a
            // chooser. Other links need the fragment to sit in a MainActivity, or the cast throws
            // ClassCastException.
            if (span.url.startsWith("mailto:")) {
                val intent = Intent().apply {
                    action = Intent.ACTION_SENDTO
                    data = Uri.parse((span.url))
                }
                fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.send_email)))
            } else (fragment.activity as MainActivity).openUrl(span.url)
        }
    }
}
