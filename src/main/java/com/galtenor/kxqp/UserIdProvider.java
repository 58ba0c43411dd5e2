package com.galtenor.kxqp;

import android.content.Context;

/**
 * The current user's numeric id, so messages meant for another user can be left out; 0 when unknown.
 */
public interface UserIdProvider {
    int getUserId(Context context);
}
