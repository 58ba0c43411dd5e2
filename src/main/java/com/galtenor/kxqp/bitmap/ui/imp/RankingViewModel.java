package com.galtenor.kxqp.bitmap.ui.imp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every instance starts its own background-priority HandlerThread in the constructor.
 * workerHandler posts work to that thread.
 */
public class RankingViewModel extends ViewModel {
    /**
     * 页码从0开始
     */
    private int pageIndex = 0;
    private MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    private List<GaltenorAppInfo> appList = new ArrayList<>();
    private Map<String, GaltenorAppInfo.DownloadInfo> appInfoMap = new HashMap<>();
    private int loadedCount = 0;
    private RankingLiveData liveData = new RankingLiveData();
    private Handler workerHandler;

    class RankingLiveData extends MutableLiveData<List<GaltenorAppInfo>> {
        @Override
        protected void onActive() {
            super.onActive();
            Log.d("RankingViewModel", String.format("RankingLiveData/onActive:thread(%s)", Thread.currentThread().getName()));
        }

        @Override
        protected void onInactive() {
            super.onInactive();
        }
    }

    public RankingViewModel() {
        Log.d("RankingViewModel", String.format("RankingViewModel/RankingViewModel:thread(%s)", Thread.currentThread().getName()));
        // The thread must be started before getLooper() returns its looper for the Handler.
        HandlerThread thread = new HandlerThread("RankingViewModel", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        workerHandler = new Handler(thread.getLooper());
    }

}
