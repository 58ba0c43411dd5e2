package com.galtenor.kxqp.ui.detail.raiders;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.gs.discover.base.BaseUIPresenter;
import com.galtenor.kxqp.gs.discover.base.RequestCallbackAdapter;
import com.galtenor.kxqp.gs.discover.base.RequestTask;
import com.galtenor.kxqp.gs.discover.base.WorkTask;
import com.galtenor.kxqp.gs.discover.bbs.RepositoryExecutor;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads paged strategy lists for one app id. Results go to the view only until onDestroy clears
 * it.
 */
public class StrategyPresenter extends BaseUIPresenter implements StrategyContract.Presenter {

    private final String mAppId;
    private StrategyContract.View mView;

    public StrategyPresenter(Context context, String appId, StrategyContract.View view) {
        super(context);
        this.mAppId = appId;
        this.mView = view;
    }

    @Override
    protected int successCode() {
        // Response code this presenter reports to BaseUIPresenter as success.
        return 1;
    }

    @Override
    public void getDataList(final int page) {
        WorkTask<List<Strategy>> workTask = new WorkTask<List<Strategy>>() {
            @Override
            public ResponseData<List<Strategy>> run() {
                RepositoryExecutor executor = new RepositoryExecutor(mContext);
                JSONObject params = VipUtil.getRequestParams(mContext);
                // Every request asks for 10 items per page. A JSONException is only logged, and
                // the request still goes out with whatever params were already set.
                try {
                    params.put("rankid", mAppId);
                    params.put("page", page);
                    params.put("pageSize", 10);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return executor.execute(params.toString(), "https://api.app.example//goneload/appstrategy", new RequestTask<List<Strategy>>() {
                    @Override
                    public ResponseData<List<Strategy>> run(String s) {
                        // Any parse failure returns null instead of throwing, so the exception
                        // never leaves this task.
                        try {
                            Gson gson = new Gson();
                            ResponseData<List<Strategy>> strategyList = gson.fromJson(
                                    s, new TypeToken<ResponseData<List<Strategy>>>(){}.getType());
                            return strategyList;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "run: " + e.getMessage());
                            return null;
                        }
                    }
                });
            }
        };
        RequestCallbackAdapter<List<Strategy>> callbackAdapter = new RequestCallbackAdapter<List<Strategy>>() {

            @Override
            public void onBefore() {
                if (mView != null) {
                    mView.onRequest();
                }
            }

            @Override
            public void onSuccess(List<Strategy> data, Object... replaceValue) {
                if (mView != null) {
                    // true marks a successful load. On failure the view gets a null list with
                    // false.
                    mView.applyList(data, true);
                }
            }

            @Override
            public void onFailure(String msg) {
                if (mView != null) {
                    mView.applyList(null, false);
                }
            }
        };
        execute(workTask, callbackAdapter);
    }

    @Override
    public void onDestroy() {
        // mView is cleared so that late callbacks, which all check for null, no longer reach a
        // destroyed view.
        super.destory();
        mView = null;
    }

    @Override
    public void initData() {

    }
}
