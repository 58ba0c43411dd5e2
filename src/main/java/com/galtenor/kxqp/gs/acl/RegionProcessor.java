/*
 * One step of a chain: it transforms the list and must call chain.process to continue.
 */
package com.galtenor.kxqp.gs.acl;

import com.galtenor.kxqp.gs.bean.ReginBean;

import java.util.List;

interface RegionProcessor {

    List<ReginBean> process(List<ReginBean> list, RegionProcessChain chain);
}
