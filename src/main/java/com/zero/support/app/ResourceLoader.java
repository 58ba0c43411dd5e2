/*
 * Abstract holder of loading state: a result Observable, a SerialExecutor built with 1, and flags
 * that mark the first load and a load in progress.
 */
package com.zero.support.app;

import com.zero.support.core.observable.Observable;
import com.zero.support.core.task.SerialExecutor;

import java.util.concurrent.Executor;

public abstract class ResourceLoader<Param, T> {
    private final Observable<Object> results = new Observable<>();
    private final Executor executor = new SerialExecutor(1);
    private boolean firstLoad = true;
    private boolean loading = false;

}
