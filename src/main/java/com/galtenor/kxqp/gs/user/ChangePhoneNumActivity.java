/*
 * Lets the user confirm ownership of the phone number stored in the USERINFO preferences before
 * moving on to bind a new number. The user requests an SMS code through SmsCodeRequester, and
 * parseCodeResponse decrypts the reply. It saves the returned code and its receive time in the
 * MSG_INDENTIFY_CODE preferences, keyed by phone number, and starts a 60-second resend countdown
 * driven by countDownHandler. On confirm, verifyIdentifyCode compares the typed code with the
 * saved one, rejects codes older than 30 minutes, and opens BoundPhoneNumActivity. Clicks reach
 * singleClick through the numeric tags 0, 1 and 2 that initViews attaches to the back, get-code
 * and confirm views.
 */
package com.galtenor.kxqp.gs.user;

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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.util.ContentTransformer;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.gs.util.SmsCodeRequester;
import com.galtenor.kxqp.user.BoundPhoneNumActivity;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.util.ViewFinder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneNumActivity extends BaseActivity {

    private Context context;
    private View rootView;
    private ImageView backButton;
    private TextView oldPhoneNumberView;
    private EditText identifyCodeInput;
    private TextView getCodeButton;
    private TextView confirmButton;
    /**
     * Shows the seconds left before another code can be requested; it takes the place of
     * getCodeButton while the countdown runs.
     */
    private TextView countDownView;
    /**
     * Seconds left in the resend countdown, set to 60 by parseCodeResponse and decremented once
     * per tick by countDownHandler.
     */
    private int countDown;
    /**
     * Current number read from preferences; it is sent with code requests and suffixes the
     * MSG_CODE_ and MSG_TIME_ keys, so each number keeps its own cached code.
     */
    private String phoneNumber;
    SharedPreferences userInfoPrefs;
    private SharedPreferences codePrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // MODE_MULTI_PROCESS is requested only on API 11 and above, where the constant exists;
        // older devices fall back to MODE_PRIVATE.
        userInfoPrefs = getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        codePrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE",
                Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        // The layout is looked up by name; if that returns null, nothing is shown and initViews
        // never runs, so every view field stays null.
        rootView = SwipeResourceUtil.getLayout(context, "activity_modify_phone_num");
        if (rootView != null) {
            setContentView(rootView);
            applyStatusBarTheme();
            Log.d("ChangePhoneNumActivity", "!!!!!!!!!!");
            initViews();
        }
    }

    private void initViews() {
        ViewFinder finder = ViewFinder.getInstance(context);
        // Tag 0 is what singleClick switches on to treat this view as the back button.
        backButton = (ImageView) finder.findViewAndSetTag(rootView, "iv_back", 0);
        backButton.setOnClickListener(this);

        oldPhoneNumberView = (TextView) finder.findViewByName("old_phone_number", rootView);
        phoneNumber = PrefsHelper.getInstance().getString(userInfoPrefs, SpKeys.USER_PHONE);
        Log.d("ChangePhoneNumActivity", "num:" + phoneNumber);
        // Shows only the first three digits followed by eight asterisks.
        oldPhoneNumberView.setText(phoneNumber.substring(0, 3) + "********");

        identifyCodeInput = (EditText) finder.findViewByName("et_input_identify_code", rootView);
        // The confirm view gets its click listener only from this watcher, so it cannot be clicked
        // until something has been typed.
        identifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even spaces only, enables confirm; the trim and empty check
                // in verifyIdentifyCode catch whitespace-only input.
                if (TextUtils.isEmpty(s) && oldPhoneNumberView != null) {
                    confirmButton.setEnabled(false);
                    confirmButton.setOnClickListener(null);
                } else {
                    confirmButton.setEnabled(true);
                    confirmButton.setOnClickListener(ChangePhoneNumActivity.this);
                }
            }
        });
        // Tag 1 routes clicks to requestIdentifyCode, and tag 2 below routes the confirm view to
        // verifyIdentifyCode.
        getCodeButton = (TextView) finder.findViewAndSetTag(rootView, "tv_get_indentify_code", 1);
        getCodeButton.setOnClickListener(this);
        countDownView = (TextView) finder.findViewByName("tv_time_down", rootView);
        confirmButton = (TextView) finder.findViewAndSetTag(rootView, "identify_bound_new", 2);
    }

    @Override
    public void singleClick(View view) {
        // Tags are stored by findViewAndSetTag and parsed back to an int here.
        int tag = Integer.parseInt(view.getTag().toString());
        switch (tag) {
            case 0:
                hideKeyboard(backButton);
                exitActivity();
                break;
            case 1:
                requestIdentifyCode();
                break;
            case 2:
                verifyIdentifyCode();
                hideKeyboard(confirmButton);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in this order: network, empty input, expiry, then match, and each failure shows a
     * toast and stops. If no code was ever saved, sendTime is 0, so the expiry check is skipped
     * and any non-empty input fails against the empty cached code.
     */
    private void verifyIdentifyCode() {
        if (!GameUtil.getIntance().isNetworkConnected(context)) {
            String networkUnavailable = SwipeResourceUtil.getString(context, "network_unavailable");
            ToastUtil.showToast(context, networkUnavailable);
            return;
        }
        String code = identifyCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            String promptInput = SwipeResourceUtil.getString(context, "user_input_indentify_code");
            ToastUtil.showToast(context, promptInput);
            return;
        }
        String cacheCode = codePrefs.getString("MSG_CODE_" + phoneNumber, "");
        long sendTime = codePrefs.getLong("MSG_TIME_" + phoneNumber, 0);
        // Minutes since the code was received; codes older than 30 minutes are expired
        int diffTime = (int) ((System.currentTimeMillis() - sendTime) / (1000 * 60));
        Log.d("ChangePhoneNumActivity", "diffTime = " + diffTime);
        if (diffTime > 30 && sendTime != 0) {
            String promptCodeDie = SwipeResourceUtil.getString(context, "user_get_code_has_died");
            ToastUtil.showToast(context, promptCodeDie);
            return;
        }
        if (!TextUtils.equals(code, cacheCode)) {
            String promtCodeError = SwipeResourceUtil.getString(context, "user_get_code_error");
            ToastUtil.showToast(context, promtCodeError);
            return;
        }
        // On a match, the next screen opens with slide animations resolved by name, and this
        // activity closes.
        startActivity(new Intent(context, BoundPhoneNumActivity.class));
        int slideLeftIn = getResources().getIdentifier("slide_left_in", "anim", getPackageName());
        int slieLeftOut = getResources().getIdentifier("slide_left_out", "anim", getPackageName());
        overridePendingTransition(slideLeftIn, slieLeftOut);
        exitActivity();
    }

    /**
     * A null view is ignored; the keyboard is hidden using the view's window token.
     */
    private void hideKeyboard(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager immHide = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (immHide != null) {
            immHide.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * An empty stored number means no request is made. The reply arrives through the callback, and
     * only a non-empty result is parsed.
     */
    private void requestIdentifyCode() {
        SmsCodeRequester mAc = SmsCodeRequester.getInstance();
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        mAc.requestCode(phoneNumber, 2, new SmsCodeRequester.SmsCodeCallback() {
            @Override
            public void onSuccess(String cbResult) {
                Log.d("ChangePhoneNumActivity", "response = " + cbResult);
                if (!TextUtils.isEmpty(cbResult)) {
                    parseCodeResponse(cbResult);
                } else {
                    String promtFailed = SwipeResourceUtil.getString(context, "user_get_indentify_code_failed");
                    ToastUtil.showToast(context, promtFailed);
                    Log.d("ChangePhoneNumActivity", "response is null");
                }
            }

            @Override
            public void onFailure(String cbResult) {
                String msgFailed = SwipeResourceUtil.getString(context, "user_get_indentify_code_failed");
                Log.d("ChangePhoneNumActivity", "msgFailed = " + cbResult);
                ToastUtil.showToast(context, msgFailed);
            }

        });
    }

    /**
     * Decryption uses SpKeys.KEY_RESPONSE_DECRYPT; if it throws or yields nothing, the method logs
     * and returns without any toast. Status "1" with flag "0" means sent, and the code is cached
     * and the countdown starts. Flag "1" shows the limit toast, and any other flag is only logged.
     * A status other than "1" shows the failure toast.
     */
    private void parseCodeResponse(String response) {
        String data = null;
        try {
            data = ContentTransformer.decrypt(response, SpKeys.KEY_RESPONSE_DECRYPT, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ChangePhoneNumActivity", "exception = " + e.getMessage());
        }
        if (TextUtils.isEmpty(data)) {
            Log.d("ChangePhoneNumActivity", "data is empty");
            return;
        }
        try {
            JSONObject dataObj = new JSONObject(data);
            String status = dataObj.optString("status", "0");
            String flag = dataObj.optString("flag", "0");
            Log.d("ChangePhoneNumActivity", "status:" + status + "  flag:" + flag);
            if (TextUtils.equals(status, "1")) {
                String flagVal = dataObj.optString("flag", "0");
                if (TextUtils.equals(flagVal, "0")) {
                    String code = dataObj.optString("code");
                    if (!TextUtils.isEmpty(code)) {
                        Log.d("ChangePhoneNumActivity", "code received");
                        // The code and its time go in as two separate edits. Both share the
                        // phone-number suffix that verifyIdentifyCode reads back.
                        codePrefs.edit().putString("MSG_CODE_" + phoneNumber, code).apply();
                        codePrefs.edit().putLong("MSG_TIME_" + phoneNumber, System.currentTimeMillis()).apply();
                    } else {
                        Log.d("ChangePhoneNumActivity", "code is empty");
                    }
                    // The sent toast and countdown run even when the reply carried no code.
                    String promptSend = SwipeResourceUtil.getString(context, "user_get_code_has_send");
                    ToastUtil.showToast(context, promptSend);
                    if (getCodeButton != null && countDownView != null) {
                        getCodeButton.setVisibility(View.GONE);
                        countDownView.setVisibility(View.VISIBLE);
                        countDown = 60;
                        String time = SwipeResourceUtil.getString(context, "user_get_indentify_code_again");
                        countDownView.setText(countDown + time);
                        // Pending ticks are dropped first, so repeated successful requests do not
                        // make the countdown run twice as fast.
                        countDownHandler.removeMessages(100);
                        countDownHandler.sendEmptyMessageDelayed(100, 1000);
                    }
                } else if (TextUtils.equals(flagVal, "1")) {
                    String promtMaxRate = SwipeResourceUtil.getString(context, "user_get_code_reach_limit");
                    ToastUtil.showToast(context, promtMaxRate);
                } else {
                    Log.d("ChangePhoneNumActivity", "暂无处理");
                }
            } else {
                String promptFailed = SwipeResourceUtil.getString(context, "user_get_indentify_code_failed");
                ToastUtil.showToast(context, promptFailed);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("ChangePhoneNumActivity", "exception = " + e.getMessage());
            ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "user_get_indentify_code_failed"));
            // A malformed reply stops any running countdown and puts the get-code button back.
            countDownHandler.removeMessages(100);
            if (getCodeButton != null && countDownView != null) {
                getCodeButton.setVisibility(View.VISIBLE);
                countDownView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finishes first, then sets only an exit animation, with 0 meaning no enter animation.
     */
    private void exitActivity() {
        finish();
        overridePendingTransition(0, getResources().getIdentifier("slide_right_out", "anim", getPackageName()));
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are cleared so the handler does not touch views after the activity is
        // gone.
        countDownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // Ticks the resend countdown once per second
    Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if (getCodeButton != null && countDownView != null) {
                        // Worked through from 60: ticks show 59 down to 0, and the tick after 0
                        // restores the button, so the button comes back about 61 seconds after the
                        // code is sent.
                        if (countDown > 0) {
                            countDown--;
                            String time = SwipeResourceUtil.getString(context, "user_get_indentify_code_again");
                            countDownView.setText(countDown + time);
                            countDownHandler.removeMessages(100);
                            countDownHandler.sendEmptyMessageDelayed(100, 1000);
                        } else {
                            getCodeButton.setVisibility(View.VISIBLE);
                            countDownView.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    };
}
