/*
 * Minimal paging contract of observable page state, observable items and a loadMore trigger,
 * implemented by PageViewModel.
 */
package com.galtenor.kxqp.community.vm.base;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface Pageable<T> {
    public abstract LiveData<Integer> getPageState();
    public abstract LiveData<List<T>> getItems();
    public abstract void loadMore();
}
