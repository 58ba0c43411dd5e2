package com.galtenor.kxqp.gs.ui.accreceive;

import android.app.Activity;
import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.accreceive.bean.DiamonsTake;
import com.galtenor.kxqp.gs.ui.accreceive.bean.MineFreeAccount;
import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * The "my free account" page's requests, sent through FreeAccRepository on ThreadPool.io: the
 * account given to the user, and the diamond claim for it. The page gets the data on the main
 * thread, or null when the request failed.
 */
public class FreeAccountPresenter2 implements BasePresenter {

    /** The page: null means the request failed. */
    public interface MyFreeAccountView {
        void setMineFreeAccount(MineFreeAccount bean);

        void setTakeDiamondStatus(DiamonsTake bean);
    }

    private MyFreeAccountView view;
    private final FreeAccRepository repository;
    private final MainThreadExecutor executor = new MainThreadExecutor();

    public FreeAccountPresenter2(Activity activity, MyFreeAccountView view) {
        Context appContext = activity.getApplicationContext();
        this.view = view;
        this.repository = new FreeAccRepository(appContext);
    }

    @Override
    public void initData() {
        loadMineFreeAccount();
    }

    public void loadMineFreeAccount() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ResponseData<MineFreeAccount> response = repository.request("mine", null,
                        new TypeToken<ResponseData<MineFreeAccount>>() {
                        }.getType());
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.setMineFreeAccount(response != null && response.code == 1 ? response.data : null);
                        }
                    }
                });
            }
        });
    }

    /** Claims the diamonds of the free account acc. */
    public void takeDiamonds(final String acc) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("acc", acc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ResponseData<DiamonsTake> response = repository.request("takediamonds", params,
                        new TypeToken<ResponseData<DiamonsTake>>() {
                        }.getType());
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.setTakeDiamondStatus(response != null && response.code == 1 ? response.data : null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void release() {
        view = null;
    }
}
