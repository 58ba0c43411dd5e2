package com.mibelor.lysdk.app.base;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mibelor.lysdk.LYSdk;

/**
 * Base of the SDK's view models (the stub screen's {@link com.mibelor.lysdk.engine.StubViewModel}):
 * the loading text an engine shows while it works (null once dismissed) and the last error it
 * reports. Engines post them from any thread.
 */
public class CloverViewModel extends ViewModel {
    private final MutableLiveData<String> loading = new MutableLiveData<>();
    private final SingleLiveEvent<String> error = new SingleLiveEvent<>();

    public void postLoading(int textRes) {
        loading.postValue(LYSdk.getApplication().getString(textRes));
    }

    public void postDismiss() {
        loading.postValue(null);
    }

    public void postError(int textRes) {
        postError(LYSdk.getApplication().getString(textRes));
    }

    public void postError(String message) {
        loading.postValue(null);
        error.postValue(message);
    }

    public LiveData<String> loading() {
        return loading;
    }

    public LiveData<String> error() {
        return error;
    }
}
