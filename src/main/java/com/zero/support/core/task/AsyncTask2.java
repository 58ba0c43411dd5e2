/*
 * Runs doInBackground on an executor passed to start and reports its life cycle as numbered
 * states, which start and the worker hand to dispatchState through the task's own executor set by
 * setExecutor. start posts state 1, and the worker posts state 2 and then one of 3, 4 or 5, unless
 * the cancelled flag is already set when it runs, in which case it posts nothing. dispatchState
 * stores the status, stores the result or error, opens doneSignal, and calls the matching hook,
 * then every StateListener, then onStateChanged. Progress flows through progressObservable, whose
 * dispatch also moves onto the task executor, into onProgress. setExecutor and setParam are read
 * later by the worker and by notifications, so they belong before start.
 */
package com.zero.support.core.task;

import android.os.Binder;
import android.os.ConditionVariable;

import com.zero.support.core.ThreadUtils;
import com.zero.support.core.observable.Observable;
import com.zero.support.core.observable.Observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 支持进度，状态和结果监听功能的异步任务
 * 其中所有监听方法都执行于{@link #setExecutor(Executor)}设置的执行器中，默认为{@link ThreadUtils#getImmediateExecutor()}
 *
 * @param <Param>  参数类型
 * @param <Result> 返回值类型
 *
 */
public abstract class AsyncTask2<Param, Result>
{
    /**
     * 任务状态监听器
     *
     * @param <Param>  参数类型
     * @param <Result> 返回值类型
     *
     */
    public interface StateListener<Param, Result>
    {
        public void onStateChanged(AsyncTask2<Param, Result> task, int status);
    }

    /**
     * Last dispatched state code; isFinished compares it against 3, and addListener checks it to
     * drop a stale replay.
     */
    private volatile int status;
    private final AtomicBoolean started = new AtomicBoolean();
    /**
     * Opened on reaching a terminal state, and already when doInBackground returns, releasing
     * threads blocked in getResult; nothing in this class closes it again, so later getResult
     * calls return at once.
     */
    private final ConditionVariable doneSignal = new ConditionVariable();
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private volatile Throwable error;
    private Executor executor = ThreadUtils.getImmediateExecutor();
    /**
     * Both observables are ExecutorObservable, so their observers are called through the task
     * executor rather than on the thread that set the value.
     */
    private final Observable<Result> resultObservable = new ExecutorObservable<>();
    private final Observable<Progress> progressObservable = new ExecutorObservable<>();
    private volatile Param param;// 参数
    private final WorkerRunnable worker = new WorkerRunnable();
    private final List<StateListener<Param, Result>> listeners = new CopyOnWriteArrayList<>();


    /**
     * 构造函数
     */
    public AsyncTask2()
    {
        // Registered in the constructor so that onProgress sees every value passed to
        // publishProgress.
        progressObservable.observe(new Observer<Progress>()
        {
            @Override
            public void onChanged(Progress progress)
            {
                onProgress(progress);
            }
        });
    }


    /**
     * 添加一个任务状态监听器
     *
     * @param listener 监听器
     */
    public AsyncTask2<Param, Result> addListener(final StateListener<Param, Result> listener)
    {
        listeners.add(listener);
        if (isStarted())
        {
            // Captured now so the replay can be skipped if a newer state arrives before the posted
            // runnable runs; that newer dispatch already reaches this listener, since it was added
            // to the list above.
            final int currentStatus = status;
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    // 如果当前任务状态和之前的状态一致
                    if (currentStatus == status)
                    {
                        listener.onStateChanged(AsyncTask2.this, currentStatus);
                    }
                }
            });
        }
        return this;
    }

    /**
     * 设置执行器
     *
     * @param executor 执行器
     *
     * @return AsyncTask2<Param, Result>
     */
    public AsyncTask2<Param, Result> setExecutor(Executor executor)
    {
        this.executor = executor;
        return this;
    }

    /**
     * 通知监听器
     *
     * @param runnable 任务
     */
    public void post(Runnable runnable)
    {
        executor.execute(runnable);
    }

    /**
     * 任务是否开始了
     *
     * @return 是否已经开始了
     */
    public boolean isStarted()
    {
        return started.get();
    }

    /**
     * 任务是否撤销了
     *
     * @return 是否已经撤销了
     */
    public boolean isCancelled()
    {
        return cancelled.get();
    }

    /**
     * 获取结果。<font color="#ff0000"/>CAUTION: this is a blocking call</>
     */
    public Result getResult()
    {
        // must block, otherwise we cannot get the result
        doneSignal.block();
        // The error path never sets resultObservable, so after state 4 this returns whatever value
        // it held before.
        return resultObservable.getValue();
    }

    public Observable<Result> getResults()
    {
        return resultObservable;
    }

    public Observable<Progress> getProgressObservable()
    {
        return progressObservable;
    }

    public Param getParam()
    {
        return param;
    }

    public AsyncTask2<Param, Result> setParam(Param param)
    {
        this.param = param;
        return this;
    }

    /**
     * 启动异步任务，注意：该方法可能被多次调用
     *
     * @param executor 完成任务执行器
     */
    public void start(Executor executor)
    {
        // 如果任务已经启动
        if (started.get()) return;
        started.set(true);
        // State 1 goes to the notification executor while the worker goes to the executor passed
        // here, so the two may run on different threads.
        this.executor.execute(new StateRunnable(1, null));
        executor.execute(worker);

    }

    public AsyncTask2<Param, Result> startOn(Executor executor)
    {
        start(executor);
        return this;
    }

    private class StateRunnable implements Runnable
    {
        private final int state;
        private final Object payload;

        public StateRunnable(int state, Object payload)
        {
            this.state = state;
            this.payload = payload;
        }

        @Override
        public void run()
        {
            dispatchState(state, payload);
        }
    }

    /**
     * 在后台线程执行任务，并把状态交给执行器分发
     */
    private class WorkerRunnable implements Runnable
    {
        private volatile Thread thread;

        @Override
        public void run()
        {
            thread = Thread.currentThread();
            started.set(true);
            Result result = null;

            // 若任务已经取消，不执行
            if (isCancelled()) return;
            executor.execute(new StateRunnable(2, null));
            try
            {
                result = doInBackground(param);
                doneSignal.open();
                Binder.flushPendingCommands();
            } catch (Throwable e)
            {
                // 如果任务已经被取消，表示取消是手动发起的
                if (isCancelled())
                {
                    // When doInBackground threw, result is still null here, so onCancelled
                    // receives null.
                    executor.execute(new StateRunnable(5, result));
                } else
                {
                    executor.execute(new StateRunnable(4, e));
                }
                return;
            }
            // 如果任务已经被取消，表示取消是手动发起的
            if (isCancelled())
            {
                executor.execute(new StateRunnable(5, result));
            } else
            {
                // A normal return with the cancelled flag clear ends in state 3, where
                // dispatchState publishes the result and calls onSuccess.
                executor.execute(new StateRunnable(3, result));
            }
        }

    }

    /**
     * 状态变更
     *
     * @param status 状态：1 开始，2 运行，3 成功，4 失败，5 取消；-1 不更新状态
     * @param data   数据
     */
    protected void dispatchState(int status, Object data)
    {
        if (status != -1) this.status = status;
        // 保存结果
        if (status == 3)
        {
            // Example: dispatchState(3, r) sets status to 3, stores r, wakes getResult callers,
            // calls onSuccess(r), then each listener and onStateChanged(3).
            resultObservable.setValue((Result) data);
            doneSignal.open();
            onSuccess((Result) data);
        } else if (status == 5)
        {
            resultObservable.setValue((Result) data);
            doneSignal.open();
            onCancelled((Result) data);
        } else if (status == 4)
        {
            // 设置为错误
            error = (Throwable) data;
            doneSignal.open();
            onError((Throwable) data);
        }
        if (status != -1)
        {
            // Listeners run after the hooks, so a listener that sees 3, 4 or 5 finds the result or
            // error already stored.
            for (StateListener<Param, Result> listener : listeners)
            {
                listener.onStateChanged(AsyncTask2.this, status);
            }
            onStateChanged(status);
        }
    }

    /**
     * 判断执行是否结束了
     *
     * @return 执行是否结束了
     */
    public boolean isFinished()
    {
        // States 3, 4 and 5 all count as finished; 1, 2 and the initial 0 before start do not.
        return status >= 3;
    }

    /**
     * 发布进度
     *
     * @param progress 进度
     */
    public void publishProgress(Progress progress)
    {
        // Delivered to observers through ExecutorObservable, including the constructor's observer
        // that forwards to onProgress.
        progressObservable.setValue(progress);
    }


    /**
     * Called on the worker's thread with the current param; a thrown exception becomes state 4, or
     * state 5 when the cancelled flag is set.
     */
    public abstract Result doInBackground(Param param);

    public void onCancelled(Result result)
    {

    }

    public void onSuccess(Result result)
    {

    }

    public void onStateChanged(int status)
    {

    }

    public void onError(Throwable error)
    {

    }

    public void onProgress(Progress p)
    {

    }


    /**
     * Routes each delivery through the task executor unless that executor is the immediate one, in
     * which case it delivers inline; the field is read at dispatch time, so setExecutor affects
     * later deliveries.
     */
    private class ExecutorObservable<T> extends Observable<T>
    {
        @Override
        protected synchronized void dispatch(final Observer<T> o, final boolean now)
        {
            if (executor != ThreadUtils.getImmediateExecutor())
            {
                executor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        deliver(o, now);
                    }
                });
            } else
            {
                deliver(o, now);
            }
        }
    }
}
