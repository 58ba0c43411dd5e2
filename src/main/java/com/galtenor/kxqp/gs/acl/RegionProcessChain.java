/*
 * Runs a region list through the added processors in order. Each processor calls process() on the
 * chain to pass its output to the next one, and once the index passes the end the list is returned
 * as is. The index only grows, so a chain runs once, and ProxyConfig builds a new one per call.
 */
package com.galtenor.kxqp.gs.acl;

import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class RegionProcessChain {

    private int index;
    private List<RegionProcessor> processors = new ArrayList<>();

    public void addProcessor(RegionProcessor processor) {
        if (processor == null) {
            throw new IllegalArgumentException("processor == null");
        }

        processors.add(processor);
    }

    public List<ReginBean> process(List<ReginBean> list) {
        LogUtil2.i("RegionProcessChain", "RegionProcessChain/process() called with: thread = 【" + Thread.currentThread() + "】, list = 【" + list + "】");
        if (index < processors.size()) {
            RegionProcessor processor = processors.get(index++);
            return processor.process(list, this);
        }
        return list;
    }
}
