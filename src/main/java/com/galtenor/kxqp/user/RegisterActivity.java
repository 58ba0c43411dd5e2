/*
 * Runs a phone-number sign-up screen: the user enters a phone number, requests an SMS code, sets a
 * password and submits. requestIdentifyCode validates the number and asks SmsCodeRequester for a
 * code. handleCodeResponse stores the returned code and its send time in the MSG_INDENTIFY_CODE
 * preferences, keyed by phone, and starts a countdown driven by countdownHandler. doRegister later
 * reads those same keys to check the typed code and its age, then submitRegister posts an encoded
 * JSON body built by buildRequestParams. On a success flag the credentials go into the USERINFO
 * preferences, RESULT_OK is set and the screen closes.
 */
package com.galtenor.kxqp.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.bean.AppInfo;
import com.galtenor.kxqp.bean.DeviceInfo;
import com.galtenor.kxqp.bean.RegisterInfo;
import com.galtenor.kxqp.bean.UserInfo;
import com.galtenor.kxqp.pay.device.ImeiChecker;
import com.galtenor.kxqp.pay.helper.PayHelper;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.gs.util.SmsCodeRequester;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.RequestEncoder;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.util.ViewFinder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks are routed through this one listener: each clickable view gets an integer tag in
 * initViews (0 back, 1 register, 2 password toggle, 3 get code), and onClick switches on that tag.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Holds this activity. It is assigned first in onCreate because the handler, the preferences
     * and every resource lookup use it.
     */
    private Context context;
    private EditText phoneInput;
    private EditText passwordInput;
    private EditText identifyCodeInput;
    private TextView registerButton;
    private View rootView;
    private ImageView backButton;
    private ImageView passwordToggle;
    /**
     * False means the masked transformation is in use; each toggle click flips it, and the eye
     * icon is chosen from the new value.
     */
    private boolean passwordVisible = false;
    private TextView getCodeButton;
    private TextView countdownText;
    /**
     * Seconds left before the get-code button reappears. handleCodeResponse sets it to 60 and each
     * message 100 takes one off.
     */
    private int countdownSeconds;
    /**
     * Message 100 is a one-second tick that reschedules itself while seconds remain. Starting from
     * 60, ticks show 59 down to 0, and the 61st tick, about 61 seconds after the code was sent,
     * hides the countdown text and shows the button again, which ends the chain.
     */
    Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 100){
                if(getCodeButton != null && countdownText != null){
                    if(countdownSeconds > 0){
                        countdownSeconds--;
                        String again = SwipeResourceUtil.getString(context, "user_get_indentify_code_again");
                        countdownText.setText(countdownSeconds + again);
                        // Pending ticks are removed before the next one is queued, so only one
                        // chain runs and the countdown never speeds up.
                        countdownHandler.removeMessages(100);
                        countdownHandler.sendEmptyMessageDelayed(100, 1000L);
                    } else{
                        getCodeButton.setVisibility(View.VISIBLE);
                        countdownText.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
    /**
     * Opened only after a successful registration, just before the credentials are written.
     */
    private SharedPreferences userInfoPrefs;
    /**
     * Built lazily by showProgressDialog and set back to null on dismissal, so each show inflates
     * a fresh dialog.
     */
    private Dialog progressDialog = null;
    /**
     * Per-phone store of the last SMS code and its send time, written by handleCodeResponse and
     * read by doRegister.
     */
    private SharedPreferences codePrefs;
    /**
     * Phone number of the last request that returned a non-empty response. Its value from request
     * time becomes the key suffix, so later edits to the field do not change where the code is
     * stored.
     */
    private String codeRequestPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Below API 11 the multi-process flag does not exist, so private mode is used; from 11 on,
        // multi-process mode lets other processes that open this file see fresh values.
        codePrefs = getSharedPreferences("MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // The layout is resolved by name at runtime. If it is not found, nothing is shown and
        // initViews is skipped, so every view field stays null.
        rootView = SwipeResourceUtil.getLayout(context, "activity_register");
        if(rootView != null){
            setContentView(rootView);
            initViews();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Views are looked up by resource name. The integer given to findViewAndSetTag is the
        // value onClick later switches on, so the two must stay in step.
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        //返回键
        backButton = (ImageView) viewFinder.findViewAndSetTag(rootView, "iv_back", 0);
        backButton.setOnClickListener(this);
        //手机号
        phoneInput = (EditText) viewFinder.findViewByName("et_input_phone_number", rootView);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the phone field also clears the password and the code, so a new number
                // starts from blank fields.
                if(TextUtils.isEmpty(s)){
                    if(passwordInput != null){
                        passwordInput.setText("");
                    }
                    if(identifyCodeInput != null){
                        identifyCodeInput.setText("");
                    }
                }
            }
        });
        //密码
        passwordInput = (EditText) viewFinder.findViewByName("et_set_password", rootView);
        //密码是否显示的开关
        passwordToggle = (ImageView) viewFinder.findViewAndSetTag(rootView, "iv_switch", 2);
        passwordToggle.setOnClickListener(this);
        //验证码
        identifyCodeInput = (EditText) viewFinder.findViewByName("et_input_identify_code", rootView);
        identifyCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // GO on the code field's keyboard submits the same way as the register button;
                // other actions return false so default handling still runs.
                if(actionId == EditorInfo.IME_ACTION_GO){
                    //键盘去掉
                    hideKeyboard(textView);
                    //去注册
                    doRegister();
                    return true;
                }
                return false;
            }
        });
        //注册按钮
        registerButton = (TextView) viewFinder.findViewAndSetTag(rootView, "tv_register", 1);
        registerButton.setOnClickListener(this);
        //发送验证码按钮
        getCodeButton = (TextView) viewFinder.findViewAndSetTag(rootView, "tv_get_indentify_code", 3);
        getCodeButton.setOnClickListener(this);
        //发送验证码后倒计时文字
        countdownText = (TextView) viewFinder.findViewByName("tv_time_down", rootView);
    }

    /**
     * 单击事件
     * @param view
     */
    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        // Every view that uses this listener must carry a tag whose text parses as an integer, or
        // the parse throws.
        int tag = Integer.valueOf(view.getTag().toString());
        switch (tag){
            case 0://返回按钮
                finishWithAnimation();
                break;
            case 1://注册按钮
                //键盘去掉
                hideKeyboard(registerButton);
                //去注册
                doRegister();
                break;
            case 2://密码明文切换
                if(passwordInput != null){
                    if(!passwordVisible){
                        // HideReturnsTransformationMethod shows the characters in plain text, and
                        // PasswordTransformationMethod masks them again.
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else{
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    passwordVisible = !passwordVisible;
                    passwordInput.postInvalidate();
                    //光标重新归位
                    CharSequence text = passwordInput.getText();
                    if(text instanceof Spannable){
                        Spannable spanText = (Spannable)text;
                        Selection.setSelection(spanText, text.length());
                    }
                }
                // The icon follows the state after the flip: eye_open while the password is
                // visible, eye_close while it is masked.
                int idOfEye_open = SwipeResourceUtil.getIdOfDrawable(context, "eye_open");
                int idOfEye_close = SwipeResourceUtil.getIdOfDrawable(context, "eye_close");
                if(!passwordVisible){
                    passwordToggle.setImageDrawable(context.getResources().getDrawable(idOfEye_close));
                } else{
                    passwordToggle.setImageDrawable(context.getResources().getDrawable(idOfEye_open));
                }
                break;
            case 3://请求获取验证码
                requestIdentifyCode();
                break;
            default:
                break;
        }
    }

    /**
     * 请求获取验证码
     */
    private void requestIdentifyCode() {
        if(phoneInput != null){
            // Checks run in order: empty number, then format, then network. A request is sent only
            // if all three pass, and each failure shows its own toast.
            final String phone = phoneInput.getText().toString().trim();
            if(TextUtils.isEmpty(phone)) {
                String inputPhoneHint = SwipeResourceUtil.getString(context, "user_input_phone_number");
                ToastUtil.showToast(context, inputPhoneHint);
                return;
            } else if(!isValidPhone(phone)) {
                String legalPhoneHint = SwipeResourceUtil.getString(context, "user_input_legal_phone_number");
                ToastUtil.showToast(context, legalPhoneHint);
                return;
            }
            GameUtil gameUtil = GameUtil.getIntance();
            if(!gameUtil.isNetworkConnected(context)){
                String networkNotConnect = SwipeResourceUtil.getString(context, "network_unavailable");
                ToastUtil.showToast(context, networkNotConnect);
                return;
            }
            SmsCodeRequester.getInstance().requestCode(phone, 1, new SmsCodeRequester.SmsCodeCallback() {
                @Override
                public void onSuccess(String msgSuccess) {
                    Log.d("RegisterActivity", "response = " + msgSuccess);
                    if(!TextUtils.isEmpty(msgSuccess)){
                        // The phone is recorded before parsing, so handleCodeResponse can key the
                        // stored code by the number that was requested.
                        codeRequestPhone = phone;
                        handleCodeResponse(msgSuccess);
                    } else{
                        String msgFailed = SwipeResourceUtil.getString(context, "user_get_indentify_code_failed");
                        ToastUtil.showToast(context, msgFailed);
                        Log.d("RegisterActivity", "response is null");
                    }
                }

                @Override
                public void onFailure(String msgFailed) {
                    String msgget_indent_failed = SwipeResourceUtil.getString(context, "user_get_indentify_code_failed");
                    Log.d("RegisterActivity", "msgFailed = " + msgFailed);
                    ToastUtil.showToast(context, msgget_indent_failed);
                }
            });
        } else{
            Log.d("RegisterActivity", "获取不到控件");
        }
    }

    /**
     * 处理验证码的响应
     * @param data
     */
    private void handleCodeResponse(String data) {
        // Parses the code-request reply. A status other than "1", including a missing one (default
        // "0"), means failure. With status "1", flag 0 (also the default) means sent, 1 means the
        // request limit was reached, 2 means the number is already registered, and any other flag
        // is only logged.
        if(!TextUtils.isEmpty(data)){
            try {
                JSONObject jsobj = new JSONObject(data);
                String status = jsobj.optString("status", "0");
                Log.d("RegisterActivity", "status = " + status);
                if(TextUtils.equals(status, "1")){
                    String flag = jsobj.optString("flag", "0");
                    Log.d("RegisterActivity", "flag = " + flag);
                    if(TextUtils.equals(flag, "0")) {
                        String code = jsobj.optString("code");
                        if(!TextUtils.isEmpty(code)){
                            // Stored as MSG_CODE_ plus the phone and MSG_TIME_ plus the phone, so
                            // each number keeps its own code and send time; a newer request for
                            // the same number overwrites both.
                            codePrefs.edit().putString("MSG_CODE_" + codeRequestPhone, code).apply();
                            codePrefs.edit().putLong("MSG_TIME_" + codeRequestPhone, System.currentTimeMillis()).apply();
                        } else{
                            Log.d("RegisterActivity", "code is empty");
                        }
                        // The sent toast appears even when the reply held no code. In that case
                        // doRegister finds no stored code and reports a wrong code.
                        String msg = SwipeResourceUtil.getString(context, "user_get_code_has_send");
                        ToastUtil.showToast(context, msg);
                        //修改view上的显示
                        if(getCodeButton != null && countdownText != null){
                            getCodeButton.setVisibility(View.GONE);
                            countdownText.setVisibility(View.VISIBLE);
                            // The countdown starts only on flag 0. The button is hidden until the
                            // handler counts down to zero.
                            countdownSeconds = 60;
                            String again = SwipeResourceUtil.getString(context, "user_get_indentify_code_again");
                            countdownText.setText(countdownSeconds + again);
                            countdownHandler.removeMessages(100);
                            countdownHandler.sendEmptyMessageDelayed(100, 1000L);
                        }
                    } else if(TextUtils.equals(flag, "1")){
                        String code_reach_limit = SwipeResourceUtil.getString(context, "user_get_code_reach_limit");
                        ToastUtil.showToast(context, code_reach_limit);
                    } else if(TextUtils.equals(flag, "2")){
                        String has_register = SwipeResourceUtil.getString(context, "has_register");
                        ToastUtil.showToast(context, has_register);
                    } else{
                        Log.d("RegisterActivity", "暂无处理");
                    }
                } else{
                    String msgFailed = SwipeResourceUtil.getString(context, "user_get_indentify_code_failed");
                    ToastUtil.showToast(context, msgFailed);
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged; no toast is shown, and the button stays
                // available.
                e.printStackTrace();
                Log.d("RegisterActivity", "exception = " + e.getMessage());
            }
        } else{
            Log.d("RegisterActivity", "data is empty");
        }
    }

    /**
     * 注册请求
     */
    private void doRegister() {
        // Checks run in order: network, empty phone, empty password, length 6 to 20, phone format,
        // password characters, empty code, code age, code match, then the optional IMEI
        // requirement. The first failure shows its toast and stops.
        GameUtil gameUtil = GameUtil.getIntance();
        if(!gameUtil.isNetworkConnected(context)){
            String networkNotConnect = SwipeResourceUtil.getString(context, "network_unavailable");
            ToastUtil.showToast(context, networkNotConnect);
            return;
        }
        String phone = phoneInput.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            String inputPhoneHint = SwipeResourceUtil.getString(context, "user_input_phone_number");
            ToastUtil.showToast(context, inputPhoneHint);
            return;
        }
        String password = passwordInput.getText().toString().trim();
        if(TextUtils.isEmpty(password)){
            String hintPassword = SwipeResourceUtil.getString(context, "please_set_password");
            ToastUtil.showToast(context, hintPassword);
            return;
        } else if(TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20){
            String lengthformat = SwipeResourceUtil.getString(context, "account_password_length");
            ToastUtil.showToast(context, lengthformat);
            return;
        } else if(!isValidPhone(phone)){
            String legalPhoneHint = SwipeResourceUtil.getString(context, "user_input_legal_phone_number");
            ToastUtil.showToast(context, legalPhoneHint);
            return;
        } else if(!isValidPassword(password)){
            String pswGroup = SwipeResourceUtil.getString(context, "password_group");
            ToastUtil.showToast(context, pswGroup);
            return;
        }
        //检测是否输入了验证码
        if(TextUtils.isEmpty(identifyCodeInput.getText().toString().trim())){
            String hintInputCode = SwipeResourceUtil.getString(context, "user_input_indentify_code");
            ToastUtil.showToast(context, hintInputCode);
            return;
        }
        //验证码的判断
        String code_input = identifyCodeInput.getText().toString().trim();
        // The stored entries are read with the current phone text, so the code must have been
        // requested for this same number. For another number the saved code is "" and the time is
        // 0.
        String code_saved = codePrefs.getString("MSG_CODE_" + phoneInput.getText().toString().trim(), "");
        long msgTime = codePrefs.getLong("MSG_TIME_" + phoneInput.getText().toString().trim(), 0);
        // Whole minutes since the code was sent, by integer division: 30 minutes 59 seconds gives
        // 30 and still passes, while 31 minutes gives 31 and is rejected as expired.
        int diffTime = (int)((System.currentTimeMillis() - msgTime) / 60000L);
        Log.d("RegisterActivity", "diffTime = " + diffTime);
        // A time of 0 means nothing was stored, so the age check is skipped. The comparison below
        // then fails, because the typed code is non-empty and the saved one is "".
        if(diffTime > 30 && msgTime != 0){
            String codeDie = SwipeResourceUtil.getString(context, "user_get_code_has_died");
            ToastUtil.showToast(context, codeDie);
            return;
        }
        if(!TextUtils.equals(code_input, code_saved)){
            String codeErr = SwipeResourceUtil.getString(context, "user_get_code_error");
            ToastUtil.showToast(context, codeErr);
            return;
        }
        // When an IMEI is required and none is available, registration stops with only a log line
        // and no toast.
        if(PayHelper.isImeiRequired(context)){
            if(!ImeiChecker.getInstance().hasImei(context)){
                Log.d("RegisterActivity", "没有获取到imei");
                return;
            }
            submitRegister(phone, password);
        } else {
            //具体注册请求
            submitRegister(phone, password);
        }
    }

    /**
     * 具体的注册请求
     * @param phone 手机号
     * @param password 密码
     */
    private void submitRegister(final String phone, final String password) {
        Log.d("RegisterActivity", "toserver start");
        // The rsn value 1 is added to the body by buildRequestParams. An empty result means the
        // JSON could not be built, which is shown as a server error before any dialog appears.
        String requestParams = buildRequestParams(phone, password, 1);
        if(TextUtils.isEmpty(requestParams)){
            Log.d("RegisterActivity", "requestParams is empty");
            String server = SwipeResourceUtil.getString(context, "server_exception");
            ToastUtil.showToast(context, server);
            return;
        }
        // The progress dialog is shown before the post and dismissed first thing in both
        // callbacks, so it never outlives the request.
        showProgressDialog("user_registering");
        // The JSON text is passed through RequestEncoder before it becomes the POST body.
        requestParams = RequestEncoder.encode(requestParams);
        HttpUtil.getInstance().post("https://register-server.example/register.php", requestParams, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                dismissProgressDialog();
                Log.d("RegisterActivity", "onsuccess = " + data);
                //开始解析等操作
                if(!TextUtils.isEmpty(data)){
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // optInt returns 0 when flag is missing or not numeric, which falls into
                        // the server-error branch. Only 1 and 2 have their own handling.
                        int flag = jsonObject.optInt("flag");
                        Log.d("RegisterActivity", "flag = " + flag);
                        //处理返回的结果
                        if(flag == 1){//success
                            PayHelper.onRegisterSuccess(context);
                            jsonObject.optInt("rid");
                            //提示注册成功
                            String success = SwipeResourceUtil.getString(context, "user_register_success");
                            ToastUtil.showToast(context, success);
                            //设置userInfoPrefs
                            userInfoPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                            PrefsHelper prefsHelper = PrefsHelper.getInstance();
                            // The state flag is reset to false and the new phone and password are
                            // saved through PrefsHelper, for use by whatever reads the USERINFO
                            // preferences.
                            prefsHelper.putBoolean(userInfoPrefs, SpKeys.STATE_FLAG, false);
                            prefsHelper.putString4(userInfoPrefs, "USER_P002", password);
                            prefsHelper.putString4(userInfoPrefs, "USER_NAME", phone);
                            prefsHelper.putString(userInfoPrefs, SpKeys.PHONE_NUMBER, phone);
                            //返回上一界面
                            RegisterActivity.this.setResult(Activity.RESULT_OK);
                            finishWithAnimation();
                        } else if(flag == 2){//手机号已经注册
                            String has_register = SwipeResourceUtil.getString(context, "has_register");
                            ToastUtil.showToast(context, has_register);
                            //清空输入
                            phoneInput.setText("");
                            passwordInput.setText("");
                            identifyCodeInput.setText("");
                        } else{
                            String server = SwipeResourceUtil.getString(context, "server_exception");
                            ToastUtil.showToast(context, server);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("RegisterActivity", "json exception");
                        String server = SwipeResourceUtil.getString(context, "server_exception");
                        ToastUtil.showToast(context, server);
                    }
                } else{
                    Log.d("RegisterActivity", "服务器返回为空");
                    String server = SwipeResourceUtil.getString(context, "server_exception");
                    ToastUtil.showToast(context, server);
                }
            }

            @Override
            public void onFailure(String error) {
                dismissProgressDialog();
                Log.d("RegisterActivity", "failed = " + error);
                String server = SwipeResourceUtil.getString(context, "server_exception");
                ToastUtil.showToast(context, server);
            }
        });
    }

    /**
     * 构建参数
     * @return
     */
    private String buildRequestParams(String userName, String pwd, int rsnValue) {
        // Fills the RegisterInfo beans, then copies each field into a flat JSON object. The phone
        // travels as userName, and phoneNumber is always sent as an empty string.
        RegisterInfo registerInfo = new RegisterInfo();
        registerInfo.appInfo = new AppInfo();
        registerInfo.deviceInfo = new DeviceInfo();
        registerInfo.userInfo = new UserInfo();
        GameUtil gameUtil = GameUtil.getIntance();
        registerInfo.userInfo.userName = userName;
        registerInfo.userInfo.pwd = pwd;
        registerInfo.userInfo.phoneNumber = "";
        registerInfo.appInfo.chid = gameUtil.getMainChannelIdOrDefault();
        registerInfo.appInfo.subChid = gameUtil.getSubChannelIdOrDefault();
        registerInfo.appInfo.pkgName = this.getPackageName();
        registerInfo.deviceInfo.aid = gameUtil.getChannelInfo(context);
        registerInfo.deviceInfo.andVer = gameUtil.getAndroidVersion();
        registerInfo.deviceInfo.sdkVer = gameUtil.getSdkVersion();
        registerInfo.deviceInfo.imei = gameUtil.getImei(context);
        registerInfo.deviceInfo.imsi = gameUtil.getEmptyString(context);
        registerInfo.deviceInfo.model = gameUtil.getModel();
        registerInfo.deviceInfo.screen = gameUtil.getScreenSize(context);
        registerInfo.deviceInfo.netType = gameUtil.getNetType(context);
        registerInfo.deviceInfo.memInfo = gameUtil.getTotalMemory();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userName", registerInfo.userInfo.userName);
            jsonObject.put("pwd", registerInfo.userInfo.pwd);
            jsonObject.put("phoneNumber", registerInfo.userInfo.phoneNumber);
            jsonObject.put("chid", registerInfo.appInfo.chid);
            jsonObject.put("subchid", registerInfo.appInfo.subChid);
            jsonObject.put("pkgName", registerInfo.appInfo.pkgName);
            jsonObject.put("aid", registerInfo.deviceInfo.aid);
            jsonObject.put("andVer", registerInfo.deviceInfo.andVer);
            jsonObject.put("sdkVer", registerInfo.deviceInfo.sdkVer);
            jsonObject.put("imei", registerInfo.deviceInfo.imei);
            jsonObject.put("imsi", registerInfo.deviceInfo.imsi);
            jsonObject.put("model", registerInfo.deviceInfo.model);
            jsonObject.put("screen", registerInfo.deviceInfo.screen);
            jsonObject.put("netType", registerInfo.deviceInfo.netType);
            jsonObject.put("memInfo", registerInfo.deviceInfo.memInfo);
            // appendIdentifiers returns the object that is sent; rsn is added to that returned
            // object, not to jsonObject directly.
            JSONObject objData = gameUtil.appendIdentifiers(context, jsonObject);
            objData.put("rsn", rsnValue);
            return objData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("RegisterActivity", "获取参数异常");
            // An empty string is the failure signal that submitRegister checks before posting.
            return "";
        }
    }

    /**
     * 判断密码的合法性,6到20位的大小写字母和数字
     * @param password
     * @return
     */
    private boolean isValidPassword(String password) {
        // Only ASCII letters and digits, 6 to 20 characters: "abc123" passes, "abc12" fails on
        // length, and "abc_123" fails on the underscore.
        String regex = "^[0-9A-Za-z]{6,20}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    /**
     * 判断手机号码的合法性
     * @param phone
     * @return
     */
    private boolean isValidPhone(String phone) {
        // Phone validity rests entirely on the pattern in matchPhoneRegex.
        return matchPhoneRegex(phone);
    }

    /**
     * 匹配手机好合法性的正则表达式
     * @param phone
     * @return
     */
    private boolean matchPhoneRegex(String phone) {
        // Requires exactly 11 digits: a three-digit prefix and eight more digits. The 15 range
        // skips 154, the 17 range stops at 178, and 147 is the only accepted 14 prefix, so a
        // number starting 154 or 179 is rejected.
        String regex = "^((13[0-9])|(15[0-35-9])|(18[0-9])|(17[0-8])|(147))\\d{8}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * 系统返回按钮的处理
     */
    @Override
    public void onBackPressed() {
        // Besides the default back handling, this hides the keyboard and applies the slide-out
        // exit animation.
        super.onBackPressed();
        finishWithAnimation();
    }

    /**
     * finish的时候做一些动画的处理
     */
    private void finishWithAnimation() {
        hideKeyboard(phoneInput);
        finish();
        // An enter animation of 0 leaves the screen underneath unanimated; the exit animation is
        // resolved by name and slides this screen out.
        overridePendingTransition(0, getResources().getIdentifier("slide_right_out", "anim", getPackageName()));
    }

    /**
     * 去掉键盘
     * @param view
     */
    private void hideKeyboard(final View view) {
        // The guard covers the case where the layout was not found and the view fields were never
        // set.
        if(view == null){
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * con is the name of a string resource, resolved to its id for the note text. An existing
     * dialog is reused, and show is called only when it is not already showing.
     */
    public void showProgressDialog(String con) {
        if(progressDialog == null){
            View v = LayoutInflater.from(this).inflate(
                    getResources().getIdentifier("custom_progress_dialog",
                            "layout", this.getPackageName()), null, false);
            getResources().getIdentifier("custom_progress_dialog_layout01",
                    "id", getPackageName());
            ImageView spaceshipImage = (ImageView) v
                    .findViewById(getResources().getIdentifier(
                            "custom_progress_dialog_img",
                            "id", this.getPackageName()));
            int spinnerRes = getResources().getIdentifier("spinner", "drawable",
                    getPackageName());
            spaceshipImage.setImageDrawable(getResources().getDrawable(spinnerRes));
            Animation hyperspaceJumpAnimation = AnimationUtils
                    .loadAnimation(this, getResources().getIdentifier(
                            "progress_animator", "anim", getPackageName()));
            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
            final TextView note = (TextView) v.findViewById(
                    getResources().getIdentifier("progress_note",
                            "id", getPackageName()));
            note.setText(getResources().getIdentifier(con, "string", getPackageName()));

            int theme = getResources().getIdentifier("custom_dialog_theme", "style",
                    getPackageName());
            progressDialog = new Dialog(this, theme);
            int dialog_transparent_bg = getResources().getIdentifier("dialog_transparent_bg",
                    "drawable", getPackageName());
            progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(dialog_transparent_bg));

            progressDialog.setContentView(v);
            // The dialog cannot be closed by an outside touch or, through the key listener below,
            // by back, so it stays up until a network callback dismisses it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Consuming the back key keeps the user from dismissing the dialog while
                    // registration is in flight.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            LinearLayout llMoreInfoLayout = (LinearLayout) v.findViewById(getResources().getIdentifier(
                    "ll_more_info", "id", getPackageName()));
            ImageView mMoreInfoBtn = (ImageView) v.findViewById(getResources().getIdentifier("iv_more_info",
                    "id", getPackageName()));
        }
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    // 回收进度条
    private void dismissProgressDialog() {
        // Cancelling and then clearing the field makes the next showProgressDialog call build a
        // new dialog with its own text.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending tick stops the countdown from touching this activity's views
        // after it has been destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }
}
