/*
 * Fetches mall data through MallLoader on the ThreadPool IO executor and publishes it through one
 * LiveData that callers observe via getMall. Response code 1 counts as success. Any other code
 * leaves the LiveData unchanged and shows a toast instead.
 */
package com.galtenor.kxqp.gs.ui.medal.vm;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.facade.MallLoader;
import com.galtenor.kxqp.gs.ui.medal.model.MallResult;
import com.galtenor.kxqp.util.ToastUtil;

/**
 * 商城信息
 */
public class MallViewModel extends AndroidViewModel {
    MutableLiveData<MallResult> mall;

    public MallViewModel(@NonNull Application application) {
        super(application);
        mall = new MutableLiveData<>();
    }

    /**
     * 商城数据
     */
    public LiveData<MallResult> getMall() {
        return mall;
    }

    public void loadMall() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData responseData = MallLoader.getMallInfo(getApplication());
                // On success the payload is posted through a raw cast with no type check, so it
                // must already be a MallResult or null. On failure the server message, or a fixed
                // fallback text when that is empty, is toasted.
                if (responseData.code == 1) {
                    ((MutableLiveData) mall).postValue(responseData.data);
                } else {
                    String msg = TextUtils.isEmpty(responseData.msg) ? "获取数据失败" : responseData.msg;
                    ToastUtil.show(getApplication(), msg);
                }
            }
        });
    }

}
