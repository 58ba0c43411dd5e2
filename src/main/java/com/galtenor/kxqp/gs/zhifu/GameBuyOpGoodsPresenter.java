/*
 * Runs a goods-purchase flow by doing account and order work off the main thread and handing each
 * outcome to a PaymentView callback on the main thread. The constructor starts a private
 * background HandlerThread. queryGoogleAccount and onPaySuccess post their blocking calls to it,
 * then post the result to the main thread through ThreadPool.mainThread. verifyPurchase instead
 * blocks whichever thread calls it, showing and hiding a loading message around the wait. release
 * quits the looper and drops the callback, which is why every main-thread runnable null-checks
 * callback before using it.
 */
package com.galtenor.kxqp.gs.zhifu;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.gaccount.GGAccBean;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.task.store.StoreRepository;

import java.util.Map;

public class GameBuyOpGoodsPresenter {
    private Context context;
    /**
     * Set to null by release. Each runnable re-reads this field when it runs, so results that
     * arrive after release are dropped.
     */
    private PaymentContract.PaymentView callback;
    /**
     * Bound to the looper of the thread started in the constructor, so work posted here runs one
     * task at a time, in post order.
     */
    private Handler handler;

    public GameBuyOpGoodsPresenter(Context context, PaymentContract.PaymentView callback) {
        this.context = context;
        this.callback = callback;

        // One thread per presenter, kept alive until release quits its looper.
        HandlerThread handlerThread = new HandlerThread("GameBuyOpGoodsPresenter", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    public void queryGoogleAccount(final GameBuyOpGoodsActivity.GoodsParams goodsParams) {
        // Anything other than a buy action with at least one unit gets the fallback PayResult at
        // once. For example, quantity 0, or goodsType 3 while ACTION_BUY_GOODS is 2, ends here
        // without using the background thread.
        if (goodsParams.quantity < 1 || goodsParams.goodsType != PayConstants.ACTION_BUY_GOODS) {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onPayRequest(new GameBuyOpGoodsActivity.PayResult(GameBuyOpGoodsActivity.noneValue,
                                GameBuyOpGoodsActivity.pendingCount));
                    }
                }
            });
            return;
        }
        // The account is fetched only when goodsId equals ACCOUNT_ACTION_NEED_PULL (1) or a
        // non-empty sourceTag is given; every other request gets the same fallback PayResult.
        if (goodsParams.goodsId == PayConstants.ACCOUNT_ACTION_NEED_PULL || !TextUtils.isEmpty(goodsParams.sourceTag)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Blocking lookup run on the presenter thread; a null result is handled like
                    // the rejected cases above.
                    final GGAccBean ggAccBean = GSUtil.getGoogleAccountInfo(context, (Map) null);
                    if (ggAccBean != null) {
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil2.d("GameBuyOpGoodsPresenter", "ggAccBean run: " + ggAccBean);
                                // Only a positive balance is cached, as its decimal string, so
                                // zero or a negative value leaves the previously cached value in
                                // place.
                                if (ggAccBean.getMoney() > 0) {
                                    SharedPrefsHelper.open(context, "sp_total_info")
                                            .putString3("GOOGLE_ACCOUNT_VALUE", String.valueOf(ggAccBean.getMoney()));
                                }
                                if (callback != null) {
                                    callback.onPayStart(ggAccBean, goodsParams.sourceTag);
                                }
                            }
                        });
                    } else {
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onPayRequest(new GameBuyOpGoodsActivity.PayResult(GameBuyOpGoodsActivity.noneValue,
                                            GameBuyOpGoodsActivity.pendingCount));
                                }
                            }
                        });
                    }
                }
            });
        } else {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onPayRequest(new GameBuyOpGoodsActivity.PayResult(GameBuyOpGoodsActivity.noneValue,
                                GameBuyOpGoodsActivity.pendingCount));
                    }
                }
            });
        }
    }

    public void onPaySuccess(final int payCode, final int accountAction) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only accountAction 1 clears the discount flag; the account fetch below runs on
                // every success.
                if (accountAction == PayConstants.ACCOUNT_ACTION_NEED_PULL) {
                    clearDiscountFlag();
                }
                // fetchBoughtGoogleAccount is invoked while building this log string, so deleting
                // the log line would also drop the fetch; its response is not used for anything
                // else.
                LogUtil2.d("GameBuyOpGoodsPresenter", "payGoogleSuccessNeedPullAccountInfo response:" + GSUtil.fetchBoughtGoogleAccount(context));
                // onPayCode is delivered only after the flag clearing and fetch above have
                // finished, because this post is the last step of the background task.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPayCode(payCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the stored discount long, whose top four bits mark the activity, and clears it for
     * markers 2 and 3. The shift is arithmetic, so a value with the sign bit set yields a negative
     * marker and is never cleared. Example: 0x3000000000000000 >> 60 is 3, so the key is reset to
     * 0. 0x2000000000000000 gives 2, which also sets the just-purchased flag. A missing key reads
     * as 0 and nothing changes.
     */
    private void clearDiscountFlag() {
        long discountFlag = SharedPrefsHelper.open(context, "sp_config")
                .getLong("sp_key_kwai_activity_discount", 0L);
        //折扣值的高4位为活动标记
        long accountActivity = discountFlag >> 60;
        if (accountActivity == 3 || accountActivity == 2) {
            SharedPrefsHelper.open(context, "sp_config")
                    .putLong3("sp_key_kwai_activity_discount", 0L);
            if (accountActivity == 2) {
                SharedPrefsHelper.open(context, "sp_config")
                        .putBoolean2("sp_key_just_purchase_google_account_success", true);
            }
        }
    }

    /**
     * Blocks the calling thread for the order query and, when it fails, for a further 4000 ms
     * before refreshing voucher info. In both cases loading is hidden before returning; an
     * exception from the sleep or refresh is logged and the result is still false.
     */
    public boolean verifyPurchase(String orderNo) {
        showLoading();
        if (StoreRepository.queryOrder(orderNo)) {
            hideLoading();
            return true;
        } else {
            try {
                Thread.sleep(4000);
                GSUtil.refreshVoucherInfo(context);
            } catch (Exception e) {
                LogUtil2.e("GameBuyOpGoodsPresenter", "run: " + e);
                e.printStackTrace();
            }
            hideLoading();
            return false;
        }
    }

    /**
     * Shows the localized loading text through onMessage. The call is posted, so it can reach the
     * view after the query has already started.
     */
    private void showLoading() {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onMessage(context.getResources().getString(R.string.loading));
                }
            }
        });
    }

    /**
     * Ends the loading state by calling isFastClick on the view, posted to the main thread.
     */
    private void hideLoading() {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.isFastClick();
                }
            }
        });
    }

    /**
     * Quitting the looper discards runnables still waiting in the queue. handler also becomes
     * null, so queryGoogleAccount and onPaySuccess cannot be used after this call.
     */
    public void release() {
        handler.getLooper().quit();
        handler = null;
        callback = null;
    }
}
