/*
 * Shows a feedback screen where the user enters a phone number and a message and submits them to a
 * server. Every view is looked up by resource name at runtime and wired only when that name
 * resolves. Edits to either input go through afterTextChanged, which enables the submit button
 * only for a non-empty message and an address that matches the phone pattern. The submit click
 * checks the network and the field lengths, then builds a GET URL with device and version data in
 * sendFeedback on a new thread. Contact rows read their values from shared preferences, with
 * string resources as a fallback.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameState;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.gs.util.HttpUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.swipe.AppRater;
import com.galtenor.kxqp.swipe.SwipeUtil;
import com.galtenor.kxqp.swipe.SwipeView;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.util.AppUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself as the TextWatcher for both inputs, so each edit in either field runs the same
 * afterTextChanged check.
 */
public class FeedbackActivity extends BaseActivity implements TextWatcher {
	private Context context;

	private String logTag = "FeedbackActivity";

	private EditText addressInput;
	private EditText feedbackInput;
	private Button submitButton;

	/**
	 * Scratch holder reused by nearly every resource lookup, including the submit click handler,
	 * so its value only means something right after the getIdentifier call that set it.
	 */
	private int resId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		context = FeedbackActivity.this;

		// getIdentifier returns 0 when the name is missing; setupViews runs only when the layout
		// resolved, so addressInput, feedbackInput and submitButton stay null otherwise.
		resId = getResources().getIdentifier("ly_feedback", "layout", getPackageName());
		if (resId > 0) {
			setContentView(resId);
			setupViews();
		}
		// The status bar is tinted only when the blue theme is on and the color resource exists.
		resId = getResources().getIdentifier("status_bg_blue", "color", getPackageName());
		if (SwipeUtil.isBlueTheme(context.getApplicationContext())){
            if (resId != 0){
                setStatusBarColor(this,resId);

            }
        }

		// Both inputs get the same background and this activity as text listener; a field whose id
		// does not resolve never triggers the button check.
		resId = getResources().getIdentifier("et_address", "id", getPackageName());
		if (resId > 0) {
			EditText input = (EditText) findViewById(resId);
			resId = getResources().getIdentifier("dr_feeback2", "drawable", getPackageName());
			Versioning.setBackgroundDrawable(resId, input, getResources());
			input.addTextChangedListener(this);
		}

		resId = getResources().getIdentifier("editTextFeedback", "id", getPackageName());
		if (resId > 0) {
			EditText input = (EditText) findViewById(resId);
			resId = getResources().getIdentifier("dr_feeback2", "drawable", getPackageName());
			Versioning.setBackgroundDrawable(resId, input, getResources());
			input.addTextChangedListener(this);
		}

