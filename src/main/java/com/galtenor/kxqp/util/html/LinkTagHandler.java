package com.galtenor.kxqp.util.html;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import org.xml.sax.XMLReader;

/**
 * Html.fromHtml tag handler for the message tag {@code <link>url</link>}: the enclosed text becomes a
 * {@link LinkSpan} to that url.
 */
public class LinkTagHandler implements Html.TagHandler {

    private static final String TAG_LINK = "link";

    private final Context context;
    private int start = -1;

    public LinkTagHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!TAG_LINK.equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            start = output.length();
        } else if (start >= 0 && start < output.length()) {
            String url = output.subSequence(start, output.length()).toString().trim();
            output.setSpan(new LinkSpan(context, url), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = -1;
        }
    }
}
