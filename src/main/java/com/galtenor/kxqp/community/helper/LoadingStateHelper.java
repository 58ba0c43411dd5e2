/*
 * Applies integer loading states to a LoadingStateAdapter and optionally to a SwipeRefreshLayout.
 * normalizeState folds null, 2 and 6 into 1. normalizeLiveState writes that folded value back into
 * a LiveData only when it differs.
 */
package com.galtenor.kxqp.community.helper;

import androidx.lifecycle.MutableLiveData;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;

public class LoadingStateHelper {

    /**
     * A null LiveData value is set to 1. Both writes use postValue, so the new value is applied
     * asynchronously, not at once.
     */
    public static void normalizeLiveState(MutableLiveData<Integer> loadingState) {
        if (loadingState == null) {
            return;
        }
        Integer state = loadingState.getValue();
        if (state == null) {
            loadingState.postValue(1);
            return;
        }
        int stateValue = normalizeState(state);
        if (stateValue != state) {
            loadingState.postValue(stateValue);
        }
    }

    public static int normalizeState(Integer state) {
        // Examples: 2 gives 1, 6 gives 1, and 4 stays 4.
        if (state == null || state == 2 || state == 6) {
            return 1;
        }
        return state;
    }

    public static void updateAdapterState(LoadingStateAdapter<?> adapter, int state) {
        // Any value outside 1 to 7 changes nothing.
        switch (state) {
            case 1:
                adapter.showContent();
                break;
            case 2:
                adapter.showRefreshError();
                break;
            case 3:
                adapter.showLoadMoreCompleted();
                break;
            case 4:
                adapter.showLoadMoreError();
                break;
            case 5:
            case 7:
                adapter.showNoMoreData();
                break;
            case 6:
                adapter.showEmpty();
                break;
        }
    }

    public static void updateLoadState(SwipeRefreshLayout swipeRefreshLayout, LoadingStateAdapter<?> adapter, int state) {
        // Same adapter mapping as updateAdapterState, except that states 1, 2, 6 and 7 also stop
        // the refresh spinner. States 3, 4 and 5 leave it as it is.
        switch (state) {
            case 6:
                swipeRefreshLayout.setRefreshing(false);
                adapter.showEmpty();
                break;
            case 2:
                swipeRefreshLayout.setRefreshing(false);
                adapter.showRefreshError();
                break;
            case 1:
                swipeRefreshLayout.setRefreshing(false);
                adapter.showContent();
                break;
            case 3:
                adapter.showLoadMoreCompleted();
                break;
            case 4:
                adapter.showLoadMoreError();
                break;
            case 7:
                swipeRefreshLayout.setRefreshing(false);
                adapter.showNoMoreData();
                break;
            case 5:
                adapter.showNoMoreData();
                break;
        }
    }
}
