package com.galtenor.kxqp.util.html;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

/**
 * A link in a message body: the text between link tags, opened in the browser when clicked.
 */
public class LinkSpan extends URLSpan {

    private final Context context;

    public LinkSpan(Context context, String url) {
        super(url);
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getURL()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
            // no app can open the link
        }
    }

    public String getUrl() {
        return getURL();
    }
}
