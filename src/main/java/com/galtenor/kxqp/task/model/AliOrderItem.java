/*
 * Holds an order string, its actual price and category id, and prints all three through toString.
 */
package com.galtenor.kxqp.task.model;

public class AliOrderItem {
    public String order;
    public float actualPrice;
    public String catId;

    @Override
    public String toString() {
        return "AliOrderItem{" +
                "order='" + order + '\'' +
                ", actualPrice=" + actualPrice +
                ", catId=" + catId +
                '}';
    }
}
