/*
 * Hosts the account input (page 0), login (1) and register (2) fragments in one container and
 * switches between them with showFragment, which also sets the title. Each fragment is created
 * once and kept, then hidden or shown, so its state survives switching. The toolbar back button
 * and the system back key both return to page 0 from any other page and close on page 0. Fragments
 * share state through the public setters: setPhoneNumber and setPwdFlag also push their values
 * into the login fragment, while setAutoLogin only stores its flag.
 */
package com.galtenor.kxqp.gs.user;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    private View rootView;
    private ImageView backButton;
    private TextView titleView;
    private FrameLayout fragmentContainer;

    /**
     * Page value passed to the last showFragment call; back handling reads it.
     */
    public int currentPage = 0;
    private String phoneNumber = "";   //手机号
    private boolean agreed = false;   //注册成功后进入登录页时自动登录
    /**
     * Set by setPwdFlag, which also forwards it to the login fragment's code-field visibility.
     */
    private boolean pwdFlag = false;
    public Fragment currentFragment = null;

    private AccountInputFragment accountInputFragment;   //输入账号Fragment
    private LoginFragment loginFragment; //登录Fragment
    private RegisterFragment registerFragment; //注册Fragment


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = ResourceUtil2.getLayoutByName(activity, "activity_login_register");
        if (rootView != null) {
            setContentView(rootView);
            initViews();
            applyStatusBarTheme();
        }
        // Page 0 is shown first on every creation.
        showFragment(0);
    }

    private void initViews() {
        ViewFinder viewFinder = ViewFinder.getInstance(activity);
        backButton = (ImageView) viewFinder.findViewByNameAndSetTag(rootView, "iv_back", 0);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (currentPage != 0) {
                    showFragment(0);
                } else {
                    LoginActivity.this.finish();
                }
            }
        });
        titleView = (TextView) viewFinder.findViewByName("title", rootView);
        fragmentContainer = (FrameLayout) viewFinder.findViewByName("fl_content", rootView);
    }

    /**
     * @param pageType fragment页面
     * 显示fragment
     */
    public void showFragment(int pageType) {
        // Values other than 1 or 2 fall through to the account input page, but currentPage still
        // records the value passed in, so back then returns to page 0.
        Log.d("LoginActivity", "showFragment:" + pageType);
        currentPage = pageType;

        Fragment newFragment = null;
        switch(pageType)
        {
            case 1: //登录
                newFragment = this.getLoginFragment();
                titleView.setText(ResourceUtil2.getStringByName(activity, "user_login"));
                break;
            case 2: //注册
                newFragment = this.getRegisterFragment();
                titleView.setText(ResourceUtil2.getStringByName(activity, "user_register"));
                break;
            case 0: //输入手机号
            default:
                newFragment = this.getAccountInputFragment();
                titleView.setText(ResourceUtil2.getStringByName(activity, "account_input"));
        }


        //写fragmentTransaction 切换显示的fragment
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A fragment is added only the first time; later calls just hide the current one and show
        // it.
        if (!newFragment.isAdded()) {
            fragmentTransaction.add(fragmentContainer.getId(), newFragment);
        }
        // commitAllowingStateLoss lets the switch commit even after state has been saved. An
        // IllegalStateException is only logged, and currentFragment may already point to the new
        // fragment.
        try {
            if(currentFragment != null) fragmentTransaction.hide(currentFragment);
            currentFragment = newFragment;
            fragmentTransaction.show(newFragment).commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            LogUtil2.warn("LoginActivity", "IllegalStateException:" + e.getMessage());
        }
    }



    @Override
    public void singleClick(View v) {
    }

    @Override
    public void onBackPressed() {
        if (currentPage != 0) {
            showFragment(0);
        } else {
            LoginActivity.this.finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取输入账户Fragment
     * @return
     */
    private AccountInputFragment getAccountInputFragment() {
        if (accountInputFragment == null) {
            accountInputFragment = new AccountInputFragment();
        }
        return accountInputFragment;
    }

    /**
     * 获取登录Fragment
     * @return
     */
    private LoginFragment getLoginFragment()
    {
        if(loginFragment == null)
        {
            loginFragment = new LoginFragment();
        }
        return loginFragment;
    }

    /**
     * 获取注册Fragment
     * @return
     */
    private RegisterFragment getRegisterFragment()
    {
        if(registerFragment == null)
        {
            registerFragment = new RegisterFragment();
        }
        return registerFragment;
    }


    public void setPhoneNumber(String number)
    {
        this.phoneNumber = number;
        // Also pushed into the login fragment, creating it if needed, so it holds the number
        // before it is first shown.
        this.getLoginFragment().setAccount(number);
    }

    public String getAccount()
    {
        return this.phoneNumber;
    }


    public void setAutoLogin(boolean agreed)
    {
        this.agreed = agreed;
    }

    public boolean isAutoLogin()
    {
        return this.agreed;
    }

    public void setPwdFlag(boolean flag)
    {
        this.pwdFlag = flag;
        // Forwarded the same way, creating the login fragment if it doesn't exist yet.
        this.getLoginFragment().setVerifyCodeVisible(flag);
    }

    public boolean isVerifyCodeRequired()
    {
        return this.pwdFlag;
    }

}
