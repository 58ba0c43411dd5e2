package com.example.oaidsdk.router.impl;

import android.content.Context;

import com.example.oaidsdk.router.helper.OAIDUtil;

import io.github.prototypez.service.oaid.IOaidInitCallback;
import io.github.prototypez.service.oaid.IOaidRouter;

/**
 * Passes both calls straight through to OAIDUtil and keeps no state of its own.
 */
public class IOaidRouterImpl implements IOaidRouter {
    @Override
    public int initSdk(Context context, IOaidInitCallback callback) {
        return OAIDUtil.initSdk(context, callback);
    }

    @Override
    public String getOaid(Context context) {
        return OAIDUtil.getCurrentOaid(context);
    }
}
