/*
 * Presents a replaceable TaskSource behind fixed state and result observables, so observers keep
 * one subscription while the underlying source is swapped. refresh asks the subclass for a new
 * source through createSource, detaches the old one and forwards the new one's states and results.
 * fetch refreshes only when no successful response is held.
 */
package com.zero.support.core.task;

import com.zero.support.core.observable.Observable;

public abstract class SourcedTask<T> implements TaskSource<T>
{
    private TaskSource<T> source;

    private final Observable<TaskState> stateObservable = new Observable<>();
    private final Observable<Response<T>> resultObservable = new Observable<>();

    public SourcedTask()
    {

    }

    @Override
    public Observable<TaskState> getStates()
    {
        return stateObservable;
    }

    @Override
    public Observable<Response<T>> getResults()
    {
        return resultObservable;
    }

    /**
     * 获取结果，若尚未成功加载则刷新
     *
     * @return 结果监听者
     */
    public final Observable<Response<T>> fetch()
    {
        Response<T> response = resultObservable.getValue();
        // A null or failed response triggers refresh; a successful one returns the current
        // observable unchanged.
        if (response == null || !response.isSuccess())
        {
            refresh();
        }
        return resultObservable;
    }


    /**
     * 刷新
     */
    void refresh()
    {
        attach(createSource());
    }

    /**
     * 是否已经加载完成
     *
     * @return 是否已经加载完成
     */
    public boolean isLoaded()
    {
        Response<T> response = resultObservable.getValue();
        return response != null && response.isSuccess();
    }

    /**
     * Detach
     */
    public void detach()
    {
        if (source != null)
        {
            stateObservable.removeSource(source.getStates());
            resultObservable.removeSource(source.getResults());
        }
        stateObservable.reset();
        resultObservable.reset();
    }

    /**
     * Attach Task
     *
     * @param source 任务
     */
    private synchronized void attach(TaskSource<T> source)
    {
        detach();

        // A null source leaves both observables with nothing forwarded.
        if (source == null)
        {
            return;
        }
        this.source = source;
        stateObservable.addSource(source.getStates());
        resultObservable.addSource(source.getResults());
    }

    /**
     * 获取数据
     *
     * @return 数据
     */
    public synchronized T getValue()
    {
        // Assumes a response has already arrived; with none, getValue() on the observable has no
        // response to read data from.
        return resultObservable.getValue().getData();
    }

    /**
     * 创建数据源
     *
     * @return 数据源
     */
    protected abstract TaskSource<T> createSource();

}
