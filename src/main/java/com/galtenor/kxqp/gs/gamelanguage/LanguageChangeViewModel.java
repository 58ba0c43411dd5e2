/*
 * Runs language lookups, downloads and resets on a background HandlerThread owned by this
 * ViewModel. init must be called before any task is posted, because the tasks read context,
 * dataSource and repository. Remote lookup results reach observers through resultLiveData, while
 * the LanguagePackageInfo stream comes straight from the repository.
 */
package com.galtenor.kxqp.gs.gamelanguage;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galtenor.kxqp.bean.LanguagePackageInfo;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.repository.AppRepository;

public class LanguageChangeViewModel extends ViewModel {

    private LanguageChangeRepository dataSource;

    private final MutableLiveData<ResponseData<ResponseRemoteAppLanguageInfo>> resultLiveData = new MutableLiveData<>();

    private Context context;
    private AppRepository repository;

    private Handler handler;

    public LanguageChangeViewModel() {
        // There is one thread per ViewModel instance. Posted tasks run one at a time, in the order
        // they were posted.
        HandlerThread thread = new HandlerThread("MainViewModel", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void init(Context context, LanguageChangeRepository dataSource, AppRepository repository) {
        this.context = context;
        this.dataSource = dataSource;
        this.repository = repository;
    }

    public LiveData<LanguagePackageInfo> getLanguagePackageInfo(String pkg) {
        return repository.observeLanguagePackageInfo(pkg);
    }

    public LiveData<ResponseData<ResponseRemoteAppLanguageInfo>> getLanguageResult() {
        return resultLiveData;
    }

    public void saveLanguageSelection(final String packageName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the application context is passed on, so the manager does not keep the
                // caller's context.
                LanguageExchangeManager.getInstance(context.getApplicationContext()).resetLanguage(packageName);
            }
        });
    }

    public void loadRemoteLanguage(final String packageName, final boolean online) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // postValue is required here because the task runs off the main thread. If several
                // results arrive quickly, observers may see only the latest one.
                resultLiveData.postValue(dataSource.getLanguageInfo(online, packageName, false));
            }
        });
    }

    public void saveRemoteLanguage(final ResponseRemoteAppLanguageInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LanguageExchangeManager.getInstance(context.getApplicationContext()).downloadLanguage(info);
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // quitSafely lets tasks that are already due finish, then stops the thread. Tasks posted
        // after this are never run.
        handler.getLooper().quitSafely();
    }
}
