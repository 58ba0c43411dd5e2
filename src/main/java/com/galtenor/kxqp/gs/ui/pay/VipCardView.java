/*
 * A LinearLayout that can be checked, so state-list drawables on it respond to
 * android:state_checked. The private checked flag feeds onCreateDrawableState, and setChecked or
 * toggle refresh the drawable state whenever the flag changes.
 */
package com.galtenor.kxqp.gs.ui.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class VipCardView extends LinearLayout implements Checkable {
    public VipCardView(Context context) {
        super(context);
    }

    public VipCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VipCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that merging state_checked has room in the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    @Override
    public void setChecked(boolean checked) {
        // Equal values return early and cause no drawable refresh.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    private boolean checked;

}
