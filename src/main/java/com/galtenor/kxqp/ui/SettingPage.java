/*
 * Shows a settings menu whose four rows are bound by resource name; each row's parent layout gets
 * a label, a background and a tag. onClick routes on that tag: feedback and about send intents
 * restricted to this app, the rating row opens AppRater's dialog, and the help row does nothing.
 * Any other view, including the untagged back icon, closes the page. A swipe also closes it:
 * onTouchEvent records the down position and velocity, and on release closes when the finger moved
 * more than a third of the screen width or faster than 500 px/s.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.swipe.AppRater;

public class SettingPage extends Activity implements View.OnClickListener{

    private Resources resources;
    private Context context;
    private VelocityTracker velocityTracker;
    int pendingOffset = 0;
    /**
     * Swipe state shared across touch events: moveX holds the last x until ACTION_UP turns it into
     * the distance from downX.
     */
    int downX = 0;
    int velocityX = 0;
    int moveX = 0;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
        context = this;
		setContentView(resources.getIdentifier("lyl_setting", "layout", getPackageName()));
		ImageButton icon = (ImageButton)findViewById(resources.getIdentifier("leftmenu_back", "id", context.getPackageName()));
		icon.setImageResource(resources.getIdentifier("icon_dele", "drawable", context.getPackageName()));
		icon.setOnClickListener(this);
		initMenuItems();
	}

	private void initMenuItems() {
		setupMenuItem("leftmenu_helpcontent", "helpcontent");
		setupMenuItem("leftmenu_feedback", "feedback");
		setupMenuItem("leftmenu_encourage", "ic_grade");
		setupMenuItem("leftmenu_about", "about");
	}

	/**
	 * Returns the label view, or null when the id name is missing or no view has it. The tag (the
	 * string resource name, such as "ic_grade" for the rating row) and the listener go on its
	 * RelativeLayout parent, so the whole row is clickable.
	 */
	private View setupMenuItem(String targetName, String text){
		int id = resources.getIdentifier(targetName, "id", context.getPackageName());
		if(id > 0){
			TextView target = (TextView)findViewById(id);
			if(target != null){
				int resId = resources.getIdentifier(text, "string", context.getPackageName());
				if(resId > 0){
					target.setText(resId);
				}
				RelativeLayout parent = (RelativeLayout)target.getParent();
				Versioning.setBackgroundDrawable(resources.getIdentifier("dr_leftmenu_item", "drawable", context.getPackageName()), parent, context);
                parent.setOnClickListener(this);
                parent.setTag(text);
                return target;
			}
		}
		return null;
	}

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Views without a tag give null here and fall through to the closing branch.
        String tag = (String) v.getTag();
        if("helpcontent".equals(tag)){
            // help item does nothing
        }else if("feedback".equals(tag)){
            Intent cwit = new Intent("show_feedback");
            // setPackage keeps these actions from resolving to other apps.
            if (Build.VERSION.SDK_INT >= 4) {
                cwit.setPackage(context.getPackageName());
            }
            cwit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(cwit);
        } else if ("ic_grade".equals(tag)) {
            AppRater.showRateDialog(context,false);
        } else if ("about".equals(tag)) {
            Intent cwit = new Intent("show_about");
            if (Build.VERSION.SDK_INT >= 4) {
                cwit.setPackage(context.getPackageName());
            }
            cwit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(cwit);
        }else{
        	closePage();
        }
    }

    @Override
	public boolean onTouchEvent(MotionEvent event) { 
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
        	this.velocityTracker.addMovement(event);
        	moveX = (int) event.getX();
        	// A unit of 1000 gives the velocity in pixels per second, matching the 500 threshold
        	// below; positive values mean rightward motion.
        	this.velocityTracker.computeCurrentVelocity(1000);
        	velocityX = (int) this.velocityTracker.getXVelocity();
        	break;
        case MotionEvent.ACTION_DOWN:
        	downX = (int) (event.getX());
        	// The tracker is created on ACTION_DOWN and used by the later MOVE and UP events.
        	if (this.velocityTracker == null) {
				this.velocityTracker = VelocityTracker.obtain();
			}
			else{
				this.velocityTracker.clear();
			}
        	this.velocityTracker.addMovement(event);
            break; 
        case MotionEvent.ACTION_UP:        	
        	// For example, down at x=100 and a last move at x=500 on a 1080-px-wide screen gives
        	// 400, which exceeds 360 and closes the page.
        	moveX-=downX;
        	int mTouchSlop = getSlideThreshold();
	        if(moveX > mTouchSlop || velocityX > 500){//swiped far or fast enough
        		closePage();
	        }
	        
	        // The tracker is released after every gesture, so the next ACTION_DOWN obtains a fresh
	        // one.
	        this.velocityTracker.recycle();
			this.velocityTracker = null;
        	moveX = 0;
            break; 
        default: 
            break; 
        }
        // Consuming every event is what keeps MOVE and UP arriving after DOWN.
        return true; 
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(KeyEvent.KEYCODE_BACK == keyCode){
    		// Back is consumed here so closePage's transition replaces the default exit.
    		closePage();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    private void closePage(){
    	finish();
		if(context instanceof Activity){
			Activity ac = (Activity)context;
			int in = resources.getIdentifier("setting_in2", "anim", context.getPackageName());
			int out = resources.getIdentifier("setting_out2", "anim", context.getPackageName());
			// The transition is applied only when both anim names resolve; otherwise the default
			// exit animation runs.
			if(in != 0 && out != 0){
				ac.overridePendingTransition(in, out);
			}
		}
    }

	 private  int getSlideThreshold(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A third of the current display width, for example 360 px on a 1080-px-wide screen.
		return dm.widthPixels/3;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Tracker.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
   }
