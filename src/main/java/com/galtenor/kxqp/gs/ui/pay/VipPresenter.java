/*
 * Runs the VIP screen's requests on its own background HandlerThread and hands each result to a
 * MainThreadExecutor before it reaches the attached view. It fetches a voucher config and the VIP
 * goods list, while the two payment calls go straight to a PayPresenter that shares the same view
 * through attachView and detachView. detachView clears the context and quits the worker looper, so
 * it has to come last; queries posted after it are not run.
 */
package com.galtenor.kxqp.gs.ui.pay;

import com.galtenor.kxqp.api.RequestParams;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.galtenor.kxqp.gs.bean.VipGoodsBeanWrapper;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.presenter.PayPresenter;
import com.galtenor.kxqp.gs.presenter.Presenter;
import com.galtenor.kxqp.gs.ui.gaccount.receive.ReceiveBean;
import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;
import com.galtenor.kxqp.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class VipPresenter extends Presenter<VipContract.View> implements VipContract.Presenter {

    private Context mContext;
    private PayPresenter mPayPresenter;
    private MainThreadExecutor mMainThreadExecutor;
    private VipRepository vipRepository;
    private Handler mWorkHandler;

    public VipPresenter(Context context) {
        mContext = context;
        mPayPresenter = new PayPresenter(mContext);
        mMainThreadExecutor = new MainThreadExecutor();
        vipRepository = VipRepository.getInstance(mContext);
        HandlerThread workHandlerThread = new HandlerThread("VipPresenter", Process.THREAD_PRIORITY_BACKGROUND);
        workHandlerThread.start();
        // There is one worker thread for this presenter; queries posted to it run one at a time in
        // the order they were posted.
        mWorkHandler = new Handler(workHandlerThread.getLooper());
    }

    @Override
    public void initData() {

    }

    @Override
    public void attachView(VipContract.View view) {
        super.attachView(view);
        // Passes on the view that getView returns once super.attachView has stored it, so both
        // presenters drive the same view.
        mPayPresenter.attachView(getView());
    }

    @Override
    public void detachView() {
        super.detachView();
        mPayPresenter.detachView();
        mContext = null;
        // Quitting the looper stops the worker thread; a voucher query that starts after this sees
        // the null context through the check in queryVoucher.
        mWorkHandler.getLooper().quit();
    }

    @Override
    public void queryVoucher() {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // detachView sets the context to null, so a voucher query that starts after detach
                // returns without sending a request.
                if (mContext == null) {
                    return;
                }
                RepositoryExecutor executor = new RepositoryExecutor(mContext);
                JSONObject jo = RequestParams.create(mContext);
                final ResponseData responseData = executor.execute(jo.toString(), "https://api.gamehub.example/coupon/config", new ResponseParser<ReceiveBean>() {
                    @Override
                    public ResponseData<ReceiveBean> parse(String data) {
                        ResponseData responseData = null;
                        try {
                            // A body that Gson cannot parse yields null, which the block below
                            // treats as no voucher.
                            responseData = new Gson().fromJson(data, new TypeToken<ResponseData<ReceiveBean>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return responseData;
                    }
                });

                mMainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (responseData != null) {
                            // Code 1 is taken as success; any other code, a detached view or null
                            // data leaves the screen unchanged.
                            if (responseData.code == 1 && isViewAttached()) {
                                VipContract.View view = getView();
                                if (view != null) {
                                    // The parser's raw ResponseData type is cast back to
                                    // ReceiveBean here.
                                    ReceiveBean data = (ReceiveBean) responseData.data;
                                    if (data != null) {
                                        view.showVoucher(data.voucher);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });

    }

    @Override
    public void toVipPay(int payway, int goodId) {
        // Payment is passed unchanged to the PayPresenter created in the constructor.
        mPayPresenter.toVipPay(payway, goodId);
    }

    @Override
    public void toDiscountVipPay(int payway, int goodId, int voucherId, float vocherPrice) {
        mPayPresenter.toDiscountVipPay(payway, goodId, voucherId, vocherPrice);
    }

    @Override
    public void queryVipList() {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                final ResponseData<VipGoodsBeanWrapper> responseData = vipRepository.queryVipGoodsList();
                // Code -1 shows the message as a toast, with String.valueOf turning a null msg
                // into the text "null"; every other code passes data to the view.
                if (responseData.code == -1) {
                    ToastUtil.showToast(mContext, String.valueOf(responseData.msg));
                } else {
                    mMainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The view is checked again here, in the executor's runnable, because
                            // it may be detached while the request was in flight.
                            if (getView() != null) {
                                getView().setVipList(responseData.data);
                            }
                        }
                    });
                }
            }
        });
    }
}
