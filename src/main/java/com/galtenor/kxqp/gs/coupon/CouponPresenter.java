/*
 * Fetches a coupon list from a backend and claims a reward from it, passing each result to a
 * CouponContract.View. Both initData and receive build the standard request parameters with "type"
 * 3, run a blocking RepositoryExecutor call inside a DataRequest, and parse the reply with Gson
 * into ResponseData. Both hand the result to a BaseCallback through BasePresenter.requestData.
 * initData pads the returned user list to a fixed slot count before calling view.apply. receive
 * stores the new VIP level and end time, reports to the view and sets a one-time preference flag.
 * release clears the view so that later callbacks do nothing, and getSuccessCode gives the base
 * presenter the value 1.
 */
package com.galtenor.kxqp.gs.coupon;

import com.galtenor.kxqp.api.RequestParams;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;
import com.galtenor.kxqp.gs.discover.presenter.BaseCallback;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.presenter.DataRequest;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.helper.VipManager;
import com.galtenor.kxqp.gs.nozzle.Releasable;
import com.galtenor.kxqp.gs.util.ABTestUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponPresenter extends BasePresenter implements CouponContract.Presenter, Releasable {

    /**
     * Set in the constructor and cleared by release. Every callback checks it for null first, so a
     * result that arrives after release is dropped.
     */
    private CouponContract.View mView;

    public CouponPresenter(Context context, CouponContract.View view) {
        super(context);
        this.mView = view;
    }

    @Override
    public void initData() {
        requestData(new DataRequest<CouponModel>() {
            @Override
            public ResponseData<CouponModel> request() {
                RepositoryExecutor executor = new RepositoryExecutor(context);
                JSONObject requestParams = RequestParams.create(context);
                try {
                    // If put throws, the error is only printed and the request is still sent
                    // without the field.
                    requestParams.put("type", 3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The parser returns null instead of throwing when the content is not valid JSON
                // for ResponseData<CouponModel>.
                ResponseData data = executor.execute(requestParams.toString(), "https://api.backend.example/goneload/sharelist", new ResponseParser<CouponModel>() {
                    @Override
                    public ResponseData<CouponModel> parse(String content) {
                        try {
                            ResponseData<CouponModel> responseData = new Gson().fromJson(content, new TypeToken<ResponseData<CouponModel>>() {
                            }.getType());
                            return responseData;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(tag, "run/ex: " + e.getMessage());
                        }
                        return null;
                    }
                });

                return data;
            }
        }, new BaseCallback<CouponModel>() {
            @Override
            public void onResult(CouponModel couponModel, Object... args) {
                if (mView != null) {
                    if (couponModel != null) {

                        // A missing list is replaced with an empty one so that the marking and
                        // padding loops below can run.
                        if (couponModel.user == null) {
                            couponModel.user = new ArrayList<>();
                        }

                        //原来的都是已领取状态
                        for (int i = 0; i < couponModel.user.size(); i++) {
                            couponModel.user.get(i).status = CouponModel.Status.COMPLETED;
                        }

                        //设置默认的，bc2.0是2个，其他是3个
                        int size = couponModel.user.size();
                        // Worked case: a BC2 user with one received coupon gives total 2 and size
                        // 1, so the loop adds one READY slot, giving [COMPLETED, READY]. When size
                        // already reaches total, total - size is zero or less and the list is left
                        // untrimmed.
                        int total = ABTestUtil.isBC2Version(context) ? 2 : 3;
                        for (int i = 0; i < total - size; i++) {
                            CouponModel.User user = new CouponModel.User();
                            user.status = CouponModel.Status.READY;
                            couponModel.user.add(user);
                        }


                    }
                    Log.d(tag, "onSuccess/couponModel: " + couponModel);
                    // Called with true even when couponModel is null, so the view must handle a
                    // null model on the success path.
                    mView.apply(couponModel, true);
                }
            }

            @Override
            public void onError(String message) {
                if (mView != null) {
                    // The error path always passes a null model with false, whatever the message.
                    mView.apply(null, false);
                }
            }
        });
    }


    @Override
    public void release() {
        // Only drops the view reference. Requests already started still finish, but their
        // callbacks skip all work.
        mView = null;
    }

    @Override
    public void receive(int reward) {
        requestData(new DataRequest<CouponModel.VipReward>() {
            @Override
            public ResponseData<CouponModel.VipReward> request() {
                JSONObject requestParams = RequestParams.create(context);
                try {
                    requestParams.put("type", 3);
                    // The same reward value is echoed back to the view in receiveResult on both
                    // success and error.
                    requestParams.put("reward", reward);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RepositoryExecutor executor = new RepositoryExecutor(context);
                ResponseData data = executor.execute(requestParams.toString(), "https://api.backend.example/goneload/getreward", new ResponseParser<CouponModel.VipReward>() {
                    @Override
                    public ResponseData<CouponModel.VipReward> parse(String content) {
                        try {
                            ResponseData<CouponModel.VipReward> responseData = new Gson().fromJson(content, new TypeToken<ResponseData<CouponModel.VipReward>>() {
                            }.getType());
                            return responseData;
                        } catch (Exception e) {
                            Log.d(tag, "run/ex: " + e.getMessage());
                        }
                        return null;
                    }
                });
                return data;
            }


        }, new BaseCallback<CouponModel.VipReward>() {
            @Override
            public void onResult(CouponModel.VipReward data, Object... args) {
                if (mView != null && context != null) {
                    // VIP level and end time are updated only when endTime is non-empty. With a
                    // null or empty result, the view is still told the claim succeeded.
                    if (data != null && !TextUtils.isEmpty(data.endTime)) {
                        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                        VipManager.getInstance(context).updateVipLevel(data.vip);
                        // The end time goes through setStringSPValueWithAesEncripty under
                        // "END_TIME" in the private "USERINFO" preferences.
                        UserInfoHelper.getInstance().setStringSPValueWithAesEncripty(sp, "END_TIME", data.endTime);
                    }

                    mView.receiveResult(reward, true);
                    // Written after every successful callback, including one that carried no end
                    // time, so the flag records that a claim went through rather than what it
                    // granted.
                    SharedPrefsHelper.getInstance(context, ".sp.common.disposable.flag.info").putBoolean("SP_KEY_COUPON_ACTIVITY_RECEIVE_STATUS", true);
                }

            }

            @Override
            public void onError(String message) {
                if (mView != null && context != null) {
                    if (TextUtils.isEmpty(message)) {
                        // An empty server message is replaced with a fixed text so the toast is
                        // never blank.
                        message = "领取失败~";
                    }
                    ToastUtil.showToast(context, message);
                    mView.receiveResult(reward, false);
                }
            }
        });
    }

    @Override
    protected int getSuccessCode() {
        // Passed to the base presenter as the response code that counts as success.
        return 1;
    }
}
