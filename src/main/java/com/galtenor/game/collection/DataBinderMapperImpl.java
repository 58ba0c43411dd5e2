/*
 * Gives the data-binding runtime a mapper for this module that registers no layouts: both
 * getDataBinder variants return null and the tag map is empty. Unlike the config module's mapper,
 * collectDependencies lists two mappers, the base-adapter one and com.galtenor.app.config's, so
 * both are returned to the runtime alongside this one.
 */
package com.galtenor.game.collection;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Never written, so every layoutId reads back 0 and the view-tag checks below never throw.
     */
    private static final SparseIntArray layoutIdCache = new SparseIntArray(0);

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutIdCache.get(layoutId) > 0) {
            if (view.getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Returns before views[0] is touched when the array is null or empty.
        if (views == null || views.length == 0) {
            return null;
        }
        if (layoutIdCache.get(layoutId) > 0) {
            if (views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // An unknown tag yields null from the empty map, which is turned into 0 rather than
        // unboxed.
        final Integer tmpVal = LayoutIds.layoutIdMap.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return BrIds.brNames.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 2 matches the two mappers added below.
        List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.galtenor.app.config.DataBinderMapperImpl());
        return result;
    }

    private static class LayoutIds {
        static final HashMap<String, Integer> layoutIdMap = new HashMap<>(0);
    }

    private static class BrIds {
        static final SparseArray<String> brNames = new SparseArray<>(1);

        static {
            brNames.put(0, "_all");
        }
    }
}
