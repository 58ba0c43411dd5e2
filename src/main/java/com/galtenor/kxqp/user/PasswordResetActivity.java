/*
 * Two-step password change for the signed-in user. Step one checks the typed old password against
 * the one stored under USER_P002 in USERINFO; on a match it hides step1Layout and shows
 * step2Layout. Step two validates the new password and its repeat, then posts them with the phone
 * number as encrypted JSON through HttpUtil. On success it writes the new password back to the
 * same preference key and closes. Clicks are routed by numeric view tags set in initViews, and one
 * shared watcher on both new-password fields toggles the confirm button.
 */
package com.galtenor.kxqp.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.swipe.SwipeTheme;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.util.RequestEncoder;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.ProgressDialogHelper;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.gs.util.SmsCodeRequester;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class PasswordResetActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PassWordReset";
    /**
     * view
     */
    private View rootView;
    private ImageView backButton;
    private TextView sendButton;
    private TextView forgetPwdButton;
    private EditText oldPwdInput;
    private EditText newPwdInput;
    private ImageView eyeToggle;
    private TextView confirmButton;
    /**
     * Step layouts. checkOldPassword switches from the first to the second, and nothing switches
     * back.
     */
    private RelativeLayout step1Layout;
    private RelativeLayout step2Layout;
    /**
     * Read by the shared watcher, which null-checks it because the watcher is attached to
     * newPwdInput before this field is assigned.
     */
    EditText confirmPwdInput;
    /**
     * 非view
     */
    private Context context;
    private SharedPreferences userPrefs;
    /**
     * Loaded in onCreate after initViews, and sent as phoneNum in the reset request.
     */
    private String phoneNumber;

    /**
     * 状态变量
     */
    private boolean passwordVisible = false;;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        rootView = SwipeTheme.ResourceHelper.getLayout(this, "activity_reset_pwd");
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
        // Preferences are opened after initViews. initViews does not read them, and the clicks
        // that do can only arrive later.
        userPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        phoneNumber = PrefsHelper.getInstance().getString(userPrefs,SpKeys.PHONE_NUMBER);
    }

    private void initViews() {
        ViewFinder rf = ViewFinder.getInstance(context);
        step1Layout = (RelativeLayout)rf.findViewByName("step1_layout",rootView);
        step2Layout = (RelativeLayout)rf.findViewByName("step2_layout",rootView);
        backButton = (ImageView) rf.findViewByNameAndSetTag(rootView, "iv_back", 0);
        backButton.setOnClickListener(this);
        oldPwdInput = (EditText) rf.findViewByName("edit_old_pwd",rootView);
        sendButton = (TextView) rf.findViewByNameAndSetTag(rootView, "send", 1);
        sendButton.setOnClickListener(this);
        forgetPwdButton = (TextView) rf.findViewByNameAndSetTag(rootView,"forget_pwd",2);
        forgetPwdButton.setOnClickListener(this);
        newPwdInput = (EditText) rf.findViewByName("new_pwd_input",rootView);
        // One watcher instance serves both new-password fields. It reads both fields on every
        // change, so typing in either re-evaluates the pair.
        final EmptyTextWatcher pwdWatcher = new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(newPwdInput.getText()) && confirmPwdInput != null && confirmPwdInput.getText() != null && !TextUtils.isEmpty(confirmPwdInput.getText().toString())){
                    // Enabled only when both fields hold text. The background switches between the
                    // deep and shallow drawables, which are found by name.
                    confirmButton.setClickable(true);
                    confirmButton.setBackgroundResource(getResources().getIdentifier("shape_orange_bt_deep", "drawable", getPackageName()));
                }else {
                    confirmButton.setClickable(false);
                    confirmButton.setBackgroundResource(getResources().getIdentifier("shape_orange_bt_shallow", "drawable",getPackageName()));
                }
            }
        };
        newPwdInput.addTextChangedListener(pwdWatcher);
        confirmPwdInput = (EditText) rf.findViewByName("new_pwd_confirm",rootView);
        confirmPwdInput.addTextChangedListener(pwdWatcher);
        eyeToggle = (ImageView)rf.findViewByNameAndSetTag(rootView,"iv_switch",3);
        eyeToggle.setOnClickListener(this);
        confirmButton = (TextView)rf.findViewByNameAndSetTag(rootView,"btn_confirm_new_pwd",4);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Tags: 0 is back, 1 checks the old password, 2 opens password recovery, 3 toggles
        // new-password visibility, 4 submits. Any other value matches no case and does nothing.
        int index = Integer.valueOf(v.getTag().toString());
        switch (index){
            case 0:
                exitActivity();
                break;
            case 1:
                checkOldPassword();
                hideKeyboard(oldPwdInput);
                break;
            case 2:
                int intFlux = getResources().getIdentifier("slide_left_int", "anim", getPackageName());
                int outFlux = getResources().getIdentifier("slide_left_out", "anim", getPackageName());
                // Opens GetBackPwdActivity and finishes this screen, so Back from there does not
                // return here.
                Intent intent = new Intent(context,GetBackPwdActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(intFlux,outFlux);
                break;
            case 3:
                if (newPwdInput != null){
                    if (!passwordVisible){
                        // HideReturnsTransformationMethod shows plain text. The flag is flipped
                        // right after, so it then describes the state just applied.
                        newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }else {
                        newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    passwordVisible = !passwordVisible;
                    newPwdInput.postInvalidate();
                    CharSequence charSequence = newPwdInput.getText();
                    // Changing the transformation resets the cursor, so the selection is moved to
                    // the end of the text.
                    if (charSequence instanceof Spannable){
                        Spannable spanText = (Spannable)charSequence;
                        Selection.setSelection(spanText,charSequence.length());
                    }
                }
                int apply_eye = SwipeTheme.ResourceHelper.getIdOfDrawable(context,"eye_open");
                int cancle_eye = SwipeTheme.ResourceHelper.getIdOfDrawable(context,"eye_close");
               // The icon follows the flag: a closed eye while the text is hidden, an open eye
               // while it is shown.
               if (!passwordVisible){
                   eyeToggle.setImageDrawable(context.getResources().getDrawable(cancle_eye));
               }else {
                   eyeToggle.setImageDrawable(context.getResources().getDrawable(apply_eye));
               }
                break;
            case 4:
                submitNewPassword();
                break;

        }
    }

    /**
     * 检查旧密码是否正确
     */
    private void checkOldPassword() {
        //检测网络
        if (!GameUtil.getIntance().isNetworkConnected(context)) {
            String msgNoNetwork = SwipeTheme.ResourceHelper.getString(context, "network_unavailable");
            ToastUtil.showToast(context, msgNoNetwork);
            return;
        }

        // The stored password is read first but compared only after the length and character
        // checks pass.
        String pwd = PrefsHelper.getInstance().getString(userPrefs, "USER_P002");
        String inputPwd = oldPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(inputPwd)) {
            String msgEmpty = SwipeTheme.ResourceHelper.getString(context, "please_enter_pwd");
            ToastUtil.showToast(context, msgEmpty);
            return;
        }
        //判断密码格式
        if (inputPwd.length() < 6 || inputPwd.length() > 20) {
            String msgTooShort = SwipeTheme.ResourceHelper.getString(context, "user_pwd_be_error");
            ToastUtil.showToast(context, msgTooShort);
            return;
        }

        if (!isValidPassword(inputPwd)) {
            String msgFmtError = SwipeTheme.ResourceHelper.getString(context, "user_pwd_be_error");
            ToastUtil.showToast(context, msgFmtError);
            return;
        }

        if (!pwd.equals(inputPwd)) {
            String msgFmtError = SwipeTheme.ResourceHelper.getString(context, "user_pwd_be_error");
            ToastUtil.showToast(context, msgFmtError);
        } else {
            String msgPwdSuccess = SwipeTheme.ResourceHelper.getString(context, "pwd_reset_confirm_success");
            ToastUtil.showToast(context,msgPwdSuccess);
            // A correct old password reveals the second step. Nothing is sent to the server at
            // this point.
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * A TextWatcher with empty methods, so the watcher in initViews overrides only
     * afterTextChanged.
     */
    class EmptyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then exitActivity hides the keyboard, finishes and sets
        // the exit slide.
        super.onBackPressed();
        exitActivity();
    }

    private void exitActivity() {
        hideKeyboard(oldPwdInput);
        finish();
        overridePendingTransition(0, getResources().getIdentifier("slide_right_out", "anim", getPackageName()));
    }

    /**
     * 修改密码
     */
    private void submitNewPassword() {
        // Checks run in order: empty new, empty repeat, lengths, SmsCodeRequester.isPasswordValid
        // on both, equality, then network. The first failure shows a toast and returns before the
        // dialog appears.
        String newPwd = newPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            String msgEmpty = SwipeTheme.ResourceHelper.getString(context,"please_set_password");
            ToastUtil.showToast(context,msgEmpty);
            return;
        }

        String repeatPwd = confirmPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(repeatPwd)){
            String msgEmpty = SwipeTheme.ResourceHelper.getString(context,"please_repeat_password");
            ToastUtil.showToast(context,msgEmpty);
            return;
        }

        // Values were trimmed first, so "  abcde  " counts as length 5 and fails. The emptiness
        // tests here repeat the ones above.
        if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6 || newPwd.length() > 20 || TextUtils.isEmpty(repeatPwd) || repeatPwd.length() < 6 || repeatPwd.length() > 20) {
            String msg = SwipeTheme.ResourceHelper.getString(context, "account_password_length");
            ToastUtil.showToast(context, msg);
            return;
        }

        SmsCodeRequester um = SmsCodeRequester.getInstance();
        if (!um.isPasswordValid(newPwd) || !um.isPasswordValid(repeatPwd)) {
            String msgInvalid = SwipeTheme.ResourceHelper.getString(context, "password_group");
            ToastUtil.showToast(context, msgInvalid);
            return;
        }

        if (!TextUtils.equals(newPwd, repeatPwd)) {
            String msgUnlike = SwipeTheme.ResourceHelper.getString(context,"two_unlike");
            ToastUtil.showToast(context,msgUnlike);
            return;
        }

        if (!GameUtil.getIntance().isNetworkConnected(context)) {
            String msgNoNetwork = SwipeTheme.ResourceHelper.getString(context, "network_unavailable");
            ToastUtil.showToast(context, msgNoNetwork);
            return;
        }

        //显示dialog
        final ProgressDialogHelper loadingDialog = ProgressDialogHelper.getInstance();
        loadingDialog.setContext(context);
        loadingDialog.show("user_pwd_resetting");

        String url = "https://service.example/modifypwd.php";
        String content = buildResetJson(phoneNumber, newPwd);
        // The JSON from buildResetJson is encrypted by RequestEncoder before posting; the reply is
        // parsed as plain JSON in handleResetResponse.
        content = RequestEncoder.encrypt(content);
        HttpUtil.getInstance().post(url, content, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String startSearch) {
                Log.d(TAG, "startSearch = " + startSearch);
                loadingDialog.dismiss();
                if (!TextUtils.isEmpty(startSearch)) {
                    handleResetResponse(startSearch, newPwd);
                } else {
                    Log.d(TAG, "startSearch is empty");
                    String msgFailed = SwipeTheme.ResourceHelper.getString(context, "server_exception");
                    ToastUtil.showToast(context, msgFailed);
                }
            }

            @Override
            public void onFailure(String onFailed) {
                loadingDialog.dismiss();
                Log.d(TAG, "onFailed = " + onFailed);
                String msgFailed = SwipeTheme.ResourceHelper.getString(context, "server_exception");
                ToastUtil.showToast(context, msgFailed);
            }
        });
    }

    private void handleResetResponse(String startSearch, String newPassword) {
        try {
            JSONObject jsonObject = new JSONObject(startSearch);
            String status = jsonObject.optString("status");
            String flag = jsonObject.optString("flag");
            Log.d(TAG, "status = " + status + ", flag = " + flag);
            // Only status 1 with flag 1 counts as success. That case saves the new password, so
            // the next old-password check compares against it. Flags 2 and 3 have their own
            // messages, and anything else is shown as a server error.
            if (TextUtils.equals(status, "1")) {
                if (TextUtils.equals(flag, "1")) {
                    String msgSucess = SwipeTheme.ResourceHelper.getString(context, "user_pwd_success_reset");
                    ToastUtil.showToast(context, msgSucess);
                    PrefsHelper.getInstance().putString(userPrefs, "USER_P002", newPassword);
                    exitActivity();
                } else if (TextUtils.equals(flag, "2")) {
                    String msgUnBound = SwipeTheme.ResourceHelper.getString(context, "user_phone_num_un_bound");
                    ToastUtil.showToast(context, msgUnBound);
                } else if (TextUtils.equals(flag, "3")) {
                    String msgFailed = SwipeTheme.ResourceHelper.getString(context, "user_pwd_reset_sample");
                    ToastUtil.showToast(context, msgFailed);
                } else {
                    String msgFailed = SwipeTheme.ResourceHelper.getString(context, "server_exception");
                    ToastUtil.showToast(context, msgFailed);
                }
            } else {
                String msgFailed = SwipeTheme.ResourceHelper.getString(context, "server_exception");
                ToastUtil.showToast(context, msgFailed);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
            String msgFailed = SwipeTheme.ResourceHelper.getString(context, "server_exception");
            ToastUtil.showToast(context, msgFailed);
        }
    }

    /**
     * Builds an object with phoneNum and pwd. It returns null only if JSONObject.put throws.
     */
    private String buildResetJson(String phoneNum, String pwd) {
        try {
            JSONObject object = new JSONObject();
            object.put("phoneNum", phoneNum);
            object.put("pwd", pwd);
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "excepiton = " + e.getMessage());
        }
        return null;
    }

    /**
     * 回收键盘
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
     * 校验密码格式
     */
    private boolean isValidPassword(String pwd) {
        // The whole string must be 6 to 20 ASCII letters or digits. For example, abc123 matches,
        // while abc 12 (contains a space) and abc12 (five characters) do not.
        Pattern pattern = Pattern.compile("^[0-9A-Za-z]{6,20}$");
        return pattern.matcher(pwd).matches();
    }
}
