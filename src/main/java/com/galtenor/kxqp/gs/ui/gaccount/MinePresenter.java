/*
 * Loads the Google account list and prepay info for the account screen, and binds the account
 * through a backend call. Each operation runs as a ThreadPool.io task; account and bind results go
 * back through a MainThreadExecutor to the view or to the optional BindCallback. The two-argument
 * constructor leaves the callback null, in which case bindAccount still sends the request but
 * reports nothing.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.gs.bean.PrepayInfoBean;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class MinePresenter implements MineContract.Presenter {
    private Context context;
    private MineContract.View2 view;
    private final MainThreadExecutor executor;
    private MineContract.BindCallback callback;

    public MinePresenter(Context context, MineContract.View2 view) {
        this(context, view, null);
    }

    public MinePresenter(Context context, MineContract.View2 view, MineContract.BindCallback callback) {
        this.context = context;
        this.view = view;
        executor = new MainThreadExecutor();
        this.callback = callback;
    }

    @Override
    public void initData() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The account list arrives as a string and JsonUtil parses it with the context;
                // the wrapper it returns is handed to the view unchanged.
                String gAccoutListStr = GSUtil.getGoogleAccountFromGc2(context);
                Log.d("MinePresenter", "run googleAccount: " + gAccoutListStr);

                // 解析账号信息
                final AccountBeansWrapper wrapper = JsonUtil.parseGAccountList(context, gAccoutListStr);
                LogUtil2.d("MinePresenter", "run: wrapper " + wrapper);

                // 展示
                if (view != null) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            view.showWrapper(wrapper);
                        }
                    });
                }
            }
        });
    }

    public void bindAccount() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // This local RepositoryExecutor shadows the field, so the callback hop below uses
                // MinePresenter.this.executor.
                RepositoryExecutor executor = new RepositoryExecutor(context);
                // The request body is the string form of VipUtil's api info.
                final ResponseData<Object> response = executor.execute(VipUtil.getApiInfo(context)
                                .toString(), "https://api.example/ggacc/ggacc/gcrelategs",
                        new ResponseParser<Object>() {
                            @Override
                            public ResponseData<Object> parse(String result) {
                                // Any Gson failure is logged and turned into null, which the
                                // callback then sees as a failed bind.
                                try {
                                    ResponseData<Object> data =
                                            new Gson().fromJson(result, new TypeToken<ResponseData<Object>>() {
                                            }.getType());
                                    return data;
                                } catch (Exception e) {
                                    LogUtil2.e("MinePresenter", "bindAccount/ex:" + e);
                                    return null;
                                }
                            }
                        });
                if (callback != null) {
                    MinePresenter.this.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Success means a parsed response with code 0; a null response or any
                            // other code gives false.
                            callback.onBindResult(response != null && response.code == 0);
                        }
                    });
                }
            }
        });
    }

    public void loadPrepayInfo() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The prepay info is fetched and passed to view.showPrepayInfo within the same
                // ThreadPool.io task, without going through the executor.
                PrepayInfoBean info = GSUtil.getPrepayInfo(context);
                view.showPrepayInfo(info);
            }
        });
    }
}