		// Tapping the area with this id hides the soft keyboard, using the tapped view's window
		// token.
		resId = getResources().getIdentifier("noInput", "id", getPackageName());
		if (resId > 0) {
			View noInput = findViewById(resId);
			noInput.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Tracker.onClick(v);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// 系统 API 级别不低于 3 时才执行隐藏键盘的指令
					if (android.os.Build.VERSION.SDK_INT >= 3) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			});
		}

		// These run after setContentView, because each one looks up views in the inflated layout.
		setupBackButton();
		setupFaqLink();
		setupContactViews();
	}

	private void setupContactViews() {
		// Multi-process mode is requested only from Honeycomb on; older releases fall back to
		// private mode.
		SharedPreferences prefs = getSharedPreferences("appsConfig",
				Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
						: Context.MODE_MULTI_PROCESS);
		resId = context.getResources().getIdentifier("tv_tel", "id", context.getPackageName());
		if (resId != 0) {
			// tel
			TextView tv_tel = (TextView) findViewById(resId);
			// A missing or empty stored value falls back to the telephone string resource, so a
			// value stored in preferences takes priority.
			String tel = prefs.getString("tel", null);
			if (tel == null || tel.length() == 0) {
				resId = getResources().getIdentifier("telephone", "string", context.getPackageName());
				if (resId != 0) {
					tel = context.getResources().getString(resId);
				}
			}
			resId = context.getResources().getIdentifier("tx_tel", "string", context.getPackageName());
			// Wraps the number in underline tags and passes it as a format argument to the tx_tel
			// string, then renders the result as HTML.
			tv_tel.setText(Html.fromHtml(context.getResources().getString(resId, "<u>" + tel + "</u>")));
			final String telNumber = tel;
			tv_tel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					// Opens the dialer with the number filled in and does not place the call
					// itself.
					Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + telNumber));
					startActivity(phoneIntent);
				}
			});
		}
		resId = context.getResources().getIdentifier("tv_qg", "id", context.getPackageName());
		if (resId != 0) {
			// qg
			TextView tv_qg = (TextView) findViewById(resId);
			// Same preference-then-resource fallback as the phone row, using the qg key and the
			// qq_group string.
			String qg = prefs.getString("qg", null);
			if (qg == null || qg.length() == 0) {
				resId = getResources().getIdentifier("qq_group", "string", context.getPackageName());
				if (resId != 0) {
					qg = context.getResources().getString(resId);
				}
			}
			resId = context.getResources().getIdentifier("tx_qg", "string", context.getPackageName());
			if (resId != 0) {
				tv_qg.setText(Html.fromHtml(context.getResources().getString(resId, "<u>" + qg + "</u>")));
			}
			// Launches the first installed package of the two that are checked; if neither is
			// installed the click does nothing, and any exception is only printed.
			tv_qg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					PackageManager packageManager = getPackageManager();
					try {
						// 检测是否安装了手Q
						if (AppUtil.isAppInstalled(context, "com.tencent.mobileqq")) {
							Intent i = packageManager.getLaunchIntentForPackage("com.tencent.mobileqq");
							startActivity(i);
						} else if (AppUtil.isAppInstalled(context, "com.tencent.qqlite")) {
							// com.tencent.qqlite 精简

							Intent i = packageManager.getLaunchIntentForPackage("com.tencent.qqlite");
							startActivity(i);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Swipe is switched off while this screen is in front; onDestroy switches it back on
		// through setSwipeView.
		AppRater.refresh();
		SwipeView.setSwipeEnabled(this,false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SwipeView.setSwipeView(true);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		AppRater.refresh();
	}

	public boolean isValidPhone(String str) {
		Pattern p = null;
		Matcher m = null;
		boolean b = false;
		// Accepts exactly 11 digits: 13, 17 or 18 followed by any digit, or 14 or 15 followed by
		// any digit except 4, and then eight more digits. Example: "13812345678" matches,
		// "14412345678" does not.
		p = Pattern.compile("^((13[0-9])|(14[^4,\\D])|(15[^4,\\D])|(17[\\d])|(18[0-9]))\\d{8}$");// 验证手机号
		m = p.matcher(str);
		b = m.matches();
		return b;
	}

	private void setupFaqLink() {
		resId = getResources().getIdentifier("tx_prompt", "id", getPackageName());
		if (resId != 0) {
			TextView tv_prompt = (TextView) findViewById(resId);
			tv_prompt.setTypeface(ResourceHelper.getTypeface(this));
			String faqWord = ResourceHelper.getString(this, "faq");

			String tip = tv_prompt.getText().toString();
			if (faqWord != null) {
				SpannableStringBuilder spannable = new SpannableStringBuilder(tip);
				// Example: with faqWord "FAQ" at index 10, the span covers 10 to 13. If the word
				// is absent, start is -1, so the span runs from 0 to 2.
				int start = tip.indexOf(faqWord);
				int end = start + faqWord.length();
				FaqLinkSpan faqspan = new FaqLinkSpan(null);
				// LinkMovementMethod is set so the clickable span gets touch events; the span's
				// visible effect here is the color from updateDrawState.
				spannable.setSpan(faqspan, start < 0 ? 0 : start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_prompt.setText(spannable);
				tv_prompt.setMovementMethod(LinkMovementMethod.getInstance());
			}

		}
	}

	class FaqLinkSpan extends ClickableSpan {

		public FaqLinkSpan(View.OnClickListener listener) {
			clickListener = listener;
		}

		private final View.OnClickListener clickListener;

		@Override
		public void onClick(View widget) {
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Sets the link text color from the named color resource each time the span is drawn.
			ds.setColor(ResourceHelper.getcolor(FeedbackActivity.this, "feedback_tx_c2"));
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			event.getRepeatCount();
		}

		return super.onKeyDown(keyCode, event);
	}

	private void setupBackButton() {
		resId = getResources().getIdentifier("ib_back", "id", getPackageName());
		if (resId > 0) {
			ImageButton ib_back = (ImageButton) findViewById(resId);
			resId = getResources().getIdentifier("button_back", "drawable", getPackageName());
			if (resId > 0) {
				// Only when the drawable resolves is the back button's image replaced; the click
				// handler is attached either way.
				Drawable addImg = getResources().getDrawable(resId);
				ib_back.setImageDrawable(addImg);
			}
			ib_back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Tracker.onClick(v);
					// The keyboard is hidden after finish is requested, using the clicked button's
					// window token.
					FeedbackActivity.this.finish();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// 系统 API 级别不低于 3 时才执行隐藏键盘的指令
					if (android.os.Build.VERSION.SDK_INT >= 3) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			});

			// In the blue theme the color is applied to the back button's parent view, which holds
			// the title bar background, and only when that parent is a View.
			if (SwipeUtil.isBlueTheme(context.getApplicationContext())){
                String res_add_title_bg ="add_title_bg_blue";
                ViewParent parent = ib_back.getParent();


                int res_id = getResources().getIdentifier(res_add_title_bg, "color", getPackageName());
                if (res_id != 0 && parent != null && parent instanceof View) {
                    Versioning.setBackgroundDrawable(res_id, (View) parent, context);
                }
            }
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index bits, so a touch on any pointer counts as its base
		// action; only ACTION_DOWN hides the keyboard.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 系统 API 级别不低于 3 时才执行隐藏键盘的指令
			if (android.os.Build.VERSION.SDK_INT >= 3) {
				if (submitButton != null)
					imm.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
			}
			break;
		}

		}// end switch
		return (super.onTouchEvent(event));
	}

	/**
	 * 初始化主视图
	 */
	public void setupViews() {
		resId = getResources().getIdentifier("et_address", "id", getPackageName());
		addressInput = (EditText) findViewById(resId);
		addressInput.setTypeface(ResourceHelper.getTypeface(this));
		resId = getResources().getIdentifier("editTextFeedback", "id", getPackageName());
		feedbackInput = (EditText) findViewById(resId);
		feedbackInput.setTypeface(ResourceHelper.getTypeface(this));
		resId = getResources().getIdentifier("button_feedback_submit", "id", getPackageName());
		if (resId > 0) {
			submitButton = (Button) findViewById(resId);
			submitButton.setTypeface(ResourceHelper.getTypeface(this));
			resId = getResources().getIdentifier("dr_feedback_br_dr", "drawable", getPackageName());
			if (resId > 0) {
				Versioning.setBackgroundDrawable(resId, submitButton, getResources());
			}

			submitButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Tracker.onClick(v);
					// The values are read at click time and captured as finals, so the background
					// thread gets the text from before the fields are cleared below.
					final String address = addressInput.getText().toString();
					final String content = feedbackInput.getText().toString();
					GameUtil.getIntance();
					// The checks run in order: network, then address longer than 32 characters,
					// then empty message, then message longer than 128 characters. Only the first
					// failure is shown.
					if (!GameUtil.isNetworkConnected(context)) {
						resId = getResources().getIdentifier("network_error_retry", "string", getPackageName());
						Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
						return;
					}
					if (address.length() > 32) {
						resId = getResources().getIdentifier("error_ceelphone_long", "string", getPackageName());
						Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
					} else if (content == null || content.length() <= 0) {
						resId = getResources().getIdentifier("error_feedback_content", "string", getPackageName());
						Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
					} else if (content.length() > 128) {
						resId = getResources().getIdentifier("error_feedback_content_long", "string",
								getPackageName());
						Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
					} else {
						// The request runs off the UI thread because sendFeedback does blocking
						// HTTP work.
						Thread sendServerThread = new Thread() {
							@Override
							public void run() {
								sendFeedback(address, content);
							}
						};
						sendServerThread.start();

						// The success toast and the clearing of the fields happen right after the
						// thread starts, without waiting for the server reply.
						resId = getResources().getIdentifier("feedback_success_tips", "string", getPackageName());
						Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_LONG).show();
						addressInput.setText("");
						feedbackInput.setText("");
					}
				}
			});

		}
	}

	/**
	 * 反馈消息
	 * 
	 * @param mobileNumber
	 * @param feedBackContent
	 */

	public void sendFeedback(String mobileNumber, String feedBackContent) {

		Log.d(logTag, "sendFeedback entered");

		try {
			new ArrayList<>();

			GameUtil intance = GameUtil.getIntance();

			StringBuilder url = null;

			String folder = GameUtil.getDomain(FeedbackActivity.this);

			if (folder != null && folder.length() > 0) {
				url = new StringBuilder("http://folder." + folder + "/userfeedback.php");
			} else {
				url = new StringBuilder(GameState.BASE_URL + "/userfeedback.php");
			}
			url.append("?chid=" + intance.getMainChId());
			url.append("&subchid=" + intance.getSubChId());
			url.append("&vc=" + GameUtil.getVersionCode(context));
			url.append("&vn=" + GameUtil.getVersionName(context));
			url.append("&compver=" + VersionManager.getInstance().getCompVersion());
			url.append("&mainver=" + intance.getMainVersion());
			url.append("&api=" + android.os.Build.VERSION.SDK_INT);
			url.append("&release=" + android.os.Build.VERSION.RELEASE);// 操作系统版本，如2.3.3,4.1
			try {
				// URLEncoder turns spaces into "+", which the replace changes to "%20"; for
				// example a model "Pixel 7" becomes "Pixel%207". An encoding failure is swallowed,
				// so the device parameters after it are left out.
				url.append("&brand=" + URLEncoder.encode(android.os.Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
				url.append(
						"&manufacturer=" + URLEncoder.encode(android.os.Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
				url.append("&model=" + URLEncoder.encode(android.os.Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
				url.append("&product=" + URLEncoder.encode(android.os.Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
			} catch (Exception e) {

			}
			// The uid parameter is appended only when the version manager returns a non-null uid.
			String uid = VersionManager.getInstance().getUid();
			if (uid != null) {
				url.append("&uid=" + uid);
			}
			// The number and the message are encoded without the "%20" replacement, so spaces in
			// them are sent as "+".
			url.append("&mobile=" + URLEncoder.encode(mobileNumber, "UTF-8"));
			url.append("&fmsg=" + URLEncoder.encode(feedBackContent, "UTF-8"));

			Log.d(logTag, "sendFeedback getURL = " + url.toString());
			// Both timeout arguments are 12000. The reply is only logged, and an empty reply is
			// ignored.
			String rtn = HttpUtil.httpGet(url.toString(), 12000, 12000);
			if (StringUtils.isEmpty(rtn)) {

			} else {
				Log.d(logTag, "sendFeedback result:" + rtn + ", response = ");
			}
		} catch (Exception e) {
			Log.d(logTag, "sendFeedback e=" + e);
			e.printStackTrace();
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The button is enabled only when both fields have text and the address fully matches
		// isValidPhone; any other state disables it, including the case where a field is cleared.
		if (addressInput.getText().toString() != null && addressInput.getText().toString().length() > 0
				&&

				feedbackInput.getText().toString() != null && feedbackInput.getText().toString().length() > 0) {
			if (isValidPhone(addressInput.getText().toString())) {
				submitButton.setEnabled(true);

			} else {
				submitButton.setEnabled(false);
			}

		} else {
			submitButton.setEnabled(false);
		}

	}

}
