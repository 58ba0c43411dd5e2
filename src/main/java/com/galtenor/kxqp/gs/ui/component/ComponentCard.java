/*
 * Callbacks that CardManager drives on each card: fragment lifecycle hooks, a type string for
 * lookup and filtering, a shared disposable container, and removal.
 */
package com.galtenor.kxqp.gs.ui.component;

import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;

public interface ComponentCard {


    void onShow(Fragment invoker);

    void onHide(Fragment invoker);

    String getType();

    void setDisposable(CompositeDisposable disposable);

    void onRefresh3();

    void onRemove();

    void onPause();

    void onResume();

    void onStart();

    void onStop();
}
