/*
 * Runs a two-step password recovery screen. In step one the user enters a phone number and asks
 * SmsCodeRequester for a code. The parsed reply stores the code and its time in msgPreference
 * under keys built from that number, and starts a handler-driven 60-second countdown. Verification
 * compares the typed code with the stored one, rejects codes older than 30 minutes, then hides
 * first_step and shows second_step. Step two validates the new password pair and posts
 * AES-encrypted JSON to modifyPwdUrl. On success it writes the phone number and password into
 * userInfoPreference and closes. Clicks are routed by the numeric view tags set in initView.
 */
package com.galtenor.kxqp.gs.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.GameUtil2;
import com.galtenor.kxqp.gs.util.HttpPoster;
import com.galtenor.kxqp.gs.util.LoadingDialog;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SmsCodeRequester;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TextJoiner;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.ViewFinder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @descrip 忘记密码页面
 */
public class GetBackPwdActivity extends BaseActivity{
    private TextView mGetIdentifyCodeTv;
    private TextView mTimeDownTv;
    private String mTitle;
    private ImageView mBackIv;
    private View mRootView;
    private LinearLayout mFirstStepLayout;
    private EditText mPhoneNumberEt;
    private EditText mIdentifyCodeEt;
    private TextView mNextStepTv;
    private LinearLayout mSecondStepLayout;
    private EditText mSetNewPwdEt;
    private EditText mSureNewPwdEt;
    private TextView mFinishTv;
    /**
     * Seconds left before another code may be requested; set to 60 when a code is sent and lowered
     * by one on each handler tick.
     */
    private int mSeconds;
    /**
     * Number returned by checkPhoneNumber during the last verifyIdentifyCode call; this is the
     * number sent in the reset request, not the live field text.
     */
    private String mPhoneNum;
    private boolean mIsResetPassword;
    /**
     * When non-empty, the phone field is filled with this number and locked, and no clearing
     * watcher is attached.
     */
    private String mCurPhoneNumber;//接收值时的手机号

    /**
     * Drives the resend countdown with message 100. Each tick lowers mSeconds, updates the text
     * and schedules itself one second later, so a 60 start takes about a minute. At zero the
     * request button comes back and the countdown text hides.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100 && mGetIdentifyCodeTv != null && mTimeDownTv != null) {
                if (mSeconds > 0) {
                    mSeconds--;
                    String indentifyCodeAgain = ResourceUtil2.getStringByName(activity, "user_get_indentify_code_again");
                    mTimeDownTv.setText(mSeconds + indentifyCodeAgain);

                    // Removing pending 100 messages before posting keeps only one tick queued, so
                    // a tick never schedules a second parallel chain.
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    mGetIdentifyCodeTv.setVisibility(View.VISIBLE);
                    mTimeDownTv.setVisibility(View.GONE);
                }
            }
        }
    };
    private SharedPreferences userInfoPreference;
    private SharedPreferences msgPreference;
    /**
     * Phone field text captured when the code check passes; it is written back to
     * userInfoPreference after a successful reset.
     */
    private String mVerifiedPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Honeycomb on MODE_MULTI_PROCESS is used so values written by other processes are
        // re-read; older versions use MODE_PRIVATE.
        userInfoPreference = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        msgPreference= activity.getSharedPreferences("MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        mRootView = ResourceUtil2.getLayoutByName(activity, "activity_get_back_pwd");
        // The reset flag switches to the signed-in variant, where initView fills the phone from
        // stored user info instead of the intent extra.
        mIsResetPassword = getIntent().getBooleanExtra("isResetPassword", false);
        mCurPhoneNumber = getIntent().getStringExtra("phone_number");

        // If the layout can't be found by name, no views are set up and no listeners are wired.
        if (mRootView != null) {
            setContentView(mRootView);
            initView();
            applyStatusBarTheme();
        }
    }

