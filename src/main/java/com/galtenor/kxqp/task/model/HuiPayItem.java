package com.galtenor.kxqp.task.model;

/**
 * An order paid through the mini program: order id, mini program id and its page path.
 */
public class HuiPayItem {
    public String merOrderId;
    public String g_id;
    public String path;

    @Override
    public String toString() {
        return "HuiPayItem{merOrderId='" + merOrderId + "', g_id='" + g_id + "', path='" + path + "'}";
    }
}
