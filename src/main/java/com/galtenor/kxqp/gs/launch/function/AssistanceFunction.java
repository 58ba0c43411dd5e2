/*
 * Gates a launch on a storage-access prompt for the helper package when the game is installed on
 * external storage. For an external install, the first launch always passes and clears the
 * first-time flag. A later launch passes only if tryShowAssistanceDialog returns false; when it
 * returns true, nothing is emitted and the chain stops here. Internal installs pass at once.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.DownloadPrefs;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.MainHelper;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

/**
 * 应用安装在sd卡上时，除首次启动外提示辅助包访问存储权限
 */
public class AssistanceFunction implements Function<Request2, ObservableSource<Request2>> {
    @Override
    public ObservableSource<Request2> apply(Request2 request) throws Exception {
        Log.d("AssistanceFunction", "AssistanceFunction/apply() called with: thread = 【" + Thread.currentThread() + "】, request = 【" + request + "】");
        return new ObservableSource<Request2>() {
            @Override
            public void subscribe(Observer<? super Request2> observer) {
                GaltenorAppInfo appInfo = request.getAppInfo();
                boolean inSDCard = GamePluginUtils.isInstallPositionExternal(request.getActivity(), appInfo.getAppPackageName(), appInfo.getUid());
                if (inSDCard) {
                    DownloadPrefs prefs = DownloadPrefs.getInstance(request.getActivity());
                    boolean firstTime = prefs.getBoolean("sp_key_first_time_open_window", true);
                    // The short-circuit keeps the dialog from being tried on the first run.
                    // Example: firstTime is true, so the request is emitted and false is stored;
                    // on the next launch the dialog shows and returns true, so nothing is emitted.
                    if (firstTime || !MainHelper.tryShowAssistanceDialog((FragmentActivity) request.getActivity(), false)) {
                        prefs.putBoolean("sp_key_first_time_open_window", false);
                        observer.onNext(request);
                    }
                } else {
                    observer.onNext(request);
                }
            }
        };
    }
}
