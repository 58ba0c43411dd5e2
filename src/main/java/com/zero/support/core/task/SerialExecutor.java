/*
 * Queues runnables and hands them to ThreadUtils.THREAD_POOL, keeping at most maxThreads running
 * at once; the no-argument constructor runs one at a time in submission order. Each queued wrapper
 * decrements the running count and schedules the next entry when its command ends, even if that
 * command throws.
 */
package com.zero.support.core.task;

import com.zero.support.core.ThreadUtils;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public class SerialExecutor implements Executor
{
    final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
    Runnable active;
    AtomicInteger running = new AtomicInteger();
    final int maxThreads;

    public SerialExecutor(int maxThreads)
    {
        this.maxThreads = maxThreads;
    }

    public SerialExecutor()
    {
        this(1);
    }

    synchronized public void execute(final Runnable command)
    {
        tasks.offer(new Runnable()
        {
            public void run()
            {
                try
                {
                    command.run();
                } finally
                {
                    running.decrementAndGet();
                    scheduleNext();
                }
            }
        });
        if (active == null)
        {
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext()
    {
        // Example with maxThreads 2 and three submissions: the first two start and running reaches
        // 2, and the third waits until one wrapper's finally frees a slot.
        while (running.get() < maxThreads && (active = tasks.poll()) != null)
        {
            running.addAndGet(1);
            ThreadUtils.THREAD_POOL.execute(active);
        }
    }
}
