/*
 * Routes an install bean by its install type. Type 1 is installed directly through the client, and
 * every other type goes through ImportWorkFunction. Both paths emit the bean back for the next
 * stage. The import path emits it only when the install succeeded, after applying the fetched game
 * attributes with flag true.
 */
package com.galtenor.kxqp.install.importer;

import android.util.Log;

import com.galtenor.kxqp.install.InstallBean;
import com.galtenor.kxqp.install.InstallClient;
import com.galtenor.kxqp.install.InstallSession;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

public class InstallTypeFlatMapFunction implements Function<InstallBean,
        ObservableSource<InstallBean>> {

    private InstallClient installHost;

    public InstallTypeFlatMapFunction(InstallClient installHost) {
        this.installHost = installHost;
    }

    @Override
    public ObservableSource<InstallBean> apply(InstallBean installBean) throws Exception {
        Log.d("InstallTypeFlatMapFunction", String.format("InstallTypeFlatMapFunction" +
                "/apply:thread(%s)", Thread.currentThread().getName()));
        // Type 1 comes from DownInstallBeanFunction's default, from ImportSingleApkFunction, and
        // from ImportBeanFunction for copied apks.
        if (installBean.getInstallType() == 1) {
            return Observable
                    .just(installBean)
                    .doOnNext(new Consumer<InstallBean>() {
                        @Override
                        public void accept(InstallBean installBean) throws Exception {
                            installDirect(installBean);
                        }

                        private void installDirect(InstallBean installBean) throws Exception {
                            // The client's result code is dropped here, so the bean is emitted
                            // even when this install fails.
                            installHost.onStart(installBean);
                        }
                    });
        } else {
            return Observable
                    .just(installBean)
                    .flatMap(new ImportWorkFunction(installHost))
                    .doOnNext(new Consumer<InstallSession>() {//应用配置
                        @Override
                        public void accept(InstallSession session) {
                            // Runs for every session, failed ones included, because it comes
                            // before the skip. This second apply uses flag true, while the
                            // combiner's apply used false.
                            GameAttributesHelper.getInstance()
                                    .applyGameAttrsResponseWithFlag(installHost.getContext(),
                                            session.getRequest(), session.getResponse(), true);
                        }
                    })
                    .skipWhile(new Predicate<InstallSession>() {//跳过安装失败的结果
                        @Override
                        public boolean test(InstallSession session) throws Exception {
                            // Each import yields exactly one session. So this drops the bean when
                            // the result code is zero or negative, and the stream then completes
                            // empty.
                            return !(session.getResultCode() > 0);
                        }
                    })
                    .map(new Function<InstallSession, InstallBean>() {
                        @Override
                        public InstallBean apply(InstallSession session) throws Exception {
                            // Returns the same bean that entered, which may now have its start
                            // flag cleared by the combiner.
                            return session.getInstallBean();
                        }
                    });
        }
    }
}
