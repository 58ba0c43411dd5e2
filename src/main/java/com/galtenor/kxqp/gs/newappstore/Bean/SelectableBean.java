/*
 * Generic choice entry that pairs a display name and id with a selected flag and a payload of type
 * T.
 */
package com.galtenor.kxqp.gs.newappstore.Bean;

/**
 * 可选数据bean
 */
public class SelectableBean<T> {

    public String name;
    public String id;
    public boolean selected;
    public T value;
}
