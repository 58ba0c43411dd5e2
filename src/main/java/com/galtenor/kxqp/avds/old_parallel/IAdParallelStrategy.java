/*
 * Contract shared by the parallel ad strategies: they are set up with init, which takes a position
 * and groups of candidate ParallelAdBeans, then loaded with loadMultiAd, then shown with showAd or
 * showAd2, and finally destroyed. Callers read the winner through getBestParellelAd and
 * getBestParellelAdBean, and read timing through the diff getters.
 */
package com.galtenor.kxqp.avds.old_parallel;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.CallBackForAdAction;
import com.galtenor.kxqp.avds.socket.AdSocketClient;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.List;

public interface IAdParallelStrategy<T> {

    /**
     * Map keys shared by all implementations for the bidding price and the winning price.
     */
    String KEY_BIDDING_PRICE = "bidding_price";
    String KEY_WIN_PRICE = "win_price";
    int PAGE_ONE = 1;

    /**
     * Three distinct request-path codes, 1 to 3.
     */
    int PATH_CREATE = 1;
    int PATH_HOME = 2;
    int PATH_RESUME = 3;

    void destroySelf();

    /**
     * 获取广告唯一标识符（非广告ad_id）
     */
    String getAdUniqueId();

    /**
     * 更新activity
     *
     * @param activity 上下文
     */
    void updateContext(Activity activity);

    void setCallBackForAdActionI(CallBackForAdAction callBackForAdAction);

    ParallelAdBean getBestParellelAdBean();

    void setRealTimePullReason(String pullReason);

    void setRealTimePull(boolean isRealTime);

    /**
     * May be null until a candidate has loaded successfully.
     */
    T getBestParellelAd();

    boolean showAd2(Activity activity);

    void resetHasLoadedAd();

    /**
     * 并行拉取执行
     *
     * @param context 上下文
     * @param parent  父容器
     */
    void loadMultiAd(Context context, ViewGroup parent);

    /**
     * 展示广告
     */
    boolean showAd(ViewGroup parent);

    /**
     * 广告渲染
     */
    void renderAd(int tag);

    boolean isLoadAdOver();

    /**
     * 是否销毁
     */
    boolean hasDestory();

    /**
     * 设定广告展示时间
     */
    void setShowTimeMillis(long timeMillis);

    /**
     * 获取广告展示时间
     *
     * @return 时间戳
     */
    long getShowTimeMillis();

    /**
     * Each inner list is one group of candidate beans.
     */
    boolean init(Context context, int adPosition, List<List<ParallelAdBean>> adPullInfoBeanList
            , AdSocketClient adSocketClient, Runnable showSplashRunnable);

    /**
     * Takes one loaded ad instance of type T; it does not destroy the strategy itself, which is
     * what destroySelf is for.
     */
    void destroyAd(T t);

    void setRequestPath(int path);

    void setValidArea(boolean b);

    /**
     * 获取广告加载时间差
     *
     * @return 广告加载时间差
     */
    long getAdDiffLoadTime();

    /**
     * 获取广告成功时间差
     *
     * @return 广告成功时间差
     */
    long getAdDiffSuccessTime();

}
