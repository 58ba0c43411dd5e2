/*
 * Data binding mapper for a module that maps no layouts of its own. Both getDataBinder overloads
 * only run the tag check and then return null, getLayoutId answers 0 for every tag, and
 * convertBrIdToString knows only id 0 as "_all". The mapper's main output is collectDependencies,
 * which hands the data binding framework five other module mappers to consult.
 */
package com.quick.sdk.passport;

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
   * Nothing is ever put here, so get returns its default 0 for any layoutId and the tag checks
   * below do not throw.
   */
  private static final SparseIntArray tagRequiredIds = new SparseIntArray(0);

  public DataBinderMapperImpl() {
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mainBinding, View view, int layoutId) {
    if(tagRequiredIds.get(layoutId)>0){
          if(view.getTag()==null){
            throw new RuntimeException("view must have a tag");
          }
        }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mainBinding, View[] views, int layoutId) {
    // The null and length checks come first so that views[0] is only read when it exists.
    if(views!=null&&views.length!=0&&tagRequiredIds.get(layoutId)>0){
          if(views[0].getTag()==null){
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
    Integer tmpVal = LayoutIds.layoutIdMap.get(tag);
    // A missing tag maps to 0 instead of unboxing a null Integer, which would throw.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Any id other than 0 yields null from the SparseArray.
    String tmpVal = BrIds.brIdMap.get(id);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The initial capacity of 5 matches the five mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.galtenor.app.config.DataBinderMapperImpl());
    result.add(new com.galtenor.game.collection.DataBinderMapperImpl());
    result.add(new com.zero.support.DataBinderMapperImpl());
    result.add(new com.zero.support.core.DataBinderMapperImpl());
    return result;
  }

  private static class BrIds {
    static final SparseArray<String> brIdMap = new SparseArray<String>(1);

    static {
      brIdMap.put(0, "_all");
    }
  }

  private static class LayoutIds {
    static final HashMap<String, Integer> layoutIdMap = new HashMap<String, Integer>(0);
  }
}
