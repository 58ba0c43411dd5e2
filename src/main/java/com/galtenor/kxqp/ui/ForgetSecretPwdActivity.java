/*
 * Recovers the app-lock password through an SMS code tied to a phone number. getPhoneNumber gates
 * both the request path and the submit path with empty, format and network checks.
 * requestVerifyCode asks SmsCodeRequester for a code, and handleResponse stores the returned code
 * and its send time in the "MSG_INDENTIFY_CODE" preferences under keys suffixed with the requested
 * phone. It then starts a once-per-second countdown driven by handler message 100. submitCode
 * compares the typed code with the one stored for the phone in the field, refuses codes older than
 * thirty minutes, then clears "lock_password" in "lock_app" and opens LockAppActivity.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.gs.util.SmsCodeRequester;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ViewFinder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回加密密码功能
 */
public class ForgetSecretPwdActivity extends Activity implements View.OnClickListener{
    private View layoutView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView nextStepTv;
    private ImageView backButton;
    private TextView getCodeTv;
    private TextView countdownTv;
    /**
     * Seconds left before the request link reappears; set to 60 in handleResponse and decremented
     * only by the handler.
     */
    private int countdown;//重新发送验证码的间隔时间
    private String phoneNumber;
    /**
     * Captured when the request is made, so the stored code is keyed by the number the code was
     * sent to, even if the field changes before the response arrives.
     */
    private String requestedPhone;//请求验证码时的手机号
    private SharedPreferences lockPrefs;
    private SharedPreferences msgPrefs;
    private Context context;
    private int layoutId = 0;
    private int from = 0;
    /**
     * Each message 100 decrements countdown, shows it and reschedules itself one second later;
     * removing pending messages first keeps a single tick chain. From 60, the first tick shows 59
     * and the tick at 1 shows 0. The next tick finds 0 and swaps the countdown back for the
     * request link, about 61 seconds after sending.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 100){
                if(getCodeTv != null && countdownTv != null){
                    if(countdown > 0){
                        countdown --;
                        String againStr = ResourceHelper.getString(context,"user_get_indentify_code_again");
                        countdownTv.setText(countdown + againStr);
                        handler.removeMessages(100);
                        //延时一秒发送
                        handler.sendEmptyMessageDelayed(100, 1000);
                    }else{
                        getCodeTv.setVisibility(View.VISIBLE);
                        countdownTv.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        layoutView = ResourceHelper.getLayout(ForgetSecretPwdActivity.this, "activity_get_back_secret_pwd");
        // initViews runs only when the layout was found. getPhoneNumber returns null when
        // phoneEdit is missing, which stops both the request path and the submit path.
        if(layoutView != null){
            setContentView(layoutView);
            initViews();
        }
        // No listener set in initViews can run before onCreate returns, so opening the preferences
        // here still has them ready before any use.
        msgPrefs = getSharedPreferences("MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        from = getIntent().getIntExtra("from", 0);
        lockPrefs = getSharedPreferences("lock_app", (Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS));
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        ViewFinder finder = ViewFinder.getInstance(context);
        //返回
        backButton = (ImageView) finder.findViewByNameAndSetTag(layoutView, "iv_back", 0);
        backButton.setOnClickListener(this);
        //手机号码
        phoneEdit = (EditText) finder.findViewByName("et_input_phone_number", layoutView);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the phone field also clears the typed code, since a code only matches
                // the number it was stored under.
                if(TextUtils.isEmpty(s) && codeEdit != null){
                    codeEdit.setText("");
                }
            }
        });
        //验证码
        codeEdit = (EditText) finder.findViewByName("et_input_identify_code", layoutView);
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Go on the soft keyboard submits exactly like the next-step button. Returning
                // true consumes the action; any other action falls through to default handling.
                if(actionId == EditorInfo.IME_ACTION_GO){//软键盘上的“前往”
                    submitCode();
                    return true;
                }
                return false;
            }
        });
        //获取验证码
        getCodeTv = (TextView) finder.findViewByNameAndSetTag(layoutView,"tv_get_indentify_code",1);
        getCodeTv.setOnClickListener(this);
        //倒计时
        countdownTv = (TextView) finder.findViewByName("tv_time_down", layoutView);
        //下一步
        nextStepTv = (TextView) finder.findViewByNameAndSetTag(layoutView,"tv_next_step",2);
        nextStepTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Every view using this listener must carry a tag whose string is an integer, or parseInt
        // throws NumberFormatException.
        int tag = Integer.parseInt(v.getTag().toString());
        switch (tag){
            case 0:// 返回
                hideKeyboard(backButton);
                closeWithAnim();
                break;
            case 1:// 获取验证码
                requestVerifyCode();
                break;
            case 2:// 下一步
                submitCode();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void requestVerifyCode(){
        final SmsCodeRequester userManager = SmsCodeRequester.getInstance();
        // getPhoneNumber has already shown a toast when it returns null, so a silent return is
        // enough here.
        final String phone = getPhoneNumber(userManager);
        if(TextUtils.isEmpty(phone)){
            return;
        }
        userManager.requestCode(phone,2,
                new SmsCodeRequester.SmsCodeCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d("GetBackPwdActivity", "response received");
                        // An empty success body is treated like a failure and shows the same
                        // toast.
                        if(!TextUtils.isEmpty(response)){
                            // Set before handleResponse, which uses it to build the preference
                            // keys.
                            requestedPhone = phone;
                            handleResponse(response);
                        }else{
                            String msgFailed = ResourceHelper.getString(context,"user_get_indentify_code_failed");
                            ToastUtil.showToast(context,msgFailed);
                            Log.d("GetBackPwdActivity", "response is null");
                        }
                    }

                    @Override
                    public void onFailure(String response) {
                        String msgFailed = ResourceHelper.getString(context,"user_get_indentify_code_failed");
                        Log.d("GetBackPwdActivity", "msgFailed = " + response);
                        ToastUtil.showToast(context,msgFailed);
                    }
                });
    }

    /**
     * 处理返回的验证码数据
     */
    private void handleResponse(String response){
        if(!TextUtils.isEmpty(response)){
            try {
                JSONObject object = new JSONObject(response);
                // Only status "1" counts as accepted; a missing status defaults to "0" and shows
                // the failure toast. Within an accepted response, flag 0 means sent, 1 the send
                // limit, 2 an unbound number, and any other value only logs.
                if(TextUtils.equals(object.optString("status", "0"),"1")){
                    String flag = object.optString("flag", "0");
                    if(TextUtils.equals(flag,"0")){//成功发送短信给用户
                        String code = object.optString("code");
                        if(!TextUtils.isEmpty(code)){
                            // Keys are "MSG_CODE_" and "MSG_TIME_" plus the phone, so codes for
                            // different numbers never overwrite each other; each editor applies
                            // asynchronously.
                            msgPrefs.edit().putString("MSG_CODE_" + requestedPhone, code).apply();
                            msgPrefs.edit().putLong("MSG_TIME_" + requestedPhone, System.currentTimeMillis()).apply();
                        }else{
                            Log.d("GetBackPwdActivity", "code is empty");
                        }
                        //验证码已发送
                        String sendStr = ResourceHelper.getString(context,"user_get_code_has_send");
                        ToastUtil.showToast(context,sendStr);
                        //更新界面
                        if(getCodeTv != null && countdownTv != null){
                            getCodeTv.setVisibility(View.GONE);
                            countdownTv.setVisibility(View.VISIBLE);
                            // Resetting to 60 and clearing pending ticks restarts the countdown
                            // from the top if a new response arrives while one is already running.
                            countdown = 60;
                            String againStr = ResourceHelper.getString(context,"user_get_indentify_code_again");
                            countdownTv.setText(countdown + againStr);
                            handler.removeMessages(100);
                            handler.sendEmptyMessageDelayed(100, 1000);
                        }
                    }else if(TextUtils.equals(flag,"1")){//发送短信达到上限
                        String reachLimitStr = ResourceHelper.getString(context,"user_get_code_reach_limit");
                        ToastUtil.showToast(context,reachLimitStr);
                    }else if(TextUtils.equals(flag,"2")){//用户手机号未绑定
                        String unBindStr = ResourceHelper.getString(context,"user_phone_num_un_bound");
                        ToastUtil.showToast(context,unBindStr);
                    }else{
                        Log.d("GetBackPwdActivity", "暂无处理");
                    }
                }else{
                    String msgFailed = ResourceHelper.getString(context,"user_get_indentify_code_failed");
                    ToastUtil.showToast(context,msgFailed);
                }
            } catch (JSONException e) {
                // Malformed JSON only logs; no toast is shown and the countdown does not start.
                e.printStackTrace();
                Log.d("GetBackPwdActivity", "exception = " + e.getMessage());
            }
        }else{
            Log.d("GetBackPwdActivity", "data is empty");
        }
    }

