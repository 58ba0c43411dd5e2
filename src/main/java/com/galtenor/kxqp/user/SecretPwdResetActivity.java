/*
 * Lets the user replace a four-digit lock password kept under "lock_password" in the "lock_app"
 * preferences, in two steps that share one layout. onCreate inflates the layout by name, wires the
 * views through initViews and opens the preferences. onClick dispatches on each clickable view's
 * integer tag. Step one, confirmOldPwd, checks the typed old password against the stored one and,
 * on a match, hides step1Layout, shows step2Layout and changes the title. Step two, submitNewPwd,
 * validates the new password and its repeat, stores it and closes the screen.
 */
package com.galtenor.kxqp.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.galtenor.kxqp.swipe.SwipeTheme;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.ForgetSecretPwdActivity;
import com.galtenor.kxqp.util.ProgressDialogHelper;
import com.galtenor.kxqp.gs.util.SmsCodeRequester;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecretPwdResetActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * False while newPwdInput masks its text. Case 3 of onClick flips it after swapping the
	 * transformation, and the eye icon is chosen from the new value.
	 */
	private boolean hideShow = false;
	private Context context;
	private View rootView;
	private SharedPreferences shared;
	private ImageView backView;
	private TextView sendButton;
	private TextView forgetButton;
	private ImageView eyeSwitchView;
	private TextView confirmButton;
	private EditText oldPwdInput;
	private EditText newPwdInput;
	EditText confirmPwdInput;
	private TextView titleView;
	private RelativeLayout step1Layout;
	private RelativeLayout step2Layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = SecretPwdResetActivity.this;
		// When getLayout returns null, no content is set and initViews is skipped, so every view
		// field stays null.
		rootView = SwipeTheme.ResourceHelper.getLayout(this, "activity_secret_reset_pwd");
		if (rootView != null) {
			setContentView(rootView);
			initViews();
		}
		// 获取SharedPreferences
		int sdk = android.os.Build.VERSION.SDK_INT;
		// Both confirmOldPwd and submitNewPwd read "lock_password" from this file, and
		// submitNewPwd writes it back. With nothing stored, each read yields an empty string.
		shared = this.getSharedPreferences("lock_app", (sdk < 11) ? MODE_PRIVATE : (MODE_PRIVATE + 4));
	}

	private void initViews() {
		// Views are resolved by resource name rather than by generated ids. The integer passed
		// with each clickable view is the action code that onClick switches on, so these numbers
		// and the cases there must stay in step.
		ViewFinder resourceFinder = ViewFinder.getInstance(context);
		titleView = (TextView) resourceFinder.findViewByName("title", rootView);
		step1Layout = (RelativeLayout) resourceFinder.findViewByName("step1_layout", rootView);
		step2Layout = (RelativeLayout) resourceFinder.findViewByName("step2_layout", rootView);

		backView = (ImageView) resourceFinder.findViewByNameAndSetTag(rootView, "iv_back", 0);
		backView.setOnClickListener(SecretPwdResetActivity.this);
		oldPwdInput = (EditText) resourceFinder.findViewByName("edit_old_pwd", rootView);
		sendButton = (TextView) resourceFinder.findViewByNameAndSetTag(rootView, "send", 1);
		sendButton.setOnClickListener(SecretPwdResetActivity.this);

		forgetButton = (TextView) resourceFinder.findViewByNameAndSetTag(rootView, "forget_pwd", 2);
		forgetButton.setOnClickListener(SecretPwdResetActivity.this);

		newPwdInput = (EditText) resourceFinder.findViewByName("new_pwd_input", rootView);
		newPwdInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		confirmPwdInput = (EditText) resourceFinder.findViewByName("new_pwd_confirm", rootView);

		eyeSwitchView = (ImageView) resourceFinder.findViewByNameAndSetTag(rootView, "iv_switch", 3);
		eyeSwitchView.setOnClickListener(SecretPwdResetActivity.this);

		confirmButton = (TextView) resourceFinder.findViewByNameAndSetTag(rootView, "btn_confirm_new_pwd", 4);
		confirmButton.setOnClickListener(SecretPwdResetActivity.this);
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		// The action code is the view's tag read back as an integer.
		int clickId = Integer.valueOf(v.getTag().toString());
		switch (clickId) {
			case 0:
				exitWithAnimation();
				break;
			case 1:
				// The keyboard is hidden only after a successful check, so after a wrong entry it
				// stays up for another try.
				if (confirmOldPwd()) {
					hideKeyboard(oldPwdInput);
				}
				break;
			case 2:
				int slideInId = getResources().getIdentifier("slide_left_in", "anim", getPackageName());
				int slideOutId = getResources().getIdentifier("slide_left_out", "anim", getPackageName());
				Intent intent = new Intent(context, ForgetSecretPwdActivity.class);
				startActivity(intent);
				// finish() removes this screen, so going back from the forgot-password screen
				// skips it. The transition override right after it applies to this switch.
				finish();
				// 设置页面动画
				overridePendingTransition(slideInId, slideOutId);
				break;
			case 3:
				if (newPwdInput != null) {
					if(!hideShow){
						// HideReturnsTransformationMethod shows the characters plainly, and
						// PasswordTransformationMethod masks them.
						newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					} else {
						newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
					hideShow = !hideShow;
					newPwdInput.postInvalidate();
					Editable editable = newPwdInput.getText();
					// The cursor is put back at the end so typing continues after the last
					// character.
					if (editable instanceof Spannable) {
						Selection.setSelection(editable, editable.length());
					}
				}

				// The icon follows the new hideShow: eye_open while the text is shown, eye_close
				// while it is masked. This block runs even when newPwdInput is null, in which case
				// hideShow was not flipped.
				int eyeOpenId = SwipeTheme.ResourceHelper.getIdOfDrawable(context, "eye_open");
				int eyeCloseId = SwipeTheme.ResourceHelper.getIdOfDrawable(context, "eye_close");
				if(!hideShow) {
					eyeSwitchView.setImageDrawable(context.getResources().getDrawable(eyeCloseId));
				} else {
					eyeSwitchView.setImageDrawable(context.getResources().getDrawable(eyeOpenId));
				}
				break;
			case 4:
				submitNewPwd();
				break;
			default:
				break;
		}
	}

	private boolean confirmOldPwd() {
		boolean result = false;
		// With no stored password this is "", which no four-digit entry can equal, so verification
		// fails until a password has been set.
		String preLockPassword = shared.getString("lock_password", "");
		String userInputPwd = oldPwdInput.getText().toString().trim();
		Log.d("PassWordReset", "confirmPrePwd: -----------verifying old password");
		// Checks run in order: empty, then format, then equality. An entry like "12a4" or "12345"
		// gets the same wrong-password toast as a mismatch.
		if (TextUtils.isEmpty(userInputPwd)) {
			String strPleaseInput = SwipeTheme.ResourceHelper.getString(context, "please_enter_pwd");
			ToastUtil.showToast(context, strPleaseInput);
		} else {
			if (!isFourDigits(userInputPwd)) {
				String strWrongPwd = SwipeTheme.ResourceHelper.getString(context, "user_pwd_be_error");
				ToastUtil.showToast(context, strWrongPwd);
			} else {
				boolean isPwdEqual = userInputPwd.equals(preLockPassword);
				if (!isPwdEqual) {
					String strWrongPwd = SwipeTheme.ResourceHelper.getString(context, "user_pwd_be_error");
					ToastUtil.showToast(context, strWrongPwd);
				} else {
					String strVerifySuccess = SwipeTheme.ResourceHelper.getString(context, "pwd_reset_confirm_success");
					ToastUtil.showToast(context, strVerifySuccess);
					result = true;
					// On success the same activity swaps to step two instead of opening another
					// screen.
					step1Layout.setVisibility(View.GONE);
					step2Layout.setVisibility(View.VISIBLE);
					int resetPwdTitleStrId = getResources().getIdentifier("enter_new_secret_pwd", "string", getPackageName());
               		titleView.setText(getResources().getString(resetPwdTitleStrId));
				}
			}
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, this hides the keyboard and applies the slide-out
		// transition.
		exitWithAnimation();
	}

	private void exitWithAnimation(){
		// The keyboard is hidden before finishing so it does not stay open over the screen below.
		// An enter animation of 0 leaves that screen unanimated.
		hideKeyboard(oldPwdInput);
		finish();
		int animId = getResources().getIdentifier("slide_right_out", "anim", getPackageName());
		overridePendingTransition(0, animId);
	}

	private void submitNewPwd() {
		// Each failed check shows one toast and returns. The order is: empty new, empty repeat,
		// either not length 4, non-digits, mismatch, same as stored. For example, new "1234" with
		// repeat "1243" passes length and format and stops at the mismatch.
		String newPwd = newPwdInput.getText().toString().trim();
		if (TextUtils.isEmpty(newPwd)) {
			String strPleaseSetPwd = SwipeTheme.ResourceHelper.getString(context, "please_set_password");
			ToastUtil.showToast(context, strPleaseSetPwd);
			return;
		}
		String confirmPwd = confirmPwdInput.getText().toString().trim();
		if (TextUtils.isEmpty(confirmPwd)) {
			String strPleaseRepeatPwd = SwipeTheme.ResourceHelper.getString(context, "please_repeat_password");
			ToastUtil.showToast(context, strPleaseRepeatPwd);
			return;
		}
		// Length is tested before format, so "12345" gets the same_pwd message and "12a4" gets the
		// password_group message.
		if (newPwd.length() != 4 || confirmPwd.length() != 4) {
			String strIncongruousPwd = SwipeTheme.ResourceHelper.getString(context, "same_pwd");
			ToastUtil.showToast(context, strIncongruousPwd);
			return;
		}
		SmsCodeRequester.getInstance();
		boolean isAvailablePwd = isFourDigits(newPwd) && isFourDigits(confirmPwd);
		if (!isAvailablePwd) {
			String strWrongFormat = SwipeTheme.ResourceHelper.getString(context, "password_group");
			ToastUtil.showToast(context, strWrongFormat);
			return;
		}
		boolean isUnlike = !TextUtils.equals(newPwd, confirmPwd);
		if (isUnlike) {
			String strUnlike = SwipeTheme.ResourceHelper.getString(context, "two_unlike");
			ToastUtil.showToast(context, strUnlike);
			return;
		}
		String oldPwd = shared.getString("lock_password", "");
		// The comparison applies only when a password is already stored. With none stored, any
		// valid pair is accepted.
		if (!TextUtils.isEmpty(oldPwd) && oldPwd.equals(newPwd)) {
			String strNewPwdSimple = SwipeTheme.ResourceHelper.getString(context, "user_pwd_reset_sample");
			ToastUtil.showToast(context, strNewPwdSimple);
			return;
		}
		ProgressDialogHelper loadingDialog = ProgressDialogHelper.getInstance();
		loadingDialog.setContext(context);
		loadingDialog.show("user_pwd_resetting");
		// commit() writes synchronously before returning, so the dialog is dismissed only after
		// the value is stored.
		shared.edit().putString("lock_password", newPwd).commit();
		loadingDialog.dismiss();
		String strResetSuccess = SwipeTheme.ResourceHelper.getString(context, "user_pwd_success_reset");
		ToastUtil.showToast(context, strResetSuccess);
		hideKeyboard(newPwdInput);
		int animId = getResources().getIdentifier("slide_left_out", "anim", getPackageName());
		finish();
		overridePendingTransition(0, animId);
	}

	private void hideKeyboard(View v) {
		// A null view has no window to take a keyboard from.
		if (v == null) {
			return;
		}
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * 判断是否为4位数字
	 */
	private boolean isFourDigits(String str) {
		// The anchors and {4} accept exactly four ASCII digits. "0123" matches, while "123",
		// "12345" and "12 4" do not. Callers trim their input first.
		Pattern pattern = Pattern.compile("^[0-9]{4}$");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

}
