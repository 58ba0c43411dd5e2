/*
 * Runs each launch request through a fixed sequence of checks before launch. The first two steps
 * run on the upstream thread; observeOn moves every later step to the Android main thread. Each
 * flatMap step may emit the request, a replacement, or nothing. Three skipWhile gates each run a
 * small interceptor chain, and a true result drops the request. Requests that pass every gate
 * reach PipModeDialogFunction and CompatibleCheckFunction last.
 */
package com.galtenor.kxqp.gs.launch;

import android.util.Log;

import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.gs.launch.function.CheatingGameFunction;
import com.galtenor.kxqp.gs.launch.function.CheckApkCpuFunction;
import com.galtenor.kxqp.gs.launch.function.CompatibleCheckFunction;
import com.galtenor.kxqp.gs.launch.function.DisableGmsFunction;
import com.galtenor.kxqp.gs.launch.function.GameTypeFunction;
import com.galtenor.kxqp.gs.launch.function.GameUpdateFunction;
import com.galtenor.kxqp.gs.launch.function.GoogleAccountFunction;
import com.galtenor.kxqp.gs.launch.function.LaunchPositionFunction;
import com.galtenor.kxqp.gs.launch.function.PipModeDialogFunction;
import com.galtenor.kxqp.gs.launch.function.ReinstallFunction;
import com.galtenor.kxqp.gs.launch.function.SplitApkFunction;
import com.galtenor.kxqp.gs.launch.function.ZoneLockFunction;
import com.galtenor.kxqp.gs.launch.interceptor.AntiAddictionInterceptor;
import com.galtenor.kxqp.gs.launch.interceptor.BitmapTaskInterceptor;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2;
import com.galtenor.kxqp.gs.launch.interceptor.InstallNativeTypeInterceptor;
import com.galtenor.kxqp.gs.launch.interceptor.LocalMarketInstallInterceptor;
import com.galtenor.kxqp.gs.launch.interceptor.NativeInstalledInterceptor;
import com.galtenor.kxqp.gs.launch.interceptor.NativeVpnInstallInterceptor;
import com.galtenor.kxqp.gs.launch.interceptor.RealChain;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

public class CheckApkTransformer implements ObservableTransformer<Request2, Request2> {
    @Override
    public ObservableSource<Request2> apply(Observable<Request2> upstream) {
        Log.d("CheckApkTransformer", String.format("CheckApkTransformer/apply:thread(%s)",
                Thread.currentThread().getName()));
        // Order matters here: the CPU and reinstall checks sit above observeOn and stay on the
        // upstream scheduler, so moving any step across observeOn changes the thread it runs on.
        return upstream
                .flatMap(new CheckApkCpuFunction())
                .flatMap(new ReinstallFunction())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new SplitApkFunction())
                .flatMap(new DisableGmsFunction())
                .flatMap(new ZoneLockFunction())
                .flatMap(new CheatingGameFunction())
                .flatMap(new GoogleAccountFunction())
                //Google Play
                .skipWhile(new Predicate<Request2>() {
                    // skipWhile drops only leading items: once any request makes test return
                    // false, all later requests in this stream pass without being tested again.
                    @Override
                    public boolean test(Request2 request2) throws Exception {
                        return shouldSkipByPolicy(request2);
                    }

                    // A new interceptor list and a RealChain starting at index 0 are built for
                    // every request. The local-market install interceptor is added before the
                    // Google Play one, which is wrapped in BitmapTaskInterceptor and bound to the
                    // request's activity.
                    public boolean shouldSkipByPolicy(Request2 request2) throws Exception {
                        List<Interceptor2> policyInterceptors = new ArrayList<>();
                        policyInterceptors.add(new LocalMarketInstallInterceptor());
                        policyInterceptors.add(new BitmapTaskInterceptor(new GooglePlayInterceptor(request2.getActivity())));
                        RealChain realChain = new RealChain(policyInterceptors, 0, request2);
                        return realChain.proceed(request2);
                    }
                })
                .flatMap(new GameTypeFunction())
                .skipWhile(new Predicate<Request2>() {
                    @Override
                    public boolean test(Request2 request2) throws Exception {
                        return shouldSkipByInstall(request2);
                    }

                    // Runs after GameTypeFunction, so InstallNativeTypeInterceptor sees the
                    // request as that step emitted it.
                    public boolean shouldSkipByInstall(Request2 request2) throws Exception {
                        List<Interceptor2> nativeInterceptors = new ArrayList<>();
                        nativeInterceptors.add(new InstallNativeTypeInterceptor());
                        RealChain realChain = new RealChain(nativeInterceptors, 0, request2);
                        return realChain.proceed(request2);
                    }
                })
                .flatMap(new GameUpdateFunction())
                .flatMap(new LaunchPositionFunction())
                .skipWhile(new Predicate<Request2>() {
                    @Override
                    public boolean test(Request2 request2) throws Exception {
                        return shouldSkipByGuard(request2);
                    }

                    // The last gate, placed after the update and launch position steps; it holds
                    // the anti-addiction, native VPN install and native installed interceptors in
                    // that order.
                    public boolean shouldSkipByGuard(Request2 request2) throws Exception {
                        List<Interceptor2> guardInterceptors = new ArrayList<>();
                        guardInterceptors.add(new AntiAddictionInterceptor());
                        guardInterceptors.add(new NativeVpnInstallInterceptor());
                        guardInterceptors.add(new NativeInstalledInterceptor());
                        RealChain realChain = new RealChain(guardInterceptors, 0, request2);
                        return realChain.proceed(request2);
                    }
                })
                .flatMap(new PipModeDialogFunction())
                .flatMap(new CompatibleCheckFunction());
    }

}
