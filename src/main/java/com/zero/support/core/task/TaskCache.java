/*
 * Caches one AsyncTask2 per key and starts it on every get. Each task is created through the
 * loader with the key as param, the cache's listener and the task executor. The listener evicts
 * the task by its param once it finishes, so gets during a run share the running task, while a
 * later get creates and starts a new one.
 */
package com.zero.support.core.task;

import java.util.concurrent.Executor;

public class TaskCache<K, T extends AsyncTask2> extends ValueCache
{
    private AsyncTask2.StateListener listener = new AsyncTask2.StateListener<K, Object>()
    {
        @Override
        public void onStateChanged(AsyncTask2<K, Object> task, int status)
        {
            // True for states 3, 4 and 5.
            if (task.isFinished())
            {
                remove(task.getParam());
            }
        }
    };
    private final Executor startExecutor;
    private final Executor taskExecutor;

    @Override
    protected void onAccess(Object v, Object out)
    {
        startTask((T) v, out);
    }

    @Override
    protected Object load(Object key)
    {
        return createTask((K) key);
    }

    public TaskCache(Executor startExecutor, Executor taskExecutor, Loader<K, T> loader)
    {
        this.startExecutor = startExecutor;
        this.taskExecutor = taskExecutor;
        this.loader = loader;
    }

    protected T createTask(K key)
    {
        return (T) ((AsyncTask2) super.load(key)).setParam(key).addListener(listener).setExecutor(taskExecutor);
    }

    protected void startTask(T task, Object out)
    {
        // start returns early once started, so calling this on each access starts the task only
        // once.
        task.startOn(startExecutor);
    }
}
