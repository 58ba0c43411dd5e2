/*
 * Lets the user confirm the phone number stored in USERINFO with an SMS code before moving on to
 * BoundPhoneNumActivity. onCreate opens two preference files, inflates the layout by name and
 * wires the views. Clicks are routed by the numeric tag each view received. Requesting a code goes
 * through SmsCodeRequester; a successful reply caches the code and its send time under keys built
 * from the phone number, then starts a 60-second countdown driven by timerHandler. Submitting
 * compares the typed code with that cache, rejects codes older than 30 minutes, and on a match
 * opens the next screen and finishes.
 */
package com.galtenor.kxqp.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.swipe.SwipeTheme;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.gs.util.SmsCodeRequester;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送验证码
 */
public class ChangePhoneNumActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ChangePhoneNumActivity";
    /**
     * view
     */
    private View rootView;
    private TextView oldPhoneView;
    private ImageView backButton;
    private TextView submitButton;
    private TextView getCodeButton;
    private TextView countdownText;
    private EditText codeInput;
    private Context context;
    /**
     * Read from USERINFO in initViews. It forms both cache keys, MSG_CODE_ and MSG_TIME_ plus the
     * number, so sending and verifying must see the same value.
     */
    private String phoneNumber;
    SharedPreferences userPrefs;
    /**
     * Swapped onto submitButton by the input watcher. initViews replaces enabledBackground with
     * the new-store variant when that style is on, and the watcher picks it up because it reads
     * the field on every change.
     */
    private Drawable enabledBackground;
    private Drawable disabledBackground;
    /**
     * Holds the last received code and its send time, keyed per phone number. handleSendResponse
     * writes it and verifyCode reads it.
     */
    private SharedPreferences codeCache;
    private View topBarView;
    /**
     * 状态变量
     */
    private int remainingSeconds;//计时器，验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // MODE_MULTI_PROCESS exists only from Honeycomb on, so older systems fall back to
        // MODE_PRIVATE; codeCache below uses the same choice.
        userPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        codeCache = context.getSharedPreferences("MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        rootView = SwipeTheme.ResourceHelper.getLayout(context, "activity_modify_phone_num");
        // If the layout cannot be found, nothing is shown and initViews is skipped, so every view
        // field stays null.
        if (null != rootView) {
            setContentView(rootView);
            Log.d(TAG, "!!!!!!!!!!");
            initViews();
        }
    }

    /**
     * 初始化各个view
     */
    private void initViews() {
        ViewFinder rf = ViewFinder.getInstance(context);
        // The tag given here (0) is what onClick parses to choose the action; the get-code button
        // gets 1 and the submit button gets 2 further down.
        backButton = (ImageView) rf.findViewByNameAndSetTag(rootView, "iv_back", 0);
        backButton.setOnClickListener(this);
        oldPhoneView = (TextView) rf.findViewByName("old_phone_number", rootView);
        phoneNumber = PrefsHelper.getInstance().getString(userPrefs, SpKeys.PHONE_NUMBER);
        Log.d(TAG, "num:" + phoneNumber);
        // Only the first three characters are kept, followed by a fixed run of eight asterisks
        // whatever the number's length.
        oldPhoneView.setText(phoneNumber.substring(0, 3) + "********");
        codeInput = (EditText) rf.findViewByName("et_input_identify_code", rootView);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box greys the submit button and also removes its listener, so taps do
                // nothing; any text re-enables both. submitButton is looked up later in initViews,
                // before any user edit can reach this watcher.
                if (TextUtils.isEmpty(s) && oldPhoneView != null){
                    submitButton.setBackgroundDrawable(disabledBackground);
                    submitButton.setOnClickListener(null);
                }else {
                    submitButton.setBackgroundDrawable(enabledBackground);
                    submitButton.setOnClickListener(ChangePhoneNumActivity.this);
                }
            }
        });
        getCodeButton = (TextView) rf.findViewByNameAndSetTag(rootView, "tv_get_indentify_code", 1);
        getCodeButton.setOnClickListener(this);
        countdownText = (TextView) rf.findViewByName("tv_time_down",rootView);
        submitButton = (TextView) rf.findViewByNameAndSetTag(rootView, "identify_bound_new", 2);
        // Drawables are resolved by name at run time through getIdentifier in the app's own
        // package.
        enabledBackground = getResources().getDrawable(getResources().getIdentifier("user_button_bg", "drawable", getPackageName()));
        disabledBackground = getResources().getDrawable(getResources().getIdentifier("user_button_bg_normal", "drawable", getPackageName()));
        // Submit starts greyed and has no listener yet, so it stays inert until text is typed.
        submitButton.setBackgroundDrawable(disabledBackground);
        if (ThemeColors.isNewStoreStyle(context)) {
            topBarView = rf.findViewByName("ll_top",rootView);
            if (topBarView != null) {
                topBarView.setBackgroundColor(ThemeColors.themeColor);
            }
            enabledBackground = getResources().getDrawable(getResources().getIdentifier("user_button_bg_new_store", "drawable", getPackageName()));
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The tag's string form is parsed as an int: 0 is back, 1 requests a code, 2 submits. Any
        // other value matches no case and does nothing.
        int index = Integer.parseInt(v.getTag().toString());
        switch (index) {
            case 0:
                hideKeyboard(backButton);
                exitActivity();
                break;
            case 1:
                sendCode();
                break;
            case 2:
                verifyCode();
                hideKeyboard(submitButton);
                break;
        }
    }

    /**
     * 校验验证码
     */
    private void verifyCode() {
        // Checks run in order: network, non-empty input, age of the cached code, then equality.
        // The first failure shows a toast and stops.
        if (!GameUtil.getIntance().isNetworkConnected(context)) {
            String msgNoNetwork = SwipeTheme.ResourceHelper.getString(context,"network_unavailable");
            ToastUtil.showToast(context,msgNoNetwork);
            return;
        }

        String inputCode = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(inputCode)) {
            String msgEmpty = SwipeTheme.ResourceHelper.getString(context,"user_input_indentify_code");
            ToastUtil.showToast(context,msgEmpty);
            return;
        }

        // With the empty default, when no code has been cached, any non-empty input fails the
        // equality check below.
        String requestSucessCode = codeCache.getString("MSG_CODE_" + phoneNumber, "");
        long requestTime = codeCache.getLong("MSG_TIME_" + phoneNumber, 0);
        long currentTime = System.currentTimeMillis();
        // Elapsed whole minutes, truncated. For example, 1,890,000 ms (31.5 minutes) gives 31 and
        // is rejected, while 30.9 minutes gives 30 and passes.
        int diffTime = (int) ((currentTime - requestTime) / (1000 * 60));
        Log.d(TAG, "diffTime = " + diffTime);

        // A requestTime of 0 means no send time was ever cached; the age check is then skipped and
        // equality alone decides.
        if (diffTime > 30 && requestTime != 0) {
            String codeTimeOut = SwipeTheme.ResourceHelper.getString(context,"user_get_code_has_died");
            ToastUtil.showToast(context,codeTimeOut);
            return;
        }

        if (!TextUtils.equals(inputCode, requestSucessCode)) {
            String codeError = SwipeTheme.ResourceHelper.getString(context,"user_get_code_error");
            ToastUtil.showToast(context,codeError);
            return;
        }

        Intent intent = new Intent(context, BoundPhoneNumActivity.class);
        startActivity(intent);
        overridePendingTransition(getResources().getIdentifier("slide_left_in", "anim", getPackageName()),
                getResources().getIdentifier("slide_left_out", "anim", getPackageName()));
        // Finishing after starting the next screen removes this one from the back stack.
        exitActivity();
    }

    /*
    *收起软键盘
    */
    private void hideKeyboard(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        SmsCodeRequester userManager = SmsCodeRequester.getInstance();
        // Without a stored number there is nothing to send, so the click is ignored without a
        // message.
        if (TextUtils.isEmpty(phoneNumber)) return;

        userManager.requestCode(phoneNumber,2, new SmsCodeRequester.SmsCodeCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "response received");
                if (TextUtils.isEmpty(response)) {
                    String msgFailed = SwipeTheme.ResourceHelper.getString(context, "user_get_indentify_code_failed");
                    ToastUtil.showToast(context, msgFailed);
                    Log.d(TAG, "response is null");
                } else {
                    handleSendResponse(response);
                }
            }

            @Override
            public void onFailure(String msgFailed) {
                String msgFailed2 = SwipeTheme.ResourceHelper.getString(context, "user_get_indentify_code_failed");
                Log.d(TAG, "msgFailed = " + msgFailed);
                ToastUtil.showToast(context, msgFailed2);
            }
        });
    }


    /**
     * 处理发送验证码的响应数据
     */
    private void handleSendResponse(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Missing fields default to "0". For status that counts as failure; for flag it
                // selects the normal sent path.
                String status = jsonObject.optString("status", "0");
                String flag = jsonObject.optString("flag", "0");
                Log.d(TAG, "status:" + status + "  flag:" + flag);
                if (TextUtils.equals(status, "1")) {
                    if (TextUtils.equals(flag, "0")) {
                        String code = jsonObject.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            Log.d(TAG, "code received");
                            // Code and time are saved with two separate apply calls. verifyCode
                            // reads both keys, so both must be built from the same phoneNumber.
                            codeCache.edit().putString("MSG_CODE_" + phoneNumber, code).apply();
                            codeCache.edit().putLong("MSG_TIME_" + phoneNumber, System.currentTimeMillis()).apply();
                        }else {
                            Log.d(TAG, "code is empty");
                        }
                        // The sent toast and the countdown run whether or not a code was stored
                        // just above.
                        String msgCodeSend = SwipeTheme.ResourceHelper.getString(context,"user_get_code_has_send");
                        ToastUtil.showToast(context, msgCodeSend);

                        //开始倒计时
                        if (getCodeButton != null && countdownText != null) {
                            getCodeButton.setVisibility(View.GONE);
                            countdownText.setVisibility(View.VISIBLE);
                            remainingSeconds = 60;
                            String text = SwipeTheme.ResourceHelper.getString(context, "user_get_indentify_code_again");
                            countdownText.setText(remainingSeconds + text);
                            // Clearing pending ticks first keeps a second successful send from
                            // running two countdowns at once.
                            timerHandler.removeMessages(100);
                            timerHandler.sendEmptyMessageDelayed(100, 1000);
                        }
                    }else if (TextUtils.equals(flag, "1")){
                        // Flag 1 only shows the limit message; the send button and countdown are
                        // left as they are.
                        String msgLimit = SwipeTheme.ResourceHelper.getString(context, "user_get_code_reach_limit");
                        ToastUtil.showToast(context,msgLimit);
                    }else {
                        Log.d(TAG,"暂无处理");
                    }
                }else {
                    String msgFailed = SwipeTheme.ResourceHelper.getString(context, "user_get_indentify_code_failed");
                    ToastUtil.showToast(context, msgFailed);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
                String msgFailed = SwipeTheme.ResourceHelper.getString(context, "user_get_indentify_code_failed");
                ToastUtil.showToast(context, msgFailed);
                // Stops any running countdown and brings the send button back so the user can
                // retry.
                timerHandler.removeMessages(100);
                if (getCodeButton != null && countdownText != null) {
                    getCodeButton.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.GONE);
                }
            }
        }else {
            Log.d(TAG, "data is empty");
        }
    }

    /*
    * 计时器
    */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100 && getCodeButton != null && countdownText != null) {
                if (remainingSeconds > 0){
                    remainingSeconds--;
                    String text = SwipeTheme.ResourceHelper.getString(context, "user_get_indentify_code_again");
                    countdownText.setText(remainingSeconds + text);
                    timerHandler.removeMessages(100);
                    timerHandler.sendEmptyMessageDelayed(100,1000);
                }else {
                    getCodeButton.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so the handler stops updating the views of a destroyed activity.
        timerHandler.removeCallbacksAndMessages(null);
    }

    private void exitActivity() {
        finish();
        // An enter animation of 0 means none; only the exit slide plays.
        overridePendingTransition(0, getResources().getIdentifier("slide_right_out", "anim", getPackageName()));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event is passed to Tracker before normal dispatch; the return value comes
        // from the platform.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
