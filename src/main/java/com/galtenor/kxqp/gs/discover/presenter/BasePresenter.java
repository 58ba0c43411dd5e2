/*
 * Base presenter that pairs a main-thread handler with a private worker thread. Requests run on
 * the worker, and their results come back on the main thread in a fixed callback order. release
 * ends the worker and drops the context.
 */
package com.galtenor.kxqp.gs.discover.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class BasePresenter implements com.galtenor.kxqp.gs.base.BasePresenter {

    /**
     * Uses the simple name of the runtime subclass.
     */
    public String tag = getClass().getSimpleName();
    protected Context context;

    /**
     * handler for ui updating.
     */
    protected Handler mainHandler;
    /**
     * handler for background work.
     */
    protected Handler workerHandler;

    /**
     * Starts a new worker thread for each presenter; it keeps running until release quits its
     * looper.
     */
    public BasePresenter(Context context) {
        this.context = context;

        HandlerThread workerThread = new HandlerThread("BaseUIPresenter", Process.THREAD_PRIORITY_DEFAULT);
        workerThread.start();
        mainHandler = new Handler(Looper.getMainLooper());
        workerHandler = new Handler(workerThread.getLooper());
    }


    @Override
    public void initData() {

    }


    @Override
    public void release() {
        // quit discards queued worker tasks; once the looper is gone, later posts to workerHandler
        // are refused and their tasks never run.
        workerHandler.getLooper().quit();
        context = null;
    }


    /**
     * posts a task to the worker thread
     */
    protected void postToWorker(Runnable r) {
        workerHandler.post(r);
    }

    /**
     * runs the request on the worker thread and delivers the result to the callback on the main thread
     */
    protected <T> void requestData(final DataRequest<T> request, final ActionCallback<T> callback) {
        // All three callbacks go through mainHandler, so they run in posting order: onStart, then
        // onResult or onError, then onFinish.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                ResponseData<T> data = request.request();
                // Success means a non-null answer whose code equals getSuccessCode, which is 0
                // unless a subclass overrides it; a code of 1, for example, goes to onError with
                // the server's msg.
                if (data != null && data.code == getSuccessCode()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(data.data);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // After release the context is null, so the error is not delivered.
                            if(context!=null){
                                callback.onError(data == null ? ResourceUtil2.getString(context,"server_busy") : data.msg);
                            }
                        }
                    });
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish();
                    }
                });
            }
        });
    }

    protected int getSuccessCode(){
        return 0;
    }
}
