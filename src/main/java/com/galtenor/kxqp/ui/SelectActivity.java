/*
 * Shows a chooser for the package named in the "pkg" extra, with one row for the installed app and
 * one for its copy; both rows show the same icon and label, and the copy's label gets the "mate"
 * string as a suffix. refreshViews runs from onCreate and onNewIntent. It binds those rows by
 * looking up resource ids by name, records the three ids in viewIds, and posts message 0 so the
 * handler loads appList from VersionManager 100 ms later. actionClickListener compares the clicked
 * view's id against viewIds. The setting button opens the "show_fold" action, the origin row only
 * finishes, and the copy row looks up the matching AppEntry in appList and starts it through
 * PlatSdk before finishing.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.AppEntry;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;

import java.util.List;

/**
 * 选择打开原版还是副本的dialog
 */
public class SelectActivity extends Activity {

    private static boolean	   sEnabled = false;
    private static String TAG = "SelectActivity";
    private Context context;

    /**
     * Set from the "pkg" extra on every create or new intent; refreshViews looks its label and
     * icon up, and findSelectedApp matches it against appList entries.
     */
    private String targetPackage = null;
    private View originAppLayout;
    private View cloneAppLayout;
    private ImageView originAppIcon;
    private TextView originAppName;
    private ImageView cloneAppIcon;
    private TextView cloneAppName;
    private ImageView settingButton;
    /**
     * Stays null until the handler's message 0 runs about 100 ms after refreshViews; a click on
     * the copy row before then finds no entry and only finishes.
     */
    List<AppEntry> appList;

    /**
     * Ids of the setting button, origin row and copy row, in that order; a slot stays 0 when the
     * layout lacks that id name.
     */
    private int[] viewIds = new int[3];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        context = this;
        
		targetPackage = getIntent().getStringExtra("pkg");
		
		String packageName = context.getPackageName();
		// The layout is resolved by name at runtime, so every id below is looked up the same way
		// instead of through generated constants.
		setContentView(getResources().getIdentifier("select_activity", "layout", packageName));
		refreshViews();
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A reused instance switches to the new target package, rebinds every row for it and
		// schedules a fresh app list load.
		targetPackage = intent.getStringExtra("pkg");
		refreshViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back first sends the user to the home screen, then still falls through to the default
		// key handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void refreshViews(){
		//refresh the installed apps
		handler.removeMessages(0);
		Message message = handler.obtainMessage(0);
		handler.sendMessageDelayed(message, 100);

        String packageName = context.getPackageName();

		//refresh the setting button
		int settingButtonId = getResources().getIdentifier("setting_main", "id", packageName);
		// Each block below is skipped when its id name is not in the layout, leaving that view
		// unbound.
		if (settingButtonId != 0) {
			viewIds[0] = settingButtonId;
			settingButton = (ImageView)findViewById(settingButtonId);
			int settingIconId = getResources().getIdentifier("ic_set_main", "drawable", packageName);
			if (settingIconId != 0) {
				Drawable drawable = getResources().getDrawable(settingIconId);
				settingButton.setImageDrawable(drawable);
			}

			settingButton.setOnClickListener(actionClickListener);
		}

		String originAppName = null;
		Drawable originAppIcon = null;
		int originAppLayoutId = getResources().getIdentifier("origin_app_layout", "id", packageName);

		//the icon finally shown is taken from PackageManagerHelper's package info
        PackageManager pm = getPackageManager();
		PackageInfo packageInfo = null;
		// A lookup failure leaves the label and icon null, so the rows show no text and no image
		// rather than crashing.
		try {
			originAppName = pm.getApplicationInfo(targetPackage, 0).loadLabel(pm).toString();
			packageInfo = pm.getPackageInfo(targetPackage, 0);
            originAppIcon = packageInfo.applicationInfo.loadIcon(pm);
		} catch (Exception e) {
		}

		try{
			// When PackageManagerHelper also resolves the package, its icon replaces the one from
			// the system PackageManager; if this lookup throws, the earlier icon is kept.
			originAppIcon = PackageManagerHelper.getInstance(this).getNativePackageInfo(targetPackage,0).applicationInfo.loadIcon(pm);
		} catch (Exception e) {
		}

