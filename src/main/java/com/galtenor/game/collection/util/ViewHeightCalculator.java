package com.galtenor.game.collection.util;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

/**
 * Height in pixels that an HTML text needs in a dialog, measured on a TextView as wide as the
 * screen less the dialog's and the content's side margins (16 dp each side, twice).
 */
public class ViewHeightCalculator {

    public static int calculateHeight(Context context, String html) {
        if (html == null || html.isEmpty()) {
            return 0;
        }
        TextView textView = new TextView(context);
        textView.setText(Html.fromHtml(html));
        int width = context.getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(context, 64);
        textView.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }

    public static int calculate(Context context, String html) {
        return calculateHeight(context, html);
    }
}
