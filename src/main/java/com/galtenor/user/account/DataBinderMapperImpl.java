/*
 * Resolves this module's twenty data-binding layouts to their binding classes for the Android data
 * binding library. A layout resource id is first translated through layoutIds into a local index
 * from 1 to 20. getDataBinder then switches on that index, checks that the root view's tag is the
 * expected "layout/<name>_0" string, and constructs the matching BindingImpl. getLayoutId does the
 * reverse, going from a tag to the resource id. convertBrIdToString turns binding-variable ids
 * into names. collectDependencies lists the mappers of other modules. All lookup tables are filled
 * once in static initializers and are only read afterwards.
 */
package com.galtenor.user.account;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.databinding.AccountActivityDestoryBindingImpl;
import com.galtenor.user.account.databinding.AccountFragmentBindAccountBindingImpl;
import com.galtenor.user.account.databinding.AccountFragmentBindWxBindingImpl;
import com.galtenor.user.account.databinding.AccountFragmentFreePasswordBindingImpl;
import com.galtenor.user.account.databinding.AccountFragmentFreePasswordV2BindingImpl;
import com.galtenor.user.account.databinding.AccountFragmentInputAccountBakBindingImpl;
import com.galtenor.user.account.databinding.AccountFragmentInputAccountBindingImpl;
import com.galtenor.user.account.databinding.AccountFragmentInputAccountV2BindingImpl;
import com.galtenor.user.account.databinding.AccountFragmentLoginVipBindingImpl;
import com.galtenor.user.account.databinding.AccountFragmentLoginWithCodeBindingImpl;
import com.galtenor.user.account.databinding.AccountFragmentLoginWithPwdBindingImpl;
import com.galtenor.user.account.databinding.AccountFragmentMsgLoginBindingImpl;
import com.galtenor.user.account.databinding.AccountFragmentRegisterBindingImpl;
import com.galtenor.user.account.databinding.AccountFragmentResetPasswordBindingImpl;
import com.galtenor.user.account.databinding.AccountFragmentResetPwdNewPwdBindingImpl;
import com.galtenor.user.account.databinding.AccountFragmentResetPwdVerifyCodeBindingImpl;
import com.galtenor.user.account.databinding.AccountFragmentSetPasswordBindingImpl;
import com.galtenor.user.account.databinding.AccountFragmentVerifyAccountBindingImpl;
import com.galtenor.user.account.databinding.AccountLayoutLoginAccountBindingImpl;
import com.galtenor.user.account.databinding.AccountLayoutPasswordInputBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Key is an R.layout id and value is the local index from 1 to 20. SparseIntArray.get returns 0
   * for a missing key, so 0 means the layout is not handled here. The capacity of 20 matches the
   * number of entries.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(20);

  static {
    // Each index must equal the case number in getDataBinder's switch. A mismatch builds the wrong
    // binding class or throws on the tag check.
    layoutIds.put(R.layout.account_activity_destory, 1);
    layoutIds.put(R.layout.account_fragment_bind_account, 2);
    layoutIds.put(R.layout.account_fragment_bind_wx, 3);
    layoutIds.put(R.layout.account_fragment_free_password, 4);
    layoutIds.put(R.layout.account_fragment_free_password_v2, 5);
    layoutIds.put(R.layout.account_fragment_input_account, 6);
    layoutIds.put(R.layout.account_fragment_input_account_bak, 7);
    layoutIds.put(R.layout.account_fragment_input_account_v2, 8);
    layoutIds.put(R.layout.account_fragment_login_vip, 9);
    layoutIds.put(R.layout.account_fragment_login_with_code, 10);
    layoutIds.put(R.layout.account_fragment_login_with_pwd, 11);
    layoutIds.put(R.layout.account_fragment_msg_login, 12);
    layoutIds.put(R.layout.account_fragment_register, 13);
    layoutIds.put(R.layout.account_fragment_reset_password, 14);
    layoutIds.put(R.layout.account_fragment_reset_pwd_new_pwd, 15);
    layoutIds.put(R.layout.account_fragment_reset_pwd_verify_code, 16);
    layoutIds.put(R.layout.account_fragment_set_password, 17);
    layoutIds.put(R.layout.account_fragment_verify_account, 18);
    layoutIds.put(R.layout.account_layout_login_account, 19);
    layoutIds.put(R.layout.account_layout_password_input, 20);
  }

  /**
   * Trace: layoutId R.layout.account_fragment_register gives index 13. The tag must then equal
   * "layout/account_fragment_register_0", and the result is an AccountFragmentRegisterBindingImpl.
   * A layout that is not in the table returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout yields 0, so the test below skips the tag read entirely for layouts
    // outside this module.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be handled here, so untagged views of
      // other layouts never reach the exception.
      final Object tag = view.getTag();
      if(tag == null) {
        // A null tag throws a RuntimeException, because the tag string is the only check that the
        // view really was inflated from the expected layout.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // Each case accepts exactly one tag. Any other tag throws an IllegalArgumentException
          // naming the layout and the received tag instead of returning null.
          if ("layout/account_activity_destory_0".equals(tag)) {
            return new AccountActivityDestoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_activity_destory is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/account_fragment_bind_account_0".equals(tag)) {
            return new AccountFragmentBindAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_bind_account is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/account_fragment_bind_wx_0".equals(tag)) {
            return new AccountFragmentBindWxBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_bind_wx is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/account_fragment_free_password_0".equals(tag)) {
            return new AccountFragmentFreePasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_free_password is invalid. Received: " + tag);
        }
        case  5: {
          // The v2 layout has its own index and tag, separate from case 4, so the two variants
          // never share a binding class.
          if ("layout/account_fragment_free_password_v2_0".equals(tag)) {
            return new AccountFragmentFreePasswordV2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_free_password_v2 is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/account_fragment_input_account_0".equals(tag)) {
            return new AccountFragmentInputAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_input_account is invalid. Received: " + tag);
        }
        case  7: {
          // The _bak layout likewise gets its own index, tag and binding class, distinct from case
          // 6.
          if ("layout/account_fragment_input_account_bak_0".equals(tag)) {
            return new AccountFragmentInputAccountBakBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_input_account_bak is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/account_fragment_input_account_v2_0".equals(tag)) {
            return new AccountFragmentInputAccountV2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_input_account_v2 is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/account_fragment_login_vip_0".equals(tag)) {
            return new AccountFragmentLoginVipBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_login_vip is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/account_fragment_login_with_code_0".equals(tag)) {
            return new AccountFragmentLoginWithCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_login_with_code is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/account_fragment_login_with_pwd_0".equals(tag)) {
            return new AccountFragmentLoginWithPwdBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_login_with_pwd is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/account_fragment_msg_login_0".equals(tag)) {
            return new AccountFragmentMsgLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_msg_login is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/account_fragment_register_0".equals(tag)) {
            return new AccountFragmentRegisterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_register is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/account_fragment_reset_password_0".equals(tag)) {
            return new AccountFragmentResetPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_reset_password is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/account_fragment_reset_pwd_new_pwd_0".equals(tag)) {
            return new AccountFragmentResetPwdNewPwdBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_reset_pwd_new_pwd is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/account_fragment_reset_pwd_verify_code_0".equals(tag)) {
            return new AccountFragmentResetPwdVerifyCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_reset_pwd_verify_code is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/account_fragment_set_password_0".equals(tag)) {
            return new AccountFragmentSetPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_set_password is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/account_fragment_verify_account_0".equals(tag)) {
            return new AccountFragmentVerifyAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_verify_account is invalid. Received: " + tag);
        }
        case  19: {
          if ("layout/account_layout_login_account_0".equals(tag)) {
            return new AccountLayoutLoginAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_layout_login_account is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/account_layout_password_input_0".equals(tag)) {
            return new AccountLayoutPasswordInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_layout_password_input is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in layoutIds.
    return null;
  }

  /**
   * This overload takes the tag from the first view only. A null or empty array returns null
   * before any lookup.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // As in the single-view overload, a null tag on a handled layout throws.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so this overload returns null for every input that gets past the
      // tag check.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a view tag to the resource id. For example,
   * "layout/account_fragment_login_vip_0" gives R.layout.account_fragment_login_vip. A null or
   * unknown tag gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The null check above is needed because HashMap.get would return null for a null key, and the
    // code reports "not found" as 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing an unguarded null here would throw a NullPointerException, so a missing tag is
    // mapped to 0 first.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a binding-variable id to its name. For example, 6 gives "handler" and 0 gives "_all". An
   * unknown id returns the null that SparseArray.get yields.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a fresh list of six new mapper instances on every call. The capacity of 6 matches the
   * number added.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(6);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.galtenor.app.config.DataBinderMapperImpl());
    result.add(new com.galtenor.game.collection.DataBinderMapperImpl());
    result.add(new com.quick.sdk.passport.DataBinderMapperImpl());
    result.add(new com.zero.support.DataBinderMapperImpl());
    result.add(new com.zero.support.core.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder class: Java runs its static block only when sKeys is first accessed, which
   * happens on the first getLayoutId call with a non-null tag. Its keys must match exactly the tag
   * strings checked in getDataBinder.
   */
  private static class InnerLayoutIdLookup {
    /**
     * The capacity of 20 matches the twenty tag entries, one per layout in layoutIds.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(20);

    static {
      sKeys.put("layout/account_activity_destory_0", R.layout.account_activity_destory);
      sKeys.put("layout/account_fragment_bind_account_0", R.layout.account_fragment_bind_account);
      sKeys.put("layout/account_fragment_bind_wx_0", R.layout.account_fragment_bind_wx);
      sKeys.put("layout/account_fragment_free_password_0", R.layout.account_fragment_free_password);
      sKeys.put("layout/account_fragment_free_password_v2_0", R.layout.account_fragment_free_password_v2);
      sKeys.put("layout/account_fragment_input_account_0", R.layout.account_fragment_input_account);
      sKeys.put("layout/account_fragment_input_account_bak_0", R.layout.account_fragment_input_account_bak);
      sKeys.put("layout/account_fragment_input_account_v2_0", R.layout.account_fragment_input_account_v2);
      sKeys.put("layout/account_fragment_login_vip_0", R.layout.account_fragment_login_vip);
      sKeys.put("layout/account_fragment_login_with_code_0", R.layout.account_fragment_login_with_code);
      sKeys.put("layout/account_fragment_login_with_pwd_0", R.layout.account_fragment_login_with_pwd);
      sKeys.put("layout/account_fragment_msg_login_0", R.layout.account_fragment_msg_login);
      sKeys.put("layout/account_fragment_register_0", R.layout.account_fragment_register);
      sKeys.put("layout/account_fragment_reset_password_0", R.layout.account_fragment_reset_password);
      sKeys.put("layout/account_fragment_reset_pwd_new_pwd_0", R.layout.account_fragment_reset_pwd_new_pwd);
      sKeys.put("layout/account_fragment_reset_pwd_verify_code_0", R.layout.account_fragment_reset_pwd_verify_code);
      sKeys.put("layout/account_fragment_set_password_0", R.layout.account_fragment_set_password);
      sKeys.put("layout/account_fragment_verify_account_0", R.layout.account_fragment_verify_account);
      sKeys.put("layout/account_layout_login_account_0", R.layout.account_layout_login_account);
      sKeys.put("layout/account_layout_password_input_0", R.layout.account_layout_password_input);
    }
  }

  /**
   * Holds twelve binding-variable names for ids 0 through 11. It is initialized lazily on the
   * first convertBrIdToString call, in the same way as the layout holder.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(12);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "account");
      sKeys.put(2, "bindingAccount");
      sKeys.put(3, "bindingListener");
      sKeys.put(4, "bindingPassword");
      sKeys.put(5, "empty");
      sKeys.put(6, "handler");
      sKeys.put(7, "loginHandler");
      sKeys.put(8, "registerHandler");
      sKeys.put(9, "setPwdHandler");
      sKeys.put(10, "verifyHandler");
      sKeys.put(11, "viewModel");
    }
  }
}
