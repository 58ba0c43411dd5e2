package com.galtenor.kxqp.gs.bean;

/**
 * One flow package of the account: its size in bytes, where it came from and when it runs out.
 * FlowConfigHelper.flowList holds them; OverdueFlowActivity lists and prunes them.
 */
public class FlowBean {
    private long flow;
    private String title;
    private long expireTime;

    public FlowBean() {
    }

    public FlowBean(long flow, String title, long expireTime) {
        this.flow = flow;
        this.title = title;
        this.expireTime = expireTime;
    }

    public long getFlow() {
        return flow;
    }

    public String getTitle() {
        return title;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
