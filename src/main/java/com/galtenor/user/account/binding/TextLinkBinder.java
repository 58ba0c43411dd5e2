package com.galtenor.user.account.binding;

import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.galtenor.user.account.model.ProtocolTextBuilder;

/**
 * Binds the user-agreement text of the login pages: the spans of ProtocolTextBuilder are
 * clickable, so the view gets a link movement method.
 */
public class TextLinkBinder {

    public static void bindPrimaryText(TextView view, ProtocolTextBuilder builder) {
        if (view == null || builder == null) {
            return;
        }
        view.setText(builder.getProtocolText(view.getContext()));
        makeClickable(view);
    }

    public static void bindSecondaryText(TextView view, ProtocolTextBuilder builder) {
        if (view == null || builder == null) {
            return;
        }
        view.setText(builder.getDefaultProtocolText(view.getContext()));
        makeClickable(view);
    }

    private static void makeClickable(TextView view) {
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setHighlightColor(Color.TRANSPARENT);
    }
}
