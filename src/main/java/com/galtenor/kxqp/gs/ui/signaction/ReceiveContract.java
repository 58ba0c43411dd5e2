package com.galtenor.kxqp.gs.ui.signaction;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.task.base.BasePresenter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * Presenter of SignInActivity: loads the user's sign-in state on a pool thread and hands it to
 * the view. After the activity detaches it (onDestroy), late results are dropped.
 */
public class ReceiveContract extends BasePresenter {

    public static final String SIGN_INFO_URL = ServerUrls.apiHost + "goneload/signinfo";

    private final SignInContract.SignInView signInView;

    public ReceiveContract(SignInContract.SignInView view) {
        super(view instanceof Context ? (Context) view : null);
        this.signInView = view;
    }

    private SignInContract.SignInView view() {
        // getView() is cleared by detachView; the page is then gone.
        return getView() == null ? null : signInView;
    }

    public void loadSignInfo() {
        final Context context = getContext();
        if (context == null || view() == null) {
            return;
        }
        view().showLoading();
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<SignInInfo> data = null;
                try {
                    JSONObject params = VipUtil.getApiInfo(context);
                    data = new RepositoryExecutor(context).execute(params.toString(), SIGN_INFO_URL, new ResponseParser<SignInInfo>() {
                        @Override
                        public ResponseData<SignInInfo> parse(String content) {
                            return new Gson().fromJson(content, new TypeToken<ResponseData<SignInInfo>>() {
                            }.getType());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SignInContract.SignInView view = view();
                if (view == null) {
                    return;
                }
                if (data != null && data.code == 1 && data.data != null) {
                    view.onSignInSuccess(data.data);
                } else {
                    view.onLoadFailed(data == null ? null : data.msg);
                }
            }
        });
    }
}