    private void initView() {
        ViewFinder viewFinder = ViewFinder.getInstance(activity);

        // Back, get-code, next and finish carry tags 0 to 3, which singleClick parses to choose an
        // action.
        mBackIv = (ImageView) viewFinder.findViewByNameAndSetTag(mRootView, "iv_back", 0);
        mBackIv.setOnClickListener(this);

//第一步操作
        mFirstStepLayout = (LinearLayout) viewFinder.findViewByName("first_step", mRootView);
        mPhoneNumberEt = (EditText) viewFinder.findViewByName("et_input_phone_number", mRootView);
        // With no number passed in, the field stays editable and clearing it also clears the typed
        // code.
        if (TextUtils.isEmpty(mCurPhoneNumber)) {
            mPhoneNumberEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s) && mIdentifyCodeEt != null) {
                        mIdentifyCodeEt.setText("");
                    }
                }
            });
        } else {
            mPhoneNumberEt.setText(mCurPhoneNumber);
            mPhoneNumberEt.setEnabled(false);
        }

        mIdentifyCodeEt = (EditText) viewFinder.findViewByName("et_input_identify_code", mRootView);
        // The keyboard's Go action runs the same check as the next-step button.
        mIdentifyCodeEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    verifyIdentifyCode();
                    handled = true;
                }
                return handled;
            }
        });
        // Next step is enabled only while the code field holds non-blank text. mNextStepTv is
        // assigned further down, and the watcher only reads it on later edits.
        mIdentifyCodeEt.addTextChangedListener(new StringUtils.SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String identifyCode = mIdentifyCodeEt.getText().toString().trim();
                if (!StringUtils.isEmpty(identifyCode)) {
                    mNextStepTv.setEnabled(true);
                    mNextStepTv.setTextColor(Color.WHITE);
                } else {
                    mNextStepTv.setEnabled(false);
                    mNextStepTv.setTextColor(ResourceUtil2.getColorByName(activity, "login_button_text"));
                }
            }
        });

        mGetIdentifyCodeTv = (TextView) viewFinder.findViewByNameAndSetTag(mRootView, "tv_get_indentify_code", 1);
        mGetIdentifyCodeTv.setOnClickListener(this);
        mTimeDownTv = (TextView) viewFinder.findViewByName("tv_time_down", mRootView);

        mNextStepTv = (TextView) viewFinder.findViewByNameAndSetTag(mRootView, "tv_next_step", 2);
        mNextStepTv.setOnClickListener(this);

