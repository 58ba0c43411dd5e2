package com.galtenor.kxqp.gs.view.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * The store's search bar: a clickable horizontal row whose children (icon, hint) sit centred
 * vertically within the padding. Subclasses that change the padding call updateLayout.
 */
public class SearchBar extends LinearLayout {

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setClickable(true);
        updateLayout();
    }

    /** Keeps the children centred vertically between the current paddings. */
    protected void updateLayout() {
        setGravity(Gravity.CENTER_VERTICAL);
    }
}
