package io.github.prototypez.service.account.request;

import android.content.Context;
import android.content.Intent;

/**
 * Where a login request starts its screens from: an activity, a fragment or a plain context.
 */
public interface IContextProvider {
    void startActivityForResult(Intent intent, int requestCode);

    void startActivity(Intent intent);

    Context getContext();
}
