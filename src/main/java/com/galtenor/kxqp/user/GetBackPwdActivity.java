/*
 * Runs a two-step password recovery screen: the user requests an SMS code for a phone number, the
 * code is checked on the device, and a new password is then posted to the server. requestCode
 * sends the request through SmsCodeRequester, and handleCodeResult stores the returned code and
 * its send time in codePrefs, keyed by phone number. It also starts a 60-second countdown driven
 * by the handler. verifyCode reads those stored values, enforces a 30-minute window and swaps the
 * first-step layout for the second. resetPassword validates both password fields and posts the
 * phone number saved by verifyCode; handleResetResult saves the new password locally and closes
 * the page on success.
 */
package com.galtenor.kxqp.user;

import android.app.Activity;
import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.gs.util.SmsCodeRequester;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.ProgressDialogHelper;
import com.galtenor.kxqp.util.RequestEncoder;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.util.ViewFinder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 找回密码
 */

public class GetBackPwdActivity extends Activity implements View.OnClickListener {
    /**
     * Holds this activity itself; every helper call, the system-service lookup and the casts in
     * exitPage go through it.
     */
    private Context context;
    private View rootView;
    private ImageView backButton;

    private LinearLayout firstStepLayout;
    //输入手机号
    private EditText phoneInput;
    //输入验证码
    private EditText codeInput;
    //获取验证码
    private TextView getCodeButton;
    //验证码倒计时
    private TextView countdownView;
    //下一步
    private TextView nextStepButton;

    private LinearLayout secondStepLayout;
    //输入新密码
    private EditText newPasswordInput;
    //确认新密码
    private EditText confirmPasswordInput;
    //完成
    private TextView finishButton;

    /**
     * Supplies the saved phone number in reset mode and receives the new password after a
     * successful reset.
     */
    private SharedPreferences userPrefs;
    //本地验证码
    private SharedPreferences codePrefs;
    /**
     * Seconds left before the get-code button comes back; handleCodeResult sets it to 60 and each
     * handler tick lowers it by one.
     */
    private int countdownSeconds;

