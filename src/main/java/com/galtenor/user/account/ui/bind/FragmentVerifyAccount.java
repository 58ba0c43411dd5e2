/*
 * Verifies the phone number entered in the previous step with a code, then finishes or continues
 * the login depending on the result. The number comes from the login activity. The open and union
 * ids come from the activity-scoped WxAccountViewModel, read in onPresenterReady. onVerifyClick
 * sends all of them with the code to the presenter. The PassportListener methods handle the
 * outcome: onPassportResult handles a user info result, onCode an error message, and onRequest
 * shows the already-bound message.
 */
package com.galtenor.user.account.ui.bind;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.manager.BiManager;
import com.galtenor.kxqp.gs.util.ContentTransformer;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.AccountCallbacks;
import com.galtenor.user.account.R;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.binding.ViewUtil;
import com.galtenor.user.account.controls.sms.DefaultVerifyCodeSender;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.data.WxAccountViewModel;
import com.galtenor.user.account.databinding.AccountFragmentVerifyAccountBinding;
import com.galtenor.user.account.bean.request.AccountInfo;
import com.galtenor.user.account.presenter.bind.VerifyAccountPresenter;
import com.galtenor.user.account.router.main.MainRouterHolder;
import com.quick.sdk.passport.user.UserInfo2;
import com.zero.support.core.api.ApiManager2;

import org.json.JSONObject;

public class FragmentVerifyAccount extends BaseUserFragment implements AccountCallbacks.PassportListener {

    protected AccountFragmentVerifyAccountBinding getBinding() {
        return (AccountFragmentVerifyAccountBinding) binding;
    }

