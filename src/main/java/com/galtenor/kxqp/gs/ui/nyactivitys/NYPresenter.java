/*
 * Sends two requests for the New Year activity: claiming a prize by id and reporting a share. Each
 * builds a JSON body from RequestParams.create plus the user's rid, sends it through a
 * RepositoryExecutor and parses the reply with Gson into a ResponseData. The prize claim drives
 * the view through show-loading, result and hide-loading callbacks and reports errors as a toast.
 * The share report overrides only onResult, where it writes a log line.
 */
package com.galtenor.kxqp.gs.ui.nyactivitys;

import com.galtenor.kxqp.api.RequestParams;
import android.content.Context;

import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;
import com.galtenor.kxqp.gs.discover.presenter.BaseCallback;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.presenter.DataRequest;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context and view are kept in fields so the anonymous request and callback classes below can
 * read them.
 */
public class NYPresenter extends BasePresenter implements NYContract.Presenter {

    private Context mContext;
    private NYContract.View mView;

    public NYPresenter(Context context, NYContract.View view){
        super(context);
        this.mContext = context;
        this.mView = view;
    }

    @Override
    public void receiveAward(String prizeid) {
        requestData(new DataRequest<LotteryBean>() {

            @Override
            public ResponseData<LotteryBean> request() {
                RepositoryExecutor executor = new RepositoryExecutor(mContext);
                JSONObject jo = RequestParams.create(mContext);
                try {
                    // The body starts from the shared request fields and then gains prizeid and
                    // rid, so the server receives both alongside the common parameters.
                    jo.put("prizeid", prizeid);
                    jo.put("rid", UserInfoHelper.getInstance().getRid(mContext));

                    ResponseData<LotteryBean> responseData = executor.execute(jo.toString(), "https://api.gamehub.example/prize/appget", new ResponseParser<LotteryBean>() {
                        @Override
                        public ResponseData<LotteryBean> parse(String data) {
                            // The anonymous TypeToken subclass keeps the generic argument, so Gson
                            // fills data as a LotteryBean instead of a bare map.
                            ResponseData<LotteryBean> responseData = new Gson().fromJson(data, new TypeToken<ResponseData<LotteryBean>>() {}.getType());
                            return responseData;
                        }
                    });
                    return responseData;
                } catch (Exception e) {
                    // Any failure while building, sending or parsing ends up here, and request()
                    // then returns null instead of a response.
                    e.printStackTrace();
                }
                return null;
            }
        }, new BaseCallback<LotteryBean>() {
            @Override
            public void onStart() {
                if(mView != null){
                    // The loading text stays up until onFinish calls hideLoading.
                    mView.showLoading("请稍后...");
                }
            }

            @Override
            public void onResult(LotteryBean data, Object... args) {
                if(mView != null){
                    // The flag passed here is always true; only a result that reaches onResult is
                    // reported to the view.
                    mView.receiveResponse(true, data);
                }
            }

            @Override
            public void onError(String desc) {
                // Errors are toasted against the context rather than passed to the view, so the
                // view receives no failure call.
                if(mContext != null) {
                    ToastUtil.showToast(mContext, desc);
                }
            }

            @Override
            public void onFinish() {
                if(mView != null){
                    mView.hideLoading();
                }
            }
        });
    }

    @Override
    public void uploadShareResult(int shareChannel, int nyActivity){
        requestData(new DataRequest<ResponseData<Object>>() {

            @Override
            public ResponseData<ResponseData<Object>> request() {
                RepositoryExecutor executor = new RepositoryExecutor(mContext);
                JSONObject jo = RequestParams.create(mContext);
                try {
                    jo.put("type", shareChannel);
                    jo.put("rid", UserInfoHelper.getInstance().getRid(mContext));
                    jo.put("totype", nyActivity);
                } catch (JSONException e) {
                    // A JSONException is only printed; the request still goes out with whichever
                    // fields were added before it.
                    e.printStackTrace();
                }
                // The parsed type nests ResponseData twice, so onResult below receives the inner
                // ResponseData<Object>.
                return executor.execute(jo.toString(), "https://api.gamehub.example/newyear/nyshare", new ResponseParser<ResponseData<Object>>() {
                    @Override
                    public ResponseData<ResponseData<Object>> parse(String data) {
                        ResponseData<ResponseData<Object>> responseData = new Gson().fromJson(data, new TypeToken<ResponseData<ResponseData<Object>>>() {}.getType());
                        return responseData;
                    }
                });
            }
        }, new BaseCallback<ResponseData<Object>>(){
            // Only onResult is overridden; start, error and finish fall back to BaseCallback's
            // behaviour.
            @Override
            public void onResult(ResponseData<Object> data, Object... args) {
                LogUtil.d("NYPresenter", "share upload success");
            }
        });
    }

    @Override
    public void initData() {

    }

}
