/*
 * Drives the phone-number registration screen hosted by LoginActivity: it takes the account from
 * the activity, requests an SMS verification code, runs a countdown before another code can be
 * requested, checks the password and code locally, and then posts the registration. The code path
 * runs sendIdentifyCode, SmsCodeRequester, then handleIdentifyCodeResponse, which stores the
 * returned code and its time in the MSG_INDENTIFY_CODE preferences under the account.
 * submitRegister later reads that same pair back. Registration runs submitRegister,
 * registerAccount, buildRegisterParams, then an AES-encrypted HTTP post; on success the
 * credentials are saved and LoginActivity switches to fragment 1 with auto-login on.
 */
package com.galtenor.kxqp.gs.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.bean.AppInfo;
import com.galtenor.kxqp.bean.DeviceInfo;
import com.galtenor.kxqp.bean.RegisterInfo;
import com.galtenor.kxqp.bean.UserInfo;
import com.galtenor.kxqp.gs.ui.ipc.FlowConfigHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.HttpPoster;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SmsCodeRequester;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.TextJoiner;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.IpInfoUtil;
import com.zero.support.core.AppContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 注册 Fragment
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "RegisterFragment";
    /**
     * Inflated by name in onCreateView; initViews looks up every widget inside it, so it must be
     * set before initViews runs.
     */
    private View rootView;
    /**
     * The hosting activity, set in onAttach and cast to LoginActivity in onAttach, onResume and
     * after a successful registration, so the fragment only works under that host.
     */
    private Context context;

    /**
     * Its trimmed text, not accountName, is the account that the code request and the registration
     * actually use.
     */
    private TextView accountText;   // 手机号文本
    private EditText passwordEdit;  // 密码输入框
    private ImageView clearButton;  // 清除按钮
    private ImageView eyeSwitch;    // 切换密码可见/不可见
    private EditText identifyCodeEdit;  // 输入验证码
    private TextView registerButton;
    /**
     * Only assigned after a successful registration, when the "USERINFO" preferences are opened to
     * save the new credentials.
     */
    private SharedPreferences userPrefs;

    /**
     * Read from LoginActivity in onAttach and again on every onResume.
     */
    private String accountName;

    private TextView getCodeButton; // 获取验证码按钮
    private TextView countDownView; // 倒计时文本，例如45秒重新获取
    /**
     * Set to 60 when a code is sent and lowered by one per handler tick, so the get-code button
     * returns about a minute later.
     */
    private int countDown; // 倒计时，单位为秒
    /**
     * Holds MSG_CODE_<account> and MSG_TIME_<account>, written when a code arrives and read by
     * submitRegister to compare the input and expire old codes.
     */
    private SharedPreferences codePrefs;

    /**
     * Starts false and is flipped on each eye-switch tap; its value before the flip picks the
     * transformation method to apply.
     */
    private boolean passwordHidden = false;
    /**
     * Drives the countdown: each message 100 lowers countDown by one, rewrites the label and
     * reposts itself a second later, and the tick that finds 0 swaps the label back to the
     * get-code button. The no-argument Handler is bound to the looper of the thread that creates
     * the fragment.
     */
    Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                // The views are null until initViews runs; a tick arriving earlier is dropped and
                // does not reschedule, so the chain ends.
                if (getCodeButton == null || countDownView == null) {
                    return;
                }
                // Example: the label shows 60 when the code is sent, then 59, 58 and so on down to
                // 0; the next tick sees 0 and restores the button instead of decrementing.
                if (countDown > 0) {
                    countDown--;
                    String e = ResourceUtil2.getString(context, "user_get_indentify_code_again");
                    countDownView.setText(countDown + e);
                    // Clearing pending ticks before posting keeps a single chain alive, so
                    // overlapping posts cannot make the count drop faster than once a second.
                    countDownHandler.removeMessages(100);
                    countDownHandler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    getCodeButton.setVisibility(View.VISIBLE);
                    countDownView.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Built lazily by showProgressDialog and set back to null by dismissProgressDialog, so each
     * registration attempt builds a fresh dialog.
     */
    private Dialog dialog = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        codePrefs =
                activity.getSharedPreferences("MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT < 11 ? 0
                        : Context.MODE_MULTI_PROCESS);
        accountName = ((LoginActivity) activity).getAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is resolved by resource name through ResourceUtil2 rather than by a compiled
        // R id.
        rootView = ResourceUtil2.inflateLayout(context, "activity_register");
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        Tracker.onResume(this);
        super.onResume();
        Log.d(TAG, "onResume()");
        accountName = ((LoginActivity) context).getAccount();
        accountText.setText(accountName);
    }

    /**
     * Each clickable view gets an integer tag that onClick switches on: 0 clears the password, 1
     * registers, 2 toggles the eye, 3 requests a code. A new clickable view needs its own tag and
     * a matching case.
     */
    private void initViews() {
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        accountText = (TextView) viewFinder.findViewByName("tv_account", rootView);
        passwordEdit = (EditText) viewFinder.findViewByName("et_set_password", rootView);
        clearButton = (ImageView) viewFinder.findViewByNameAndSetTag(rootView, "iv_clear", 0);
        clearButton.setOnClickListener(this);
        // 眼睛图标
        eyeSwitch = (ImageView) viewFinder.findViewByNameAndSetTag(rootView, "iv_switch", 2);
        eyeSwitch.setOnClickListener(this);
        identifyCodeEdit =
                (EditText) viewFinder.findViewByName("et_input_identify_code", rootView);
        // Pressing the keyboard's Go action in the code field hides the keyboard and submits, the
        // same as the register button; other actions return false and keep their default handling.
        identifyCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    hideKeyboard(v);
                    submitRegister();
                    return true;
                }
                return false;
            }
        });
        registerButton =
                (TextView) viewFinder.findViewByNameAndSetTag(rootView, "tv_register", 1);
        registerButton.setEnabled(true);
        registerButton.setTextColor(ResourceUtil2.getColor(context, "app_title_white"));
        registerButton.setOnClickListener(this);

        getCodeButton =
                (TextView) viewFinder.findViewByNameAndSetTag(rootView, "tv_get_indentify_code", 3);
        getCodeButton.setOnClickListener(this);

        countDownView = (TextView) viewFinder.findViewByName("tv_time_down", rootView);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int index = Integer.valueOf(v.getTag().toString());
        switch (index) {
            case 0:
                passwordEdit.setText("");
                break;
            // 立即注册按钮
            case 1:
                hideKeyboard(registerButton);
                submitRegister();
                break;
            // 密码可见不可见切换
            case 2:
                // Swaps between plain and masked text, then moves the cursor after the last
                // character so typing continues at the end after the switch.
                if (passwordEdit != null) {
                    if (!passwordHidden) {
                        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    passwordHidden = !passwordHidden;
                    passwordEdit.postInvalidate();
                    Editable etext = passwordEdit.getText();   // 将光标移至文字末尾
                    if (etext instanceof Spannable) {
                        Selection.setSelection(etext, etext.length());
                    }
                    passwordEdit.setSelection(etext.length());
                }
                // Icons are picked from the flag's value after the flip: false selects eye_close,
                // true selects eye_open.
                int eyeOpenInt = ResourceUtil2.getDrawableId(context, "eye_open");
                int eyeCloseInt = ResourceUtil2.getDrawableId(context, "eye_close");
                if (passwordHidden == false) {
                    //文本已隐藏，显示闭眼图标
                    eyeSwitch.setImageDrawable(context.getResources().getDrawable(eyeCloseInt));
                } else {
                    //文本可见，显示睁眼图标
                    eyeSwitch.setImageDrawable(context.getResources().getDrawable(eyeOpenInt));
                }
                break;
            case 3:
                sendIdentifyCode(); // 点击获取验证码按钮，与服务器建立连接，先请求验证码
                break;
        }
    }

    /**
     * 点击获取验证码按钮，与服务器建立连接，先请求验证码，显示倒计时
     */
    private void sendIdentifyCode() {
        // Checks run in order, non-empty account, UserInfoHelper's regex, then network, and the
        // first that fails shows its own toast and stops before any request is made.
        final String userName = accountText.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            String e = ResourceUtil2.getString(context, "user_input_phone_number");
            ToastUtil.showToast(context, e);
            return;
        }
        if (!UserInfoHelper.getInstance().matchesRegex(userName)) {
            String e = ResourceUtil2.getString(context, "user_input_legal_phone_number");
            ToastUtil.showToast(context, e);
            return;
        }
        if (!GameUtil.getIntance().isNetworkConnected(context)) {
            String e = ResourceUtil2.getString(context, "network_unavailable");
            ToastUtil.showToast(context, e);
            return;
        }

        // 获取验证码
        SmsCodeRequester.getInstance().request(userName, 1, new SmsCodeRequester.SmsCodeCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    handleIdentifyCodeResponse(response, userName);
                } else {
                    String msg = ResourceUtil2.getString(context, "user_get_indentify_code_failed");
                    ToastUtil.showToast(context, msg);
                    Log.d(TAG, "response is null");
                }
            }

            @Override
            public void onFailure(String msgFailed) {
                String msg = ResourceUtil2.getString(context, "user_get_indentify_code_failed");
                Log.d(TAG, "msgFailed = " + msgFailed);
                ToastUtil.showToast(context, msg);
            }
        });
    }

    /**
     * Decodes the body with TextJoiner.join and SpKeys.RESPONSE_KEY, then reads JSON. Status "1"
     * with flag "0" means sent: the code and current time are saved under the account and the
     * countdown starts. Flags "1" and "2" show the limit and already-registered toasts, other
     * flags are only logged, and any other status shows the failed toast. A decode exception
     * leaves data null and lands in the empty branch, which only logs.
     */
    private void handleIdentifyCodeResponse(String response, String userName) {
        String data = null;
        try {
            data = TextJoiner.join(response, SpKeys.RESPONSE_KEY, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // The "0" defaults make a missing status count as failure while a missing flag
                // counts as sent.
                String status = jsonObject.optString("status", "0");
                Log.d(TAG, "status = " + status);
                if (TextUtils.equals(status, "1")) {
                    String flag = jsonObject.optString("flag", "0");
                    Log.d(TAG, "flag = " + flag);
                    if (TextUtils.equals(flag, "0")) {
                        String code = jsonObject.optString("code");
                        // An empty code still shows the sent toast and starts the countdown but
                        // stores nothing, so submitRegister compares against any earlier saved
                        // code, or an empty string when none exists.
                        if (!TextUtils.isEmpty(code)) {
                            // Code and time are written by two separate apply calls; both keys
                            // embed the account, so codes for different numbers are kept apart.
                            codePrefs.edit().putString("MSG_CODE_" + userName, code)
                                    .apply();
                            // 将获取验证码的时间记录下来
                            codePrefs.edit().putLong("MSG_TIME_" + userName,
                                    System.currentTimeMillis()).apply();
                        } else {
                            Log.d(TAG, "code is empty");
                        }
                        String msg = ResourceUtil2.getString(context, "user_get_code_has_send");
                        ToastUtil.showToast(context, msg);
                        if (getCodeButton != null && countDownView != null) {
                            getCodeButton.setVisibility(View.GONE);
                            countDownView.setVisibility(View.VISIBLE);
                            // Mirrors the handler tick: show 60, drop pending ticks, then post the
                            // first tick a second later.
                            countDown = 60;
                            msg = ResourceUtil2.getString(context, "user_get_indentify_code_again");
                            countDownView.setText(countDown + msg);

                            countDownHandler.removeMessages(100);
                            countDownHandler.sendEmptyMessageDelayed(100, 1000);
                        }

                    } else if (TextUtils.equals(flag, "1")) {
                        String msg = ResourceUtil2.getString(context, "user_get_code_reach_limit");
                        ToastUtil.showToast(context, msg);
                    } else if (TextUtils.equals(flag, "2")) {
                        String msg = ResourceUtil2.getString(context, "has_register");
                        ToastUtil.showToast(context, msg);
                    } else {
                        Log.d(TAG, "暂无处理");
                    }
                } else {
                    String msg = ResourceUtil2.getString(context, "user_get_indentify_code_failed");
                    ToastUtil.showToast(context, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
            }
        } else {
            Log.d(TAG, "data is empty");
        }
    }

    /**
     * 点击立即注册按钮，向服务器发送请求
     */
    private void submitRegister() {
        // Checks run in a fixed order, each with its own toast: network, non-empty account,
        // non-empty password, length, account regex, password characters, non-empty code, code
        // age, then code equality. registerAccount runs only when all of them pass.
        if (!GameUtil.getIntance().isNetworkConnected(context)) {
            String e = ResourceUtil2.getString(context, "network_unavailable");
            ToastUtil.showToast(context, e);
            return;
        }

        String userName = accountText.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            String e = ResourceUtil2.getString(context, "user_input_phone_number");
            ToastUtil.showToast(context, e);
            return;
        }
        String passWord = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(passWord)) {
            String e = ResourceUtil2.getString(context, "please_set_password");
            ToastUtil.showToast(context, e);
            return;
        }
        // Example: a 5-character password shows the length toast here, while a 6-character one
        // moves on to the later checks.
        if (!TextUtils.isEmpty(passWord) && passWord.length() < 6 || passWord.length() > 20) {
            String e = ResourceUtil2.getString(context, "account_password_length");
            ToastUtil.showToast(context, e);
            return;
        }
        if (!UserInfoHelper.getInstance().matchesRegex(userName)) {
            String e = ResourceUtil2.getString(context, "user_input_legal_phone_number");
            ToastUtil.showToast(context, e);
            return;
        }
        // isPasswordValid also requires 6 to 20 characters, so at this point it mainly rejects
        // symbols and inner spaces left after trimming.
        if (!isPasswordValid(passWord)) {
            String e = ResourceUtil2.getString(context, "password_group");
            ToastUtil.showToast(context, e);
            return;
        }
        if (TextUtils.isEmpty(identifyCodeEdit.getText().toString().trim())) {
            String e = ResourceUtil2.getString(context, "user_input_indentify_code");
            ToastUtil.showToast(context, e);
            return;
        }
        String strCode = identifyCodeEdit.getText().toString().trim(); // 用户输入的验证码
        // The account is read again from accountText; the text is the same trimmed value as
        // userName, so the keys match those written by handleIdentifyCodeResponse.
        String code = codePrefs.getString("MSG_CODE_" + accountText.getText().toString().trim(), "");
        long time = codePrefs.getLong("MSG_TIME_" + accountText.getText().toString().trim(), 0);
        // Age is whole minutes, truncated: a code saved 30 minutes 59 seconds ago gives 30 and is
        // still accepted, while 31 minutes is rejected. With no saved time, time is 0, the age
        // check is skipped, and the equality check then fails against the default empty code,
        // since the input was already checked non-empty.
        int diffTime = (int) ((System.currentTimeMillis() - time) / (1000 * 60));
        Log.d(TAG, "diffTime = " + diffTime);
        // 验证码超过30分钟即失效
        if (diffTime > 30 && time != 0) {
            String e = ResourceUtil2.getString(context, "user_get_code_has_died");
            ToastUtil.showToast(context, e);
            return;
        }
        // The comparison is exact and case-sensitive against the stored string.
        if (!TextUtils.equals(strCode, code)) {
            String e = ResourceUtil2.getString(context, "user_get_code_error");
            ToastUtil.showToast(context, e);
            return;
        }
        registerAccount(userName, passWord);
    }

    /**
     * 拼接注册参数，向服务器发起注册请求
     *
     * @param acount -> userName
     * @param pwd    密码
     */
    private void registerAccount(final String acount, final String pwd) {
        Log.d(TAG, "toserver start");
        // 拼接注册相关参数
        String requestParams = buildRegisterParams(acount, pwd);
        // An empty string is buildRegisterParams's error result, so the attempt stops here before
        // the dialog appears or anything is sent.
        if (TextUtils.isEmpty(requestParams)) {
            Log.d(TAG, "requestParams is empty");
            String serverEx = ResourceUtil2.getString(context, "server_exception");
            ToastUtil.showToast(context, serverEx);
            return;
        }
        // 显示进度框
        showProgressDialog("user_registering");

        // 向服务器请求数据
        String content = AesUtil.encryptString(requestParams);
        Log.d(TAG, "content = " + content);

        HttpPoster.getInstance().post(ServerUrls.registerUrl, content, new HttpPoster.ResponseCallback() {
            @Override
            public void onSuccess(String responese) {
                LogUtil2.d(TAG, "responese:" + responese);
                // 关闭进度展示效果
                dismissProgressDialog();
                Log.d(TAG, "onsuccess = " + responese);
                if (!TextUtils.isEmpty(responese)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responese);
                        // optInt gives 0 for a missing or non-numeric flag, which takes the
                        // server-exception branch.
                        int flag = jsonObject.optInt("flag");
                        Log.d(TAG, "flag = " + flag);
                        if (flag == 1) {
                            jsonObject.optInt("rid");
                            String e = ResourceUtil2.getString(context, "user_register_success");
                            ToastUtil.showToast(context, e);
                            // 保存注册的账号信息
                            userPrefs =
                                    context.getSharedPreferences(
                                            "USERINFO",
                                            Build.VERSION.SDK_INT < 11 ? 0
                                                    : Context.MODE_MULTI_PROCESS);
                            UserInfoHelper helper = UserInfoHelper.getInstance();
                            helper.putEncryptedBoolean(userPrefs, SpKeys.USER_FLAG, false);
                            helper.putEncryptedString(userPrefs, "USER_P002", pwd);
                            helper.putEncryptedString(userPrefs, "USER_NAME", acount);
                            helper.putEncryptedString(userPrefs, SpKeys.USER_ACCOUNT, acount);
                            getResources()
                                    .getIdentifier("slide_left_in", "anim", context.getPackageName());
                            getResources().getIdentifier("slide_left_out", "anim", context.getPackageName());
                            ((LoginActivity) context).setAutoLogin(true);
                            ((LoginActivity) context).showFragment(1);
                            VipUtil.removePackageInfo2(context, 0);
                        } else {
                            String e = ResourceUtil2.getString(context, "server_exception");
                            ToastUtil.showToast(context, e);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d(TAG, "json exception");
                        String e1 = ResourceUtil2.getString(context, "server_exception");
                        ToastUtil.showToast(context, e1);
                    }
                } else {
                    Log.d(TAG, "服务器返回为空");
                    String e = ResourceUtil2.getString(context, "server_exception");
                    ToastUtil.showToast(context, e);
                }
            }

            @Override
            public void onFailure(String reason) {
                dismissProgressDialog();
                Log.d(TAG, "failed = " + reason);
                String e = ResourceUtil2.getString(context, "server_exception");
                ToastUtil.showToast(context, e);
            }
        });
    }

    /**
     * 拼接注册请求参数
     *
     * @param acount -> userName
     * @param pwd    密码
     * @return 请求参数的 JSON 字符串，出错时为空串
     */
    private String buildRegisterParams(String acount, String pwd) {
        RegisterInfo registerInfo = new RegisterInfo();
        registerInfo.appInfo = new AppInfo();
        registerInfo.deviceInfo = new DeviceInfo();
        registerInfo.userInfo = new UserInfo();
        GameUtil gu = GameUtil.getIntance();
        registerInfo.userInfo.userName = acount;
        registerInfo.userInfo.pwd = pwd;
        registerInfo.userInfo.phoneNumber = "";
        registerInfo.appInfo.chid = gu.getMainChannelIdOrDefault();
        registerInfo.appInfo.subChid = gu.getSubChannelIdOrDefault();
        registerInfo.appInfo.pkgName = context.getPackageName();
        registerInfo.deviceInfo.aid = gu.getChannelInfo(context);
        registerInfo.deviceInfo.andVer = gu.getAndroidVersion();
        registerInfo.deviceInfo.sdkVer = gu.getSdkVersion();
        registerInfo.deviceInfo.imei = gu.getImei(context);
        registerInfo.deviceInfo.imsi = gu.getEmptyString(context);
        registerInfo.deviceInfo.model = gu.getModel();
        registerInfo.deviceInfo.screen = gu.getScreenSize(context);
        registerInfo.deviceInfo.netType = gu.getNetType(context);
        registerInfo.deviceInfo.memInfo = gu.getTotalMemory();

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
            jsonObject.put("apiPublicFlag", 66);
            try {
                jsonObject.put(
                        "infoid",
                        FlowConfigHelper.INSTANCE.infoId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonObject.put("ipv4", IpInfoUtil.getIpv4Info(context));
            // operatorIp comes from the dns_ip_info key of the sp_config preferences and is an
            // empty string when nothing is saved there.
            jsonObject.put("operatorIp", SharedPrefsHelper.open(AppContext.getContext(),
                    "sp_config").getString("dns_ip_info", ""));
            // appendIdentifiers' return value replaces the local reference, and fillShareParams
            // then adds to that returned object before it is serialized.
            jsonObject = gu.appendIdentifiers(context, jsonObject);
            VipUtil.fillShareParams(context, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "获取参数异常");
            return "";
        }
        return jsonObject.toString();
    }

    /*
     * 只能使用英文字母和数字组合，不能空格。
     */
    private boolean isPasswordValid(String pwd) {
        String pwdRegex = "^[0-9A-Za-z]{6,20}$";
        Pattern pwdPat = Pattern.compile(pwdRegex);
        Matcher matAccount = pwdPat.matcher(pwd);
        if (matAccount.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Uses the view's window token to close the soft keyboard; a null view or a missing input
     * service is skipped quietly.
     */
    private void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds the dialog only when none exists, resolving each layout, id, drawable, animation,
     * string and style by name through getResources().getIdentifier, then shows it if it is not
     * already showing. The note argument is a string resource name looked up the same way. Outside
     * touches do not cancel it, so it stays up until dismissProgressDialog runs.
     */
    public void showProgressDialog(String note) {
        if (dialog == null) {
            View dialogView = LayoutInflater.from(context)
                    .inflate(getResources().getIdentifier("custom_progress_dialog", "layout", context.getPackageName())
                            , null, false);
            ImageView imgLoading = (ImageView) dialogView
                    .findViewById(getResources()
                            .getIdentifier("custom_progress_dialog_img", "id",
                                    context.getPackageName()));

            int spinnerImg = getResources().getIdentifier("spinner", "drawable", context.getPackageName());
            Drawable spinner = getResources().getDrawable(spinnerImg);
            imgLoading.setImageDrawable(spinner);
            int progressAnimatorImg = getResources().getIdentifier("progress_animator", "anim",
                    context.getPackageName());
            Animation anim = AnimationUtils.loadAnimation(context, progressAnimatorImg);
            imgLoading.startAnimation(anim);
            TextView txtNote = (TextView) dialogView
                    .findViewById(getResources()
                            .getIdentifier("progress_note", "id", context.getPackageName()));
            txtNote.setText(getResources()
                    .getIdentifier(note, "string", context.getPackageName()));
            int resourceId = getResources()
                    .getIdentifier("custom_dialog_theme", "style", context.getPackageName());
            dialog = new Dialog(context, resourceId);
            Drawable background = getResources()
                    .getDrawable(getResources()
                            .getIdentifier("dialog_transparent_bg", "drawable", context.getPackageName()));
            dialog.getWindow().setBackgroundDrawable(background);
            dialog.setContentView(dialogView);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back presses are consumed so the dialog cannot be closed while the request
                    // is in flight; every other key is left to default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            LinearLayout moreLayout = (LinearLayout) dialogView
                    .findViewById(getResources().getIdentifier("ll_more_info", "id", context.getPackageName()));
            ImageView moreImg = (ImageView) dialogView
                    .findViewById(getResources().getIdentifier("iv_more_info", "id", context.getPackageName()));
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Cancels and then clears the reference, so the next showProgressDialog builds a new dialog;
     * with no dialog present it does nothing.
     */
    private void dismissProgressDialog() {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        countDownHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
        if (isAdded()) {
            if (hidden) {
                onPause();
            } else {
                onResume();
            }
        }
    }

    @Override
    public void onPause() {
        // Tracker is notified of the pause before the base class handles it, matching the order
        // used in onResume.
        Tracker.onPause(this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Tracker receives each visibility hint before the base class records it.
        Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

}
