package com.galtenor.kxqp.community.model.entity;

/**
 * 快捷回复语
 */
public class QuickPhrase {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
