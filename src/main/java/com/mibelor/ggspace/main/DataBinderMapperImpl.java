/*
 * Maps layout resource ids to data-binding classes for this module's three bound layouts. It also
 * answers reverse lookups from tag strings and binding-variable ids. getDataBinder converts a
 * layout id to a small internal constant through INTERNAL_LAYOUT_ID_LOOKUP, then checks the root
 * view's tag before constructing the binding. getLayoutId uses InnerLayoutIdLookup for the
 * opposite direction, convertBrIdToString reads InnerBrLookup, and collectDependencies lists the
 * mappers of other modules.
 */
package com.mibelor.ggspace.main;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mibelor.ggspace.main.databinding.FragmentFriendsPayBindingImpl;
import com.mibelor.ggspace.main.databinding.ItemPermissionManagerBindingImpl;
import com.mibelor.ggspace.main.databinding.VipHasExpiredOptimizeDialogBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_FRAGMENTFRIENDSPAY = 1;

  private static final int LAYOUT_ITEMPERMISSIONMANAGER = 2;

  private static final int LAYOUT_VIPHASEXPIREDOPTIMIZEDIALOG = 3;

  /**
   * Keyed by resource id, with a value of 1 to 3 naming which binding class to build.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_friends_pay, LAYOUT_FRAGMENTFRIENDSPAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_permission_manager, LAYOUT_ITEMPERMISSIONMANAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vip_has_expired_optimize_dialog, LAYOUT_VIPHASEXPIREDOPTIMIZEDIALOG);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // SparseIntArray.get returns 0 for a missing key, so the internal constants start at 1 and 0
    // means a layout not owned by this module.
    if(localizedLayoutId > 0) {
      // The root's tag must equal the exact string for its layout. A missing tag throws
      // RuntimeException, and a tag from another layout, such as item_permission_manager's passed
      // with fragment_friends_pay's id, throws IllegalArgumentException.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTFRIENDSPAY: {
          if("layout/fragment_friends_pay_0".equals(tag)) {
            return new FragmentFriendsPayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_friends_pay is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPERMISSIONMANAGER: {
          if("layout/item_permission_manager_0".equals(tag)) {
            return new ItemPermissionManagerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_permission_manager is invalid. Received: " + tag);
        }
        case  LAYOUT_VIPHASEXPIREDOPTIMIZEDIALOG: {
          if("layout/vip_has_expired_optimize_dialog_0".equals(tag)) {
            return new VipHasExpiredOptimizeDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for vip_has_expired_optimize_dialog is invalid. Received: " + tag);
        }
      }
    }
    // Unknown layouts yield null rather than an error.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array yields null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // None of the three layouts is built from several views. A known layout whose first view has
    // no tag still throws, but every other case returns null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // 0 is the not-found value callers must test for.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0 to 37 return null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 7 matches the seven mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(7);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.galtenor.app.config.DataBinderMapperImpl());
    result.add(new com.galtenor.game.collection.DataBinderMapperImpl());
    result.add(new com.galtenor.user.account.DataBinderMapperImpl());
    result.add(new com.quick.sdk.passport.DataBinderMapperImpl());
    result.add(new com.zero.support.DataBinderMapperImpl());
    result.add(new com.zero.support.core.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Binding-variable ids 0 to 37 map to their names, 38 entries in all, with 0 being _all.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(38);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "aLi");
      sKeys.put(2, "account");
      sKeys.put(3, "accountEmpty");
      sKeys.put(4, "accountName");
      sKeys.put(5, "accountText");
      sKeys.put(6, "actionText");
      sKeys.put(7, "aliPay");
      sKeys.put(8, "bindingAccount");
      sKeys.put(9, "bindingListener");
      sKeys.put(10, "bindingPassword");
      sKeys.put(11, "button");
      sKeys.put(12, "clickHandler");
      sKeys.put(13, "contentText");
      sKeys.put(14, "data");
      sKeys.put(15, "dialog");
      sKeys.put(16, "dialogData");
      sKeys.put(17, "displayName");
      sKeys.put(18, "empty");
      sKeys.put(19, "errorMsgShow");
      sKeys.put(20, "handler");
      sKeys.put(21, "holder");
      sKeys.put(22, "item");
      sKeys.put(23, "listener");
      sKeys.put(24, "loginHandler");
      sKeys.put(25, "logoShow");
      sKeys.put(26, "name");
      sKeys.put(27, "number");
      sKeys.put(28, "password");
      sKeys.put(29, "passwordListener");
      sKeys.put(30, "permissionCell");
      sKeys.put(31, "registerHandler");
      sKeys.put(32, "setPwdHandler");
      sKeys.put(33, "value");
      sKeys.put(34, "verifyHandler");
      sKeys.put(35, "viewModel");
      sKeys.put(36, "wx");
      sKeys.put(37, "wxPay");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The keys must match the tag strings tested in getDataBinder so that both directions agree.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/fragment_friends_pay_0", com.mibelor.ggspace.main.R.layout.fragment_friends_pay);
      sKeys.put("layout/item_permission_manager_0", com.mibelor.ggspace.main.R.layout.item_permission_manager);
      sKeys.put("layout/vip_has_expired_optimize_dialog_0", com.mibelor.ggspace.main.R.layout.vip_has_expired_optimize_dialog);
    }
  }
}
