/*
 * Runs the login screen inside LoginActivity. It takes an account and password, plus an SMS code
 * when the host asks for one, and checks them on the device. It then posts an encrypted request
 * and, on success, writes the returned profile into the "USERINFO" preferences before finishing
 * the host. A login runs attemptLogin, then requestLogin, then postLoginRequest, whose callback
 * calls handleLoginResult; every failure ends in MSG_LOGIN_END, which calls clearUserInfo. The
 * code flow is requestVerifyCode and then handleVerifyCodeResponse, which saves the code and its
 * fetch time in codePrefs for attemptLogin to check later and starts a countdown on the handler.
 * onAttach must run before any other method, because it sets context and both preference files.
 */
package com.galtenor.kxqp.gs.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.helper.VipManager;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.GameUtil2;
import com.galtenor.kxqp.gs.util.HttpPoster;
import com.galtenor.kxqp.gs.util.LoadingDialog;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SmsCodeRequester;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TextJoiner;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.UserUtil;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.task.share.MoneyUtil;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each clickable view gets an integer tag in initViews, and onClick switches on that tag, so every
 * view given this listener must carry an Integer tag.
 */
public class LoginFragment extends Fragment implements View.OnClickListener{
    /**
     * Set in onAttach to the host activity and cast to LoginActivity in several methods, so the
     * fragment only works when attached to that activity.
     */
    private Context context;
    private TextView accountInput;
    private EditText passwordInput,verifyCodeInput;
    private ImageView clearButton,eyeButton;
    private TextView loginButton,forgetPwdView;
    private Button sendCodeButton;
    private View rootView;
    private LoadingDialog loadingDialog;

    /**
     * userInfoPrefs holds the encrypted login state and profile fields; codePrefs holds the last
     * SMS code and the time it was fetched, keyed by phone number.
     */
    private SharedPreferences userInfoPrefs, codePrefs;
    /**
     * MSG_LOGIN_END is the single failure path for login; MSG_GET_INDENTIFY_CODE is one tick of
     * the resend countdown.
     */
    private static final int MSG_LOGIN_END = 10;
    private static final int MSG_GET_INDENTIFY_CODE = 60;
    /**
     * Set to 60 when a code is sent and lowered by one on each tick until it reaches zero.
     */
    private int countdownSeconds;
    private View verifyDivider;
    private View verifyCodeLayout;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, and the
     * network callbacks route failures through it.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_LOGIN_END:
                    // A generic server error toast; clearUserInfo also dismisses the loading
                    // dialog that requestLogin showed.
                    String failed = ResourceUtil2.getString(context,"server_exception");
                    ToastUtil.showToast(context, failed);
                    clearUserInfo();
                    break;
                case MSG_GET_INDENTIFY_CODE:
                    String again = ResourceUtil2.getString(context,"user_get_indentify_code_again");
                    // Trace: starting at 60, each tick shows 59, 58, … down to 0 and schedules
                    // another tick; the tick after 0 takes the else branch and enables the button
                    // again, about 61 seconds after the code was sent.
                    if(countdownSeconds > 0){
                        countdownSeconds--;
                        sendCodeButton.setText(countdownSeconds+again);
                        // Removing pending ticks before posting keeps at most one tick queued, so
                        // the countdown never runs twice as fast.
                        handler.removeMessages(MSG_GET_INDENTIFY_CODE);
                        handler.sendEmptyMessageDelayed(MSG_GET_INDENTIFY_CODE, 1000);
                    }else{
                        // 恢复按钮可以点击
                        sendCodeButton.setText(ResourceUtil2.getString(context,"user_get_indentify_code"));
                        sendCodeButton.setEnabled(true);
                        sendCodeButton.setTextColor(ResourceUtil2.getColor(context,"green_main_theme"));
                    }
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // USERINFO is opened in multi-process mode on API 11 and above, and in private mode below
        // it.
        userInfoPrefs = context.getSharedPreferences(
                "USERINFO",
                (Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
        );
        // 保存验证码和获取验证码的时间
        codePrefs = context.getSharedPreferences(
                "MSG_INDENTIFY_CODE",
                (Build.VERSION.SDK_INT >= 11 ? 4 : Context.MODE_PRIVATE)
        );
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is looked up by name through ResourceUtil2 and not inflated with the supplied
        // inflater; initViews must run after this because it searches under rootView.
        rootView = ResourceUtil2.inflateLayout(context, "activity_login");
        initViews();
        // The loading dialog is a shared instance, so its context is set again here and at each
        // later use.
        loadingDialog = LoadingDialog.getInstance();
        loadingDialog.setContext(context);
        return rootView;
    }

