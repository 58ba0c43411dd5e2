package com.galtenor.kxqp.gs.ui.flow;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/** The flow page's big flow figure: a number shown in a format such as "%.0f". */
public class FlowNumberView extends AppCompatTextView {
    public FlowNumberView(Context context) {
        super(context);
    }

    public FlowNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNumber(float number, String format) {
        setText(String.format(Locale.US, format, number));
    }
}
