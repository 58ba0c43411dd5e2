package com.galtenor.kxqp.task.model;

/**
 * A created or queried store order: its id, the price to pay, and the UnionPay request when the
 * order is paid through it.
 */
public class PayItem {
    public String merOrderId;
    public float actualPrice;
    public String catId;
    public String tag;
    public String appPayRequest;

    @Override
    public String toString() {
        return "PayItem{" +
                "merOrderId='" + merOrderId + '\'' +
                ", actualPrice=" + actualPrice +
                ", catId='" + catId + '\'' +
                ", tag='" + tag + '\'' +
                '}';
    }
}
