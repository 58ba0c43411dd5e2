/*
 * Fetches a prize and reports a share to the server through the base class's requestData, which
 * takes a request object and a callback. Each request builds a JSON body from VipUtil.getApiInfo
 * plus the user's rid, sends it through RepositoryExecutor and parses the reply with Gson into
 * ResponseData. Prize results reach the PrizeContract view as show-loading, loaded and
 * hide-loading calls, and errors become toasts. A share upload only logs on success.
 */
package com.galtenor.kxqp.gs.ui.nyactivitys;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.BaseCallback;
import com.galtenor.kxqp.gs.discover.presenter.DataRequest;
import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class NewYearPresenter extends BasePresenter implements PrizeContract.Presenter {

    private PrizeContract.View2 view;
    private Context mContext;

    public NewYearPresenter(Context context, PrizeContract.View2 view) {
        super(context);
        this.mContext = context;
        this.view = view;
    }

    @Override
    public void getPrize(String prizeId) {

        requestData(new DataRequest<ShareItem>() {

            @Override
            public ResponseData<ShareItem> request() {

                RepositoryExecutor executor = new RepositoryExecutor(mContext);

                JSONObject json = VipUtil.getApiInfo(mContext);
                // Any failure while adding fields or executing the call is printed, and the method
                // then returns null instead of a response.
                try {
                    json.put("prizeid", prizeId);
                    json.put("rid", UserInfoHelper.getInstance().getUserId(mContext));

                    return executor.execute(json.toString(), "https://api.service.example/prize/appget", new ResponseParser<ShareItem>() {
                        @Override
                        public ResponseData<ShareItem> parse(String json) {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic argument, so Gson
                            // fills the payload as a ShareItem rather than as a map.
                            ResponseData<ShareItem> result = gson.fromJson(json, new TypeToken<ResponseData<ShareItem>>() {
                            }.getType());
                            return result;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, new BaseCallback<ShareItem>() {

            @Override
            public void onStart() {
                // Each callback null-checks view or mContext before touching it.
                if (view != null) {
                    view.showLoading("请稍后...");
                }
            }

            @Override
            public void onResult(ShareItem data, Object... params) {
                if (view != null) {
                    // The success flag is fixed at true on this path; the item is the one handed
                    // to onResult.
                    view.onPrizeLoaded(true, data);
                }
            }

            @Override
            public void onError(String error) {
                if (mContext != null) {
                    ToastUtil.show(mContext, error);
                }
            }

            @Override
            public void onFinish() {
                if (view != null) {
                    view.hideLoading();
                }
            }
        });
    }

    @Override
    public void uploadShare(int type, int category) {

        // The payload type is itself a ResponseData, so the parsed reply is nested one level
        // deeper than in getPrize.
        requestData(new DataRequest<ResponseData<Object>>() {
            @Override
            public ResponseData<ResponseData<Object>> request() {

                RepositoryExecutor executor = new RepositoryExecutor(mContext);
                JSONObject jsonObject = VipUtil.getApiInfo(mContext);
                // Only JSONException is caught here. The request still goes out with whatever
                // fields were added before the failure.
                try {
                    jsonObject.put("type", type);
                    jsonObject.put("rid", UserInfoHelper.getInstance().getUserId(mContext));
                    // category is sent as "totype"; the contract names these two parameters
                    // curPosition and lastPosition.
                    jsonObject.put("totype", category);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return executor.execute(jsonObject.toString(), "https://api.service.example/newyear/nyshare", new ResponseParser<ResponseData<Object>>() {
                    @Override
                    public ResponseData<ResponseData<Object>> parse(String json) {
                        Gson gson = new Gson();
                        ResponseData<ResponseData<Object>> data = gson.fromJson(json,
                                new TypeToken<ResponseData<ResponseData<Object>>>(){}.getType());
                        return data;
                    }
                });
            }
        }, new BaseCallback<ResponseData<Object>>() {
            // Only onResult is overridden; start, error and finish keep BaseCallback's behaviour.
            @Override
            public void onResult(ResponseData<Object> data, Object... params) {
                LogUtil2.d("NYPresenter", "share upload success");
            }
        });
    }

    @Override
    public void initData() {

    }
}
