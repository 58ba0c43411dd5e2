/*
 * Keeps one launch model per live FragmentActivity in a static map, and gives each screen a
 * LaunchDialog and RxJava launch pipelines tied to its lifecycle. Callers get the model through
 * the static getters and then start one of the launch variants. Each variant runs a Request2
 * through gate functions and transformers on io threads and ends in StartConsumer or
 * ErrorConsumer. Every subscription is kept. When the activity reaches DESTROYED, the lifecycle
 * observer releases the model: it disposes the pipelines, unregisters itself, drops the map entry
 * and frees the dialog helper.
 */
package com.galtenor.kxqp.gs.launch;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import androidx.core.app.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.galtenor.kxqp.gs.launch.function.CompatibleCheckFunction;
import com.galtenor.kxqp.gs.launch.function.InstallWaitFunction;
import com.galtenor.kxqp.gs.launch.function.LoginGoogleGate;
import com.galtenor.kxqp.gs.launch.function.PassThroughFunction;
import com.galtenor.kxqp.gs.launch.function.PiracyControlFunction;
import com.galtenor.kxqp.gs.launch.function.RiotDialogFunction;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 启动模型
 */
public final class ActivityDataModel  {

    //按Activity实例缓存
    private static final Map<String, ActivityDataModel> sInstances = new ConcurrentHashMap<>();

    /**
     * The key is the component class name plus the identity hash, e.g.
     * "com.example.MainActivity@12345678". Two live instances of one class therefore get separate
     * entries, and the key stays fixed for the instance's whole life.
     */
    private static String keyOf(Activity activity) {
        return activity.getComponentName().getClassName() + "@" + System.identityHashCode(activity);
    }
    /**
     * Holds the subscriptions of every launch started on this model. It is only read or changed
     * inside blocks synchronized on the set itself.
     */
    private final Set<Disposable> disposables = new HashSet<>();
    private ComponentActivity activity;
    private LifecycleOwner lifecycleOwner;
    private LaunchDialog dialogHelper;

    /**
     * Field initializers run before this body, so lifecycleObserver is already set when it is
     * registered here.
     */
    public ActivityDataModel(FragmentActivity activity) {
        this.activity = activity;
        this.lifecycleOwner = activity;//用于自动Dispose()
        activity.getLifecycle().addObserver(lifecycleObserver);
        dialogHelper = new LaunchDialog(activity);//用于显示整个过程当中需要的对话框
    }

    /**
     * All fragments of one activity share that activity's model. The checks reject a fragment that
     * has no context or activity.
     */
    public static ActivityDataModel getFromFragment(Fragment fragment) {
        Preconditions.checkNotNull(fragment);
        Preconditions.checkNotNull(fragment.getContext(), "You cannot start a load on a fragment before it is attached or after it is destroyed");
        Preconditions.checkNotNull(fragment.getActivity(), "You cannot start a load on a fragment before it is attached");

        FragmentActivity activity = Preconditions.requireFragmentActivity(fragment.getContext());
        return getFromFragmentActivity(activity);
    }

    /**
     * Cached per Activity instance, so each instance gets its own model. The entry is removed
     * once that instance is destroyed.
     */
    private static ActivityDataModel getFromFragmentActivity(FragmentActivity activity) {
        Preconditions.checkNotNull(activity);

        ActivityDataModel model = sInstances.get(keyOf(activity));
        // Identity hash codes are not unique, so the reference check catches a key collision with
        // another activity. A stale or colliding entry is replaced by a fresh model for this
        // activity.
        if (model == null || model.activity != activity) {
            model = new ActivityDataModel(activity);
            sInstances.put(keyOf(activity), model);
        }
        return model;
    }

    /**
     * Only a FragmentActivity has the lifecycle the model relies on. Any other Activity gets
     * IllegalArgumentException.
     */
    public static ActivityDataModel getFromActivity(Activity activity) {
        Preconditions.checkNotNull(activity);
        if (activity instanceof FragmentActivity) {
            return getFromFragmentActivity((FragmentActivity) activity);
        } else {
            throw new IllegalArgumentException("Must be a FragmentActivity");
        }
    }

