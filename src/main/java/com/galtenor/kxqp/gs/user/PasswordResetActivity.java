/*
 * Runs a two-step password change screen. Step one checks the typed old password against the
 * decrypted copy kept in the "USERINFO" preferences. If they match, it hides the first layout and
 * shows the second. Step two validates the new password and its confirmation, then sends an
 * AES-encrypted JSON body with the stored phone number and the new password to the modify-password
 * URL. On a success reply, the new password is written back to the same preference key. Every view
 * click goes through singleClick, which picks the action from the numeric tag set in initViews.
 */
package com.galtenor.kxqp.gs.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.HttpPoster;
import com.galtenor.kxqp.gs.util.LoadingDialog;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SmsCodeRequester;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.ViewFinder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PasswordResetActivity extends BaseActivity {
    private static final String TAG = "PassWordReset";
    private Context context;
    private View rootView;
    private ImageView backIcon;
    private EditText oldPwdInput;
    private TextView sendButton;
    private TextView forgetPwdButton;
    private EditText newPwdInput;
    EditText confirmPwdInput;
    private ImageView eyeSwitch;
    /**
     * Starts false; the eye button flips it on each tap, and while it is true the new password is
     * shown as plain text.
     */
    private boolean passwordMasked = false;
    private TextView confirmButton;
    /**
     * Only one of step1Layout and step2Layout is meant to be visible; verifyOldPassword switches
     * from the first to the second.
     */
    private RelativeLayout step1Layout;
    private RelativeLayout step2Layout;
    private SharedPreferences userPrefs;
    /**
     * Decrypted once in onCreate and sent unchanged with every reset request.
     */
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content view is attached, so this
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        rootView = ResourceUtil2.getLayoutView(this, "activity_reset_pwd");
        // If the layout cannot be found by name, no views are set up, yet the preferences and
        // phone number below are still loaded.
        if (rootView != null) {
            setContentView(rootView);
            applyStatusBarTheme();
            initViews();
        }
        // Below API 11 plain private mode is used; from 11 on, multi-process mode lets other
        // processes' writes to this file be picked up.
        userPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        UserInfoHelper userInfoHelper = UserInfoHelper.getInstance();
        phoneNum = userInfoHelper.getDecryptedString(userPrefs, SpKeys.USER_PHONE_NUMBER);
    }

    private void initViews() {
        ViewFinder finder = ViewFinder.getInstance(context);
        step1Layout = (RelativeLayout)finder.findViewByName("step1_layout", rootView);
        step2Layout = (RelativeLayout)finder.findViewByName("step2_layout", rootView);
        // The tags 0 to 4 passed here are the case values that singleClick switches on, so a tag
        // and its case must change together.
        backIcon = (ImageView)finder.findViewByNameAndSetTag(rootView, "iv_back", 0);
        backIcon.setOnClickListener(this);

        oldPwdInput = (EditText)finder.findViewByName("edit_old_pwd", rootView);
        sendButton = (TextView)finder.findViewByNameAndSetTag(rootView, "send", 1);
        sendButton.setOnClickListener(this);

        forgetPwdButton = (TextView)finder.findViewByNameAndSetTag(rootView, "forget_pwd", 2);
        forgetPwdButton.setOnClickListener(this);

        newPwdInput = (EditText)finder.findViewByName("new_pwd_input", rootView);
        //当密码输入为空的时候，需要同步清除确认密码输入框的内容
        newPwdInput.addTextChangedListener(new EmptyTextWatcher(){

            @Override
            public void afterTextChanged(Editable editable) {
                boolean isEmpty = TextUtils.isEmpty(editable);
                // The watcher is added before confirmPwdInput is assigned on the next statements,
                // so the null check covers any callback fired in between.
                if (isEmpty && confirmPwdInput != null) {
                    confirmPwdInput.setText("");
                }
            }
        });
        confirmPwdInput = (EditText)finder.findViewByName("new_pwd_confirm", rootView);
        eyeSwitch = (ImageView)finder.findViewByNameAndSetTag(rootView, "iv_switch", 3);
        eyeSwitch.setOnClickListener(this);

        confirmButton = (TextView)finder.findViewByNameAndSetTag(rootView, "btn_confirm_new_pwd", 4);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void singleClick(View v) {
        // Parses the tag set by findViewByNameAndSetTag; a view with no numeric tag would make
        // this throw.
        int id = Integer.valueOf(v.getTag().toString());
        switch (id) {
            case 0:
                goBack();
                break;
            case 1:
                verifyOldPassword();
                // The keyboard is hidden even when verification fails and returns early.
                hideSoftKeyboard(oldPwdInput);
                break;
            case 2:
                //忘记密码对应的处理流程
                int inId = getResources().getIdentifier("slide_left_in", "anim", getPackageName());
                int outId = getResources().getIdentifier("slide_left_out", "anim", getPackageName());
                Intent intent = new Intent(context, GetBackPwdActivity.class);
                startActivity(intent);
                // The transition override is called after startActivity and finish so that it
                // applies to this switch to GetBackPwdActivity.
                finish();
                //切换的动画效果
                overridePendingTransition(inId, outId);
                break;
            case 3:
                if (newPwdInput != null) {
                    //密码查看与隐藏
                    if (!passwordMasked) {
                        newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    passwordMasked = !passwordMasked;
                    newPwdInput.postInvalidate();
                    //切换后将EditText光标置于末尾
                    CharSequence charSequence = newPwdInput.getText();
                    if (charSequence instanceof Spannable) {
                        Spannable spanText = (Spannable)charSequence;
                        Selection.setSelection(spanText, charSequence.length());
                    }
                }
                int openEyeId = ResourceUtil2.getDrawableId(context, "eye_open");
                int closeEyeId = ResourceUtil2.getDrawableId(context, "eye_close");
                // The icon follows the new flag value: after the first tap the flag is true and
                // the open-eye drawable is shown; tapping again restores the closed eye.
                if (!passwordMasked) {
                    eyeSwitch.setImageDrawable(context.getResources().getDrawable(closeEyeId));
                } else {
                    eyeSwitch.setImageDrawable(context.getResources().getDrawable(openEyeId));
                }
                break;
            case 4:
                resetPassword();
                break;
        }
    }

    /**
     * Network state is checked first, so when offline no input is validated and only the network
     * toast is shown.
     */
    private void verifyOldPassword() {
        GameUtil gameUtil = GameUtil.getIntance();
        boolean isNetworkConnected = gameUtil.isNetworkConnected(context);
        if (!isNetworkConnected) {
            String strTip = ResourceUtil2.getString(context, "network_unavailable");
            ToastUtil.showToast(context, strTip);
            return;
        }

        UserInfoHelper userInfoHelper = UserInfoHelper.getInstance();
        // The stored password is read and decrypted under the same key that handleResetResponse
        // writes after a successful reset.
        String oldPassInSP = userInfoHelper.getDecryptedString(userPrefs, "USER_P002");
        String oldPa = oldPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(oldPa)) {
            String strTip = ResourceUtil2.getString(context, "please_enter_pwd");
            ToastUtil.showToast(context, strTip);
            return;
        }

        String strTip;
        // The length check runs on the trimmed text; for example "abc12" has 5 characters and gets
        // the generic error toast.
        if (oldPa.length() < 6 || oldPa.length() > 20) {
            strTip = ResourceUtil2.getString(context, "user_pwd_be_error");
            ToastUtil.showToast(context, strTip);
            return;
        }

        // Any character outside ASCII letters and digits fails here: "abc_1234" passes the length
        // check but is rejected for the underscore.
        boolean passRight = isValidPassword(oldPa);
        if (!passRight) {
            strTip = ResourceUtil2.getString(context, "user_pwd_be_error");
            ToastUtil.showToast(context, strTip);
            return;
        }

        // Each failing check uses the same "user_pwd_be_error" text, so the user is not told which
        // rule failed.
        if (!oldPassInSP.equals(oldPa)) {
            strTip = ResourceUtil2.getString(context, "user_pwd_be_error");
            ToastUtil.showToast(context, strTip);
        } else {
            strTip = ResourceUtil2.getString(context, "pwd_reset_confirm_success");
            ToastUtil.showToast(context, strTip);
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both the system back key and the back icon end in goBack, so the keyboard is hidden and
        // the slide-out animation plays.
        goBack();
    }

    private void goBack() {
        hideSoftKeyboard(oldPwdInput);
        finish();
        int n = getResources().getIdentifier("slide_right_out", "anim", getPackageName());
        // Zero means no enter animation for the screen underneath; only the exit slide resolved by
        // name is used.
        overridePendingTransition(0, n);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: new field empty, confirm field
     * empty, either length outside 6 to 20, format of each, mismatch, then network. Only after all
     * of them pass is the request sent.
     */
    private void resetPassword() {
        String loadingTip;
        String resetPass = newPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(resetPass)) {
            loadingTip = ResourceUtil2.getString(context, "please_set_password");
            ToastUtil.showToast(context, loadingTip);
            return;
        }
        String resetPassSure = confirmPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(resetPassSure)) {
            loadingTip = ResourceUtil2.getString(context, "please_repeat_password");
            ToastUtil.showToast(context, loadingTip);
            return;
        }

        // Both trimmed values must be 6 to 20 characters; for example a 21-character new password
        // with a valid confirmation still gets the length toast.
        if (TextUtils.isEmpty(resetPass) || resetPass.length() < 6 || resetPass.length() > 20
            || TextUtils.isEmpty(resetPassSure) || resetPassSure.length() < 6 || resetPassSure.length() > 20) {
            loadingTip = ResourceUtil2.getString(context, "account_password_length");
            ToastUtil.showToast(context, loadingTip);
            return;
        }

        SmsCodeRequester smsCodeRequester = SmsCodeRequester.getInstance();
        // The format rule here comes from SmsCodeRequester.checkPassword, not from the local
        // isValidPassword regex used for the old password.
        boolean formatRight = smsCodeRequester.checkPassword(resetPass);
        if (!formatRight) {
            loadingTip = ResourceUtil2.getString(context, "password_group");
            ToastUtil.showToast(context, loadingTip);
            return;
        }
        boolean formatRightReset = smsCodeRequester.checkPassword(resetPassSure);
        if (!formatRightReset) {
            loadingTip = ResourceUtil2.getString(context, "password_group");
            ToastUtil.showToast(context, loadingTip);
            return;
        }

        // Equality is checked after both format checks, so two valid but different passwords get
        // the "two_unlike" toast.
        if (!TextUtils.equals(resetPass, resetPassSure)) {
            loadingTip = ResourceUtil2.getString(context, "two_unlike");
            ToastUtil.showToast(context, loadingTip);
            return;
        }

        GameUtil gameUtil = GameUtil.getIntance();
        boolean isNetworkConnected = gameUtil.isNetworkConnected(context);
        if (!isNetworkConnected) {
            loadingTip = ResourceUtil2.getString(context, "network_unavailable");
            ToastUtil.showToast(context, loadingTip);
            return;
        }

        // Copied into a final local so the anonymous callback can pass the same value on to
        // handleResetResponse.
        final String newPass = resetPass;
        final LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.setContext(context);
        loadingDialog.showProgress("user_pwd_resetting");
        String jsonStr = buildResetJson(phoneNum, newPass);
        // The whole JSON string is encrypted before posting, so the server receives only the
        // ciphertext as the body.
        String resetJsonEncrypted = AesUtil.encryptString(jsonStr);
        HttpPoster.getInstance().post(ServerUrls.modifyPwdUrl, resetJsonEncrypted, new HttpPoster.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "response = " + response);
                // The dialog is dismissed before the response is parsed, and the failure path
                // dismisses it too, so it never stays up after a reply.
                loadingDialog.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    handleResetResponse(response, newPass);
                } else {
                    Log.d(TAG, "response is empty");
                    String strTip = ResourceUtil2.getString(context, "server_exception");
                    ToastUtil.showToast(context, strTip);
                }
            }

            @Override
            public void onFailure(String error) {
                loadingDialog.dismiss();
                Log.d(TAG, "onFailed = " + error);
                String strTip = ResourceUtil2.getString(context, "server_exception");
                ToastUtil.showToast(context, strTip);
            }
        });
    }

    /**
     * Only status "1" together with flag "1" counts as success. Flags "2" and "3" get their own
     * toasts, and anything else, including missing keys (optString yields an empty string) or a
     * body that is not JSON, ends in the server-exception toast.
     */
    private void handleResetResponse(String response, String newPass) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.optString("status");
            String flag = jsonObject.optString("flag");
            Log.d(TAG, "status = " + status + ", flag = " + flag);
            String strTip;
            if (TextUtils.equals(status, "1")) {
                if (TextUtils.equals(flag, "1")) {
                    strTip = ResourceUtil2.getString(context, "user_pwd_success_reset");
                    ToastUtil.showToast(context, strTip);
                    UserInfoHelper userInfoHelper = UserInfoHelper.getInstance();
                    // Storing the new password here keeps a later old-password check on this
                    // screen in step with the server.
                    userInfoHelper.putEncryptedString(userPrefs, "USER_P002", newPass);
                    // Leaving the screen happens only on success; every other outcome keeps step
                    // two open so the user can try again.
                    goBack();
                } else if (TextUtils.equals(flag, "2")) {
                    strTip = ResourceUtil2.getString(context, "user_phone_num_un_bound");
                    ToastUtil.showToast(context, strTip);
                } else if (TextUtils.equals(flag, "3")) {
                    strTip = ResourceUtil2.getString(context, "user_pwd_reset_sample");
                    ToastUtil.showToast(context, strTip);
                } else {
                    strTip = ResourceUtil2.getString(context, "server_exception");
                    ToastUtil.showToast(context, strTip);
                }
            } else {
                strTip = ResourceUtil2.getString(context, "server_exception");
                ToastUtil.showToast(context, strTip);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
            String strTip = ResourceUtil2.getString(context, "server_exception");
            ToastUtil.showToast(context, strTip);
        }
    }

    private String buildResetJson(String phoneNum, String newPass) {
        // Stays null if building the JSON throws, and that null is what resetPassword then
        // encrypts.
        String jsonStr = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phoneNum", phoneNum);
            jsonObject.put("pwd", newPass);
            jsonStr = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "excepiton = " + e.getMessage());
        }
        return jsonStr;
    }

    /**
     * 收起软键盘
     */
    private void hideSoftKeyboard(View v) {
        // A null view is ignored, so callers can pass a field that was never set up.
        if (v == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view's window token tells the input method service which window's keyboard to
            // close.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 检验密码是否包含特殊字符
     */
    private boolean isValidPassword(String password) {
        // The anchors make the whole string match: 6 to 20 ASCII letters or digits and nothing
        // else, so "Pass1234" matches while "pass word1" fails on the space.
        String pattern = "^[0-9A-Za-z]{6,20}$";
        Pattern patten = Pattern.compile(pattern);
        Matcher matcher = patten.matcher(password);
        return matcher.matches();
    }

    /**
     * A no-op TextWatcher, so listeners such as the one on newPwdInput only need to override the
     * callback they use.
     */
    class EmptyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

}
