/*
 * Sends feedback for OpinionActivity inside a task handed to ThreadPool.io, attaching the zip file
 * when a path is given, and reports the outcome through the activity's SubmitCallback.
 */
package com.galtenor.kxqp.gs.ui.opinion;

import android.text.TextUtils;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OpinionPresenterImpl implements OpinionContract.OpinionPresenter{
    private OpinionContract.SubmitCallback view;

    @Override
    public void initData() {

    }

    private OpinionActivity activity;
    public OpinionPresenterImpl(OpinionActivity activity) {
        this.view = activity;
        this.activity = activity;
    }

    @Override
    public void submit(Map<String, String> params, String fileKey, String filePath) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, File> fileParams = new HashMap<>();
                    // With no path an empty file map is sent, so the feedback goes out as text
                    // fields only.
                    if (!TextUtils.isEmpty(filePath)){
                        File file = new File(filePath);
                        fileParams.put(fileKey, file);
                    }
                    // The activity serves as context, and reportFeedBack's true or false is
                    // forwarded unchanged. Any exception is logged and reported as false, so the
                    // activity still receives a result and can dismiss its loading dialog.
                    boolean ret =  GSUtil.reportFeedBack(activity, params, fileParams);
                    if(ret){
                        view.onResult(true);
                    }else{
                        view.onResult(false);
                    }
                } catch (Exception e) {
                    LogUtil2.d("OpinionPresenter", "sendFeedback e=" + e);
                    e.printStackTrace();
                    view.onResult(false);
                }
            }
        });
    }
}
