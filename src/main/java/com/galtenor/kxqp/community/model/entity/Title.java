package com.galtenor.kxqp.community.model.entity;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;

import java.util.Objects;

/**
 * 列表中的分组标题
 */
public class Title implements AdapterItem {
    public String name;

    public Title(String name) {
        this.name = name;
    }

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public boolean areItemsTheSame(AdapterItem other) {
        return other instanceof Title && Objects.equals(name, ((Title) other).name);
    }

    @Override
    public boolean areContentsTheSame(AdapterItem other) {
        return areItemsTheSame(other);
    }
}
