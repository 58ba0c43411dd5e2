package com.galtenor.kxqp.api;

import android.content.Context;

/**
 * A blocking request under the name GamerVideoListViewModel uses; CallExecutor runs it.
 */
public class SyncRequest<R> extends CallExecutor<R> {

    public SyncRequest(Context context) {
        super(context);
    }
}
