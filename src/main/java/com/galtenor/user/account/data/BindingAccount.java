/*
 * Observable model behind the account-binding input. It holds the typed account, an empty flag
 * derived from it, a loading LiveData that starts at false, and a display name. Each setter
 * recomputes empty and notifies both the account and empty properties, so bound views refresh
 * together.
 */
package com.galtenor.user.account.data;

import android.text.TextUtils;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.library.baseAdapters.BR;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.user.account.R;
import com.galtenor.user.account.router.main.MainRouterHolder;
import com.zero.support.core.AppContext;

/**
 * 绑定账号
 */
public class BindingAccount extends BaseObservable {
   /**
    * 账号
    */
   private String account;
   private MutableLiveData<Boolean> loadingState;
   private boolean empty;
   private String displayName = "";

   public BindingAccount(String account) {
      this.account = account;
      this.loadingState = new MutableLiveData<>();
      this.loadingState.setValue(false);
      // empty is kept in step with account here, in setAccount and in refreshEmptyState. A null
      // account counts as empty.
      empty = TextUtils.isEmpty(account);

      //记录google账号邮箱地址
      displayName = AppContext.getApplication().getString(R.string.account_google_login);
      String googleAccount = MainRouterHolder.mainRouter.getLoginGoogleAccount();
      if (!TextUtils.isEmpty(googleAccount)) {
         displayName = googleAccount;
      }
   }

   @Bindable
   public String getAccount() {
      return account;
   }

   @Bindable
   public boolean isEmpty() {
      return empty;
   }

   public String getDisplayName() {
      return displayName;
   }

   public MutableLiveData<Boolean> getLoadingState() {
      return loadingState;
   }

   /**
    * Recomputes empty from the current account without changing the account, and re-notifies both
    * properties even when neither changed.
    */
   public void refreshEmptyState() {
      empty = TextUtils.isEmpty(account);
      notifyPropertyChanged(BR.account);
      notifyPropertyChanged(BR.empty);
   }

   /**
    * Setting the account notifies BR.account, which the input binding uses to reset the EditText
    * text and the submit button state.
    */
   public void setAccount(String account) {
      this.account = account;
      empty = TextUtils.isEmpty(account);
      notifyPropertyChanged(BR.account);
      notifyPropertyChanged(BR.empty);
   }
}
