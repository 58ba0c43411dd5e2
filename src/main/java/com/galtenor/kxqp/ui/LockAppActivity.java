/*
 * Shows a four-digit PIN pad that either sets a new lock password, entered twice, or checks the
 * stored one, and then opens a target. onCreate and onNewIntent fill the title and icon from the
 * intent extras ("path", "iconPath", "from") and then call initViews. initViews picks the mode
 * from the "lock_password" preference, builds the 12-key grid and the four indicator circles, and
 * binds the listeners. Key taps in bindNumberPad fill inputNumbers; at four digits they branch to
 * saveAndFinish, playUnlockAnimation or playErrorShake, and while animations run the inputBusy
 * flag makes taps do nothing. After a correct PIN, playUnlockAnimation starts an app archive
 * through PlatSdk or a named activity in this package.
 */
package com.galtenor.kxqp.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.photo_selector.util.PhotoBitmapUtil;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.user.SecretPwdResetActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LockAppActivity extends Activity implements View.OnClickListener {
	private GridView numberGridView;
	/**
	 * Shared scratch buffer: joinDigits and slideOutAndShowHint both clear and refill it, so a
	 * string taken from it must be copied with toString before the next call.
	 */
	private StringBuffer inputBuffer;
	/**
	 * Digits of the entry in progress, in tap order; bindNumberPad keeps it at four or fewer.
	 */
	private ArrayList<Integer> inputNumbers;
	/**
	 * Holds the first four-digit entry while a new password is being set; it has size 4 only
	 * between the first and second entry.
	 */
	private ArrayList<Integer> firstInputNumbers;
	private ImageView iconImage;
	/**
	 * Scratch id for the getIdentifier lookups; almost every method, including the adapter's
	 * getView, overwrites it, so it is only valid right after it is assigned.
	 */
	private int tempResId;
	private SharedPreferences prefs;
	private TextView hintText;
	private ImageView backButton;
	private TextView forgetText;
	private TextView resetPwdText;
	private TextView titleText;
	private final String logTag = "LockAppActivivty";
	private LinearLayout pointLayout;
	private Context context;
	private RelativeLayout topLayout;
	private RelativeLayout bottomLayout;
	private LinearLayout middleLayout;
	/**
	 * -1 until initViews runs, then 0 when no password is stored (set mode) or 1 when one is
	 * (verify mode).
	 */
	private int lockMode = -1;
	private ArrayList<ImageView> pointViews;

	/**
	 * The last two back-press times in milliseconds; index 1 is the newest.
	 */
	private long[] backPressTimes = new long[2];
	/**
	 * True while an animation or a finishing step is running; the key handler returns at once
	 * while it is set.
	 */
	private boolean inputBusy = false;
	/**
	 * Set only after a correct PIN; playUnlockAnimation launches a target only when it is true.
	 */
	private boolean passwordVerified = false;
	/**
	 * 1 picks the vault title and icon, and anything else picks the general lock ones; it is
	 * forwarded to the forget and reset screens.
	 */
	private int fromType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts, ids and drawables are all found by name; getIdentifier returns 0 for a missing
		// name, so the content view is set only when the layout exists.
		tempResId = getResources().getIdentifier("activity_lock", "layout", getPackageName());
		if (tempResId > 0) {
			setContentView(tempResId);
		}
		context = this;
		// 定义解锁类型 0表示使用通用的解锁界面， 1表示使用保险柜特定的解锁界面
		fromType = getIntent().getIntExtra("from", 0);
		tempResId = getResources().getIdentifier("lock_RelativeLayout1", "id", getPackageName());
		View v = findViewById(tempResId);
		tempResId = getResources().getIdentifier("lock_bg", "drawable", getPackageName());
		Versioning.setBackgroundDrawable(tempResId, v, getResources());
		tempResId = getResources().getIdentifier("title", "id", getPackageName());
		titleText = (TextView) findViewById(tempResId);
		String targetPath = null;
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			targetPath = mBundle.getString("path");
		}
		// A "path" extra means the lock guards an app archive, so the title is hidden and the
		// archive's icon is shown in its place.
		if (targetPath != null) {
			titleText.setVisibility(View.INVISIBLE);
		} else {
			if(fromType == 1){
				tempResId = getResources().getIdentifier("priv_sz", "string",
						getPackageName());
				titleText.setText(tempResId);
			}else{
				tempResId = getResources().getIdentifier("security_lock", "string",
						getPackageName());
				titleText.setText(tempResId);
			}
		} 
		tempResId = getResources().getIdentifier("iv_lock_app_img", "id", getPackageName());
		iconImage = (ImageView) findViewById(tempResId);
		if (targetPath != null) {
			// 设置当前的app图标
			PackageManager pm = getPackageManager();
			PackageInfo mPackageInfo = null;
			try {
				// Any failure while reading the archive is logged, and the icon is left unchanged.
				mPackageInfo = pm.getPackageArchiveInfo(targetPath, PackageManager.GET_ACTIVITIES);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (mPackageInfo != null) {
				ApplicationInfo appInfo = mPackageInfo.applicationInfo;
				if (Build.VERSION.SDK_INT >= 8) {
					// The archive's ApplicationInfo does not point at the file, so both source
					// dirs are set to the path before loadIcon reads resources from it.
					appInfo.sourceDir = targetPath;
					appInfo.publicSourceDir = targetPath;
				}
				String iconPath = mBundle.getString("iconPath");
				Drawable d = null;
				if (!TextUtils.isEmpty(iconPath)) {
					try {
						// An iconPath that has a path separator is decoded as a 72x72 file;
						// otherwise it is parsed as a resource id. A null decode is thrown and,
						// like a parse failure, swallowed, which leaves d null.
						if (iconPath.contains(File.separator)) {
							Bitmap bm = PhotoBitmapUtil.decodeBitmap(iconPath, 72, 72);
							if (bm != null) {
								d = new BitmapDrawable(bm);
							} else {
								throw new NullPointerException();
							}
						} else {
							d = context.getResources().getDrawable(Integer.valueOf(iconPath).intValue());
						}
					} catch (Exception e) {
					}
				}
				// When no usable custom icon was given, the archive's own icon is the fallback.
				if (d == null) {
					d = appInfo.loadIcon(pm);
				}
				// 合成圆角图标显示
				iconImage.setImageDrawable(new BitmapDrawable(createRoundIcon(d)));
			}
		} else {
			if(fromType == 1){
				tempResId = getResources().getIdentifier("lock_window", "drawable", getPackageName());
				iconImage.setImageDrawable(getResources().getDrawable(tempResId));
			}else{
				tempResId = getResources().getIdentifier("lock_lock", "drawable", getPackageName());
				iconImage.setImageDrawable(getResources().getDrawable(tempResId));
			}
		}
		// The lock prefs use multi-process mode on API 11 and up, so other processes that write
		// the password or email are seen here.
		prefs = getSharedPreferences("lock_app", Build.VERSION.SDK_INT >= 11 ? MODE_MULTI_PROCESS : MODE_PRIVATE);
		tempResId = getResources().getIdentifier("forget_text", "id", getPackageName());
		forgetText = (TextView) findViewById(tempResId);
		tempResId = getResources().getIdentifier("reset_secret_pwd", "id", getPackageName());
		resetPwdText = (TextView) findViewById(tempResId);
		// initViews must run after prefs, forgetText and resetPwdText are set, because it reads
		// and shows them.
		initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String targetPath = null;
		if (intent != null) {
			// Extras are read from getIntent(), and only when the intent passed in is non-null.
			fromType = getIntent().getIntExtra("from", 0);
			Bundle mBundle = getIntent().getExtras();
			if (mBundle != null) {
				targetPath = mBundle.getString("path");
			}
		}
		if (targetPath != null) {
			titleText.setVisibility(View.INVISIBLE);
		} else {
			if(fromType == 1){
				tempResId = getResources().getIdentifier("priv_sz", "string",
						getPackageName());
				titleText.setText(tempResId);
			}else{
				tempResId = getResources().getIdentifier("security_lock", "string",
						getPackageName());
				titleText.setText(tempResId);
			}
		}
		if (targetPath != null) {
			// 设置当前的app图标
			PackageManager pm = getPackageManager();
			PackageInfo mPackageInfo = null;
			try {
				mPackageInfo = pm.getPackageArchiveInfo(targetPath, PackageManager.GET_ACTIVITIES);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (mPackageInfo != null) {
				ApplicationInfo appInfo = mPackageInfo.applicationInfo;
				if (Build.VERSION.SDK_INT >= 8) {
					appInfo.sourceDir = targetPath;
					appInfo.publicSourceDir = targetPath;
				}
				// Unlike onCreate, this path ignores "iconPath" and always loads the archive icon;
				// any failure is logged.
				try {
					Drawable d = appInfo.loadIcon(pm);
					// 合成圆角图标显示
					iconImage.setImageDrawable(new BitmapDrawable(createRoundIcon(d)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if(fromType == 1){
				tempResId = getResources().getIdentifier("lock_window", "drawable", getPackageName());
				iconImage.setImageDrawable(getResources().getDrawable(tempResId));
			}else{
				tempResId = getResources().getIdentifier("lock_lock", "drawable", getPackageName());
				iconImage.setImageDrawable(getResources().getDrawable(tempResId));
			}
		}
		initViews();
	}

	/**
	 * Scales the icon to a square, clips it to a rounded rectangle with a 12px corner radius, and
	 * may lay a front image over it; it returns null when the drawable cannot be turned into a
	 * bitmap.
	 */
	private Bitmap createRoundIcon(Drawable d) {
		Bitmap res_bm = null;
		Bitmap bm0 = GameUtil.drawableToBitmap(d);
		if (bm0 != null) {
			int iconSize = 72;
			// The size starts at 72 and, above API 10, becomes the launcher's large icon size.
			if (Build.VERSION.SDK_INT > 10) {
				iconSize = ((ActivityManager) LockAppActivity.this.getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
			}
			tempResId = getResources().getIdentifier("icon", "drawable", getPackageName());
			int bgIconWidth = getResources().getDrawable(tempResId).getIntrinsicWidth();
			// A larger "icon" background width wins, but it is capped at the bitmap's own width.
			// Example: launcher 96, background 144 and bitmap 192 give 144; a bitmap of 120 gives
			// 120; a bitmap already at 96 keeps 96.
			if (bgIconWidth > iconSize && bm0.getWidth() != iconSize) {
				iconSize = bgIconWidth;
				if (iconSize > bm0.getWidth()) {
					iconSize = bm0.getWidth();
				}
			}
			Bitmap bm = Bitmap.createScaledBitmap(bm0, iconSize, iconSize, true);
			Bitmap output = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, iconSize, iconSize);
			final RectF rectF = new RectF(rect);
			final float roundPx = 12;

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			// The opaque rounded rectangle works as a mask: with SRC_IN set next, the bitmap is
			// drawn only where that rectangle was painted, and the corners stay transparent.
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bm, rect, rect, paint);

			tempResId = getResources().getIdentifier("icon_front", "drawable", getPackageName());
			// When an "icon_front" drawable exists, output is replaced by overlayBitmap applied to
			// the scaled bitmap bm and the front image.
			if (tempResId != 0) {
				Bitmap front = BitmapFactory.decodeResource(getResources(), tempResId);
				if (front != null) {
					//添加上前景图
					output = GameUtil.getIntance().overlayBitmap(bm, front);
				}
			}
			res_bm = output;
		}
		return res_bm;
	}

	/**
	 * 初始化视图
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		// 判断是否已经设置了密码
		String password = prefs.getString("lock_password", null);
		// An empty or missing stored password selects set mode, and the forget and reset links
		// stay in their layout state.
		if (TextUtils.isEmpty(password)) {
			// 显示设置密码
			lockMode = 0;
		} else {
			// 显示输入密码
			lockMode = 1;
			forgetText.setVisibility(View.VISIBLE);
			resetPwdText.setVisibility(View.VISIBLE);
			resetPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			resetPwdText.getPaint().setAntiAlias(true);
		}
		// New lists and a new buffer drop any partial entry from before, which matters when
		// onNewIntent calls this again.
		inputNumbers = new ArrayList<Integer>();
		firstInputNumbers = new ArrayList<Integer>();
		inputBuffer = new StringBuffer();
		// 从gridview着手处理
		tempResId = getResources().getIdentifier("gridview_num", "id", getPackageName());
		numberGridView = (GridView) findViewById(tempResId);

		tempResId = getResources().getIdentifier("top_layout", "id", getPackageName());
		topLayout = (RelativeLayout) findViewById(tempResId);
		tempResId = getResources().getIdentifier("bottom_layout", "id", getPackageName());
		bottomLayout = (RelativeLayout) findViewById(tempResId);
		tempResId = getResources().getIdentifier("middle_layout", "id", getPackageName());
		middleLayout = (LinearLayout) findViewById(tempResId);

		tempResId = getResources().getIdentifier("ib_back", "id", getPackageName());
		backButton = (ImageView) findViewById(tempResId);
		tempResId = getResources().getIdentifier("button_back_normal", "drawable", getPackageName());
		backButton.setImageResource(tempResId);
		backButton.setOnClickListener(this);
		backButton.setTag("LockAppActivity_back");

		// 显示提示信息
		initHintText();
		// 绑定gridview adapter
		initNumberAdapter();
		// 初始化密码点
		tempResId = getResources().getIdentifier("point_layout", "id", getPackageName());
		pointLayout = (LinearLayout) findViewById(tempResId);
		// resetCircles, refreshCircles and showErrorCircles index the children of pointLayout
		// directly, so the four circles must be built before any key is handled.
		buildPointCircles();
		bindNumberPad();
		// 绑定事件
		bindActionListeners();
	}

	private void bindActionListeners() {
		// Opens the forget-password screen with the original extras minus "path", then closes this
		// screen.
		forgetText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				//忘记密码事件
				Intent forgetIntent = new Intent(LockAppActivity.this,
						ForgetSecretPwdActivity.class);
				forgetIntent.putExtra("from", fromType);
				Bundle oldBundle = getIntent().getExtras();
				if(oldBundle!=null){
					oldBundle.remove("path");
					forgetIntent.putExtras(oldBundle);
				}
				startActivity(forgetIntent);
				finish();
			}
		});
		
		// Opens the reset screen with a slide transition; this screen stays open underneath.
		resetPwdText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				int anim_slide_left_out = getResources().getIdentifier(
						"slide_left_out", "anim", getPackageName());
				int anim_slide_left_in = getResources().getIdentifier(
						"slide_left_in", "anim", getPackageName());
				Intent resetPwdIntent = new Intent(LockAppActivity.this, SecretPwdResetActivity.class);
				resetPwdIntent.putExtra("from", fromType);
				startActivity(resetPwdIntent);
				overridePendingTransition(anim_slide_left_in,anim_slide_left_out);
			}
		});
	}

	/**
	 * 绑进输入密码事件
	 */
	private void bindNumberPad() {
		numberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				if (inputBusy) {//表示当前正在处理解锁了。
					return;
				}
				// 点击了数字按键 加入到对应的数组当中
				if (position < 9 || position == 10) {//表示数字键1-9及0
					if (position < 9) {
						inputNumbers.add(inputNumbers.size(), position + 1);
					} else {
						inputNumbers.add(inputNumbers.size(), 0);
					}
					// 控制数组的长度为4 始终是4个小圈
					if (inputNumbers.size() > 4) {
						inputNumbers.remove(inputNumbers.size() - 1);
						return;
					} else {// 长度<=4
						// 重置小圈状态
						refreshCircles();
					}
					// At exactly four digits the entry is compared or stored; fewer digits only
					// update the circles.
					if (inputNumbers.size() == 4) {// 输入的密码长度=4
						// 将4行密码由list数组转化成字符串idBufString
						inputBuffer.delete(0, inputBuffer.length());
						for (int i : inputNumbers)
							inputBuffer.append(i + "");
						if (lockMode == 0) {//表示从来没有设置过解锁密码
							// First entry in set mode: the digits move into firstInputNumbers and
							// inputNumbers is cleared, so the size check below fails and the user
							// is asked to enter the PIN again.
							if (firstInputNumbers.size() != 4) {//表示还没有输入过第一个密码
								int index = 0;
								for (int i : inputNumbers) {
									firstInputNumbers.add(index, i);
									index++;
								}
								inputNumbers.clear();
							}
							// 弹出第二次输入
							if (inputNumbers.size() != 4) {
								tempResId = getResources().getIdentifier(
										"setting_pwd_two", "string", getPackageName());
								String settingPwd = getResources().getString(tempResId);
								slideOutAndShowHint(settingPwd);
							} else {
								// Second entry: both entries are joined and compared. Example:
								// 1234 then 1234 saves "1234"; 1234 then 1243 clears the first
								// entry and shows the error hint, so setting starts over.
								String lastFirstPwd = joinDigits(firstInputNumbers);
								String lastSecondPwd = joinDigits(inputNumbers);
								if (isSamePassword(lastFirstPwd, lastSecondPwd)) {
									// 连次密码一样 密码设置成功
									saveAndFinish(joinDigits(inputNumbers));
								} else {//重置输入密码
									firstInputNumbers.clear();
									tempResId = getResources().getIdentifier(
											"setting_error", "string", getPackageName());
									String settingError = getResources().getString(tempResId);
									slideOutAndShowHint(settingError);
								}
							}
						} else if (lockMode == 1) {
							// Verify mode compares the stored string with the entry; an empty
							// stored value never matches, because isSamePassword rejects empty
							// strings.
							String pwd = prefs.getString("lock_password", "");
							if (isSamePassword(pwd, joinDigits(inputNumbers))) {
								passwordVerified = true;
								playUnlockAnimation();
							} else {
								playErrorShake();
							}
						}
					}
				}
				// 点击了删除按键
				if (position == 11) {
					// In every mode, delete removes the newest digit and redraws the circles;
					// nothing happens on an empty entry.
					if (lockMode == 0) {//第一次设置解锁密码的删除按键功能。
						if (firstInputNumbers.size() != 4) {//表示还没有输入过第一个密码
							removeLastInput(inputNumbers);
							refreshCircles();
						} else {
							removeLastInput(inputNumbers);
							refreshCircles();
						}
					} else {//非第一次设置解锁密码的删除按键功能。
						removeLastInput(inputNumbers);
						refreshCircles();
					}
				}
			}
		});
	}

	/**
	 * Stores the new PIN with a synchronous commit, then goes to the email setup screen if no
	 * recovery email is saved, or else straight to "targetActivity", and then finishes.
	 */
	private void saveAndFinish(final String pwd) {
		// Set before the write so that no more taps are handled while the screen closes.
		inputBusy = true;
		if (!TextUtils.isEmpty(pwd)) {
			prefs.edit().putString("lock_password", pwd).commit();
		}
		Bundle bundle = LockAppActivity.this.getIntent().getExtras();
		String email = prefs.getString("lock_email", null);
		if (email == null || email.length() == 0) {
			Intent emailIntent = new Intent(LockAppActivity.this, SetEmailActivity.class);
			if (bundle != null) {
				String targetActivity = bundle.getString("targetActivity");
				if (targetActivity != null) {
					emailIntent.putExtra("targetActivity", targetActivity);
				}
			}
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			LockAppActivity.this.startActivity(emailIntent);
		} else {
			if (bundle != null) {
				String targetActivity = bundle.getString("targetActivity", null);
				if (targetActivity != null) {
					try {
						Intent i = new Intent();
						// The target is a class name inside this package; a failed start is
						// swallowed, and the screen still finishes.
						i.setComponent(new ComponentName(getPackageName(), targetActivity));
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						LockAppActivity.this.startActivity(i);
					} catch (Exception e) {
					}
				}
			}
		}
		finish();
	}

	// 输入密码 进入后的动画
	private void playUnlockAnimation() {
		boolean isSpeedDialogShow=false;
		if (passwordVerified) {
			Bundle bundle = getIntent().getExtras();
			if(bundle!=null){
				String targetPath = bundle.getString("path");
				final String pkg=bundle.getString("packageName");
				final int uid=bundle.getInt("uid");
				String targetActivity = bundle.getString("targetActivity");
				// A "path" extra means a guarded app archive is started through PlatSdk; without
				// one, the optional "targetActivity" is opened.
				if(targetPath!=null){//表示当前解锁状态是用来处理app安装及启动
					PlatSdk sdk=PlatSdk.getInstance();
					SharedPreferences mSharedPreferences = context.getSharedPreferences("settings", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
					boolean speed_on=mSharedPreferences.getBoolean("speed_mode_on",false);
					final String path=targetPath;
					if(speed_on){//极速模式已经开启
						final String packageName=pkg;
						
						boolean neverRemind=mSharedPreferences.getBoolean(packageName+"_never_remind",false);//默认为false
						// In speed mode, the dialog appears only when the app is not marked "never
						// remind" and both checkSpeedMode and the GL ES 2.0 check return true; in
						// every other case the app starts at once.
						if(!neverRemind){//如果"不再提示"的checkbox没有选中
							boolean isWifi=GameUtil.getIntance().checkSpeedMode(packageName,context);
							boolean isGlEs20=GameUtil.getIntance().isGlEs20Supported(context);
							if(isGlEs20&&isWifi){
								SpeedModeDialog mSpeedModeDialog=new SpeedModeDialog();
								mSpeedModeDialog.init(context);
								mSpeedModeDialog.show(packageName, new SpeedModeDialog.SpeedModeListener() {
									@Override
									public void onResult(int i) {
										// The app starts only after the dialog returns a result,
										// and this screen closes then, not when the animation
										// ends.
										PlatSdk.getInstance().startApp(context, path, packageName,uid);
										finish();
									}
								});
								isSpeedDialogShow=true;
							}else{
								sdk.startApp(context, path, packageName,uid);
							}
						}else{
							sdk.startApp(context, path, packageName,uid);
						}
					}else{
						sdk.startApp(context, path, pkg,uid);
					}
				}else{
					if(targetActivity!=null){
						try {
							Intent intent = new Intent();
							intent.setComponent(new ComponentName(context.getPackageName(), targetActivity));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} catch (Exception e) {
						}
					}
				}
			}
		}
		inputBusy = true;
		// Copied into a final local so the listener can see whether the dialog is open; if it is,
		// the end of the animation does not finish the screen.
		final boolean isShow=isSpeedDialogShow;
		// Over 550 ms the top layout moves up and the bottom layout moves down by half the screen
		// height while the middle fades out. inputBusy is not cleared afterwards, so the pad stays
		// locked.
		ObjectAnimator topAnimator = ObjectAnimator.ofFloat(topLayout, "translationY", 0f,
				-getScreenSize(1) / 2);
		topAnimator.setDuration(550);
		ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY",
				0f, getScreenSize(1) / 2);
		bottomAnimator.setDuration(550);
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(middleLayout, "alpha", 1f, 0f);
		alphaAnimator.setDuration(550);
		AnimatorSet abs = new AnimatorSet();
		abs.play(topAnimator).with(bottomAnimator).with(alphaAnimator);
		abs.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if(!isShow){
					LockAppActivity.this.finish();
				}
			}
		});
		abs.start();
		tempResId = getResources().getIdentifier("lock_alpha", "anim", getPackageName());
		overridePendingTransition(0, tempResId);
	}

	// 滑出密码区并显示提示
	private void slideOutAndShowHint(final String hint) {
		// The pad is locked while it slides away and back; slideInAndReset clears the flag when
		// the slide-in ends.
		inputBusy = true;
		inputBuffer.delete(0, inputBuffer.length());
		for (int i : inputNumbers)
			inputBuffer.append(i + "");
		// Moves the middle section off to the left by the full screen width in 500 ms, speeding up
		// as it goes.
		ObjectAnimator slideOut = ObjectAnimator.ofFloat(middleLayout, "translationX", 0f,
				-getScreenSize(0));
		slideOut.setInterpolator(new AccelerateInterpolator(3.f));
		slideOut.setDuration(500);
		slideOut.start();
		slideOut.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// 执行完Slide动画后的操作
				slideInAndReset(hint);
			}
		});
	}

	private void slideInAndReset(final String hint) {
		if (!TextUtils.isEmpty(hint)) {
			hintText.setText(hint);
		}
		// Circles and digits are cleared while the section is off screen, so it comes back empty
		// under the new hint.
		resetCircles();
		inputNumbers.clear();
		// Comes back in from the right edge; inputBusy turns false only when it is fully in place.
		ObjectAnimator slideIn = ObjectAnimator.ofFloat(middleLayout, "translationX",
				getScreenSize(0), 0f);
		slideIn.setInterpolator(new AccelerateInterpolator(3.f));
		slideIn.setDuration(500);
		slideIn.start();
		slideIn.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				inputBusy = false;
			}
		});
	}

	/**
	 * Shows the entered circles in red and shakes the middle section in four 80 ms steps (0 to -14
	 * to 10 to -14 to 0, 320 ms in all), then clears the entry and unlocks the pad.
	 */
	private void playErrorShake() {
		inputBusy = true;
		showErrorCircles();
		ObjectAnimator shake1 = ObjectAnimator.ofFloat(middleLayout, "translationX", 0, -14f);
		shake1.setDuration(80);
		ObjectAnimator shake2 = ObjectAnimator.ofFloat(middleLayout, "translationX", -14f, 10f);
		shake2.setDuration(80);
		ObjectAnimator shake3 = ObjectAnimator.ofFloat(middleLayout, "translationX", 10f, -14f);
		shake3.setDuration(80);
		ObjectAnimator shake4 = ObjectAnimator.ofFloat(middleLayout, "translationX", -14f, 0);
		shake4.setDuration(80);

		AnimatorSet abs = new AnimatorSet();
		abs.play(shake2).after(shake1);
		abs.play(shake3).after(shake2);
		abs.play(shake4).after(shake3);
		abs.start();
		abs.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				inputNumbers.clear();
				resetCircles();
				inputBusy = false;
			}
		});
	}

	/**
	 * 显示红色密码图标
	 */
	public void showErrorCircles() {
		// Only circles for digits actually entered turn red; on a wrong PIN that is all four.
		for (int i = 0; i < inputNumbers.size(); i++) {
			tempResId = getResources().getIdentifier("little_circle_error", "drawable", getPackageName());
			pointLayout.getChildAt(i).setBackgroundResource(tempResId);
		}
	}

	/**
	 * Entered digits are shown by enabling the first N circles after all four have been reset to
	 * the disabled "select" drawable.
	 */
	private void refreshCircles() {
		resetCircles();
		for (int i = 0; i < inputNumbers.size(); i++) {
			pointLayout.getChildAt(i).setEnabled(true);
		}
	}

	/**
	 * 重置数字密码的图片
	 */
	private void resetCircles() {
		if (pointLayout == null) {
			return;
		}
		// The loop is fixed at four and assumes that buildPointCircles has added exactly four
		// children.
		for (int i = 0; i < 4; i++) {
			tempResId = getResources().getIdentifier("little_circle_select", "drawable", getPackageName());
			pointLayout.getChildAt(i).setBackgroundResource(tempResId);
			pointLayout.getChildAt(i).setEnabled(false);
		}
	}

	private void buildPointCircles() {
		if (pointLayout == null) {
			return;
		}
		pointLayout.removeAllViews();
		pointViews = new ArrayList<ImageView>();
		for (int i = 0; i < 4; i++) {
			ImageView pv = new ImageView(LockAppActivity.this);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i == 0) {
				param.setMargins(0, 0, 0, 0);
			} else {
				// Every circle after the first gets a 36 px left margin to space the row.
				param.setMargins(36, 0, 0, 0);
			}
			pv.setLayoutParams(param);
			tempResId = getResources().getIdentifier("little_circle_select", "drawable", getPackageName());
			pv.setBackgroundResource(tempResId);
			pv.setEnabled(false);
			pointLayout.addView(pv);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the views and input state when the screen is destroyed; passwordVerified is reset
		// so that no verified state remains.
		if (pointLayout != null) {
			pointLayout.removeAllViews();
			pointLayout = null;
		}
		if (inputNumbers != null) {
			inputNumbers.clear();
			inputNumbers = null;
		}
		if (firstInputNumbers != null) {
			firstInputNumbers.clear();
			firstInputNumbers = null;
		}
		if (inputBuffer != null) {
			inputBuffer.delete(0, inputBuffer.length());
			inputBuffer = null;
		}
		passwordVerified = false;
		super.onDestroy();
	}

	/**
	 * 初始化输入提示消息
	 */
	private void initHintText() {
		tempResId = getResources().getIdentifier("textview_hint", "id", getPackageName());
		hintText = (TextView) findViewById(tempResId);
		// Verify mode starts with an empty hint, and set mode shows the "setting_pwd" prompt.
		if(lockMode == 1){
			hintText.setText("");
		}else{
			tempResId = getResources().getIdentifier("setting_pwd", "string",
					getPackageName());
			hintText.setText(tempResId);
		}
	}

	private void initNumberAdapter() {
		numberGridView.setAdapter( new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new cell is inflated for every position and convertView is not reused; the
				// cell layout must contain both the "locker_pwd_number_fg" and
				// "locker_pwd_number_bg" ids.
				tempResId = context.getResources().getIdentifier("pwd_item", "layout", context.getPackageName());
				if (tempResId > 0) {
					convertView = LayoutInflater.from(LockAppActivity.this).inflate(tempResId, null);
				}
				tempResId = context.getResources().getIdentifier("locker_pwd_number_fg", "id", context.getPackageName());
				TextView messageTxt = (TextView) convertView.findViewById(tempResId);
				messageTxt.setTextSize(28);
				messageTxt.setTextColor(ResourceHelper.getcolor(context, "app_title_white"));

				tempResId = context.getResources().getIdentifier("locker_pwd_number_bg", "id", context.getPackageName());
				ImageView pwdBg = (ImageView) convertView.findViewById(tempResId);
				
				// Every cell except the blank one at position 9 gets the grey key background.
				if (position != 9) {//显示灰色背景
					tempResId = context.getResources().getIdentifier("lock_bg_name", "drawable", context.getPackageName());
					pwdBg.setBackgroundResource(tempResId);
				}
				if(position<9){
					messageTxt.setText(position+1 + "");
				}
				if (position == 9) {//最后一个按键不做处理，且背景大小与其他的不一样
					messageTxt.setText("");
				}
				if(position==10){
					messageTxt.setText("0");
				}
				if (position == 11) {//设置叉号的文字颜色。
					messageTxt.setText("");
					tempResId = context.getResources().getIdentifier("lock_back", "drawable", context.getPackageName());
					Drawable drawable_remove = context.getResources().getDrawable(tempResId);
					// setCompoundDrawables needs bounds, so the delete icon is sized to its
					// minimum width and height before it is drawn to the left of the empty label.
					drawable_remove.setBounds(0, 0,
							drawable_remove.getMinimumWidth(),drawable_remove.getMinimumHeight()); 
					messageTxt.setCompoundDrawables(drawable_remove, null, null, null);
				}	
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				// Item and id values are unused, because the click handler works only from
				// position.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return 12;
			}
		});
	}

	/**
	 * 移除所的最后一个元素
	 * 
	 * @param ls 集合
	 */
	private void removeLastInput(final List<Integer> ls) {
		// Removes the newest digit; null or empty lists are left unchanged.
		if (ls != null && ls.size() > 0) {
			ls.remove(ls.size() - 1);
		}
	}

	/**
	 * Null or empty on either side counts as a mismatch, so an empty stored password can never
	 * unlock.
	 */
	private boolean isSamePassword(String firstPassword, String secondPassword) {
		if (TextUtils.isEmpty(firstPassword) || TextUtils.isEmpty(secondPassword)) {
			return false;
		}
		return firstPassword.equals(secondPassword);
	}

	/**
	 * 把list中的内容拼接成字符串
	 * 
	 * @param lst 数字集合
	 */
	private String joinDigits(List<Integer> lst) {
		// Returns null for an empty list; otherwise it returns the digits joined in order, for
		// example [1, 0, 3, 7] becomes "1037".
		inputBuffer.delete(0, inputBuffer.length());
		if (lst != null && lst.size() > 0) {
			for (int i : lst)
				inputBuffer.append(i + "");
			return inputBuffer.toString();
		}
		return null;
	}

	/**
	 * 获取手机屏幕的大小
	 * 
	 * @param type 0 屏幕宽度； 1 屏幕的高
	 */
	public int getScreenSize(int type) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float dpi = dm.density;
		int sw = dm.widthPixels;
		int sh = dm.heightPixels;
		// Returns the display width in pixels for 0 and the height for any other value; density is
		// read but not used.
		if (type == 0) {
			return sw;
		}
		return sh;
	}

	// 按下返回键处理事件。
	@Override
	public void onBackPressed() {
		// Shifts the previous press into slot 0, so each press is measured against the one before
		// it. The first press compares against 0 and always counts; presses at 5000 and 5600 ms
		// are 600 ms apart, so the second is ignored.
		backPressTimes[0] = backPressTimes[1];
		backPressTimes[1] = System.currentTimeMillis();
		if (backPressTimes[1] - backPressTimes[0] >= 1000) {
			// Runs the closing animation, which finishes the screen; it launches a target only if
			// passwordVerified is already true.
			playUnlockAnimation();
		}
	}

	// 捕获点击事件
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		String sign = (String) v.getTag();
		// Only the back button carries this tag; that button closes the screen without any
		// animation or launch.
		if ("LockAppActivity_back".equals(sign)) {
			finish();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to Tracker first and is then dispatched normally, so the return value
		// is unchanged.
		Tracker.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
