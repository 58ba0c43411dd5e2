package com.galtenor.kxqp.gs.ui.accreceive;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.accreceive.bean.BoosterShare;
import com.galtenor.kxqp.gs.ui.accreceive.bean.BoosterStatus;
import com.galtenor.kxqp.gs.ui.accreceive.bean.FreeAccountBean;
import com.galtenor.kxqp.gs.ui.accreceive.bean.RobInfoBean;
import com.galtenor.kxqp.gs.ui.accreceive.bean.StatusBean;
import com.galtenor.kxqp.gs.ui.accreceive.bean.SubscribeBean;
import com.galtenor.kxqp.gs.ui.accreceive.bean.TakeSubscribeBean;
import com.galtenor.kxqp.gs.ui.accreceive.bean.UbSubscribeBean;
import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.view.freeaccount.CarouselItem;
import com.galtenor.kxqp.util.ToastUtil;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The free-account page's requests (grab, queue, take, booster share), each sent through
 * FreeAccRepository on ThreadPool.io. Answers go to the page on the main thread: a successful
 * answer (code 1 with data) to its setter; a failed one closes the loading dialog and shows the
 * server's message. Only the account status is also handed over when it failed (as null), so the
 * page can offer a retry.
 */
public class FreeAccountPresenter implements BasePresenter {
    private final Activity activity;
    private final Context appContext;
    private FreeAccountView.Callback view;
    private final FreeAccRepository repository;
    private final MainThreadExecutor executor = new MainThreadExecutor();

    public FreeAccountPresenter(Activity activity, FreeAccountView.Callback view) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.view = view;
        this.repository = new FreeAccRepository(appContext);
    }

    private interface Answer<T> {
        void deliver(FreeAccountView.Callback view, T data);
    }

    private <T> void send(final String op, final JSONObject params, final Type type,
                          final boolean deliverFailure, final Answer<T> answer) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ResponseData<T> response = repository.request(op, params, type);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        FreeAccountView.Callback callback = view;
                        if (callback == null) {
                            return;
                        }
                        boolean ok = response != null && response.code == 1 && response.data != null;
                        if (ok) {
                            answer.deliver(callback, response.data);
                            callback.hideLoading();
                            return;
                        }
                        callback.hideLoading();
                        if (deliverFailure) {
                            answer.deliver(callback, null);
                        } else if (response != null && !TextUtils.isEmpty(response.msg)) {
                            ToastUtil.showToast(appContext, response.msg);
                        }
                    }
                });
            }
        });
    }

    private static JSONObject params(String key, Object value) {
        JSONObject params = new JSONObject();
        try {
            params.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public void initData() {
        loadFreeAccountStatus();
        send("orders", null, new TypeToken<ResponseData<List<CarouselItem>>>() {
        }.getType(), false, new Answer<List<CarouselItem>>() {
            @Override
            public void deliver(FreeAccountView.Callback view, List<CarouselItem> data) {
                view.setCarouselData(data);
            }
        });
    }

    public void loadFreeAccountStatus() {
        send("status", null, new TypeToken<ResponseData<FreeAccountBean>>() {
        }.getType(), true, new Answer<FreeAccountBean>() {
            @Override
            public void deliver(FreeAccountView.Callback view, FreeAccountBean data) {
                view.setFreeAccountStatus(data);
            }
        });
    }

    public void robFreeAccount() {
        send("rob", null, new TypeToken<ResponseData<RobInfoBean>>() {
        }.getType(), false, new Answer<RobInfoBean>() {
            @Override
            public void deliver(FreeAccountView.Callback view, RobInfoBean data) {
                view.setRobInfoResponse(data);
            }
        });
    }

    /** The user agreed to pay the grab's diamonds; a grab that worked refreshes the status. */
    public void confirmRob(RobInfoBean robInfoBean) {
        send("robconfirm", params("diamond", robInfoBean == null ? 0 : robInfoBean.buyDiamond),
                new TypeToken<ResponseData<StatusBean>>() {
                }.getType(), false, new Answer<StatusBean>() {
                    @Override
                    public void deliver(FreeAccountView.Callback view, StatusBean data) {
                        view.setRobStatus(data);
                        loadFreeAccountStatus();
                    }
                });
    }

    public void subscribe() {
        send("subscribe", null, new TypeToken<ResponseData<SubscribeBean>>() {
        }.getType(), false, new Answer<SubscribeBean>() {
            @Override
            public void deliver(FreeAccountView.Callback view, SubscribeBean data) {
                view.setSubscribeResponse(data);
                loadFreeAccountStatus();
            }
        });
    }

    public void unsubscribe() {
        send("unsubscribe", null, new TypeToken<ResponseData<UbSubscribeBean>>() {
        }.getType(), false, new Answer<UbSubscribeBean>() {
            @Override
            public void deliver(FreeAccountView.Callback view, UbSubscribeBean data) {
                view.setUnsubscribeResponse(data);
                loadFreeAccountStatus();
            }
        });
    }

    public void takeSubscribe() {
        send("take", null, new TypeToken<ResponseData<TakeSubscribeBean>>() {
        }.getType(), false, new Answer<TakeSubscribeBean>() {
            @Override
            public void deliver(FreeAccountView.Callback view, TakeSubscribeBean data) {
                view.setTakeStatus(data);
            }
        });
    }

    /** The user agreed to pay the queued account's diamonds. */
    public void confirmTake(TakeSubscribeBean takeBean) {
        send("takeconfirm", params("diamond", takeBean == null ? 0 : takeBean.buyDiamond),
                new TypeToken<ResponseData<StatusBean>>() {
                }.getType(), false, new Answer<StatusBean>() {
                    @Override
                    public void deliver(FreeAccountView.Callback view, StatusBean data) {
                        view.setTakeResult(data);
                        loadFreeAccountStatus();
                    }
                });
    }

    /** Asks for the booster share (title, text, link with the user's rid) for that platform. */
    public void requestBoosterShare(final SocializeMedia media) {
        send("boostershare", params("media", media.name()), new TypeToken<ResponseData<BoosterShare>>() {
        }.getType(), false, new Answer<BoosterShare>() {
            @Override
            public void deliver(FreeAccountView.Callback view, BoosterShare data) {
                view.setBoosterShare(data, media);
            }
        });
    }

    /** Shares the booster link, then asks how far the share moved the user up the queue. */
    public void shareBooster(SocializeMedia media, BoosterShare share) {
        ShareHelper.instance(activity).shareMediaTo(media, share.title, share.content, null, share.url);
        send("booster", params("media", media.name()), new TypeToken<ResponseData<BoosterStatus>>() {
        }.getType(), false, new Answer<BoosterStatus>() {
            @Override
            public void deliver(FreeAccountView.Callback view, BoosterStatus data) {
                view.setBoosterStatus(data);
            }
        });
    }

    @Override
    public void release() {
        view = null;
    }
}
