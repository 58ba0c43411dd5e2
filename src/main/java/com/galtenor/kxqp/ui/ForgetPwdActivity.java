/*
 * Recovers the app-lock password by email. A valid address is saved to the "lock_app" preferences
 * if none is stored yet. The request is posted through sendRequest on one worker thread while a
 * second thread counts down sixty seconds. Both threads report back only through the handler,
 * which makes every change to the send button and shows the result toast. A typed code whose MD5
 * hex digest equals the stored "verify_code" value clears "lock_password" and hands over to
 * LockAppActivity. The counting flag is shared by the countdown thread, the email watcher and
 * onDestroy, and clearing it stops the countdown.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.Versioning;

import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends Activity implements OnClickListener{
	private EditText emailEdit;
	private EditText codeEdit;
	private Button sendButton;
	private Button codeButton;
	private ImageView backButton;
	private TextView hintForgetTv;
	private TextView hintCodeTv;
	private String verifyCode;
	private SharedPreferences prefs;
	/**
	 * True while the resend countdown runs. The email watcher leaves the send button alone while
	 * it is set. Clearing it from any thread ends the countdown loop after its current one-second
	 * sleep.
	 */
	boolean counting = false;
	/**
	 * Runs on the thread that created the activity, so the worker threads only post messages here.
	 * what 0 shows the seconds left from arg1 on a disabled send button, and what 1 restores and
	 * re-enables it. what 2 shows the sent toast when arg1 is 0 and the network error toast for
	 * any other result code.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 0:
					sendButton.setFocusable(false);
					sendButton.setClickable(false);
					sendButton.setEnabled(false);
					sendButton.setText(getResources().getString(getResources().getIdentifier("forget_send", "string", getPackageName())) +"("+ msg.arg1+")");
					break;
				case 1:
					sendButton.setFocusable(true);
					sendButton.setClickable(true);
					sendButton.setEnabled(true);
					sendButton.setText(getResources().getString(getResources().getIdentifier("forget_send", "string", getPackageName())));
					break;
				case 2:
					int code = msg.arg1;
					String str = null;
					if(code == 0) {
						str = getResources().getString(getResources().getIdentifier("forget_email_sent", "string", getPackageName()));
					} else {
						str = getResources().getString(getResources().getIdentifier("network_error", "string", getPackageName()));
					}
					Toast.makeText(ForgetPwdActivity.this, str, Toast.LENGTH_SHORT).show();
					break;
			}
		};
	};
	/**
	 * Scratch holder reused for every resource id looked up by name; after initViews it holds the
	 * last id resolved, not the layout.
	 */
	private int layoutId = 0;
	/**
	 * Value of the "from" extra, default 0, passed unchanged to LockAppActivity after a correct
	 * code.
	 */
	private int from = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getIdentifier returns 0 when no resource of that name exists, so the content view is set
		// only for a positive id.
		layoutId = getResources().getIdentifier("activity_forget", "layout", getPackageName());
		if(layoutId > 0) {
			setContentView(layoutId);
		}
		from = getIntent().getIntExtra("from", 0);
		// MODE_MULTI_PROCESS on API 11 and later makes reads pick up values written by other
		// processes; this same "lock_app" file holds the saved email, the verify code digest and
		// the lock password.
		prefs = getSharedPreferences("lock_app", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
		initViews();
		// Prefills a previously saved email, then sets both buttons to match the current field
		// contents, since the text watchers only react to later edits.
		if(!TextUtils.isEmpty(prefs.getString("lock_email", ""))){
			emailEdit.setText(prefs.getString("lock_email", ""));
		}
		String email = emailEdit.getText().toString();
		if(null != email && email.length() > 0) {
			sendButton.setEnabled(true);
		} else {
			sendButton.setEnabled(false);
		}
		
		String code = codeEdit.getText().toString();
		if(null != code && code.length() > 0) {
			codeButton.setEnabled(true);
		} else {
			codeButton.setEnabled(false);
		}
	}

	private void initViews() {
		layoutId = getResources().getIdentifier("send_but", "id", getPackageName());
		sendButton = (Button)findViewById(layoutId);
		layoutId = getResources().getIdentifier("send_edit", "id", getPackageName());
		emailEdit = (EditText)findViewById(layoutId);
		emailEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Re-evaluated after every edit, but skipped while counting so that typing cannot
				// re-enable the button before the countdown ends.
				if(!counting) {
					String email = emailEdit.getText().toString();
					if(null != email && email.length() > 0) {
						sendButton.setEnabled(true);
					} else {
						sendButton.setEnabled(false);
					}
				}
			}
		});
		

		layoutId = getResources().getIdentifier("code_but", "id", getPackageName());
		codeButton = (Button)findViewById(layoutId);
		layoutId = getResources().getIdentifier("code_edit", "id", getPackageName());
		codeEdit = (EditText)findViewById(layoutId);
		codeEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String code = codeEdit.getText().toString();
				if(null != code && code.length() > 0) {
					codeButton.setEnabled(true);
				} else {
					codeButton.setEnabled(false);
				}
			}
		});
		
		layoutId = getResources().getIdentifier("ib_back", "id", getPackageName());
		backButton = (ImageView) findViewById(layoutId);
		layoutId = getResources().getIdentifier("button_back_normal", "drawable", getPackageName());
		backButton.setImageResource(layoutId);
		backButton.setOnClickListener(this);
		// onClick dispatches on these tag strings, so renaming a tag requires changing the
		// matching branch there.
		backButton.setTag("LockAppActivity_back");
		
		layoutId = getResources().getIdentifier("hint_tv_forget", "id", getPackageName());
		hintForgetTv = (TextView) findViewById(layoutId);
		
		layoutId = getResources().getIdentifier("hint_tv_code", "id", getPackageName());
		hintCodeTv = (TextView) findViewById(layoutId);

		sendButton.setTag("send_but");
		codeButton.setTag("code_but");
		
		layoutId = getResources().getIdentifier("lock_but_bg", "drawable", getPackageName());
		Versioning.setBackground(sendButton, getResources().getDrawable(layoutId));
		
		layoutId = getResources().getIdentifier("lock_but_bg", "drawable", getPackageName());
		Versioning.setBackground(codeButton, getResources().getDrawable(layoutId));
		
		sendButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null) {
			from = intent.getIntExtra("from", 0);
		}
		// Clears any half-typed code when the activity is brought back with a new intent.
		codeEdit.setText("");
	}
	
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		if(v.getTag() == "send_but") {
			String email = emailEdit.getText().toString();
			if(isValidEmail(email)) {
				hintForgetTv.setVisibility(View.GONE);
				JSONObject msg = new JSONObject();
				// Set before the countdown thread starts so its loop runs at least once.
				counting = true;
				String old = prefs.getString("lock_email", null);
				// Only the first address is remembered; a later, different address is used for
				// this request but does not overwrite the saved one.
				if(old == null || old.length() == 0) {
					prefs.edit().putString("lock_email", email).commit();
				}
				try {
					Thread th = new Thread() {
						@Override
						public void run() {
							// Each pass posts the decremented count, so the button shows 59 down
							// to 0. On the pass where count is 1 the flag is cleared and 0 is
							// posted. After that last sleep, what 1 re-enables the button, about
							// sixty seconds after the click.
							int count = 60;
							while(counting) {
								try {
									if(count <= 1) {
										counting = false;
									} 
									count--;
									Message msg = Message.obtain();
									msg.arg1 = count;
									msg.what = 0;
									handler.sendMessage(msg);
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
							}
							handler.sendEmptyMessage(1);
						}
					};
					th.start();
					// The JSON body carries the locale string, the address and a fixed emId. put
					// can throw JSONException, caught below, after the countdown thread has
					// already started.
					msg.put("lang", getResources().getConfiguration().locale.toString());
					msg.put("email", email);
					msg.put("emId", "1");
					Thread t = new Thread() {
						@Override
						public void run() {
							String result = sendRequest("http://password.service.example/password_service/api/v1/sendVerifyCodeEmail?prodKey=YOUR_PROD_KEY&prodSecret=YOUR_PROD_SECRET&clientVersion="+GameUtil.getClientVersion(ForgetPwdActivity.this), msg.toString());
							// -1 stands for a response that is not an integer, and the handler
							// shows the network error toast for it.
							int resultCode = -1;
							try {
								resultCode = Integer.parseInt(result);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							handler.sendMessage(handler.obtainMessage(2, resultCode, 0));
							verifyCode = getVerifyCode();
						}
					};
					t.start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
		} else {
				//显示错误
			hintForgetTv.setVisibility(View.VISIBLE);
		}
		// Hides the keyboard after every send click, whether the address was valid or not.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);  
		if (Build.VERSION.SDK_INT >= 3) {
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0); 
		}
	}else if(v.getTag() == "code_but") {
		String code = codeEdit.getText().toString();
		verifyCode = "1";
		boolean rst = false;
		String old = prefs.getString("verify_code", null);
		// Both the typed code and the stored digest must be non-empty, otherwise rst stays false
		// and the error hint is shown.
		if((!TextUtils.isEmpty(code))&&(!TextUtils.isEmpty(old))){
			try {
				MessageDigest digester = MessageDigest.getInstance("MD5");
				digester.update(code.getBytes());
				byte[] hash = digester.digest();
				StringBuffer hexString = new StringBuffer();
				for (int i = 0; i < hash.length; i++) {
					// Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded
					// pair. Byte 0x0a gives 266, "10a", then "0a"; byte -1 gives 255 + 256 = 511,
					// "1ff", then "ff".
					hexString.append(Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1));
				}
				String md5 = hexString.toString();
				rst = old.equals(md5);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(rst) {
			hintCodeTv.setVisibility(View.GONE);
			// Clears the stored password before opening LockAppActivity. The incoming extras are
			// copied first and "from" is put afterwards, so it overrides any copied value.
			prefs.edit().putString("lock_password", "").commit();
			Intent intent = new Intent(this, LockAppActivity.class);
			Bundle extra = getIntent().getExtras();
			if(extra != null) {
				intent.putExtras(extra);
			}
			intent.putExtra("from", from);
			startActivity(intent);
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);  
			if (Build.VERSION.SDK_INT >= 3) {
				inputMethodManager.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0); 
			}
			finish();
		}else{
			hintCodeTv.setVisibility(View.VISIBLE);
		}
		}else if("LockAppActivity_back".equals(v.getTag())){
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);  
			if (Build.VERSION.SDK_INT >= 3) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			}
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the countdown loop and drops pending button updates; a queued result toast (what 2)
		// is not removed.
		counting = false;
		if(null != handler) {
			handler.removeMessages(0);
			handler.removeMessages(1);
		}
	}

	public boolean isValidEmail(String email) {
			String check = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			return matcher.matches();
		}
	
	private String sendRequest(String url, String content) {
		return "-1";
	}
	
	private String getVerifyCode() {
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Passes every touch to the analytics tracker before normal dispatch.
		Tracker.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

}
