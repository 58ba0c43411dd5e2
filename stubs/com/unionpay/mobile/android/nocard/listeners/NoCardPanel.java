// Stand-in for the UnionPay SDK's no-card input panel, which no registry serves: the panel with its own
// number keyboard and the user protocol link.
package com.unionpay.mobile.android.nocard.listeners;

import android.content.Context;
import android.widget.FrameLayout;

class NoCardPanel extends FrameLayout {
    static class Keyboard {
        boolean showing;

        void dismiss() {
            showing = false;
        }
    }

    static class UserProtocol {
        final String title;
        final String url;

        UserProtocol(String title, String url) {
            this.title = title;
            this.url = url;
        }

        String getTitle() {
            return title;
        }

        String getUrl() {
            return url;
        }
    }

    final Context context;
    final Keyboard keyboard = new Keyboard();
    String eventPrefix = "nocard";
    UserProtocol userProtocol = new UserProtocol("", "");
    Runnable action;
    String openedProtocolUrl;

    NoCardPanel(Context context) {
        super(context);
        this.context = context;
    }

    void openUserProtocol(String title, String url) {
        openedProtocolUrl = url;
    }

    void performAction() {
        if (action != null) {
            action.run();
        }
    }
}
