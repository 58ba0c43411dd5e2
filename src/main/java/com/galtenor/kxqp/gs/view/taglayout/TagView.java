/*
 * TextView subclass that starts every instance with empty text.
 */
package com.galtenor.kxqp.gs.view.taglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TagView extends TextView {
    public TagView(Context context) {
        super(context);
        initView();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Runs after the TextView constructor has applied the XML attributes, so any text set in
        // layout XML is replaced by an empty string.
        setText("");
    }
}
