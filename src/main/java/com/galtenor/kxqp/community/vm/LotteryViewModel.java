/*
 * Drives a lottery screen. fetchCoupon loads the coupon, whose lotteryNum is the count a draw is
 * checked against. drawLottery checks that count locally, requests a draw, then copies the new
 * counts into the coupon before publishing the result. message holds a wait text while a request
 * runs and is cleared in every finally block. Failures that are not shortages end in a server-busy
 * toast. drawLottery calls setValue before queuing its work, so it has to be called on the main
 * thread.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.LotteryCoupon;
import com.galtenor.kxqp.community.model.entity.LotteryResult;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;

public class LotteryViewModel extends AndroidViewModel {

    /**
     * Holds the wait text during a request and null otherwise.
     */
    private final MutableLiveData<String> message = new MutableLiveData<>();
    /**
     * Posted with 3 whenever a draw is refused for lack of coupons, whether by the local check or
     * by a server code 3.
     */
    private final ZmLiveData<Integer> insufficientEvent = new ZmLiveData<>();
    private final MutableLiveData<LotteryResult> lotteryResult = new MutableLiveData<>();
    private final MutableLiveData<LotteryCoupon> coupon = new MutableLiveData<>();

    public LotteryViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<String> getMessage() {
        return message;
    }

    public LiveData<Integer> getInsufficientEvent() {
        return insufficientEvent;
    }

    public LiveData<LotteryResult> getLotteryResult() {
        return lotteryResult;
    }

    public LiveData<LotteryCoupon> getCoupon() {
        return coupon;
    }

    /**
     * Treats a missing coupon as 0 remaining, so with no coupon loaded every positive num is
     * insufficient. With lotteryNum 5, num 10 posts 3 and returns true, while num 5 passes.
     */
    private boolean checkInsufficient(int num) {
        LotteryCoupon tmp = coupon.getValue();
        int rem = tmp == null ? 0 : tmp.lotteryNum;
        if (num > rem) {
            insufficientEvent.postValue(3);
            return true;
        } else {
            return false;
        }
    }

    public void fetchCoupon() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                message.postValue(ResourceUtil2.getStringByName(getApplication(), "account_please_wait_a_moment"));
                try {
                    ResponseData<? extends LotteryCoupon> couponRep = CommunitySource.fetchAuthorInfo(getApplication());
                    // Only code 1 counts. Returning here still runs finally, which clears message,
                    // but skips the toast.
                    if (couponRep != null && couponRep.code == 1) {
                        coupon.postValue(couponRep.data);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("LotteryViewModel", "fetchCoupon: " + e.getMessage());
                } finally {
                    message.postValue(null);
                }
                // Reached on a null response, any other code, or an exception.
                ToastUtil.showToast(getApplication(), ResourceUtil2.getStringByName(getApplication(), "server_busy"));
            }
        });
    }

    /**
     * Counts of zero or below are ignored without any event. The local check uses the last loaded
     * coupon, and the server can still refuse with code 3.
     */
    public void drawLottery(int num) {
        if (num <= 0 || checkInsufficient(num)) {
            return;
        }
        // Set before the task is queued so the wait text is in place at once.
        message.setValue(ResourceUtil2.getStringByName(getApplication(), "account_please_wait_a_moment"));
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseData<LotteryResult> rep = CommunitySource.drawLottery(getApplication(), num);
                    if (rep != null) {
                        if (rep.code == 1) {
                            // coupon变化之后，lotteryResult才变化
                            updateCoupon(rep.data);
                            lotteryResult.postValue(rep.data);
                            return;
                        } else if (rep.code == 3) {
                            // A server-side shortage is reported the same way as the local check
                            // and skips the toast.
                            insufficientEvent.postValue(3);
                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.e("LotteryViewModel", "drawLottery: " + e.getMessage());
                } finally {
                    message.postValue(null);
                }
                ToastUtil.showToast(getApplication(), ResourceUtil2.getStringByName(getApplication(), "server_busy"));
            }
        });
    }

    /**
     * Copies only lotteryNum and lotteryRemain from the draw result into the current coupon
     * object, editing it in place and reposting the same instance. A new LotteryCoupon is used if
     * none is loaded, and a null result changes nothing.
     */
    private void updateCoupon(@Nullable LotteryCoupon data) {
        if (data == null) {
            return;
        }
        LotteryCoupon tmp = coupon.getValue();
        if (tmp == null) {
            tmp = new LotteryCoupon();
        }
        tmp.lotteryNum = data.lotteryNum;
        tmp.lotteryRemain = data.lotteryRemain;
        coupon.postValue(tmp);
    }
}
