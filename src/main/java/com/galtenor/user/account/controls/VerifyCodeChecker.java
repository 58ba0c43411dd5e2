/*
 * A phone verification-code input control. The get-code click checks that a number is set and
 * valid and that the network is up, then disables the inputs and hands the request to a
 * VerifyCodeSender. The sender reports back through onCodeSent or one of the failure callbacks,
 * each of which re-enables the inputs. On success the returned message and send time go into a
 * SharedPreferences file keyed by phone number. A main-thread Handler then ticks once a second,
 * hiding the get-code control and showing the seconds left of a 60 second wait computed from that
 * stored time. getVerifyCodeStatus judges the typed code locally from its format and the age of
 * the saved send time, while checkVerifyCode asks the account API.
 */
package com.galtenor.user.account.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.user.account.R;
import com.galtenor.user.account.api.AccountApi;
import com.galtenor.user.account.binding.NetworkUtils;
import com.galtenor.user.account.binding.PhoneNumberValidator;
import com.galtenor.user.account.controls.sms.VerifyCodeSender;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import java.util.Locale;

public class VerifyCodeChecker extends FrameLayout {

    private EditText verifyCodeEdit;
    private EditText inviteCodeEdit;
    private TextView getCodeView;
    private TextView countdownView;
    private View inviteCodeLine;
    private SharedPreferences prefs;
    private String countdownFormat;
    /**
     * Performs the request; while it is null, a click that passes every check does nothing.
     */
    private VerifyCodeSender processor;
    /**
     * Current number; the countdown tick and getVerifyCodeStatus read the stored values under this
     * number.
     */
    private String phoneNum;
    // The number the last get-code click asked a code for; the answer is stored under it.
    private String requestedPhoneNum;

    private CountDownListener countDownListener;

    /**
     * Applied by updateInviteCodeVisibility; false hides both the invite field and the line under
     * it.
     */
    boolean showInviteCode = false;

    /**
     * True from the first tick that shows the countdown until onCountDownFinished, so the start
     * and finish callbacks fire once per countdown.
     */
    boolean counting = false;

    private VerifyCodeChangeListener codeChangeListener;

