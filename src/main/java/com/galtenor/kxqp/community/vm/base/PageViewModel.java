/*
 * Base for paged lists. A repository loads each page on the IO pool, items holds the accumulated
 * list, and pageState holds the code from repository.resolveState. refresh replaces the list and
 * loadMore appends to it. Subclasses create the repository in initRepository, which the
 * constructor calls.
 */
package com.galtenor.kxqp.community.vm.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.repository.paging.PageRepository;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.ArrayList;
import java.util.List;

public abstract class PageViewModel<T> extends AndroidViewModel implements Pageable<T> {

    // 翻页状态
    protected final MutableLiveData<Integer> pageState = new MutableLiveData<>();
    // 数据
    protected final MutableLiveData<List<T>> items = new MutableLiveData<>();

    protected PageRepository<T> repository;

    public PageViewModel(Application application) {
        super(application);
        // Called before subclass field initializers run, so implementations may only assign
        // repository.
        initRepository();
    }

    protected abstract void initRepository();

    @Override
    public LiveData<Integer> getPageState() {
        return pageState;
    }

    @Override
    public LiveData<List<T>> getItems() {
        return items;
    }

    public void refresh() {
        loadPage(true);
    }

    @Override
    public void loadMore() {
        loadPage(false);
    }

    protected void loadPage(boolean refresh) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null page leaves items untouched and posts a state computed with success
                    // false and count 0.
                    List<T> list = repository.load(refresh);
                    if (list == null) {
                        pageState.postValue(repository.resolveState(refresh, false, 0));
                        return;
                    }
                    // Reading and replacing items happens on the main thread, so an append starts
                    // from the value last set there; 20 current items plus a page of 10 gives a
                    // new list of 30.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            List<T> value = items.getValue();
                            if (refresh || value == null) {
                                items.setValue(list);
                            } else {
                                // Appends into a copy of the current list on the main thread.
                                List<T> merged = new ArrayList<>(value);
                                merged.addAll(list);
                                items.setValue(merged);
                            }
                        }
                    });
                    pageState.postValue(repository.resolveState(refresh, true, list.size()));
                } catch (Exception e) {
                    Log.e("http", "run: " + e);
                    e.printStackTrace();
                    Log.e("http", "run: =====");
                    pageState.postValue(repository.resolveState(refresh, false, 0));
                }
            }
        });
    }

    public int getTotal(){
        // Returns 0 when no repository has been created.
        return repository != null ? repository.getTotal() : 0;
    }
}