    @Override
    protected void initView() {
        loginWay = "微信";
        // The account was stored on the activity by FragmentBindAccount before this fragment was
        // shown.
        getBinding().setAccount(new BindingAccount(getLoginActivity().getAccount()));
        getBinding().setListener(new VerifyClickHandler());
        getBinding().verifyChecker.setPhoneNum(getBinding().getAccount().getAccount());
        getBinding().verifyChecker.setProcessor(new DefaultVerifyCodeSender());
        // The invite-code field is shown or hidden once, when the view is set up.
        getBinding().verifyChecker.setShowInviteCode(shouldShowInviteCode());
        if (MainRouterHolder.mainRouter.getDisplayNewTheme(context)) {
            ViewUtil.setBackground(getBinding().submitButton, context.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
        }
    }

    /**
     * Hides the invite-code field only when the stored share info, after
     * ContentTransformer.transform, parses as JSON with a non-empty rid. An empty preference, a
     * parse failure or a missing rid all keep it shown. Example: {"rid":"7"} gives false, while {}
     * gives true.
     */
    private boolean shouldShowInviteCode() {
        String encodeStr = SharedPrefsHelper.open(context, "sharePackageInfo").getString("sharedJsonInfo", "");
        if (!TextUtils.isEmpty(encodeStr)) {
            String result = ContentTransformer.transform(encodeStr, "fuck_snsslmm_bslznw", "utf-8");
            try {
                JSONObject object = new JSONObject(result);
                String rid = object.optString("rid");
                if (!TextUtils.isEmpty(rid)) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private String openId;
    private String unionId;

    @Override
    protected void onPresenterReady() {
        // Reads the ids from the activity-scoped view model and keeps them in fields, because
        // onVerifyClick needs them later.
        WxAccountViewModel wxAccountViewModel = ViewModelProviders.of(getLoginActivity()).get(WxAccountViewModel.class);
        openId = wxAccountViewModel.getOpenId();
        unionId = wxAccountViewModel.getUnionId();
        Log.d(className, "initArguments: openId2 = " + openId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_verify_account;
    }

    @Override
    public BasePresenter createPresenter() {
        return new VerifyAccountPresenter(context, this);
    }

    @Override
    public void onPassportResult(UserInfo2 userInfo) {
        // navigatePrevious runs before either outcome, pairing with the navigateNext call made in
        // onVerifyClick.
        navigatePrevious();
        if (userInfo == null) {
            Log.d(className, "onLoginSuccess: failed extraInfo == null");
            showServerError();
            reportLoginResult(false, "失败");
        } else {
            Toast.makeText(context, R.string.account_login_success, Toast.LENGTH_SHORT).show();
            reportLoginResult(true, null);
            BiManager.setPublicPresetParam("is_wechat_login", "是");
            // An issetPwd of 0 shows fragment 11, with the whole user info serialized to JSON
            // under KEY_RESPONSE. Any other value finishes the login on the activity with the
            // verified number.
            if (userInfo.issetPwd == 0) {
                Bundle bundle = buildArguments();
                bundle.putString("KEY_RESPONSE", ApiManager2.getGson().toJson(userInfo));
                ((ActivityLogin) activity).showFragment(11, bundle, false);
            } else {
                getLoginActivity().finishAfterLogin(getBinding().getAccount().getAccount(), "", userInfo.toJson());
            }
        }
    }

    @Override
    public void onRequest() {
        // Goes through onCode, so this path also navigates back and reports a failure.
        // needsLoginCheck then clears the code and returns to the earlier fragment.
        onCode(context.getString(R.string.account_wx_has_bound));
        needsLoginCheck();
    }

    @Override
    public void onCode(String code) {
        navigatePrevious();
        // A null message falls back to the generic server error. Either way, the login is reported
        // as failed.
        if (code == null) {
            showServerError();
        } else {
            Toast.makeText(context, code, Toast.LENGTH_SHORT).show();
        }
        reportLoginResult(false, "失败");
    }

    @Override
    public boolean needsLoginCheck() {
        // The entered code is cleared whether or not arguments exist.
        getBinding().verifyChecker.setVerifyCode("");
        if (getArguments() != null) {
            int type = getArguments().getInt("KEY_FROM");
            // KEY_FROM 40 returns to FragmentBindAccount, whose type is 40, and KEY_FROM 1 returns
            // to fragment 1. Any other value navigates nowhere, but the method still returns true.
            switch (type) {
                case 40:
                    getLoginActivity().showFragment(40, buildArguments(), true);
                    break;
                case 1:
                    getLoginActivity().showFragment(1, buildArguments(), true);
                    break;
            }
            return true;
        }
        return false;
    }

    @Override
    protected int getType() {
        // Type 41 matches the showFragment(41, ...) call in FragmentBindAccount.onNextClick.
        return 41;
    }

    public class VerifyClickHandler {
        public void onVerifyClick() {
            // Each check ends the click on failure before navigateNext, so nothing is sent. The
            // open id is checked last, after the user-input checks, and a missing one shows a
            // server error.
            if (!checkNetworkAvailable()) {
                return;
            }
            if (!validatePhone(getBinding().getAccount().getAccount())) {
                return;
            }
            if (!checkVerifyCode(getBinding().verifyChecker)) {
                return;
            }
            if (TextUtils.isEmpty(openId)) {
                Log.d(className, "initArguments: openId is null");
                showServerError();
                return;
            }
            navigateNext();
            // Combines the stored ids with the current number, code and invite code, then hands
            // the result to the presenter through its item-selected callback.
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.openId = openId;
            accountInfo.unionId = unionId;
            accountInfo.phoneNumber = getBinding().getAccount().getAccount();
            accountInfo.verifyCode = getBinding().verifyChecker.getVerifyCode();
            accountInfo.inviteCode = getBinding().verifyChecker.getInviteCode();
            String content = "open_id = " + openId;
            Log.d(className, "clickVerify: content = " + content);
            ((AccountCallbacks.ItemSelectListener) presenter).onItemSelected(accountInfo);

            // The click is reported only after the request has been handed off, so failed checks
            // are never reported.
            BiEventClick eventClick = new BiEventClick();
            eventClick.current_page = "验证手机号页面";
            eventClick.button_name = "验证按钮";
            reportClickEvent(eventClick);
        }
    }
}
