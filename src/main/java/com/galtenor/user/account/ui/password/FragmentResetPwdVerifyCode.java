/*
 * Runs the step of a password reset where the user enters the SMS code sent to their phone. The
 * code is checked locally first, then confirmed through the code checker on an IO thread. On
 * success the fragment switches to fragment 31 on the main thread. The screen has no presenter,
 * and the countdown is stopped when the view is destroyed.
 */
package com.galtenor.user.account.ui.password;

import android.util.Log;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.user.account.R;
import com.galtenor.user.account.base.BasePresenter;
import com.galtenor.user.account.base.BaseUserFragment;
import com.galtenor.user.account.binding.ViewUtil;
import com.galtenor.user.account.controls.sms.PositionTwoVerifyCodeSender;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.databinding.AccountFragmentResetPwdVerifyCodeBinding;
import com.galtenor.user.account.router.main.MainRouterHolder;

public class FragmentResetPwdVerifyCode extends BaseUserFragment {

    /**
     * Bound to the layout through setListener; onNext starts verifyCodeAndNext.
     */
    public class NextHandler {

        public void onNext() {
            verifyCodeAndNext();
        }
    }

    protected AccountFragmentResetPwdVerifyCodeBinding getBinding() {
        return (AccountFragmentResetPwdVerifyCodeBinding) binding;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_reset_pwd_verify_code;
    }

    @Override
    protected void initView() {
        getBinding().setAccount(new BindingAccount(getLoginActivity().getAccount()));
        getBinding().setListener(new NextHandler());

        getBinding().verifyChecker.setPhoneNum(getBinding().getAccount().getAccount());
        // The sender is set alongside the phone number before the user can request a code, so the
        // checker knows where to send it.
        getBinding().verifyChecker.setProcessor(new PositionTwoVerifyCodeSender());
        if (MainRouterHolder.mainRouter.getDisplayNewTheme(context)) {
            ViewUtil.setBackground(getBinding().submitButton, context.getResources().getDrawable(R.drawable.account_login_button_bg_selector_new_theme));
        }
    }

    /**
     * There are two checks. checkVerifyCode on the fragment validates the entered code, then the
     * checker's own checkVerifyCode runs with type 2 off the main thread.
     */
    private void verifyCodeAndNext() {
        if (!checkVerifyCode(getBinding().verifyChecker)) {
            return;
        }

        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Log.i(className, "next: status  " + getBinding().verifyChecker.getVerifyCodeStatus() + " type 2");
                boolean checked = getBinding().verifyChecker.checkVerifyCode(getBinding().getAccount().getAccount(),
                        getBinding().verifyChecker.getVerifyCode(), 2);

                // A rejected code simply ends the task here, and the user stays on this screen.
                if (!checked) {
                    return;
                }

                // The fragment switch is posted back to the main thread because this runnable runs
                // on an IO thread.
                ThreadPool.mainThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // 进入设置新密码页
                                getLoginActivity().showFragment(31, buildArguments(), false);
                            }
                        }
                );
            }
        });

    }

    /**
     * With arguments, KEY_FROM 2 or 20 switches back to the fragment with that id, and true is
     * returned for any KEY_FROM value, even one that changes nothing. It returns false only when
     * there are no arguments.
     */
    @Override
    public boolean needsLoginCheck() {
        if (getArguments() != null) {
            int from = getArguments().getInt("KEY_FROM");
            switch (from) {
                case 2: {
                    getLoginActivity().showFragment(2, buildArguments(), true);
                    break;
                }
                case 20: {
                    getLoginActivity().showFragment(20, buildArguments(), true);
                    break;
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the code countdown when the view is torn down.
        getBinding().verifyChecker.stopCountDown();
    }

    @Override
    protected int getType() {
        return 30;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }
}
