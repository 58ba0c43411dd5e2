/*
 * Loads a following or follower list from GameCircleRepository on the ThreadPool io pool, then
 * hands it to the view on the main thread. The two load methods differ only in which repository
 * method they call, and both report through the same setData, so the view cannot tell which list
 * arrived. initData is empty, so nothing loads until a caller passes a Context to one of the load
 * methods.
 */
package com.galtenor.kxqp.gs.discover.circle.follow;

import android.content.Context;

import com.galtenor.kxqp.gs.bean.FollowUserItem;
import com.galtenor.kxqp.gs.repository.GameCircleRepository;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.List;

public class FollowListPresenter implements FollowContract.FollowListPresenter {
    FollowContract.FollowListView mView;

    public FollowListPresenter(FollowContract.FollowListView view) {
        this.mView = view;
    }

    @Override
    public void initData() {

    }

    public void loadFollowingList(final Context context) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final List<FollowUserItem> followlist =
                        GameCircleRepository.getInstance(context).getFollowingList(context);
                // The repository result is handed over on the main thread so the view is not
                // touched from the io pool; a null or empty list is passed through unchanged.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        mView.setData(followlist);
                    }
                });
            }
        });
    }

    public void loadFollowerList(final Context context) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final List<FollowUserItem> followlist =
                        GameCircleRepository.getInstance(context).getFollowerList(context);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        mView.setData(followlist);
                    }
                });
            }
        });
    }
}
