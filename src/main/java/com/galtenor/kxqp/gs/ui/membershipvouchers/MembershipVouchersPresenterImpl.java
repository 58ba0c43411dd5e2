/*
 * Redeems membership exchange codes. Each exchangeCode call queues a job on the presenter's own
 * background HandlerThread, so requests run one at a time in call order. A job reports a send
 * event and posts the code, with API info from VipUtil, to the exchange endpoint. It then parses
 * the JSON reply with Gson, toasts the server message, and on success extends VIP time, posts a
 * refresh label on RxBus and tells the view on the main thread. A second analytics event records
 * the outcome. release quits the thread and clears context and view, and the job checks context
 * before and after the network call.
 */
package com.galtenor.kxqp.gs.ui.membershipvouchers;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.Gravity;

import com.mibelor.bytedancebi.bean.BiSendContentEvent;
import com.mibelor.ggspace.main.R;
import com.mibelor.bytedancebi.labels.BiLabels;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.bean.VipGoodsBean;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.pay.PayModels;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * 实现presenter接口，并绑定view的对象
 */

public class MembershipVouchersPresenterImpl implements MembershipVouchersPresenter {

    /**
     * Not final because release sets it to null; each job re-checks it or reads it into a local
     * before use.
     */
    private Context context;
    MembershipVouchersContract.MembershipVouchersView view;
    /**
     * Bound to a HandlerThread started in the constructor, one per presenter; only release stops
     * it.
     */
    private final Handler handler;
    /**
     * Read from preferences with true as the default. It is switched off, in memory and on disk,
     * after the first attempt that gets past both context checks, whether that attempt succeeded
     * or failed.
     */
    private boolean firstSend = false;

    public MembershipVouchersPresenterImpl(Context context, MembershipVouchersContract.MembershipVouchersView view) {
        this.context = context;
        this.view = view;
        HandlerThread handlerThread = new HandlerThread("MembershipVouchersPresenter", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        firstSend = SharedPrefsHelper.open(context, "sp_config").getBoolean("sp_key_code_exchange", true);
    }

    @Override
    public void initData() {

    }

    public void exchangeCode(String code){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This event is completed with the outcome at the end. Its is_first_send value is
                // fixed here, before the flag may flip below.
                BiSendContentEvent event = new BiSendContentEvent();
                event.current_page = "会员兑换页";
                event.content_type = "会员兑换码";
                event.redemption_code = code;
                event.is_first_send = firstSend ? "是" : "否";
                try {
                    // Returning here skips both analytics events and the first-send update.
                    if (context == null) {
                        return;
                    }

                    RepositoryExecutor repositoryExecutor = new RepositoryExecutor(context);
                    JSONObject apiInfo = VipUtil.getApiInfo(context);
                    // Adds the entered code to the API info object from VipUtil; its string form
                    // goes to execute together with the endpoint.
                    apiInfo.put("code", code);

                    BiSendContentEvent biEvent = new BiSendContentEvent();
                    biEvent.current_page = "会员兑换页";
                    biEvent.content_type = "会员兑换码";
                    biEvent.current_situation = BiLabels.ApiLabels.callApi;
                    biEvent.redemption_code = code;
                    biEvent.is_first_send = firstSend ? "是" : "否";
                    // Reported before the request with the callApi label; the outcome goes out
                    // later in the separate event built at the top.
                    BiUploadHelper.getInstance().reportSendContent(biEvent);

                    ResponseData responseData = repositoryExecutor.execute(apiInfo.toString(), "https://api.service.example/coupon/exchange", new ResponseParser<VipGoodsBean>() {
                        @Override
                        public ResponseData<VipGoodsBean> parse(String content) {
                            // Any parse error is printed and yields null, which the code below
                            // reports as a data parsing error.
                            try {
                                return new Gson().fromJson(content, new TypeToken<ResponseData<VipGoodsBean>>() {
                                }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    });

                    // 请求期间可能已调用 release()
                    if (context == null) {
                        return;
                    }
                    if (responseData != null) {
                        ToastUtil.show(context, responseData.msg, Gravity.TOP, 0, DensityUtil.dp2px(context, 60F));
                        // Code 0 marks success for this endpoint. The server message is toasted on
                        // success and failure alike, and only this branch changes VIP time.
                        if (responseData.code == 0) {
                            //成功
                            StatisticsManager2.getInstance().trackEvent(context, 162000, 4, "兑换成功");
                            applyVipGoods((VipGoodsBean) responseData.data);
                            // The view is read once into a local, so a release between the null
                            // check and the main-thread callback cannot turn it into a call on
                            // null.
                            final MembershipVouchersContract.MembershipVouchersView currentView = view;
                            if (currentView != null) {
                                ThreadPool.mainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        currentView.onExchangeSuccess();
                                    }
                                });
                            }
                            event.is_succeed = "成功";
                        } else {
                            event.is_succeed = "失败";
                            // The failure reason is the server message as given.
                            event.failure_reason = responseData.msg;
                        }
                    } else {
                        event.is_succeed = "失败";
                        // A null parse result also ends here, reported as failed with the data
                        // parsing error text as reason.
                        event.failure_reason = context.getString(R.string.data_parsing_error);
                        ToastUtil.show(context, context.getString(R.string.data_parsing_error), Gravity.TOP, 0, DensityUtil.dp2px(context, 60F));
                    }
                    // The success, failure and parse-error paths all send the outcome event here,
                    // labelled serverCallback.
                    event.current_situation = BiLabels.ApiLabels.serverCallback;
                    BiUploadHelper.getInstance().reportSendContent(event);
                } catch (Exception e) {
                    // Reached by any exception from building the request, executing it or handling
                    // a success. The outcome event is still sent, with the exception message as
                    // the reason.
                    e.printStackTrace();
                    // Read once into a local so the toast uses the same context that passed the
                    // null check.
                    Context errorContext = context;
                    if (errorContext != null) {
                        ToastUtil.show(errorContext, errorContext.getString(R.string.server_error), Gravity.TOP, 0, DensityUtil.dp2px(errorContext, 60F));
                    }
                    event.is_succeed = "失败";
                    event.failure_reason = e.getMessage();
                    event.current_situation = BiLabels.ApiLabels.serverCallback;
                    BiUploadHelper.getInstance().reportSendContent(event);
                }
                Context prefsContext = context;
                // Flipping the field before saving means later jobs on this thread report that
                // they are not the first send. The new value is then written so the next presenter
                // starts with it.
                if (firstSend && prefsContext != null) {
                    firstSend = false;
                    SharedPrefsHelper.open(prefsContext, "sp_config").putBoolean2("sp_key_code_exchange", firstSend);
                }
            }
        });
    }

    private void applyVipGoods(VipGoodsBean data) {
        // A success reply without data changes nothing locally, though the success toast, tracking
        // and view callback still happen.
        if (data == null) {
            return;
        }

        VipUtil.extendVipTime(context, data.unit, data.length, data.title);
        // Posted on the worker thread after extendVipTime returns.
        RxBus.getInstance().post(new PayModels.Label("refresh_accelerate_ui"));
    }

    public void release() {
        // Quitting the looper drops jobs not yet started and makes later posts do nothing. A job
        // already running continues, which is why it re-checks context after the request.
        handler.getLooper().quit();
        context = null;
        view = null;
    }

}
