/*
 * Shared threading helpers: a main-looper Handler, one growable thread pool and four Executor
 * kinds that decide whether a Runnable runs inline, on the main thread or on the pool.
 * isMainThread drives the choice in MainHandler and SmartExecutor.
 */
package com.zero.support.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 功能：线程处理
 */
public class ThreadUtils {
  private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
  /**
   * Core size is the CPU count minus one, clamped to 2..4: 8 CPUs give min(7,4)=4, and 2 CPUs give
   * max(2,1)=2.
   */
  private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
  private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
      return new Thread(r, "IntentRequest #" + threadNumber.getAndIncrement());
    }
  };
  /**
   * A SynchronousQueue stores nothing, so each task goes to an idle thread or a new one; with a
   * maximum of Integer.MAX_VALUE the pool grows rather than rejecting.
   */
  private static final BlockingQueue<Runnable> WORK_QUEUE =
      new SynchronousQueue<>();

  public static
  class MainHandler extends Handler implements Executor {
    public MainHandler() {
      super(Looper.getMainLooper());
    }

    /**
     * When already on the main thread the command runs inline, so it has finished before execute
     * returns.
     */
    @Override
    public void execute(Runnable command) {
      if (isMainThread()) {
        command.run();
      } else {
        //强制在主线程中执行
        post(command);
      }
    }
  }

  private static MainHandler mainHandler = new MainHandler();

  public static Handler getMainHandler() {
    return mainHandler;
  }

  public static class ImmediateExecutor implements Executor {

    @Override
    public void execute(Runnable command) {
      if (command != null) command.run();
    }
  }

  public static class SmartExecutor implements Executor {

    @Override
    public void execute(Runnable command) {
      // Only calls made on the main thread are moved to the pool; any other thread runs the
      // command inline.
      if (isMainThread()) {
        THREAD_POOL.execute(command);
      } else {
        command.run();
      }
    }
  }

  public static class MainExecutor implements Executor {

    @Override
    public void execute(Runnable command) {
      // Posts even from the main thread, so the command runs after the current message, unlike
      // getMainThreadExecutor.
      getMainHandler().post(command);
    }
  }

  public static class PoolExecutor implements Executor {

    @Override
    public void execute(Runnable command) {
      THREAD_POOL.execute(command);
    }
  }

  private static Executor immediateExecutor = new ImmediateExecutor();
  private static Executor smartExecutor = new SmartExecutor();
  private static Executor mainExecutor = new MainExecutor();
  private static Executor poolExecutor = new PoolExecutor();

  /**
   * Declared after the executors that use it, which works because they read it only inside
   * execute; WORK_QUEUE and THREAD_FACTORY sit above so they are set when it is built.
   */
  public static final ThreadPoolExecutor THREAD_POOL =
      new ThreadPoolExecutor(ThreadUtils.CORE_POOL_SIZE,
          Integer.MAX_VALUE,
          30L, TimeUnit.SECONDS,
          WORK_QUEUE,
          ThreadUtils.THREAD_FACTORY);

  static {
    // Core threads also end after 30 idle seconds, so an idle pool holds no threads.
    THREAD_POOL.allowCoreThreadTimeOut(true);
  }

  public static Executor getMainThreadExecutor() {
    return mainHandler;
  }

  public static Executor getImmediateExecutor() {
    return immediateExecutor;
  }

  public static Executor getPoolExecutor() {
    return poolExecutor;
  }

  public static Executor getMainExecutor() {
    return mainExecutor;
  }

  public static boolean isMainThread() {
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }
}
