/*
 * Provides process-wide executors, each built lazily on first use through double-checked locking
 * on volatile fields and the ThreadPool class lock, plus a main-looper Handler for posting to the
 * UI thread. Callers go through small static methods such as io, serial or mainThread, which fetch
 * or build the matching pool and hand it the task. The IO pool passes tasks it rejects to a
 * ThreadLimitingHelper, which resubmits them later. Every pool except the default one is recorded
 * in a name-to-WeakReference map that showStatus reads. shutdown and shutdownNow stop most pools
 * and null their fields, so the next use builds a fresh pool.
 */
package com.galtenor.kxqp.gs.thpool;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.android.app.util.log.AppLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池
 */
public class ThreadPool {
    private static final String TAG = "ThreadPool";

    private static volatile ThreadPoolExecutor sPoolLoader;                  //默认线程池
    private static volatile ThreadPoolExecutor sIOThreadPool;                //IO线程池
    private static volatile ThreadPoolExecutor sComputationThreadPool;       //计算型线程池
    private static volatile ScheduledThreadPoolExecutor sScheduleThreadPool;  //固定延时线程池
    private static volatile ThreadPoolExecutor sSerialThreadPool;            //只有一个任务执行线程池
    private static volatile ThreadPoolExecutor sQueueThreadPool;             //只有一个任务执行线程池
    private static volatile ThreadPoolExecutor sInflateThreadPool;           //只有一个任务执行线程池
    private static volatile ThreadPoolExecutor sStatisticThreadPool;         //只有一个任务执行线程池
    /**
     * Set together with the IO pool and read by its rejection handler; once shutdown or
     * shutdownNow nulls it, IO rejections are simply dropped.
     */
    private static volatile ThreadLimitingHelper sIoThreadLimitingHelper;
    //所有线程池的map集合，方便显示每个线程池status时能全部获取到。弱引用
    private static Map<String, WeakReference<ThreadPoolExecutor>> sThreadPoolMap = new HashMap<>();

