/*
 * Sorts a copy of the region list, so the input is not changed, and passes it down the chain.
 */
package com.galtenor.kxqp.gs.acl;

import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.util.LogUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 服务器地区列表排序(无可用地区靠后)
 */
public class SortProcessor implements RegionProcessor {

    @Override
    public List<ReginBean> process(List<ReginBean> list, RegionProcessChain chain) {
        LogUtil2.i("SortProcessor", "SortProcessor/process() called with: thread = 【" + Thread.currentThread() + "】, list = 【" + list + "】, chain = 【" + chain + "】");
        ArrayList<ReginBean> copyList = new ArrayList<>();
        copyList.addAll(list);
        Collections.sort(copyList, new Comparator<ReginBean>() {
            @Override
            public int compare(ReginBean before, ReginBean that) {
                // Regions with aTry <= 0 go after those with aTry > 0, and lower pri comes first
                // within each group. Only the sign of ±100 matters. Example: A(aTry 0, pri 1) and
                // B(aTry 2, pri 5) sort as B, A. The sort is stable, so equal pri keeps input
                // order.
                if (before.aTry <= 0) {
                    return that.aTry <= 0 ? before.pri - that.pri : 100;
                }
                if (that.aTry <= 0) {
                    return -100;
                }
                return before.pri - that.pri;
            }
        });
        return chain.process(copyList);
    }
}
