package com.galtenor.kxqp.gs.appstore.category.model;

/**
 * 商店分类页的一个分类：分类 id、名称和图标资源
 */
public class CategoryItem2 {
    private final int id;
    private final String title;
    private final int icon;

    public CategoryItem2(int id, String title, int icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return "CategoryItem2{id=" + id + ", title='" + title + "', icon=" + icon + '}';
    }
}