//第二步操作
        mSecondStepLayout = (LinearLayout) viewFinder.findViewByName("second_step", mRootView);
        mSetNewPwdEt = (EditText) viewFinder.findViewByName("et_set_new_pwd", mRootView);
        mSureNewPwdEt = (EditText) viewFinder.findViewByName("et_sure_new_pwd", mRootView);
        // Finish is enabled when both password fields hold at least 6 characters after trimming.
        // The same test runs from both fields' watchers, so editing either one re-evaluates it.
        // The 20-character limit and character rules are checked only on click, in resetPassword.
        mSureNewPwdEt.addTextChangedListener(new StringUtils.SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String setNewPwd = mSetNewPwdEt.getText().toString().trim();
                String sureNewPwd = mSureNewPwdEt.getText().toString().trim();

                if (!StringUtils.isEmpty(setNewPwd.toString().trim())
                        && setNewPwd.toString().trim().length() >= 6
                        && !StringUtils.isEmpty(sureNewPwd)
                        && sureNewPwd.length() >= 6) {
                    mFinishTv.setEnabled(true);
                    mFinishTv.setTextColor(Color.WHITE);
                } else {
                    mFinishTv.setEnabled(false);
                    mFinishTv.setTextColor(ResourceUtil2.getColorByName(activity, "login_button_text"));
                }
            }
        });
        mSetNewPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                CharSequence setNewPwd = mSetNewPwdEt.getText();
                // Clearing the new password also clears the confirmation; that setText fires the
                // confirmation watcher, which disables finish.
                if (TextUtils.isEmpty(setNewPwd) && mSureNewPwdEt != null) {
                    mSureNewPwdEt.setText("");
                }

                String sureNewPwd = mSureNewPwdEt.getText().toString().trim();
                if (!StringUtils.isEmpty(setNewPwd.toString().trim())
                        && setNewPwd.toString().trim().length() >= 6
                        && !StringUtils.isEmpty(sureNewPwd)
                        && sureNewPwd.length() >= 6) {
                    mFinishTv.setEnabled(true);
                    mFinishTv.setTextColor(Color.WHITE);
                } else {
                    mFinishTv.setEnabled(false);
                    mFinishTv.setTextColor(ResourceUtil2.getColorByName(activity, "login_button_text"));
                }
            }
        });

        mFinishTv = (TextView) viewFinder.findViewByNameAndSetTag(mRootView, "tv_finish", 3);
        mFinishTv.setOnClickListener(this);
        TextView tvTitle = (TextView) viewFinder.findViewByName("title", mRootView);
        // In reset mode the title changes and the phone field gets the decrypted PHONE_KEY value,
        // replacing any intent number. The field is locked and focus moves to the code field.
        if (mIsResetPassword) {
            mTitle = ResourceUtil2.getStringByName(this, "user_info_reset_password");
            tvTitle.setText(mTitle);
            String decryptPhone = UserInfoHelper.getInstance()
                    .getDecryptedString(userInfoPreference, SpKeys.PHONE_KEY);
            mPhoneNumberEt.setText(decryptPhone);
            mPhoneNumberEt.setEnabled(false);
            mIdentifyCodeEt.setFocusable(true);
            mIdentifyCodeEt.requestFocus();
            mIdentifyCodeEt.setSelection(0);
        }
    }

    @Override
    public void singleClick(View v) {
        // Every clickable view here carries a numeric tag from initView, and its value selects the
        // action below.
        int position = Integer.parseInt(v.getTag().toString());
        switch (position) {
            case 0:
                hideKeyboard(mBackIv);
                finishWithAnim();
                break;
            case 1:
                // Focus moves to the code field right away, before the asynchronous request
                // answers.
                requestIdentifyCode();
                if (mIdentifyCodeEt != null) {
                    mIdentifyCodeEt.setFocusable(true);
                    mIdentifyCodeEt.requestFocus();
                }
                break;
            case 2:
                verifyIdentifyCode();
                break;
            case 3:
                resetPassword();
                hideKeyboard(mFinishTv);
                break;
            default:
                break;
        }
    }

    /**
     * 重设密码
     */
    private void resetPassword() {
        // Checks run in order: new password not empty, confirmation not empty, both 6 to 20
        // characters, both pass isPasswordValid, then equal. The first failure shows its toast and
        // stops. For example, a 5-character password with a matching confirmation stops at the
        // length check and never reaches the network.
        String setNewPwd = mSetNewPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(setNewPwd)) {
            String pleaseSetPassword = ResourceUtil2.getStringByName(activity, "please_set_password");
            ToastUtil.show(activity, pleaseSetPassword);
            return;
        }

        String sureNewPwd = mSureNewPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(sureNewPwd)) {
            String pleaseRepeatPassword = ResourceUtil2.getStringByName(activity, "please_repeat_password");
            ToastUtil.show(activity, pleaseRepeatPassword);
            return;
        }

        //检测密码长度合法性
        if (!TextUtils.isEmpty(setNewPwd) && setNewPwd.length() >= 6
                && setNewPwd.length() <= 20 && !TextUtils.isEmpty(sureNewPwd)
                && sureNewPwd.length() >= 6 && sureNewPwd.length() <= 20) {
            //检测密码合法性
            SmsCodeRequester codeRequester = SmsCodeRequester.getInstance();
            if (codeRequester.isPasswordValid(setNewPwd) && codeRequester.isPasswordValid(sureNewPwd)) { // 密码验证合法
                //检测密码一致性
                if (TextUtils.equals(setNewPwd, sureNewPwd)) {
                    //进行网络请求
                    if (GameUtil2.getInstance().isNetworkConnected(activity)) {
                        // The shared LoadingDialog is bound to this activity here and dismissed in
                        // both callbacks.
                        final LoadingDialog loadingDialog = LoadingDialog.getInstance();
                        loadingDialog.setContext(activity);
                        loadingDialog.showProgress("user_pwd_resetting");

                        // Uses mPhoneNum from the code check, not the field. The JSON carries
                        // phoneNum and pwd and is encrypted by AesUtil before posting.
                        String modifyJson = buildResetJson(mPhoneNum, setNewPwd);
                        modifyJson = AesUtil.encryptString(modifyJson);

                        HttpPoster.getInstance().post(ServerUrls.modifyPwdUrl, modifyJson,
                                new HttpPoster.ResponseCallback() {
                                    @Override
                                    public void onSuccess(String response) {
                                        Log.d("GetBackPwdActivity", "response = " + response);
                                        loadingDialog.dismiss();
                                        if (!TextUtils.isEmpty(response)) {
                                            // Only a non-empty body is parsed; the new password is
                                            // passed along so it can be stored on success.
                                            handleResetResult(response, setNewPwd);
                                        } else {
                                            Log.d("GetBackPwdActivity", "response is empty");
                                            String serverException = ResourceUtil2.getStringByName(activity, "server_exception");
                                            ToastUtil.show(activity, serverException);
                                        }
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        loadingDialog.dismiss();
                                        Log.d("GetBackPwdActivity", "onFailed = " + error);
                                        String serverException = ResourceUtil2.getStringByName(activity, "server_exception");
                                        ToastUtil.show(activity, serverException);
                                    }
                                });
                    } else {
                        String netException = ResourceUtil2.getStringByName(activity, "network_unavailable");
                        ToastUtil.show(activity, netException);
                    }
                } else {
                    String twoUnLike = ResourceUtil2.getStringByName(activity, "two_unlike");
                    ToastUtil.show(activity, twoUnLike);
                }
            } else {
                String passwordGroup = ResourceUtil2.getStringByName(activity, "password_group");
                ToastUtil.show(activity, passwordGroup);
            }
        } else {
            String accountLength = ResourceUtil2.getStringByName(activity, "account_password_length");
            ToastUtil.show(activity, accountLength);
        }
    }

    /**
     * 处理重置结果
     * @param response
     * @param setNewPwd
     */
    private void handleResetResult(String response, String setNewPwd) {
        // Success needs status "1" and flag "1". Its toast text depends on mIsResetPassword, the
        // verified phone and new password are saved encrypted, and the screen closes. Flags "2"
        // and "3" show their own messages. Any other status or flag, or a parse error, shows the
        // server exception toast and leaves the screen open.
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.optString("status");
            String flag = jsonObject.optString("flag");
            Log.d("GetBackPwdActivity", "status = " + status + ", flag = " + flag);

            if (TextUtils.equals(status, "1")) {
                if (TextUtils.equals(flag, "1")) {
                    String succssRetrievePwd;
                    if (mIsResetPassword) {
                         succssRetrievePwd = ResourceUtil2.getStringByName(activity, "user_pwd_success_reset");
                    } else {
                        succssRetrievePwd = ResourceUtil2.getStringByName(activity, "user_pwd_reset_success");
                    }
                    ToastUtil.show(activity, succssRetrievePwd);

                    //重设用户登录信息
                    UserInfoHelper.getInstance().putEncryptedString(userInfoPreference, SpKeys.PHONE_KEY, mVerifiedPhone);
                    // USER_P002 holds the password next to PHONE_KEY; mVerifiedPhone was set by
                    // verifyIdentifyCode before step two appeared.
                    UserInfoHelper.getInstance().putEncryptedString(userInfoPreference, "USER_P002", setNewPwd);
                    finishWithAnim();
                } else if (TextUtils.equals(flag, "2")) {
                    String userNumUnBound = ResourceUtil2.getStringByName(activity, "user_phone_num_un_bound");
                    ToastUtil.show(activity, userNumUnBound);
                } else if (TextUtils.equals(flag, "3")) {
                    String userSample = ResourceUtil2.getStringByName(activity, "user_pwd_reset_sample");
                    ToastUtil.show(activity, userSample);
                } else {
                    String serverException = ResourceUtil2.getStringByName(activity, "server_exception");
                    ToastUtil.show(activity, serverException);
                }
            } else {
                String serverException = ResourceUtil2.getStringByName(activity, "server_exception");
                ToastUtil.show(activity, serverException);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("GetBackPwdActivity", "exception = " + e.getMessage());
            String serverException = ResourceUtil2.getStringByName(activity, "server_exception");
            ToastUtil.show(activity, serverException);
        }
    }

    /**
     * 构建重设密码json
     * @param phoneNum
     * @param setNewPwd
     * @return
     */
    private String buildResetJson(String phoneNum, String setNewPwd) {
        // Returns null if building the JSON throws.
        try {
            JSONObject object = new JSONObject();
            object.put("phoneNum", phoneNum);
            object.put("pwd", setNewPwd);
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("GetBackPwdActivity", "excepiton = " + e.getMessage());
            return null;
        }
    }


    /**
     * 验证验证码是否合法
     */
    private void verifyIdentifyCode() {
        // Re-runs the phone checks, including network availability, and stores the result in
        // mPhoneNum before comparing codes.
        SmsCodeRequester smsCodeRequester = SmsCodeRequester.getInstance();
        mPhoneNum = checkPhoneNumber(smsCodeRequester);
        if (TextUtils.isEmpty(mPhoneNum)) {
            return;
        }

        String idetifyCode = mIdentifyCodeEt.getText().toString().trim();
        if (TextUtils.isEmpty(idetifyCode)) {
            String inputIdentifyCode = ResourceUtil2.getStringByName(activity, "user_input_indentify_code");
            ToastUtil.show(activity, inputIdentifyCode);
            return;
        }

        //检测验证码与请求验证码成功后接收的验证码一致性
        String receivedIdentifyCode = mIdentifyCodeEt.getText().toString().trim();

        // Reads under keys built from the current phone text, the format handleCodeResponse
        // writes, so a code sent for one number won't match another. With nothing stored, the code
        // defaults to empty and the time to 0.
        String receivedMsgCode = msgPreference.getString("MSG_CODE_" + mPhoneNumberEt.getText().toString().trim(), "");
        long receiveTime = msgPreference.getLong("MSG_TIME_" + mPhoneNumberEt.getText().toString().trim(), 0);
        // Minutes since the code arrived, truncated. 30 minutes 59 seconds gives 30 and passes; 31
        // minutes gives 31 and is rejected. A stored time of 0 skips the expiry check.
        int diffTime = (int) ((System.currentTimeMillis() - receiveTime) / (1000 * 60));
        Log.d("GetBackPwdActivity", "diffTime = " + diffTime);
        if (diffTime > 30 && receiveTime != 0) {//验证码失效
            String codeHasDied = ResourceUtil2.getStringByName(activity, "user_get_code_has_died");
            ToastUtil.show(activity, codeHasDied);
            return;
        }
        // The typed code is already known non-empty, so an empty stored code never matches and
        // verification fails when no code was received.
        if (!TextUtils.equals(receivedIdentifyCode, receivedMsgCode)) {
            String codeError = ResourceUtil2.getStringByName(activity, "user_get_code_error");
            ToastUtil.show(activity, codeError);
            return;
        }

        // Step one is hidden and step two shown; the phone text is captured for saving after the
        // reset.
        if (mFirstStepLayout != null && mSecondStepLayout != null) {
            mFirstStepLayout.setVisibility(View.GONE);
            mSecondStepLayout.setVisibility(View.VISIBLE);
            mVerifiedPhone = mPhoneNumberEt.getText().toString();
        }
    }

    private void finishWithAnim() {
        finish();
        // getIdentifier returns 0 when the animation name isn't found, and 0 means no exit
        // animation.
        overridePendingTransition(0, getResources().getIdentifier("slide_right_out", "anim", getPackageName()));
    }

    @Override
    public void onBackPressed() {
        finishWithAnim();
    }

    /**
     * 隐藏软键盘
     *
     * @param editText
     */
    private void hideKeyboard(View editText) {
        if (editText == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 请求验证码
     */
    private void requestIdentifyCode() {

        //检测手机号
        SmsCodeRequester smsCodeRequester = SmsCodeRequester.getInstance();
        // Returns null after its own toast when the number is empty, invalid or the network is
        // down.
        final String publicPhoneNum = checkPhoneNumber(smsCodeRequester);
        if (TextUtils.isEmpty(publicPhoneNum)) {
            return;
        }

        //网络请求获取验证码 code=2代表忘记密码
        smsCodeRequester.requestCode(publicPhoneNum, 2, new SmsCodeRequester.SmsCodeCallback() {
            @Override
            public void onSuccess(String data) {
                Log.d("GetBackPwdActivity", "response = " + data);
                if (!TextUtils.isEmpty(data)) {
                    handleCodeResponse(data, publicPhoneNum);
                } else {
                    String userIdentifyCodeFailed = ResourceUtil2.getStringByName(activity, "user_get_indentify_code_failed");
                    ToastUtil.show(activity, userIdentifyCodeFailed);
                    Log.d("GetBackPwdActivity", "response is null");
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                String userIdentifyCodeFailed = ResourceUtil2.getStringByName(activity, "user_get_indentify_code_failed");
                Log.d("GetBackPwdActivity", "msgFailed = " + errorMsg);
                ToastUtil.show(activity, userIdentifyCodeFailed);
            }
        });
    }

    /**
     * Shared by both steps. Returns the trimmed text only if it is non-empty, passes isPhoneValid
     * and the network is connected. Each failure shows its own toast and returns null; a missing
     * field only logs.
     */
    private String checkPhoneNumber(SmsCodeRequester smsCodeRequester) {
        if (mPhoneNumberEt != null) {
            String phoneNum = mPhoneNumberEt.getText().toString().trim();
            //检测手机号是否为空
            if (TextUtils.isEmpty(phoneNum)) {
                String inputPhoneNumber = ResourceUtil2.getStringByName(activity, "user_input_phone_number");
                ToastUtil.show(activity, inputPhoneNumber);
                return null;
            }

            //检测手机号合法性
            if (!smsCodeRequester.isPhoneValid(phoneNum)) {
                String legalPhoneNumber = ResourceUtil2.getStringByName(activity, "user_input_legal_phone_number");
                ToastUtil.show(activity, legalPhoneNumber);
                return null;
            }

            // 网络连接检测
            if (!GameUtil2.getInstance().isNetworkConnected(activity)) {
                String netException = ResourceUtil2.getStringByName(activity, "network_unavailable");
                ToastUtil.show(activity, netException);
                return null;
            }
            return phoneNum;
        } else {
            Log.d("GetBackPwdActivity", "获取不到控件");
            return null;
        }
    }

    /**
     * Raw data goes through TextJoiner.join with SpKeys.AES_KEY and "utf-8" before parsing. If
     * that throws, postData stays null and the method only logs.
     */
    private void handleCodeResponse(String codeMsg, String phoneNum) {
        String postData = null;
        try {
            postData = TextJoiner.join(codeMsg, SpKeys.AES_KEY, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("GetBackPwdActivity", "exception = " + e.getMessage());
        }

        if (!TextUtils.isEmpty(postData)) {
            try {
                JSONObject jsonObject = new JSONObject(postData);
                // Missing status or flag default to "0", so a missing status counts as failure
                // while a missing flag takes the sent branch.
                String status = jsonObject.optString("status", "0");
                if (TextUtils.equals(status, "1")) {//发送验证码消息成功
                    String flag = jsonObject.optString("flag", "0");
                    if (TextUtils.equals(flag, "0")) { //验证码下发成功
                        String receivedCode = jsonObject.optString("code");
                        if (!TextUtils.isEmpty(receivedCode)) {
                            // Saved under the number checked before the request, the keys
                            // verifyIdentifyCode reads later; code and time are applied in
                            // separate edits.
                            msgPreference.edit().putString("MSG_CODE_" + phoneNum, receivedCode).apply();
                            msgPreference.edit().putLong("MSG_TIME_" + phoneNum, System.currentTimeMillis()).apply();
                        } else {
                            Log.d("GetBackPwdActivity", "code is empty");
                        }
                        // The sent toast and countdown still run when the reply carries no code.
                        String identifyCodeHasSend = ResourceUtil2.getStringByName(activity, "user_get_code_has_send");
                        ToastUtil.show(activity, identifyCodeHasSend);

                        //显示倒计时
                        if (mGetIdentifyCodeTv != null && mTimeDownTv != null) {
                            mGetIdentifyCodeTv.setVisibility(View.GONE);
                            mTimeDownTv.setVisibility(View.VISIBLE);
                            // The text shows 60 at once; the first tick a second later shows 59.
                            mSeconds = 60;
                            String indentifyCodeAgain = ResourceUtil2.getStringByName(activity, "user_get_indentify_code_again");
                            mTimeDownTv.setText(mSeconds + indentifyCodeAgain);

                            handler.removeMessages(100);
                            handler.sendEmptyMessageDelayed(100, 1000);
                        }
                    } else if (TextUtils.equals(flag, "1")) {//当天发送消息达到上限
                        String codeReachLimit = ResourceUtil2.getStringByName(activity, "user_get_code_reach_limit");
                        ToastUtil.show(activity, codeReachLimit);
                    } else if (TextUtils.equals(flag, "2")) {//手机号未绑定
                        String phoneNumUnbound = ResourceUtil2.getStringByName(activity, "user_phone_num_un_bound");
                        ToastUtil.show(activity, phoneNumUnbound);
                    } else {
                        Log.d("GetBackPwdActivity", "暂无处理");
                    }
                } else {//获取验证码失败
                    String userIndentifyCodeFailed = ResourceUtil2.getStringByName(activity, "user_get_indentify_code_failed");
                    ToastUtil.show(activity, userIndentifyCodeFailed);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("GetBackPwdActivity", "exception = " + e.getMessage());
            }
        } else {
            Log.d("GetBackPwdActivity", "data is empty");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown messages so the handler stops touching views after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
