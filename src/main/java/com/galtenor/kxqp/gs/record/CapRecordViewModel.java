/*
 * Loads captured media of one ResourceType from MediaRepository on an IO thread and exposes the
 * list as LiveData. Each loadByType call replaces the published list, and observers receive it on
 * the main thread through postValue.
 */
package com.galtenor.kxqp.gs.record;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.gs.discover.model.MediaResource;
import com.galtenor.kxqp.gs.discover.model.ResourceType;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.List;

public class CapRecordViewModel extends AndroidViewModel {
    private MediaRepository repository;
    private MutableLiveData<List<MediaResource>> mediaList = new MutableLiveData<>();

    public CapRecordViewModel(@NonNull Application application) {
        super(application);
        repository = new MediaRepository(application);
    }

    public void loadByType(ResourceType type) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                List<MediaResource> list = repository.queryByType(type);
                // postValue is required because this runs off the main thread. If calls overlap,
                // whichever query finishes last wins.
                CapRecordViewModel.this.mediaList.postValue(list);
            }
        });
    }

    public LiveData<List<MediaResource>> getMediaList() {
        return mediaList;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
