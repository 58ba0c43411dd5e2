package io.github.prototypez.service.oaid;

import android.content.Context;

/**
 * Router of the oaid module.
 */
public interface IOaidRouter {
    int initSdk(Context context, IOaidInitCallback callback);

    String getOaid(Context context);
}
