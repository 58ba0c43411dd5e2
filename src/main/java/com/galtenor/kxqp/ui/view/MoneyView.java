package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The price of the chosen plan on the old VIP pay page (PayMoreCountsActivity), e.g. "￥68.00".
 */
public class MoneyView extends TextView {

    public MoneyView(Context context) {
        super(context);
    }

    public MoneyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenoy(String money) {
        setText(money);
    }
}
