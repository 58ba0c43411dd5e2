package com.galtenor.kxqp.task.model;

/**
 * Status of a Google account purchase order: 1 paid, 2 failed, anything else still pending.
 */
public class YLBuyStatusResult {
    public int status;

    @Override
    public String toString() {
        return "YLBuyStatusResult{status=" + status + '}';
    }
}
