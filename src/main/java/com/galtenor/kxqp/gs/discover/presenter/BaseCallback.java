package com.galtenor.kxqp.gs.discover.presenter;

import com.galtenor.kxqp.gs.callback2.ActionCallback;

/**
 * Empty defaults, so subclasses implement only onResult and the hooks they need.
 */
public abstract class BaseCallback<T> implements ActionCallback<T> {
    /**
     * called before the request starts.
     */
    @Override
    public void onStart(){}

    /**
     * called on any error
     *
     * @param msg
     */
    @Override
    public void onError(String msg){}

    /**
     * called after the request completes, on success or error.
     */
    @Override
    public void onFinish(){}
}