    /**
     * 提交验证码(下一步)
     */
    private void submitCode() {
        final SmsCodeRequester userManager = SmsCodeRequester.getInstance();
        phoneNumber = getPhoneNumber(userManager);
        if(TextUtils.isEmpty(phoneNumber)){
            return;
        }
        // An empty code after trimming is rejected before any stored value is read.
        String inputCode = codeEdit.getText().toString().trim();
        if(TextUtils.isEmpty(inputCode)){
            String inputCodeStr = ResourceHelper.getString(context,"user_input_indentify_code");
            ToastUtil.showToast(context,inputCodeStr);
            return;
        }
        // Looks up by the trimmed field text, which equals phoneNumber. A number never sent a code
        // gives an empty realCode and a send time of 0.
        String realCode = msgPrefs.getString("MSG_CODE_" + phoneEdit.getText().toString().trim(), "");
        long sendMsgTime = msgPrefs.getLong("MSG_TIME_" + phoneEdit.getText().toString().trim(), 0);
        // Whole minutes since sending, truncated: 1,860,000 ms is 31 and is rejected, while 30
        // minutes 59 seconds truncates to 30 and passes. A send time of 0 skips this check, and
        // the empty realCode then fails the comparison below.
        int diffTime = (int)((System.currentTimeMillis() - sendMsgTime) / (1000 * 60));
        Log.d("GetBackPwdActivity","diffTime = " + diffTime);
        if((diffTime > 30) && sendMsgTime != 0){//验证码已失效
            String diedStr = ResourceHelper.getString(context,"user_get_code_has_died");
            ToastUtil.showToast(context,diedStr);
            return;
        }
        // Exact, case-sensitive comparison of the trimmed input with the stored code.
        if(!TextUtils.equals(inputCode,realCode)){//验证码输入有误
            String wrongStr = ResourceHelper.getString(context,"user_get_code_error");
            ToastUtil.showToast(context,wrongStr);
            return;
        }
        hideKeyboard(codeEdit);
        // The incoming extras are copied and "from" is put afterwards, so the value kept by
        // onCreate or onNewIntent wins over any copied one.
        lockPrefs.edit().putString("lock_password","").apply();
        Intent intent = new Intent(this, LockAppActivity.class);
        Bundle extra = getIntent().getExtras();
        if(extra != null) {
            intent.putExtras(extra);
        }
        intent.putExtra("from", from);
        startActivity(intent);
        closeWithAnim();
    }

