/*
 * Carries the merOrderId string and its float actual price.
 */
package com.galtenor.kxqp.task.model;

public class YLOderItem {
    public String merOrderId;
    public float actualPrice;
}
