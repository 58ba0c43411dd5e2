/*
 * Acts as this module's data binding mapper, which has no layouts of its own: binder lookups
 * return null, layout lookups return 0, and only a table of binding variable names is kept.
 * collectDependencies lists the mappers of the other modules and libraries so that the data
 * binding runtime can consult them for their layouts. The lookup tables sit in holder classes that
 * are initialized on first use.
 */
package com.mibelor.gspace;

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
   * Empty, and get returns 0 for a missing key, so the tag checks in both getDataBinder methods
   * never throw.
   */
  private static final SparseIntArray emptyTagBindingIds = new SparseIntArray(0);

  public DataBinderMapperImpl() {
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    if (emptyTagBindingIds.get(layoutId) > 0) {
      if (view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Returns null for every layout id, meaning this mapper creates no bindings itself.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
      int layoutId) {
    // An empty or null array returns early, before view[0] would be read.
    if(view == null || view.length == 0) {
      return null;
    }
    if (emptyTagBindingIds.get(layoutId) > 0) {
      if (view[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String label) {
    // layoutIds is empty, so every label, including null, resolves to 0.
    if (label == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdHolder.layoutIds.get(label);
    return tmpVal == null ? 0 : tmpVal;
  }


  @Override
  public String convertBrIdToString(int localId) {
    // Ids 0 to 22 map to names, for example 21 to "viewModel"; any other id gives null.
    return BrIdHolder.brIdNames.get(localId);
  }



  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity matches the nine mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(9);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.mibelor.ggspace.main.DataBinderMapperImpl());
    result.add(new com.mibelor.lysdk.DataBinderMapperImpl());
    result.add(new com.galtenor.app.config.DataBinderMapperImpl());
    result.add(new com.galtenor.game.collection.DataBinderMapperImpl());
    result.add(new com.galtenor.user.account.DataBinderMapperImpl());
    result.add(new com.quick.sdk.passport.DataBinderMapperImpl());
    result.add(new com.zero.support.DataBinderMapperImpl());
    result.add(new com.zero.support.core.DataBinderMapperImpl());
    return result;
  }

  /**
   * As a static nested class, it is loaded and initialized only when getLayoutId first touches
   * layoutIds.
   */
  private static class LayoutIdHolder {
    static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
  }

  private static class BrIdHolder {
    /**
     * Sized for the 23 entries put below, with id 0 reserved for "_all".
     */
    static final SparseArray<String> brIdNames = new SparseArray<String>(23);
    static {
      brIdNames.put(0, "_all");
      brIdNames.put(1, "aLi");
      brIdNames.put(2, "account");
      brIdNames.put(3, "bindingAccount");
      brIdNames.put(4, "bindingListener");
      brIdNames.put(5, "bindingPassword");
      brIdNames.put(6, "button");
      brIdNames.put(7, "clickHandler");
      brIdNames.put(8, "contentText");
      brIdNames.put(9, "data");
      brIdNames.put(10, "dialog");
      brIdNames.put(11, "empty");
      brIdNames.put(12, "errorMsgShow");
      brIdNames.put(13, "handler");
      brIdNames.put(14, "holder");
      brIdNames.put(15, "loginHandler");
      brIdNames.put(16, "name");
      brIdNames.put(17, "number");
      brIdNames.put(18, "registerHandler");
      brIdNames.put(19, "setPwdHandler");
      brIdNames.put(20, "verifyHandler");
      brIdNames.put(21, "viewModel");
      brIdNames.put(22, "wx");
    }
  }
}
