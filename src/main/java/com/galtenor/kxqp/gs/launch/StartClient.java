/*
 * Hands out one launcher client per FragmentActivity, caches it in a static map keyed by Activity
 * class name, and ties its lifetime to that Activity's lifecycle. Each launch method builds an
 * RxJava chain from a single request and moves the work to the io scheduler. The chain runs
 * through a fixed sequence of steps, and the resulting Disposable is stored. When the lifecycle
 * reaches DESTROYED, the observer registered in the constructor tears the client down: it drops
 * the map entry, disposes every stored subscription, releases the dialog and clears its
 * references.
 */
package com.galtenor.kxqp.gs.launch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.galtenor.kxqp.gs.launch.function.CompatibleCheckFunction;
import com.galtenor.kxqp.gs.launch.function.ExceptionHandlerFunction;
import com.galtenor.kxqp.gs.launch.function.TouristFunction;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 针对每一个Activity会有一个对应的StartClient
 * 她的周期跟随Activity,不同Activity的发动器,不能混用
 */
public final class StartClient {

    /**
     * Keyed by the Activity class name. The entry holds the client of the Activity instance that
     * last asked for one, and onDestroy removes it only if it is still that client's own entry.
     */
    private static final Map<String, StartClient> sClients = new ConcurrentHashMap<>();

    /**
     * Created in the constructor and set to null in onDestroy, so getLaunchDialog returns null
     * once the Activity is destroyed.
     */
    private LaunchDialog mLaunchDialog;

    private LifecycleOwner mLifecycleOwner;

    /**
     * Compared by identity in get() to tell a client of this Activity instance from one made for
     * an earlier instance of the same class.
     */
    private ComponentActivity mContext;

    // 用一个set集合存放每次点击发起的Disposable
    // 当发动器被销毁的时候,统一取消所有订阅
    private final Set<Disposable> mDisposables = new HashSet<>();

