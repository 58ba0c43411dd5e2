package com.galtenor.kxqp.task.model;

/** A goods category of the coin store: its id (the market page's type_id) and its tab title. */
public class CategoryItem {
    public String id;
    public String title;
}
