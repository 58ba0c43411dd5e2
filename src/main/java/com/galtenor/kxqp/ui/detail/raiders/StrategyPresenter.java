/*
 * Loads pages of strategy entries for one id and passes them to a view. getDataList builds two
 * objects and hands both to the base class's requestData. The first is a DataRequest that posts
 * JSON parameters through RepositoryExecutor and parses the reply with Gson. The second is a
 * BaseCallback that forwards start, result and error to the view. onDestroy clears the view
 * reference, and every callback checks it for null, so results that arrive after destroy are
 * dropped.
 */
package com.galtenor.kxqp.ui.detail.raiders;

import com.galtenor.kxqp.api.RequestParams;
import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;
import com.galtenor.kxqp.gs.discover.presenter.BaseCallback;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.presenter.DataRequest;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import com.galtenor.kxqp.ui.detail.strategy.StrategyInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class StrategyPresenter extends BasePresenter implements StrategyContract.Presenter {

    private final String mAppId;
    private StrategyContract.View mView;

    public StrategyPresenter(Context context, String appId, StrategyContract.View view) {
        super(context);
        this.mAppId = appId;
        this.mView = view;
    }

    /**
     * Tells the BasePresenter base class that 1 is the success code.
     */
    @Override
    protected int getSuccessCode() {
        return 1;
    }

    @Override
    public void getDataList(final int page) {
        DataRequest<List<StrategyInfo>> workTask = new DataRequest<List<StrategyInfo>>() {
            @Override
            public ResponseData<List<StrategyInfo>> request() {
                RepositoryExecutor executor = new RepositoryExecutor(context);
                JSONObject params = RequestParams.create(context);
                // A JSONException is only printed, so the request is still sent with whichever
                // keys were added before the failure.
                try {
                    // The stored appId is sent under the key rankid, with a fixed page size of 10.
                    params.put("rankid", mAppId);
                    params.put("page", page);
                    params.put("pageSize", 10);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return executor.execute(params.toString(), "https://api.app.example//goneload/appstrategy", new ResponseParser<List<StrategyInfo>>() {
                    @Override
                    public ResponseData<List<StrategyInfo>> parse(String s) {
                        // Any parse failure is logged and returns null rather than throwing.
                        try {
                            Gson gson = new Gson();
                            ResponseData<List<StrategyInfo>> strategyList = gson.fromJson(
                                    s, new TypeToken<ResponseData<List<StrategyInfo>>>(){}.getType());
                            return strategyList;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(tag, "run: " + e.getMessage());
                            return null;
                        }
                    }
                });
            }
        };
        BaseCallback<List<StrategyInfo>> callbackAdapter = new BaseCallback<List<StrategyInfo>>() {

            @Override
            public void onStart() {
                if (mView != null) {
                    mView.onRequest();
                }
            }

            @Override
            public void onResult(List<StrategyInfo> data, Object... replaceValue) {
                if (mView != null) {
                    // The flag true marks a successful load, while onError passes null and false,
                    // so the view can tell a failed page from an empty one.
                    mView.applyList(data, true);
                }
            }

            @Override
            public void onError(String msg) {
                if (mView != null) {
                    mView.applyList(null, false);
                }
            }
        };
        requestData(workTask, callbackAdapter);
    }

    @Override
    public void onDestroy() {
        // Releases the base-class resources, then drops the view so that pending callbacks skip
        // it.
        super.release();
        mView = null;
    }

    @Override
    public void initData() {

    }
}