    private GenericLifecycleObserver mLifecycleRetrieveObserver = new GenericLifecycleObserver() {
        @SuppressLint("RestrictedAPi")
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Log.i("StartClient", "ActivityDataModel/onStateChanged() called with: event = 【" + event + "】");
            // The current state is checked rather than the event, so pause, stop and other
            // transitions only log; teardown runs once the lifecycle reports DESTROYED.
            if (mLifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                onDestroy();
            }
        }
    };

    public StartClient(FragmentActivity context) {
        mContext = context;
        mLifecycleOwner = context;
        // This registration is what lets onDestroy run without any call from the Activity;
        // onDestroy removes the same observer again.
        mLifecycleOwner.getLifecycle().addObserver(mLifecycleRetrieveObserver);
        mLaunchDialog = new LaunchDialog(context);
    }


    @NonNull
    public static StartClient with(@NonNull Fragment fragment) {
        Preconditions.checkNotNull(fragment);
        Preconditions.checkNotNull(fragment.getContext(),
                "You cannot start a load on a fragment before it is attached or after it is destroyed");
        Preconditions.checkNotNull(fragment.getActivity(),
                "You cannot start a load on a fragment before it is attached");
        // The client is keyed to the FragmentActivity taken from the fragment's context, so
        // fragments of one activity share that activity's client.
        return get(Preconditions.requireFragmentActivity(fragment.getContext()));
    }

    @NonNull
    private static StartClient get(FragmentActivity activity) {
        Preconditions.checkNotNull(activity);
        StartClient client = sClients.get(activity.getComponentName().getClassName());
        // Example: activity A1 of class Foo has a cached client, and a new instance A2 of Foo
        // calls with(). The identity check fails, so a new client is created for A2 and replaces
        // A1's entry. A1's client stays registered on A1's lifecycle and tears down when A1 is
        // destroyed.
        if (client == null || client.mContext != activity) {
            client = new StartClient(activity);
            sClients.put(activity.getComponentName().getClassName(), client);
        }
        return client;
    }

    @NonNull
    public static StartClient with(@NonNull Activity activity) {
        Preconditions.checkNotNull(activity);
        if (activity instanceof FragmentActivity) {
            return get((FragmentActivity) activity);
        } else {
            // Only a FragmentActivity is accepted because the constructor observes it as the
            // lifecycle owner.
            throw new IllegalArgumentException(
                    "Must be a FragmentActivity");
        }
    }

    public void showDialog(Message message, LaunchDialog.DialogListener listener) {
        mLaunchDialog.showDialog(message, listener);
    }

    public LaunchDialog getLaunchDialog() {
        return mLaunchDialog;
    }

    private void onDestroy() {
        // The map entry is removed first if it still holds this client, so a later with() for the
        // same Activity class builds a fresh client instead of reusing this torn-down one.
        String key = mContext.getComponentName().getClassName();
        if (sClients.get(key) == this) {
            sClients.remove(key);
        }
        // The set is locked here and in onSubscribe because HashSet is not thread-safe; disposing
        // each entry cancels any launch chain still running.
        synchronized (mDisposables) {
            Iterator<Disposable> iterator = mDisposables.iterator();
            while (iterator.hasNext()) {
                iterator.next().dispose();
            }
        }
        // The observer must be removed before mLifecycleOwner is cleared, since the removal is
        // made through that field.
        mLifecycleOwner.getLifecycle().removeObserver(mLifecycleRetrieveObserver);
        mLifecycleOwner = null;
        mContext = null;
        mLaunchDialog.release();
        mLaunchDialog = null;
    }

    /**
     * 启动安卓游戏
     */
    public void enterGame(Interceptor2.Request2 request) {
        // Same chain as startGame with a CheckApkTransformer step added between the extra-data
        // step and the app start.
        onSubscribe(Observable.just(request)
                .observeOn(Schedulers.io())
                /*##异常处理链：无论后续链上哪个节点发生异常，这里都能捕获*/
                .flatMap(new ExceptionHandlerFunction())
                /*##数据处理链：下载安卓游戏额外数据*/
                .compose(new AppExtraTransformer())
                /*##数据处理链：下载云端极速空间的apk文件*/
                .compose(new CheckApkTransformer())
                /*##数据处理链：启动安卓游戏*/
                .compose(new StartAppTransformer())
                /*##数据处理链：游戏启动之后的后处理*/
                .subscribe(new StartConsumer(), new ErrorConsumer()));
    }

    /**
     * 启动安卓游戏
     */
    public void startGame(Interceptor2.Request2 request) {
        // observeOn moves every later step onto the io scheduler instead of the calling thread.
        onSubscribe(Observable.just(request)
                .observeOn(Schedulers.io())
                /*##异常处理链：无论后续链上哪个节点发生异常，这里都能捕获*/
                .flatMap(new ExceptionHandlerFunction())
                /*##数据处理链：下载安卓游戏额外数据*/
                .compose(new AppExtraTransformer())
                /*##数据处理链：启动安卓游戏*/
                .compose(new StartAppTransformer())
                /*##数据处理链：游戏启动之后的后处理*/
                .subscribe(new StartConsumer(), new ErrorConsumer()));
    }

    /**
     * 启动兼容应用
     */
    public void startGameCompatible(Interceptor2.Request2 request) {
        // Differs from startGame only by the CompatibleCheckFunction step placed after the
        // extra-data step and before the app start.
        onSubscribe(Observable.just(request)
                .observeOn(Schedulers.io())
                /*##异常处理链：无论后续链上哪个节点发生异常，这里都能捕获*/
                .flatMap(new ExceptionHandlerFunction())
                /*##数据处理链：下载安卓游戏额外数据*/
                .compose(new AppExtraTransformer())
                /*##数据处理链：检查游戏兼容标识*/
                .flatMap(new CompatibleCheckFunction())
                /*##数据处理链：启动安卓游戏*/
                .compose(new StartAppTransformer())
                /*##数据处理链：游戏启动之后的后处理*/
                .subscribe(new StartConsumer(), new ErrorConsumer()));
    }

    /**
     * 启动游客游戏
     */
    public void startTouristGame(Interceptor2.Request2 request) {
        // Skips the extra-data step; the animation consumer runs as a side effect on the request
        // before TouristFunction is applied.
        onSubscribe(Observable.just(request)
                .observeOn(Schedulers.io())
                /*##异常处理链：无论后续链上哪个节点发生异常，这里都能捕获*/
                .flatMap(new ExceptionHandlerFunction())
                /*##数据处理链：播放加速中动画*/
                .doOnNext(new AnimationConsumer())
                /*##数据处理链：绑定游客代理*/
                .flatMap(new TouristFunction())
                /*##数据处理链：启动游客游戏*/
                .compose(new StartAppTransformer())
                /*##数据处理链：游戏启动之后的后处理*/
                .subscribe(new StartConsumer(), new ErrorConsumer()));
    }

    /**
     * Each launch's Disposable stays in the set until onDestroy disposes it.
     */
    private void onSubscribe(Disposable disposable) {
        synchronized (mDisposables) {
            mDisposables.add(disposable);
        }
    }


}
