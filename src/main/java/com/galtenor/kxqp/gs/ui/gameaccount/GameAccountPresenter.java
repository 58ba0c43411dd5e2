/*
 * Loads the user's bought accounts and deletes them for a GameAccountView. initData reads both
 * account sources on a private background HandlerThread and passes the results to the view on the
 * main thread. deleteAccount asks the server and reports the outcome through onAccountDeleted or a
 * toast. release stops the thread and drops the view and context, after which pending callbacks
 * are skipped.
 */
package com.galtenor.kxqp.gs.ui.gameaccount;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.gs.bean.GameAccountBean;
import com.galtenor.kxqp.gs.bean.RiotAccountBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.gaccount.AccountBeansWrapper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.zero.support.core.AppContext;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

public class GameAccountPresenter implements GameAccountPresenterContract {

    private Context context;
    private GameAccountContract.GameAccountView view;
    /**
     * Bound to the thread started in the constructor; each presenter owns one such thread until
     * release.
     */
    private Handler handler;


    public GameAccountPresenter(Context context, GameAccountContract.GameAccountView view) {
        this.context = context;
        this.view = view;
        HandlerThread thread = new HandlerThread("RankingPresenter", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        this.handler = new Handler(thread.getLooper());

    }


    @Override
    public void initData() {
        // With no view or no network, returns before showing loading, so the view keeps its
        // current state and gets no callback.
        if (view == null) {
            return;
        }
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            return;
        }
        view.showLoading();
        // Captured so the task still has a context if release nulls the field while the task is
        // running.
        final Context loadContext = context;
        handler.post(new Runnable() {
            @Override
            public void run() {
                String googleAccount = GSUtil.getGoogleAccountFromGc2(loadContext);
                Log.d("GameAccountPresenter", "run googleAccount: " + googleAccount);
                final AccountBeansWrapper accountBeansWrapper = JsonUtil.parseGAccountList(loadContext, googleAccount);
                LogUtil2.d("GameAccountPresenter", "run: wrapper " + accountBeansWrapper);
                final RiotAccountBean riotAccount = GSUtil.getRiotAccountList(loadContext);
                if (view != null) {
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            // view is checked again on the main thread, because release may run
                            // between posting this task and running it.
                            if( view != null ){
                                view.onAccountsLoaded(accountBeansWrapper, riotAccount);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * type is passed through to the server as the delete type. A null account or an empty account
     * string is ignored with no callback. view must be a LifecycleOwner for the cast, and the
     * result arrives whenever that owner lets LiveData deliver it. On failure, the server's
     * message is toasted, or server_busy when there is none.
     */
    public void deleteAccount(final GameAccountBean account, String type) {

        try {
            if (account == null || StringUtils.isEmpty(account.account)) {
                return;
            }
            Log.i("GameAccountPresenter", "REMOVE_ACCOUNT   account.account " + account.account + "  deleteType   " + type);
            ApiManager2.create(ServerApi.class).deleteAccount(account.account, type)
                    .asLiveData().observe((LifecycleOwner) view, new Observer<Response<String>>() {

                @Override
                public void onChanged(Response<String> stringResponse) {
                    Log.i("GameAccountPresenter", "REMOVE_ACCOUNT deleteGoogleAccount: Delete Account  " + stringResponse);

                    if (stringResponse != null && stringResponse.isSuccessful()) {
                        if (view != null) {
                            view.onAccountDeleted(account);
                        }
                    } else {
                        String result = AppContext.getApplication().getString(R.string.server_busy);
                        if (stringResponse != null && !StringUtils.isEmpty(stringResponse.getMessage())) {
                            result = stringResponse.getMessage();
                        }
                        ToastUtil.showToast(AppContext.getApplication(), result);
                    }


                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //释放资源
    public void release() {
        // Quitting the looper discards posted tasks that have not run yet; nulling view makes a
        // task that is already running skip its callback.
        handler.getLooper().quit();
        view = null;
        context = null;
    }
}
