/*
 * Pairs the edit screen with its presenter: the view asks for loading and saving, and the
 * presenter answers through the three EditView callbacks.
 */
package com.galtenor.game.collection.edit;

import android.graphics.Bitmap;

import com.galtenor.game.collection.base.BasePresenter;
import com.galtenor.game.collection.bean.CollectionDetailBean;

public class CollectionEditContract {
    public interface EditPresenter extends BasePresenter {
        void loadDetail(long cid);

        /**
         * The edit screen passes isPrivate as 1 for private and 0 for public.
         */
        void saveCollection(long collectionId, Bitmap cover, String title, String intro, Integer isPrivate);
    }

    public interface EditView {

        void onSaveResult(boolean success);

        void onCollectionLoaded(boolean success, CollectionDetailBean detail);

        void onCoverUploaded(boolean success, String coverUrl);
    }
}