		if (originAppLayoutId != 0) {
			viewIds[1] = originAppLayoutId;
			originAppLayout = findViewById(originAppLayoutId);
			originAppLayout.setOnClickListener(actionClickListener);

			int originIconId = getResources().getIdentifier("origin_app_icon", "id", packageName);	
			// "this." is required here because the locals originAppIcon and originAppName shadow
			// the fields of the same name.
			this.originAppIcon = (ImageView)findViewById(originIconId);
			this.originAppIcon.setImageDrawable(originAppIcon);
			
			int originNameId = getResources().getIdentifier("origin_app_name", "id", packageName);
			this.originAppName = (TextView)findViewById(originNameId);
			this.originAppName.setText(originAppName);
		}

		int cloneAppLayoutId = getResources().getIdentifier("clone_app_layout", "id", packageName);
		if (cloneAppLayoutId != 0) {
			viewIds[2] = cloneAppLayoutId;
			cloneAppLayout = findViewById(cloneAppLayoutId);

			cloneAppLayout.setOnClickListener(actionClickListener);
			
			int cloneIconId = getResources().getIdentifier("clone_app_icon", "id", packageName);
			cloneAppIcon = (ImageView)findViewById(cloneIconId);
			// The copy row deliberately reuses the origin app's icon.
			cloneAppIcon.setImageDrawable(originAppIcon);
			
			int cloneNameId = getResources().getIdentifier("clone_app_name", "id", packageName);
			cloneAppName = (TextView)findViewById(cloneNameId);
			int mate = context.getResources().getIdentifier("mate", "string", packageName);
			// The suffix stays empty when the "mate" string is not defined, so the copy row then
			// shows the plain label.
			String matestr = "";
			if (mate != 0){
			    matestr = context.getResources().getString(mate);
			}			
			cloneAppName.setText(originAppName + matestr);
		}
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			Tracker.onClick(v);
			launchHome();
            finish();
        }
    };

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Tracker.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private void launchHome(){
		// The "platform" preferences are opened in multi-process mode on API 11 and above, so
		// values written by other processes are reread. AllorHalf (default true) picks between the
		// two target screens.
		boolean mIsAllorHalf = getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
				: Context.MODE_MULTI_PROCESS).getBoolean("AllorHalf", true);
		Intent intent ;
		if (mIsAllorHalf) {
			intent = new Intent();
			intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.gs.main.MainActivity"));
		}else{
			intent = new Intent();
			intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.platforms.GameCenterActivity"));
			// Only the game center screen receives this activity's TYPE extra, defaulting to 0.
			intent.putExtra("TYPE", getIntent().getIntExtra("TYPE", 0));
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			Tracker.onClick(v);
			int id = v.getId();
			// Dispatch compares the clicked view's id with the slots recorded by refreshViews, in
			// order.
			if (id == viewIds[0]) {//setting button
				Intent intent = new Intent("show_fold");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				v.getContext().startActivity(intent);
			} else if (id == viewIds[1]) {
				finish();
			} else if (id == viewIds[2]) {//start the app
				AppEntry app = findSelectedApp();
				if (app != null) {
					// The matched entry's path identifies what PlatSdk starts; when no entry
					// matches, the activity still finishes.
					PlatSdk.getInstance().startApp(context, app.path, null);//start the selected app
				}
				finish();
			}
        }
    };

    /**
     * Linear scan that returns the first appList entry whose packageName equals targetPackage, or
     * null if the list is not loaded yet or nothing matches.
     */
    private AppEntry findSelectedApp() {
    	List<AppEntry> list = null;
		AppEntry app = null;
		if (appList != null) {
			list = appList;
			for (AppEntry item : list) {
				if (item.packageName.equals(targetPackage)) {
					app = item;
					break;
				}
			}
		}
		return app;
	}

	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Message 0 initialises VersionManager and loads the app list on the main thread.
			// Message 1 clears fullscreen and rebuilds the views, which in turn schedules another
			// message 0.
			switch (msg.what) {
			case 0:
				VersionManager vm = VersionManager.getInstance();
				vm.init(context);
				appList = vm.getApps(false);
				if (appList != null) {
					int size = appList.size();
				}
				
				break;
			case 1:

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				refreshViews();
				break;
			}
		}
	};
}