    @Override
    public void onResume() {
        Tracker.onResume(this);
        super.onResume();
        // When the host asks for auto login, autoLogin clears that flag first, so later resumes
        // fall through to the manual branch instead of logging in again.
        if(((LoginActivity)context).isAutoLogin()){
            autoLogin();
        }else{
            //获取正确手机号
            String phoneString = ((LoginActivity)context).getAccount();
            accountInput.setText(phoneString);
            // The forget-password link is shown only for accounts that match UserInfoHelper's
            // pattern; INVISIBLE keeps its layout space.
            if(UserInfoHelper.matchesRegex(phoneString)){
                forgetPwdView.setVisibility(View.VISIBLE);
            }else{
                forgetPwdView.setVisibility(View.INVISIBLE);
            }

            // Focuses the password field and toggles the soft keyboard so the user can type the
            // password at once.
            passwordInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
        Log.d("LoginFragment", "onPause()");
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard whenever the fragment pauses, including when the activity finishes
        // after a login.
        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(),0); //强制隐藏键盘
    }

    private void initViews() {
        ViewFinder finder = ViewFinder.getInstance(context);
        accountInput = (TextView) finder.findViewByName("tv_account", rootView);
        passwordInput = (EditText) finder.findViewByName("et_input_password",rootView);
        verifyCodeInput = (EditText) finder.findViewByName("et_indentify_code", rootView);
        verifyDivider = finder.findViewByName("verify_code_divider", rootView);
        verifyCodeLayout = finder.findViewByName("ll_verify_code", rootView);

        // The verification row's first visibility comes from the host; attemptLogin checks the
        // row's visibility and not this flag, so setVerifyCodeVisible can change the rule later.
        if(((LoginActivity)context).isVerifyCodeRequired()){
            verifyCodeLayout.setVisibility(View.VISIBLE);
        }else{
            verifyCodeLayout.setVisibility(View.GONE);
        }

        // Tag 100 routes clicks to requestVerifyCode.
        sendCodeButton = (Button) finder.findViewByNameAndSetTag(rootView, "btn_send_verify_code", 100);
        sendCodeButton.setOnClickListener(this);
        // The keyboard's Go action on the password field hides the keyboard and runs the same
        // checks as the login button; returning true consumes the action.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_GO) {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm.isActive()){
                        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),0);
                    }
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        // After the code field has been edited, the login button is enabled and opaque only while
        // that field has text. While the field is never touched, for example when the row is
        // hidden, the button keeps the enabled state set below.
        verifyCodeInput.addTextChangedListener(new StringUtils.SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable editable) {
                if(!StringUtils.isEmpty(verifyCodeInput.getText().toString())){
                    loginButton.setEnabled(true);
                    loginButton.setAlpha(1.0f);
                }else{
                    loginButton.setEnabled(false);
                    loginButton.setAlpha(0.3f);
                }
            }
        });
        // Tags 0, 1, 2 and 3 map to clear, eye toggle, login and forget password in onClick.
        clearButton = (ImageView) finder.findViewByNameAndSetTag(rootView, "iv_clear", 0);
        clearButton.setOnClickListener(this);
        eyeButton = (ImageView) finder.findViewByNameAndSetTag(rootView, "iv_switch", 1);
        eyeButton.setOnClickListener(this);

        //登录按钮
        loginButton = (TextView) finder.findViewByNameAndSetTag(rootView, "tv_login", 2);
        loginButton.setEnabled(true);
        loginButton.setTextColor(ResourceUtil2.getTextColor(context, "app_title_white"));
        loginButton.setOnClickListener(this);

        //忘记密码
        forgetPwdView = (TextView) finder.findViewByNameAndSetTag(rootView, "tv_forget_pwd", 3);
        forgetPwdView.setOnClickListener(this);
    }

    /**
     * Checks run in a fixed order and the first failure shows a toast and stops: network, empty
     * fields, verification code, account length and pattern, password length and pattern. Only
     * then is a request sent.
     */
    private void attemptLogin() {
        // 检查网络是否可用
        if(!GameUtil2.getInstance().isNetworkConnected(context)){
            String unavaliable = ResourceUtil2.getString(context,"network_unavailable");
            ToastUtil.showToast(context, unavaliable);
            return;
        }
        String password = passwordInput.getText().toString().trim();
        String verificatinCode = verifyCodeInput.getText().toString().trim();
        String account = accountInput.getText().toString().trim();
        //简单的检查输入内容是否合法完毕
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            String result = ResourceUtil2.getString(context,"user_input_account_pwd");
            ToastUtil.showToast(context, result);
            return;
        }

        // The code is required only while its row is visible, so a hidden row skips both the
        // expiry check and the comparison.
        if(verifyCodeLayout.getVisibility() == View.VISIBLE){
            if(TextUtils.isEmpty(verificatinCode)){
                String inputVerifyCode = ResourceUtil2.getString(context, "user_input_indentify_code");
                ToastUtil.showToast(context, inputVerifyCode);
                return;
            }
            // 检查验证码是否正确和并判断是否过期
            String targetVerifiCode = verifyCodeInput.getText().toString().trim();
            // Reads the code saved by handleVerifyCodeResponse under the account text; if none was
            // saved it is "", so any non-empty input then fails the comparison below.
            String realVerifyCode = codePrefs.getString("MSG_CODE_"+account,"");
            long msgTime = codePrefs.getLong("MSG_TIME_"+account, 0);
            long nowTime = System.currentTimeMillis();
            // Whole minutes since the code was fetched: a code fetched 31 minutes ago gives 31 and
            // is rejected, while one fetched 30 minutes ago gives 30 and passes. A msgTime of 0
            // means no code was ever saved, so the expiry check is skipped.
            int diffTime = (int)((nowTime - msgTime)/(60*1000));
            Log.d("LoginFragment", "diffTime = "+diffTime);
            // 判断是否过期,如果大于半小时则失效
            if(diffTime > 30 && msgTime != 0){
                String codeDied = ResourceUtil2.getString(context,"user_get_code_has_died");
                ToastUtil.showToast(context, codeDied);
                return;
            }
            // 判断验证码是否正确
            if(!TextUtils.equals(targetVerifiCode,realVerifyCode)){
                String getCodeFailed = ResourceUtil2.getString(context,"user_get_code_error");
                verifyDivider.setBackgroundColor(Color.parseColor("#fe533f"));
                ToastUtil.showToast(context, getCodeFailed);
                return;
            }else{
                verifyDivider.setBackgroundColor(ResourceUtil2.getColor(context,"login_hint_title"));
            }
        }
        // 单独判断下账号
        if(account.length()<6 || account.length()>20){
            String error = ResourceUtil2.getString(context,"user_account_pwd_error");
            ToastUtil.showToast(context, error);
            return;
        }
        if(!UserInfoHelper.matchesRegex(account)){
            String error = ResourceUtil2.getString(context,"user_account_pwd_error");
            ToastUtil.showToast(context, error);
            return;
        }

        //检查密码
        if(password.length()<6 || password.length()>20){
            String error = ResourceUtil2.getString(context,"user_pwd_be_error");
            ToastUtil.showToast(context, error);
            return;
        }
        if(!isPasswordValid(password)) {
            String error = ResourceUtil2.getString(context, "user_pwd_be_error");
            ToastUtil.showToast(context, error);
            return;
        }
        requestLogin(account, password, 1);
    }

    /**
     * Shows the progress dialog before building the request, so every exit below must end by
     * dismissing it, either through MSG_LOGIN_END, clearUserInfo or finishWithResult.
     */
    private void requestLogin(final String account, String password, int type) {
        Log.d("LoginFragment", "tosever start");
        if (this.loadingDialog == null) {
            this.loadingDialog = LoadingDialog.getInstance();
        }
        this.loadingDialog.setContext(this.context);
        this.loadingDialog.showProgress("user_logining");
        // The parameters include the password, which is why only a fixed marker is logged next.
        final String requestParams = UserUtil.getInstance().getRequestParamsForLogin(context, account, password, type);
        // 请求参数中含有密码，不写入日志
        LogUtil2.d("LoginFragment","requesetParmas built");
        // An empty parameter string is treated as a server failure: it toasts and clears the
        // profile through MSG_LOGIN_END.
        if (TextUtils.isEmpty(requestParams)){
            Log.d("LoginFragment", "requestParams is empty");
            handler.removeMessages(MSG_LOGIN_END);
            handler.sendEmptyMessage(MSG_LOGIN_END);
            return;
        }
        postLoginRequest(requestParams, account, password);
    }

    /**
     * Encrypts the parameters with AesUtil and posts them to the login URL. The success callback
     * decrypts the reply with SpKeys.CRYPT_KEY, parses it as JSON and hands it to
     * handleLoginResult; any failure along the way posts MSG_LOGIN_END.
     */
    private void postLoginRequest(String requestParams, final String account, final String password){
        // 加密
        String content = AesUtil.encryptString(requestParams);
        Log.d("LoginFragment", "content : "+content);
        // The handler field is copied to a final local so the anonymous callback can use it.
        final Handler handler = this.handler;
        // 开启异步请求
        HttpPoster.getInstance().post(ServerUrls.loginUrl, content, new HttpPoster.ResponseCallback(){
            @Override
            public void onSuccess(String response) {
                // The dialog is dismissed before the reply is decoded, so it closes even when
                // decoding fails.
                if(loadingDialog == null){
                    loadingDialog = LoadingDialog.getInstance();
                    loadingDialog.setContext(context);
                }
                loadingDialog.dismiss();
                Log.d("LoginFragment", "response = "+response);
                // 解密
                // 解析json
                String content = null;
                try {
                    content = AesUtil.decryptStringWithKey(response, SpKeys.CRYPT_KEY);
                    Log.d("LoginFragment", "AES content = " + content);
                    // An empty decrypted body counts as a failure, the same as a decryption
                    // exception.
                    if (TextUtils.isEmpty(content)){
                        Log.d("LoginFragment", "content is empty");
                        handler.removeMessages(MSG_LOGIN_END);
                        handler.sendEmptyMessage(MSG_LOGIN_END);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("LoginFragment", "AES exception = "+e.getMessage());
                    handler.removeMessages(MSG_LOGIN_END);
                    handler.sendEmptyMessage(MSG_LOGIN_END);
                    return;
                }
                // This catch also covers exceptions thrown inside handleLoginResult and
                // saveUserInfo. For example, a non-numeric endTime makes Long.parseLong throw
                // partway through the success path, which then ends in MSG_LOGIN_END and
                // clearUserInfo.
                try{
                    JSONObject jsonObject = new JSONObject(content);
                    handleLoginResult(jsonObject, account, password);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("LoginFragment", "json exception");
                    handler.removeMessages(MSG_LOGIN_END);
                    handler.sendEmptyMessage(MSG_LOGIN_END);
                }
            }

            @Override
            public void onFailure(String info) {
                Log.d("LoginFragment", "onFailed info = " + info);
                handler.removeMessages(MSG_LOGIN_END);
                handler.sendEmptyMessage(MSG_LOGIN_END);
            }
        });
    }

    /**
     * 处理登录结果
     * @param jsonObject
     */
    private void handleLoginResult(JSONObject jsonObject, String account, String password) {
        // optInt returns 0 for a missing or non-numeric key, so a reply without flag takes the
        // generic failure branch.
        int flag = jsonObject.optInt("flag");
        int firstPay = jsonObject.optInt("firstPay");
        int diamond = jsonObject.optInt("diamond");
        Log.d("LoginFragment", "flag = "+flag);
        Log.d("LoginFragment", "firstPay = " + firstPay);
        Log.d("LoginFragment", "diamond = " + diamond);
        // On success the money and flow data are refreshed and the login flags, credentials,
        // firstPay and diamond are written. The profile is then saved, the offline notice flag is
        // cleared and the host is finished.
        if(flag == 1){// 登录成功
            MoneyUtil.getInstance().updateMoneyOnLoginIn(context);
            FlowManager.getInstance().updateFlowOnLogin(context);
            String loginSuccess = ResourceUtil2.getString(context,"login_success");
            ToastUtil.showToast(context, loginSuccess);
            // The preference file is opened again with the same name and mode as in onAttach
            // before writing.
            userInfoPrefs = context.getSharedPreferences(
                    "USERINFO",
                    (Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
            );
            UserInfoHelper infoHelper = UserInfoHelper.getInstance();
            // 储存多一个是否进行过切号操作
            infoHelper.putEncryptedBoolean(userInfoPrefs, "SWITCH_ACCOUNT", true);
            // 储存登录结果
            infoHelper.putEncryptedBoolean(userInfoPrefs, SpKeys.USER_LOGIN_STATE, true);
            // 保存登录账号
            infoHelper.putEncryptedString(userInfoPrefs, "USER_NAME", account);
            // 保存登录密码
            infoHelper.putEncryptedString(userInfoPrefs, "USER_P002", password);
            // 储存firstPay
            infoHelper.putEncryptedInt(userInfoPrefs, "USER_FIRST_PAY", firstPay);
            // 储存diamond
            infoHelper.putEncryptedInt(userInfoPrefs, "USER_DIAMOND", diamond);
            // 保存用户的信息
            saveUserInfo(jsonObject);

            // OFFLINE_NOTICE is written as a plain boolean, not through UserInfoHelper's encrypted
            // setters, so it must be read back the same way.
            SharedPreferences sp = userInfoPrefs;
            sp.edit().putBoolean("OFFLINE_NOTICE", false).apply();
            // 退出登录窗口
            finishWithResult();
        }else if(flag == 2){// 账号不存在
            // 清除SP数据
            String noAccount = ResourceUtil2.getString(context,"account_no_register");
            ToastUtil.showToast(context, noAccount);
            clearUserInfo();
        }else if(flag == 3){// 密码错误
            String passwordError = ResourceUtil2.getString(context,"check_account_pwd");
            ToastUtil.showToast(context, passwordError);
            clearUserInfo();
        }else{
            handler.removeMessages(MSG_LOGIN_END);
            handler.sendEmptyMessage(MSG_LOGIN_END);
        }
    }

    /**
     * 保存用户信息
     * @param jsonObject
     */
    private void saveUserInfo(JSONObject jsonObject){
        // Missing keys fall back to 0 or the empty string, sex explicitly to 0, except endTime and
        // curtime, which default to "0".
        int vipLevel = jsonObject.optInt("vip");
        String headName = jsonObject.optString("nickname");
        int sex = jsonObject.optInt("sex",0);
        String birthday = jsonObject.optString("birthday");
        String phone = jsonObject.optString("phoneNum");
        String headIconUrl = jsonObject.optString("headIconUrl");
        Log.d("LoginFragment", "phoneNumber = "+phone);
        int rid = jsonObject.optInt("rid");
        String endTime = jsonObject.optString("endTime", "0");
        // A JSON null can arrive as the text "null"; mapping it to "0" keeps the Long.parseLong
        // below from throwing.
        if ("null".equals(endTime)){
            endTime = "0";
        }
        LogUtil2.d("LoginFragment", "endTime:"+endTime);
        String cuttime = jsonObject.optString("curtime", "0");
        String sig = jsonObject.optString("signature");
        UserInfoHelper infoHelper = UserInfoHelper.getInstance();
        // 保存vip等级
        VipManager.getInstance(context).updateVipLevel(vipLevel);
        // 保存昵称
        infoHelper.putEncryptedString(userInfoPrefs,SpKeys.USER_NICKNAME,headName);
        // 保存头像url
        infoHelper.putEncryptedString(userInfoPrefs,SpKeys.USER_HEAD_ICON,headIconUrl);
        // 保存性别
        infoHelper.putEncryptedInt(userInfoPrefs,SpKeys.USER_SEX,sex);
        // 保存生日
        infoHelper.putEncryptedString(userInfoPrefs,SpKeys.USER_BIRTHDAY,birthday);
        // 保存电话号码
        infoHelper.putEncryptedString(userInfoPrefs,SpKeys.USER_PHONE,phone);
        // 保存用户id
        infoHelper.putEncryptedInt(userInfoPrefs,"USER_ID",rid);

        // END_TIME is stored as endTime times 1000, so an endTime of 5 is saved as "5000";
        // CUR_TIME is saved as received, without scaling.
        infoHelper.putEncryptedString(userInfoPrefs,"END_TIME",""+(Long.parseLong(endTime) * 1000));
        infoHelper.putEncryptedString(userInfoPrefs,"CUR_TIME",cuttime);
        // 保存签名
        infoHelper.putEncryptedString(userInfoPrefs,SpKeys.USER_SIGNATURE,sig);
    }

    /**
     * 清除用户信息
     */
    private void clearUserInfo() {
        if (loadingDialog == null){
            loadingDialog = LoadingDialog.getInstance();
            loadingDialog.setContext(context);
        }
        loadingDialog.dismiss();
        userInfoPrefs = context.getSharedPreferences(
                "USERINFO",
                (Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
        );
        UserInfoHelper infoHelper = UserInfoHelper.getInstance();
        infoHelper.putEncryptedString(userInfoPrefs,SpKeys.USER_NICKNAME,"");
        infoHelper.putEncryptedString(userInfoPrefs,SpKeys.USER_HEAD_ICON,"");
        infoHelper.putEncryptedInt(userInfoPrefs,SpKeys.USER_SEX,0);
        infoHelper.putEncryptedString(userInfoPrefs,SpKeys.USER_BIRTHDAY,"");
        infoHelper.putEncryptedString(userInfoPrefs,SpKeys.USER_PHONE,"");
        VipManager.getInstance(context).updateVipLevel(0);
        infoHelper.putEncryptedInt(userInfoPrefs,"USER_ID",0);
        infoHelper.putEncryptedInt(userInfoPrefs,"USER_DIAMOND",0);
    }

    /**
     * Accepts 6 to 20 ASCII letters or digits only: "abc123" passes, while "abc 123" or "ab_1234"
     * fail; the pattern is compiled again on each call.
     */
    private boolean isPasswordValid(String password) {
        Pattern pattern;
        final String pwPattern = "^[0-9A-Za-z]{6,20}$";
        pattern = Pattern.compile(pwPattern);
        return pattern.matcher(password).matches();
    }

    /**
     * Builds the activity result from the launching intent. A non-empty prizeId is returned first;
     * failing that, a newYearItemIndex other than -1 is returned. An extra flag of 1 or 2 then
     * replaces either result with the original intent, since the last setResult wins. With none of
     * these extras, no result is set.
     */
    private void finishWithResult() {
        Intent intent = getActivity().getIntent();
        if (null != intent) {
            String prizeId = intent.getStringExtra("prizeId");
            int newYearItemIndex = intent.getIntExtra("newYearItemIndex", -1);
            if (!TextUtils.isEmpty(prizeId)) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("prizeId", prizeId);
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
            } else {
                if (newYearItemIndex != -1) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("newYearItemIndex", newYearItemIndex);
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                }
            }

            int flag = intent.getIntExtra("flag", 0);
            if (flag == 1) {
                getActivity().setResult(Activity.RESULT_OK, intent);
            } else if (flag == 2) {
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
        }
        // Hides the keyboard and closes the dialog before finishing the host, so neither outlives
        // the screen.
        hideKeyboard(passwordInput);
        if (loadingDialog == null){
            loadingDialog = LoadingDialog.getInstance();
            loadingDialog.setContext(context);
        }
        loadingDialog.dismiss();
        ((LoginActivity)context).finish();
    }
    /**
     * Does nothing for a null view or a missing input manager.
     */
    private void hideKeyboard(View view) {
        if(view == null){
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        // Drops all queued countdown ticks and failure messages, so none of them touch views or
        // the dialog after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        if (loadingDialog!=null){
            loadingDialog.dismiss();
            // The shared dialog's context is cleared here, which is why other methods set it again
            // before use.
            loadingDialog.setContext(null);
        }
        super.onDestroy();
    }
    /**
     * Tracks whether the password is shown in plain text; it starts hidden, matching the default
     * transformation.
     */
    private boolean passwordVisible = false;
    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        // Unboxing the tag throws for a listener view without an Integer tag, so only the views
        // tagged in initViews may use this listener.
        int tag = (int) view.getTag();
        // The slide animation ids are looked up on every click but used only by the
        // forget-password case.
        int slideForwardIn = getResources().getIdentifier("slide_left_in", "anim", context.getPackageName());
        int slideForwardOut = getResources().getIdentifier("slide_left_out", "anim", context.getPackageName());
        switch (tag){
            case 0: //clear
                // Clears only the password field; the account is left as it is.
                passwordInput.setText("");
                break;
            case 1: //eye
                if (passwordInput != null) {
                    // Swaps between plain and masked text, then moves the cursor to the end so
                    // typing continues after the existing characters.
                    if (!passwordVisible) {
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    passwordVisible = !passwordVisible;
                    passwordInput.postInvalidate();
                    Editable pwdText = passwordInput.getText();
                    if (pwdText instanceof Spannable) {
                        Spannable spanText = (Spannable) pwdText;
                        Selection.setSelection(spanText, pwdText.length());
                    }
                    passwordInput.setSelection(passwordInput.getText().length());
                }
                int eyeOpenId = ResourceUtil2.getDrawableId(context,"eye_open");
                int eyeCloseId = ResourceUtil2.getDrawableId(context,"eye_close");
                // The icon follows the new state: a closed eye while masked and an open eye while
                // visible.
                if(!passwordVisible){
                    eyeButton.setImageDrawable(context.getResources().getDrawable((eyeCloseId)));
                }else{
                    eyeButton.setImageDrawable(context.getResources().getDrawable((eyeOpenId)));
                }
                break;
            case 2: // login
                attemptLogin();
                break;
            case 3: //forget password
                // The account text is passed as a CharSequence extra named "phone_number" to the
                // password recovery screen.
                Intent intent = new Intent(context, GetBackPwdActivity.class);
                intent.putExtra("phone_number", accountInput.getText());
                startActivity(intent);
                ((Activity)context).overridePendingTransition(slideForwardIn,slideForwardOut);
                break;
            case 100: //获取验证码
                requestVerifyCode();
                break;
        }
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode() {
        // The account field doubles as the phone number, which must be non-empty and match
        // UserInfoHelper's pattern before a code is requested.
        final String phoneNumber = accountInput.getText().toString().trim();
        if(TextUtils.isEmpty(phoneNumber)){
            String input = ResourceUtil2.getString(context,"user_input_phone_number");
            ToastUtil.showToast(context, input);
            return;
        }else if(!UserInfoHelper.matchesRegex(phoneNumber)){
            String input = ResourceUtil2.getString(context,"user_input_legal_phone_number");
            ToastUtil.showToast(context, input);
            return;
        }
        // 请求验证码(需要判断网络是否有用)
        boolean networkAvaliable = GameUtil.getIntance().isNetworkConnected(context);
        if(!networkAvaliable){
            String unavaliable = ResourceUtil2.getString(context,"network_unavailable");
            ToastUtil.showToast(context, unavaliable);
            return;
        }
        // The request is sent with type 2. A non-empty reply goes to handleVerifyCodeResponse; an
        // empty reply or a failure shows the same failure toast.
        SmsCodeRequester.getInstance().requestCode(phoneNumber, 2, new SmsCodeRequester.SmsCodeCallback() {
            @Override
            public void onSuccess(String response) {
                String responseString = response;
                Log.d("LoginFragment", "response = "+responseString);
                if(!TextUtils.isEmpty(responseString)){
                    handleVerifyCodeResponse(responseString, phoneNumber);
                }else{
                    String getCodeFailed = ResourceUtil2.getString(context,"user_get_indentify_code_failed");
                    ToastUtil.showToast(context, getCodeFailed);
                    Log.d("LoginFragment", "response is null");
                }
            }

            @Override
            public void onFailure(String msg) {
                String getCodeFailed = ResourceUtil2.getString(context,"user_get_indentify_code_failed");
                Log.d("LoginFragment", "msgFailed = "+msg);
                ToastUtil.showToast(context, getCodeFailed);
            }
        });
    }

    /**
     * 处理验证码请求
     * @param result
     */
    private void handleVerifyCodeResponse(String result, String phoneNumber) {
        // 解析获取的信息
        String content = null;
        // TextJoiner.join turns the raw reply into the JSON text using SpKeys.CRYPT_KEY and UTF-8.
        // If it throws, content stays null and the method only logs "data is empty", without a
        // toast.
        try {
            String codeKey = SpKeys.CRYPT_KEY;
            String charsetName = "utf-8";
            content = TextJoiner.join(result, codeKey, charsetName);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("LoginFragment", "exception = "+e.getMessage());
        }
        if(!TextUtils.isEmpty(content)){
            // 处理请求到的结果
            try {
                JSONObject jsonObject = new JSONObject(content);
                // A missing status defaults to "0", which shows the failure toast; only status "1"
                // reads flag.
                String status = jsonObject.optString("status", "0");
                Log.d("LoginFragment", "status = "+status);
                if(TextUtils.equals(status, "1")){
                    String flag = jsonObject.optString("flag", "0");
                    Log.d("LoginFragment", "flag = " + flag);
                    // Flag "0" means sent, "1" means the request limit was reached and "2" means
                    // the number is already registered; any other value is only logged.
                    if(TextUtils.equals(flag, "0")){// 获取验证码成功
                        String code = jsonObject.optString("code");
                        if(!TextUtils.isEmpty(code)){// 获取到的验证码非空
                            // 保存验证码和获取到验证码的时间
                            codePrefs.edit().putString("MSG_CODE_"+phoneNumber, code).apply();
                            codePrefs.edit().putLong("MSG_TIME_"+phoneNumber, System.currentTimeMillis()).apply();
                        }else{
                            Log.d("LoginFragment", "code is empty");
                        }
                        // 提示验证码已经发送
                        String getCodeSuccess = ResourceUtil2.getString(context,"user_get_code_has_send");
                        ToastUtil.showToast(context, getCodeSuccess);

                        //开始计时，计时期间不可点击
                        // 使按钮不可以点击
                        sendCodeButton.setEnabled(false);
                        sendCodeButton.setTextColor(Color.parseColor("#999999"));
                        countdownSeconds = 60;
                        String again = ResourceUtil2.getString(context,"user_get_indentify_code_again");
                        sendCodeButton.setText(countdownSeconds+again);
                        handler.removeMessages(MSG_GET_INDENTIFY_CODE);
                        // The first tick is posted one second later; each tick then posts the next
                        // one.
                        handler.sendEmptyMessageDelayed(MSG_GET_INDENTIFY_CODE, 1000);
                    }else if(TextUtils.equals(flag, "1")){// 获取次数达到上限
                        String reachLimit = ResourceUtil2.getString(context,"user_get_code_reach_limit");
                        ToastUtil.showToast(context, reachLimit);
                    }else if(TextUtils.equals(flag, "2")){// 手机号已存在
                        String registed = ResourceUtil2.getString(context,"has_register");
                        ToastUtil.showToast(context, registed);
                    }else{
                        Log.d("LoginFragment", "暂无处理");
                    }
                }else{
                    String getCodeFailed = ResourceUtil2.getString(context,"user_get_indentify_code_failed");
                    ToastUtil.showToast(context, getCodeFailed);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("LoginFragment", "exception = "+e.getMessage());
            }
        }else{
            Log.d("LoginFragment", "data is empty");
        }
    }

    /**
     * 设置验证码展示状态
     * @param visible
     */
    public void setVerifyCodeVisible(boolean visible){
        // Does nothing before the views exist; once set, attemptLogin follows this visibility when
        // deciding whether a code is needed.
        if(verifyCodeLayout != null){
            verifyCodeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置账号
     * @param account
     */
    public void setAccount(String account){
        // Does nothing before the views exist; onResume overwrites the field with the host's
        // account unless auto login runs.
        if(accountInput != null){
            accountInput.setText(account);
        }
    }

    /**
     * 自动登录
     */
    public void autoLogin(){
        ((LoginActivity)context).setAutoLogin(false);
        // Reads the stored phone number, not USER_NAME, together with USER_P002, and calls
        // requestLogin directly. This skips attemptLogin's network, format and verification-code
        // checks, and if either value is null no request is made.
        UserInfoHelper userInfoHelper = UserInfoHelper.getInstance();
        String phoneString = userInfoHelper.getDecryptedString(userInfoPrefs, SpKeys.USER_PHONE);
        String passwordString = userInfoHelper.getDecryptedString(userInfoPrefs, "USER_P002");

        if(phoneString != null && passwordString != null){
            accountInput.setText(phoneString);
            passwordInput.setText(passwordString);
            requestLogin(phoneString, passwordString, 1);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Lifecycle and visibility events are passed to the tracker before the framework's own
        // handling.
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
