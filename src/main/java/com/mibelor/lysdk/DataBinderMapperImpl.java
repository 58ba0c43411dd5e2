/*
 * Maps data-binding layout resource ids and view tags to generated binding classes for four dialog
 * layouts, and lists three other mappers to consult. getDataBinder first turns a resource id into
 * a small local number through INTERNAL_LAYOUT_ID_LOOKUP, then checks the root view's tag string
 * to pick the binding class. One layout has separate portrait and landscape variants. getLayoutId
 * does the reverse lookup from tag to resource id, and convertBrIdToString turns binding-variable
 * ids into names. All lookup tables are filled once in static initializers and only read
 * afterwards.
 */
package com.mibelor.lysdk;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mibelor.lysdk.databinding.LysdkDialogHintBindingImpl;
import com.mibelor.lysdk.databinding.LysdkDialogPayWayBindingImpl;
import com.mibelor.lysdk.databinding.LysdkDialogVerifyIdBindingImpl;
import com.mibelor.lysdk.databinding.LysdkDialogVerifyIdNonLyBindingImpl;
import com.mibelor.lysdk.databinding.LysdkDialogVerifyIdNonLyBindingLandImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the layout is not one of these four.
   */
  private static final int LAYOUT_LYSDKDIALOGHINT = 1;

  private static final int LAYOUT_LYSDKDIALOGPAYWAY = 2;

  private static final int LAYOUT_LYSDKDIALOGVERIFYID = 3;

  private static final int LAYOUT_LYSDKDIALOGVERIFYIDNONLY = 4;

  /**
   * Keyed by R.layout id and valued by the local numbers above, sized for its four entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lysdk_dialog_hint, LAYOUT_LYSDKDIALOGHINT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lysdk_dialog_pay_way, LAYOUT_LYSDKDIALOGPAYWAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lysdk_dialog_verify_id, LAYOUT_LYSDKDIALOGVERIFYID);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lysdk_dialog_verify_id_non_ly, LAYOUT_LYSDKDIALOGVERIFYIDNONLY);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.lysdk_dialog_pay_way gives 2 and leads to the pay-way case. Any other
    // layout id gives 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag stored on the inflated root tells which variant was inflated. A view of one of
      // these layouts with no tag throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_LYSDKDIALOGHINT: {
          if ("layout/lysdk_dialog_hint_0".equals(tag)) {
            return new LysdkDialogHintBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for lysdk_dialog_hint is invalid. Received: " + tag);
        }
        case  LAYOUT_LYSDKDIALOGPAYWAY: {
          if ("layout/lysdk_dialog_pay_way_0".equals(tag)) {
            return new LysdkDialogPayWayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for lysdk_dialog_pay_way is invalid. Received: " + tag);
        }
        case  LAYOUT_LYSDKDIALOGVERIFYID: {
          if ("layout/lysdk_dialog_verify_id_0".equals(tag)) {
            return new LysdkDialogVerifyIdBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for lysdk_dialog_verify_id is invalid. Received: " + tag);
        }
        case  LAYOUT_LYSDKDIALOGVERIFYIDNONLY: {
          if ("layout/lysdk_dialog_verify_id_non_ly_0".equals(tag)) {
            return new LysdkDialogVerifyIdNonLyBindingImpl(component, view);
          }
          // Only this layout has a layout-land variant, so its landscape tag picks the separate
          // Land binding class. Any other tag text throws IllegalArgumentException naming the tag
          // received.
          if ("layout-land/lysdk_dialog_verify_id_non_ly_0".equals(tag)) {
            return new LysdkDialogVerifyIdNonLyBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for lysdk_dialog_verify_id_non_ly is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty view arrays return null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // No case here builds a binding, so every path returns null after the tag check on the first
    // view. A known layout id whose first view has no tag still throws.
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
    // A null tag gives 0, the same value an unknown tag gets.
    if (tag == null) {
      return 0;
    }
    // Both the portrait and landscape tags of the verify-id non-ly layout resolve to the same
    // resource id.
    final Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0 to 22 have no entry and give null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity matches the three mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.mibelor.ggspace.main.DataBinderMapperImpl());
    result.add(new com.galtenor.app.config.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Index 0 is "_all", and ids 1 to 22 follow the names in ascending order.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(23);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "aLi");
      sKeys.put(2, "account");
      sKeys.put(3, "bindingAccount");
      sKeys.put(4, "bindingListener");
      sKeys.put(5, "bindingPassword");
      sKeys.put(6, "button");
      sKeys.put(7, "clickHandler");
      sKeys.put(8, "contentText");
      sKeys.put(9, "data");
      sKeys.put(10, "dialog");
      sKeys.put(11, "empty");
      sKeys.put(12, "errorMsgShow");
      sKeys.put(13, "handler");
      sKeys.put(14, "holder");
      sKeys.put(15, "loginHandler");
      sKeys.put(16, "name");
      sKeys.put(17, "number");
      sKeys.put(18, "registerHandler");
      sKeys.put(19, "setPwdHandler");
      sKeys.put(20, "verifyHandler");
      sKeys.put(21, "viewModel");
      sKeys.put(22, "wx");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Holds five tag keys for four layouts, because the verify-id non-ly layout has two tags.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/lysdk_dialog_hint_0", R.layout.lysdk_dialog_hint);
      sKeys.put("layout/lysdk_dialog_pay_way_0", R.layout.lysdk_dialog_pay_way);
      sKeys.put("layout/lysdk_dialog_verify_id_0", R.layout.lysdk_dialog_verify_id);
      sKeys.put("layout/lysdk_dialog_verify_id_non_ly_0", R.layout.lysdk_dialog_verify_id_non_ly);
      sKeys.put("layout-land/lysdk_dialog_verify_id_non_ly_0", R.layout.lysdk_dialog_verify_id_non_ly);
    }
  }
}
