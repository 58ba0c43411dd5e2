/*
 * Routes activity results into an AuthSession: an intent carrying the session's own token counts
 * as success, and other results go to checkResult.
 */
package com.quick.sdk.passport.auth.session;

import android.content.Intent;
import android.text.TextUtils;

import com.zero.support.core.task.Response;

public abstract class IntentAuthSession<T, V> extends AuthSession<T, V> {

    public final boolean handleResult(Intent data) {
        return handleActivityResult(-1, 0, data);
    }

    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isActive()) {
            return false;
        }
        // The -1/0 pair is what handleResult passes; a matching token delivers a null success, and
        // true is returned even on a mismatch so the caller closes.
        if (requestCode == -1 && resultCode == 0 && data != null) {
            if (TextUtils.equals(data.getStringExtra("token"), getToken())) {
                deliver(Response.success((V) null));
            }
            return true;
        }
        if (checkResult(requestCode, resultCode, data)) {
            finish();
            return true;
        } else {
            return false;
        }
    }

    protected boolean checkResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
