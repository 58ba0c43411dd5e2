package com.galtenor.kxqp.gs.newappstore.livedata;

import android.util.Log;

import androidx.lifecycle.LiveData;

import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.List;

/**
 * Holds the bought-app list; nothing in this class sets a value, so observers receive only what is
 * set from outside.
 */
public class BuyAppLiveData extends LiveData<List<AppBuyBean>> {
    @Override
    protected void onActive() {
        super.onActive();
        // LiveData calls onActive on the main thread when the first observer becomes active.
        Log.d("BuyAppLiveData", String.format("BuyAppLiveData/onActive:thread(%s)", Thread.currentThread().getName()));
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    protected void onInactive() {
        super.onInactive();
    }


}
