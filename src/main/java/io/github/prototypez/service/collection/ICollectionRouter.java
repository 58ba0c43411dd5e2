package io.github.prototypez.service.collection;

import android.content.Context;

/**
 * Router of the game collection module.
 */
public interface ICollectionRouter {
    void invokeAdd2CollectionDialog(Context context, long appId);

    void invokeCollectionDetail(Context context, int cid);

    void invokeMyCollections(Context context);
}
