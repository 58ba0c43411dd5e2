/*
 * Plays a launch transition: a RippleView centered at the intent's intx/inty point is added over
 * the layout, and 500 ms later an animated gear appears centered in the same frame. uiHandler runs
 * the steps by message code. Code 2 adds and starts the gear; code 0 starts the ripple and
 * schedules code 1, which finishes the activity 500 ms later.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.applog.tracker.Tracker;

public class StartAppActivity extends Activity {
	public static boolean animationEnabled = true;
	FrameLayout frameContainer;
	int resourceId = 0;
	AnimationDrawable gearAnimation;
	Context appContext;
	private RippleView rippleView;
	private ImageView circleImage;
	/**
	 * Message codes: 0 starts the ripple, 1 finishes the activity, 2 shows the gear.
	 */
	Handler uiHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				rippleView.startRipple();
				uiHandler.sendEmptyMessageDelayed(1, 500);
				break;
			case 1:
				StartAppActivity.this.finish();
				break;
			case 2:
				ImageView rotatingGear = new ImageView(getApplicationContext());
				// resourceId is a shared field reused for every lookup, so it holds only the most
				// recent result.
				resourceId = getResources()
						.getIdentifier("gear_round", "anim", getPackageName());
				rotatingGear.setImageResource(resourceId);

				FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

				fllp.gravity = Gravity.CENTER;
				rotatingGear.setBackgroundColor(Color.TRANSPARENT);
				rotatingGear.setLayoutParams(fllp);
				frameContainer.addView(rotatingGear);
				// The cast needs gear_round to be an animation-list drawable. Otherwise it throws
				// inside the handler, outside the try block in onCreate.
				gearAnimation = (AnimationDrawable) rotatingGear.getDrawable();
				gearAnimation.start();
				break;

			default:
				break;
			}
		};
	};
	private boolean started = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any exception here is swallowed, such as missing extras giving a null bundle or missing
		// view ids. If it happens before the delayed message is sent, the gear never appears.
		try {
			appContext = this;

			resourceId = getResources().getIdentifier("activty_start_app",
					"layout", getPackageName());
			if (resourceId > 0) {
				setContentView(resourceId);
			}
			resourceId = getResources().getIdentifier("circle_img", "id",
					getPackageName());
			circleImage = (ImageView) findViewById(resourceId);
			rippleView = new RippleView(this);
			resourceId = getResources().getIdentifier("fram_layout", "id",
					getPackageName());
			frameContainer = (FrameLayout) findViewById(resourceId);
			frameContainer.addView(rippleView);

			Bundle bd = this.getIntent().getExtras();
			// getInt returns 0 for an absent key, so missing coordinates center the ripple at 0,0.
			int x = bd.getInt("intx");
			int y = bd.getInt("inty");
			
			
			rippleView.setCenter(x, y);
			// The gear shows 500 ms after creation.
			uiHandler.sendEmptyMessageDelayed(2, 500);
		} catch (Exception e) {

		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Tracker.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
