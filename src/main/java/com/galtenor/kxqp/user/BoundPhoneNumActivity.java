/*
 * Drives a phone-binding screen in two steps. A code request validates the typed number, and a
 * successful reply stores the returned SMS code and its send time in preferences keyed by that
 * number. The later bind submission checks the typed code and its age against those entries, then
 * posts an encoded JSON of the number, account id and device details. A Handler ticks a 60-second
 * countdown that hides the get-code button meanwhile, and clicks are routed by the numeric tags
 * given to views at init. A successful bind saves the number to the user-info preferences and
 * closes the screen with a slide-out animation.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.bean.AppInfo;
import com.galtenor.kxqp.bean.DeviceInfo;
import com.galtenor.kxqp.bean.RegisterInfo;
import com.galtenor.kxqp.bean.UserInfo;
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
 * Handles its own three clickable views and ticks its countdown through the handler below, all on
 * the thread that created the activity.
 */
public class BoundPhoneNumActivity extends Activity implements View.OnClickListener {
    private ImageView backButton;
    private EditText phoneNumInput;
    private EditText identifyCodeInput;
    private TextView getCodeButton;
    private TextView countDownText;
    private TextView bindButton;
    private Context context;
    private View rootView;
    /**
     * Seconds left before a new code may be requested; set to 60 by handleCodeResponse and lowered
     * by one on each handler tick.
     */
    private int countDown;
    /**
     * Holds, per phone number, the last code the server returned and when it was stored; written
     * by handleCodeResponse and read by submitBinding.
     */
    private SharedPreferences msgPrefs;
    SharedPreferences userInfoPrefs;
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Message 100 is the only one posted; the null checks cover the case where the layout
            // failed to load and initViews never ran.
            if (message.what == 100 && BoundPhoneNumActivity.this.getCodeButton != null && BoundPhoneNumActivity.this.countDownText != null) {
                // Trace: handleCodeResponse shows 60, and one second later this branch shows 59.
                // The tick that shows 0 still reschedules, and the tick after that falls through
                // and restores the button, about 61 seconds after the start.
                if (BoundPhoneNumActivity.this.countDown > 0) {
                    BoundPhoneNumActivity boundPhoneNumActivity = BoundPhoneNumActivity.this;
                    boundPhoneNumActivity.countDown = boundPhoneNumActivity.countDown -1;
                    String again = SwipeResourceUtil.getString(BoundPhoneNumActivity.this.context, "user_get_indentify_code_again");
                    BoundPhoneNumActivity.this.countDownText.setText(BoundPhoneNumActivity.this.countDown + again);
                    // Dropping any queued tick first keeps a single pending message, so a
                    // restarted countdown cannot run at double speed.
                    BoundPhoneNumActivity.this.handler.removeMessages(100);
                    BoundPhoneNumActivity.this.handler.sendEmptyMessageDelayed(100, 1000L);
                    return;
                }
                BoundPhoneNumActivity.this.getCodeButton.setVisibility(View.VISIBLE);
                BoundPhoneNumActivity.this.countDownText.setVisibility(View.GONE);
            }
        }
    };

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = this;
        // 4 is MODE_MULTI_PROCESS, used from API 11 on; older versions use 0, MODE_PRIVATE.
        userInfoPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? 0 : 4);
        msgPrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT >= 11 ? 4 : 0);
        // When the layout cannot be loaded, no content view is set and every view field stays
        // null.
        rootView = SwipeResourceUtil.getLayout(context, "activity_bound_phone_num");
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
    }

    private void initViews() {
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        // The tags 0, 1 and 2 given here are what onClick parses to pick the back, get-code and
        // bind actions.
        backButton = (ImageView) viewFinder.findViewAndSetTag(rootView, "iv_back", 0);
        backButton.setOnClickListener(this);
        phoneNumInput = (EditText) viewFinder.findViewByName("et_input_phone_number", rootView);
        phoneNumInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // Emptying the phone number field also clears any typed code.
                if (TextUtils.isEmpty(editable) && BoundPhoneNumActivity.this.phoneNumInput != null) {
                    BoundPhoneNumActivity.this.identifyCodeInput.setText("");
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        identifyCodeInput = (EditText) viewFinder.findViewByName("et_input_identify_code", rootView);
        phoneNumInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Action id 2 is IME_ACTION_GO; returning true consumes it so the keyboard action
                // does nothing further, while other actions keep their default handling.
                return i == 2;
            }
        });
        getCodeButton = (TextView) viewFinder.findViewAndSetTag(rootView, "tv_get_indentify_code", 1);
        getCodeButton.setOnClickListener(this);
        countDownText = (TextView) viewFinder.findViewByName("tv_time_down", rootView);
        bindButton = (TextView) viewFinder.findViewAndSetTag(rootView, "tv_bound_phone_num", 2);
        bindButton.setOnClickListener(this);
    }

    public void onClick(View view) {
        // Reports every click to the analytics tracker before it is routed.
        Tracker.onClick(view);
        // Tag 0 closes the screen, 1 requests a code and 2 submits the binding; any other tag
        // value is ignored.
        int intValue = Integer.parseInt(view.getTag().toString());
        if (intValue != 0) {
            if (intValue == 1) {
                requestIdentifyCode();
                return;
            } else if (intValue != 2) {
                return;
            } else {
                // The bind attempt starts before the keyboard is hidden, and its toasts appear
                // without waiting for the keyboard.
                submitBinding();
                hideKeyboard(bindButton);
                return;
            }
        }
        hideKeyboard(backButton);
        closeWithTransition();
    }

    private void submitBinding() {
        // Checks run in order: network, empty number, number format, empty code. Only the first
        // failure is shown as a toast.
        if (!GameUtil.getIntance().isNetworkConnected(context)) {
            ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "network_unavailable"));
            return;
        }
        String trim = phoneNumInput.getText().toString().trim();
        if (TextUtils.isEmpty(trim)) {
            ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "user_input_phone_number"));
        } else if (!SmsCodeRequester.getInstance().isPhoneValid(trim)) {
            ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "user_input_legal_phone_number"));
        } else if (TextUtils.isEmpty(identifyCodeInput.getText().toString().trim())) {
            ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "user_input_indentify_code"));
        } else {
            String trim2 = identifyCodeInput.getText().toString().trim();
            // Looks up the stored code and time under the number as typed now, so a number changed
            // after the request finds no entry and reads as "" and 0.
            String string = msgPrefs.getString("MSG_CODE_" + phoneNumInput.getText().toString().trim(), "");
            long j = msgPrefs.getLong("MSG_TIME_" + phoneNumInput.getText().toString().trim(), 0L);
            // Age in whole minutes, rounded down: a code stored 30.9 minutes ago gives 30 and is
            // still accepted, while 31 minutes gives 31 and is expired.
            int currentTimeMillis = (int) ((System.currentTimeMillis() - j) / 60000);
            Log.d("BoundPhoneNumActivity", "diffTime = " + currentTimeMillis);
            // A time of 0 means no code was stored for this number, so the age check is skipped.
            // The stored "" then differs from the non-empty typed code and the code-error toast is
            // shown.
            if (currentTimeMillis > 30 && j != 0) {
                ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "user_get_code_has_died"));
            } else if (!TextUtils.equals(trim2, string)) {
                ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "user_get_code_error"));
            } else {
                // The progress dialog is dismissed on every later exit: empty JSON, request
                // success and request failure.
                final ProgressDialogHelper instance = ProgressDialogHelper.getInstance();
                instance.setContext(context);
                instance.show("user_bounding");
                String buildRegisterJson = this.buildRegisterJson(trim);
                // buildRegisterJson returns null when no account id is stored or the JSON cannot
                // be built.
                if (TextUtils.isEmpty(buildRegisterJson)) {
                    Log.d("BoundPhoneNumActivity", "data is empty");
                    instance.dismiss();
                    ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "userinfo_error"));
                    return;
                }
                // The JSON body is passed through RequestEncoder before it is posted.
                final String encodedData = RequestEncoder.encode(buildRegisterJson);
               HttpUtil.getInstance().postRequest("https://bind.example/bindmobile.php", encodedData, new HttpUtil.HttpCallback() {
                   @Override
                   public void onSuccess(String response) {
                       instance.dismiss();
                       if (TextUtils.isEmpty(response)) {
                           Log.d("BoundPhoneNumActivity", "response is empty");
                           ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "server_exception"));
                       } else {
                           BoundPhoneNumActivity.this.handleBindResponse(trim, response);
                       }
                   }

                   @Override
                   public void onFailure(String error) {
                       instance.dismiss();
                       Log.d("BoundPhoneNumActivity", "onFailed = " + error);
                       ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "server_exception"));

                   }
               });
            }
        }
    }

    /**
     * Reads status and flag as strings; a missing key gives "" and falls to the server-exception
     * toast. Status "1" with flag "1" is success, flag "2" means the number is bound to another
     * account and flag "3" means binding failed. A reply that is not JSON is caught below and
     * handled the same way as a bad status.
     */
    private void handleBindResponse(String phoneNum, String response) {
        try {
            JSONObject jSONObject = new JSONObject(response);
            String optString = jSONObject.optString("status");
            String optString2 = jSONObject.optString("flag");
            Log.d("BoundPhoneNumActivity", "status = " + optString + ", flag = " + optString2);
            if (TextUtils.equals(optString, "1")) {
                if (TextUtils.equals(optString2, "1")) {
                    ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "user_bound_success"));
                    // The bound number is stored both as the phone number and as the user name.
                    PrefsHelper.getInstance().putString4(userInfoPrefs, SpKeys.PHONE_NUMBER, phoneNum);
                    PrefsHelper.getInstance().putString4(userInfoPrefs, "USER_NAME", phoneNum);
                    closeWithTransition();
                } else if (TextUtils.equals(optString2, "2")) {
                    ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "user_phone_has_bound_other"));
                } else if (TextUtils.equals(optString2, "3")) {
                    ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "user_phone_num_bound_failed"));
                } else {
                    ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "server_exception"));
                }
            } else {
                ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "server_exception"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("BoundPhoneNumActivity", "exception = " + e.getMessage());
            ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "server_exception"));
        }
    }

    /**
     * Gathers channel, package and device values into RegisterInfo, then copies them into a flat
     * JSON object alongside the phone number. Returns null unless the stored USER_ID reads as
     * non-zero, and also returns null if building the JSON throws.
     */
    private String buildRegisterJson(String str) {
        RegisterInfo registerInfo = new RegisterInfo();
        registerInfo.appInfo = new AppInfo();
        registerInfo.deviceInfo = new DeviceInfo();
        registerInfo.userInfo = new UserInfo();
        GameUtil instance = GameUtil.getIntance();
        registerInfo.appInfo.chid = instance.getMainChannelIdOrDefault();
        registerInfo.appInfo.subChid = instance.getSubChannelIdOrDefault();
        registerInfo.appInfo.pkgName = getPackageName();
        registerInfo.deviceInfo.aid = instance.getChannelInfo(context);
        registerInfo.deviceInfo.andVer = instance.getAndroidVersion();
        registerInfo.deviceInfo.sdkVer = instance.getSdkVersion();
        registerInfo.deviceInfo.imei = instance.getImei(context);
        // The imsi field is filled from getEmptyString.
        registerInfo.deviceInfo.imsi = instance.getEmptyString(context);
        registerInfo.deviceInfo.model = instance.getModel();
        registerInfo.deviceInfo.screen = instance.getScreenSize(context);
        registerInfo.deviceInfo.netType = instance.getNetType(context);
        registerInfo.deviceInfo.memInfo = instance.getTotalMemory();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phoneNum", str);
            // The stored account id is sent as "rid"; a value of 0 stops the request before any
            // device data is added.
            int userId = PrefsHelper.getInstance().getInt(userInfoPrefs, "USER_ID");
            if (userId != 0) {
                jsonObject.put("rid", userId);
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
                return jsonObject.toString();
            }
            Log.d("BoundPhoneNumActivity", "userId = " + userId);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("BoundPhoneNumActivity", "excepiton = " + e.getMessage());
            return null;
        }
    }

    /**
     * Hides the soft keyboard attached to the window of the given view; a null view or missing
     * input service makes this a no-op.
     */
    private void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * validatePhoneInput has already shown a toast when it returns null, so a failed check simply
     * ends here without a request.
     */
    private void requestIdentifyCode() {
        SmsCodeRequester validator = SmsCodeRequester.getInstance();
        final String validatePhoneInput = this.validatePhoneInput(validator);
        if (!TextUtils.isEmpty(validatePhoneInput)) {
            // The number 3 is passed to requestCode unchanged; the phone string captured here is
            // the key later used to store the code.
            validator.requestCode(validatePhoneInput, 3, new SmsCodeRequester.SmsCodeCallback() {
                @Override
                public void onSuccess(String response) {
                    // The response carries the verification code, so it is not logged
                    Log.d("BoundPhoneNumActivity", "response received");
                    if (!TextUtils.isEmpty(response)) {
                        BoundPhoneNumActivity.this.handleCodeResponse(response, validatePhoneInput);
                        return;
                    }
                    ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "user_get_indentify_code_failed"));
                    Log.d("BoundPhoneNumActivity", "response is null");
                }

                @Override
                public void onFailure(String s) {
                    Log.d("BoundPhoneNumActivity", "msgFailed = " + s);
                    ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "user_get_indentify_code_failed"));
                }

            });
        }
    }

    /**
     * Returns the trimmed number, or null after a toast. Unlike submitBinding, the network is
     * checked last, after the empty and format checks.
     */
    private String validatePhoneInput(SmsCodeRequester accountValidator) {
        if (phoneNumInput != null) {
            String trim = phoneNumInput.getText().toString().trim();
            if (TextUtils.isEmpty(trim)) {
                ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "user_input_phone_number"));
                return null;
            } else if (!accountValidator.isPhoneValid(trim)) {
                ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "user_input_legal_phone_number"));
                return null;
            } else if (!GameUtil.getIntance().isNetworkConnected(context)) {
                ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "network_unavailable"));
                return null;
            } else {
                return trim;
            }
        }
        Log.d("BoundPhoneNumActivity", "获取不到控件");
        return null;
    }

    /**
     * A missing status defaults to "0" and is treated as failure. Flag "0" means the code was
     * sent: it starts the countdown and stores the code and its time. Flags "1" and "2" only show
     * a toast, and other flags are only logged.
     */
    private void handleCodeResponse(String response, String phoneNum) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jSONObject = new JSONObject(response);
                if (TextUtils.equals(jSONObject.optString("status", "0"), "1")) {
                    String optString = jSONObject.optString("flag", "0");
                    if (TextUtils.equals(optString, "0")) {
                        ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "user_get_code_has_send"));
                        // The countdown starts only when both views exist; the code is still
                        // stored when they are null.
                        if (getCodeButton != null && countDownText != null) {
                            getCodeButton.setVisibility(View.GONE);
                            countDownText.setVisibility(View.VISIBLE);
                            countDown = 60;
                            String again = SwipeResourceUtil.getString(context, "user_get_indentify_code_again");
                            countDownText.setText(countDown + again);
                            // Clearing queued ticks before posting means a new successful request
                            // restarts the countdown at 60 instead of adding a second timer.
                            handler.removeMessages(100);
                            handler.sendEmptyMessageDelayed(100, 1000L);
                        }
                        String optString2 = jSONObject.optString("code");
                        if (!TextUtils.isEmpty(optString2)) {
                            // Code and time are written in two separate asynchronous applies under
                            // keys built from the requested number; submitBinding reads them back
                            // by the number then in the field.
                            this.msgPrefs.edit().putString("MSG_CODE_" + phoneNum, optString2).apply();
                            this.msgPrefs.edit().putLong("MSG_TIME_" + phoneNum, System.currentTimeMillis()).apply();
                            return;
                        }
                        Log.d("BoundPhoneNumActivity", "code is empty");
                    } else if (TextUtils.equals(optString, "1")) {
                        ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "user_get_code_reach_limit"));
                    } else if (TextUtils.equals(optString, "2")) {
                        ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "user_phone_has_bound_other"));
                    } else {
                        Log.d("BoundPhoneNumActivity", "暂无处理");
                    }
                } else {
                    ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "user_get_indentify_code_failed"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("BoundPhoneNumActivity", "exception = " + e.getMessage());
            }
        } else {
            Log.d("BoundPhoneNumActivity", "data is empty");
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Removes pending countdown ticks so none run against the views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    public void onBackPressed() {
        // The back key takes the same exit path as the back button, with the same slide-out
        // animation.
        closeWithTransition();
    }

    private void closeWithTransition() {
        finish();
        // No enter animation; the exit animation is looked up by name at run time, and
        // getIdentifier returns 0 when it is absent, meaning no animation.
        overridePendingTransition(0, getResources().getIdentifier("slide_right_out", "anim", getPackageName()));
    }

    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Every touch goes to the analytics tracker first and is then dispatched as usual.
        Tracker.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }
}
