package com.galtenor.kxqp.gs.newappstore.Bean;

/**
 * One tab of the new store's category page: the category's id and name, whether its tab is the
 * selected one, and the layout its tab uses while selected.
 */
public class AppCategoryBean {

    public String id;
    public String name;
    public boolean selected;
    public int selectLayoutId;

    @Override
    public String toString() {
        return "AppCategoryBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", selected=" + selected +
                '}';
    }
}
