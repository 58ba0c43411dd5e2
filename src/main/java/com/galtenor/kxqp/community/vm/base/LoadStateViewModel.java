/*
 * Base for screens backed by a single request. loadData runs the subclass's requestData on the IO
 * pool, then posts the payload and a state code. The code is 1 when data is present, 6 when the
 * request succeeded but returned null or an empty list, and 2 on failure or exception.
 */
package com.galtenor.kxqp.community.vm.base;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.List;

public abstract class LoadStateViewModel<T> extends AndroidViewModel {

    // 加载状态
    protected final MutableLiveData<Integer> loadState = new MutableLiveData<>();
    // 数据
    protected final MutableLiveData<T> data = new MutableLiveData<>();

    public LoadStateViewModel(Application application) {
        super(application);
    }

    public LiveData<Integer> getLoadState() {
        return loadState;
    }

    public LiveData<T> getData() {
        return data;
    }

    public void loadData() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseData<T> responseData = requestData();
                    Integer state;
                    // On success data is always posted, even when it is null.
                    if(responseData != null && responseData.code == 1){
                        T value = responseData.data;
                        state = null;
                        data.postValue(value);
                        if(value != null){
                            // A List counts as data only when non-empty, while any other non-null
                            // value counts; an empty list gives 6 and a non-null object gives 1.
                            if(value instanceof List) {
                                if(!((List) value).isEmpty()) {
                                    state = 1;
                                }
                            }else {
                                state = 1;
                            }
                        }
                        if (state == null) {
                            // 6：无数据
                            state = 6;
                        }
                    }else{
                        // Failure clears data and returns early so the state 2 is not overwritten
                        // below.
                        loadState.postValue(2);
                        data.postValue(null);
                        return;
                    }
                    loadState.postValue(state);
                } catch (Exception e) {
                    Log.e("LoadStateViewModel", "queryData: " + e.getMessage());
                    e.printStackTrace();
                    // Any exception, including one from requestData, is handled like a failed
                    // response.
                    data.postValue(null);
                    loadState.postValue(2);
                }
            }
        });
    }

    /**
     * Called on an IO thread; a null return or a non-1 code is treated as failure.
     */
    protected abstract ResponseData<T> requestData();

}
