/*
 * Plain id and name pair, with a toString for logging.
 */
package com.galtenor.kxqp.gs.ui.search;

public class SearchHotTag {
    public int id;
    public String name;

    @Override
    public String toString() {
        return "SearchHotTag{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
