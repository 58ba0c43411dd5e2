/*
 * Runs the edit screen's network work on an IO thread and returns each outcome to the view on the
 * main thread. Loading fetches the collection detail; saving first uploads a new cover, when one
 * is given, then updates the collection with the resulting URL. A response counts as success only
 * when it is non-null and its code is 0.
 */
package com.galtenor.game.collection.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galtenor.game.collection.bean.CollectionDetailBean;
import com.galtenor.game.collection.repository.CollectionRepository;
import com.galtenor.game.collection.repository.ResponseData;
import com.galtenor.game.collection.util.ClientIdentity;
import com.galtenor.kxqp.gs.qiniu.QiniuUploadTask;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

public class CollectionEditPresenter implements CollectionEditContract.EditPresenter {
    private Context context;
    private CollectionEditContract.EditView view;

    public CollectionEditPresenter(Context context, CollectionEditContract.EditView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void loadDetail(long cid) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The repository call runs off the main thread; its result is captured for the
                // main-thread callback.
                ResponseData data = CollectionRepository.getInstance(context).getCollectionDetail(cid);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null && data.code == 0) {
                            // The payload is cast to the detail bean only on success; a failure
                            // passes null.
                            view.onCollectionLoaded(true, (CollectionDetailBean) data.data);
                        } else {
                            view.onCollectionLoaded(false, null);
                        }
                    }
                });
            }
        });

    }

    /**
     * Uploads the bitmap to the "collection" bucket under the current user's id and returns the
     * URL string the upload yields.
     */
    private String uploadCover(Bitmap bitmap) {
        return new QiniuUploadTask.Builder()
                .setUserId(ClientIdentity.getUserId(context))
                .setCacheDir("collection")
                .setBucket("collection")
                .setBitmap(bitmap).build().upload(context);
    }

    @Override
    public void saveCollection(long collectionId, Bitmap cover, String title, String intro, Integer isPrivate) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Stays null when no cover is given, so the update leaves the cover field null.
                String coverUrl = null;
                if (cover != null) {
                    coverUrl = uploadCover(cover);
                    // An empty URL means the upload failed: the view is told and the collection
                    // update is skipped, so onSaveResult is not called.
                    if (TextUtils.isEmpty(coverUrl)) {
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                view.onCoverUploaded(false, null);
                            }
                        });
                        return;
                    } else {
                        // A final copy is needed for the anonymous Runnable, since coverUrl itself
                        // is not final.
                        final String uploadedUrl = coverUrl;
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                view.onCoverUploaded(true, uploadedUrl);
                            }
                        });
                    }
                }
                // The update runs on the same IO thread after the upload, so it always has the
                // uploaded URL when a cover was given.
                ResponseData data = CollectionRepository.getInstance(context).updateCollection(collectionId, coverUrl, title, intro, isPrivate);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(data != null && data.code == 0){
                            view.onSaveResult(true);
                        }else{
                            view.onSaveResult(false);
                        }
                    }
                });

            }
        });
    }

    @Override
    public void release() {

    }

}
