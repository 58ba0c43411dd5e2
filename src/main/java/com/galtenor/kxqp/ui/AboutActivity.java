/*
 * Builds the about screen, looking up every layout, view, string and drawable by name at runtime
 * and using a blue-theme variant when one exists. It shows the installed version and opens the
 * contact screen, the QR code or the website. It also runs an update check: checkNewVersion shows
 * a spinner and starts a worker thread that fetches and parses update info, stores the version
 * name, code and MD5 in shared preferences, and posts a message to messageHandler on the main
 * thread. The handler compares versions, then shows the update dialog, the red badge and a
 * broadcast; accepting the dialog registers a download receiver, which onDestroy unregisters. The
 * preference keys isNewVersion, isSeeAbout, mVerName and mVerCose link onCreate, onResume and
 * saveSeenState across visits.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.swipe.SwipeTheme;
import com.galtenor.kxqp.swipe.SwipeUtil;
import com.galtenor.kxqp.swipe.SwipeView;
import com.galtenor.kxqp.util.ApkDownloadCompleteReceiver;
import com.galtenor.kxqp.util.Reflecting;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ApkUpdateUtils;
import com.galtenor.kxqp.gs.util.Upl;
import com.galtenor.kxqp.gs.util.UpdateInfoParser;
import com.galtenor.kxqp.util.ApkVersionInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 关于页面：显示版本信息、检查更新、联系方式和官网入口
 */
public class AboutActivity extends BaseFragmentActivity {
	private Context context;
	private ApkDownloadCompleteReceiver downLoadReceiver;
	/**
	 * A scratch value that each resource lookup overwrites in turn; it holds no lasting meaning
	 * between steps.
	 */
	private int resId;
	int swipeModeA = -1;
	int swipeModeB = -1;
	/**
	 * Timestamps of the last five logo taps, oldest first; the logo listener shifts the array left
	 * on each tap.
	 */
	long[] count = new long[5];
	private String downloadUrl;
	private String newVersionName;
	/**
	 * Kept as a field so the worker's finally block can disconnect it after success or failure.
	 */
	private HttpURLConnection connection;
	private TextView newVersionCode;
	private String nowIsNewVersion;
	private String networkError;
	private String TAG = "AboutActivity";
	private ImageView notifica_img;
	private Dialog updateDialog = null;
	private String[] updateViewName = { "upgrade", "faq" };
	private String[] default_updateViewName = { "upgrade" };
	private Dialog progressDialog = null;
    private ImageView iv_logo;