    // Ticks once per second while the 60 second resend countdown runs
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 92317) {
                // With no saved time this reads 0, so the elapsed time is far beyond 60 seconds
                // and the first tick goes straight to the finish branch.
                long msgTime = prefs.getLong("MSG_TIME_" + phoneNum, 0);
                int subTime = (int) ((System.currentTimeMillis() - msgTime)/1000);
                // A code sent 12 s ago gives subTime 12 and leftTime 48; at 60 s or more, or with
                // a saved time in the future (negative subTime), the countdown ends.
                int leftTime = 60 - subTime;
                if (subTime < 0 || leftTime <= 0) {
                    onCountDownFinished();
                } else {
                    getCodeView.setVisibility(GONE);
                    // Only the first tick of a countdown finds the tip hidden, so the start
                    // callback is not repeated every second.
                    if (countdownView.getVisibility() != VISIBLE) {
                        countdownView.setVisibility(VISIBLE);
                        counting = true;
                        if (countDownListener != null) {
                            countDownListener.onCountDownStart();
                        }
                    }
                    countdownView.setText(String.format(Locale.getDefault(), countdownFormat, leftTime));

                    // The tick reschedules itself; the chain stops when a tick reaches the finish
                    // branch or when stopCountDown or onCountDownFinished removes the pending
                    // message.
                    sendEmptyMessageDelayed(92317,1000);
                }

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Passes the whole trimmed-or-not text after every edit, including edits made through
     * setVerifyCode.
     */
    final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (codeChangeListener != null) {
                codeChangeListener.onVerifyCodeChanged(s.toString());
            }
        }
    };

    /**
     * The checks run in order, and the first one that fails shows its toast and stops the click.
     */
    final OnClickListener getCodeClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Tracker.onClick(view);
            // The click event is uploaded before validation, so rejected taps are counted too.
            BiEventClick biEventClick = new BiEventClick();
            biEventClick.current_page = "验证手机号页面";
            biEventClick.page_type = "主页";
            biEventClick.button_name = "获取验证码";
            BiEventUploader.getInstance().uploadClickEvent(biEventClick);

            if (TextUtils.isEmpty(phoneNum)) {
                Toast.makeText(getContext(), R.string.account_user_input_phone_number, Toast.LENGTH_SHORT).show();
            } else if (!PhoneNumberValidator.isValidPhoneNumber(phoneNum)) {
                Toast.makeText(getContext(), R.string.account_user_input_legal_phone_number, Toast.LENGTH_SHORT).show();
            } else if (!NetworkUtils.isNetworkConnected(getContext())) {
                Toast.makeText(getContext(), R.string.account_network_unavailable, Toast.LENGTH_SHORT).show();
            } else if (processor != null) {
                // The inputs stay disabled until the sender calls onCodeSent or a failure method,
                // or until resetGetCodeState is called.
                disableInputs();
                // Recording the number before sending means a number change during the request
                // does not move where the answer is saved.
                requestedPhoneNum = phoneNum;
                processor.sendVerifyCode(phoneNum, VerifyCodeChecker.this);
            }
        }
    };

    public VerifyCodeChecker(Context context) {
        this(context, null);
    }

    public VerifyCodeChecker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeChecker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // loadAttributes assigns prefs and countdownFormat before any setPhoneNum it triggers,
        // because the tick posted by that call reads both.
        initViews();
        loadAttributes(attrs);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.account_layout_login_verify_code, this);

        verifyCodeEdit = this.findViewById(R.id.edt_verify_code);
        getCodeView = this.findViewById(R.id.tv_get_code);
        countdownView = this.findViewById(R.id.tv_countdown);
        verifyCodeEdit.addTextChangedListener(textWatcher);

        getCodeView.setOnClickListener(getCodeClickListener);

        inviteCodeEdit = this.findViewById(R.id.edt_invite_code);
        inviteCodeLine = this.findViewById(R.id.line_below_invite_code);

        // Runs after both invite views are looked up; updateInviteCodeVisibility returns early if
        // either is missing from the layout.
        updateInviteCodeVisibility();
    }

    private void loadAttributes(AttributeSet attrs) {

        prefs = getContext().getSharedPreferences("MSG_IDENTIFY_CODE", Context.MODE_PRIVATE);
        countdownFormat = getContext().getString(R.string.account_login_verify_code_get_after);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.VerifyCodeChecker);
        String phoneNum = ta.getString(R.styleable.VerifyCodeChecker_phoneNum);
        // A non-empty phoneNum layout attribute behaves like calling setPhoneNum, so it also posts
        // a tick.
        if (!TextUtils.isEmpty(phoneNum)) {
            setPhoneNum(phoneNum);
        }
        ta.recycle();
    }

    public String getVerifyCode() {
        return verifyCodeEdit.getText().toString().trim();
    }

    public String getInviteCode() {
        return inviteCodeEdit.getText().toString().trim();
    }

    /**
     * 检查验证码可靠性
     * <p>return 1 尚未获取验证码
     * <p>return 2 请输入验证码
     * <p>return 3 验证码格式错误
     * <p>return 5 验证码已过期
     * <p>return 99 验证码可用
     * @return 可用性代码
     */
    public int getVerifyCodeStatus() {
        String verifyCode = verifyCodeEdit.getText().toString().trim();
        Pair<String, Long> pair = getValuesInSp();
        // The checks run in order and the first match returns; a missing entry (empty code or time
        // 0) gives 1 before the typed text is looked at.
        if (TextUtils.isEmpty(pair.first) || pair.second == 0) {
            return 1;//尚未获取验证码
        } else if (TextUtils.isEmpty(verifyCode)) {
            return 2;//请输入验证码
        } else if (!PhoneNumberValidator.isValidVerifyCode(verifyCode)) {
            return 3;//验证码错误
        } else {
            // Integer division floors to whole minutes: 30 min 59 s gives 30, which still returns
            // 99, while 31 min gives 31 and returns 5.
            long subTime = (System.currentTimeMillis() - pair.second) / 1000 / 60;
            if (subTime > 30) {
                return 5;//验证码已过期
            }
        }
        return 99;
    }

    public void stopCountDown() {
        // Unlike onCountDownFinished, this drops pending ticks without showing the get-code
        // control again or notifying the listener.
        handler.removeMessages(92317);
    }

    public void onCountDownFinished() {
        getCodeView.setVisibility(VISIBLE);
        countdownView.setVisibility(GONE);
        handler.removeMessages(92317);
        // The counting flag makes the finish callback fire only after a start was reported, and
        // only once per countdown.
        if (counting) {
            counting = false;
            if (countDownListener != null) {
                countDownListener.onCountDownFinish();
            }
        }
    }

    public void setVerifyCode(CharSequence text) {
        verifyCodeEdit.setText(text);
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
        // The immediate tick resumes the countdown when this number was sent a code less than 60 s
        // ago, and otherwise shows the get-code control.
        handler.sendEmptyMessage(92317);
    }

    public void setShowInviteCode(boolean show) {
        showInviteCode = show;
        updateInviteCodeVisibility();
    }

    private void disableInputs() {
        verifyCodeEdit.setEnabled(false);
        getCodeView.setEnabled(false);
    }

    private void enableInputs() {
        verifyCodeEdit.setEnabled(true);
        getCodeView.setEnabled(true);
    }

    private void updateInviteCodeVisibility() {
        if (inviteCodeEdit == null || inviteCodeLine == null) {
            return;
        }
        if (showInviteCode) {
            inviteCodeEdit.setVisibility(VISIBLE);
            inviteCodeLine.setVisibility(VISIBLE);
        } else {
            inviteCodeEdit.setVisibility(GONE);
            inviteCodeLine.setVisibility(GONE);
        }
    }

    private void saveCodeToPrefs(Pair<String, Long> pair) {
        // A request sent without the click (sendVerifyCode called directly) uses the current number.
        String phone = requestedPhoneNum != null ? requestedPhoneNum : phoneNum;
        // Keys are MSG_CODE_ and MSG_TIME_ plus the number, the same keys getValuesInSp and the
        // tick read for phoneNum; the two applies commit separately.
        prefs.edit().putString("MSG_CODE_" + phone, pair.first).apply();
        prefs.edit().putLong("MSG_TIME_" + phone, pair.second).apply();
    }

    private Pair<String, Long> getValuesInSp() {
        // Missing entries come back as an empty code and time 0, which getVerifyCodeStatus reports
        // as status 1.
        String code = prefs.getString("MSG_CODE_" + phoneNum, "");
        long time = prefs.getLong("MSG_TIME_" + phoneNum, 0);
        return new Pair<>(code, time);
    }

    /**
     * Stores the sender's message as the code with the current time, re-enables the inputs and
     * posts a tick that starts the 60 s countdown.
     */
    public void onCodeSent(String msg) {
        Toast.makeText(getContext(), R.string.account_user_get_code_has_send, Toast.LENGTH_SHORT).show();
        // An empty message is replaced by a fixed non-empty value, so a successful send never
        // leaves getVerifyCodeStatus at status 1.
        if (TextUtils.isEmpty(msg)) {
            msg = "000000";
        }
        Pair<String, Long> pair = new Pair<>(msg, System.currentTimeMillis());
        saveCodeToPrefs(pair);
        enableInputs();
        handler.sendEmptyMessage(92317);
    }

    /**
     * Each failure callback re-enables the inputs and shows its own toast; none of them saves
     * anything or starts a countdown.
     */
    public void onCodeLimitReached() {
        enableInputs();
        Toast.makeText(getContext(), R.string.account_user_get_code_reach_limit, Toast.LENGTH_SHORT).show();
    }

    public void onAlreadyRegistered() {
        enableInputs();
        Toast.makeText(getContext(), R.string.account_has_register, Toast.LENGTH_SHORT).show();
    }

    public void onNotRegistered() {
        enableInputs();
        Toast.makeText(getContext(), R.string.account_no_register, Toast.LENGTH_SHORT).show();
    }

    public void onGetCodeFailed() {
        enableInputs();
        Toast.makeText(getContext(), R.string.account_user_get_identify_code_failed, Toast.LENGTH_SHORT).show();
    }

    public void setProcessor(VerifyCodeSender processor) {
        this.processor = processor;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    /** The get-code control, the countdown tip and the code field, for subclasses that restyle them. */
    protected TextView getTvGetCode() {
        return getCodeView;
    }

    protected TextView getTvTip() {
        return countdownView;
    }

    protected EditText getEtCode() {
        return verifyCodeEdit;
    }

    /** Makes the code field and the get-code control usable again after a failed request. */
    public void resetGetCodeState() {
        enableInputs();
    }

    public static void setPhoneNumOf(VerifyCodeChecker view, String phoneNum) {
        // Static form of setPhoneNum that takes the target view as its first argument.
        view.setPhoneNum(phoneNum);
    }

    public void setVerifyCodeChangeListener(VerifyCodeChangeListener listener) {
        this.codeChangeListener = listener;
    }

    /**
     * Returns true only when the account API answers with code 1; a null response returns false
     * without a toast, and any other code toasts the server message, or a generic server-error
     * text when that message is empty.
     */
    public boolean checkVerifyCode(String phoneNum, String verifyCode, int location) {
        Log.i("VerifyCodeChecker", "checkVerifyCode: phoneNum " + phoneNum +
                " type " + location);
        Response<Object> response = ApiManager2.create(AccountApi.class)
                .verifySmsCode(phoneNum, verifyCode, location).execute().getResult();
        if (response == null) {
            return false;
        }
        Log.i("VerifyCodeChecker", "checkVerifyCode: " + response);
        int code = response.getCode();
        String msg = response.getMessage();
        boolean success = false;
        if (code == 1) {
            success = true;
        } else {
            if (TextUtils.isEmpty(msg)) {
                msg = getContext().getResources().getString(R.string.account_server_exception);
            }
            ToastUtil.showToast(getContext(), msg);
        }
        return success;
    }

    public void setCountDownListener(CountDownListener listener) {
        this.countDownListener = listener;
    }


    /**
     * Start fires on the first tick that shows the countdown; finish fires from
     * onCountDownFinished only if a start was reported.
     */
    public interface CountDownListener {
        void onCountDownStart();

        void onCountDownFinish();
    }

    /**
     * Receives the full text of the code field after each change.
     */
    public interface VerifyCodeChangeListener {
        void onVerifyCodeChanged(String verifyCode);
    }

}
