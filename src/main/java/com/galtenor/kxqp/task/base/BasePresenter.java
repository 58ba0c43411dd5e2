/*
 * Holds the view and context that a page attaches and hands them out through getters until
 * detachView clears both.
 */
package com.galtenor.kxqp.task.base;

import android.content.Context;

import com.galtenor.kxqp.task.callback.TaskCallback;

/**
 * presenter 基类，持有 view 与 context，detachView 时释放
 */

public class BasePresenter<V extends TaskCallback> {

    public final String tag = getClass().getSimpleName();
    private V view;
    private Context context;

    public BasePresenter(Context context) {
        this.context = context;
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        // After this call getView and getContext return null, so any work that finishes later must
        // check for null.
        view = null;
        context = null;
    }

    public Context getContext() {
        return context;
    }

    public V getView() {
        return view;
    }
}
