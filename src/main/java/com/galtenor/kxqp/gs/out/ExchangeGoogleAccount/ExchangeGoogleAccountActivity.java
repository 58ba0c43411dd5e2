/*
 * Shows a dialog that takes the account passed in the launching Intent, asks ExchangeViewModel for
 * a replacement, and then shows the new account, password and email in the same dialog. onCreate
 * attaches two LiveData observers before it builds the dialog. The first send tap shows a loading
 * dialog and starts the request, and whichever observer fires first dismisses it. On success the
 * request fields are swapped for the result fields and the button is rebound to close the screen.
 * On a coded failure the error observer either opens a QQ connection or shows the server message.
 * Dismissing the dialog ends the activity, and onDestroy detaches the observers and the dismiss
 * listener before closing both dialogs.
 */
package com.galtenor.kxqp.gs.out.ExchangeGoogleAccount;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.publicnumber.QqPublicNumber;

public class ExchangeGoogleAccountActivity extends BaseActivity {
    private EditText accountEditText;
    private EditText passwordEditText;
    private EditText newAccountEditText;
    private EditText newPasswordEditText;
    private EditText newEmailEditText;
    private Button sendButton;
    private String account;
    private String password;
    private ExchangeViewModel viewModel;
    /**
     * Receives either a parsed AccountInfo or null. Null stands for an empty response, empty
     * decoded text or any exception in the request, so this observer alone shows the generic
     * failure toast.
     */
    private final Observer<ExchangeViewModel.AccountInfo> accountObserver = new Observer<ExchangeViewModel.AccountInfo>() {
        @Override
        public void onChanged(ExchangeViewModel.AccountInfo accountInfo) {
            onAccountResult(accountInfo);
        }

        public void onAccountResult(ExchangeViewModel.AccountInfo accountInfo) {
            dismissLoadingDialog();
            if (accountInfo == null) {
                Toast.makeText(ExchangeGoogleAccountActivity.this, R.string.exchange_google_account_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            BiUploadHelper.getInstance().reportDialogShow("谷歌账号更换下发弹窗");
            // The views are assigned in showExchangeDialog. Hiding the account and password fields
            // and filling the three new fields turns the request form into a result view inside
            // the same dialog.
            if (newAccountEditText != null && newPasswordEditText != null && newEmailEditText != null
                && accountEditText != null && passwordEditText != null) {
                newAccountEditText.setVisibility(View.VISIBLE);
                newPasswordEditText.setVisibility(View.VISIBLE);
                newEmailEditText.setVisibility(View.VISIBLE);
                accountEditText.setVisibility(View.GONE);
                passwordEditText.setVisibility(View.GONE);
                newAccountEditText.setText(accountInfo.account);
                newPasswordEditText.setText(accountInfo.password);
                newEmailEditText.setText(accountInfo.email);
            }
            if (sendButton != null) {
                sendButton.setText(R.string.login_again);
                // Replaces the request listener, so a second tap cannot send another replacement
                // request. Instead it reports the click and closes the activity.
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        BiEventClick biEventClick = new BiEventClick();
                        biEventClick.current_page = "谷歌账号停用页面";
                        biEventClick.dialog_name = "谷歌账号更换下发弹窗";
                        biEventClick.button_name = "谷歌账号更换下发弹窗再次登录按钮";
                        biEventClick.button_function = "谷歌账号再次登录";
                        BiUploadHelper.getInstance().reportClick(biEventClick);
                        finish();
                    }
                });
            }
        }
    };
    /**
     * Only receives responses whose code is non-zero. Codes other than 1 to 4 just close the
     * loading dialog and show nothing.
     */
    private final Observer<ExchangeViewModel.ReplaceFailure> errorObserver = new Observer<ExchangeViewModel.ReplaceFailure>() {
        @Override
        public void onChanged(ExchangeViewModel.ReplaceFailure replaceFailure) {
            onErrorResult(replaceFailure);
        }

        public void onErrorResult(ExchangeViewModel.ReplaceFailure replaceFailure) {
            dismissLoadingDialog();
            if (replaceFailure == null) {
                return;
            }
            switch (replaceFailure.code) {
                case 1:
                case 4:
                    // Reads a stored key from the sp_total_info prefs, or an empty string if it is
                    // absent, and hands it to QqPublicNumber.openQqConnect. The activity closes
                    // only when that call returns true; otherwise a routing-failed toast leaves
                    // the dialog open.
                    String qqKey = SharedPrefsHelper.open(ExchangeGoogleAccountActivity.this, "sp_total_info").getString("google_account_sell_qq_qgk", "");
                    QqPublicNumber qqPublicNumber = new QqPublicNumber();
                    boolean status = qqPublicNumber.openQqConnect(ExchangeGoogleAccountActivity.this, qqKey);
                    if (status) {
                        finish();
                    } else {
                        Toast.makeText(ExchangeGoogleAccountActivity.this, getString(R.string.routing_failed), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                case 3:
                    // The server's msg text is shown as received.
                    Toast.makeText(ExchangeGoogleAccountActivity.this, replaceFailure.message, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    private LoadingDialog loadingDialog;
    private Dialog loginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProviders returns the same ExchangeViewModel across configuration changes, so a
        // request in flight survives recreation. LiveData redelivers the last posted value to the
        // newly attached observers.
        viewModel = ViewModelProviders.of(this).get(ExchangeViewModel.class);
        viewModel.getAccountLiveData().observe(this, accountObserver);
        viewModel.getErrorLiveData().observe(this, errorObserver);
        // If an extra is absent, setText receives null and the field is left empty.
        account = getIntent().getStringExtra("account");
        password = getIntent().getStringExtra("password");
        showExchangeDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewModel.getAccountLiveData().removeObserver(accountObserver);
        viewModel.getErrorLiveData().removeObserver(errorObserver);
        if (loginDialog != null) {
            // The listener is cleared first so that dismiss() does not call finish() again on an
            // activity that is already being destroyed.
            loginDialog.setOnDismissListener(null);
            loginDialog.dismiss();
        }
        dismissLoadingDialog();
    }

    /**
     * Builds and shows the request dialog. Any dismissal before destroy, including a touch outside,
     * finishes the activity.
     */
    private void showExchangeDialog() {
        loginDialog = new Dialog(this, R.style.pop_custom_dialog_theme);
        LayoutInflater inflater = LayoutInflater.from(this);
        View inflate = inflater.inflate(R.layout.exchange_google_account_layout, null);
        loginDialog.setContentView(inflate);
        Window window = loginDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams params = window.getAttributes();
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            Log.d("ExchangeGoogleAccountActivity", "showDialog: screenWidth:" + screenWidth);
            // The width is five sixths of the screen width; for example, 1080 px gives (int)(5400
            // / 6.0f) = 900 px.
            params.width = (int) (screenWidth * 5 / 6.0f);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            // ADJUST_NOTHING stops the dialog window from resizing or panning when the keyboard
            // opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        loginDialog.setCanceledOnTouchOutside(true);
        loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        accountEditText = loginDialog.findViewById(R.id.account_et);
        accountEditText.setText(account);
        passwordEditText = loginDialog.findViewById(R.id.password_et);
        passwordEditText.setText(password);
        sendButton = loginDialog.findViewById(R.id.send_feedback);
        // Taps are ignored while the account field is empty. The loading dialog is shown before
        // the request is posted so that a result always has a dialog to dismiss. The application
        // context is passed because the request runs on the view model's thread, which can outlive
        // this activity.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                String acc = accountEditText.getText().toString();
                if (TextUtils.isEmpty(acc)) {
                    return;
                }
                showLoadingDialog();
                viewModel.requestAccountReplace(acc, getApplicationContext());
                BiEventClick biEventClick = new BiEventClick();
                biEventClick.current_page = "谷歌账号停用页面";
                biEventClick.dialog_name = "谷歌账号申请更换弹窗";
                biEventClick.button_name = "谷歌账号申请更换弹窗申请更换按钮";
                biEventClick.button_function = "请求新账号下发";
                BiUploadHelper.getInstance().reportClick(biEventClick);
            }
        });
        newAccountEditText = loginDialog.findViewById(R.id.new_account_et);
        newPasswordEditText = loginDialog.findViewById(R.id.new_password_et);
        newEmailEditText = loginDialog.findViewById(R.id.new_email_et);
        if (!loginDialog.isShowing()) loginDialog.show();
        BiUploadHelper.getInstance().reportDialogShow("谷歌账号申请更换弹窗");
    }

    /**
     * This is a BaseActivity hook. This screen handles its clicks through listeners set on the
     * dialog's own views.
     */
    @Override
    public void singleClick(View v) {

    }

    /**
     * One LoadingDialog instance is created on first use and reused after that.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showWithMessage(getString(R.string.wait_import));
    }

    /**
     * Does nothing when no loading dialog exists or it is already hidden. This lets both observers
     * and onDestroy call it unconditionally.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
