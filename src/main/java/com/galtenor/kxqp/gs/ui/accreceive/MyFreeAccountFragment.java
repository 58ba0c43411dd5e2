/*
 * Shows the user's assigned free account (account name, password, email, creation time, names and
 * a formatted QQ line) and lets them copy fields, request the account again, open a password help
 * page or claim diamonds. setupView gives each clickable view an integer tag, and singleClick
 * switches on that tag. Requests go to a FreeAccountPresenter2, which answers through
 * setMineFreeAccount and setTakeDiamondStatus. Claiming opens a loading dialog that
 * setTakeDiamondStatus closes. If both returned statuses are 1, the reply shows a success dialog
 * and sends a local broadcast; otherwise it opens FreeAccountActivity with the statuses and a user
 * bundle.
 */
package com.galtenor.kxqp.gs.ui.accreceive;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.dialog.CommonDialog3;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.ui.accreceive.bean.DiamonsTake;
import com.galtenor.kxqp.gs.ui.accreceive.bean.MineFreeAccount;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.freeaccount.CommonTextView;
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.android.app.util.resource.ViewUtils;

public class MyFreeAccountFragment extends BaseLazyFragment implements
        FreeAccountPresenter2.MyFreeAccountView {

    private View contentLayout;
    private View noResultView;
    private TextView accountText;
    private TextView pwdText;
    private TextView emailText;
    private View container;
    private TextView lastNameText;
    private TextView firstNameText;
    private TextView qqText;
    /**
     * Its status drives the claim branch of singleClick: 0 sends a request, 1 only shows an
     * already-claimed toast, and any other value does nothing. setMineFreeAccount and
     * setTakeDiamondStatus set it from server data.
     */
    private CommonTextView takeDiamondsButton;
    /**
     * Created lazily on the first showTip and reused afterwards, so dismissTip only acts once it
     * exists.
     */
    private LoadingDialog loadingTip;
    private TextView timeText;

    @Override
    public BasePresenter createPresenter() {
        // The presenter field therefore holds a FreeAccountPresenter2, which the casts in
        // singleClick depend on.
        return newPresenter();
    }

    public static MyFreeAccountFragment newInstance(){
        return new MyFreeAccountFragment();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "account_activity_mine");
    }

    @Override
    protected void setupView() {
        {
            // Each tag set below is the case number singleClick switches on, so a tag and its case
            // must change together.
            contentLayout = ViewUtils.findView("content_layout", rootView);
            container = ViewUtils.findView("container", rootView);
            noResultView = ViewUtils.findView("no_result", rootView);
            qqText = (TextView) ViewUtils.findView("qq", rootView);

            noResultView.setOnClickListener(this);
            noResultView.setTag(5);

            View instructionView = ViewUtils.findView("instrucation", rootView);
            instructionView.setOnClickListener(this);
            instructionView.setTag(6);

            takeDiamondsButton = (CommonTextView) ViewUtils.findView("btn_take_diamonds", rootView);
            takeDiamondsButton.setOnClickListener(this);
            takeDiamondsButton.setTag(1);

            accountText = (TextView) ViewUtils.findView("account", rootView);
            pwdText = (TextView) ViewUtils.findView("pwd", rootView);
            emailText = (TextView) ViewUtils.findView("email", rootView);
            lastNameText = (TextView) ViewUtils.findView("lastname", rootView);
            firstNameText = (TextView) ViewUtils.findView("firstname", rootView);

            timeText = (TextView) ViewUtils.findView("time", rootView);

            View copy2Account = ViewUtils.findView("copy_account", rootView);
            View copy2Password = ViewUtils.findView("copy_pwd", rootView);
            View copy2Email = ViewUtils.findView("copy_email", rootView);
            copy2Account.setOnClickListener(this);
            copy2Email.setOnClickListener(this);
            copy2Password.setOnClickListener(this);
            copy2Account.setTag(2);
            copy2Email.setTag(4);
            copy2Password.setTag(3);
        }
    }

    public FreeAccountPresenter2 newPresenter(){
        return new FreeAccountPresenter2(activity, this);
    }

    @Override
    public void singleClick(View clickView) {
        Object object = clickView.getTag();
        if (object == null) {
            return;
        }
        // Tags are set as Integers, so toString then valueOf gives back the same number; a tag
        // that is not numeric would throw NumberFormatException here.
        int tag = Integer.valueOf(object.toString());
        switch (tag) {
            case 1: {
                int status = takeDiamondsButton.getStatus();
                switch (status) {
                    case 0: {
                        // 领钻石时显示loading弹窗。
                        showTip("take_diamonds_after_finish_task");
                        // The request uses the account name shown by setMineFreeAccount; while
                        // that text is empty, no request is sent.
                        CharSequence text = accountText.getText();
                        if (!TextUtils.isEmpty(text)) {
                            ((FreeAccountPresenter2) presenter).takeDiamonds(text.toString());
                        }
                    }
                    break;
                    case 1: {
                        // 已经领取过了，提示
                        ToastUtil.showToast(activity, "您已经领取过了！");
                    }
                    break;
                }
            }
            break;
            case 2: {// 复制账号
                CharSequence text = accountText.getText();
                if (!TextUtils.isEmpty(text)) {
                    copyToClipboard(text.toString(), activity);
                }
            }
            break;
            case 3: {// 复制密码
                CharSequence text = pwdText.getText();
                if (!TextUtils.isEmpty(text)) {
                    copyToClipboard(text.toString(), activity);
                }
            }
            break;
            case 4: {// 复制邮箱
                CharSequence text = emailText.getText();
                if (!TextUtils.isEmpty(text)) {
                    copyToClipboard(text.toString(), activity);
                }
            }
            break;
            case 5: {// 重新申请.
                // Shows the container and hides the retry view before reloading;
                // setMineFreeAccount then sets the final visibility from the result.
                container.setVisibility(View.VISIBLE);
                noResultView.setVisibility(View.GONE);
                ((FreeAccountPresenter2) presenter).loadMineFreeAccount();
            }
            break;
            case 6: {// 密码设置说明
                Intent intent = new Intent();
                intent.setClass(activity, CommonWebViewActivity.class);
                intent.putExtra("title", ResourceUtil2.getString(activity,
                        "gpaccount_pwd_setting"));
                intent.putExtra("src", 1);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * 设置我的免费账号。
     */
    @Override
    public void setMineFreeAccount(MineFreeAccount bean){
        try {
            // A null result shows the retry view and hides the content; tapping the retry view
            // (tag 5) calls loadMineFreeAccount again.
            if (bean == null) {
                container.setVisibility(View.VISIBLE);
                noResultView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                return;
            } else {
                container.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
            // Any exception inside this try, such as a missing view, is printed and the rest of
            // the update is skipped.
            LogUtil.d("MyFreeAccount", "setMineFreeAccount: " + bean);
            accountText.setText(bean.getAcc());
            pwdText.setText(bean.getPwd());
            emailText.setText(bean.getEmail());
            timeText.setText(bean.getCreated());
            String lastDescription = bean.getLast();
            String firstDescription = bean.getFirst();
            // Names are shown only when both are non-empty; otherwise the name row and its hint
            // are made INVISIBLE, which keeps their layout space.
            if (!TextUtils.isEmpty(lastDescription) && !TextUtils.isEmpty(firstDescription)) {
                lastNameText.setText(lastDescription);
                firstNameText.setText(firstDescription);
            } else {
                View nameLayout = ViewUtils.findView("name", rootView);
                View miniNameHint = ViewUtils.findView("notice2", rootView);
                nameLayout.setVisibility(View.INVISIBLE);
                miniNameHint.setVisibility(View.INVISIBLE);
            }
            int statusReceive = bean.getStatusReceive();
            // This stored status is what a later claim tap reads to choose between requesting and
            // toasting.
            takeDiamondsButton.setStatus(statusReceive);
            // 设置QQ文案。google_account_subscribe_qq
            String googleAccountSubscribeQQString = ResourceUtil2.getString(activity,
                    "google_account_subscribe_qq");
            // The QQ number is turned into a string and substituted into the resource text; for
            // example, qq 12345 puts "12345" where the resource's placeholder is.
            String string = StringUtils.format(googleAccountSubscribeQQString,
                    new String[]{String.valueOf(bean.qq)});
            qqText.setText(string);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置是否能领取钻石。
     */
    @Override
    public void setTakeDiamondStatus(DiamonsTake bean){
        try {
            // The loading dialog is closed first, so it goes away even when the reply is null.
            dismissTip();
            LogUtil.d("MyFreeAccount", "setTakeDiamondStatus bean: " + bean);
            if (bean != null) {
                takeDiamondsButton.setStatus(bean.getStatusReceive());

                // 如果登录和完善状态都是1，就直接领取钻石，否则跳转页面。
                int statusLogin = bean.getStatusLogin();
                int statusModify = bean.getStatusModify();

                // Example: statusLogin 1 and statusModify 1 show the success dialog. statusLogin 1
                // and statusModify 0 open FreeAccountActivity on PAGER 4 instead.
                if(statusLogin == 1 && statusModify == 1){
                    //领取成功Dialog
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("dianum", bean.getDiaNum());
                    message.obj = bundle;
                    message.what = 15;
                    showResultDialog(message);
                    Intent intent = new Intent("action.store.cost.money");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    StatisticsGS.getInstance().uploadUserAction(activity, 150, 10, 1);
                }else{
                    // The extras statusLogin, statusModify and extraBundle use the names
                    // TakeDiamondFragment reads from its hosting activity's intent.
                    Bundle extraBundle = buildUserBundle(bean);
                    Intent intent = new Intent(getActivity(), FreeAccountActivity.class);
                    intent.putExtra("PAGER", 4);
                    intent.putExtra("PAGER_STYLE", 1);
                    intent.putExtra("statusLogin", statusLogin);
                    intent.putExtra("statusModify", statusModify);
                    intent.putExtra("extraBundle", extraBundle);
                    getActivity().startActivity(intent);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //显示提示
    private void showTip(String code) {
        // showTip toggles: if the dialog is already showing, it is dismissed instead of showing a
        // new message.
        if (loadingTip == null) {
            loadingTip = new LoadingDialog(activity);
        }
        if (!loadingTip.isShowing()) {
            String string = ResourceUtil2.getString(activity, code);
            loadingTip.showWithMessage(string);
        } else {
            loadingTip.dismiss();
        }
    }

    private void dismissTip() {
        if (loadingTip != null && loadingTip.isShowing()) {
            loadingTip.dismiss();
        }
    }

    /**
     * The keys user_name through user_birthday are copied across, and null field values are stored
     * as null strings.
     */
    private Bundle buildUserBundle(DiamonsTake bean) {
        Bundle extraBundle = new Bundle();
        extraBundle.putString("user_name", bean.userName);
        extraBundle.putString("user_signature", bean.userSignature);
        extraBundle.putString("user_image", bean.userImage);
        extraBundle.putString("user_sex", bean.sex);
        extraBundle.putString("user_birthday", bean.birthday);
        return extraBundle;
    }

    private void copyToClipboard(String content, Context context) {
        Log.d("MyFreeAccount", "copy2ClipBoard");
        // If no clipboard service is returned, nothing is copied and no toast appears.
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            ClipData clipData = ClipData.newPlainText("Label", content);
            manager.setPrimaryClip(clipData);
            Toast.makeText(context, "已复制到剪切板", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 显示领取钻石结果 Dialog
     *
     * @param message message.what=15	领取成功
     */
    private void showResultDialog(Message message) {
        int msgWhat = message.what;
        int style = ResourceUtil2.getStyleId(activity, "theme_dialog_no_title2");
        CommonDialog3 dialog = new CommonDialog3(activity, style, "common_dialog");
        if (dialog.isShowing()) {
            return;
        }
        String header = "";
        String content = "";
        String tip = null;

        // Only what = 15 fills the header, content and button text; any other value leaves the
        // header and content as empty strings.
        if (msgWhat == 15) {    //领取钻石成功
            header = ResourceUtil2.getString(activity, "take_success");
            String take_success_content = ResourceUtil2.getString(activity, "take_success_content");
            Bundle bundle = (Bundle) message.obj;
            int dianum = bundle.getInt("dianum");
            // The claimed amount fills the success text; for example, dianum 20 substitutes "20"
            // into take_success_content.
            content = StringUtils.format(take_success_content, new String[] {String.valueOf(dianum)});
            tip = ResourceUtil2.getString(activity, "i_know");
        }
        dialog.show();
        dialog.setType(msgWhat);
        dialog.setHeader(header);
        dialog.setMessage(message);
        dialog.setContent(content);
        if (msgWhat == 15) {
            // Only the success case gets a single button, labelled with the i_know string.
            dialog.setSingleButton(true, tip, null);
        }
    }
}
