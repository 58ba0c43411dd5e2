/*
 * Collects a phone number and hands it on to the verification step. On next, the number is stored
 * on the login activity and fragment type 41 is shown. initView sets up the binding, focus, theme
 * background and page-open report, and can immediately start a quick login when the arguments ask
 * for it. KEY_FROM and the fragment type numbers decide where needsLoginCheck sends the user.
 */
package com.galtenor.user.account.ui.bind;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.ViewModelProviders;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.galtenor.user.account.R;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.binding.LoginFlowManager;
import com.galtenor.user.account.binding.ViewUtil;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.data.WxAccountViewModel;
import com.galtenor.user.account.databinding.AccountFragmentBindAccountBinding;
import com.galtenor.user.account.router.main.MainRouterHolder;

import io.github.prototypez.service.account.request.LoginRequest;

public class FragmentBindAccount extends BaseUserFragment {
    protected AccountFragmentBindAccountBinding getBinding() {
        return (AccountFragmentBindAccountBinding) binding;
    }

    @Override
    protected void initView() {
        // A fresh empty account is bound each time the view is set up, and clearAccount and
        // updateButtonState act on this bound object.
        getBinding().setBindingAccount(new BindingAccount(""));
        getBinding().setHandler(new BindClickHandler());
        getBinding().accountInput.requestFocus();
        if (MainRouterHolder.mainRouter.getDisplayNewTheme(context)) {
            ViewUtil.setBackground(getBinding().submitButton, context.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
        }

        BiEventPageOpen pageOpen = new BiEventPageOpen();
        pageOpen.current_page = "微信登录绑定手机号页面";
        reportPageOpen(pageOpen);

        // Missing boolean keys read as false, so a quick login starts only when KEY_IS_QUICK_LOGIN
        // was stored as true. The privacy flag is passed through unchanged.
        Bundle args = getArguments();
        if (args != null) {
            boolean isQuickLogin = args.getBoolean("KEY_IS_QUICK_LOGIN");
            boolean isCheckPrivacy = args.getBoolean("KEY_IS_CHECK_PRIVACY");
            if (isQuickLogin) {
                // The request is tagged with login source 100 before being built and handed to
                // LoginFlowManager.
                LoginRequest.Builder builder = new LoginRequest.Builder(getContext())
                        .setLoginFrom(100);
                builder.setCheckPrivacyAgreement(isCheckPrivacy);
                LoginRequest request = builder.build();
                LoginFlowManager.getInstance().loginWithRequest(getContext(), request);
            }
        }
    }

    @Override
    protected void onPresenterReady() {
        // This view model is scoped to the login activity, so it is the same instance
        // FragmentVerifyAccount reads. Here the open id is only logged.
        WxAccountViewModel wxViewModel = ViewModelProviders.of(getLoginActivity()).get(WxAccountViewModel.class);
        String openId = wxViewModel.getOpenId();
        Log.d(className, "initArguments: openId = " + openId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_bind_account;
    }

    @Override
    public boolean needsLoginCheck() {
        // Returns true whenever arguments exist, even when nothing is shown. A missing KEY_FROM
        // reads as 0. Example: KEY_FROM 41 shows fragment 1 and returns true, while KEY_FROM 0
        // shows nothing and still returns true.
        if (getArguments() != null) {
            int type = getArguments().getInt("KEY_FROM");
            if (type == 1 || type == 41) {
                getLoginActivity().showFragment(1, buildArguments(), true);
            }
            return true;
        }
        return false;
    }

    @Override
    protected int getType() {
        // Type 40 is the number FragmentVerifyAccount.needsLoginCheck uses to come back here.
        return 40;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    public class BindClickHandler {
        public void onNextClick() {
            // The account must be stored on the activity before fragment 41 is shown, because
            // FragmentVerifyAccount.initView reads it from there.
            getLoginActivity().setAccount(getBinding().getBindingAccount().getAccount());
            getLoginActivity().showFragment(41, buildArguments(), false);

            BiEventClick eventClick = new BiEventClick();
            eventClick.current_page = "微信登录绑定手机号页面";
            eventClick.button_name = "下一步";
            reportClickEvent(eventClick);
        }

        public void clearAccount(BindingAccount account) {
            account.setAccount("");
        }

        public void updateButtonState(BindingAccount account) {
            // Enables submit only for a non-empty account. A null account string also counts as
            // empty.
            getBinding().submitButton.setEnabled(!TextUtils.isEmpty(account.getAccount()));
        }
    }
}
