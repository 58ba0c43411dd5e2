package com.galtenor.kxqp.gs.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.galtenor.kxqp.gs.util.CommonUtils;

/**
 * The detail page's download button: shows the action text, with the package size while the
 * app can still be downloaded or updated (a paid app, free false, shows its price text alone); the
 * state is shown as selected (in progress) or activated (ready to open).
 */
public class ProgressButton extends AppCompatTextView {

    /** What the button offers, from the app's download status and game type. */
    public enum ButtonState {
        DOWNLOAD, DOWNLOADING, PAUSED, INSTALLING, OPEN;

        /** 0 download, 2 downloading, 4 paused, 1 with game type "7" installing, 1/5/8 open. */
        public static ButtonState of(int downloadStatus, String gameType) {
            switch (downloadStatus) {
                case 2:
                    return DOWNLOADING;
                case 4:
                    return PAUSED;
                case 1:
                    return "7".equals(gameType) ? INSTALLING : OPEN;
                case 5:
                case 8:
                    return OPEN;
                default:
                    return DOWNLOAD;
            }
        }
    }

    private CharSequence label = "";
    private long size;
    private ButtonState state = ButtonState.DOWNLOAD;
    private boolean free = true;
    private boolean update;

    public ProgressButton(Context context) {
        super(context);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressButton text(CharSequence text) {
        label = text == null ? "" : text;
        refresh();
        return this;
    }

    public ProgressButton size(long size) {
        this.size = size;
        refresh();
        return this;
    }

    public ProgressButton state(ButtonState state) {
        this.state = state == null ? ButtonState.DOWNLOAD : state;
        refresh();
        return this;
    }

    public ProgressButton free(boolean free) {
        this.free = free;
        refresh();
        return this;
    }

    public ProgressButton update(boolean update) {
        this.update = update;
        refresh();
        return this;
    }

    public ButtonState getState() {
        return state;
    }

    private void refresh() {
        boolean offersDownload = state == ButtonState.DOWNLOAD || (update && state == ButtonState.OPEN);
        if (offersDownload && free && size > 0) {
            setText(label + " (" + CommonUtils.formatSize(size) + ")");
        } else {
            setText(label);
        }
        setSelected(state == ButtonState.DOWNLOADING || state == ButtonState.PAUSED || state == ButtonState.INSTALLING);
        setActivated(state == ButtonState.OPEN && !update);
        setEnabled(state != ButtonState.INSTALLING);
    }
}
