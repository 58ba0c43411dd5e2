/*
 * Extends Spinner so that choosing the same position again still reaches the item-selected
 * listener, which the framework otherwise calls only when the selection changes. Both setSelection
 * overloads first let the base class select, then call the listener directly when the position
 * matches the one recorded last time, and finally record the new position.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

public class WithHintSpinner extends Spinner {

    /**
     * Starts at 0, so the very first setSelection(0) also triggers the direct listener call.
     */
    private int lastSelectedPosition;
    
    public WithHintSpinner(Context context) {
        super(context);
    }

    public WithHintSpinner(Context context, int mode) {
        super(context, mode);
    }

    public WithHintSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WithHintSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WithHintSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WithHintSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode) {
        super(context, attrs, defStyleAttr, defStyleRes, mode);
    }

    public WithHintSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode, Resources.Theme popupTheme) {
        super(context, attrs, defStyleAttr, defStyleRes, mode, popupTheme);
    }

    // Selecting the same position again still notifies the listener.
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (lastSelectedPosition == position) {
            AdapterView.OnItemSelectedListener l = getOnItemSelectedListener();
            if (l != null) {
                // Passes 0 as the id rather than the adapter's item id, so listeners must not rely
                // on the id for repeat selections.
                l.onItemSelected(this, getSelectedView(), position, 0);
            }
        }
        // Recorded after the check, so the comparison is always against the position requested on
        // the previous call.
        lastSelectedPosition = position;
    }

    @Override
    public void setSelection(int position, boolean animate) {
        super.setSelection(position, animate);
        if (lastSelectedPosition == position) {
            AdapterView.OnItemSelectedListener l = getOnItemSelectedListener();
            if (l != null) {
                // Same direct notification with id 0 as the single-argument overload; the animate
                // flag does not affect it.
                l.onItemSelected(this, getSelectedView(), position, 0);
            }
        }
        lastSelectedPosition = position;
    }
}
