package com.galtenor.user.account.input;

import android.content.Context;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.user.account.AccountCallbacks;
import com.galtenor.user.account.LoginViewContract;
import com.galtenor.user.account.api.AccountApi;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.api.RawContent;
import com.zero.support.core.task.Response;

/**
 * Binds WeChat to the logged-in account (user/bindwx), either with the code of a new WeChat
 * authorization or with the WeChat id already known from the login check. Success hands the
 * bound account (open_id, wx_nickname) to FragmentBindWx, failure the server's message.
 */
public class WxBindPresenter implements LoginViewContract {

    /** bindwx type: bind with a new authorization code. */
    private static final int TYPE_CODE = 1;
    /** bindwx type: bind with the WeChat id from the login check. */
    private static final int TYPE_UNION_ID = 2;

    private final Context context;
    private final AccountCallbacks.VerifyListener view;

    public WxBindPresenter(Context context, AccountCallbacks.VerifyListener view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void initData() {

    }

    public void bindWxCode(String code) {
        bind(TYPE_CODE, code, "");
    }

    public void bindWxOpenId(String unionId) {
        bind(TYPE_UNION_ID, "", unionId);
    }

    private void bind(final int type, final String code, final String unionId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Response<RawContent> response = null;
                try {
                    response = ApiManager2.create(AccountApi.class).bindWechat(type, code, unionId).execute().getResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Response<RawContent> result = response;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && result.isSuccess() && result.getData() != null) {
                            view.onInput(result.getData().getContent());
                        } else {
                            view.onVerify(result == null ? null : result.getMessage());
                        }
                    }
                });
            }
        });
    }
}
