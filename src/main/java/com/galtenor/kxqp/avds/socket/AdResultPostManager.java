/*
 * Pairs two sides of one ad request by probeId. The socket side stores a result bean with
 * putParellelAdResultBean; later, postAdResult removes that bean and appends one AdResult per
 * logic platform from the ads that came back. Both methods are synchronized on the single
 * instance, so a put and a post cannot interleave. A probeId is used once: a post with no prior
 * put, or a second post, only logs and returns.
 */
package com.galtenor.kxqp.avds.socket;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.avds.bean.ParellelAdResultBean;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds result beans from the socket, keyed by probeId, until postAdResult completes them with the
 * bidding outcome. postAdResult and putParellelAdResultBean are synchronized.
 */
public class AdResultPostManager {
    private static final String TAG = "AdResultPostManager";

    /**
     * Creates the one instance on first use; synchronized on the class so concurrent first calls
     * get the same object.
     */
    public static synchronized AdResultPostManager getInstance() {
        if (instance == null) {
            instance = new AdResultPostManager();
        }
        return instance;
    }

    private static AdResultPostManager instance;

    /**
     * 存放从socket得到的实体类结果
     */
    private Map<String, ParellelAdResultBean> beanMap = new HashMap<>();

    /**
     * 存放从socket得到的广告结果
     */
    public synchronized void putParellelAdResultBean(String probeId, ParellelAdResultBean parellelAdResultBean) {
        // The size is worked out only for the log line.
        int size = 0;
        if (parellelAdResultBean == null || parellelAdResultBean.getResults() == null) {
            size = 0;
        } else {
            size = parellelAdResultBean.getResults().size();
        }
        LogUtil.splitOut(TAG, "putParellelAdResultBean: probeId = " + probeId +
                ", size = " + size + ", parellelAdResultBean = " + parellelAdResultBean);
        // A second put for the same probeId replaces the first. A null bean may be stored, and
        // postAdResult then just removes it.
        beanMap.put(probeId, parellelAdResultBean);
    }

    /**
     * 取出probeId对应的结果实体，并把各逻辑平台的广告结果写入其中
     *
     * @param context 上下文
     * @param probeId 唯一id
     * @param adBean  获取到的广告bean
     * @param adList  各平台返回的广告
     * @param useCache 是否使用缓存
     * @param apiLoadTimeOut  是否是接口加载超时
     */
    public synchronized void postAdResult(Context context, String probeId, ParallelAdBean adBean,
                                          List<ParallelAdBean> adList, boolean useCache, boolean apiLoadTimeOut) {
        if (TextUtils.isEmpty(probeId)) {
            Log.e(TAG, "postAdResult: probeId is empty");
            return;
        }
        boolean containsKey = beanMap.containsKey(probeId);
        LogUtil.splitOut(TAG, "postAdResult: containsKey = " + containsKey + ", probeId = " + probeId
                        + ", useCache = " + useCache + ", apiLoadTimeOut = " + apiLoadTimeOut + ", bean = " + adBean);
        if (!containsKey) {
            Log.e(TAG, "postAdResult: not contains = " + probeId);
            return;
        }

        ParellelAdResultBean parellelAdResultBean = beanMap.get(probeId);
        LogUtil.splitOut(TAG, "postAdResult: parellelAdResultBean = " + parellelAdResultBean);
        if (parellelAdResultBean == null) {
            beanMap.remove(probeId);
            Log.e(TAG, "postAdResult: bean is null " + probeId);
            return;
        }
        List<ParellelAdResultBean.AdResult> adResultList = parellelAdResultBean.getResults();
        // Removed before the merge, so the same probeId cannot be completed twice, even if later
        // steps throw.
        beanMap.remove(probeId);
        if (adResultList == null || adResultList.isEmpty()) {
            Log.e(TAG, "postAdResult: sdk results is null or empty " + probeId);
        }
        String ty = parellelAdResultBean.getTy();
        String pos = parellelAdResultBean.getPos();
        Log.d(TAG, "postAdResult: ty = " + ty + ", pos = " + pos);

        // These flags and the winning ad id are set on the bean even when adList is empty and no
        // results are appended.
        parellelAdResultBean.setUseCache(useCache);
        parellelAdResultBean.setApiLoadTimeOut(apiLoadTimeOut);
        if (adBean != null) {
            parellelAdResultBean.setWinId(adBean.getAdId());
        }

        List<ParallelAdBean> listCache = new ArrayList<>(adList);
        if (adResultList != null && !listCache.isEmpty()) {
            // 相同逻辑平台的广告请求结果，最终只会返回一个广告。
            // 确保逻辑平台下最多只有一个成功的广告，或者只有一个失败的广告
            Map<String, List<ParallelAdBean>> sdkAdMap = new HashMap<>();
            // Keeps one ad per logic platform in arrival order. If the kept ad failed (codeId 0),
            // any later ad replaces it; if it succeeded, only a later success with a strictly
            // higher price does. E.g. fail, price 5, price 8, price 3 for one platform keeps the
            // price-8 ad.
            for (ParallelAdBean bean : listCache) {
                String logicPlat = bean.getLogicPlat();
                if (sdkAdMap.containsKey(logicPlat)) {
                    ParallelAdBean item0 = sdkAdMap.get(logicPlat).get(0);
                    if (item0.getCodeId() == 0) {    // 是失败的
                        sdkAdMap.get(logicPlat).clear();
                        sdkAdMap.get(logicPlat).add(bean);
                    } else {    // 是成功的，对比价格，使用价格更高的
                        if (bean.getCodeId() != 0) {
                            if (bean.getPrice() > item0.getPrice()) {
                                sdkAdMap.get(logicPlat).clear();
                                sdkAdMap.get(logicPlat).add(bean);
                            }
                        }
                    }
                } else {
                    List<ParallelAdBean> beanList = new ArrayList<>();
                    beanList.add(bean);
                    sdkAdMap.put(logicPlat, beanList);
                }
            }

            Set<String> logicPlatSet = sdkAdMap.keySet();
            for (String key : logicPlatSet) {
                List<ParallelAdBean> beanList = sdkAdMap.get(key);
                // 逻辑平台下的广告
                ParallelAdBean adResultBean = beanList.get(0);
                ParellelAdResultBean.AdResult tmpAdResult = new ParellelAdResultBean.AdResult();
                tmpAdResult.setLogicPlat(adResultBean.getLogicPlat());
                tmpAdResult.setAdPlat(adResultBean.getAdPlat());
                tmpAdResult.setPos(pos);
                tmpAdResult.setTy(ty);
                // Only codeId 1 copies id, price and ad id; other codes leave those at AdResult's
                // defaults, so a failed platform still gets an entry with platform, pos and ty.
                if (adResultBean.getCodeId() == 1) {    // 成功的
                    tmpAdResult.setId(adResultBean.getId());
                    tmpAdResult.setPrice(adResultBean.getPrice());
                    tmpAdResult.setAdPlat(adResultBean.getAdPlat());
                    tmpAdResult.setAdId(adResultBean.getAdId());
                }
                // Appends in place to the bean's existing results list, after any results the
                // socket already supplied; a null list skips this whole block.
                parellelAdResultBean.getResults().add(tmpAdResult);
            }
        }
    }
}