    //用于修改密码
    private boolean isResetPassword;
    private String titleText;
    /**
     * Phone number that last passed verifyCode. resetPassword sends this value, so the second step
     * depends on verifyCode having set it first.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        userPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
        // The code store links two methods: handleCodeResult writes a code and its send time for
        // each phone number, and verifyCode reads them back with the same key prefixes.
        codePrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
        rootView = SwipeResourceUtil.getLayout(context, "activity_get_back_pwd");

        // Read before initViews, because initViews uses this flag to switch the screen into reset
        // mode.
        isResetPassword = getIntent().getBooleanExtra("isResetPassword", false);
        // If the layout cannot be loaded, nothing is shown and initViews is skipped, so every view
        // field stays null.
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
    }

    private void initViews() {
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        // The 0 given here matches the case 0 branch in onClick, which parses the view's tag as an
        // integer; the other buttons use 1, 2 and 3 the same way.
        backButton = (ImageView) viewFinder.findViewAndSetTag(rootView, "iv_back", 0);
        backButton.setOnClickListener(this);
        //第一步布局
        firstStepLayout = (LinearLayout) viewFinder.findViewByName("first_step", rootView);
        //输入手机号
        phoneInput = (EditText) viewFinder.findViewByName("et_input_phone_number", rootView);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the phone number also clears the typed code. A code only matches the
                // number it was requested for, so a leftover code would be useless. The null check
                // covers any text change before codeInput is assigned below.
                if (TextUtils.isEmpty(editable)) {
                    if (codeInput != null) {
                        //手机号清空时，同时清空验证码
                        codeInput.setText("");
                    }
                }
            }
        });

        //输入验证
        codeInput = (EditText) viewFinder.findViewByName("et_input_identify_code", rootView);
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's Go action runs the same check as the next-step button. Returning
                // true consumes the action; other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_GO){
                    //验证按键
                    verifyCode();
                    return true;
                } else {
                    return false;
                }
            }
        });
        //获取验证码
        getCodeButton = (TextView) viewFinder.findViewAndSetTag(rootView, "tv_get_indentify_code", 1);
        getCodeButton.setOnClickListener(this);
        //验证码倒计时
        countdownView = (TextView) viewFinder.findViewByName("tv_time_down", rootView);
        //下一步
        nextStepButton = (TextView) viewFinder.findViewAndSetTag(rootView, "tv_next_step", 2);
        nextStepButton.setOnClickListener(this);
        //第二步布局
        secondStepLayout = (LinearLayout) viewFinder.findViewByName("second_step", rootView);
        //新密码
        newPasswordInput = (EditText) viewFinder.findViewByName("et_set_new_pwd", rootView);
        //确认密码
        confirmPasswordInput = (EditText) viewFinder.findViewByName("et_sure_new_pwd", rootView);
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the new password also empties the confirmation field, so the user
                // cannot be left with a stale confirmation.
                if (TextUtils.isEmpty(newPasswordInput.getText())) {
                    if (confirmPasswordInput != null) {
                        confirmPasswordInput.setText("");
                    }
                }
            }
        });
        //完成
        finishButton = (TextView) viewFinder.findViewAndSetTag(rootView, "tv_finish", 3);
        finishButton.setOnClickListener(this);

        //修改密码界面调整
        TextView title = (TextView) viewFinder.findViewByName("title", rootView);
        // Reset mode for a logged-in user: the saved phone number is filled in and locked, the
        // title changes and focus moves straight to the code field.
        if (isResetPassword) {
            titleText = SwipeResourceUtil.getString(this, "user_info_reset_password");
            title.setText(titleText);
            //读取已保存的手机号
            String phone = PrefsHelper.getInstance().getString(userPrefs, SpKeys.PHONE_NUMBER);
            phoneInput.setText(phone);
            // The locked number still goes through validatePhone in requestCode and verifyCode,
            // exactly as a typed number would.
            phoneInput.setEnabled(false);
            codeInput.setFocusable(true);
            codeInput.requestFocus();
            codeInput.setSelection(0);
        }
    }


    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Every view registered with this listener must carry a numeric tag; any unmatched number
        // falls to the default branch and does nothing.
        int tag = Integer.parseInt(v.getTag().toString());
        switch (tag) {
            case 0:
                //收起键盘
                hideKeyboard(backButton);
                exitPage();
                break;
            //发送验证码
            case 1:
                requestCode();
                break;
            //验证码
            case 2:
                verifyCode();
                break;
            case 3:
                // resetPassword returns as soon as the request is sent, so the keyboard is hidden
                // while the request is still running.
                resetPassword();
                //完成
                hideKeyboard(finishButton);
                break;
            default:
                break;
        }
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        final String password, confirmPassword;
        password = newPasswordInput.getText().toString().trim();
        // Each failed check shows one toast and returns, so the user sees only the first problem
        // found, in this order: empty, length, format, mismatch, then network.
        if (TextUtils.isEmpty(password)) {
            //若密码为空
            String tip = SwipeResourceUtil.getString(context, "please_set_password");
            ToastUtil.showToast(context, tip);
            return;
        }

        confirmPassword = confirmPasswordInput.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPassword)) {
            //若重复密码为空
            String tip = SwipeResourceUtil.getString(context, "please_repeat_password");
            ToastUtil.showToast(context, tip);
            return;
        }

        // Lengths are counted after trim. For example, "  abc12 " becomes "abc12", which has 5
        // characters and is rejected; a 21-character password is rejected too.
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) {
            //密码6到20位
            String tip = SwipeResourceUtil.getString(context, "account_password_length");
            ToastUtil.showToast(context, tip);
            return;
        }

        if (TextUtils.isEmpty(confirmPassword) || confirmPassword.length() < 6 || confirmPassword.length() > 20) {
            //密码6到20位
            String tip = SwipeResourceUtil.getString(context, "account_password_length");
            ToastUtil.showToast(context, tip);
            return;
        }

        SmsCodeRequester accountValidator = SmsCodeRequester.getInstance();
        // Both fields go through SmsCodeRequester's format check before they are compared. A
        // confirmation that matches an invalid password therefore still gets the format message.
        boolean legalPwd = accountValidator.isPasswordValid(password);
        boolean confirmLegalPwd = accountValidator.isPasswordValid(confirmPassword);
        if (!legalPwd || !confirmLegalPwd) {
            String tip = SwipeResourceUtil.getString(context, "password_group");
            ToastUtil.showToast(context, tip);
            return;
        }

        // Equality is checked only after both values pass the format checks, so the mismatch
        // message appears only when both passwords are well formed.
        if (!TextUtils.equals(password, confirmPassword)) {
            //输入密码不相同
            String tip = SwipeResourceUtil.getString(context, "two_unlike");
            ToastUtil.showToast(context, tip);
            return;
        }

        boolean result = GameUtil.getIntance().isNetworkConnected(context);
        if (!result) {
            //无网络
            String tip = SwipeResourceUtil.getString(context, "network_unavailable");
            ToastUtil.showToast(context, tip);
            return;
        }

        // The progress dialog shown here is dismissed in both callbacks below, whatever the
        // request's outcome.
        final ProgressDialogHelper progressDialogHelper = ProgressDialogHelper.getInstance();
        progressDialogHelper.setContext(context);
        progressDialogHelper.show("user_pwd_resetting");

        HttpUtil httpUtil = HttpUtil.getInstance();
        // phoneNumber comes from the last successful verifyCode, not from reading the input again,
        // so the number that passed the code check is the one that gets reset.
        String json = buildResetJson(phoneNumber, password);
        // The JSON body is passed through RequestEncoder before it is posted.
        json = RequestEncoder.encode(json);
        String url = "https://folder.server.example/modifypwd.php";
        httpUtil.postRequest(url, json, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("GetBackPwdActivity", "response = " + response);
                progressDialogHelper.dismiss();
                // An empty body counts as a server error; only a non-empty body is parsed.
                if (!TextUtils.isEmpty(response)) {
                    handleResetResult(response, password);
                } else {
                    Log.d("GetBackPwdActivity", "response is empty");
                    String tip = SwipeResourceUtil.getString(context, "server_exception");
                    ToastUtil.showToast(context, tip);
                }
            }

            @Override
            public void onFailure(String msgFailed) {
                progressDialogHelper.dismiss();
                Log.d("GetBackPwdActivity", "onFailed = " + msgFailed);
                String tip = SwipeResourceUtil.getString(context, "server_exception");
                ToastUtil.showToast(context, tip);
            }
        });
    }

    /**
     * 处理重置密码的结果
     * @param data
     * @param password
     */
    private void handleResetResult(String data, String password) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String status = jsonObject.optString("status");
            String flag = jsonObject.optString("flag");
            Log.d("GetBackPwdActivity", "status = " + status + ", flag = " + flag);
            // Success needs status "1" and then flag "1". optString returns an empty string for a
            // missing key, so a reply missing either field falls into the server-exception branch.
            if (TextUtils.equals(status, "1")) {
                //返回成功
                if (TextUtils.equals(flag, "1")) {
                    //密码重置成功
                    String tip;
                    // The success message depends on the mode: it differs when changing a known
                    // password and when recovering a forgotten one.
                    if (isResetPassword) {
                        //用于修改密码
                        tip = SwipeResourceUtil.getString(context, "user_pwd_success_reset");
                    } else {
                        //召回密码
                        tip = SwipeResourceUtil.getString(context, "user_pwd_reset_success");
                    }
                    ToastUtil.showToast(context, tip);
                    //替换密码
                    PrefsHelper.getInstance().putString4(userPrefs, "USER_P002", password);
                    exitPage();
                } else if (TextUtils.equals(flag, "2")) {
                    //未绑定
                    String tip = SwipeResourceUtil.getString(context, "user_phone_num_un_bound");
                    ToastUtil.showToast(context, tip);
                } else if (TextUtils.equals(flag, "3")) {
                    //密码未修改
                    String tip = SwipeResourceUtil.getString(context, "user_pwd_reset_sample");
                    ToastUtil.showToast(context, tip);
                } else {
                    //暂无处理
                    String tip = SwipeResourceUtil.getString(context, "server_exception");
                    ToastUtil.showToast(context, tip);
                }
            } else {
                //失败
                String tip = SwipeResourceUtil.getString(context, "server_exception");
                ToastUtil.showToast(context, tip);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("GetBackPwdActivity", "exception = " + e.getMessage());
            String tip = SwipeResourceUtil.getString(context, "server_exception");
            ToastUtil.showToast(context, tip);
        }
    }

    /**
     * 构建请求的json
     * @param phoneNum
     * @param password
     * @return
     */
    private String buildResetJson(String phoneNum, String password) {
        // Returns null if the object cannot be built. The caller encodes and posts that null as it
        // would any other body.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phoneNum", phoneNum);
            jsonObject.put("pwd", password);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("GetBackPwdActivity", "excepiton = " + e.getMessage());
        }
        return null;
    }

    /**
     * 验证码
     */
    private void verifyCode() {
        SmsCodeRequester accountValidator = SmsCodeRequester.getInstance();
        //验证手机号
        phoneNumber = validatePhone(accountValidator);
        // No toast here, because validatePhone has already shown one for each way it fails.
        if (TextUtils.isEmpty(phoneNumber)) return;
        //输入验证码
        if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
            String tip = SwipeResourceUtil.getString(context, "user_input_indentify_code");
            ToastUtil.showToast(context, tip);
            return;
        }

        //用户输入的验证码
        String code = codeInput.getText().toString().trim();
        //本地存储的code
        String localCode = codePrefs.getString("MSG_CODE_" + phoneInput.getText().toString().trim(), "");
        //发送短信的时间 ms
        long timeMS = codePrefs.getLong("MSG_TIME_" + phoneInput.getText().toString().trim(), 0);
        //时间差（分钟）
        int diffTime = (int) ((System.currentTimeMillis() - timeMS) / (60 * 1000));
        // Elapsed time is truncated to whole minutes. For example, 30 min 59 s gives 30 and the
        // code is still valid, while 31 min gives 31 and it has expired. With no stored time (0)
        // the expiry check is skipped, and an input that is not empty will not match the missing
        // stored code.
        Log.d("GetBackPwdActivity", "diffTime = " + diffTime);
        //30分钟作为时效
        if (diffTime > 30 && timeMS != 0) {
            //验证码已失效
            String tip = SwipeResourceUtil.getString(context, "user_get_code_has_died");
            ToastUtil.showToast(context, tip);
        } else if (!TextUtils.equals(code, localCode)) {
            //验证码匹配失败
            String tip = SwipeResourceUtil.getString(context, "user_get_code_error");
            ToastUtil.showToast(context, tip);
        } else {
            //验证成功，进入第二步
            if (firstStepLayout != null && secondStepLayout != null) {
                // Only the layouts' visibility changes. The fields in the first step keep their
                // values, and phoneNumber stays set for resetPassword.
                firstStepLayout.setVisibility(View.GONE);
                secondStepLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Finishes the activity and plays the exit animation, looked up by name at runtime. If no
     * resource has that name, getIdentifier returns 0 and no exit animation plays.
     */
    private void exitPage() {
        ((Activity) context).finish();
        ((Activity) context).overridePendingTransition(0,
                ((Activity) context).getResources().getIdentifier("slide_right_out",
                        "anim", ((Activity) context).getPackageName()));
    }


    @Override
    public void onBackPressed() {
        // Back goes through exitPage, so it plays the same exit animation as the back icon.
        exitPage();
    }

    /**
     * Hides the soft keyboard by using the window token of the given view. A null view, or no
     * input method service, makes this a no-op.
     */
    private void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            //隐藏输入键盘
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Drives the get-code countdown. It is created with the no-argument constructor, so it runs on
     * the looper of the thread that builds the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 100 is the only one handled; ticks are ignored if the countdown views were
            // never found.
            if (msg.what == 100 && getCodeButton != null && countdownView != null) {
                if (countdownSeconds > 0) {
                    // Worked timing: handleCodeResult shows 60 and posts the first tick. The ticks
                    // then show 59 down to 0, and one more tick restores the button, so it returns
                    // about 61 seconds after the code was sent.
                    countdownSeconds--;
                    String tip = SwipeResourceUtil.getString(context, "user_get_indentify_code_again");
                    countdownView.setText(countdownSeconds + tip);
                    // Dropping any pending tick before posting a new one keeps a single chain
                    // alive, so the countdown never runs faster than one step per second.
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    getCodeButton.setVisibility(View.VISIBLE);
                    countdownView.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending tick, so the countdown stops touching views once the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 请求验证码
     */
    private void requestCode() {
        // Validates the number first. Only a number that passes is sent, and it is captured in a
        // final local so the callback stores the code under that exact number.
        SmsCodeRequester accountValidator = SmsCodeRequester.getInstance();
        //验证手机号
        final String phoneNumber = validatePhone(accountValidator);
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        //request code
        accountValidator.requestCode(phoneNumber, 2, new SmsCodeRequester.SmsCodeCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("GetBackPwdActivity", "response = " + response);
                // An empty success body is treated like a failure and shows the same message as
                // onFailure.
                if (!TextUtils.isEmpty(response)) {
                    //处理data
                    handleCodeResult(response, phoneNumber);
                } else {
                    //获取验证码失败
                    String tip = SwipeResourceUtil.getString(context, "user_get_indentify_code_failed");
                    ToastUtil.showToast(context, tip);
                    Log.d("GetBackPwdActivity", "response is null");
                }

            }

            @Override
            public void onFailure(String msgFailed) {
                //获取验证码失败
                String tip = SwipeResourceUtil.getString(context, "user_get_indentify_code_failed");
                Log.d("GetBackPwdActivity", "msgFailed = " + msgFailed);
                ToastUtil.showToast(context, tip);
            }
        });

    }

    /**
     * 验证电话号码格式
     * @param accountValidator
     * @return
     */
    private String validatePhone(SmsCodeRequester accountValidator) {
        // Returns the trimmed phone number, or null after a toast when the field is missing or
        // empty, the format check fails, or there is no network.
        if (phoneInput == null) {
            Log.d("GetBackPwdActivity", "获取不到控件");
            return null;
        }
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            //请输入手机号
            String error = SwipeResourceUtil.getString(context, "user_input_phone_number");
            ToastUtil.showToast(context, error);
            return null;
        }
        //判断电话号码格式
        boolean isLeaglePhone = accountValidator.isPhoneValid(phone);
        if (!isLeaglePhone) {
            //提示用户输入合法的手机号码
            String error = SwipeResourceUtil.getString(context, "user_input_legal_phone_number");
            ToastUtil.showToast(context, error);
            return null;
        }

        // The network is checked here, so both requestCode and verifyCode refuse to go on while
        // offline, even though verifyCode itself makes no request.
        boolean result = GameUtil.getIntance().isNetworkConnected(context);
        if (!result) {
            //提示用户检查网络
            String tip = SwipeResourceUtil.getString(context, "network_unavailable");
            ToastUtil.showToast(context, tip);
            return null;
        }
        return phone;
    }

    /**
     * 处理验证码响应结果
     * @param data
     */
    private void handleCodeResult(String data, String phoneNumber) {
        // Unlike the reset reply, where flag "1" means success, here flag "0" means the code was
        // sent, "1" means the limit was reached and "2" means the number is not bound. A missing
        // status or flag defaults to "0".
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String status = jsonObject.optString("status", "0");
                if (TextUtils.equals(status, "1")) {
                    //获取是否成功
                    String flag = jsonObject.optString("flag", "0");
                    if (TextUtils.equals(flag, "0")) {
                        //成功 存储验证码
                        String realCode = jsonObject.optString("code");
                        if (!TextUtils.isEmpty(realCode)) {
                            // Code and send time are stored under keys that end in the phone
                            // number. If the user edits the number afterwards, verifyCode looks up
                            // different keys and finds no match.
                            codePrefs.edit().putString("MSG_CODE_" + phoneNumber,
                                    realCode).apply();
                            codePrefs.edit().putLong("MSG_TIME_" + phoneNumber,
                                    System.currentTimeMillis()).apply();
                        } else {
                            Log.d("GetBackPwdActivity", "code is empty");
                        }
                        //验证码已发送
                        String tip = SwipeResourceUtil.getString(context, "user_get_code_has_send");
                        ToastUtil.showToast(context, tip);
                        //验证码倒计时
                        if (getCodeButton != null && countdownView != null) {
                            getCodeButton.setVisibility(View.GONE);
                            countdownView.setVisibility(View.VISIBLE);
                            countdownSeconds = 60;
                            String stringAgain = SwipeResourceUtil.getString(context, "user_get_indentify_code_again");
                            countdownView.setText(countdownSeconds + stringAgain);
                            handler.removeMessages(100);
                            handler.sendEmptyMessageDelayed(100, 1000);
                        }
                    } else if (TextUtils.equals(flag, "1")) {
                        //达到上限
                        String tip = SwipeResourceUtil.getString(context,
                                "user_get_code_reach_limit");
                        ToastUtil.showToast(context, tip);
                    } else if (TextUtils.equals(flag, "2")) {
                        //手机号未绑定
                        String tip = SwipeResourceUtil.getString(context,
                                "user_phone_num_un_bound");
                        ToastUtil.showToast(context, tip);
                    } else {
                        // Any other flag is only logged; the user sees no message.
                        Log.d("GetBackPwdActivity", "暂无处理");
                    }
                } else {
                    //获取验证码失败
                    String tip = SwipeResourceUtil.getString(context, "user_get_indentify_code_failed");
                        ToastUtil.showToast(context, tip);
                }
            } catch (JSONException e) {
                // A reply that cannot be parsed is only logged here; no toast is shown.
                e.printStackTrace();
                Log.d("GetBackPwdActivity", "exception = " + e.getMessage());
            }
        } else {
            Log.d("GetBackPwdActivity", "data is empty");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tracker receives every touch before normal dispatch; the return value is still decided
        // by the normal dispatch alone.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
