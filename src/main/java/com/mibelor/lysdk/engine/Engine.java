/*
 * Base for one task that publishes its result three ways: to a LiveData for observers, into a
 * stored field, and by opening a ConditionVariable so threads blocked in getValue wake up. Each
 * instance registers with the event bus when constructed, and dispatchCleared unregisters it
 * before calling onCleared. Subclasses do their work in run and reach the request through the
 * StubViewModel given to setStubViewModel. Flows they cannot handle go to an upgrade dialog whose
 * negative button publishes the held response.
 */
package com.mibelor.lysdk.engine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.ConditionVariable;
import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mibelor.lysdk.R;
import com.mibelor.lysdk.app.base.HintFragment;
import com.mibelor.lysdk.app.vo.DialogObject;
import com.mibelor.lysdk.data.Report;
import com.mibelor.lysdk.router.EventBus;
import com.mibelor.lysdk.task.ApiResponse;

/**
 * 用于处理一项任务
 *
 * @param <T> 任务执行结果类型
 */
public abstract class Engine<T> implements Runnable {
    protected static final String TAG = "lysdk";
    private MutableLiveData<ApiResponse<?>> liveData = new MutableLiveData<>();
    private MutableLiveData<Report> reportLiveData = new MutableLiveData<>();
    private StubViewModel stubViewModel;

    private ApiResponse<T> value;
    /**
     * Starts closed and is opened by setValue. Nothing here closes it again, so after the first
     * result every getValue returns at once, and later setValue calls only replace the stored
     * value.
     */
    private ConditionVariable valueReady = new ConditionVariable();

    public Engine() {
        Log.d(TAG, "register");
        EventBus.get().register(this);
    }

    protected void setStubViewModel(StubViewModel stubViewModel) {
        this.stubViewModel = stubViewModel;
    }

    final public void dispatchCleared() {
        Log.d(TAG, "unregister");
        EventBus.get().unregister(this);
        onCleared();
    }

    final public void execute() {
        run();
    }

    public LiveData<ApiResponse<?>> getLiveData() {
        return liveData;
    }

    public LiveData<Report> getReportLiveData() {
        return reportLiveData;
    }

    public StubViewModel getStubViewModel() {
        return stubViewModel;
    }

    public StubRequest getStubRequest() {
        // Throws NullPointerException if setStubViewModel has not been called yet.
        return stubViewModel.getRequest();
    }

    @CallSuper
    public void postValue(ApiResponse<T> response) {
        setValue(response);
    }

    public void postReportValue(Report report) {
        reportLiveData.postValue(report);
    }

    protected void onCleared() {

    }

    /**
     * 当某一流程（如登录）碰到系统无法识别或应对的操作，则提示更新版本来解决。
     *
     * @param response 错误信息
     */
    public void reportUnknownOperation(ApiResponse<T> response) {
        getStubViewModel().postNavigation(new UpgradeObject(response), UpgradeFragment.class);
    }

    void setValue(ApiResponse<T> value) {
        // MutableLiveData.postValue may be called from any thread and delivers on the main thread;
        // two results set in quick succession can reach observers as only the later one.
        liveData.postValue(value);
        this.value = value;
        valueReady.open();
    }

    public ApiResponse<T> getValue() {
        // Blocks the calling thread until setValue has run at least once, so calling this on the
        // main thread before a result exists stalls the UI.
        valueReady.block();
        return value;
    }

    /**
     * 引导升级界面
     */
    public static class UpgradeFragment extends HintFragment {

    }

    public class UpgradeObject extends DialogObject {
        ApiResponse<T> result;

        public UpgradeObject(ApiResponse<T> response) {
            super(R.string.lysdk_hint, R.string.lysdk_state_not_support);
            // A code of 1 keeps the default string-resource message; any other code replaces it
            // with the response's code and message.
            if (response.getCode() != 1) {
                setMessage("code：" + response.getCode() + ", message：" + response.getMessage());
            }
            this.result = response;
            setEnableNegative(true);
        }

        @Override
        public void onClick(Dialog dialog, int which) {
            // Declining publishes the held response and releases getValue waiters. Any other
            // button only opens the download page with ACTION_VIEW and publishes nothing.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
                setValue(result);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://m.appstore.example/download"));
                dialog.getContext().startActivity(intent);
            }
        }
    }
}
