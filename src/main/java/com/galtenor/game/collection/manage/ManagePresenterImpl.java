/*
 * Loads and saves a collection's games for ManageCallback. Each call runs a CollectionRepository
 * request inside ThreadPool.io, then delivers the outcome through ThreadPool.mainThread to the
 * callback given at construction. A response counts as success only when it is non-null and its
 * code is 0.
 */
package com.galtenor.game.collection.manage;

import android.content.Context;

import com.galtenor.game.collection.bean.CollectionDetailBean;
import com.galtenor.game.collection.repository.CollectionRepository;
import com.galtenor.game.collection.repository.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.List;

public class ManagePresenterImpl implements ManagePresenter {

    private Context context;

    private ManageContract.ManageCallback callback;

    public ManagePresenterImpl(Context context, ManageContract.ManageCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void release() {

    }

    public void saveCollection(final long cid, final List<Integer> appIds) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The ids are handed back unchanged with the result, so the caller can publish
                // exactly what was sent.
                final ResponseData data = CollectionRepository.getInstance(context).updateCollectionApps(cid, appIds);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data == null || data.code != 0) {
                            callback.onSaveResult(false, appIds);
                        } else {
                            callback.onSaveResult(true, appIds);
                        }
                    }
                });
            }
        });
    }

    public void loadCollection(final long cid) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ResponseData data = CollectionRepository.getInstance(context).getCollectionDetail(cid);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success data.data is cast to CollectionDetailBean; any other response
                        // reports failure with a null detail.
                        if (data != null && data.code == 0) {
                            callback.onDetailLoaded(true, (CollectionDetailBean) data.data);
                        } else {
                            callback.onDetailLoaded(false, null);
                        }
                    }
                });
            }
        });
    }
}