    /**
     * Valid only until release sets the dialog helper to null.
     */
    public void dispatchMessage(Message message, LaunchDialog.DialogListener listener){

        dialogHelper.showDialog(message, listener);
    }

    public LaunchDialog getDialogHelper() {
        return dialogHelper;
    }

    /**
     * The key is computed before activity is nulled. remove(key, this) deletes the entry only
     * while it still maps to this model, so a newer model under a colliding key survives.
     * Disposing stops the pipelines still in flight.
     */
    private void release() {
        sInstances.remove(keyOf(activity), this);

        synchronized (disposables) {
            for (Disposable disposable : disposables) {
                disposable.dispose();
            }
        }
        lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
        lifecycleOwner = null;
        activity = null;

        dialogHelper.release();
        dialogHelper = null;
    }


    /**
     * Default launch: the gates run, then AppExtraTransformer, CheckApkTransformer and
     * StartAppTransformer. A request that any flatMap stage replaces with an empty source never
     * reaches StartConsumer.
     */
    public void launch(Request2 request) {
        addDisposable(
                Observable.just(request)
                        .observeOn(Schedulers.io())//接下来在io线程中执行

                        .flatMap(new PiracyControlFunction())
                        .flatMap(new LoginGoogleGate())
                        .flatMap(new PassThroughFunction())

                        .compose(new AppExtraTransformer())
                        .compose(new CheckApkTransformer())
                        .compose(new StartAppTransformer())
                        .subscribe(
                                new StartConsumer(),
                                new ErrorConsumer()));
    }


    /**
     * Adds RiotDialogFunction after the gates and leaves out CheckApkTransformer.
     */
    public void launchWithStepB(Request2 request) {
        addDisposable(
                Observable.just(request)
                        .observeOn(Schedulers.io())//接下来在io线程中执行
                        .flatMap(new PiracyControlFunction())
                        .flatMap(new LoginGoogleGate())
                        .flatMap(new PassThroughFunction())
                        .flatMap(new RiotDialogFunction())

                        .compose(new AppExtraTransformer())
                        .compose(new StartAppTransformer())
                        .subscribe(
                                new StartConsumer(),
                                new ErrorConsumer()));
    }


    /**
     * Runs CompatibleCheckFunction after the app extra step, in place of CheckApkTransformer.
     */
    public void launchWithStepC(Request2 request) {
        addDisposable(
                Observable.just(request)
                        .observeOn(Schedulers.io())//接下来在io线程中执行
                        .flatMap(new PiracyControlFunction())
                        .flatMap(new LoginGoogleGate())
                        .flatMap(new PassThroughFunction())

                        .compose(new AppExtraTransformer())

                        .flatMap(new CompatibleCheckFunction())

                        .compose(new StartAppTransformer())
                        .subscribe(
                                new StartConsumer(),
                                new ErrorConsumer()));
    }



    /**
     * Leaves out AppExtraTransformer. AnimationConsumer only observes the request before
     * InstallWaitFunction.
     */
    public void launchWithStepD(Request2 request) {
        addDisposable(
                Observable.just(request)
                        .observeOn(Schedulers.io())//接下来在io线程中执行
                        .flatMap(new PiracyControlFunction())
                        .flatMap(new LoginGoogleGate())
                        .flatMap(new PassThroughFunction())
                        .doOnNext(new AnimationConsumer())

                        .flatMap(new InstallWaitFunction())
                        .compose(new StartAppTransformer())
                        .subscribe(
                                new StartConsumer(),
                                new ErrorConsumer()));
    }

    private void addDisposable(Disposable disposable) {
        synchronized (disposables) {
            disposables.add(disposable);
        }
    }

    private  GenericLifecycleObserver lifecycleObserver = new GenericLifecycleObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            String TAG = "StartClient";
            Log.i(TAG, "ActivityDataModel/onStateChanged() called with: event = 【" + event + "】");
            // The state is checked instead of the event. The registry is already DESTROYED when
            // ON_DESTROY is dispatched, so release runs on that event and earlier events are only
            // logged.
            if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                release();
            }
        }
    };

}
