/*
 * Handles clicks coming from the recommendation card. handleClick reports the click, opens either
 * a web page or the app detail screen, and counts clicks on promoted apps. checkAndShowPrompt
 * scans the stored app list on an IO thread for an installed app that none of the filters exclude.
 * It then passes that yes or no answer to the home navigation helper on the main thread.
 */
package com.galtenor.kxqp.gs.ui.component.recommend;

import android.content.Context;

import com.mibelor.bytedancebi.bean.PageDes;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.home.helper.HomeNaviHelper;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.NativeVpnHelper;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class RecommendClickHandler {

    private PageDes pageDes;
    private Context context;

    public RecommendClickHandler(Context context, PageDes pageDes) {
        this.context = context;
        this.pageDes = pageDes;
    }

    void handleClick(GaltenorAppInfo app, int position) {
        BiUploadHelper.getInstance().reportContentMarket(app);
        //统计
        StatisticsManager2.getInstance().recordEvent(context, 124000, position + 301, "点击主页今日推荐游戏");

        // A promoted app with jumping enabled and a non-empty link opens in a web view titled with
        // the app name. Every other app opens its detail page, with the promotion flag passed as 1
        // or 0.
        if (app.market_strategy == 1 && app.market_isjump == 1 && !StringUtils.isEmpty(
                app.market_jumplink)) {
            CommonWebViewActivity.startActivityWithTitle(context, app.market_jumplink, app.getAppName());
        } else {
            AppDetailActivity.start(context, app.getAppPackageName(), "todayRecommend", app.market_strategy == 1 ? 1 : 0, app.maxShowTimes);
        }

        // 市场推广应用点击量，参数为包名
        if (app.market_strategy == 1) {
            String name = "市场推广应用点击量";
            StatisticsManager2.getInstance().recordEventWithParam(context, 69000, name, app.getAppPackageName(), 1);
        }
    }

    void checkAndShowPrompt() {
        // The scan runs on an IO thread, and its single result is handled on the main thread.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                emitter.onNext(hasUnlistedInstalledApp());
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleResult((Boolean) o);
                    }

                    public void handleResult(Boolean hasMissing) throws Exception {
                        showPrompt(hasMissing);
                    }
                });
    }

    /**
     * Returns true at the first app that is installed, has market_install_local other than 1, is
     * neither an assisted nor a plugin package, and is not a native VPN package. A null or empty
     * list gives false.
     */
    boolean hasUnlistedInstalledApp() {
        List<GaltenorAppInfo> result = AppRepository.getInstance(context).getAllApps();
        if (ListUtil.isEmpty(result)) {
            return false;
        }
        boolean hasMissing = false;
        for (GaltenorAppInfo app : result) {
            String pkg = app.getAppPackageName();
            if (app.isInstalled()
                    && app.market_install_local != 1
                    && !PluginUtil.isAssistedPackage(pkg)
                    && PluginUtil.getPluginIndex(pkg) == -1
                    && !NativeVpnHelper.isNativeVpnPackage(pkg)) {
                hasMissing = true;
                break;
            }
        }
        return hasMissing;
    }

    private void showPrompt(boolean hasMissing) {
        HomeNaviHelper.navigateFromRecommend(context, pageDes, hasMissing);
    }
}
