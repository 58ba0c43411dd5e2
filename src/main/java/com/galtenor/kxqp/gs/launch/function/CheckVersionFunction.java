/*
 * Launch-chain step that checks an installed game for a newer version before it starts. An
 * uninstalled game, or one the repository says needs no update, is passed straight to onNext. For
 * every installed game a background fetch of version info is also queued on the IO pool. When an
 * update is needed, stored upgrade info is tagged with the app info, turned into a Message by the
 * repository on an IO thread and, unless its what is -1, shown through the launcher's dialog on
 * the main thread. The request continues only when that dialog's callback fires, and the
 * subscription is held by the request's view model.
 */
package com.galtenor.kxqp.gs.launch.function;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.galtenor.kxqp.gs.content.AppVersionRepository;
import com.galtenor.kxqp.gs.launch.VersionDialogCallback;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

/**
 * describe: 启动前检查并升级游戏版本的方法
 **/
public class CheckVersionFunction implements Function<Interceptor2.Request2, ObservableSource<Interceptor2.Request2>> {
    @Override
    public ObservableSource<Interceptor2.Request2> apply(Interceptor2.Request2 request) throws Exception {
        LogUtil2.i("CheckVersionFunction", "CheckVersionFunction/apply() called with: thread = 【"
                + Thread.currentThread() + "】, request = 【" + request + "】");
        return new ObservableSource<Interceptor2.Request2>() {
            @Override
            public void subscribe(Observer<? super Interceptor2.Request2> observer) {
                GaltenorAppInfo info = request.getAppInfo();

                if (!info.isInstalled()) {//未安装不检查版本
                    observer.onNext(request);
                } else {
                    // needsUpdate is read before the fetch below is even queued, so the fetch
                    // cannot change this decision.
                    AppVersionRepository repository = new AppVersionRepository(request.getActivity());

                    boolean needsUpdate = repository.needsUpdate();
                    // fetchNewVersion(false) runs on the pool whichever branch follows, and its
                    // result is not awaited here.
                    ThreadPool.io(new Runnable() {
                        @Override
                        public void run() {
                            //检查当前游戏的新版本信息  ，如果有出现新版本时提示更新
                            repository.fetchNewVersion(false);
                        }
                    });
                    if (!needsUpdate) {//没有版本更新，直接往后执行
                        observer.onNext(request);
                    } else {
                        //弹出版本更新界面
                        Disposable disposable = Observable.just(SharedPrefsHelper.open(request.getActivity(), "sp_new_version_info").getUpgradeInfo())
                                .map(new Function<Bundle, Bundle>() {
                                    @Override
                                    public Bundle apply(Bundle bundle) throws Exception {
                                        return attachAppInfo(bundle);
                                    }

                                    public Bundle attachAppInfo(Bundle bundle) throws Exception {
                                        // The app info is stored under "appinfo" in that same
                                        // Bundle before it reaches the repository.
                                        bundle.putParcelable("appinfo", info);
                                        return bundle;
                                    }
                                })
                                .observeOn(Schedulers.io())
                                .map(new Function<Bundle, Message>() {
                                    @Override
                                    public Message apply(Bundle bundle) throws Exception {
                                        return fetchVersion(bundle);
                                    }

                                    public Message fetchVersion(Bundle bundle) throws Exception {
                                        return repository.handleVersionResponse(bundle);
                                    }
                                })
                                .takeWhile(new Predicate<Message>() {
                                    @Override
                                    public boolean test(Message message) throws Exception {
                                        return isContinue(message);
                                    }

                                    public boolean isContinue(Message message) throws Exception {
                                        // A what of -1 completes the stream without any dialog and
                                        // without calling onNext, so the launch stops there; for
                                        // example, what 0 passes and what -1 ends it.
                                        return message.what != -1;
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Message>() {
                                    @Override
                                    public void accept(Message message) throws Exception {
                                        showDialog(message);
                                    }

                                    public void showDialog(Message message) throws Exception {
                                        // On the update branch, this callback is the only path
                                        // that emits the request; the launcher's dialog decides
                                        // when it runs.
                                        VersionDialogCallback.Callback callback = new VersionDialogCallback.Callback() {
                                            @Override
                                            public void call(Object o) {
                                                observer.onNext(request);
                                            }
                                        };
                                        VersionDialogCallback dialogCallback = new VersionDialogCallback(request.getViewModel(), callback);
                                        Object obj = message.obj;
                                        // Only a Bundle payload gets key_from_show set to 1; any
                                        // other payload reaches the dialog unchanged.
                                        if (obj != null && obj instanceof Bundle) {
                                            ((Bundle) obj).putInt("key_from_show", 1);
                                        }
                                        request.getLauncher().showDialog(message, dialogCallback);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        onError(throwable);
                                    }

                                    public void onError(Throwable throwable) throws Exception {
                                        // An exception from either map stage, such as one thrown
                                        // by handleVersionResponse, ends here and is only logged;
                                        // the request is not passed on.
                                        Log.e("CheckVersionFunction", "accept: ex = [ " + throwable + "" + "]");
                                    }
                                });
                        // The view model holds the disposable so it can cancel the pending work;
                        // when it does so is up to the view model.
                        request.getViewModel().addDisposable(disposable);
                    }
                }
            }
        };

    }
}
