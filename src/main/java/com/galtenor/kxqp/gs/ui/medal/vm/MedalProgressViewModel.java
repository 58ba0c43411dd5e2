/*
 * Sends medal wear or take-off requests through WearLoader on the ThreadPool IO executor and
 * publishes each returned WearResult through one shared LiveData. The two entry points differ only
 * in the loader call: toggleWear calls toggleWear by medal id, and toggleWearAt calls changeWear
 * with an index as well.
 */
package com.galtenor.kxqp.gs.ui.medal.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.facade.WearLoader;
import com.galtenor.kxqp.gs.ui.medal.model.WearResult;

/**
 * 修改勋章的佩戴状态
 */
public class MedalProgressViewModel extends AndroidViewModel {
    MutableLiveData<WearResult> wearResult;

    public MedalProgressViewModel(@NonNull Application application) {
        super(application);
        wearResult = new MutableLiveData<>();
    }

    public LiveData<WearResult> getWearResult() {
        return wearResult;
    }

    /**
     * 切换勋章佩戴状态：wearState 为 0 时请求佩戴，否则请求取消佩戴
     */
    public void toggleWear(int medalId, int wearState) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Inverts the current state into the requested one: wearState 0 gives isWear 1,
                // while 1 or any other value gives 0.
                int isWear = wearState ==0 ? 1 : 0;
                WearResult wearResult1 = WearLoader.toggleWear(getApplication(), medalId, isWear);
                // Both methods post to this one LiveData, so an observer cannot tell which call a
                // result came from. After two quick calls, postValue may deliver only the later
                // value.
                wearResult.postValue(wearResult1);
            }
        });
    }


    /**
     * 在指定位置切换勋章佩戴状态：wearState 为 0 时请求佩戴，否则请求取消佩戴
     */
    public void toggleWearAt(int medalId, int index, int wearState) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                int isWear = wearState == 0 ? 1 : 0;
                // Same state mapping as toggleWear, but calls changeWear and passes index along
                // with the medal id.
                WearResult wearResult1 = WearLoader.changeWear(getApplication(), medalId, index, isWear);
                wearResult.postValue(wearResult1);
            }
        });
    }

}
