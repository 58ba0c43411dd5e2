package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.swipe.SwipeView;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.util.AppInfo2;
import com.galtenor.kxqp.util.AppUtil;

import java.util.ArrayList;

public class EncourageActivity extends Activity {

	private ListView listView;

	/**
	 * Overwritten by every getIdentifier call, so its value only means something right after the
	 * lookup that set it.
	 */
	private int resourceId;

	private Context context;

	private String[] markets;
	
	private String[] addresses;
	
	private String[] icons;
	
	private String[] urls;
	
	/**
	 * Each row is a string list whose index 0 is its type: type "0" is [type, package]; type "1"
	 * is [type, label, icon drawable name, url].
	 */
	private ArrayList<ArrayList<String>> items;
	
	private int iconSize;
	/**
	 * Time in ms of the last click that isRapidClick let through.
	 */
	private long lastClickTime;
	
	String TAG = "EncourageActivity";
	private ImageButton backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		resourceId = getResources().getIdentifier("ly_set_page", "layout",
				getPackageName());
		// getIdentifier returns 0 when no resource has that name, so no layout is set in that
		// case.
		if (resourceId > 0)
			setContentView(resourceId);

		context = this;
		
		resourceId = getResources().getIdentifier("title", "id",
				getPackageName());

		if (resourceId != 0) {
			TextView titleview = (TextView) findViewById(resourceId);
			titleview.setText(ResourceHelper.getString(context, "ic_grade"));
		}
		resourceId = getResources().getIdentifier("title2", "id",
				getPackageName());

		if (resourceId != 0) {
			TextView titleview = (TextView) findViewById(resourceId);
			titleview.setTypeface(ResourceHelper.getTypeface(this));
			titleview.setText(ResourceHelper.getString(context, "grade_title"));
		}
		resourceId = getResources().getIdentifier("ib_back", "id",
				getPackageName());

