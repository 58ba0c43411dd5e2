/*
 * Fetches a user's circle homepage data and toggles following for a user. Each repository call
 * runs on the io pool, and each result is delivered to the view on the main thread. The Context
 * given at construction is kept and reused for all repository calls. getHomepageInfo forwards
 * whatever bean the repository returns to showPersonData, null included.
 */
package com.galtenor.kxqp.gs.discover.circle.homepage;

import android.content.Context;

import com.galtenor.kxqp.gs.bean.CircleUserInfoBean;
import com.galtenor.kxqp.gs.repository.GameCircleRepository;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

public class CircleHomepagePresenter implements ContractUserCircleHomepage.UserCenterPresenter {

    private ContractUserCircleHomepage.UserCenterView mView;
    private Context mContext;

    public CircleHomepagePresenter(ContractUserCircleHomepage.UserCenterView view, Context context) {
        mView = view;
        mContext = context;
    }

    @Override
    public void initData() {
    }

    /**
     * 请求个人主页数据，结果在主线程回调给页面
     *
     * @param userId
     */
    public void getHomepageInfo(final int userId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final CircleUserInfoBean userInfoBean =
                        GameCircleRepository.getInstance(mContext).getUserHomepageMainInfo(mContext, userId);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        mView.showPersonData(userInfoBean);
                    }
                });
            }
        });
    }

    /**
     * 添加或取消关注，成功后回调
     *
     * @param canID
     */
    public void doFollow(final int canID) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Whether this adds or cancels is left to the repository, and the presenter learns
                // the outcome only through the callback. The callback may run on any thread, hence
                // the hop to the main thread before followSuccess.
                GameCircleRepository.getInstance(mContext).addOrCancelFollow(mContext, canID, new GameCircleRepository.FollowSuccessCallback() {
                    @Override
                    public void followSuccess() {
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                mView.followSuccess();
                            }
                        });
                    }

                    // A failed toggle reaches no view method, so the view is not notified.
                    @Override
                    public void failed() {
                        //暂时没有处理
                    }
                });
            }
        });
    }
}
