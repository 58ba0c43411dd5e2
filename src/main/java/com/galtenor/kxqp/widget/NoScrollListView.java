package com.galtenor.kxqp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NoScrollListView extends ListView {

    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Measure with an unbounded height so all items are laid out and the list never scrolls itself
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is MAX_VALUE >> 2 (536870911) because MeasureSpec keeps the mode in the top two
        // bits. A larger size would spill into the mode bits.
        int heightMeasureSpec_custom = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom);
    }
}
