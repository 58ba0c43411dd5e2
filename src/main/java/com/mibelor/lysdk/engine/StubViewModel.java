/*
 * Holds one request session. onHandleIntent parses the intent once, picks an engine by request
 * type and runs it. The view layer observes the engine's result and report LiveData, plus a stream
 * of dialog classes; each dialog's object is stored before its class is posted so
 * getCurrentViewObject finds it.
 */
package com.mibelor.lysdk.engine;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mibelor.lysdk.app.base.CloverViewModel;
import com.mibelor.lysdk.app.vo.CloverObject;
import com.mibelor.lysdk.data.Report;
import com.mibelor.lysdk.task.ApiResponse;
import com.mibelor.lysdk.task.ApiTask;
import com.mibelor.op.support.OurLoginEngine;
import com.mibelor.op.support.OurPayEngine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubViewModel extends CloverViewModel {

    private StubRequest request;
    private Engine engine;
    private MutableLiveData<Class<? extends DialogFragment>> navigationLiveData = new MutableLiveData<>();
    /**
     * Concurrent so postNavigation and getCurrentViewObject can run on different threads; one
     * object per dialog class, and a repeat post replaces it.
     */
    private Map<Class<? extends DialogFragment>, CloverObject> viewObjects = new ConcurrentHashMap<>();

    /**
     * Only the first intent is handled. checkArgs runs before the engine is chosen, and a failed
     * check swaps the chosen engine for a CancelEngine carrying that failure; unknown types get a
     * CancelEngine with no response.
     */
    public void onHandleIntent(Intent intent) {
        if (request != null) {
            Log.d("lysdk", "already handle");
            return;
        }
        request = new StubRequest(intent.getExtras());
        int action = request.getType();
        Log.d("lysdk", "receive action " + action);
        ApiResponse<?> respond = request.checkArgs();
        if (action == StubRequest.TYPE_LOGIN) {
            engine = new OurLoginEngine();
        } else if (action == StubRequest.TYPE_PAY) {
            engine = new OurPayEngine();
        } else if (action == StubRequest.TYPE_DIALOG) {
            engine = new IndulgenceEngine();
        } else {
            engine = new CancelEngine(null);
        }
        if (!(engine instanceof CancelEngine) && !respond.isSuccess()) {
            engine = new CancelEngine(respond);
        }
        engine.setStubViewModel(this);
        ApiTask.executeImmediate(engine);
    }


    public void postNavigation(CloverObject o, Class<? extends DialogFragment> clz) {
        Log.d("lysdk", "postNavigation: " + clz);
        viewObjects.put(clz, o);
        navigationLiveData.postValue(clz);
    }

    public void postNavigation(Class<? extends DialogFragment> clz) {
        postNavigation(new CloverObject(), clz);
    }

    /**
     * engine is set only in onHandleIntent, so these getters and onCleared need that call first.
     */
    public LiveData<? extends ApiResponse<?>> getLiveData() {
        return engine.getLiveData();
    }

    public LiveData<Report> getReportLiveData() {
        return engine.getReportLiveData();
    }

    public StubRequest getRequest() {
        return request;
    }

    public LiveData<Class<? extends DialogFragment>> navigation() {
        return navigationLiveData;
    }

    @Override
    protected void onCleared() {
        Log.d("lysdk", "onCleared");
        super.onCleared();
        engine.dispatchCleared();
    }

    /**
     * {@link #postNavigation(Class)}
     * {@link #postNavigation(CloverObject, Class)}
     */
    public <T extends CloverObject> T getCurrentViewObject(Class<? extends DialogFragment> clz) {
        return (T) viewObjects.get(clz);
    }
}
