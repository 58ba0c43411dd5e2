package com.galtenor.kxqp.gs.bean;

/**
 * One flow package of the account: its size in bytes, where it came from and when it runs out.
 * FlowConfigHelper.flowList holds them; OverdueFlowActivity lists and prunes them.
 * The same bean carries one use of flow (FlowConfigHelper's use records): the bytes a package
 * used, its package name as title, when it was charged, and for the use-up page the total of the
 * period shown.
 */
public class FlowBean {
    private long flow;
    private String title;
    private long expireTime;
    /** 1 common flow, 2 fast flow (FlowReportService's types). */
    private int type = 1;
    private long useTime;
    private long totalUseUpFlow;
    /** When a record's flow was obtained, as the record list shows it ("yyyy-MM-dd HH:mm"). */
    private String time;

    public FlowBean() {
    }

    public FlowBean(long flow, String title, long expireTime) {
        this.flow = flow;
        this.title = title;
        this.expireTime = expireTime;
    }

    /** A record of flow obtained at time (MyFlowFragment adds one per sign-in reward). */
    public FlowBean(String time, long flow) {
        this.time = time;
        this.flow = flow;
    }

    public FlowBean(long flow, String title, long expireTime, int type) {
        this(flow, title, expireTime);
        this.type = type;
    }

    public long getFlow() {
        return flow;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public long getTotalUseUpFlow() {
        return totalUseUpFlow;
    }

    public void setTotalUseUpFlow(long totalUseUpFlow) {
        this.totalUseUpFlow = totalUseUpFlow;
    }
}
