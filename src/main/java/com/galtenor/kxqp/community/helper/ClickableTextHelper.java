/*
 * Makes the text between the first 《 and the next 》 of a string a clickable link that opens a URL
 * through CommunityWebHelper and then runs an optional callback. The string comes from a resource
 * or is passed in directly, and all paths end in buildLinkSpannable, which creates the span.
 * applyClickableText then sets the TextView up so the span can receive taps.
 */
package com.galtenor.kxqp.community.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.user.account.router.main.MainRouterHolder;

public class ClickableTextHelper {
    /**
     * Same as setLinkText, but the URL is always the fixed convention page.
     */
    public static void linkConventionText(TextView targetTv, int textStringIdRef, Runnable clickRunnable) {
        final String tipLink = "https://m.community.example/opActivity/convention/";
        setLinkText(targetTv, textStringIdRef, tipLink, clickRunnable);
    }

    public static void setLinkText(TextView targetTv, int textStringIdRef, String link, Runnable clickRunnable) {
        if (targetTv == null) {
            return;
        }
        // The resource id is resolved through the TextView's own context, so no separate Context
        // argument is needed.
        final Resources resources = targetTv.getContext().getResources();
        final String rawContent = resources.getString(textStringIdRef);
        applyClickableText(targetTv, rawContent, link, clickRunnable);
    }

    public static void applyClickableText(TextView targetTv, String rawContent, String link, Runnable clickRunnable) {
        if (targetTv == null) {
            return;
        }

        final SpannableString spannableString = buildLinkSpannable(targetTv.getContext(), rawContent, link, clickRunnable);
        // Empty or null content yields no spannable, and the TextView's existing text and movement
        // method are left unchanged.
        if (spannableString == null) {
            return;
        }
        // Without LinkMovementMethod the TextView never sends touches to the ClickableSpan. The
        // transparent highlight color removes the tinted background shown on the tapped span.
        targetTv.setMovementMethod(LinkMovementMethod.getInstance());
        targetTv.setHighlightColor(Color.TRANSPARENT);
        targetTv.setText(spannableString);
    }

    public static SpannableString buildLinkSpannable(final Context context, String rawContent, String link, Runnable clickRunnable) {
        if (TextUtils.isEmpty(rawContent)) {
            return null;
        }
        final SpannableString spannableString = new SpannableString(rawContent);
        final ClickableSpan span = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // The URL is opened before the callback runs, so the callback sees the page
                // already requested.
                CommunityWebHelper.openUrl(context, link);
                if (clickRunnable != null) {
                    clickRunnable.run();
                }
            }

            @Override
            public void updateDrawState(TextPaint tp) {
                // super.updateDrawState is not called, so this span does not enable the underline
                // that the base ClickableSpan draws; only the text color changes.
                int linkColor;
                if (MainRouterHolder.mainRouter.getDisplayNewTheme(context)) {
                    linkColor = context.getResources().getColor(R.color.new_main_color);
                } else {
                    linkColor = Color.parseColor("#249D57");
                }
                tp.setColor(linkColor);
            }
        };
        // Only the first 《 and the first 》 are used, and the span includes both brackets. For
        // "Read 《Rules》 now", 《 is at 5 and 》 at 11, so the span covers [5, 12). If 》 comes before
        // 《, no span is added and the plain text is returned.
        final int linked1 = rawContent.indexOf("\u300a");
        final int linked2 = rawContent.indexOf("\u300b");
        final int end = rawContent.length();
        if (linked1 >= 0 &&
                linked2 > linked1 && linked2 < end) {
            spannableString.setSpan(span, linked1, linked2 + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
