/*
 * A TextView that shows a download action label for an integer state and notifies a listener when
 * the state changes. States 1 and 7 show the pause label, 2 the continue-download label, 8
 * update-all and 9 retry. Any other state keeps whatever text is already shown.
 */
package com.galtenor.kxqp.gs.view.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class SwitchTextView extends TextView {

    public interface OnStateChangedListener {
        public void onStateChanged(int state);
    }

    private OnStateChangedListener listener;

    public SwitchTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SwitchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchTextView(Context context) {
        super(context);
    }

    /**
     * Starts at -1, so the first setState call with any other value notifies the listener.
     */
    private int state = -1;

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        listener = onStateChangedListener;
    }

    public void setState(int newState) {
        if (state != newState) {
            if (listener != null) {
                // The listener is called before the field is updated and before the text changes,
                // so getState still returns the old value inside the callback.
                listener.onStateChanged(newState);
            }
        }
        state = newState;
        if (state == 1 || state == 7) {
            setText(getContext().getString(R.string.state_pause));
        } else if (state == 2) {
            setText(getContext().getString(R.string.state_keepon_download));
        } else if (newState == 8) {
            setText(getContext().getString(R.string.update_all));
        } else if (newState == 9) {
            setText(ResourceUtil2.getStringByName(getContext() , "retry"));
        }
        // In dark mode the theme text color is reapplied on every call; otherwise the color is
        // left as it is.
        if (ThemeColors.isDarkMode(getContext())) {
            setTextColor(ThemeColors.TEXT_COLOR);
        }
    }

    public int getState() {
        return state;
    }
}
