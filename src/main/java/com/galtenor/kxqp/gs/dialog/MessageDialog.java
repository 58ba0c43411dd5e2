package com.galtenor.kxqp.gs.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;

/**
 * CommonDialog3 with the request, title, content-alignment and update-info setters its callers
 * use. Alignment and title visibility set before show() are applied when the views exist.
 */
public class MessageDialog extends CommonDialog3 {
    private boolean contentLeftAligned = false;
    private boolean showTitle = true;

    public MessageDialog(Context context, int themeResId, String layoutName) {
        super(context, themeResId, layoutName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowTitle(showTitle);
        setContentLeftAligned(contentLeftAligned);
    }

    public void setRequestCode(int requestCode) {
        setType(requestCode);
    }

    public void setRequestMessage(Message message) {
        setResultMessage(message);
    }

    public void setShowTitle(boolean show) {
        showTitle = show;
        setTitleShown(show);
    }

    public void setContentLeftAligned(boolean leftAligned) {
        contentLeftAligned = leftAligned;
        if (messageView != null) {
            messageView.setGravity(leftAligned ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        }
    }

    public void setTitleColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public void applyStyle(int color) {
        setPositiveTextColor(color);
    }

    public void setPositiveBackground(Drawable background) {
        if (positiveButton != null) {
            positiveButton.setBackground(background);
        }
    }

    public void setPositiveTextDark(boolean dark) {
        setPositiveTextColor(dark ? Color.parseColor("#333333") : Color.WHITE);
    }

    public void setCancelableOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    /** Shows the version name and size of an update (type 10). */
    public void setBundle(Bundle bundle) {
        updateVersionInfo(bundle);
    }
}
