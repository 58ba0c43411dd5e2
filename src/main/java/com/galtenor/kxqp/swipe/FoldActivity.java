/*
 * Shows the app list from InitialData through a FoldAdapter, which also receives clicks from the
 * sure and cancel buttons of a dialog that starts hidden. The launching intent's "from" and "pkg"
 * extras are kept in static fields and refreshed on each new intent. When "from" is 1, closing
 * through the back button or back key reports AppLaunchHelper.onFolderClosed for that package;
 * otherwise destroying the activity calls SwipeView.setSwipeView(true). Each resume starts the
 * swipe service, and every touch goes to Tracker before normal dispatch.
 */
package com.galtenor.kxqp.swipe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.AppLaunchHelper;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;

public class FoldActivity extends Activity {
	ListView listView;
	ViewGroup dialogLayout;
	private int tempResId;
	private TextView titleView;
	private FoldAdapter adapter;
	private ArrayList<GaltenorAppInfo> appList;
	private View sureButton;
	private View cancelButton;
	/**
	 * Static, so the most recent launch's value is shared by every instance and read again in
	 * onDestroy and the close paths.
	 */
	public static int fromFlag;
	public static String pkgName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			fromFlag = intent.getIntExtra("from", 0);
			pkgName =  intent.getStringExtra("pkg");
		}
		appList = InitialData.getInstance(this).getAppInfos();
		// Must come before setContentView; the window rejects feature requests once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceHelper.getLayout(this, "ly_folder"));
		listView = (ListView) findViewById(ResourceHelper.getId(this, "lv"));
		titleView = (TextView) findViewById(ResourceHelper.getId(this, "title"));
		titleView.setText(ResourceHelper.getString(this, "ic_closefold"));
		// titleView is reused: the first title only receives its text, and the field ends up
		// holding title2.
		titleView = (TextView) findViewById(ResourceHelper.getId(this, "title2"));
		titleView.setTypeface(ResourceHelper.getTitleTypeface(this));
		titleView.setText(ResourceHelper.getString(this, "folder_title"));
		// getIdentifier returns 0 when the drawable is absent, and the list then keeps its default
		// divider.
		tempResId = getResources().getIdentifier("dr_lv_selector", "drawable", getPackageName());
		if (tempResId != 0) {
			listView.setDivider(getResources().getDrawable(tempResId));
			listView.setDividerHeight(1);
		}
		dialogLayout = (ViewGroup) findViewById(ResourceHelper.getId(this, "ll_folder_dialog"));
		adapter = new FoldAdapter(this, appList, this);

		listView.setAdapter(adapter);
		// The adapter must exist first, because setupDialog registers it as the buttons' click
		// listener.
		setupBackButton();
		setupDialog();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// Only the extras are refreshed; the list and dialog stay as they are.
			fromFlag = intent.getIntExtra("from", 0);
			pkgName =  intent.getStringExtra("pkg");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SwipeView.startSwipeService(this, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// For from == 1 the close paths call onFolderClosed instead.
		if(fromFlag != 1) {
			SwipeView.setSwipeView(true);
		}
	}

	/****
	 * 设置对话框界面
	 ****/
	private void setupDialog() {
		// A zero id means the button is absent from the layout, so no listener is set.
		tempResId = ResourceHelper.getId(this, "bt_sure");
		if (tempResId != 0) {
			sureButton = findViewById(tempResId);
			sureButton.setOnClickListener(adapter);
		}
		tempResId = ResourceHelper.getId(this, "bt_cancel");
		if (tempResId != 0) {
			cancelButton = findViewById(tempResId);
			cancelButton.setOnClickListener(adapter);
		}
		View layout = findViewById(getResources().getIdentifier("ll_dialog", "id", getPackageName()));
		tempResId = getResources().getIdentifier("dr_border_dialog", "drawable", getPackageName());
		if (tempResId != 0) {
			Versioning.setBackgroundDrawable(tempResId, layout, getResources());
		}
		// Hidden at start; onBackPressed closes it first once it has been shown.
		dialogLayout.setVisibility(View.GONE);
	}

	private void setupBackButton() {
		tempResId = getResources().getIdentifier("ib_back", "id", getPackageName());
		if (tempResId > 0) {
			ImageButton button = (ImageButton) findViewById(tempResId);
			// tempResId is reassigned inline to the drawable id; if absent, the button keeps its
			// layout image.
			if ((tempResId = getResources().getIdentifier("button_back", "drawable", getPackageName())) > 0) {
				button.setImageDrawable(getResources().getDrawable(tempResId));
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					if (fromFlag == 1) {
						AppLaunchHelper.onFolderClosed(FoldActivity.this, pkgName, false);
					}
					// finish only schedules teardown, so v's window token is still usable for
					// hiding the keyboard below.
					FoldActivity.this.finish();

					InputMethodManager imm = (InputMethodManager) FoldActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					// hideSoftInputFromWindow exists only from API 3.
					if (Build.VERSION.SDK_INT >= 3) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			});
		}
	}

	/*****
	 * 重写后退方法，根据我们相应的情况进行更改后退释放
	 *****/
	@Override
	public void onBackPressed() {
		// Back first closes a visible dialog and keeps the activity; only a later press leaves.
		if (dialogLayout.getVisibility() == View.VISIBLE) {
			dialogLayout.setVisibility(View.GONE);
		} else {
			if (fromFlag == 1) {
				AppLaunchHelper.onFolderClosed(this, pkgName, false);
			}
			super.onBackPressed();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Tracker.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
