/*
 * Draws the QR code for the share screen on its own background HandlerThread. Each createQrCode
 * call queues one job. The job sizes the code from screen density, draws it in a fixed colour and
 * reports loading, ready or failed, and then hide-loading to the view, all from the worker thread.
 * release quits the looper and clears the context and view, and a job reads view afresh before
 * each report.
 */
package com.galtenor.kxqp.gs.ui.nyactivitys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.QrCodeUtil;
import com.galtenor.kxqp.gs.util.DensityUtil;

public class ShareImagePresenter implements ShareImageContract.Presenter {

    private Context context;
    private ShareImageContract.View2 view;
    private Handler workHandler;

    public ShareImagePresenter(Context context, ShareImageContract.View2 view) {
        this.context = context;
        this.view = view;
        // The thread starts here and runs until release quits its looper.
        HandlerThread workThread = new HandlerThread(
                "NewYearShareImagePresenterWork",
                Process.THREAD_PRIORITY_BACKGROUND
        );
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    @Override
    public void initData() {

    }

    @Override
    public void createQrCode(final String link) {
        final Runnable runnable = new Runnable() {
            public void run() {
                LogUtil2.d("NewYearShareImagePresenter", "createQRCode enter link:" + link);
                // view is copied to a local before use because release can clear it from another
                // thread between the check and the call.
                ShareImageContract.View2 startView = view;
                if (startView != null) {
                    startView.showQrLoading();
                }
                try {
                    // 153.5 dp converted to pixels, about 460 px at a density of 3.
                    int qrCodeSize = DensityUtil.dipToPx(context, 153.5f);
                    Bitmap qrBitmap = QrCodeUtil.createQrCodeWithColor(link, qrCodeSize, qrCodeSize, Color.parseColor("#10B8A1"));

                    // A null bitmap reports failure and returns; the finally block still calls
                    // hideQrLoading.
                    if (qrBitmap == null) {
                        if (view != null) {
                            view.onQrFailed();
                        }
                        return;
                    }

                    LogUtil2.d("NewYearShareImagePresenter", "createQRCode result:" + qrBitmap);
                    if (view != null) {
                        // This runs on the worker thread, and the activity moves the bitmap to the
                        // main thread itself.
                        view.onQrReady(qrBitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShareImageContract.View2 failedView = view;
                    if (failedView != null) {
                        failedView.onQrFailed();
                    }
                } finally {
                    // The finally block runs on every path, so each job that reaches the view ends
                    // with hideQrLoading.
                    ShareImageContract.View2 currentView = view;
                    if (currentView != null) {
                        currentView.hideQrLoading();
                    }
                }
            }
        };
        workHandler.post(runnable);
    }

    @Override
    public void release() {
        // Looper.quit discards queued jobs that have not started yet.
        if (workHandler != null) workHandler.getLooper().quit();
        this.context = null;
        this.view = null;
    }

}
