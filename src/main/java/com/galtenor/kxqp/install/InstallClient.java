/*
 * Drives app installs as RxJava pipelines. addApp, addDownApp and addApps turn an Intent or
 * ImportParams into InstallBean items and pass them through InstallTransformer. Each bean's APK is
 * then copied and an install delegate is run before the post-install actions are chosen. onStart
 * picks the delegate from the bean's install type through setInstallType and stores it in the
 * shared installer field, which each call overwrites. onSuccess2 decides whether to broadcast an
 * auto-start request for the installed package. Each entry method returns the subscription's
 * Disposable, and an error ends its stream with only a log line.
 */
package com.galtenor.kxqp.install;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bitmap.RequestBean;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.helper.InstallGuideHelper;
import com.galtenor.kxqp.gs.helper.RollBackManager;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.install.importer.DownInstallBeanFunction;
import com.galtenor.kxqp.install.importer.ImportBeanFunction;
import com.galtenor.kxqp.install.importer.ImportSingleApkFunction;
import com.galtenor.kxqp.install.importer.InstallTypeFlatMapFunction;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class InstallClient {
    private Context context;
    /**
     * Replaced on every onStart call, so it holds the delegate for the most recent bean only;
     * setInstallType must run before setInstallBean and run2 are used.
     */
    private InstallDelegate installer;

    private InstallClient(Context context) {
        this.context = context;
        // The VersionManager singleton receives this Context each time a client is created.
        VersionManager.getInstance().setContext(this.context);
    }

    public static InstallClient create(Context context) {
        return new InstallClient(context);
    }

    /**
     * Only types 1, 8 and 5 are accepted. Any other type throws IllegalArgumentException, which
     * inside a pipeline's doOnNext reaches the error consumer and ends that stream.
     */
    public void setInstallType(int type) {
        switch (type) {
            case 1:
                installer = new DownInstallDelegate(context);
                break;
            case 8:
                installer = new GameInstallDelegate(context);
                break;
            case 5:
                installer = new ImportInstallDelegate(context);
                break;
            default:
                throw new IllegalArgumentException("Unhandled install type");
        }
    }

    public Context getContext() {
        return context;
    }

    public Disposable addApp(Intent intent) {
        Log.d("InstallClient", String.format("InstallerClient/addApp:thread(%s)", Thread.currentThread().getName()));
        // Order matters. The bean is built on the calling thread, and the transformer moves work
        // to the serial pool and then to io. The APK copy runs before onStart on the same io
        // thread, and post-install work runs only after the delegate returns.
        return Observable.just(intent)
                .map(new ImportSingleApkFunction(context))
                .compose(InstallTransformer.serialTransformer())
                .doOnNext(new Consumer<InstallBean>() {
                    @Override
                    public void accept(InstallBean installBean) throws Exception {
                        installBean.copyApkAndSetPathAndType(context);
                    }
                })
                .doOnNext(new Consumer<InstallBean>() {
                    @Override
                    public void accept(InstallBean installBean) throws Exception {
                        onStart(installBean);//开始安装
                    }
                })
                .subscribe(new Consumer<InstallBean>() {
                    @Override
                    public void accept(InstallBean installBean) throws Exception {
                        final String pkgName = installBean.getPkgName();
                        // Packages with a pending rollback skip the install guide, the update
                        // query and onSuccess2.
                        if (!RollBackManager.getInstance().isRollBackPending(pkgName)) {//不是回滚的，则
                            InstallGuideHelper.getInstance().checkGameInstallGuide(context, installBean.getPkgName());
                            // The update query runs on a separate io task so the pipeline thread
                            // does not wait for it; it is skipped when the repository has no entry
                            // for the package.
                            ThreadPool.io(new Runnable() {
                                @Override
                                public void run() {
                                    List<GaltenorAppInfo> appInfos = new ArrayList<>();
                                    GaltenorAppInfo tmpInfo = AppRepository.getInstance(getContext()).getAppByPackage(pkgName);
                                    if (tmpInfo != null) {
                                        appInfos.add(tmpInfo);
                                    }
                                    if (!appInfos.isEmpty()) {
                                        AppUpdateChecker.queryUpdateDataForApps(context, true, appInfos);
                                    }
                                }
                            });
                            // Called right after the query is scheduled, so it does not wait for
                            // the query's result.
                            onSuccess2(installBean);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil2.i("InstallClient", "addApp/accept() called with: thread = 【" + Thread.currentThread() + "】, throwable = 【" + throwable + "】");
                    }
                });
    }

    public Disposable addDownApp(Intent intent) {
        Log.d("InstallClient", String.format("InstallerClient/addDownApp:thread(%s)", Thread.currentThread().getName()));
        // Follows the same flow as addApp, but builds the bean with DownInstallBeanFunction and
        // runs no update query.
        return Observable.just(intent)
                .map(new DownInstallBeanFunction())
                .compose(InstallTransformer.serialTransformer())
                .doOnNext(new Consumer<InstallBean>() {

                    @Override
                    public void accept(InstallBean installBean) throws Exception {
                        installBean.copyApkAndSetPathAndType(context);
                    }
                })
                .doOnNext(new Consumer<InstallBean>() {
                    @Override
                    public void accept(InstallBean installBean) throws Exception {
                        onStart(installBean);
                    }
                })
                .subscribe(new Consumer<InstallBean>() {
                    @Override
                    public void accept(InstallBean installBean) throws Exception {
                        final String pkgName = installBean.getPkgName();
                        if (!RollBackManager.getInstance().isRollBackPending(pkgName)) {
                            InstallGuideHelper.getInstance().checkGameInstallGuide(context, installBean.getPkgName());
                            onSuccess2(installBean);
                            // The pending update APK entry is removed only after onSuccess2, and
                            // only for packages without a pending rollback.
                            RequestBean.removeUpdateApk(installBean.getPkgName());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("InstallClient", "addDownApp/accept() called with: thread = 【" + Thread.currentThread() + "】, throwable = 【" + throwable + "】");
                    }
                });
    }

    public Disposable addApps(final ImportParams importParams) {
        Log.d("InstallClient", String.format("InstallerClient/addApps:thread(%s)", Thread.currentThread().getName()));
        // Unlike the single-app methods, ImportBeanFunction may emit several beans. The
        // transformer's takeWhile ends the stream at the first bean that arrives while
        // GameUtil.isGameRunning is false, so any later beans are dropped.
        return Observable.just(importParams)
                .flatMap(new ImportBeanFunction(context))
                .compose(InstallTransformer.serialTransformer())
                .filter(new Predicate<InstallBean>() {
                    @Override
                    public boolean test(InstallBean installBean) throws Exception {
                        // Beans without a package name are dropped before any copy or install.
                        return !TextUtils.isEmpty(installBean.getPkgName());
                    }
                })
                .doOnNext(new Consumer<InstallBean>() {
                    @Override
                    public void accept(InstallBean installBean) {
                        installBean.copyApkAndSetPathAndType(context);
                    }
                })
                .flatMap(new InstallTypeFlatMapFunction(this))
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        LogUtil2.i("InstallClient", "InstallerClient/doFinally() called");
                        if (TextUtils.isEmpty(importParams.getPkgs())) {
                            return;
                        }
                        Intent intentAddDone = new Intent(context.getPackageName() + ".action.addList.done");
                        intentAddDone.putExtra("pkg", importParams.getPkgs());
                        intentAddDone.putExtra("position", importParams.getPosition());
                        context.sendBroadcast(intentAddDone);
                    }
                })
                .subscribe(new Consumer<InstallBean>() {
                    @Override
                    public void accept(InstallBean installBean) {
                        LogUtil2.i("InstallClient", "InstallerClient/accept() called with: thread = 【" + Thread.currentThread() + "】, installBean = 【" + installBean + "】");
                        InstallGuideHelper.getInstance().checkGameInstallGuide(context, installBean.getPkgName());
                        // Auto-import-done beans record outcome 4 for the package before the start
                        // decision.
                        if (installBean.isAutoImportDone()) {
                            StatisticsManager2.getInstance().recordOutcome(context, 4, installBean.getPkgName());
                        }
                        // Start-app beans broadcast here directly, without the position filter
                        // that onSuccess2 applies; all other beans go to onSuccess2.
                        if (installBean.isStartApp()) {
                            Intent intentAddApp = new Intent(context.getPackageName() + ".ACTION_ADD_HOME_APP_GUIDE_IMPORT_INSTALLED_START_APP");
                            intentAddApp.putExtra("pkg", installBean.getPkgName());
                            intentAddApp.putExtra("isAutoStart", true);
                            context.sendBroadcast(intentAddApp);
                        } else {
                            onSuccess2(installBean);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil2.i("InstallClient", "InstallerClient/onError() called with: thread = 【" + Thread.currentThread() + "】, throwable = 【" + throwable + "】");
                    }
                });
    }

    /**
     * Called on the io thread by the pipelines, which ignore the returned value of run2.
     */
    public int onStart(InstallBean installBean) {
        Log.d("InstallClient", String.format("InstallerClient/install:thread(%s) installBean(%s)", Thread.currentThread().getName(), installBean));
        setInstallType(installBean.getInstallType());
        installer.setInstallBean(installBean);
        return installer.run2();
    }


    public void onSuccess2(InstallBean installBean) {
        Log.d("InstallClient", String.format("InstallerClient/isAutoStartOrShowTip:thread(%s)installBean(%s)", Thread.currentThread().getName(), installBean));
        // Web packages return early. Positions 2, 10 and 14 never broadcast, and for other
        // positions a broadcast is sent only when isStartApp is true.
        if (PluginUtil.isWebPackage(installBean.getPkgName())) {
            return;
        }
        if (installBean.getPosition() != 2
                && installBean.getPosition() != 10
                && installBean.getPosition() != 14) {
            if (installBean.isStartApp()) {
                Intent intent = new Intent(context.getPackageName() + ".ACTION_ADD_HOME_APP_GUIDE_IMPORT_INSTALLED_START_APP");
                intent.putExtra("pkg", installBean.getPkgName());
                intent.putExtra("isAutoStart", true);
                // force=true is added for one hard-coded package only.
                if (installBean.isStartApp() && (TextUtils.equals(installBean.getPkgName(), "com.hotplaygames.gt"))) {
                    intent.putExtra("force", true);
                }
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Shared by all three pipelines.
     */
    static class InstallTransformer {
        public static ObservableTransformer<InstallBean, InstallBean> serialTransformer() {
            return new ObservableTransformer<InstallBean, InstallBean>() {
                @Override
                public ObservableSource<InstallBean> apply(Observable<InstallBean> installBeanObservable) {
                    // The first observeOn moves each bean to the serial pool, where takeWhile
                    // checks GameUtil.isGameRunning. The first false result completes the stream,
                    // skipping the remaining beans and letting doFinally in addApps fire. The
                    // second observeOn moves surviving beans to the io scheduler for copying and
                    // installing.
                    return installBeanObservable
                            .observeOn(Schedulers.from(ThreadPool.getSerialThreadPool()))
                            .takeWhile(new Predicate<InstallBean>() {
                                @Override
                                public boolean test(InstallBean installBean) throws Exception {
                                    return GameUtil.isGameRunning();
                                }
                            })
                            .observeOn(Schedulers.io());
                }
            };
        }
    }

    /**
     * Implemented by InstallActionHandler: its onStart and onResult call
     * DownService.onInstallStart and onInstallEnd, its onSuccess2 records statistics, and its
     * onFailure2 only logs.
     */
    interface InstallCallback {
        void onStart(InstallBean installBean);
        void onFailure2(InstallBean installBean, int result);
        void onSuccess2(InstallBean installBean);
        void onResult(InstallBean installBean, int result);
    }
}
