/*
 * Paged variant whose in-flight loads can be invalidated. Each task captures the version when it
 * starts and drops its result, success or failure, if bumpVersion has run since. Unlike the base
 * class, merging happens on the IO thread and results are published with postValue.
 */
package com.galtenor.kxqp.community.vm.base;

import android.app.Application;

import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public abstract class VersionPageViewModel<T> extends PageViewModel<T> {

    protected final AtomicLong version = new AtomicLong();

    public VersionPageViewModel(Application application) {
        super(application);
    }

    public void bumpVersion(){
        version.incrementAndGet();
    }

    @Override
    public void loadPage(final boolean refresh) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // For example, if the task captures 3 and bumpVersion raises the version to 4
                // during the load, the page and its state are never posted.
                long v = version.get();
                try {
                    List<T> list = repository.load(refresh);
                    if(v != version.get()){
                       return;
                    }
                    if (list == null) {
                        pageState.postValue(repository.resolveState(refresh, false, 0));
                        return;
                    }
                    // Reads the current items from the IO thread and posts a new merged list
                    // rather than changing the existing one.
                    List<T> value = items.getValue();
                    if (refresh || value == null) {
                        items.postValue(list);
                    } else {
                        List<T> merged = new ArrayList<>(value);
                        merged.addAll(list);
                        items.postValue(merged);
                    }
                    pageState.postValue(repository.resolveState(refresh, true, list.size()));
                } catch (Exception e) {
                    // A failure from an outdated load is also dropped without posting any state.
                    if(v != version.get()){
                        return;
                    }
                    pageState.postValue(repository.resolveState(refresh, false, 0));
                }
            }
        });
    }
}
