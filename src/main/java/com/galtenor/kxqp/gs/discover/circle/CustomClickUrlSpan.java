/*
 * A clickable text span that passes each click, with the clicked view, to its listener; the stored
 * url is kept but onClick does not read it.
 */
package com.galtenor.kxqp.gs.discover.circle;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class CustomClickUrlSpan extends ClickableSpan {

    private String url;
    private OnLinkClickListener mListener;

    public CustomClickUrlSpan(String url, OnLinkClickListener listener) {
        this.url = url;
        this.mListener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (mListener != null) {
            mListener.onLinkClick(widget);
        }
    }

    public interface OnLinkClickListener {
        void onLinkClick(View widget);
    }
}
