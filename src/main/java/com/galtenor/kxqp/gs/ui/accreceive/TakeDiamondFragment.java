/*
 * Shows two step buttons, login and avatar change, with states taken from the statusLogin and
 * statusModify extras of the hosting activity's intent, and starts a step only when its button's
 * status is 0. Login runs on an IO thread: it removes the current account and resets the gms
 * stage. It then launches an in-app chooser activity that wraps an add-account intent limited to
 * the com.google account type, and finishes the host activity. The avatar step opens
 * FreeAccountActivity on PAGER 5, forwards the host's extraBundle, and also finishes the host. No
 * presenter is used.
 */
package com.galtenor.kxqp.gs.ui.accreceive;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.AccountUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.freeaccount.CommonTextView;
import com.android.app.util.resource.ViewUtils;

public class TakeDiamondFragment extends BaseLazyFragment {
    public static TakeDiamondFragment newInstance() {
        return new TakeDiamondFragment();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "take_diamonds_dialog");
    }

    @Override
    protected void setupView() {
        Intent intent = getActivity().getIntent();
        // Missing extras default to -1, which the click handler treats as not startable, because
        // only 0 starts a step.
        int statusLogin = intent.getIntExtra("statusLogin", -1);
        int statusModify = intent.getIntExtra("statusModify", -1);
        Log.d("TakeDiamondFragment", "initId: " + statusLogin + " statusModify: " + statusModify);

        CommonTextView loginButton = (CommonTextView) ViewUtils.findView("go_login", rootView);
        CommonTextView modifyButton = (CommonTextView) ViewUtils.findView("go_modify", rootView);
        loginButton.setOnClickListener(this);
        modifyButton.setOnClickListener(this);
        loginButton.setTag(1);
        modifyButton.setTag(2);
        loginButton.setStatus(statusLogin);
        modifyButton.setStatus(statusModify);
    }

    @Override
    public void singleClick(View clickView) {
        Object object = clickView.getTag();
        if (object == null) {
            return;
        }
        // Tag 1 is the login button and tag 2 the avatar button, as set in setupView.
        int tag = Integer.valueOf(object.toString());
        switch (tag){
            case 1:
                int startLoginIconTag = ((CommonTextView)clickView).getStatus();//登录
                // Login starts only while its step is open.
                if(startLoginIconTag == 0) {
                    loginGoogleAccount();
                }
                break;
            case 2:
                int startModifyIconTag = ((CommonTextView)clickView).getStatus(); //修改头像
                // As with login, the avatar page opens only while this button's status is 0.
                if(startModifyIconTag == 0){
                    openModifyAvatarPage();
                }
                break;
        }
    }

    private void loginGoogleAccount() {
        ToastUtil.showToast(activity, "登录帐号");
        // The account removal and activity launch run on an IO pool thread rather than on the UI
        // thread.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    /*清除谷歌账号数据*/
                    AccountUtil.removeAccount(activity);
                    /*置空gms阶段flag*/
                    GSUtil.setGmsStage(activity, 0, "none");
                    //在进入谷歌登录界面前，首先移除之前的账号
                    Intent fillInIntent = new Intent(Settings.ACTION_ADD_ACCOUNT);
                    fillInIntent.putExtra("allowableAccountTypes", new String[] {
                            "com.google"
                    });
                    // The chooser is addressed by class name within this app's package and
                    // receives the target user id 0 and the add-account intent as extras.
                    Intent intent = new Intent();
                    intent.setClassName(activity.getPackageName(),
                            "com.galtenor.kxqp.platform.ChooseTypeAndAccountActivity");
                    intent.putExtra("extra.target.userid", 0);
                    intent.putExtra("extra.target.intent", fillInIntent);
                    // The fragment may be detached by the time this background task runs; then no
                    // activity is started, but the report below is still sent.
                    FragmentActivity fragmentActivity = getActivity();
                    if(fragmentActivity != null){
                        fragmentActivity.startActivityForResult(intent, 1);
                        fragmentActivity.finish();
                    }
                    BiUploadHelper.getInstance().report(null, null, null,
                            "调用登录google帐号api", null);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public BasePresenter createPresenter() {
        // Returning null leaves this fragment without a presenter; all of its work is done
        // locally.
        return null;
    }

    private void openModifyAvatarPage() {
        FragmentActivity activity = getActivity();
        Intent intent = new Intent(activity, FreeAccountActivity.class);
        intent.putExtra("PAGER", 5);
        intent.putExtra("PAGER_STYLE", 2);
        Intent starterIntent = activity.getIntent();
        // This forwards the bundle that MyFreeAccountFragment built with buildUserBundle and put
        // under "extraBundle".
        Bundle extraBundle = starterIntent.getBundleExtra("extraBundle");
        intent.putExtra("extraBundle", extraBundle);
        activity.startActivity(intent);
        // 修改头像。
        ToastUtil.showToast(this.activity, "修改头像");
        activity.finish();
    }
}
