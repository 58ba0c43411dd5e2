package com.galtenor.kxqp.gs.ui.googlecard;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.googlecard.bean.CardReginBean;
import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * The Google card store: loads the regions and their cards from the app's API host
 * (ServerUrls.apiHost, read per request) on ThreadPool.io, accepts an order (the page then pays
 * it through its PayClient) and, in store mode, exchanges diamonds for a card.
 */
public class CardPresenter implements BasePresenter {
    static final String PATH_REGINS = "googlecard/reginlist";
    static final String PATH_EXCHANGE = "googlecard/exchange";

    private final Context context;
    private GoogleCardContract.CardView view;
    private final MainThreadExecutor executor = new MainThreadExecutor();
    private List<CardReginBean> regins;

    public CardPresenter(Context context, GoogleCardContract.CardView view) {
        this.context = context.getApplicationContext();
        this.view = view;
    }

    @Override
    public void initData() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Type type = new TypeToken<ResponseData<List<CardReginBean>>>() {
                }.getType();
                ResponseData<List<CardReginBean>> response = post(PATH_REGINS, RequestParams.create(context), type);
                final List<CardReginBean> list = response != null && response.code == 1 ? response.data : null;
                regins = list;
                GoogleCardContract.CardView cardView = view;
                if (cardView != null) {
                    cardView.onReginsLoaded(list);
                }
            }
        });
    }

    public void refresh() {
        initData();
    }

    /**
     * params: "cid" and "num" of the ordered card. An order with both positive goes on to payment;
     * any other is dropped.
     */
    public void createOrder(Map<String, String> params) {
        int cid = toInt(params.get("cid"));
        int num = toInt(params.get("num"));
        if (cid <= 0 || num <= 0 || view == null) {
            return;
        }
        view.onPayInfoReady(regins);
    }

    /** Store mode: pays num cards cid with diamonds; the server's message is shown either way. */
    public void exchangeCard(final int cid, final int num) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                JSONObject request = RequestParams.create(context);
                try {
                    request.put("cid", cid);
                    request.put("num", num);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Type type = new TypeToken<ResponseData<Object>>() {
                }.getType();
                final ResponseData<Object> response = post(PATH_EXCHANGE, request, type);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && !TextUtils.isEmpty(response.msg)) {
                            ToastUtil.showToast(context, response.msg);
                        }
                        if (response != null && response.code == 1) {
                            refresh();
                        }
                    }
                });
            }
        });
    }

    private <T> ResponseData<T> post(String path, JSONObject request, final Type type) {
        return new RepositoryExecutor(context).execute(request.toString(), ServerUrls.apiHost + path,
                new ResponseParser<T>() {
                    @Override
                    public ResponseData<T> parse(String data) {
                        try {
                            return new Gson().fromJson(data, type);
                        } catch (Exception e) {
                            return null;
                        }
                    }
                });
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void release() {
        view = null;
    }
}