		if (resourceId > 0) {
			backButton = (ImageButton) findViewById(resourceId);
			resourceId = getResources().getIdentifier("button_back", "drawable",
					getPackageName());
			if (resourceId > 0) {
				Drawable d = (Drawable) getResources().getDrawable(resourceId);
				backButton.setImageDrawable(d);
			}
			// Back closes the screen and also hides the soft keyboard for this window.
			backButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					finish();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			});
		}

		resourceId = getResources().getIdentifier("lv", "id", getPackageName());
		if (resourceId > 0) {

			listView = (ListView) findViewById(resourceId);
			resourceId = getResources().getIdentifier("dr_lv_selector",
					"drawable", getPackageName());
			if (resourceId != 0) {
				listView.setDivider(getResources().getDrawable(resourceId));
				listView.setDividerHeight(1);
			}

			resourceId = getResources().getIdentifier("arr_maket", "array",
					getPackageName());
			if (resourceId > 0) {
				markets = getResources().getStringArray(resourceId);
			}
			resourceId = getResources().getIdentifier("arr_encourageadress", "array",
					getPackageName());
			// The icon and URL arrays are only read when the address array exists; index 0 of each
			// pairs with the Play Store and index 1 with the Tencent store.
			if (resourceId > 0) {
				addresses = getResources().getStringArray(resourceId);
				resourceId = getResources().getIdentifier("arr_encourageicon", "array",
						getPackageName());
				icons = getResources().getStringArray(resourceId);
				
				resourceId = getResources().getIdentifier("arr_encourageurl", "array",
						getPackageName());
				urls = getResources().getStringArray(resourceId);
			}
			items = new ArrayList<ArrayList<String>>();
			// Example: for markets [com.android.vending, X], an installed Play Store gives
			// ["0","com.android.vending"]; if it is missing the row is ["1", addresses[0],
			// icons[0], urls[0]]; an uninstalled X gives no row.
			for (String market : markets) {
				if (AppUtil.isAppInstalled(context, market)) {
					ArrayList<String> item = new ArrayList<String>();
					item.add("0");
					item.add(market);
					items.add(item);
				} else if ("com.android.vending".equals(market)) {
					ArrayList<String> item = new ArrayList<String>();
					item.add("1");
					item.add(addresses[0]);
					item.add(icons[0]);
					item.add(urls[0]);
					items.add(item);
				} else if ("com.tencent.android.qqdownloader".equals(market)) {
					ArrayList<String> item = new ArrayList<String>();
					item.add("1");
					item.add(addresses[1]);
					item.add(icons[1]);
					item.add(urls[1]);
					items.add(item);
				}
			}
			// 50 dp converted to pixels for the current screen density.
			this.iconSize = GameUtil.dip2px(context, 50);
			listView.setAdapter(new BaseAdapter() {

				@Override
				public int getCount() {
					return items.size();
				}

				@Override
				public Object getItem(int position) {
					return items.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					// convertView is ignored, so each call inflates a new row view.
					LayoutInflater inflater = LayoutInflater
							.from(getApplicationContext());
					return createItemView(position, inflater);
				}

			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Swipe is turned off while this screen is in front; onDestroy calls
		// SwipeView.setSwipeView(true).
		SwipeView.setSwipeEnabled(this, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SwipeView.setSwipeView(true);
	}

	private ViewGroup createItemView(int position, LayoutInflater inflater) {
		resourceId = getResources().getIdentifier("ly_set_item", "layout",
				getPackageName());
		
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(
				resourceId, null);
		// Branches on the row type stored at index 0.
		if ("0".equals(items.get(position).get(0))) {
			AppInfo2 appInfo2 = AppUtil.getAppInfo(context,
					items.get(position).get(1));
			Drawable icon = appInfo2.icon;
			ImageView appIcon = (ImageView) viewGroup
					.findViewById(resourceId = getResources().getIdentifier(
							"iv_app_ic", "id", getPackageName()));
			appIcon.setImageDrawable(icon);
			resourceId = getResources().getIdentifier("tx_label", "id",
					getPackageName());
			if (resourceId > 0) {

				TextView tx_label = (TextView) viewGroup
						.findViewById(resourceId);
				tx_label.setTypeface(ResourceHelper.getTypeface(context));
				tx_label.setText(appInfo2.label);
			}

			// The tag carries the store's package so the click handler can target that store.
			viewGroup.setTag(appInfo2.packageName);
			viewGroup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					// Repeated taps within 500 ms are dropped on type "0" rows only.
					if(isRapidClick()){
						return;
					}
					// The details URI names this app's own package, so the chosen store opens this
					// app's page.
					Uri uri = Uri.parse("market://details?id="
							+ context.getPackageName());
					Intent intent = new Intent("android.intent.action.VIEW",
							uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Restricts the VIEW intent to the store package stored in the tag.
					intent.setPackage((String) v.getTag());
					startActivity(intent);
				}
			});
		}else if ("1".equals(items.get(position).get(0))) {
			TextView tx_label =  (TextView) viewGroup
					.findViewById(resourceId = getResources().getIdentifier("tx_label", "id",
							getPackageName()));
			//EncourageIcon
			resourceId = getResources().getIdentifier(items.get(position).get(2), "drawable",getPackageName());
			Drawable icon;
			if(resourceId > 0) {
				icon = getResources().getDrawable(resourceId);
				ImageView appIcon = (ImageView) viewGroup
						.findViewById(resourceId = getResources().getIdentifier(
								"iv_app_ic", "id", getPackageName()));
				appIcon.setImageDrawable(icon);
			}
			
			// resourceId is the iv_app_ic id when the icon was found, otherwise the 0 from the
			// failed drawable lookup, so the label and tag depend on the icon existing.
			if (resourceId > 0) {
				tx_label.setTypeface(ResourceHelper.getTypeface(context));
				tx_label.setText(items.get(position).get(1));
			}
			String url = items.get(position).get(3);
			if (resourceId > 0) {
				viewGroup.setTag(url);
			}
			
			viewGroup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					// The URL stored in the tag is opened with an ACTION_VIEW intent.
					Uri uri = Uri.parse((String) v.getTag());
					Intent intent = new Intent("android.intent.action.VIEW",
							uri);
					
					startActivity(intent);
				}
				
			});
		}
		return viewGroup;
	}
	

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// ACTION_MASK removes the pointer-index bits, so only the action kind is compared.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A touch that reaches the activity hides the keyboard, using the back button's window
			// token.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
				imm.hideSoftInputFromWindow(backButton.getWindowToken(), 0);
			}

			break;
		}
		
		return super.onTouchEvent(event);
	}
	/**
	 * Example: clicks at 1000 and 1300 ms make the second return true and leave lastClickTime at
	 * 1000; a click at 1600 ms passes and becomes the new last time.
	 */
	private boolean isRapidClick(){  
		  long time = System.currentTimeMillis();   
		  if ( time - lastClickTime < 500) {    
		      return true;    
		  }    
		  lastClickTime = time;    
		  return false;    
		}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is passed to Tracker before normal dispatch.
		Tracker.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
