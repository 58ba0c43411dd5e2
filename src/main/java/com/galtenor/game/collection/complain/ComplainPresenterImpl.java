/*
 * Runs each repository call inside a ThreadPool.io task, then posts the outcome to the view in a
 * ThreadPool.mainThread task. A null response or a nonzero code counts as failure. loadReasons
 * hands the view either the response data or null. submitComplaint reduces the response to a
 * boolean. The context and view given at construction are held for the presenter's lifetime.
 */
package com.galtenor.game.collection.complain;

import android.content.Context;

import com.galtenor.game.collection.repository.CollectionRepository;
import com.galtenor.game.collection.repository.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.List;

public class ComplainPresenterImpl implements ComplainContract.ComplainPresenter {
    private Context context;
    private ComplainContract.ComplainView view;

    public ComplainPresenterImpl(Context context, ComplainContract.ComplainView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void loadReasons() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // getComplaintReasons hands back its response directly rather than through a
                // callback, which is why it is called inside the io task and not on the main
                // thread.
                final ResponseData response = CollectionRepository.getInstance(context)
                        .getComplaintReasons();
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure sends null rather than keeping the current list, so the
                        // adapter ends up empty.
                        if (response == null || response.code != 0) {
                            view.showReasons(null);
                        } else {
                            // The cast is unchecked: the data is treated as a list of strings
                            // without any check of its elements.
                            view.showReasons((List<String>) response.data);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void submitComplaint(long ccid, long cid, String reason, String extra) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The arguments pass through in the order ActivityComplain gives them: the
                // collection id, the comment id (or -1), the reason, then the extra text.
                final ResponseData response = CollectionRepository.getInstance(context)
                        .reportCollection(ccid, cid, reason, extra);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null || response.code != 0) {
                            view.onSubmitResult(false);
                        } else {
                            view.onSubmitResult(true);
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
