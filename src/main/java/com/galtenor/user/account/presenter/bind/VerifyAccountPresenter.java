package com.galtenor.user.account.presenter.bind;

import android.content.Context;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.user.account.AccountCallbacks;
import com.galtenor.user.account.api.AccountApi;
import com.galtenor.user.account.bean.request.AccountInfo;
import com.quick.sdk.passport.user.UserInfo2;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

/**
 * Registers the WeChat account with the verified phone number (user/wxregister) and hands the
 * result to FragmentVerifyAccount: the user info, or the server's message on failure.
 */
public class VerifyAccountPresenter implements AccountCallbacks.ItemSelectListener {

    private final Context context;
    private final AccountCallbacks.PassportListener view;

    public VerifyAccountPresenter(Context context, AccountCallbacks.PassportListener view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onItemSelected(final AccountInfo info) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Response<UserInfo2> response = null;
                try {
                    response = ApiManager2.create(AccountApi.class).registerWechat(info).execute().getResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Response<UserInfo2> result = response;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && result.isSuccess() && result.getData() != null) {
                            view.onPassportResult(result.getData());
                        } else {
                            view.onCode(result == null ? null : result.getMessage());
                        }
                    }
                });
            }
        });
    }
}