    /**
     * 获取手机号
     */
    private String getPhoneNumber(SmsCodeRequester userManager){
        // Checks run in order (empty, format, network), each showing its own toast and returning
        // null, so at most one message appears per attempt. The network check also applies to
        // submitCode, although the code comparison itself uses only stored preferences.
        if(phoneEdit != null){
            String phoneNumber = phoneEdit.getText().toString().trim();
            if(TextUtils.isEmpty(phoneNumber)){
                String msgEmpty = ResourceHelper.getString(context,"user_input_phone_number");
                ToastUtil.showToast(context,msgEmpty);
                return null;
            }
            if(!userManager.isPhoneValid(phoneNumber)){
                String wrong = ResourceHelper.getString(context,"user_input_legal_phone_number");
                ToastUtil.showToast(context,wrong);
                return null;
            }
            if(!GameUtil.getIntance().isNetworkConnected(context)){
                String unavailable = ResourceHelper.getString(context,"network_unavailable");
                ToastUtil.showToast(context,unavailable);
                return null;
            }
            return phoneNumber;
        }
        Log.d("GetBackPwdActivity","获取不到控件");
        return null;
    }

    /**
     * 退出activity
     */
    private void closeWithAnim(){
        finish();
        // overridePendingTransition follows finish so it applies to this exit, with no enter
        // animation. An anim name that is not found yields id 0, meaning no animation.
        int leftOutAnim = getResources().getIdentifier("slide_right_out", "anim", getPackageName());
        overridePendingTransition(0, leftOutAnim);
    }

    @Override
    public void onBackPressed() {
        // The back key uses the same slide-out exit as the back button.
        closeWithAnim();
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard(View containerView) {
        // A null view is ignored, since there is no window token to hide the keyboard from.
        if (null == containerView) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager) {
            inputMethodManager.hideSoftInputFromWindow(containerView.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != handler) {
            // Removing all callbacks and messages stops the countdown, so no tick touches the
            // views after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null) {
            // Only "from" is refreshed; the typed phone and code are kept.
            from = intent.getIntExtra("from", 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes every touch to the analytics tracker before normal dispatch.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
