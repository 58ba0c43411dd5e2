/*
 * Presenter for the purchase screen. Each load method runs its work through ThreadPool.io. A code
 * of 1 marks success, and the data is then handed to View2 from that worker thread. Any other code
 * shows the response message as a toast, posted through a Handler on the main looper.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.task.model.BuyGoogleAccountSupportPayResult;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.task.model.YLBuyStatusResult;
import com.galtenor.kxqp.task.store.StoreRepository;
import com.galtenor.kxqp.task.store.XorCodec;

import java.util.Map;

public class BuyGAccountPresenter implements BuyGAccountContract.Presenter{
    private Context context;
    private BuyGAccountContract.View2 view;
    private Handler handler;

    public BuyGAccountPresenter(Context context, BuyGAccountContract.View2 view){
        this.context = context;
        this.view = view;
        // Bound to the main looper so toasts raised from worker threads run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void loadGAccount(Map<String, String> paramMap) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Two separate requests: the account info and a JSON list fetched with the same
                // parameters. Both must succeed before the combined bean is built.
                GGAccBean ggAccBean = GSUtil.getGoogleAccountInfo(context, paramMap);
                String json = GSUtil.getGoogleAccount(context,1, paramMap);
                if (ggAccBean == null || TextUtils.isEmpty(json)){
                    // A missing info bean or an empty JSON string is reported as
                    // showAccountAllowed with two nulls and ends the load.
                    view.showAccountAllowed(null, null);
                    return;
                }
                // The amount is stored as a string only when it is positive; zero or a negative
                // value leaves any earlier stored value in place.
                if(ggAccBean.getMoney() > 0) {
                    SharedPrefsHelper.open(context, "sp_total_info").putString3("GOOGLE_ACCOUNT_VALUE", String.valueOf(ggAccBean.getMoney()));
                }
                // The combined bean is built from the JSON together with the info bean fetched
                // just above.
                GAccountCombineBean combineBean  = JsonUtil.parseCombineBean(json, ggAccBean);
                boolean allow = ggAccBean.isAllow();
                LogUtil2.d("GAccountPresenter", "" + ggAccBean);
                // isAllow decides which of the two view callbacks receives both beans.
                if (allow) {
                    view.showAccountDenied(ggAccBean, combineBean);
                } else {
                    view.showAccountAllowed(ggAccBean, combineBean);
                }
            }
        });
    }

    @Override
    public void queryOrderStatus(String orderId, int type) {
        LogUtil2.d("GAccountPresenter", "run queryOderStatus: merOrderId:" + orderId);
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<YLBuyStatusResult> statusResult
                        = StoreRepository.getInstance(context).queryGoogleAccountBuyStatus(context, orderId, type);
                // On success the view is checked for null, but the response object is read
                // directly.
                if (statusResult.code == 1) {
                    if (view != null) {
                        view.showOrderStatus(statusResult.data);
                    }
                }else {
                    // Toasts need the UI thread, so only the failure path goes through the
                    // handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            XorCodec.showToast(context, statusResult.msg);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loadSupportPayList() {
        LogUtil2.d("GAccountPresenter", "run getSupportPayList");
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // This request takes no parameters from the caller.
                ResponseData<BuyGoogleAccountSupportPayResult> buyGoogleAccResult
                        = StoreRepository.getInstance(context).queryGoogleAccountBuySupportPayList();
                if (buyGoogleAccResult.code == 1) {
                    if (view != null) {
                        view.showSupportPayList(buyGoogleAccResult.data);
                    }
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            XorCodec.showToast(context, buyGoogleAccResult.msg);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initData() {

    }
}
