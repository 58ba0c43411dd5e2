/*
 * Converts the base task's numbered states and progress into TaskState snapshots that go to
 * stateObservable and to onState. One mutable TaskState accumulates status, progress and, once
 * finished, the response, and each change publishes a new copy so observers do not hold the object
 * that keeps changing. As a CatchingTask, its result is a Response read back from getResult when
 * the task finishes.
 */
package com.zero.support.core.task;

import com.zero.support.core.observable.Observable;

/**
 * 可观察状态的任务，状态、进度和结果通过任务的执行器分发
 *
 * @param <Param>  参数类型
 * @param <Result> 结果类型
 *
 */
public abstract class ObservableTask<Param, Result> extends CatchingTask<Param, Result> implements TaskSource<Result>
{
    private final Observable<TaskState> stateObservable = new Observable<>();
    private final TaskState state = new TaskState();

    @Override
    public void onCancelled(Object o)
    {
        dispatchResponse((Response<Result>) o);
    }

    /**
     * 错误回调
     *
     * @param throwable 错误信息
     */
    @Override
    public final void onError(Throwable throwable)
    {
        super.onError(throwable);
    }

    /**
     * 把结果交给父类的onCancelled(Object)处理
     *
     * @param response 结果
     */
    public final void dispatchResponse(Response<Result> response)
    {
        super.onCancelled(response);
    }

    /**
     * 发布进度
     *
     * @param progress 进度
     */
    @Override
    public void publishProgress(Progress progress)
    {
        super.publishProgress(progress);
    }

    /**
     * 接受进度
     *
     * @param progress
     */
    @Override
    public final void onProgress(Progress progress)
    {
        super.onProgress(progress);
        state.setProgress(progress);
        // Publishing a copy keeps earlier snapshots unchanged when later progress or status
        // updates the shared state.
        notifyState(new TaskState(state));
    }

    /**
     * 状态监听
     *
     * @param status 状态
     */
    @Override
    public void onStateChanged(int status)
    {
        super.onStateChanged(status);
        // 成功、失败和取消都归为结束状态3
        if (status >= 3)
        {
            // States 3, 4 and 5 all become 3, so observers tell success from cancellation only
            // through the response.
            status = 3;
        }
        state.setStatus(status);

        if (status >= 3)
        {
            // dispatchState opens doneSignal before calling onStateChanged, so this getResult
            // returns without waiting.
            state.setResponse((Response) getResult());
        }
        notifyState(new TaskState(state));
    }


    /**
     * 发布状态，并回调onState
     *
     * @param state 数据或者状态
     */
    public final void notifyState(TaskState state)
    {
        stateObservable.setValue(state);
        onState(state);
    }


    @Override
    public final Observable<TaskState> getStates()
    {
        return stateObservable;
    }

    /**
     * @param state 监听到状态
     */
    protected void onState(TaskState state)
    {

    }
}
