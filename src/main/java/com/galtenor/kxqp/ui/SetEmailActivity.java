/*
 * Runs a two-step phone verification screen: step one asks a yes/no question, and yes reveals step
 * two with phone and code inputs. Requesting a code validates the number, starts a 60-second
 * countdown on countdownHandler that hides the request button, and asks SmsCodeRequester for a
 * code. handleResponse parses the JSON reply and stores the code and its time in the
 * MSG_INDENTIFY_CODE preferences, keyed by phone number. Verifying compares the typed code with
 * the stored one and rejects it when it is more than 30 minutes old. On success it opens the
 * activity named by the targetActivity extra and then closes. Clicks are routed by each view's
 * string tag, not its id.
 */
package com.galtenor.kxqp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.swipe.SwipeTheme;
import com.galtenor.kxqp.gs.util.SmsCodeRequester;
import com.galtenor.kxqp.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SetEmailActivity extends Activity implements View.OnClickListener{
    private SharedPreferences prefs;
    private RelativeLayout step1Layout;
    private TextView nextStepButton;
    private LinearLayout step2Layout;
    private TextView noButton;
    private TextView  yesButton;
    private ImageView backButton;
    private Context context;
    private final String TAG = "SetEmailActivity";
    private TextView titleText;
    private EditText phoneInput;	    //用户输入的手机号
    private EditText passwordInput;    //用户输入的验证码
    private TextView countdownText;    //倒计时显示
    private TextView getCodeButton;    //发送验证码用

    /**
     * Seconds left before the request button returns: set to 60 on a request, decremented once per
     * message 100, and forced to 0 by resetCountdown.
     */
    private int remainingSeconds;     //剩余读秒数

    /**
     * Holds only the most recent id lookup; every lookup overwrites it.
     */
    private int lastResId = 0;

    /**
     * Number captured when the request was sent; handleResponse stores the code under it, so
     * editing the input afterwards does not change the key.
     */
    private String requestedPhoneNumber;   //请求验证码时的手机号

    @SuppressLint("HandlerLeak")
	Handler countdownHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 100 is one countdown tick. While seconds remain, it decrements and shows,
            // for example, 59 followed by the retry text, then schedules the next tick one second
            // later. At 0 it swaps the countdown text back to the request button.
            if (msg.what == 100) {
                if (getCodeButton != null && countdownText != null) {
                    if (remainingSeconds > 0) {
                        remainingSeconds--;
                        String string = SwipeTheme.ResourceHelper.getString(context, "user_get_indentify_code_again");
                        countdownText.setText(remainingSeconds + string);
                        // Clearing pending ticks before posting keeps exactly one tick queued, so
                        // the countdown never runs faster than once per second.
                        countdownHandler.removeMessages(100);
                        countdownHandler.sendEmptyMessageDelayed(100,1000);
                    } else {
                        getCodeButton.setVisibility(View.VISIBLE);
                        countdownText.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    @SuppressLint("ResourceType") 
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int resourceIdentifier = getResources().getIdentifier("activity_lock_email", "layout", getPackageName());
        lastResId = resourceIdentifier;
        if (resourceIdentifier > 0) {
            // The layout is applied only when its name resolves to an id.
            setContentView(resourceIdentifier);
        }

        context = this;
        // This is the same file that handleResponse writes codes into and verifyCode reads from;
        // multi-process mode on API 11 and above rereads values written by other processes.
        prefs = getSharedPreferences("MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS);
        initViews();
    }

    private void initViews() {

        // The tags set here are the keys onClick matches on; step one starts visible and step two
        // hidden.
        lastResId = getResources().getIdentifier("step1Layout", "id",getPackageName());
        step1Layout = ((RelativeLayout) findViewById(lastResId));
        step1Layout.setVisibility(View.VISIBLE);
        lastResId = getResources().getIdentifier("step2Layout", "id",getPackageName());
        step2Layout = ((LinearLayout) findViewById(lastResId));
        step2Layout.setVisibility(View.GONE);
        lastResId = getResources().getIdentifier("btn_no", "id",getPackageName());
        noButton = ((TextView) findViewById(lastResId));
        noButton.setTag("LockAppActivity_no");
        noButton.setOnClickListener(this);
        lastResId = getResources().getIdentifier("btn_yes", "id",getPackageName());
        yesButton = ((TextView) findViewById(lastResId));
        yesButton.setTag("LockAppActivity_yes");
        yesButton.setOnClickListener(this);

        lastResId = getResources().getIdentifier("ib_back", "id",getPackageName());
        backButton = ((ImageView) findViewById(lastResId));
        backButton.setOnClickListener(this);
        backButton.setTag("LockAppActivity_back");

        lastResId = getResources().getIdentifier("title", "id",getPackageName());
        titleText = ((TextView) findViewById(lastResId));
        lastResId = getResources().getIdentifier("et_input_phone_number", "id",getPackageName());
        phoneInput = (EditText) findViewById(lastResId);

        lastResId = getResources().getIdentifier("et_set_password", "id",getPackageName());
        passwordInput = (EditText) findViewById(lastResId);

        lastResId = getResources().getIdentifier("tv_time_down", "id",getPackageName());
        countdownText = (TextView) findViewById(lastResId);

        lastResId = getResources().getIdentifier("tv_next_step", "id",getPackageName());
        nextStepButton = (TextView) findViewById(lastResId);
        nextStepButton.setTag("LockAppActivity_emit");
        nextStepButton.setOnClickListener(this);

        lastResId = getResources().getIdentifier("tv_get_indentify_code", "id",getPackageName());
        getCodeButton = (TextView) findViewById(lastResId);
        getCodeButton.setTag("LockAppActivity_indentify");
        getCodeButton .setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {

    	Tracker.onClick(v);
    	
        if ("LockAppActivity_yes".equals(v.getTag())){
            // Moving to step two swaps the layouts and retitles the screen with the
            // identify_phone_number string.
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.VISIBLE);
            int identify_phone_current = getResources().getIdentifier("identify_phone_number","string", getPackageName());
            titleText.setText(getResources().getString(identify_phone_current));
        }else if ("LockAppActivity_no".equals(v.getTag())){
            closePage();
        }else if ("LockAppActivity_back".equals(v.getTag())){
            //隐藏软键盘并关闭页面
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(android.os.Build.VERSION.SDK_INT >= 3){
                im.hideSoftInputFromWindow(v.getWindowToken(),0);
            }
            // The keyboard is hidden here and again by closePage through the phone input.
            closePage();
    	}else if("LockAppActivity_indentify".equals(v.getTag())){
            //发送验证码
            sendIdentifyCode();
        }else if("LockAppActivity_emit".equals(v.getTag())){
            //检验验证码是否正确
            verifyCode();
        }
    }

    /**
     * 验证码
     */
    private void verifyCode() {
        //检查手机是否合乎规则
        String phoneNumber = getPhoneNumber(SmsCodeRequester.getInstance());
        // Verification reuses the send-time checks, so even this local comparison needs a valid
        // number and a network connection.
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        //检查用户输入验证码是否为空
        if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
            String get = SwipeTheme.ResourceHelper.getString(context, "user_input_indentify_code");
            ToastUtil.showToast(context, get);
            return;
        }

        String identifyCode = passwordInput.getText().toString().trim();

        // Code and time are read under the number currently typed; a number with nothing stored
        // yields the defaults "" and 0.
        String localStoredCode = prefs.getString("MSG_CODE_" + phoneInput.getText().toString().trim(), "");
        long storedTime = prefs.getLong("MSG_TIME_" + phoneInput.getText().toString().trim(), 0);
        //计算两次的时差 ,单位：分钟
        int diffTime = (int) ((System.currentTimeMillis() - storedTime)/(1000 * 60));
        Log.d(TAG, "diffTime = -------diffTime:" + diffTime);
        //有效期为30分钟
        if (diffTime > 30 && storedTime != 0) {
            //错误提示
            String get = SwipeTheme.ResourceHelper.getString(context, "user_get_code_has_died");
            ToastUtil.showToast(context, get);
            return;
        }
        //验证码不匹配
        if (!TextUtils.equals(identifyCode, localStoredCode)) {
            //错误提示
            String get = SwipeTheme.ResourceHelper.getString(context, "user_get_code_error");
            ToastUtil.showToast(context, get);
            return;
        }

        //验证通过，跳转到目标页面（如有）并关闭当前页面
        Intent lockedIntent = new Intent();
        // Without extras or a targetActivity entry, a successful check only closes the page.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String targetPage = null;
            targetPage = bundle.getString("targetActivity" , null);
            if(targetPage != null){
                // targetActivity is a class name resolved inside this app's own package.
                lockedIntent.setComponent(new ComponentName(getPackageName(), targetPage));
                lockedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(lockedIntent);
            }
        }
    	closePage();
    }

    /**
     * 发送短信
     */
    private void sendIdentifyCode() {

        SmsCodeRequester manager = SmsCodeRequester.getInstance();

        String phoneNumber = getPhoneNumber(manager);
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        // The countdown starts before the server answers; the failure paths below call
        // resetCountdown to bring the button back early.
        if (getCodeButton != null && countdownText != null ) {
            //消除点击获取验证码按钮显示
            getCodeButton.setVisibility(View.GONE);
            countdownText.setVisibility(View.VISIBLE);
            remainingSeconds = 60;
            String get_indentify = SwipeTheme.ResourceHelper.getString(context, "user_get_indentify_code_again");
            countdownText.setText(remainingSeconds + get_indentify);
            countdownHandler.removeMessages(100);
            countdownHandler.sendEmptyMessageDelayed(100,1000);
        }

        requestedPhoneNumber = phoneNumber;
        manager.requestCode(phoneNumber,2,new SmsCodeRequester.SmsCodeCallback() {
            @Override
            public void onSuccess(String msgResult) {
                Log.d(TAG,"response = " + msgResult);
                // An empty body is treated like a failure, with the failed toast and an immediate
                // button reset.
                if (!TextUtils.isEmpty(msgResult)) {
                    handleResponse(msgResult);
                }else {
                    String get = SwipeTheme.ResourceHelper.getString(context, "user_get_indentify_code_failed");
                    ToastUtil.showToast(context, get);
                    resetCountdown();
                    Log.d(TAG,"response is null");
                }
            }

            @Override
            public void onFailure(String msgFailed) {
                //错误提示
                String get = SwipeTheme.ResourceHelper.getString(context, "user_get_indentify_code_failed");
                Log.d(TAG, "msgFailed = " + msgFailed);
                ToastUtil.showToast(context, get);
                resetCountdown();
            }
        });


    }

    //获取输入的手机号
    private String getPhoneNumber(SmsCodeRequester manager){

        // Returns null after a toast for an empty number, a number rejected by isPhoneValid, or no
        // network; callers stop on null. A missing phoneInput only logs.
        if (phoneInput != null) {
            String phoneNumber = phoneInput.getText().toString().trim();
            //检查手机号是为空
            if (TextUtils.isEmpty(phoneNumber)) {
                String get = SwipeTheme.ResourceHelper.getString(context, "user_input_phone_number");
                ToastUtil.showToast(context, get);
                return null;
            }
            //判断手机号格式是否正确
            if(!manager.isPhoneValid(phoneNumber)) {
                //错误提示
                String get = SwipeTheme.ResourceHelper.getString(context, "user_input_legal_phone_number");
                ToastUtil.showToast(context, get);
                return null;
            }
            //判断网络是否正好
            if (!GameUtil.getIntance().isNetworkConnected(context)) {
                String get = SwipeTheme.ResourceHelper.getString(context, "network_unavailable");
                ToastUtil.showToast(context, get);
                return null;
            }

            return phoneNumber;
        } else {
            Log.d(TAG,"获取不到控件");
            return null;
        }
    }

    private void handleResponse(String response) {
        // The reply is a JSON object. Status "1" means the request succeeded, and flag "0" then
        // carries the code, while "1" (limit reached) and "2" only show a toast and leave the
        // countdown running. A missing status defaults to "0", so it counts as a failure and
        // resets the countdown, as does a parse error.
        if (!TextUtils.isEmpty(response)) {

            try {
                JSONObject mResultObject = new JSONObject(response);
                String status = mResultObject.optString("status","0"); //请求状态，成功还是失败
                Log.d(TAG,"status = " + status);
                if(TextUtils.equals(status, "1")) {
                    //请求成功
                    String flag = mResultObject.optString("flag", "0");//请求结果标签，表示成功后的返回结果
                    Log.d(TAG,"flag = " + flag);
                    if (TextUtils.equals(flag, "0")) {
                        String code =  mResultObject.optString("code"); //验证码

                        Log.i(TAG, "handleMsgData: ----------------code received");
                        //判断验证码是否为空
                        if (!TextUtils.isEmpty(code)) {
                            //验证码获取成功，保存验证码及获取时间
                            prefs.edit().putString("MSG_CODE_" + requestedPhoneNumber, code).apply();
                            prefs.edit().putLong("MSG_TIME_" + requestedPhoneNumber, System.currentTimeMillis()).apply();
                            // 验证码发送成功后显示的提示信息
                            String get = SwipeTheme.ResourceHelper.getString(context, "user_get_code_has_send");
                            ToastUtil.showToast(context, get);
                        } else {
                            // An empty code only logs, so the countdown keeps running with nothing
                            // stored.
                            Log.d(TAG,"code is empty");
                        }
                    } else if (TextUtils.equals(flag,"1")){
                        //验证码获取上限
                        String get = SwipeTheme.ResourceHelper.getString(context, "user_get_code_reach_limit");
                        ToastUtil.showToast(context, get);
                    } else if (TextUtils.equals(flag,"2")) {
                        String get = SwipeTheme.ResourceHelper.getString(context, "has_register");
                        ToastUtil.showToast(context, get);
                    } else {
                        Log.d(TAG,"暂无处理");
                    }

                } else {
                    //请求失败
                    String get = SwipeTheme.ResourceHelper.getString(context, "user_get_indentify_code_failed");
                    ToastUtil.showToast(context, get);
                    resetCountdown();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG,"exception = " + e.getMessage());
                String get = SwipeTheme.ResourceHelper.getString(context, "user_get_indentify_code_failed");
                ToastUtil.showToast(context, get);
                resetCountdown();

            }

        } else {
            Log.d(TAG,"data is empty");
        }
    }

    //恢复获取验证码按钮
    private void resetCountdown() {
        // Removing pending ticks before zeroing the count stops the countdown at once rather than
        // on the next tick.
        countdownHandler.removeMessages(100);
        remainingSeconds = 0;
        if (getCodeButton != null && countdownText != null) {
            getCodeButton.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    	// Runs after the default back handling so the keyboard is hidden and the slide-right
    	// transition is applied.
    	closePage();
    }
    
    private void closePage(){
		if (phoneInput != null) {
			hideKeyboard(phoneInput);
		}
		finish();
		int out = getResources().getIdentifier("slide_right_out", "anim", getPackageName());
		int in = getResources().getIdentifier("slide_right_in", "anim", getPackageName());
		// overridePendingTransition comes after finish so the animation applies to this exit; an
		// anim name that does not resolve gives 0.
		overridePendingTransition(in, out);
    } 
    
    private void hideKeyboard(View editText) {
		if (editText == null) {
			return;
		}

		InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMgr != null) {
			inputMgr.hideSoftInputFromWindow(editText.getWindowToken(),
					0);
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops any queued tick so the handler no longer updates views after the activity is gone.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Tracker.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
