package com.galtenor.game.collection.mine;

import android.content.Context;

import com.galtenor.game.collection.base.BasePresenter;
import com.galtenor.game.collection.bean.CollectionMineBean;
import com.galtenor.game.collection.repository.CollectionRepository;
import com.galtenor.game.collection.repository.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.List;

/**
 * Loads and deletes the user's own collections and the collected ones of others. Requests run on
 * the io pool; the view hears back on the main thread, and not at all after release.
 */
public class MyCollectionPresenter implements BasePresenter {

    private Context context;
    private MyCollectionContract.MyCollectionView view;

    public MyCollectionPresenter(Context context, MyCollectionContract.MyCollectionView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void release() {
        view = null;
    }

    public void loadCreated() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ResponseData<List<CollectionMineBean>> data = CollectionRepository.getInstance(context).getMyCollections();
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            boolean success = data != null && data.code == 0;
                            view.showCreatedList(success, success ? data.data : null);
                        }
                    }
                });
            }
        });
    }

    public void loadOthers() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ResponseData<List<CollectionMineBean>> data = CollectionRepository.getInstance(context).getCollectedCollections();
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            boolean success = data != null && data.code == 0;
                            view.showOthersList(success, success ? data.data : null);
                        }
                    }
                });
            }
        });
    }

    public void deleteCreated(final long cid) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ResponseData<Object> data = CollectionRepository.getInstance(context).removeCollection(cid);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.onCreatedDeleted(data != null && data.code == 0, cid);
                        }
                    }
                });
            }
        });
    }

    /**
     * A collection of another user leaves the list by cancelling its collect.
     */
    public void deleteOthers(final long cid) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ResponseData<Object> data = CollectionRepository.getInstance(context).setCollected(cid, true);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.onOthersDeleted(data != null && data.code == 0, cid);
                        }
                    }
                });
            }
        });
    }
}