    /**
     * Set true once a new version has been shown on this visit; saveSeenState uses it to decide
     * whether the badge should come back next time.
     */
    private boolean isSeeUpdate;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.context = this;
    	swipeModeA = SwipeUtil.getSwipeModeA(this);
    	swipeModeB = SwipeUtil.getSwipeModeB(context);
    	// The class loader must be set before the reflective lookup on the next line can run.
    	if (Reflecting.mClassLoader == null)Reflecting.mClassLoader = context.getApplicationContext().getClassLoader();
		// When the lookup returns null, the share jar is loaded in the background.
		if(Reflecting.getObj(Context.class, context, "com.galtenor.kxqp.share.exec.ShareExcute") == null) {
            InitialData.getInstance(this).loadShareJarAsync();
        }
		// getIdentifier returns 0 for a missing resource, so the blue layout replaces the default
		// only when it actually exists.
		resId = getResources().getIdentifier("lyl_about_new", "layout", getPackageName());
		if(SwipeUtil.isBlueTheme(context.getApplicationContext())) {
			int id = getResources().getIdentifier("lyl_about_new" + "_blue", "layout", getPackageName());
			if(id != 0) {
				resId = id;
			}
		}
		// Without the layout, none of the views are wired, but the toast strings and status bar
		// color below are still set up.
		if(resId > 0) {
			setContentView(resId);
			resId = context.getResources().getIdentifier("iv_back", "id", context.getPackageName());
			if(resId > 0) {
				ImageButton button = (ImageButton) findViewById(resId);
				resId = getResources().getIdentifier("button_back", "drawable", getPackageName());
				if(resId > 0)button.setImageDrawable(getResources().getDrawable(resId));
				button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						// Finishes with the slide animation and saves the seen state before the
						// keyboard is hidden.
						exitWithTransition();
						InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (Build.VERSION.SDK_INT >= 3) {
							m.hideSoftInputFromWindow(v.getWindowToken(),
									InputMethodManager.RESULT_UNCHANGED_SHOWN);
						}
					}
				});
			}
			resId = context.getResources().getIdentifier("tv_version", "id", context.getPackageName());
			if(resId > 0) {
				TextView tv_version = (TextView) findViewById(resId);
				PackageManager pm = context.getPackageManager();
				PackageInfo packinfo;
				try {
					packinfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(context.getPackageName(), 0);
					// Shown as "V " plus the version name, for example "V 2.3.1"; a lookup failure
					// leaves the text unchanged.
					if(packinfo != null)tv_version.setText("V " + packinfo.versionName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			resId = context.getResources().getIdentifier("tv_contact", "id", context.getPackageName());
			if(resId > 0) {
				TextView tv_contact = (TextView) findViewById(resId);
				tv_contact.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Tracker.onClick(view);
						Intent intent = new Intent();
						intent.setClass(context, ContactActivity.class);
						intent.setPackage(context.getPackageName());
						// Needed when the contact screen is started from a context that is not an
						// activity; here it also opens in a new task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
			}
			
			
			
			resId = context.getResources().getIdentifier("tv_update", "id", context.getPackageName());
			// The whole update row, not only its text, starts the version check.
			resId = context.getResources().getIdentifier("rl_update", "id", getPackageName());
			if(resId > 0) {
				RelativeLayout rl_update = (RelativeLayout) findViewById(resId);
				rl_update.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Tracker.onClick(view);
						checkNewVersion();
					}
				});
			}
			
			resId = context.getResources().getIdentifier("tv_offical", "id", context.getPackageName());
			if(resId > 0) {
				TextView tv_offical = (TextView) findViewById(resId);
				tv_offical.setOnClickListener(new OnClickListener() {
					boolean clicking = false;
					@Override
					public void onClick(View view) {
						Tracker.onClick(view);
						if(!clicking) {
							clicking = true;
							// When the QR drawable exists, the QR dialog fragment is shown,
							// reusing any instance already attached under the same tag; otherwise
							// the website opens in a browser.
							int qrId = SwipeTheme.ResourceHelper.getIdOfDrawable(context, "download_qrcode");
							if(qrId != 0) {
								FragmentManager fm = getSupportFragmentManager();
								QRCodeDialog qrCodeDialog = (QRCodeDialog) fm.findFragmentByTag("download_qrcode");
								if (qrCodeDialog == null) {
									qrCodeDialog = new QRCodeDialog();
								}
								try {
									// The isAdded check keeps the same fragment from being shown
									// twice; exceptions from show are logged rather than allowed
									// to crash the screen.
									if(!qrCodeDialog.isAdded()) {
										qrCodeDialog.show(fm, "download_qrcode");
									}
								} catch (Exception e) {
									e.printStackTrace();
									Log.e(TAG, "e:" + e.getLocalizedMessage());
								}
							} else {
								openWebsite(view.getContext());
							}
							clicking = false;
						}				
					}
				});
			}

			newVersionCode = (TextView) findViewById(resId = getResources().getIdentifier("new_versioncode", "id", getPackageName()));
			notifica_img = (ImageView) findViewById(resId = getResources().getIdentifier("notification_img", "id", getPackageName()));
			// The badge and the new version name appear only when the last check found a newer
			// version and the user has not already seen it on the about screen, which
			// saveSeenState records.
			boolean canShowRedPoint = SharedPrefsHelper.getInstance(context).getBoolean("isNewVersion", false);
			Boolean isSeeNewVerion = SharedPrefsHelper.getInstance(context).getBoolean("isSeeAbout", false);
			isSeeUpdate = false;
			if (canShowRedPoint && !isSeeNewVerion) {
				newVersionCode.setText("(V " + SharedPrefsHelper.getInstance(context).getString("mVerName", null) + ")");
				newVersionCode.setVisibility(View.VISIBLE);
				Versioning.setBackgroundDrawable(resId = getResources().getIdentifier("notifice_point", "drawable", getPackageName()), notifica_img, context);
				notifica_img.setVisibility(View.VISIBLE);
			}

			int id = SwipeTheme.ResourceHelper.getId(context, "iv_logo");
			if(id != 0) {
				iv_logo = (ImageView) findViewById(id);
			}
			if(iv_logo != null) {
				iv_logo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						// Shifts the taps left and appends the current time. With taps at 0, 300,
						// 600, 900 and 1200 ms, count[0] is 0 and 1200 - 0 < 1500, so the two
						// numbers are shown. Because the array starts as zeros, at least five taps
						// are needed.
						System.arraycopy(count, 1, count, 0, count.length - 1);
						count[count.length - 1] = System.currentTimeMillis();
						if(System.currentTimeMillis() - count[0] < 1500) {
							int first_number = GameUtil.getFirstNumber(context);
							int second_number = GameUtil.getSecondNumber(context);
							ToastUtil.showToast(context, first_number + "-" + second_number);
						}
					}
				});
			}
		}
		// Cached here so the handler can show these toasts without looking them up again.
		int res = context.getResources().getIdentifier("now_is_new_version", "string", context.getPackageName());
		nowIsNewVersion = (String) getResources().getText(res);
		res = context.getResources().getIdentifier("network_error_retry", "string", context.getPackageName());
		networkError = (String) getResources().getText(res);
		// The status bar is tinted only with the blue theme and only when the color resource
		// exists.
		resId = getResources().getIdentifier("status_bg_blue", "color", getPackageName());
		if(SwipeUtil.isBlueTheme(context.getApplicationContext())) {
			if(resId != 0) {
				setStatusBarColor(this, resId);
			}
		}
	}

	/**
	 * Opens the website with ACTION_VIEW. If no app can handle the intent, startActivity throws
	 * and a no_browser toast appears, but only when that string exists.
	 */
	public static void openWebsite(Context context) {
		Uri uri = Uri.parse("http://www.appsite.example/");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			context.startActivity(intent);
		} catch(Exception e) {
			Resources r = context.getResources();
			int stringId = r.getIdentifier("no_browser", "string", context.getPackageName());
			if(stringId != 0) {
				Toast.makeText(context, r.getString(stringId), Toast.LENGTH_SHORT).show();
			}
			return;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the version name that the worker thread stored under mVerName, and sets isSeeUpdate so
	 * that leaving the screen clears the seen flags. Each view is null-checked because its lookup
	 * may have failed.
	 */
	private void showNewVersionView(int visibility) {
        isSeeUpdate = true;
		if (newVersionCode != null) {
			newVersionCode.setText("(V " + SharedPrefsHelper.getInstance(context).getString("mVerName", null) + ")");
			newVersionCode.setVisibility(visibility);
		}
		if (notifica_img != null) {
			Versioning.setBackgroundDrawable(resId = getResources().getIdentifier("notifice_point", "drawable", getPackageName()), notifica_img, context);
			notifica_img.setVisibility(visibility);
		}
	}
	
	/**
	 * size is in bytes; 0 means it is unknown. The dialog is built only when updateDialog is null,
	 * and the buttons set it back to null on dismiss, so each later call builds a fresh dialog
	 * with the current version name.
	 */
	private void showDialog_Update(float size) {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (updateDialog == null) {
			ViewGroup dialog_user_view = (ViewGroup) SwipeTheme.ResourceHelper.getLayout(context, "dialog_update_version");
			View ll_UpdateVersion = (View) dialog_user_view.findViewById(context.getResources().getIdentifier("ll_UpdateVersion", "id", context.getPackageName()));
			int borderDrawableId = context.getResources().getIdentifier("dr_border_dialog", "drawable", context.getPackageName());
			if(borderDrawableId != 0) {
				Versioning.setBackgroundDrawable(borderDrawableId, ll_UpdateVersion, context.getResources());
			}
			int tvId = SwipeTheme.ResourceHelper.getId(context, "tv_about_updateContent");
			if(tvId != 0) {
				TextView tv_about_updateContent = (TextView) dialog_user_view.findViewById(tvId);
				// The message text depends only on whether the Wi-Fi network is connected.
				if (activeNetInfo.isConnected()) {
					int strId = context.getResources().getIdentifier("new_version_update", "string", context.getPackageName());
					if(strId != 0) {
						tv_about_updateContent.setText(strId);
					}
				} else {
					int strId = context.getResources().getIdentifier("new_no_wifi_version_update0", "string", context.getPackageName());
					if(strId != 0) {
						tv_about_updateContent.setText(strId);
					}
				}
			}
			tvId = SwipeTheme.ResourceHelper.getId(context, "tv_about_updateVersionCode");
			if(tvId != 0) {
				TextView tv_about_updateVersionCode = (TextView) dialog_user_view.findViewById(tvId);
				StringBuilder builder = new StringBuilder();
				builder.append("V").append(newVersionName);
				// Sizes are converted to megabytes, and anything under 0.1 MB is shown as 0.1. For
				// example, 52428800 bytes shows as 50.0 and 50000 bytes as 0.1; a size of 0 shows
				// no brackets.
				if(size > 0) {
					if(size < 0.1f * 1024 * 1024) {
						size = 0.1f;
					} else {
						size = size / (1024 * 1024);
					}
					int strId = context.getResources().getIdentifier("new_version_size", "string", context.getPackageName());
					if(strId != 0) {
						builder.append("(").append(String.format(context.getResources().getString(strId), size)).append(")");
					} else {
						builder.append("(").append(String.format("%.1f", size)).append(")");
					}
				}
				tv_about_updateVersionCode.setText(builder.toString());
			}
			tvId = SwipeTheme.ResourceHelper.getId(context, "btn_about_noUpdate");
			if(tvId != 0) {
				View btn_about_noUpdate = dialog_user_view.findViewById(tvId);
				btn_about_noUpdate.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						// Clearing the field after dismissing lets the next call rebuild the
						// dialog.
						if (updateDialog != null && updateDialog.isShowing()) {
							updateDialog.dismiss();
							updateDialog = null;
						}
					}
				});
			}
			tvId = SwipeTheme.ResourceHelper.getId(context, "btn_about_yesUpdate");
			if(tvId != 0) {
				View btn_about_yesUpdate = dialog_user_view.findViewById(tvId);
				btn_about_yesUpdate.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						if (updateDialog != null && updateDialog.isShowing()) {
							updateDialog.dismiss();
							updateDialog = null;
							// The download starts only if the dialog was still showing when the
							// button was tapped.
							registerDownloadReceiver();
						}
					}
				});
			}

			// The view gets a transparent background and the window is sized to the full display,
			// so the themed card in the layout sits centred over the screen.
			dialog_user_view.setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier("transparent", "color", context.getPackageName())));
			int themeId = context.getResources().getIdentifier("pay_custom_dialog_theme", "style", context.getPackageName());
			updateDialog = new Dialog(context, themeId);
			updateDialog.setContentView(dialog_user_view);
			Window dialogWindow = updateDialog.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			WindowManager windowManager = (WindowManager) dialog_user_view.getContext().getSystemService(Context.WINDOW_SERVICE);
			int devWidth = windowManager.getDefaultDisplay().getWidth();
			int devHeight = windowManager.getDefaultDisplay().getHeight();
			lp.width = devWidth;
			lp.height = devHeight;
			dialogWindow.setAttributes(lp);
		}
		if (updateDialog != null && !updateDialog.isShowing()) {
			// Showing a dialog on a finishing activity would fail, so in that case the dialog is
			// skipped.
			if(context instanceof Activity && !((Activity) context).isFinishing()) {
				updateDialog.show();
			}
		}
	}

	/**
	 * Registers a single receiver for download-complete and notification-click events and keeps it
	 * until onDestroy. Then, if the worker thread stored a download URL, the download of that URL
	 * starts.
	 */
	protected void registerDownloadReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		if (downLoadReceiver == null) {
			downLoadReceiver = new ApkDownloadCompleteReceiver();
			registerReceiver(downLoadReceiver, intentFilter);
		}
		if(!StringUtils.isEmpty(downloadUrl) && downloadUrl != null) {
			ApkUpdateUtils.download(this, downloadUrl);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Swiping is disabled while this screen is visible; onDestroy calls
		// SwipeView.setSwipeView(true).
		SwipeView.setSwipeEnabled(this, false);
		try {
			// Hides the badge once the installed version code is at least the stored server code.
			// For example, a stored "120" and an installed 120 hide it, and the default "0" always
			// hides it. Parse errors and missing views are ignored.
			int localVersionCode = Integer.parseInt(SharedPrefsHelper.getInstance(context).getString("mVerCose", "0"));
			int getVersionCodeResource = getNativeVersionCode();
			if (localVersionCode <= getVersionCodeResource) {
				newVersionCode.setVisibility(View.GONE);
				notifica_img.setVisibility(View.GONE);
			}
		} catch (Exception e) {}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (downLoadReceiver != null) {
			unregisterReceiver(downLoadReceiver);
			downLoadReceiver = null;
		}
		SwipeView.setSwipeView(true);
	}

	/**
	 * Returns 0 when the package info cannot be read.
	 */
	private int getNativeVersionCode() {
		int versionCode = 0;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packinfo = PackageManagerHelper.getInstance(this).getNativePackageInfo(getPackageName(), 0);
			versionCode = packinfo.versionCode;
		} catch (Exception e) {}
		return versionCode;
	}

	/**
	 * Shows the spinner first, then does the network work on a new thread, because the main thread
	 * cannot block on HTTP.
	 */
	public void checkNewVersion() {
		showProgressDialog();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String path = ApkVersionInfo.getInstance(context).getUrlPath();
				try {
					URL url = new URL(path);
					connection = (HttpURLConnection) url.openConnection();
					// Five-second limits on connecting and reading, so a slow server ends in the
					// error path instead of a spinner that never stops.
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					connection.setRequestMethod("GET");
					connection.connect();
					InputStream is = connection.getInputStream();
					Upl updateInfo = UpdateInfoParser.getInstance().parse(is);
					if (updateInfo != null) {
						String versionCode = updateInfo.getVc();
						// These fields are written on the worker thread and read later on the main
						// thread by showDialog_Update and registerDownloadReceiver.
						downloadUrl = updateInfo.getUrl();
						newVersionName = updateInfo.getVn();
						String md5 = updateInfo.getMd5();
						SharedPrefsHelper.getInstance(context).putString("MD5", md5);
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("serverVersionCode", versionCode);
						String size = updateInfo.getSize();
						if(size != null && size.length() > 0) {
							try {
								// A size that is not a number is left out of the bundle, so the
								// handler reads 0 and the dialog omits the size.
								bundle.putFloat("size", Integer.parseInt(size));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Written before the message is sent, so showNewVersionView and onResume
						// read the new values.
						SharedPrefsHelper.getInstance(context).putString("mVerName", newVersionName);
						SharedPrefsHelper.getInstance(context).putString("mVerCose", versionCode);
						msg.setData(bundle);
						// what 1 carries the server version code; what 0 means the info could not
						// be parsed or the request failed.
						msg.what = 1;
						messageHandler.sendMessage(msg);
					} else {
						messageHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On failure, the error message is posted only if the spinner is still
					// showing; if the user has already closed it with back, no toast appears.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						Message msg = new Message();
						msg.what = 0;
						messageHandler.sendMessage(msg);
					}
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		});
		t.start();
	}

	/**
	 * Created during instance setup on the main thread with the no-argument constructor, so it is
	 * bound to the main looper and may update views.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(context, networkError, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Bundle bundle = msg.getData();
					String versionCode = (String) bundle.get("serverVersionCode");
					// An empty server code is treated the same as being up to date.
					if(!StringUtils.isEmpty(versionCode)){
						int localVersionCode = ApkVersionInfo.getInstance(context).getLocalVersionCode();
						// The result is stored under isNewVersion, which onCreate reads on the
						// next visit to decide whether to show the badge.
						Boolean isNewVersion = ApkVersionInfo.getInstance(context).compareVersion(localVersionCode, Integer.parseInt(versionCode));
						SharedPrefsHelper.getInstance(context).putBoolean("isNewVersion", isNewVersion);
						if (isNewVersion) {
							float size = bundle.getFloat("size", 0);
							showDialog_Update(size);
							showNewVersionView(View.VISIBLE);
							// Tells other components that an update exists; the from extra marks
							// the about screen as the source.
							Intent intent = new Intent();
							intent.setAction("HaveNewVersion");
							intent.putExtra("msg", "msg");
							intent.putExtra("from", "about");
							context.sendBroadcast(intent);
						} else {
							Toast.makeText(context, nowIsNewVersion, Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(context, nowIsNewVersion, Toast.LENGTH_SHORT).show();
					}
					
					break;
			}
		};
	};

	/**
	 * Always builds a new dialog and drops any earlier reference, so each check gets its own
	 * spinner.
	 */
	public void showProgressDialog() {
		if (progressDialog != null) {
			progressDialog = null;
		}
		if (progressDialog == null) {
			View view = LayoutInflater.from(this).inflate(getResources().getIdentifier("custom_progress_dialog", "layout", getPackageName()), null, false);
			ImageView progressImg = (ImageView) view.findViewById(getResources().getIdentifier("custom_progress_dialog_img", "id", getPackageName()));
			int id = getResources().getIdentifier("spinner", "drawable", getPackageName());
			Drawable spinnerDrawable = getResources().getDrawable(id);
			progressImg.setImageDrawable(spinnerDrawable);
			progressImg.startAnimation(AnimationUtils.loadAnimation(this, getResources().getIdentifier("progress_animator", "anim", getPackageName())));
			TextView progressNote = (TextView) view.findViewById(getResources().getIdentifier("progress_note", "id", getPackageName()));
			progressNote.setText(getResources().getIdentifier("now_check", "string", getPackageName()));
			int themeId = getResources().getIdentifier("custom_dialog_theme", "style", getPackageName());
			progressDialog = new Dialog(this, themeId);
			int bg = getResources().getIdentifier("dialog_transparent_bg", "drawable", getPackageName());
			Drawable bgDrawable = getResources().getDrawable(bg);// 获取指定资源ID里的图片
			progressDialog.getWindow().setBackgroundDrawable(bgDrawable);
			progressDialog.setContentView(view);
			// The spinner can be closed only with the back key, which dismisses it and clears the
			// field; the check keeps running in the background.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						return true;
					}
					return false;
				}
			});
		}
		if (!progressDialog.isShowing() && !isFinishing()) {
			progressDialog.show();
		}
	}

	@Override
	public void onBackPressed() {
		// The superclass call is followed by exitWithTransition, which saves the seen state and
		// sets the exit animation.
		super.onBackPressed();
		exitWithTransition();
	}

	private void exitWithTransition() {
		finish();
		saveSeenState();
	    // Enter animation 0 and the named slide-out animation for the exit.
	    overridePendingTransition(0,
				getResources().getIdentifier(
						"slide_right_out", "anim",
						getPackageName()));
    }

	/**
	 * If a new version was shown on this visit, isSeeAbout and seeVn are removed so the badge
	 * shows again next time. Otherwise isSeeAbout is set and the current mVerName is recorded
	 * under seeVn, which hides the badge in the next onCreate.
	 */
	private void saveSeenState() {
		if (isSeeUpdate) {
			SharedPrefsHelper.getInstance(context).remove("isSeeAbout");
			SharedPrefsHelper.getInstance(context).remove("seeVn");
		} else {
			SharedPrefsHelper.getInstance(context).putBoolean("isSeeAbout", true);
			Log.d(TAG, "isSeeAbout = " + SharedPrefsHelper.getInstance(context).getBoolean("isSeeAbout", false));
			SharedPrefsHelper.getInstance(context).putString("seeVn", SharedPrefsHelper.getInstance(context).getString("mVerName", ""));
		}
	}
}
