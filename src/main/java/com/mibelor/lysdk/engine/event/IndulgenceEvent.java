package com.mibelor.lysdk.engine.event;

import android.app.Dialog;
import android.text.TextUtils;

import com.mibelor.lysdk.R;
import com.mibelor.lysdk.app.vo.DialogObject;
import com.mibelor.lysdk.engine.Engine;
import com.mibelor.lysdk.task.ApiResponse;

/**
 * The anti-addiction hint of a dialog request: the message the game passes as
 * "indulgenceMessage" (the key {@link com.mibelor.lysdk.indulgence.IndulgenceResult} hands it),
 * else the plain "verify your identity" hint. Closing it answers the request.
 */
public class IndulgenceEvent extends DialogObject {
    private final Engine<?> engine;

    public IndulgenceEvent(Engine<?> engine) {
        super(R.string.lysdk_hint, R.string.lysdk_run_one_hour_without_verify_identity);
        this.engine = engine;
        String message = engine.getStubRequest().getString("indulgenceMessage");
        if (!TextUtils.isEmpty(message)) {
            setMessage(message);
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onClick(Dialog dialog, int which) {
        super.onClick(dialog, which);
        ((Engine) engine).postValue(ApiResponse.success(null));
    }
}
