/*
 * Communities wraps a list of Community objects so the whole list appears as a single list-adapter
 * row of view type 0. It compares rows by its id field and compares contents through equals, which
 * checks the list of communities.
 */
package com.galtenor.kxqp.community.model.entity;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;

import java.util.List;
import java.util.Objects;

public class Communities implements AdapterItem {

    public List<Community> communities;

    private int id;

    public Communities() {
    }

    public Communities(List<Community> list) {
        this.communities = list;
    }

    @Override
    public boolean areItemsTheSame(AdapterItem item) {
        // The id field is private and only its default is shown here, so any two Communities
        // instances match as the same row.
        return getClass() == item.getClass() &&
                id == ((Communities) item).id;
    }

    @Override
    public boolean areContentsTheSame(AdapterItem item) {
        return equals(item);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Communities that = (Communities) o;
        // For List arguments deepEquals falls back to List.equals, so each element is compared in
        // order with Community.equals; hashCode is built from the same list to stay consistent.
        return Objects.deepEquals(communities, that.communities);
    }

    @Override
    public int hashCode() {
        return Objects.hash(communities);
    }

    @Override
    public int getItemViewType() {
        return 0;
    }
}
