/*
 * Implements the collection router interface by forwarding each call straight to a static launcher
 * of one screen or dialog in this module: the add-to-collection dialog, a collection's detail
 * screen, or the user's own collections. It holds no state.
 */
package com.galtenor.game.collection.router.impl;

import android.content.Context;

import com.galtenor.game.collection.detail.ActivityCollectionDetail;
import com.galtenor.game.collection.dialog.AddToCollectionDialog;
import com.galtenor.game.collection.mine.ActivityMyCollection;

import io.github.prototypez.service.collection.ICollectionRouter;

public class ICollectionRouterImpl implements ICollectionRouter {
    @Override
    public void invokeAdd2CollectionDialog(Context context, long appId) {
        AddToCollectionDialog.launch(context, appId);
    }

    @Override
    public void invokeCollectionDetail(Context context, int cid) {
        ActivityCollectionDetail.start(context, cid);
    }

    @Override
    public void invokeMyCollections(Context context) {
        ActivityMyCollection.start(context);
    }
}
