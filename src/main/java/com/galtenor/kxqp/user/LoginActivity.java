/*
 * Runs the account login screen: it checks the typed account and password locally, posts a request
 * built from device, channel and credential data, and acts on the decoded reply. onResume fills
 * the inputs from the USERINFO preferences. attemptLogin validates the inputs and calls login,
 * which builds the parameters and hands them to sendLoginRequest. That request's callback either
 * shows the switch-device dialog, whose confirm button calls login again with SWITCH_MODE_DEVICE,
 * or passes the reply to handleLoginResponse. Every failed step posts message 10 to handler, which
 * shows a server-error toast and resets the stored profile.
 */
package com.galtenor.kxqp.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.helper.VipManager;
import com.galtenor.kxqp.pay.pay.PayHelper;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.ProgressDialogHelper;
import com.galtenor.kxqp.util.RequestEncoder;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.util.ViewFinder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks are dispatched by the integer tag given to each view in initViews (0 back, 1 login, 2
 * register, 3 forgot password), not by view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    /**
     * Sent as the "type" request field: SWITCH_MODE_OFF for typed logins and logins after
     * registration, SWITCH_MODE_DEVICE only after the user confirms the switch-device dialog.
     */
    private static final int SWITCH_MODE_OFF = 1;
    private static final int SWITCH_MODE_DEVICE = 2;
    private Context context;
    private View layoutView;

    private ImageView backButton;
    private EditText phoneInput;
    private EditText passwordInput;
    private TextView loginButton;
    private TextView registerButton;
    private TextView forgetPwdButton;
    /**
     * Reassigned in onResume, handleLoginResponse and clearUserInfo, and read by saveUserInfo and
     * onActivityResult, so those readers use whichever instance was opened last.
     */
    private SharedPreferences prefs;
    /**
     * A shared helper; several methods fetch it again if this field is null before calling show or
     * dismiss.
     */
    private ProgressDialogHelper loadingDialog = null;
    /**
     * Holds the credentials of the latest login call so handleLoginResponse can store exactly the
     * pair that got a flag-1 reply; each new login call overwrites them.
     */
    private String loginPhone;
    private String loginPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // If the layout is missing, initViews is skipped and every view field stays null; the null
        // checks in onResume cover that case.
        layoutView = SwipeResourceUtil.getLayout(this, "activity_login");
        if (layoutView != null) {
            setContentView(layoutView);
            initViews();
        }

        // Set up even without a layout, so later dismiss calls always have a helper to work with.
        loadingDialog = ProgressDialogHelper.getInstance();
        loadingDialog.setContext(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MODE_MULTI_PROCESS exists from API 11, so older platforms fall back to MODE_PRIVATE;
        // handleLoginResponse and clearUserInfo open USERINFO the same way.
        int mode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        prefs = getSharedPreferences("USERINFO", mode);

        String phone = PrefsHelper.getInstance().getString(prefs, SpKeys.KEY_PHONE_NUMBER);
        if (!TextUtils.isEmpty(phone) && phoneInput != null) {
            phoneInput.setText(phone);
            phoneInput.setSelection(phone.length());
        }

        // These reads run in order and each one overwrites the input. If both a phone number and
        // USER_NAME are stored, the field ends up showing USER_NAME.
        String username = PrefsHelper.getInstance().getString(prefs, "USER_NAME");
        if (!TextUtils.isEmpty(username) && phoneInput != null) {
            phoneInput.setText(username);
            phoneInput.setSelection(username.length());
        }

        String pwd = PrefsHelper.getInstance().getString(prefs, "USER_P002");
        if (!TextUtils.isEmpty(pwd) && passwordInput != null) {
            passwordInput.setText(pwd);
            passwordInput.setSelection(pwd.length());
        }
    }

    private void initViews() {
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        // The tag set here is what onClick parses to choose the action, so each clickable view
        // needs a distinct integer tag.
        backButton = (ImageView) viewFinder.findViewAndSetTag(layoutView, "iv_back", 0);
        backButton.setOnClickListener(this);

        phoneInput = (EditText) viewFinder.findViewByName("et_input_phone_number", layoutView);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the account field also empties the password, so a prefilled password
                // does not stay next to a blank account.
                if (TextUtils.isEmpty(s) && passwordInput != null) {
                    passwordInput.setText("");
                    passwordInput.setSelection(0);
                }
            }
        });

        passwordInput = (EditText) viewFinder.findViewByName("et_input_password", layoutView);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Go action starts a login. Returning false for other actions
                // lets the editor handle them as usual.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        loginButton = (TextView) viewFinder.findViewAndSetTag(layoutView, "tv_login", 1);
        loginButton.setOnClickListener(this);

        registerButton = (TextView) viewFinder.findViewAndSetTag(layoutView, "tv_register", 2);
        registerButton.setOnClickListener(this);

        forgetPwdButton = (TextView) viewFinder.findViewAndSetTag(layoutView, "tv_forget_pwd", 3);
        forgetPwdButton.setOnClickListener(this);
    }

    /**
     * Checks run in order: network, non-empty, length, then characters. The first check that fails
     * shows a toast and returns before any request is made. For example, "abc12" fails the 6-to-20
     * length check, while "abc_123" passes the length check but fails isValidAccount.
     */
    private void attemptLogin() {
        GameUtil.getIntance();
        if (!GameUtil.isNetworkConnected(context)) {
            String msg = SwipeResourceUtil.getString(context, "network_unavailable");
            ToastUtil.showToast(context, msg);
            return;
        }

        // Both values are trimmed, so leading and trailing spaces neither count toward the length
        // limits nor get sent.
        String pwd = passwordInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {
            String msg = SwipeResourceUtil.getString(context, "user_input_account_pwd");
            ToastUtil.showToast(context, msg);
            return;
        }

        // The same bound is also enforced by the pattern in isValidAccount; both failures show the
        // same message.
        if (phone.length() < 6 || phone.length() > 20) {
            String msg = SwipeResourceUtil.getString(context, "user_account_pwd_error");
            ToastUtil.showToast(context, msg);
            return;
        }

        if (!isValidAccount(phone)) {
            String msg = SwipeResourceUtil.getString(context, "user_account_pwd_error");
            ToastUtil.showToast(context, msg);
            return;
        }

        if (pwd.length() < 6 || pwd.length() > 20) {
            String msg = SwipeResourceUtil.getString(context, "user_account_pwd_error");
            ToastUtil.showToast(context, msg);
            return;
        }

        if (!isValidPassword(pwd)) {
            String msg = SwipeResourceUtil.getString(context, "user_account_pwd_error");
            ToastUtil.showToast(context, msg);
            return;
        }

        login(phone, pwd, SWITCH_MODE_OFF);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        // Every view that uses this listener needs a tag whose text parses as an int, or
        // Integer.valueOf throws NumberFormatException.
        int tag = Integer.valueOf(view.getTag().toString());
        // The animations are looked up by name; when one is not found getIdentifier returns 0,
        // which overridePendingTransition treats as no animation.
        int animIn = getResources().getIdentifier("slide_left_in", "anim", getPackageName());
        int animOut = getResources().getIdentifier("slide_left_out", "anim", getPackageName());
        switch (tag) {
            case 0:
                exitPage();
                break;
            case 1:
                attemptLogin();
                break;
            case 2:
                Intent registerIntent = new Intent(context, RegisterActivity.class);
                // Request code 1 is what onActivityResult matches to log in straight after a
                // successful registration.
                startActivityForResult(registerIntent, 1);
                overridePendingTransition(animIn, animOut);
                break;
            case 3:
                Intent forgetIntent = new Intent(context, GetBackPwdActivity.class);
                startActivity(forgetIntent);
                overridePendingTransition(animIn, animOut);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs in with the phone number and USER_P002 values currently in prefs, not with the text
        // in the inputs.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String username = PrefsHelper.getInstance().getString(prefs, SpKeys.KEY_PHONE_NUMBER);
            String pwd = PrefsHelper.getInstance().getString(prefs, "USER_P002");
            login(username, pwd, SWITCH_MODE_OFF);
        }
    }

    /**
     * Shows the loading dialog before building the request. If the parameters come back empty,
     * nothing is sent; message 10 reports the error and clearUserInfo closes the dialog.
     */
    private void login(String phoneNumber, String password, int switchMode) {
        Log.d(TAG, "tosever start");
        loginPhone = phoneNumber;
        loginPwd = password;
        if (loadingDialog == null) {
            loadingDialog = ProgressDialogHelper.getInstance();
            loadingDialog.setContext(context);
        }
        loadingDialog.show("user_logining");

        String requestParams = buildRequestParams(phoneNumber, password, switchMode);
        if (TextUtils.isEmpty(requestParams)) {
            Log.d(TAG, "requestParams is empty");
            // Removing any pending message 10 before sending keeps at most one queued, so failures
            // that arrive close together produce a single toast.
            handler.removeMessages(10);
            handler.sendEmptyMessage(10);
            return;
        }

        sendLoginRequest(requestParams);
    }

    private void sendLoginRequest(String params) {
        // The JSON string goes through RequestEncoder.encrypt, and that result is what gets
        // posted.
        String sign = RequestEncoder.encrypt(params);
        HttpUtil.getInstance().postRequest("http://login.service.example/login.php", sign, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (loadingDialog == null) {
                    loadingDialog = ProgressDialogHelper.getInstance();
                    loadingDialog.setContext(context);
                }
                // The dialog is closed before the reply is parsed; after this, each branch ends in
                // a toast, the switch-device dialog or leaving the page.
                loadingDialog.dismiss();

                String content = null;
                try {
                    // An empty decoded body and an exception while decoding are both handled as a
                    // server error through message 10.
                    content = RequestEncoder.decrypt(response, SpKeys.KEY_RESPONSE_DECRYPT);
                    if (TextUtils.isEmpty(content)) {
                        Log.d(TAG, "content is empty");
                        handler.removeMessages(10);
                        handler.sendEmptyMessage(10);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "AES exception = " + e.getMessage());
                    handler.removeMessages(10);
                    handler.sendEmptyMessage(10);
                    return;
                }

                JSONObject json = null;
                try {
                    json = new JSONObject(content);
                    // optInt returns 0 when od is missing or not numeric, so such replies go
                    // straight to handleLoginResponse.
                    int od = json.optInt("od");
                    // od == 1: ask the user to confirm logging in on this device
                    if (od == 1) {
                        showSwitchDeviceDialog();
                    } else {
                        handleLoginResponse(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "json exception");
                    handler.removeMessages(10);
                    handler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // Network failures take the same message-10 path as bad replies, so the user sees
                // the same server-error toast.
                Log.d(TAG, "onFailed info = " + errorMsg);
                handler.removeMessages(10);
                handler.sendEmptyMessage(10);
            }
        });
    }

    /**
     * Flag 1 means success, 2 an unregistered account and 3 a wrong account or password. Any other
     * value, including 0 for a missing flag, is a server error. Flags 2 and 3 clear the profile
     * but keep the page open so the user can retry.
     */
    private void handleLoginResponse(JSONObject json) {
        int flag = json.optInt("flag");
        Log.d(TAG, "flag = " + flag);
        if (flag == 1) {
            PayHelper.onUserLogin(context);
            String msg = SwipeResourceUtil.getString(context, "login_success");
            ToastUtil.showToast(context, msg);

            int mode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
            // USERINFO is reopened here, and saveUserInfo writes through this same field, so this
            // assignment must come before that call.
            prefs = getSharedPreferences("USERINFO", mode);
            PrefsHelper helper = PrefsHelper.getInstance();
            helper.putBoolean(prefs, "SWITCH_ACCOUNT", true);
            helper.putBoolean(prefs, SpKeys.KEY_LOGIN_STATE, true);
            // The credentials are trimmed again: values from the inputs were already trimmed, but
            // those from onActivityResult come straight from prefs.
            helper.putString4(prefs, "USER_NAME", loginPhone.trim());
            helper.putString4(prefs, "USER_P002", loginPwd.trim());
            saveUserInfo(json);
            // Unlike the PrefsHelper writes above, this one goes through SharedPreferences
            // directly, and apply saves it asynchronously.
            prefs.edit().putBoolean("OFFLINE_NOTICE", false).apply();
            exitPage();
        } else if (flag == 2) {
            String msg = SwipeResourceUtil.getString(context, "account_no_register");
            ToastUtil.showToast(context, msg);
            clearUserInfo();
        } else if (flag == 3) {
            String msg = SwipeResourceUtil.getString(context, "check_account_pwd");
            ToastUtil.showToast(context, msg);
            clearUserInfo();
        } else {
            handler.removeMessages(10);
            handler.sendEmptyMessage(10);
        }
    }

    /**
     * Missing fields fall back to org.json defaults: 0 for vip, sex and rid, and "" for strings.
     * For example, a reply of {"flag":1,"vip":2} stores VIP level 2, an empty nickname, sex 0 and
     * USER_ID 0. phoneNum is stored under KEY_PHONE_NUMBER, which onResume reads back into the
     * account field.
     */
    private void saveUserInfo(JSONObject json) {
        int vipLevel = json.optInt("vip");
        String nickname = json.optString("nickname");
        int sex = json.optInt("sex", 0);
        String birthday = json.optString("birthday");
        String phoneNumber = json.optString("phoneNum");
        Log.d(TAG, "phoneNumber = " + phoneNumber);
        int rid = json.optInt("rid");
        PrefsHelper helper = PrefsHelper.getInstance();
        VipManager.getInstance(context).updateVipLevel(vipLevel);
        helper.putString(prefs, SpKeys.KEY_NICKNAME, nickname);
        helper.putInt(prefs, SpKeys.KEY_SEX, sex);
        helper.putString(prefs, SpKeys.KEY_BIRTHDAY, birthday);
        helper.putString(prefs, SpKeys.KEY_PHONE_NUMBER, phoneNumber);
        helper.putInt(prefs, "USER_ID", rid);
    }

    /**
     * Also closes the loading dialog, so every error path ends with it dismissed. Only the profile
     * keys, USER_ID and the VIP level are reset; USER_NAME, USER_P002 and the login-state flags
     * written on success are left as they are.
     */
    private void clearUserInfo() {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialogHelper.getInstance();
            loadingDialog.setContext(context);
        }
        loadingDialog.dismiss();

        int mode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        prefs = getSharedPreferences("USERINFO", mode);
        PrefsHelper helper = PrefsHelper.getInstance();
        helper.putString(prefs, SpKeys.KEY_NICKNAME, "");
        helper.putInt(prefs, SpKeys.KEY_SEX, 0);
        helper.putString(prefs, SpKeys.KEY_BIRTHDAY, "");
        helper.putString(prefs, SpKeys.KEY_PHONE_NUMBER, "");
        VipManager.getInstance(context).updateVipLevel(0);
        helper.putInt(prefs, "USER_ID", 0);
    }

    /**
     * Combines device, package, version and channel values with the credentials and switch mode in
     * one JSON object. On a JSONException it returns "", which login treats as a failure and does
     * not send.
     */
    private String buildRequestParams(String phoneNumber, String password, int switchMode) {
        GameUtil util = GameUtil.getIntance();
        String channel = util.getChannelInfo(context);
        String imei = util.getImei(context);
        String serialNumber = util.getEmptyString(context);
        String packageName = getPackageName();
        String model = util.getModel();
        String screenSize = util.getScreenSize(context);
        int currentVersion = util.getCompVersion(context);
        int mainVersion = util.getMainVersionOrDefault();
        int otaVersion = util.getOtaVersionOrDefault();
        int parentChannel = util.getMainChannelIdOrDefault();
        int subChannel = util.getSubChannelIdOrDefault();

        JSONObject json = new JSONObject();
        try {
            json.put("aid", channel);
            json.put("imei", imei);
            json.put("imsi", serialNumber);
            json.put("pkgName", packageName);
            json.put("model", model);
            json.put("screen", screenSize);
            json.put("compVer", currentVersion);
            json.put("mainVer", mainVersion);
            json.put("otaVer", otaVersion);
            json.put("chid", parentChannel);
            json.put("subchid", subChannel);
            json.put("userName", phoneNumber);
            json.put("pwd", password);
            json.put("type", switchMode);
            // The object returned by appendIdentifiers replaces json, so that return value is what
            // gets serialized.
            json = util.appendIdentifiers(context, json);
            String result = json.toString();
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "json exception");
        }
        return "";
    }

    /**
     * Anchored pattern: 6 to 20 ASCII letters or digits and nothing else. "user01" matches; "user
     * 01" and "usér01" do not. The pattern is compiled again on every call.
     */
    private boolean isValidAccount(String account) {
        String pattern = "^[0-9A-Za-z]{6,20}$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(account);
        return m.matches();
    }

    /**
     * Same rule as isValidAccount, so a password with symbols, such as "pass#123", is rejected
     * before any request.
     */
    private boolean isValidPassword(String pwd) {
        String pattern = "^[0-9A-Za-z]{6,20}$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(pwd);
        return m.matches();
    }

    @Override
    public void onBackPressed() {
        // Goes through exitPage, so the hardware back key closes the keyboard and loading dialog
        // just as the back icon does.
        exitPage();
    }

    private void exitPage() {
        hideKeyboard(phoneInput);
        if (loadingDialog == null) {
            loadingDialog = ProgressDialogHelper.getInstance();
            loadingDialog.setContext(context);
        }
        loadingDialog.dismiss();
        finish();
        // 0 for the entering screen means no animation on it; only this screen slides out.
        overridePendingTransition(0, getResources().getIdentifier("slide_right_out", "anim", getPackageName()));
    }

    private void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Uses the input's window token, so the keyboard is hidden only while that view is still
        // attached.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private Dialog dialog;
    /**
     * Keeps one switch-device dialog at a time: a dialog already showing is dismissed before a new
     * one is made.
     */
    private void showSwitchDeviceDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        String message = SwipeResourceUtil.getString(context, "notice_to_switch_device");
        String left = SwipeResourceUtil.getString(context, "user_login");
        String right = SwipeResourceUtil.getString(context, "dialog_cancel");
        dialog = CustomNoticeDialogUtil.createNoticeDialog(context, message, false, left, right, new CustomNoticeDialogUtil.DialogClickListener() {
            @Override
            public void onLeftClick(Dialog dialog) {
                Log.d(TAG, "click left");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Reads the current inputs rather than loginPhone and loginPwd, so an edit made
                // while the dialog was open is what gets sent with SWITCH_MODE_DEVICE.
                String phoneNumber = phoneInput.getText().toString().trim();
                String pwd = passwordInput.getText().toString().trim();
                login(phoneNumber, pwd, SWITCH_MODE_DEVICE);
            }

            @Override
            public void onRightClick(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.d(TAG, "click right");
            }
        });

        if (dialog != null) {
            // Not cancelable, so only the two buttons can close it; the cancel button just
            // dismisses it and does not log in.
            dialog.setCancelable(false);
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    // Message 10: server error; notify the user and reset the stored user info
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 10 is handled here, and every error path in this class posts that value.
            if (msg.what == 10) {
                String notice = SwipeResourceUtil.getString(context, "server_exception");
                ToastUtil.showToast(context, notice);
                clearUserInfo();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops any pending message 10 so no toast or prefs reset runs after the screen is gone.
        // It also clears the context held by the shared dialog helper.
        handler.removeCallbacksAndMessages(null);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog.setContext(null);
        }
        super.onDestroy();
    }
}
