/*
 * Builds a square, tinted QR-code bitmap on a dedicated background HandlerThread and reports each
 * build to the view as before, then success or failure, then complete. The view field is volatile
 * and is copied into locals because release() may clear it from another thread while a build is
 * running. release() also quits the worker's looper, after which posted builds are not run.
 */
package com.galtenor.kxqp.gs.ui.nyactivitys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.QrCodeUtil;
import com.galtenor.kxqp.util.DensityUtil;

public class NewYearShareImagePresenter implements NewYearShareImageContract.Presenter {


    private Context mContext;
    private volatile NewYearShareImageContract.View mView;
    private Handler mWorkHander;

    public NewYearShareImagePresenter(Context context, NewYearShareImageContract.View view){
        this.mContext = context;
        this.mView = view;
        // There is one worker thread per presenter; builds queue on its looper and run one at a
        // time in the order they were posted.
        HandlerThread workHandlerThread = new HandlerThread("NewYearShareImagePresenterWork", Process.THREAD_PRIORITY_BACKGROUND);
        workHandlerThread.start();
        mWorkHander = new Handler(workHandlerThread.getLooper());
    }

    @Override
    public void initData() {

    }

    @Override
    public void createQRCode(final String qrCodeContent){

        mWorkHander.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("NewYearShareImagePresenter", "createQRCode enter link:" + qrCodeContent);
                NewYearShareImageContract.View startView = mView;
                if(startView != null){
                    // Every view callback in this runnable runs on the worker thread, not the UI
                    // thread.
                    startView.onCreateQRCodeBefore();
                }

                try{
                    // 153.5 dp converted to pixels sets both the width and the height of the code.
                    int seperate = DensityUtil.dip2px(mContext, 153.5f);
                    Bitmap bitmap = QrCodeUtil.createQrCodeWithColor(qrCodeContent, seperate, seperate, Color.parseColor("#10B8A1"));

                    if(bitmap == null){
                        if(mView != null){
                            mView.onCreateQRCodeFailure();
                        }
                    }else{
                        LogUtil.d("NewYearShareImagePresenter", "createQRCode result:" + bitmap);
                        if(mView != null){
                            mView.onCreateQRCodeSuccess(bitmap);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    NewYearShareImageContract.View failedView = mView;
                    if(failedView != null){
                        failedView.onCreateQRCodeFailure();
                    }
                }finally {
                    // Because this is a finally block, complete follows every build, whether it
                    // succeeded, returned null or threw.
                    NewYearShareImageContract.View view = mView;
                    if(view != null){
                        view.onCreateQRCodeComplete();
                    }
                }

            }
        });

    }

    @Override
    public void release() {
        if(mWorkHander != null){
            // Quitting the looper ends the worker thread and drops any builds still queued.
            mWorkHander.getLooper().quit();
        }
        mContext = null;
        mView = null;
    }
}
