/*
 * Shows the two store and games packages from gamePackages that are installed on the device,
 * repeated once per user whose app list is non-empty, and switches a speed mode stored as
 * "speed_mode_on" in the "settings" preferences. onCreate reads that preference, wires the toggle
 * and calls refreshAppList. refreshAppList collects app info on the UI thread, then a background
 * thread gathers user ids and posts message 0 to messageHandler, which builds or refreshes the
 * adapter. Turning the mode on goes through a confirmation dialog, while turning it off acts at
 * once. Both paths end in applySpeedMode, whose background result comes back as message 1. Row
 * clicks launch an app for a user only while speed mode is off.
 */
package com.galtenor.kxqp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.clone.AppCloneManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.util.AppInfoRecorder;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;
import com.galtenor.kxqp.util.OngoingNotifier;
import com.galtenor.kxqp.widget.CustomToggleButton;
import com.galtenor.kxqp.gs.util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpeedModeActivity extends BaseActivity {
	private boolean showLoadingView = true;
	private List<String> packageNames = new ArrayList<String>();
	/**
	 * Indexes of users whose app list is non-empty. The whole list is replaced only when message 0
	 * carries a list. Rows are laid out as userIndex * appCount + appIndex.
	 */
	private List<Integer> userIds = new ArrayList<Integer>();
	private Context appContext;
	private LinearLayout noAppLayout;
	/**
	 * Shared holder for every identifier lookup, including those in getView, so it is overwritten
	 * constantly and holds nothing between calls.
	 */
	private int scratchResId;
	private ListView appListView;
	private SharedPreferences lockAppPrefs;
	/**
	 * Only index 0 and index 1 are used, and each is referenced directly by that index.
	 */
	private static final String[] gamePackages = {"com.google.android.play.games", "com.android.vending"};
	/**
	 * Set by refreshAppList and cleared only when message 0 arrives, so a refresh requested while
	 * one is pending does no work.
	 */
	private boolean isRefreshing = false;
	private LinearLayout loadingView;
	ViewHolder2 selectedHolder;
	private List<GaltenorAppInfo> appInfos;

	private AppListAdapter appListAdapter;
	private Dialog noticeDialog;
	CustomToggleButton modeToggle;
	/**
	 * Mirrors the stored preference. Besides the UI thread, it is also written from the background
	 * thread in applySpeedMode.
	 */
	private boolean speedModeEnabled = true;

	/**
	 * Color for app names while speed mode is on. disabledColor below is used while it is off.
	 */
	private int enabledColor = 0;

	private int disabledColor = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts and views are looked up by resource name. A result of 0 means the name was not
		// found, and then no content view is set.
		scratchResId = getResources().getIdentifier("speed_mode_activity", "layout", getPackageName());
		if (scratchResId > 0) {
			setContentView(scratchResId);
		}
		appContext = this;
		// On Honeycomb and later, MODE_MULTI_PROCESS makes these preferences reload changes
		// written by other processes.
		lockAppPrefs = getSharedPreferences("lock_app", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
		scratchResId = getResources().getIdentifier("app_listview_app", "id", getPackageName());
		appListView = (ListView) findViewById(scratchResId);
		scratchResId = getResources().getIdentifier("ll_loading_all", "id", getPackageName());
		loadingView = (LinearLayout) findViewById(scratchResId);
		scratchResId = getResources().getIdentifier("add_no_app_layout", "id", getPackageName());
		noAppLayout = (LinearLayout) findViewById(scratchResId);
		enabledColor = getResources().getColor(getResources().getIdentifier("secondary_gray_color", "color", getPackageName()));
		disabledColor = getResources().getColor(getResources().getIdentifier("add_game_app_color", "color", getPackageName()));
		scratchResId = getResources().getIdentifier("private_toggle", "id", getPackageName());
		SharedPreferences speedSettings = appContext.getSharedPreferences("settings", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
		modeToggle = (CustomToggleButton) findViewById(scratchResId);
		// If the key was never written, the mode starts off.
		speedModeEnabled = speedSettings.getBoolean("speed_mode_on", false);
		modeToggle.setToggle(speedModeEnabled);
		modeToggle.setOnSwitchButtonClickListener(new CustomToggleButton.OnSwitchListener() {

			@Override
			public void onSwitch(CustomToggleButton button, boolean isOn) {
				// The preference is read again instead of the field, so a switch that matches the
				// stored value does nothing.
				SharedPreferences settings = appContext.getSharedPreferences("settings", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
				boolean speedModeEnabled = settings.getBoolean("speed_mode_on", false);
				if (speedModeEnabled == isOn)
					return;
				// Turning on is not saved here. The dialog writes the preference only if the user
				// confirms.
				if (isOn) {
					// 打开前需要提示
					showEnableWarningDialog();
				} else {
					// commit writes synchronously, so the new value is stored before the off
					// notification and the mode switch start.
					settings.edit().putBoolean("speed_mode_on", isOn).commit();
					SpeedModeActivity.this.speedModeEnabled = isOn;
					OngoingNotifier notifier = OngoingNotifier.getInstance();
					notifier.init(appContext);
					// Becomes true when any user and package pair has no plugin directory. For
					// user 2 and package index 0, the path is
					// <dataDir>/gameplugins/2/com.google.android.play.games, while user 0 gets no
					// user segment. The break only ends the inner loop, but once true the flag
					// stays true.
					boolean imported = false;
					try {

						int userSize = userIds.size();
						int appSize = packageNames.size();
						if (appSize > 0 && userSize > 0) {
							for (int i = 0; i < userSize; i++) {
								Integer userId = userIds.get(i);
								try {
									userId = userIds.get(i);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (userId != null) {
									int uId = userId;
									for (int j = 0; j < appSize; j++) {
										File file = new File(GSUtil.getDataDir(appContext) + "/gameplugins/"
												+ (uId > 0 ? uId + "/" : "") + packageNames.get(j));

										if (!file.exists()) {
											imported = true;
											break;
										}
									}
								}
							}
						}

					} catch (Exception e) {
						// On an exception only the flag is logged. The notification still shows,
						// using whatever the flag held by then.
						Log.d("SpeedModeActivity", "callBack Exception = " + imported);
					}
					notifier.show(imported ? "ongoing_off_import" : "ongoing_off");
					// Mode 0 means off. applySpeedMode passes it on to the clone manager as the
					// opposite value.
					applySpeedMode(0);
				}
			}
		});
		// Must exist before refreshAppList, which clears it.
		appInfos = new ArrayList<GaltenorAppInfo>();
		refreshAppList();
		setupItemClick();
		setupBackButton();
	}

	private void setupBackButton() {
		scratchResId = getResources().getIdentifier("back", "id", getPackageName());
		if (scratchResId > 0) {
			((ImageView) findViewById(scratchResId)).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					exitWithAnimation();
				}});
		}
	}

	private void setupItemClick() {
		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Tracker.onItemClick(parent, view, position, id);
				// While speed mode is on, a click only shows a toast, at most once per second
				// through lastToastTime. Math.abs also lets a toast through if the clock has moved
				// backwards by more than a second.
				if (speedModeEnabled) {
					long now = System.currentTimeMillis();
					if (Math.abs(now- lastToastTime) > 1000) {
						lastToastTime = now;
						int scratch = appContext.getResources().getIdentifier("speed_mode_unavailable", "string", appContext.getPackageName());
						if (scratch > 0) {
							Toast.makeText(appContext, scratch, Toast.LENGTH_SHORT).show();
						}
					}
					return;
				}
				selectedHolder = (ViewHolder2) view.getTag();
				int appSize = appInfos.size();
				if (appSize > 0) {
					// Position splits into app and user. With 2 apps, position 3 gives app 3 % 2 =
					// 1 and user userIds.get(3 / 2) = userIds.get(1).
					GaltenorAppInfo selectedApp = appInfos.get(position % appSize);
					int userId = userIds.get(position / appSize);
					PlatSdk.getInstance().startApp(appContext, selectedApp.getPath(), null, userId);
				}
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Puts the toggle back in line with the field, which applySpeedMode may have changed in
		// the background, and reloads the list.
		modeToggle.setToggle(speedModeEnabled);
		refreshAppList();
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity. exitWithAnimation adds the slide-out
		// exit animation.
		super.onBackPressed();
		exitWithAnimation();
	}
	
	private void exitWithAnimation() {
		finish();
		// 0 means no enter animation for the screen underneath.
		overridePendingTransition(0, getResources().getIdentifier("slide_right_out", "anim", getPackageName()));
	}
	
	private void refreshAppList() {
		// The loading view is shown even when a refresh is already pending and this call returns
		// early.
		if (showLoadingView){
			loadingView.setVisibility(View.VISIBLE);
		}
		if (isRefreshing) {
			return;
		}
		isRefreshing = true;
		// packageNames and appInfos are rebuilt here. userIds keeps its old values until message 0
		// replaces them.
		packageNames.clear();
		appInfos.clear();
		PackageManager packageManager = getPackageManager();
		try {
			// Each package is tried on its own, and any exception is swallowed, so a package that
			// is missing or fails to load is simply left out.
			PackageInfo pi = PackageManagerHelper.getInstance(this).getNativePackageInfo(gamePackages[0], 0);
			if (pi != null) {
				ApplicationInfo appInfo = packageManager.getApplicationInfo(gamePackages[0], PackageManager.GET_META_DATA);

				String packageName = gamePackages[0];
				packageNames.add(gamePackages[0]);
				String appName = appInfo.loadLabel(packageManager).toString();

				// Icons that are not a BitmapDrawable are drawn onto a new bitmap.
				Bitmap appIcon = BitmapUtil.drawableToBitmap(pi.applicationInfo.loadIcon(packageManager));
				String apkPath = appInfo.sourceDir;
				// A null sourceDir falls back to the path GameUtil reports for the package.
				if(apkPath == null){
					apkPath = GameUtil.getIntance().getApkPath(gamePackages[0]);
				}

				GaltenorAppInfo app = new GaltenorAppInfo(null, packageName, appName, appIcon, null,
						apkPath, null, null, null, 0L);
				appInfos.add(app);
			}
		} catch (Exception e) {
		}
		try {
			PackageInfo pi = PackageManagerHelper.getInstance(this).getNativePackageInfo(gamePackages[1], 0);
			if (pi != null) {
				ApplicationInfo appInfo = packageManager.getApplicationInfo(gamePackages[1], PackageManager.GET_META_DATA);

				String packageName = gamePackages[1];
				packageNames.add(gamePackages[1]);
				String appName = appInfo.loadLabel(packageManager).toString();

				Bitmap appIcon = BitmapUtil.drawableToBitmap(pi.applicationInfo.loadIcon(packageManager));
				String apkPath = appInfo.sourceDir;
				if(apkPath == null){
					apkPath = GameUtil.getIntance().getApkPath(gamePackages[1]);
				}

				GaltenorAppInfo app = new GaltenorAppInfo(null, packageName, appName, appIcon, null,
						apkPath, null, null, null, 0L);
				appInfos.add(app);
			}
		} catch (Exception e) {
		}
		// With no apps, message 0 is sent with no list. userIds stays unchanged, but getCount
		// returns 0 because appInfos is empty.
		if (appInfos.size() == 0) {
			messageHandler.removeMessages(0);
			messageHandler.sendEmptyMessage(0);
			
		} else {
			new Thread() {
				public void run() {
					List<Integer> ids = new ArrayList<Integer>();
					int userCount = PlatSdk.getUserCount(appContext);
					List<GaltenorAppInfo> appList = new ArrayList<GaltenorAppInfo>();
					// Checks users 0 through userCount inclusive, so a count of 2 checks users 0,
					// 1 and 2.
					for (int i = 0; i < userCount + 1; i++) {

						// A user is kept only if its list from getAppList(-1, i) is not empty.
						if (InitialData.getInstance(SpeedModeActivity.this).getAppList(-1, i).size() != 0) {
							ids.add(i);
						}
					}

					// Drops any result still queued from an earlier refresh, so only the newest
					// list is applied.
					messageHandler.removeMessages(0);
					messageHandler.sendMessage(messageHandler.obtainMessage(0, ids));
				};
			}.start();
		}
	}
	
	/**
	 * Created during activity construction on the main thread, so the handler runs there.
	 * Background threads send it message 0 (list loaded) and message 1 (mode switch finished).
	 */
	Handler messageHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Clearing the flag here lets the next onResume or refresh run again.
				isRefreshing = false;
				if (msg.obj != null) {
					userIds.clear();
					userIds.addAll((List<Integer>) msg.obj);
				}
				if (appListAdapter == null) {
					appListAdapter = new AppListAdapter();
					appListView.setAdapter(appListAdapter);
				} else {
					appListAdapter.notifyDataSetChanged();
				}
				loadingView.setVisibility(View.INVISIBLE);
				appListAdapter.getCount();
				break;
			case 1:
				// arg1 is 1 when the switch succeeded, and arg2 is the requested mode (1 on, 0
				// off). The notification is dismissed whatever the result.
				OngoingNotifier.getInstance().dismiss();
				int finish = msg.arg1;
				int mode = msg.arg2;
				if (finish == 1) {
					if (appListAdapter != null) {
						appListAdapter.notifyDataSetChanged();
					}
					// The toast appears only on success. A failure just dismisses the
					// notification.
					int scratch = appContext.getResources().getIdentifier(mode == 1 ? "speed_mode_on" : "speed_mode_off", "string", appContext.getPackageName());
					if (scratch > 0) {
						Toast.makeText(appContext, scratch, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		};
	};
	/**
	 * Time of the last "unavailable" toast, used to rate-limit toasts to one per second.
	 */
	private long lastToastTime = 0;

	private class AppListAdapter extends BaseAdapter {
		View currentView;
		ViewHolder2 currentHolder;

		// One row per app for every user id that has apps
		public int getCount() {
			// For example, 2 apps and 3 users give 6 rows.
			return appInfos.size() * userIds.size();
		}

		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its holder as the tag.
			if (convertView != null) {
				currentView = convertView;
				currentHolder = (ViewHolder2) convertView.getTag();
			} else {
				scratchResId = getResources().getIdentifier("speed_mode_item", "layout", getPackageName());
				if (scratchResId > 0) {
					currentView = View.inflate(getApplicationContext(), scratchResId, null);
					currentHolder = new ViewHolder2();

					scratchResId = getResources().getIdentifier("speed_mode_item_root", "id", getPackageName());
					currentHolder.rootView = currentView.findViewById(scratchResId);
					scratchResId = getResources().getIdentifier("app_list_item_selector", "drawable", getPackageName());
					Versioning.setBackgroundDrawable(scratchResId, currentHolder.rootView, SpeedModeActivity.this);

					scratchResId = getResources().getIdentifier("mode_rl_list_item", "id", getPackageName());
					currentHolder.modeRow = currentView.findViewById(scratchResId);
					scratchResId = getResources().getIdentifier("tv_app_name", "id", getPackageName());
					currentHolder.appNameText = (TextView) currentView.findViewById(scratchResId);
					scratchResId = getResources().getIdentifier("iv_app_icon", "id", getPackageName());
					currentHolder.iconView = (ImageView) currentView.findViewById(scratchResId);
					scratchResId = getResources().getIdentifier("but_lockapp", "id", getPackageName());
					currentHolder.lockButton = (Button) currentView.findViewById(scratchResId);
					// The lock button is hidden on every new row.
					currentHolder.lockButton.setVisibility(View.GONE);

					scratchResId = getResources().getIdentifier("speed_mode_item_header_layout", "id", getPackageName());
					currentHolder.headerLayout = currentView.findViewById(scratchResId);
					scratchResId = getResources().getIdentifier("speed_mode_item_header", "id", getPackageName());
					currentHolder.headerText = (TextView) currentView.findViewById(scratchResId);
				}
				currentView.setTag(currentHolder);
			}
			int appSize = appInfos.size();
			// appSize is non-zero here, because getCount returns 0 when appInfos is empty, so no
			// row is requested.
			GaltenorAppInfo app = appInfos.get(position % appSize);
			currentHolder.iconView.setImageDrawable(new BitmapDrawable(app.getAppIcon()));
			
			int state = app.getUid() != 0 ? app.getUid() : 0;
			currentHolder.appNameText.setText(app.getAppName());
			
			// Name color follows the current mode, so notifyDataSetChanged after a switch recolors
			// the rows.
			if (speedModeEnabled) {
				currentHolder.appNameText.setTextColor(enabledColor);
			} else {
				currentHolder.appNameText.setTextColor(disabledColor);
			}
			AppInfoRecorder.getInstance().record(app);
			// The first row of each user's block shows a 1-based block number. With 2 apps,
			// position 2 shows header "2", and position 3 hides it.
			if (position % appSize == 0) {
				currentHolder.headerLayout.setVisibility(View.VISIBLE);
				currentHolder.headerText.setText((position / appSize + 1) + "");
			} else {
				currentHolder.headerLayout.setVisibility(View.GONE);
			}
			return currentView;
		}

	}

	static class ViewHolder2 {
		View rootView;
		View modeRow;
		TextView appNameText;
		ImageView iconView;
		Button lockButton;

		View headerLayout;
		TextView headerText;
	}

	private void showEnableWarningDialog() {
		// A dialog already on screen is dismissed and replaced, so only one is shown at a time.
		if (noticeDialog != null && noticeDialog.isShowing()) {
			noticeDialog.dismiss();
			noticeDialog = null;
		}
		String msg = ResourceHelper.getString(appContext, "speed_mode_enable_warning");
		String cancelText = ResourceHelper.getString(appContext, "dialog_cancel");
		String sureText = ResourceHelper.getString(appContext, "first_enable");
		noticeDialog = CustomNoticeDialogUtil.createNoticeDialog(appContext, msg, false, cancelText, sureText, new CustomNoticeDialogUtil.DialogClickListener() {
			
			@Override
			public void onRightClick(final Dialog dialog) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				SharedPreferences settings = appContext.getSharedPreferences("settings", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
				settings.edit().putBoolean("speed_mode_on", true).commit();
				speedModeEnabled = true;
				modeToggle.setToggle(true);
				
				OngoingNotifier notifier = OngoingNotifier.getInstance();
				notifier.init(appContext);
				notifier.show("ongoing_on");
				
				applySpeedMode(1);
			}
			
			@Override
			public void onLeftClick(final Dialog dialog) {
				SharedPreferences cached = appContext.getSharedPreferences("settings", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
				cached.edit().putBoolean("speed_mode_on", false).commit();
				speedModeEnabled = false;
				modeToggle.setToggle(false);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		if (noticeDialog != null) {
			// Not cancelable, so the dialog can only close through one of its two buttons.
			noticeDialog.setCancelable(false);
		}
		if (noticeDialog != null && !noticeDialog.isShowing()) {
			noticeDialog.show();
		}
	}
	
	/**
	 * mode is 1 for on and 0 for off. switchMode receives the inverse, so 1 becomes 0 and 0
	 * becomes 1.
	 */
	private void applySpeedMode(final int mode) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				boolean callback = false;
				int success = 0;

				try {
					AppCloneManager appCloneHelper = AppCloneManager.getInstance();
					appCloneHelper.init();
					callback = appCloneHelper.switchMode(mode == 1 ? 0 : 1);
					success = callback ? 1 : 0;
					// Only after a successful switch to off: for each listed user, the Google
					// packages are installed if either package is missing for that user.
					if (callback && mode == 0) {
						int userSize = userIds.size();
						int appSize = packageNames.size();
						if (appSize > 0 && userSize > 0) {
							for (int i = 0; i < userSize; i++) {
								Integer userId = userIds.get(i);
								try {
									userId = userIds.get(i);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (userId != null) {
									int appUid = userId;
									PackageInfo grpInfo = appCloneHelper.getPackageInfo(appUid, gamePackages[0], 0);
									PackageInfo vendingInfo = appCloneHelper.getPackageInfo(appUid, gamePackages[1], 0);
									if (grpInfo == null || vendingInfo == null) {
										GameUtil.getIntance().installGooglePackages(appContext, appUid);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The result is delivered no sooner than one second after the start. A 300 ms
				// switch is delayed 700 ms, and one of 1500 ms is sent at once.
				long delta = System.currentTimeMillis() - now;
				messageHandler.removeMessages(1);
				Message msg = messageHandler.obtainMessage(1);
				msg.arg1 = success;
				msg.arg2 = mode;
				// The field follows the requested mode even when the switch failed, and it is set
				// from this background thread.
				speedModeEnabled = mode == 1;
				messageHandler.sendMessageDelayed(msg, delta > 1000 ? 0 : 1000 - delta);
			}
		}).start();
	}
}
