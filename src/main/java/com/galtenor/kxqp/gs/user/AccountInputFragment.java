/*
 * Collects the account typed on the login screen and asks the server what the next login step is.
 * The next button is enabled only while the field has text; a click first checks for an email
 * address, which opens a dialog offering to continue or to add a Google account, while other input
 * goes straight to attemptLogin. attemptLogin checks connectivity and account format, requestLogin
 * builds the parameters, and sendLoginRequest AES-encrypts them, posts them to the login URL and
 * decrypts the reply. handleLoginResponse reads the reply's flag and tells the host LoginActivity
 * which fragment to show and whether a password exists, so the fragment must be attached to a
 * LoginActivity. Every parameter, transport, decryption or parse failure ends in message 10 on
 * messageHandler, which shows a server-error toast.
 */
package com.galtenor.kxqp.gs.user;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.user.account.binding.PhoneNumberValidator;
import com.galtenor.kxqp.gs.util.GameUtil2;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.HttpPoster;
import com.galtenor.kxqp.gs.util.LoadingDialog;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.UserUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInputFragment extends Fragment{

    private Context context;
    private EditText accountInput;
    private ImageView clearButton;
    private Button nextButton;
    private SharedPreferences userPrefs;
    private LoadingDialog loadingDialog = null;

    /**
     * Message 10 is the only case acted on. Callers remove any pending 10 before sending, so a
     * burst of failures leaves one pending toast; the no-argument Handler is bound to the looper
     * of the thread that built the fragment, and the toast runs there.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    String prompt = ResourceUtil2.getString(context,
                            "server_exception");
                    ToastUtil.showToast(context, prompt);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("AccountInputFragment", "onAttach()");
        this.context = activity;
        // MODE_MULTI_PROCESS is chosen from Honeycomb on, so values another process wrote to
        // USERINFO are reloaded; onResume reads the stored phone number from these preferences.
        userPrefs = activity.getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                        ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("AccountInputFragment", "onCreateView()");
        View view = ResourceUtil2.getLayout(context, "fragment_account_input");
        accountInput = view.findViewById(ResourceUtil2.getId(context, "et_input_account"));
        accountInput.requestFocus();
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Empty input disables next and dims its text. Whitespace alone counts as text
                // here, although the click handler trims it away.
                if (TextUtils.isEmpty(s)) {
                    nextButton.setEnabled(false);
                    nextButton.setTextColor(ResourceUtil2.getColor(context, "login_button_text"));
                } else {
                    nextButton.setEnabled(true);
                    nextButton.setTextColor(ResourceUtil2.getColor(context, "app_title_white"));
                }
            }
        });

        clearButton = view.findViewById(ResourceUtil2.getId(context, "iv_clear"));
        clearButton.setOnClickListener(v -> {
            Tracker.onClick(v);
            accountInput.setText("");
        });
        nextButton = view.findViewById(ResourceUtil2.getId(context, "btn_next_step"));
        nextButton.setOnClickListener(v -> {
            Tracker.onClick(v);
            //判断账号是否为邮箱
            boolean isGoogleAccount = checkEmailAccount(accountInput.getText().toString().trim());
            //如果输入的不是谷歌账号，走常规逻辑
            if (isGoogleAccount == false) {
                // Email input never reaches attemptLogin here; it gets there only through the
                // dialog's continue button.
                attemptLogin(accountInput.getText().toString().trim(), "******");
            }
        });
        return view;
    }

    /**
     * 检验谷歌账号
     * @return true 为谷歌账号
     */
    private boolean checkEmailAccount(String account) {
        // Returns true whenever the input is an email, as soon as the dialog is shown and before
        // it is answered; the caller relies on this to skip its own login attempt.
        boolean isGoogleAccount = PhoneNumberValidator.isValidEmail(account);
        if (isGoogleAccount) {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getContext());
            builder.setLayoutName("dialog_simple_dialog")
                    .setPositiveText(ResourceUtil2.getString(getContext(), "continue_login"))
                    .setNegativeText(ResourceUtil2.getString(getContext(), "login_google"))
                    .setTitle(ResourceUtil2.getString(getContext(), "title"))
                    .setContent(ResourceUtil2.getString(getContext(), "login_check_is_mail"))
                    .setPositiveListener(new CustomDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onClick4(View view, Dialog dialog) {
                            dialog.dismiss();
                            // The field is read again at click time, so edits made while the
                            // dialog was open are used.
                            attemptLogin(accountInput.getText().toString().trim(), "******");
                        }
                    }).setNegativeListener(new CustomDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onClick4(View view, Dialog dialog) {
                            dialog.dismiss();
                            //跳转到谷歌登录界面
                            GoogleAccountHelper.addGoogleAccount(context);
                        }
                    }).show();
        }
        return isGoogleAccount;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("AccountInputFragment", "onActivityCreated()");
    }

    @Override
    public void onResume() {
        Tracker.onResume(this);
        super.onResume();
        Log.d("AccountInputFragment", "onResume()");
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, passing HIDE_NOT_ALWAYS as the hide flag.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        // An account LoginActivity already holds wins; the stored number only fills an empty
        // field. Example: a saved 11-digit number is shown and the cursor is placed at position
        // 11, after the last digit.
        if(!TextUtils.isEmpty(((LoginActivity)context).getAccount())){
            return;
        }
        // The phone number is stored encrypted and decrypted through UserInfoHelper; accountInput
        // is null until onCreateView has run.
        String phoneStr= UserInfoHelper.getInstance().getDecryptedString(userPrefs,SpKeys.PHONE_NUMBER);
        if (!TextUtils.isEmpty(phoneStr) && accountInput != null) {
            accountInput.setText(phoneStr);
            ((LoginActivity)context).setPhoneNumber(phoneStr);
            accountInput.setSelection(phoneStr.length());
        }
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
        // accountInput is null before onCreateView, and its window token is what hides the
        // keyboard.
        if (accountInput != null) {
            InputMethodManager imm2 = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm2.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void attemptLogin(String userName, String password) {
        // Checks run in order: no network shows network_unavailable; an account failing
        // UserInfoHelper.matchesRegex shows user_account_error, or the Google-specific message for
        // an email. Either case stops before any request.
        if (!GameUtil2.getInstance().isNetworkConnected(context)) {
            String prompt = ResourceUtil2.getString(context,
                    "network_unavailable");
            ToastUtil.showToast(context, prompt);
            return;
        }

        if (!UserInfoHelper.matchesRegex(userName)) {
            String prompt = ResourceUtil2.getString(context,
                    "user_account_error");
            boolean isGoogleAccount = PhoneNumberValidator.isValidEmail(userName);
            if (isGoogleAccount) {
                prompt = ResourceUtil2.getString(context, "gspace_account_error_for_gaccount");
            }
            ToastUtil.showToast(context, prompt);
            return;
        }

        // Account type 1 is passed unchanged into UserUtil's login parameters.
        int account_type = 1;
        requestLogin(userName, password, account_type);
    }

    private void requestLogin(final String account, final String password,
                              final int account_type) {
        Log.d("AccountInputFragment", "tosever start");
        String requestParams = UserUtil.getInstance().getRequestParamsForLogin(context,
                account, password, account_type);
        // Empty parameters mean UserUtil built no request; the user sees the server-error toast
        // and nothing is sent.
        if (TextUtils.isEmpty(requestParams)) {
            Log.d("AccountInputFragment", "requestParams is empty");
            messageHandler.removeMessages(10);
            messageHandler.sendEmptyMessage(10);
            return;
        }

        sendLoginRequest(requestParams, account, password);
    }

    private void sendLoginRequest(String requestParams, final String account,
                                  final String password) {
        LogUtil2.d("AccountInputFragment", "requestParams:" + requestParams);
        // The request body is the AES-encrypted parameter string; the reply is decrypted with
        // SpKeys.AES_KEY in onSuccess.
        String content = AesUtil.encryptString(requestParams);
        LogUtil2.d("AccountInputFragment", "content : " + content);

        HttpPoster.getInstance().post(ServerUrls.loginUrl, content, new HttpPoster.ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                // LoadingDialog is a shared instance, fetched lazily and given this context on
                // first use, then dismissed on every reply.
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.getInstance();
                    loadingDialog.setContext(context);
                }
                loadingDialog.dismiss();
                Log.d("AccountInputFragment", "response = " + response);
                String content;
                try {
                    content = AesUtil.decryptStringWithKey(response, SpKeys.AES_KEY);
                    LogUtil2.d("AccountInputFragment", "AES content = " + content);
                    // An empty decrypted string is turned into an exception so it takes the same
                    // server-error path as a decryption failure.
                    if (TextUtils.isEmpty(content)) {
                        throw new Exception("content is empty");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    Log.d("AccountInputFragment", "AES exception = " + message);
                    messageHandler.removeMessages(10);
                    messageHandler.sendEmptyMessage(10);
                    return;
                }

                try {
                    JSONObject jsonObj = new JSONObject(content);
                    // A reply that is not a valid JSON object also ends in the server-error toast.
                    handleLoginResponse(jsonObj, account, password);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("AccountInputFragment", "json exception");
                    messageHandler.removeMessages(10);
                    messageHandler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onFailure(String error) {
                // Transport failures give the same toast as a bad reply.
                Log.d("AccountInputFragment", "onFailed info = " + error);
                messageHandler.removeMessages(10);
                messageHandler.sendEmptyMessage(10);
            }
        });
    }

    private void handleLoginResponse(JSONObject jsonObj, final String account,
                                     String password) {
        // optInt gives 0 when flag is missing or not a number, which falls to the server-error
        // branch. Flag 2 shows fragment 2 after rechecking the account format; flags 3 and 4 both
        // show fragment 1 and differ only in setPwdFlag, false for 3 and true for 4.
        int state = jsonObj.optInt("flag");
        Log.d("AccountInputFragment", "flag = " + state);

        if (state == 2) {
            UserInfoHelper.getInstance();
            // A failing account here shows user_input_legal_phone_number and stays on this
            // fragment.
            if (!UserInfoHelper.matchesRegex(account)) {
                String tips = ResourceUtil2.getString(context,
                        "user_input_legal_phone_number");
                ToastUtil.showToast(context, tips);
                return;
            }
            ((LoginActivity)context).setPwdFlag(false);
            ((LoginActivity)context).setPhoneNumber(account);
            ((LoginActivity)context).showFragment(2);
        } else if (state == 3) { //已注册未设置密码
            ((LoginActivity)context).setPwdFlag(false);
            ((LoginActivity)context).setPhoneNumber(account);
            ((LoginActivity)context).showFragment(1);
        } else if (state == 4) { //已注册已设置密码
            ((LoginActivity)context).setPwdFlag(true);
            ((LoginActivity)context).setPhoneNumber(account);
            ((LoginActivity)context).showFragment(1);
        } else {
            messageHandler.removeMessages(10);
            messageHandler.sendEmptyMessage(10);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
        // Hiding or showing through a fragment transaction does not run onPause or onResume, so
        // they are called here to hide the keyboard or refresh the prefill; isAdded skips this
        // while detached.
        if (isAdded()) {
            if (hidden) {
                onPause();
            } else {
                onResume();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

}
