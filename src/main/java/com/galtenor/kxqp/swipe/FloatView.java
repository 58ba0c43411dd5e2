/*
 * Captures touches and turns them into swipe launches or tap broadcasts. onTouchEvent records the
 * down point and feeds a VelocityTracker. It launches a swipe on the first fast move past the
 * touch slop, using the direction held in the view's Integer tag. An up that stayed within the
 * slop sends either an "onclik" broadcast carrying screen coordinates or a "disappear" broadcast.
 * Only the one-argument constructor fills the launcher package list and touchSlop, which isOnHome
 * and the slop checks rely on.
 */
package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.galtenor.kxqp.GameUtil;

import java.util.ArrayList;
import java.util.List;

public class FloatView extends ViewGroup{
	
	/**
	 * Reused across gestures: obtained on the first down and cleared on later downs, so each
	 * gesture's velocity starts fresh.
	 */
	private VelocityTracker velocityTracker;
	private float downX;
	private float downY;
	/**
	 * Set once a move has launched a swipe, so the rest of that gesture cannot launch another;
	 * reset on down and up.
	 */
	private boolean dragging = false;
	/**
	 * Wall-clock time of the last launched swipe, used to allow at most one launch per 600 ms.
	 */
	private long lastSwipeTime = 0;

	public FloatView(Context context) {
		super(context);
		homePackages = getHomes();
		touchSlop = ViewConfiguration.get(context)
				.getScaledTouchSlop();
	}
	public FloatView(Context context, AttributeSet attrs){
		super(context,attrs);
	}
	public FloatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	    /**
	     * Lists the packages whose activities answer a home intent; a package appears once per
	     * matching activity, and the list is empty if none match.
	     */
	    public static ArrayList<String> queryHomePackages(Context ctx) {
		    ArrayList<String> pkgs = new ArrayList<String>();
	        PackageManager pm = ctx.getPackageManager();
	        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
	        launcherIntent.addCategory(Intent.CATEGORY_HOME);
	        List<ResolveInfo> launchers = pm.queryIntentActivities(launcherIntent, PackageManager.MATCH_DEFAULT_ONLY);
	        for (ResolveInfo app : launchers) {
	        	pkgs.add(app.activityInfo.packageName);
	        }
	        return pkgs;
	    }
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
		}
		
		/**
		 * If the dimension is not found, getIdentifier gives 0 and getDimensionPixelSize then
		 * throws Resources.NotFoundException.
		 */
		public static int getStatusBarHeight() {
			Resources r = Resources.getSystem();
			int statusIndex = r.getIdentifier("status_bar_height", "dimen", "android");
			return r.getDimensionPixelSize(statusIndex);
		}
		
		private int touchSlop = 0;
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Unless the swipe service is active or the guide has been seen, the event is refused;
			// returning false on a down means the rest of that gesture is not delivered here.
			// MODE_MULTI_PROCESS only exists from API 11, so older devices use MODE_PRIVATE.
			if (!SwipeServicer.isActive && !getContext().getSharedPreferences("hello", Build.VERSION.SDK_INT<11? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getBoolean("guide_viewed", false)) {
				return false;
			}
			int[] pos = new int[2];
			getLocationOnScreen(pos);
			int offsetX = pos[0];
			// Turns view-local points into screen points measured below the status bar; e.g. a
			// view at screen (0, 500) with a 75 px bar and a touch at local (10, 20) gives (10,
			// 445).
			int offsetY = pos[1] - getStatusBarHeight();
			// Re-read on every event so a coverage change saved elsewhere applies at once.
			SwipeConfig.coverage = SwipeConfig.getPrefs(getContext()).getInt("Coverage", SwipeConfig.coverage);
			String[] info = GameUtil.getTopComponent(getContext());
			// Moves are blocked when coverage is 0, the launcher is not in front, the top
			// component is known, and it is not one of this app's two swipe activities; e.g.
			// another app in front with coverage 0 sets block.
			boolean block = SwipeConfig.coverage == 0 && !isOnHome() && info[0] != null
					&& (!"com.galtenor.kxqp.swipe.SwipeActivity".equals(info[1])
						&& !"com.galtenor.kxqp.swipe.SwipeMainActivity".equals(info[1])
						|| !getContext().getPackageName().equals(info[0]));
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				dragging = false;
				downX = event.getX();
				downY = event.getY();
				if (velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
				} else {
					velocityTracker.clear();
				}
				velocityTracker.addMovement(event);
				break;
			case MotionEvent.ACTION_UP:
				dragging = false;
				// A tap is an up within touchSlop of the down point on both axes.
				if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
					// Over this app's own swipe activities the tap is forwarded with screen
					// coordinates; elsewhere a disappear broadcast is sent, except on the
					// launcher, where nothing is sent.
					if (info[0] != null && ("com.galtenor.kxqp.swipe.SwipeActivity".equals(info[1])
							|| "com.galtenor.kxqp.swipe.SwipeMainActivity".equals(info[1]))
									&& getContext().getPackageName().equals(info[0])) {
						Intent intent = new Intent(getContext().getPackageName()+"onclik");
						intent.putExtra("x", downX+offsetX);
						intent.putExtra("y", downY+offsetY);
						getContext().sendBroadcast(intent);
					} else {
						if (isOnHome()) {
							return true;
						}
						Intent intent = new Intent(getContext().getPackageName()+"disappear");
						getContext().sendBroadcast(intent);
					}
				}
				velocityTracker.addMovement(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if (block) {
					break;
				}
				velocityTracker.addMovement(event);
				// Units of 1000 give pixels per second, so the 20 threshold below means 20 px/s.
				velocityTracker.computeCurrentVelocity(1000);
				// Needs both a speed above 20 px/s on some axis and a distance beyond the slop,
				// and only the first qualifying move of a gesture counts.
				if (!dragging 
						&& (Math.abs(velocityTracker.getXVelocity()) > 20 || Math.abs(velocityTracker.getYVelocity()) > 20)
						&& (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)) {
					if (getTag() instanceof Integer) {
						dragging = true;
						// Throttle: after a swipe at 1000 ms, one at 1400 ms is skipped (400 <
						// 600) but one at 1600 ms is launched.
						if (Math.abs(System.currentTimeMillis() - lastSwipeTime) >= 600) {
							lastSwipeTime = System.currentTimeMillis();
							// the tag stores the direction xor-ed with 0x50
							int direction = (Integer) getTag() ^ 0x50;
							// Recomputed from a fresh launcher query and stored in the static
							// field before being passed on.
							isHomeShown = queryHomePackages(getContext().getApplicationContext()).contains(GameUtil.getTopPackage(getContext().getApplicationContext()));
							SwipeView.startSwipeWithDirection(getContext(), direction, isHomeShown);
						}
					}
				}
				break;
			}
			return true;
		}
		
		/**
		 * Static, so shared by every instance; written each time a swipe is launched.
		 */
		public static boolean isHomeShown;

		/**
		 * Uses the list captured at construction, so a launcher installed later is not recognised
		 * until the view is recreated.
		 */
		public boolean isOnHome() {
			return homePackages.contains(GameUtil.getTopPackage(getContext()));
		}
		
		private List<String> homePackages;

	    private List<String> getHomes() {
	    	List<String> names = new ArrayList<String>();
	        PackageManager pm = getContext().getPackageManager();
	        Intent intent = new Intent(Intent.ACTION_MAIN);
	        intent.addCategory(Intent.CATEGORY_HOME);
	        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	        for (ResolveInfo ri : resolveInfo) {
	            names.add(ri.activityInfo.packageName);
	        }
	        return names;
	    }
	
}
