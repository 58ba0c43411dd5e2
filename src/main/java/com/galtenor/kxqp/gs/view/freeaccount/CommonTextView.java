package com.galtenor.kxqp.gs.view.freeaccount;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A button-like text that carries the server status of the step it starts (for example 0 not
 * done yet, 1 done). The pages read the status on click to decide what to do; a non-zero status
 * also shows the view as selected, so a state-list background tells the states apart.
 */
public class CommonTextView extends TextView {
    private int status;

    public CommonTextView(Context context) {
        super(context);
    }

    public CommonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        setSelected(status != 0);
    }
}
