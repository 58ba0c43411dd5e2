/*
 * Reorders the node lists for the request's city id so that the lowest measured ping comes first.
 * It does this for both the load and the ploy target maps of ProxyConfig, then passes the request
 * on unchanged. The lists are sorted in place inside the maps that ProxyConfig returns, so nothing
 * is built or returned.
 */
package com.galtenor.kxqp.gs.proxy.interceptor;

import android.text.TextUtils;

import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.acl.ProxyConfig;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Interceptor2;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Request2;
import com.galtenor.kxqp.gs.proxy.interceptor.InterceptorChain.Response2;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.TimeUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 描述:按ping值对节点排序
 */
public class PingTimeInterceptor implements Interceptor2 {
    @Override
    public Response2 intercept2(InterceptorChain chain) throws RuntimeException {
        LogUtil2.i("PingTimeInterceptor", "PingTimeInterceptor/intercept()" +
                " called with: thread = 【" + Thread.currentThread() + "】, request = 【" + chain.getRequest() + "】");
        Request2 request = chain.getRequest();
        ProxyConfig proxyConfig = ProxyConfig.getInstance();
        Map<String, List<ReginBean>> loadTargets = proxyConfig.getLoadTargets();
        Map<String, List<ReginBean>> ployTargets = proxyConfig.getPloyTargets();
        // Both maps are handled independently, so the same city can have a list in one and none in
        // the other.
        sortByPingTime(loadTargets, request.getCityId());
        sortByPingTime(ployTargets, request.getCityId());
        return chain.proceed(request);
    }

    private void sortByPingTime(Map<String, List<ReginBean>> regionMap, String areaId) {
        // A null or empty map, or an empty city id, leaves everything untouched and sets no flag.
        if (ListUtil.isEmpty(regionMap) || TextUtils.isEmpty(areaId)) {
            return;
        }
        List<ReginBean> reginBeans = regionMap.get(areaId);
        if (reginBeans == null) {
            return;
        }
        // The flag is set as soon as the city has a list, even when that list has fewer than two
        // entries and no ping is taken.
        ProxyConfig.getInstance().putFlag(areaId, true);
        if (reginBeans.size() < 2) {
            return;
        }
        for (ReginBean bean : reginBeans) {
            // Each node is pinged one after another on the calling thread, and the delay is stored
            // on the bean that the comparator reads.
            bean.timeDelay = TimeUtil.getPingDelay(bean.ip, 2);//耗时
        }
        Collections.sort(reginBeans, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByDelay((ReginBean) o1, (ReginBean) o2);
            }

            public int compareByDelay(ReginBean o1, ReginBean o2) {
                // Ascending by delay: for example 120, 35, 80 become 35, 80, 120. Collections.sort
                // is stable, so nodes with equal delays keep their earlier order.
                return Float.valueOf(o1.timeDelay).compareTo(o2.timeDelay);
            }
        });
    }
}
