/*
 * Groups a titled list of adapter items into one list row, with view type 5 unless changed through
 * the chainable setItemViewType. The constructors copy the given list into a new ArrayList, so
 * later changes to the caller's list do not reach this row.
 */
package com.galtenor.kxqp.community.model.entity;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Topics implements AdapterItem {

    public Topics() {
    }

    public String title;
    public List<AdapterItem> topics;
    private int itemViewType = 5;

    public Topics setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
        return this;
    }

    public Topics(String title, List<? extends AdapterItem> topics) {
        this.title = title;
        this.topics = new ArrayList<>(topics);
    }

    public Topics(List<? extends AdapterItem> topics) {
        this("", topics);
    }

    @Override
    public int getItemViewType() {
        return itemViewType;
    }

    /**
     * Private and never assigned in this class, so it stays 0 and areItemsTheSame reduces to a
     * class check. Whether the row changed is then decided by equals, which compares title and the
     * item list but not the view type.
     */
    private int id;

    @Override
    public boolean areItemsTheSame(AdapterItem o) {
        return getClass() == o.getClass() && id == ((Topics)o).id;
    }

    @Override
    public boolean areContentsTheSame(AdapterItem o) {
        return equals(o);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Topics that = (Topics) o;
        return Objects.equals(title, that.title) &&
                Objects.equals(topics, that.topics);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, topics);
    }
}