    ///创建默认线程池
    public static ThreadPoolExecutor getThreadPool() {
        // The unlocked check lets later calls skip synchronization; the second check inside the
        // lock stops two racing threads from both building a pool. Every getter below uses the
        // same pattern.
        if (sPoolLoader == null) {
            synchronized (ThreadPool.class) {
                if (sPoolLoader == null) {
                    int processors = Runtime.getRuntime().availableProcessors();
                    // Example: 4 processors gives 8 core threads and a maximum of 16.
                    int coreNumb = processors * 2;
                    int maxNumb = coreNumb * 2;
                    int queueNumb = Integer.MAX_VALUE;
                    Log.d(TAG, ".....processors." + processors + " core." + coreNumb + " max." + maxNumb + " queue." + queueNumb);
                    // The deque holds up to Integer.MAX_VALUE tasks, and ThreadPoolExecutor starts
                    // threads beyond the core count only when the queue refuses a task, so in
                    // practice this pool runs at most coreNumb threads and queues the rest.
                    sPoolLoader = new ThreadPoolExecutor(coreNumb, maxNumb, 5, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(queueNumb), new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable runnable) {
                            // The runnable passed in is the pool's worker loop, not a single task,
                            // so the thread name and the priority set below last for the thread's
                            // whole life, and all threads of this pool share one name.
                            return new Thread("DefaultThreadPool") {
                                @Override
                                public void run() {
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    // A task's Exception reaches this point after the pool has
                                    // done its own cleanup for the worker; it is logged and
                                    // rethrown as a RuntimeException, which ends this thread and
                                    // goes to its uncaught-exception handler. Errors are not
                                    // caught here.
                                    try {
                                        runnable.run();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG, "ThreadPool/DefaultThreadPool run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    }, new ThreadPoolExecutor.DiscardPolicy());
                }
            }
        }
        // This pool is not put into sThreadPoolMap, and neither shutdown nor shutdownNow touches
        // it.
        return sPoolLoader;

    }

    /**
     * 创建IO线程池
     */
    private static ThreadPoolExecutor getIOThreadPool() {
        if (sIOThreadPool == null) {
            synchronized (ThreadPool.class) {
                if (sIOThreadPool == null) {
                    int coreNumb = 0;
                    int maxNumb = 300;
                    Log.d(TAG, "core." + coreNumb + " max." + maxNumb);
                    // With core 0 and a SynchronousQueue nothing is queued: each task goes to an
                    // idle thread or to a new one, up to 300 threads, and idle threads exit after
                    // 10 seconds. A task that arrives while all 300 are busy is rejected.
                    sIOThreadPool = new ThreadPoolExecutor(coreNumb, maxNumb, 10, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable runnable) {
                            return new Thread("IOThreadPool") {
                                @Override
                                public void run() {
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    try {
                                        runnable.run();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG, "ThreadPool/IOThreadPool run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    }, new ThreadPoolExecutor.DiscardPolicy() {
                        @Override
                        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor e) {
                            // This handler replaces DiscardPolicy's silent drop: a rejected task
                            // goes to the helper, which resubmits it after a delay, and it is
                            // dropped only when no helper exists.
                            AppLogger.e(TAG, "rejectedExecution: " + runnable);
                            if (sIoThreadLimitingHelper != null) {
                                sIoThreadLimitingHelper.addRejectedTask(runnable);
                            }
                        }
                    });
                    // maxNumb 300 gives the helper a threshold of 270, so overflow is resubmitted
                    // in batches of up to 269 tasks.
                    sIoThreadLimitingHelper = new ThreadLimitingHelper(sIOThreadPool, maxNumb);
                    sThreadPoolMap.put("io", new WeakReference<>(sIOThreadPool));
                }
            }
        }
        return sIOThreadPool;
    }

    /**
     * 创建计算线程池
     */
    private static ThreadPoolExecutor getComputationThreadPool() {
        if (sComputationThreadPool == null) {
            synchronized (ThreadPool.class) {
                if (sComputationThreadPool == null) {
                    int processors = Runtime.getRuntime().availableProcessors();
                    int coreNumb = processors;
                    int maxNumb = processors;
                    int queueNumb = Integer.MAX_VALUE;
                    Log.d(TAG, ".....processors." + processors + " core." + coreNumb + " max." + maxNumb + " queue." + queueNumb);
                    // Core and maximum are both the processor count and the queue is unbounded, so
                    // the pool keeps exactly that many threads once they are created; the
                    // 10-second keep-alive does not apply because core threads do not time out by
                    // default.
                    sComputationThreadPool = new ThreadPoolExecutor(coreNumb, maxNumb, 10, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(queueNumb), new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable runnable) {
                            return new Thread("ComputationThreadPool") {
                                @Override
                                public void run() {
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    try {
                                        runnable.run();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG, "ThreadPool/ComputationThreadPool run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    }, new ThreadPoolExecutor.DiscardPolicy());
                    sThreadPoolMap.put("computation", new WeakReference<>(sComputationThreadPool));
                }
            }
        }
        return sComputationThreadPool;
    }

    /**
     * 创建定时线程池
     */
    private static ScheduledExecutorService getScheduledExecutorService() {
        if (sScheduleThreadPool == null) {
            synchronized (ThreadPool.class) {
                if (sScheduleThreadPool == null) {
                    // A single thread from the default thread factory, without the background
                    // priority and logging wrapper the other pools use.
                    sScheduleThreadPool = new ScheduledThreadPoolExecutor(1);
                    sThreadPoolMap.put("schedule", new WeakReference<>(sScheduleThreadPool));
                }
            }
        }
        return sScheduleThreadPool;
    }

    /**
     * 创建只有一个线程的线程池
     */
    public static ThreadPoolExecutor getSerialThreadPool() {
        if (sSerialThreadPool == null) {
            synchronized (ThreadPool.class) {
                if (sSerialThreadPool == null) {
                    // One thread and an unbounded FIFO queue, so tasks run one at a time in
                    // submission order; the 1000 ms keep-alive has no effect on the single core
                    // thread.
                    sSerialThreadPool = new ThreadPoolExecutor(1, 1, 1000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable runnable) {
                            return new Thread("SerialWorker") {
                                @Override
                                public void run() {
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    try {
                                        runnable.run();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG, "ThreadPool/SerialWorker run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    }, new ThreadPoolExecutor.DiscardPolicy());
                    sThreadPoolMap.put("serial", new WeakReference<>(sSerialThreadPool));
                }
            }
        }
        return sSerialThreadPool;
    }

    /**
     * 创建只有一个线程的线程池
     */
    public static ThreadPoolExecutor getQueueThreadPool() {
        if (sQueueThreadPool == null) {
            synchronized (ThreadPool.class) {
                if (sQueueThreadPool == null) {
                    // Built the same way as the serial pool but as a separate executor, so a long
                    // task on one queue does not hold up the other.
                    sQueueThreadPool = new ThreadPoolExecutor(1, 1, 1000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable runnable) {
                            return new Thread("QueueWorker") {
                                @Override
                                public void run() {
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    try {
                                        runnable.run();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG, "ThreadPool/QueueWorker run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    }, new ThreadPoolExecutor.DiscardPolicy());
                    sThreadPoolMap.put("queue", new WeakReference<>(sQueueThreadPool));
                }
            }
        }
        return sQueueThreadPool;
    }

    private static ThreadPoolExecutor getInflateThreadPool() {
        if (sInflateThreadPool == null) {
            synchronized (ThreadPool.class) {
                if (sInflateThreadPool == null) {
                    sInflateThreadPool = new ThreadPoolExecutor(1, 1, 1000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable runnable) {
                            return new Thread("InflateWorker") {
                                @Override
                                public void run() {
                                    // Unlike the other wrapped pools, this worker keeps default
                                    // priority instead of background.
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                                    try {
                                        runnable.run();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG, "ThreadPool/InflateWorker run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    }, new ThreadPoolExecutor.DiscardPolicy());
                    // Registered for showStatus, but stopped only by shutdownInflateThreadNow,
                    // never by shutdown or shutdownNow.
                    sThreadPoolMap.put("inflate", new WeakReference<>(sInflateThreadPool));
                }
            }
        }

        return sInflateThreadPool;
    }

    private static ThreadPoolExecutor getStatisticThreadPool() {
        if (sStatisticThreadPool == null) {
            synchronized (ThreadPool.class) {
                if (sStatisticThreadPool == null) {
                    // A keep-alive of 0 also has no effect here, since the only thread is a core
                    // thread.
                    sStatisticThreadPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable runnable) {
                            return new Thread("StatisticWorker") {
                                @Override
                                public void run() {
                                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                    try {
                                        runnable.run();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG, "ThreadPool/StatisticWorker run:" + e.toString());
                                        throw new RuntimeException(e);
                                    }
                                }
                            };
                        }
                    }, new ThreadPoolExecutor.DiscardPolicy());
                    sThreadPoolMap.put("statistic", new WeakReference<>(sStatisticThreadPool));
                }
            }
        }

        return sStatisticThreadPool;
    }


    /**
     * 统计相关使用
     */
    public static void statistic(Runnable runnable) {
        // Statistic tasks run one at a time in order on their own thread, separate from the serial
        // and queue pools.
        getStatisticThreadPool().execute(runnable);
    }

    /**
     * 在串行线程中执行
     */
    public static void serial(Runnable runnable) {
        getSerialThreadPool().execute(runnable);
    }

    /**
     * 在单线程队列中执行
     */
    public static void queue(Runnable runnable) {
        getQueueThreadPool().execute(runnable);
    }

    /**
     * 先排队执行，执行结束后，在执行内部的逻辑，在IO线程中
     */
    public static void ioAfterSerial(final Runnable runnable) {
        // The serial worker only submits runnable to the IO pool and returns, so the ordering
        // covers when each task is submitted, not when it finishes; the IO task can still be
        // running while later serial tasks start.
        serial(new Runnable() {
            @Override
            public void run() {
                io(runnable);
            }
        });
    }

    public static void inflate(Runnable runnable) {
        getInflateThreadPool().execute(runnable);
    }

    /**
     * 在后台io线程中执行
     */
    public static void io(Runnable runnable) {
        // If all 300 IO threads are busy the task does not run now; it goes to
        // sIoThreadLimitingHelper and is resubmitted later.
        getIOThreadPool().execute(runnable);
    }

    /**
     * 在后台更低的线程优先级中执行
     */
    public static void computation(final Runnable runnable) {
        // Priority is set again before each task, so a task that changed its thread's priority
        // does not carry that over to the next task on the same thread.
        getComputationThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }
        });
    }

    /**
     * 主线程Handler.
     */
    static class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }
    }


    /**
     * Created when the class is initialized and bound to the main looper, so posts from any thread
     * run on the main thread.
     */
    private static MainHandler sUIHandler = new MainHandler(Looper.getMainLooper());


    /**
     * 主线程中执行，插入队列头部
     */
    public static void mainThreadFront(Runnable runnable) {
        // postAtFrontOfQueue places the runnable ahead of the messages already waiting on the main
        // looper.
        sUIHandler.postAtFrontOfQueue(runnable);
    }

    /**
     * 主线程中执行
     */
    public static void mainThread(Runnable runnable) {
        sUIHandler.post(runnable);
    }

    /**
     * 主线程中执行 , 延迟执行
     */
    public static void mainThreadDelayed(final Runnable runnable, long delay) {
        // delay is in milliseconds, and the runnable can be cancelled with mainThreadRemoveMsg
        // until it runs.
        sUIHandler.postDelayed(runnable, delay);
    }

    /**
     * 移除主线程中待执行的任务
     */
    public static void mainThreadRemoveMsg(Runnable runnable) {
        // Removes only pending posts of this exact Runnable instance on sUIHandler; a post that is
        // already running is not stopped.
        sUIHandler.removeCallbacks(runnable);

    }

    /**
     * 关闭线程池
     */
    public static void shutdownNow() {
        // Drops every pending post made through the main-thread methods above, not only posts
        // related to the pools.
        sUIHandler.removeCallbacksAndMessages(null);
        // The helper is cleared first, so its delayed batches are dropped instead of being
        // resubmitted to pools that are being stopped.
        if (sIoThreadLimitingHelper != null) {
            sIoThreadLimitingHelper.clear();
            sIoThreadLimitingHelper = null;
        }
        try {
            if (sIOThreadPool != null) {
                // shutdownNow interrupts running tasks and removes queued ones, and the list of
                // never-run tasks it returns is ignored; nulling the field lets the next getter
                // call build a fresh pool.
                sIOThreadPool.shutdownNow();
                sIOThreadPool = null;
            }
            if (sComputationThreadPool != null) {
                sComputationThreadPool.shutdownNow();
                sComputationThreadPool = null;
            }
            if (sSerialThreadPool != null) {
                sSerialThreadPool.shutdownNow();
                sSerialThreadPool = null;
            }
            if (sScheduleThreadPool != null) {
                sScheduleThreadPool.shutdownNow();
                sScheduleThreadPool = null;
            }
            if (sStatisticThreadPool != null) {
                sStatisticThreadPool.shutdownNow();
                sStatisticThreadPool = null;
            }
            if (sQueueThreadPool != null) {
                sQueueThreadPool.shutdownNow();
                sQueueThreadPool = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orderly variant: the old pools still finish tasks already queued while new calls build fresh
     * pools. Pending main-thread posts are left in place, and the default and inflate pools are
     * not touched.
     */
    public static void shutdown() {
        if (sIoThreadLimitingHelper != null) {
            sIoThreadLimitingHelper.clear();
            sIoThreadLimitingHelper = null;
        }
        if (sIOThreadPool != null) {
            sIOThreadPool.shutdown();
            sIOThreadPool = null;
        }
        if (sComputationThreadPool != null) {
            sComputationThreadPool.shutdown();
            sComputationThreadPool = null;
        }
        if (sSerialThreadPool != null) {
            sSerialThreadPool.shutdown();
            sSerialThreadPool = null;
        }
        if (sScheduleThreadPool != null) {
            sScheduleThreadPool.shutdown();
            sScheduleThreadPool = null;
        }
        if (sStatisticThreadPool != null) {
            sStatisticThreadPool.shutdown();
            sStatisticThreadPool = null;
        }
        if (sQueueThreadPool != null) {
            sQueueThreadPool.shutdown();
            sQueueThreadPool = null;
        }
    }

    //输出现在所有使用到的线程池的状态
    public static void showStatus(String tag) {
        Set<Map.Entry<String, WeakReference<ThreadPoolExecutor>>> entrySet;
        // The getters write the map while holding this same class lock, so it is copied under the
        // lock and the loop then runs without holding it.
        synchronized (ThreadPool.class) {
            // Each pool type has a fixed key, so a pool rebuilt after a shutdown overwrites the
            // old entry.
            entrySet = new HashMap<>(sThreadPoolMap).entrySet();
        }
        for (Map.Entry<String, WeakReference<ThreadPoolExecutor>> entry : entrySet) {
            WeakReference<ThreadPoolExecutor> weakReference = entry.getValue();
            if (weakReference != null) {
                ThreadPoolExecutor threadPoolExecutor = weakReference.get();
                // An entry whose executor has already been garbage-collected is skipped.
                if (threadPoolExecutor != null) {
                    logStatus(tag, entry.getKey(), threadPoolExecutor);
                }
            }
        }
    }

    //输出每个线程池使用情况
    private static void logStatus(String tag, String threadpool, ThreadPoolExecutor threadPoolExecutor) {
        // ThreadPoolExecutor returns approximate task counts, and each value is read separately
        // while the pool runs, so the logged figures may not add up exactly.
        int queueSize = threadPoolExecutor.getQueue().size();
        int activeCount = threadPoolExecutor.getActiveCount();
        long completedTaskCount = threadPoolExecutor.getCompletedTaskCount();
        long totalTaskCount = threadPoolExecutor.getTaskCount();
        Log.d(tag, String.format("ThreadPool/logStatus:threadpool(%s) queueSize(%s) activeCount(%s) completedTaskCount(%s) totalTaskCount(%s)",
                threadpool, queueSize, activeCount, completedTaskCount, totalTaskCount));
    }

    /**
     * The only method that stops the inflate pool; like shutdownNow, it interrupts running tasks,
     * discards queued ones and nulls the field, so the next inflate call builds a new pool.
     */
    public static void shutdownInflateThreadNow() {
        try {
            if (sInflateThreadPool != null) {
                sInflateThreadPool.shutdownNow();
                sInflateThreadPool = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
