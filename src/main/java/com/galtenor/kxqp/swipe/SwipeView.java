/*
 * Drives a full-screen swipe launcher overlay. Static helpers send start, show and hide intents to
 * SwipeServicer. An instance builds the overlay from the shared root and layouts held by
 * ReceivePresenterImpl. Construction with an intent runs init, which registers broadcast receivers
 * and calls setup to fill the recent-app and game layouts and wire the close, function and center
 * controls. It then posts handler work that loads the paged app layouts and starts the background
 * service. Page switches run as a close animation followed by a show animation, chosen by swipe
 * type 3 (left resources) or 5 (right resources). Much of the state is static and shared across
 * instances, such as appContext, the registered receivers and the service binding.
 */
package com.galtenor.kxqp.swipe;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.ISmtServComp;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.plugin.AppCloneManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.ui.InitialData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwipeView extends RelativeLayout {
    /**
     * Read from the intent's "isHome" extra in init, defaulting to true; static, so every instance
     * and caller sees the last value written.
     */
    public static boolean isHome = true;
    /**
     * Swipe type of the current overlay, static and mirrored into SwipeLayout.swipeType; setup
     * resolves it from the intent or from the saved preference.
     */
    public static int direction;
    private ArrayList<View> gameViews = new ArrayList<View>();
    /**
     * Shared presenter that owns the root and child layouts and builds item views for whichever
     * adapter was set on it last.
     */
    private static ReceivePresenterImpl layoutManager;
    /**
     * Set only by the one-argument and intent constructors; static helpers such as setSwipeView
     * and hideSwipe depend on one of them having run first.
     */
    private static Context appContext;
    private AppAdapter gameAdapter;
    private RecentAdapter useAppAdapter;
    private SharedPreferences prefs;
    /**
     * Default for each app's entry in the "folder" preferences when reportStats counts selected
     * apps.
     */
    private static boolean defaultSelected = true;
    /*页面*/
    private SwipeLayout leftLayout;
    private SwipeLayout leftAppLayout;
    private SwipeLayout rightAppLayout;
    private SwipeLayout rightLayout;
    private CloseSwipe closeLayout;
    private SwipeLayout funcLayout;
    private SwipeNav navView;
    private View centerView;
    private boolean firstStart;
    /**
     * Checked by loadAdIfEnabled before it asks the background service to load an ad.
     */
    private static boolean adEnabled;
    /**
     * Context and receivers are kept statically so that a later init, even on a new instance, can
     * unregister the earlier receivers before registering its own.
     */
    private static Context receiverContext;
    private static BroadcastReceiver registeredActionReceiver, registeredTouchReceiver;

    /**
     * Stores the context as the shared appContext but does not run init; initWith must follow for
     * the overlay to be built.
     */
    public SwipeView(Context context) {
        super(context);
        appContext = context;
    }

    /**
     * Leaves the static appContext unchanged, so the helpers keep using whatever context an
     * earlier constructor set.
     */
    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds the overlay at once with init in non-launch mode, so the first-start flag is not
     * committed and no recent-icon animation listener is attached.
     */
    public SwipeView(Context context, Intent intent) {
        super(context);
        appContext = context;
        init(intent, false);
    }

    /**
     * Returns the presenter's shared root rather than the top of this view's own hierarchy.
     */
    @Override
    public View getRootView() {
        return ReceivePresenterImpl.getRootView();
    }

    Intent getIntent() {
        return intent;
    }

    /**
     * Starts SwipeServicer with the push action unless the launcher state is 0 or the block state
     * is anything but -1; the "show" extra carries the flag through.
     */
    public static void startSwipeService(Context context, boolean show) {
        int state = SwipeStateUtil.getSwipeState(context);
        int swp = SwipeStateUtil.getBlockState(context);
        if (state == 0 || swp != -1) {
            return;
        }
        Intent intent = new Intent("com.galtenor.kxqp.action.swpspsh");
        intent.setClass(context, SwipeServicer.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra("show", show);
        context.startService(intent);
    }

    /**
     * Same gate as startSwipeService; passes the show, restore and finish flags to SwipeServicer
     * and, when showing, also binds the background service so its binder is ready.
     */
    public static void startSwipeMain(Context context, boolean show, boolean restore, boolean finishActivity) {
        int state = SwipeStateUtil.getSwipeState(context);
        int swp = SwipeStateUtil.getBlockState(context);
        if (state == 0 || swp != -1) {
            return;
        }
        Intent intent1 = new Intent("com.galtenor.kxqp.action.swpmain");
        intent1.setClass(context, SwipeServicer.class);
        intent1.setPackage(context.getPackageName());
        intent1.putExtra("show", show);
        intent1.putExtra("restore", restore);
        intent1.putExtra("finish_activity", finishActivity);
        context.startService(intent1);
        if (show) {
            bindSmtService(context);
        }
    }

    /**
     * Forwards the flag to SwipeServicer.setShow under the same launcher and block gate. A true
     * flag is ignored while the top activity's name ends in ".RecentsActivity"; otherwise it also
     * binds the background service.
     */
    public static void setSwipeView(boolean hide) {
        int state = SwipeStateUtil.getSwipeState(appContext);
        int swp = SwipeStateUtil.getBlockState(appContext);
        if (state == 0 || swp != -1) {
            return;
        }
        boolean wasOnRecents = false;
        // Only a true flag with a known context queries the top component; the second entry of the
        // returned array is the name tested against the recents suffix.
        if (hide && appContext != null) {
            GameUtil.getIntance();
            String[] componets = GameUtil.getTopComponent(appContext);
            if (componets[1] != null && componets[1].endsWith(".RecentsActivity")) {
                wasOnRecents = true;
            }
        }
        if (hide && wasOnRecents) {
            return;
        }
        SwipeServicer.setShow(hide);
        if (hide) {
            bindSmtService(appContext);
        }
    }

    /**
     * Shows (true) or hides (false) the swipe views while a screen of this app is in front, when
     * the launcher is on and not blocked.
     */
    public static void setSwipeEnabled(Context context, boolean enabled) {
        int state = SwipeStateUtil.getSwipeState(context);
        int swp = SwipeStateUtil.getBlockState(context);
        if (state == 0 || swp != -1) {
            return;
        }
        SwipeServicer.setShow(enabled);
    }

    /**
     * Sends the main action with "show" false and no gate check. The "finish_activity" extra is
     * added, as false, only when restore is false. appContext must already be set by a
     * constructor.
     */
    public static void hideSwipe(boolean restore) {
        Intent intent1 = new Intent("com.galtenor.kxqp.action.swpmain");
        intent1.setClass(appContext, SwipeServicer.class);
        intent1.setPackage(appContext.getPackageName());
        intent1.putExtra("show", false);
        if (!restore) {
            intent1.putExtra("finish_activity", restore);
        }
        appContext.startService(intent1);
    }

    /**
     * Requests a fresh overlay with an explicit direction and home flag; unlike the other starters
     * it skips the launcher and block state check.
     */
    public static void startSwipeWithDirection(Context context, int swipeDirection, boolean home) {
        Intent intent1 = new Intent("com.galtenor.kxqp.action.swpmain");
        intent1.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.swipe.SwipeServicer"));
        intent1.putExtra("DIRECTION", swipeDirection);
        intent1.putExtra("isHome", home);
        intent1.putExtra("cleanStart", true);
        intent1.putExtra("show", true);
        intent1.setPackage(context.getPackageName());
        context.startService(intent1);
    }

    /**
     * Launch-mode entry: runs init with the stored intent. In this mode setup commits the
     * first-start flag and attaches the recent-icon animation listener.
     */
    protected void initWith(Intent intent) {
        init(intent, true);
    }

    /**
     * Value of the "defaultPage" extra, -1 when absent; a value of 1 makes setup pick page 1
     * before the function layout's side replaces it.
     */
    private int defaultPageArg;
    private Intent intent;

    /**
     * A null intent keeps the previously stored one, so the first call must supply a non-null
     * intent because the "defaultPage" read below dereferences it.
     */
    private void init(Intent intent, boolean useLaunch) {
        if (intent != null) this.intent = intent;
        layoutManager = ReceivePresenterImpl.getInstance();
        ReceivePresenterImpl.init(appContext);
        View rootView = ReceivePresenterImpl.getRootView();
        // The shared root may still sit in the parent of an earlier overlay; a view that has a
        // parent cannot be added to another ViewGroup, so it is detached first.
        if (rootView.getParent() != null && rootView.getParent() instanceof ViewGroup)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        defaultPageArg = this.intent.getIntExtra("defaultPage", -1);
        this.intent = getIntent();
        IntentFilter localIntentFilter = new IntentFilter(SwipeConfig.ACTION_SHOW);
        localIntentFilter.addAction(SwipeConfig.ACTION_CLOSE);
        localIntentFilter.addAction(appContext.getPackageName() + VersionManager.ACTION_SUFFIX);
        // Receivers from any earlier init are unregistered first, so re-initialising never leaves
        // two sets listening; the new ones are then recorded for the next round.
        unregisterLocalReceiver(registeredActionReceiver);
        unregisterLocalReceiver(registeredTouchReceiver);
        receiverContext = appContext;
        registeredActionReceiver = actionReceiver;
        registeredTouchReceiver = touchReceiver;
        registerLocalReceiver(actionReceiver, localIntentFilter);

        // The touch action is the package name with "onclik" appended directly, with no separator,
        // and must match the sender exactly.
        IntentFilter touchFilter = new IntentFilter(appContext.getPackageName() + "onclik");
        registerLocalReceiver(touchReceiver, touchFilter);

        isHome = getIntent().getBooleanExtra("isHome", true);

        // Runs after the receivers are registered, so the ACTION_CLOSE broadcast sent from
        // initCloseLayout can reach actionReceiver.
        setup(false, useLaunch);
        // Message 1 with arg1 0, after 500 ms, loads the paged app layouts and plays the page
        // animation, then starts the background service.
        Message msg = handler.obtainMessage(1);
        msg.arg1 = 0;
        handler.sendMessageDelayed(msg, 500);
        startTime = System.currentTimeMillis();
    }

    /**
     * Tolerates a receiver that was never registered or was already removed by ignoring the
     * IllegalArgumentException thrown in that case.
     */
    private static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        if (receiver == null || receiverContext == null) return;
        try {
            receiverContext.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    /**
     * On API 33 and above a runtime receiver needs an export flag; RECEIVER_NOT_EXPORTED limits it
     * to broadcasts from this app and the system. Registration always uses the static appContext.
     */
    private static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * Works out defaultSelected from the "folder" preferences and the launcher state. It then
     * counts apps whose per-package flag is true and writes the count to the log. For example,
     * swipe state -1 and "defSet" 1 give a default of true, so with three apps and one stored
     * false the count is 2.
     */
    private void reportStats() {
        // MODE_MULTI_PROCESS exists from API 11; older versions fall back to MODE_PRIVATE.
        int flag = Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
        SharedPreferences csrc = appContext.getSharedPreferences("folder", flag);
        int res = csrc.getInt("defSet", -1);
        int swp = SwipeStateUtil.getSwipeState(appContext);
        if (swp != -1) {
            defaultSelected = false;
        } else if (res == 0) {
            defaultSelected = false;
        } else if (res == 2) {
            defaultSelected = false;
        } else {
            defaultSelected = true;
        }
        ArrayList<GaltenorAppInfo> apps = InitialData.getInstance(appContext).getAppInfos();
        if (apps != null) {
            int i, c = 0;
            for (i = 0; i < apps.size(); i++) {
                GaltenorAppInfo app = apps.get(i);
                if (csrc.getBoolean(app.getAppPackageName(), defaultSelected)) {
                    ++c;
                }
            }
            Log.d("Tongjisdk2", "461||" + c + "||2||null||null");
        }
    }

    /**
     * Replays the entry animation for the saved default page; values other than 0 and 1 change
     * nothing but SwipeConfig.page.
     */
    public void applyDefaultPage(Intent intent) {
        if (intent != null) this.intent = intent;
        SwipeConfig.page = prefs.getInt("defaultPage", 0);
        switch (SwipeConfig.page) {
            case 0:
                leftLayout.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.VISIBLE);
                playPageAnimation(SwipeConfig.page, true, null);
                rightLayout.startAnimation(ResourceHelper.getAnim(appContext, currentShowAnim));
                leftLayout.startAnimation(ResourceHelper.getAnim(appContext, currentShowAnim));
                break;
            case 1:
                leftLayout.setVisibility(View.INVISIBLE);
                rightLayout.setVisibility(View.INVISIBLE);
                playPageAnimation(SwipeConfig.page, true, ResourceHelper.getAnim(appContext, currentShowAnim));
                break;
            default:
                break;
        }
    }

    /**
     * Reads saved settings, resolves the swipe type and wires the close, swipe and function
     * layouts. It then shows the page given by FuncSwipe.selectedSide. useInit also loads the
     * paged app layouts at once; nmlStrt commits the first-start flag and attaches
     * closeAnimListener to the entry animation.
     */
    private void setup(boolean useInit, boolean nmlStrt) {
        prefs = SwipeConfig.getPrefs(appContext);
        firstStart = prefs.getBoolean("gameCenterFirstStart", true);
        SwipeConfig.page = prefs.getInt("defaultPage", 0);
        SwipeConfig.swipeDirection = prefs.getInt("swipe_direction", SwipeConfig.swipeDirection);
        if (intent != null) {
            direction = intent.getIntExtra("DIRECTION", -1);
        }
        SwipeLayout.swipeType = direction;
        // Without a "DIRECTION" extra the saved direction decides: a preference of 1 gives type 5,
        // anything else gives 3. For example, "swipe_direction" 0 and no extra set both direction
        // and SwipeLayout.swipeType to 3.
        if (direction == -1) {
            SwipeLayout.swipeType = direction = (SwipeConfig.swipeDirection == 1 ? 5 : 3);
        }
        SwipeConfig.coverage = prefs.getInt("Coverage", SwipeConfig.coverage);
        if (defaultPageArg == 1) SwipeConfig.page = 1;
        // The close layout goes first; its setup broadcasts ACTION_CLOSE, and actionReceiver
        // handles it later on the icon views bound next, hiding their delete badges.
        initCloseLayout();
        bindSwipeLayouts();
        centerView = ReceivePresenterImpl.getCenterView();
        centerView.setVisibility(View.VISIBLE);
        centerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (!SwipeConfig.checkState(v.getContext())) {
                    closeSwipe();
                }
            }
        });

        if (useInit)
            loadAppViews();

        initFuncLayout();
        // The page shown below comes from the function layout's selected side, replacing the
        // values read from preferences and the intent above.
        SwipeConfig.page = FuncSwipe.selectedSide;
        if (firstStart) {
            if (nmlStrt) prefs.edit().putBoolean("gameCenterFirstStart", false).commit();
            int count = 0;
            // On first start, up to three of the last app views are hidden, never index 0, which
            // holds the header. With five views, indexes 4, 3 and 2 are hidden; with two views
            // only index 1.
            for (int i = appViews.size() - 1; i > 0 && count < 3; i--, count++) {
                appViews.get(i).setVisibility(View.INVISIBLE);
            }
        }
        // Only types 3 and 5 choose a show animation; any other type keeps the previous one.
        switch (SwipeLayout.swipeType) {
            case 3:
                currentShowAnim = animShowLeft;
                break;
            case 5:
                currentShowAnim = animShowRight;
                break;
            default:
                break;
        }
        switch (SwipeConfig.page) {
            case 0:
                leftLayout.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.VISIBLE);
                if (useInit)
                    playPageAnimation(SwipeConfig.page, true, null);
                rightLayout.startAnimation(ResourceHelper.getAnim(appContext, currentShowAnim));
                Animation ac = ResourceHelper.getAnim(appContext, currentShowAnim);
                // Only a normal start attaches closeAnimListener, so the recent-icon animation
                // runs only after the launch-mode entry animation ends.
                if (nmlStrt) {
                    ac.setAnimationListener(closeAnimListener);
                }
                leftLayout.startAnimation(ac);
                break;
            case 1:
                leftLayout.setVisibility(View.INVISIBLE);
                rightLayout.setVisibility(View.INVISIBLE);
                if (useInit)
                    playPageAnimation(SwipeConfig.page, true, ResourceHelper.getAnim(appContext, currentShowAnim));
                break;
            default:
                break;
        }
    }

    /**
     * Header view followed by one view per recent app in adapter order; rebuilt each time
     * loadAppIcons runs.
     */
    private ArrayList<View> appViews;

    /**
     * Games fill the right layout and recent apps the left layout; both are made visible whatever
     * page is chosen later.
     */
    private void bindSwipeLayouts() {
        leftLayout = (SwipeLayout) ReceivePresenterImpl.getLeftLayout();
        rightLayout = (SwipeLayout) ReceivePresenterImpl.getRightLayout();
        appViews = new ArrayList<View>();
        gameAdapter = new AppAdapter();
        loadGameIcons();
        loadAppIcons();
        leftLayout.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Sets the recent-app adapter on the shared presenter just before asking it for the header and
     * item views, so those views are built from this adapter.
     */
    private void loadAppIcons() {
        appViews.clear();
        if (useAppAdapter == null) useAppAdapter = new RecentAdapter(appContext);
        getUseApp();
        layoutManager.setAdapter(useAppAdapter);
        View header = layoutManager.createHeaderView();
        appViews.add(header);
        for (int i = 0; i < useAppAdapter.getCount(); i++) {
            View child = layoutManager.createAppView(i);
            appViews.add(child);
        }
        leftLayout.setViews(appViews, SwipeLayout.swipeType);
    }

    /**
     * Reloads the game adapter and installs it on the presenter before creating one view per item,
     * then hands the list to the right layout.
     */
    private void loadGameIcons() {
        gameViews.clear();
        gameAdapter.load(appContext);
        layoutManager.setAdapter(gameAdapter);
        int size = gameAdapter.adapter.getCount();
        for (int i = 0; i < size; ++i) {
            View gameView = layoutManager.createGameView(i);
            gameViews.add(gameView);
        }
        rightLayout.setViews(gameViews, SwipeLayout.swipeType);
    }

    /**
     * Fills the two paged app layouts from PageAdapter pages 0 and 1. For type 3 views are added
     * in reverse, so with four items the order is 3, 2, 1, 0. Type 5 keeps 0 to 3, and any other
     * type leaves both layouts empty.
     */
    private void loadAppViews() {
        leftAppLayout = (SwipeLayout) ReceivePresenterImpl.getLeftAppLayout();
        rightAppLayout = (SwipeLayout) ReceivePresenterImpl.getRightAppLayout();

        PageAdapter leftAdapter = new PageAdapter(appContext, 0);
        leftAppLayout.removeAllViews();
        // Both layouts take their mode from the page-0 adapter's count.
        leftAppLayout.mode = leftAdapter.getCount();
        leftAppLayout.position = 3;
        rightAppLayout.removeAllViews();
        rightAppLayout.mode = leftAdapter.getCount();
        switch (SwipeLayout.swipeType) {
            case 3: {
                for (int i = 0; i < leftAdapter.getCount(); i++) {
                    View view = leftAdapter.getView(leftAdapter.getCount() - 1 - i, null, null);
                    leftAppLayout.addView(view);
                }
                PageAdapter rightAdapter = new PageAdapter(appContext, 1);
                for (int i = 0; i < rightAdapter.getCount(); i++) {
                    View view = rightAdapter.getView(rightAdapter.getCount() - 1 - i, null, null);
                    rightAppLayout.addView(view);
                }
                break;
            }
            case 5: {
                for (int i = 0; i < leftAdapter.getCount(); i++) {
                    View view = leftAdapter.getView(i, null, null);
                    leftAppLayout.addView(view);
                }
                PageAdapter rightAdapter = new PageAdapter(appContext, 1);
                for (int i = 0; i < rightAdapter.getCount(); i++) {
                    View view = rightAdapter.getView(i, null, null);
                    rightAppLayout.addView(view);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Switches between page 0, the recent and game layouts, and page 1, the paged app layouts.
     * Does nothing until loadAppViews has fetched both app layouts, which after init happens in
     * the delayed message 1.
     */
    private void playPageAnimation(int page, boolean setStates, Animation animation) {
        if (leftAppLayout == null || rightAppLayout == null) return;
        switch (page) {
            // Page 0 only hides the app layouts when setStates is true; it starts no animation
            // itself.
            case 0:
                if (setStates) {
                    leftAppLayout.setVisibility(View.GONE);
                    rightAppLayout.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (setStates) {
                    leftLayout.setVisibility(View.GONE);
                    rightLayout.setVisibility(View.GONE);
                    leftAppLayout.setVisibility(View.VISIBLE);
                    rightAppLayout.setVisibility(View.VISIBLE);
                }
                leftAppLayout.startAnimation(animation);
                rightAppLayout.startAnimation(animation);
                break;
        }
    }

    /**
     * The function layout's callback starts a page change by playing the close animation on the
     * page being left. When that animation ends, showAnimListener shows the page in
     * FuncSwipe.selectedSide.
     */
    private void initFuncLayout() {
        funcLayout = (SwipeLayout) ReceivePresenterImpl.getFuncLayout();
        funcLayout.setVisibility(View.VISIBLE);
        ((FuncSwipe) funcLayout).pointerPlaced = false;
        funcLayout.callback = new SwipeLayout.Callback() {
            @Override
            public void onSelected(Object obj) {
                switch (SwipeLayout.swipeType) {
                    case 3:
                        currentCloseAnim = animCloseLeft;
                        currentShowAnim = animShowLeft;
                        break;
                    case 5:
                        currentCloseAnim = animCloseRight;
                        currentShowAnim = animShowRight;
                        break;
                }
                Animation closeAnim = ResourceHelper.getAnim(appContext, currentCloseAnim);
                closeAnim.setAnimationListener(showAnimListener);
                // The selected value names the page left behind: 0 closes the paged app layouts, 1
                // closes the recent and game layouts. The value must be an Integer for this cast.
                switch ((Integer) obj) {
                    case 0:
                        playPageAnimation(1, false, closeAnim);
                        break;
                    case 1:
                        leftLayout.startAnimation(closeAnim);
                        rightLayout.startAnimation(closeAnim);
                        break;
                    default:
                        break;
                }
            }
        };
        funcLayout.requestLayout();
    }

    /**
     * A tap on the close control launches the main screen while delete mode is shown and closes
     * the overlay otherwise.
     */
    private void initCloseLayout() {
        closeLayout = (CloseSwipe) ReceivePresenterImpl.getCloseLayout();
        closeLayout.setVisibility(View.VISIBLE);
        closeLayout.callback = new SwipeLayout.Callback() {
            @Override
            public void onSelected(Object obj) {
                if (SwipeConfig.shown) {
                    SwipeConfig.launchMain(appContext);
                } else {
                    closeSwipe();
                }
            }
        };
        closeLayout.requestLayout();
        // Leaves delete mode for every listener, including actionReceiver, which hides the delete
        // badges and updates the close icon.
        Intent intentBroadcast = new Intent(SwipeConfig.ACTION_CLOSE);
        appContext.sendBroadcast(intentBroadcast);
    }

    /**
     * Shows the nav view as type 1; the first tap switches it to type 0 and the next tap hides it.
     */
    private void initNavView() {
        navView = (SwipeNav) ReceivePresenterImpl.getNavView();
        navView.setVisibility(View.VISIBLE);
        navView.setType(1);
        navView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                switch (SwipeNav.type) {
                    case 0:
                        SwipeView.this.navView.setVisibility(View.GONE);
                        break;
                    case 1:
                        SwipeView.this.navView.setType(0);
                        break;
                }
            }
        });
    }

    /**
     * One binder and one connection shared by every instance and the static helpers; the binder is
     * cleared when the service disconnects.
     */
    private static ISmtServComp smtServ;
    private static ServiceConnection smtServiceConnection;

    /**
     * Broadcasts the package's close action, leaves delete mode and returns the function layout to
     * its first side. It then sends the hide intent with the finish flag set to false.
     */
    public void closeSwipe() {
        Intent close = new Intent(appContext.getPackageName() + ".action.close");
        close.setPackage(appContext.getPackageName());
        appContext.sendBroadcast(close);
        // Read before the side is reset, so resetToFirst runs only when the function layout
        // actually sat on another side.
        boolean wasReset = FuncSwipe.selectedSide != 0;
        if (SwipeConfig.shown) {
            SwipeConfig.checkState(appContext);
        }
        SwipeConfig.page = 0;
        FuncSwipe.selectedSide = 0;
        if (wasReset) ((FuncSwipe) funcLayout).resetToFirst();

        switch (SwipeLayout.swipeType) {
            case 3:
                currentCloseAnim = animCloseLeft;
                currentShowAnim = animShowLeft;
                break;
            case 5:
                currentCloseAnim = animCloseRight;
                currentShowAnim = animShowRight;
                break;
        }

        int anim1 = appContext.getResources().getIdentifier(currentShowAnim, "anim", appContext.getPackageName());
        int anim2 = appContext.getResources().getIdentifier(currentCloseAnim, "anim", appContext.getPackageName());

        hideSwipe(false);
    }

    /**
     * Same reset as closeSwipe without the broadcast or the hide intent, so the overlay stays on
     * screen.
     */
    public void resetState() {
        boolean wasReset = FuncSwipe.selectedSide != 0;
        if (SwipeConfig.shown) {
            SwipeConfig.checkState(appContext);
        }
        SwipeConfig.page = 0;
        FuncSwipe.selectedSide = 0;
        if (wasReset) ((FuncSwipe) funcLayout).resetToFirst();

        switch (SwipeLayout.swipeType) {
            case 3:
                currentCloseAnim = animCloseLeft;
                currentShowAnim = animShowLeft;
                break;
            case 5:
                currentCloseAnim = animCloseRight;
                currentShowAnim = animShowRight;
                break;
        }
    }

    private void getUseApp() {
        ArrayList<GaltenorAppInfo> appInfos = InitialData.getInstance(appContext).getAppInfos();
        useAppAdapter.setApps(appInfos);
    }

    /**
     * Set once at the end of init to the wall-clock time of the build.
     */
    private long startTime = 0;
    /**
     * Message 1 finishes startup; message 2 scans plugin packages and preloads the ones that need
     * it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: {
                    // arg1 0 comes from init and loads the paged layouts. arg1 1 comes from
                    // updateLoadState and instead starts the component download service and loads
                    // ads.
                    if (msg.arg1 == 0) {
                        loadAppViews();
                        playPageAnimation(SwipeConfig.page, true, ResourceHelper.getAnim(appContext, currentShowAnim));
                    }
                    VersionManager vm = VersionManager.getInstance();
                    vm.init(appContext);
                    if (msg.arg1 == 1) {
                        Intent intent1 = new Intent(appContext.getPackageName() + ".action.downloadcomp");
                        intent1.setComponent(new ComponentName(appContext.getPackageName(), "com.android.ggapsvc.LBService"));
                        appContext.startService(intent1);
                        vm.setState(4);
                    }
                    startSmtService();
                    if (msg.arg1 == 1) {
                        loadAdIfEnabled();
                    }
                    // The temporary sync file is removed on each run of message 1; File.delete
                    // just returns false when it is missing.
                    String path = GSUtil.getDataDir(appContext) + "/" + "tmpSyncFile";
                    File file = new File(path);
                    file.delete();
                    break;
                }
                case 2:
                    // Skips the whole scan while a preload thread is still running.
                    if (loadingPlugins) break;
                    ArrayList<GaltenorAppInfo> rtList = InitialData.getInstance(appContext).getAppInfos();
                    GameUtil intance = GameUtil.getIntance();
                    intance.refreshPlugins(appContext);
                    ArrayList<String> pkgs = new ArrayList<>();
                    final VersionManager vm = VersionManager.getInstance();
                    vm.init(appContext);
                    for (int j = 0; j < rtList.size(); j++) {
                        GaltenorAppInfo appinfo = rtList.get(j);
                        String pkg = appinfo.getAppPackageName();
                        String path1 = appinfo.getPath();
                        int downloadStatus = appinfo.getDownloadStatus();
                        String type = appinfo.getGameType();
                        // Only entries that have a path and game type 5 and are not in download
                        // status 8 are checked; a non-numeric type makes parseInt throw
                        // NumberFormatException.
                        if (path1 != null && type != null && Integer.parseInt(type) == 5) {
                            if (downloadStatus != 8) {
                                String defaultPath = intance.getDefaultPath(pkg);
                                // isAdd: plugin is already present; first: the save path has to be recorded
                                boolean isAdd;
                                boolean first;
                                // Three cases pick the path and flags. If the stored file is
                                // missing, the default path is used and isAdd and first are true.
                                // If the stored file exists but a different default file also
                                // exists, the default path is used with isAdd false and first
                                // true. Otherwise the stored path is kept with isAdd true and
                                // first false.
                                if (!new File(path1).exists()) {
                                    path1 = defaultPath;
                                    isAdd = true;
                                    first = true;
                                } else if (defaultPath != null && new File(defaultPath).exists() && !path1.equals(defaultPath)) {
                                    path1 = defaultPath;
                                    isAdd = false;
                                    first = true;
                                } else {
                                    isAdd = true;
                                    first = false;
                                }
                                // A path is queued only when its file and the package's PluginInfo
                                // file both exist and the clone manager has no plugin info for it,
                                // or the lookup throws. With first set, the chosen path is also
                                // saved as "savepath".
                                if (path1 != null && new File(path1).exists() && new File(GSUtil.getDataDir(appContext) + "/gameplugins/" + pkg + "/PluginInfo").exists()) {
                                    try {
                                        if (AppCloneManager.getInstance().getPluginInfo(pkg, 0) == null) {
                                            isAdd = false;
                                        }
                                    } catch (Exception e) {
                                        isAdd = false;
                                    }
                                    if (!isAdd) {
                                        pkgs.add(path1);
                                        if (first) {
                                            Map<String, String> item = new HashMap<>();
                                            item.put("savepath", path1);
                                            vm.saveDownloadInfo("", pkg, item, vm.getConfig());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // One background preload handles all queued paths together.
                    if (pkgs.size() > 0) {
                        preloadPlugins(pkgs);
                    }
                    break;
            }
        }

    };
    /**
     * True while a preload thread runs; message 2 and preloadPlugins both skip their work while it
     * is set.
     */
    private boolean loadingPlugins = false;

    /**
     * With true, schedules the plugin scan at 1400 ms and the startup message at 1500 ms, so the
     * scan runs first. Earlier pending scans are dropped, so repeated calls queue only one. With
     * false, applies pending update flags right away.
     */
    public void updateLoadState(boolean isStarted) {
        if (isStarted) {
            Message msg = handler.obtainMessage(1);
            msg.arg1 = 1;
            handler.sendMessageDelayed(msg, 1500);
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 1400);
        } else {
            handleUpdateFlags();
        }

    }

    /**
     * Always logs the selection count; the service is asked to load an ad only when adEnabled is
     * true.
     */
    private void loadAdIfEnabled() {
        reportStats();
        if (adEnabled) {
            Intent intent1 = new Intent("com.galtenor.kxqp.swipe.action.loadAd");
            intent1.setComponent(new ComponentName(appContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            appContext.startService(intent1);
        }
    }

    /**
     * NEW_TASK lets the activity start from a context that is not an activity, which appContext
     * may be.
     */
    private void startSwipeMainActivity() {
        Intent i = new Intent(appContext, SwipeMainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(i);
    }

    /**
     * Names of animation resources looked up by ResourceHelper; the left pair serves swipe type 3
     * and the right pair type 5.
     */
    private String animShowLeft = "showinleft", animShowRight = "showinright";
    private String animCloseLeft = "closeinleft", animCloseRight = "closeinright";
    private String currentShowAnim = animShowLeft;

    /**
     * At the end of a close animation, shows the page named by FuncSwipe.selectedSide. Side 0
     * brings back the recent and game layouts and hides the app layouts; side 1 hides them and
     * slides in the app layouts.
     */
    public Animation.AnimationListener showAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation paramAnimation) {
        }

        @Override
        public void onAnimationRepeat(Animation paramAnimation) {
        }

        @Override
        public void onAnimationEnd(Animation paramAnimation) {
            Animation an = ResourceHelper.getAnim(appContext, currentShowAnim);
            switch (FuncSwipe.selectedSide) {
                case 0:
                    leftLayout.setVisibility(View.VISIBLE);
                    rightLayout.setVisibility(View.VISIBLE);
                    leftLayout.startAnimation(an);
                    rightLayout.startAnimation(an);
                    playPageAnimation(FuncSwipe.selectedSide, true, null);
                    break;
                case 1:
                    leftLayout.setVisibility(View.GONE);
                    rightLayout.setVisibility(View.GONE);
                    playPageAnimation(FuncSwipe.selectedSide, true, an);
                    break;
            }

        }
    };

    private String currentCloseAnim = animCloseLeft;


    /**
     * Shared by every icon animated in animateRecentViews. The called flag lets only the first end
     * reach finishFirstAnimation and is not reset afterwards.
     */
    public Animation.AnimationListener iconAnimListener = new Animation.AnimationListener() {
        boolean called = false;

        @Override
        public void onAnimationStart(Animation animation) {
            // Marks an icon animation as running for code that reads SwipeConfig.
            SwipeConfig.animating = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (called) return;
            called = true;
            finishFirstAnimation();
        }
    };

    /**
     * Attached to the left layout's entry animation on a normal start, so the recent icons animate
     * only after the layout has slid in.
     */
    public Animation.AnimationListener closeAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation paramAnimation) {
        }

        @Override
        public void onAnimationRepeat(Animation paramAnimation) {
        }

        @Override
        public void onAnimationEnd(Animation paramAnimation) {
            animateRecentViews();
        }
    };

    /**
     * Parallel lists filled by animateRecentViews: animViews holds the hidden icons and
     * clickableViews the item views disabled during the animation.
     */
    ArrayList<View> animViews, clickableViews;

    /**
     * Animates up to three of the last recent views from positions stored in SwipeConfig.animCache
     * to their places in the list. When none of them can be animated, finishFirstAnimation runs at
     * once because no animation end will come.
     */
    public void animateRecentViews() {
        List<View> animCache = layoutManager.getRecentViews();
        if (SwipeConfig.animCache == null) return;

        clickableViews = new ArrayList<View>();
        animViews = new ArrayList<View>();

        Math.min(animCache.size(), 3);
        int size = animCache.size();
        int count = 0;
        int beyondHole = 0;
        // at most the last three views are animated into place
        for (int i = size - 1; i >= 0 && count < 3; i--, ++count) {
            View v = animCache.get(i);
            if (v.getTag() instanceof RecentAdapter.ViewHolder) {
                // Picks the scale-and-move animation for index 2, or for index 0 when there is
                // only one view; the others only move. With three views, index 2 scales while 1
                // and 0 only move.
                boolean shift = (i == 0 && size == 1) || i == 2;
                int before = animViews.size();
                animateViewToPoint(v, shift);
                // animateViewToPoint adds to animViews only when a cached point exists, so an
                // unchanged size means the view was left in place.
                if (animViews.size() > before) {
                    clickableViews.add(v);
                    v.setClickable(false);
                    v.setLongClickable(false);
                } else {
                    beyondHole++;
                    v.setVisibility(View.VISIBLE);
                }
            } else {
                beyondHole++;
                v.setVisibility(View.VISIBLE);
            }
        }
        // Also true for an empty list, when count and beyondHole are both 0.
        if (beyondHole == count) {
            finishFirstAnimation();
        }
    }

    private final long ANIMATION_DURATION = 500;

    /**
     * Starts the view at the cached point and moves it back to its own position over 500 ms, with
     * the icon hidden and the mask shown meanwhile. When delay is true the move is combined with a
     * scale from the ratio of "main_app_icon_size" to "w_app" up to 1.
     */
    private void animateViewToPoint(View v, boolean delay) {
        Point point = SwipeConfig.animCache.get(((RecentAdapter.ViewHolder) v.getTag()).position);
        if (point == null) {
            Log.e("SwipeView", "location is error,no translateAnimation");
            return;
        }
        v.setVisibility(View.VISIBLE);
        RecentAdapter.ViewHolder vh = (RecentAdapter.ViewHolder) v.getTag();
        vh.icon.setVisibility(View.INVISIBLE);
        vh.mask.setVisibility(View.VISIBLE);
        animViews.add(vh.icon);
        // Deltas are relative to the view's current spot: a cached point at x 300 for a view at x
        // 100 starts the move 200 pixels to the right and ends at 0.
        TranslateAnimation anim = new TranslateAnimation(point.x - v.getX(), 0, point.y - v.getY(), 0);
        anim.setDuration(ANIMATION_DURATION);
        float scale = (float) ResourceHelper.dimToPx(appContext, "main_app_icon_size") / ResourceHelper.dimToPx(appContext, "w_app");
        ScaleAnimation sca = new ScaleAnimation(scale, 1, scale, 1);
        sca.setDuration(ANIMATION_DURATION);
        AnimationSet as = new AnimationSet(false);
        as.addAnimation(sca);
        as.addAnimation(anim);
        // The listener sits on the move part, which is present in both branches, so its end fires
        // whichever animation runs.
        anim.setAnimationListener(iconAnimListener);
        if (delay) {
            v.startAnimation(as);
        } else {
            v.startAnimation(anim);
        }
    }

    /**
     * Restores each animated icon and re-enables its item view. Then, unless the nav view is
     * already visible, it broadcasts "closeAddAnimeActivity", starts SwipeMainActivity and shows
     * the nav view; that visibility check keeps the last three steps from running twice.
     */
    private void finishFirstAnimation() {
        Intent intent = new Intent();
        intent.setAction("closeAddAnimeActivity");
        if (animViews != null) for (int i = 0; i < animViews.size(); ++i) {
            animViews.get(i).setVisibility(View.VISIBLE);
            clickableViews.get(i).setLongClickable(true);
            clickableViews.get(i).setClickable(true);
            clickableViews.get(i).clearAnimation();
        }
        // Clearing the lists makes a later call skip the restore loop.
        animViews = null;
        clickableViews = null;
        Log.v("SwipeView", "first end");
        if (navView != null && navView.getVisibility() == View.VISIBLE) return;
        appContext.sendBroadcast(intent);
        startSwipeMainActivity();
        initNavView();

    }

    /**
     * Acts on bit flags stored as a decimal string in "update_info". Bit 4 clears itself,
     * refreshes plugins and kills the platform process when its pid is positive. Bits 2 and 8
     * clear themselves and kill this process. For example, "14" loses bit 4 to give 10 with a
     * platform kill, then loses bits 2 and 8 to give 0, saved before this process is killed.
     */
    protected void handleUpdateFlags() {
        SharedPreferences prefs = appContext.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String sUpdateFlag = prefs.getString("update_info", "0");
        int update_info_new = Integer.parseInt(sUpdateFlag);
        boolean platFlag = !(((update_info_new & 4) == 0));
        if (platFlag) {
            int killpid = 0;
            update_info_new = update_info_new & (~4);
            SharedPreferences.Editor e = prefs.edit();
            String s = String.valueOf(update_info_new);
            e.putString("update_info", s);
            // Each change is committed before any process is killed, so the cleared bits are
            // stored before the kill.
            e.commit();
            GameUtil game = GameUtil.getIntance();
            game.refreshPlugins(appContext);
            killpid = game.getPlatformPid();
            if (killpid > 0) {
                Process.killProcess(killpid);
            }
        }
        boolean gacFlag = (update_info_new & 2) != 0;
        boolean baseflag = (update_info_new & 8) != 0;
        if (gacFlag || baseflag) {
            if (gacFlag) {
                update_info_new = update_info_new & (~2);
            }
            if (baseflag) {
                update_info_new = update_info_new & (~8);
            }
            SharedPreferences.Editor e = prefs.edit();
            String s = String.valueOf(update_info_new);
            e.putString("update_info", s);
            e.commit();
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Unless "bg_running" is false (default true), starts the background service and binds to it
     * when no binder is held yet. Binding uses the application context, so it is not tied to this
     * view's context.
     */
    private void startSmtService() {
        boolean bgRunning = appContext.getSharedPreferences("gameCenter_setting", Context.MODE_MULTI_PROCESS).getBoolean("bg_running", true);
        if (bgRunning == false) {
            return;
        }
        Intent smtIntent = new Intent("com.galtenor.kxqp.action.smtsrv");
        smtIntent.setComponent(new ComponentName(appContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
        appContext.startService(smtIntent);

        // The connection is created once and shared with bindSmtService, so both paths update the
        // same binder field.
        if (smtServiceConnection == null) {
            smtServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    smtServ = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    smtServ = ISmtServComp.Stub.asInterface(service);
                }
            };
        }
        if (smtServ == null) {
            Intent implicitIntent = new Intent("com.galtenor.kxqp.action.SmtServService");
            implicitIntent.setComponent(new ComponentName(appContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            appContext.getApplicationContext().bindService(implicitIntent, smtServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Static counterpart of the binding half of startSmtService for callers without an instance;
     * it binds but does not start the service.
     */
    private static void bindSmtService(Context context) {
        boolean bgRunning = context.getSharedPreferences("gameCenter_setting", Context.MODE_MULTI_PROCESS).getBoolean("bg_running", true);
        if (bgRunning == false) {
            return;
        }
        if (smtServiceConnection == null) {
            smtServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    smtServ = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    smtServ = ISmtServComp.Stub.asInterface(service);
                }
            };
        }
        if (smtServ == null) {
            Intent implicitIntent = new Intent("com.galtenor.kxqp.action.SmtServService");
            implicitIntent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
            context.getApplicationContext().bindService(implicitIntent, smtServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Toggles delete mode: ACTION_SHOW shows every "iv_appdel" badge on the app and game views,
     * and ACTION_CLOSE hides them. The version action with TYPE_COMPONENT rebuilds both icon
     * lists.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context localContext, Intent localIntent) {
            if (SwipeConfig.ACTION_SHOW.equals(localIntent.getAction())) {
                SwipeConfig.state = SwipeConfig.ACTION_SHOW;
                SwipeConfig.shown = true;
                //app icon delete
                closeLayout.updateIcon();
                if (appViews != null) {
                    for (View child : appViews) {
                        showDeleteIcon(child);
                    }
                }
                if (gameViews != null) {
                    for (View child : gameViews) {
                        showDeleteIcon(child);
                    }
                }
            } else if (SwipeConfig.ACTION_CLOSE.equals(localIntent.getAction())) {
                SwipeConfig.state = SwipeConfig.ACTION_CLOSE;
                SwipeConfig.shown = false;
                //app icon delete
                closeLayout.updateIcon();
                if (appViews != null) {
                    for (View child : appViews) {
                        hideDeleteIcon(child);
                    }
                }
                if (gameViews != null) {
                    for (View child : gameViews) {
                        hideDeleteIcon(child);
                    }
                }
            } else if ((localContext.getPackageName() + VersionManager.ACTION_SUFFIX).equals(localIntent.getAction())) {
                int type = localIntent.getIntExtra("type", 0);
                if (VersionManager.TYPE_COMPONENT == type) {
                    loadGameIcons();
                    loadAppIcons();
                    // Rebuilt views start without badges, so while delete mode is on ACTION_SHOW
                    // is sent again to show them.
                    if (SwipeConfig.state == SwipeConfig.ACTION_SHOW) {
                        localContext.sendBroadcast(new Intent(SwipeConfig.ACTION_SHOW));
                        closeLayout.updateIcon();
                    }
                }
            }
        }
    };

    /**
     * Views that have no "iv_appdel" child are left unchanged.
     */
    private void hideDeleteIcon(View child) {
        int deleteId = ResourceHelper.getId(child.getContext(), "iv_appdel");
        View deleteView = child.findViewById(deleteId);
        if (deleteView != null) {
            deleteView.setVisibility(View.GONE);
        }
    }

    private void showDeleteIcon(View child) {
        int deleteId = ResourceHelper.getId(child.getContext(), "iv_appdel");
        View deleteView = child.findViewById(deleteId);
        if (deleteView != null) {
            deleteView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replays a tap sent by broadcast: a down and an up event at the "x" and "y" extras (0 when
     * absent) are fed straight to the close layout and then recycled.
     */
    private BroadcastReceiver touchReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(context.getPackageName() + "onclik")) {
                long downTime = SystemClock.uptimeMillis();
                float x = intent.getFloatExtra("x", 0);
                float y = intent.getFloatExtra("y", 0);
                Log.v("SwipeView", "x:" + x + " y:" + y);
                MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
                long upTime = SystemClock.uptimeMillis();
                MotionEvent upEvent = MotionEvent.obtain(downTime, upTime, MotionEvent.ACTION_UP, x, y, 0);
                closeLayout.onTouchEvent(downEvent);
                closeLayout.onTouchEvent(upEvent);
                downEvent.recycle();
                upEvent.recycle();
            }
        }

    };

    /**
     * Runs preloading on a new thread and ignores calls made while one is running. The flag is
     * cleared when the thread finishes, so the next message 2 can scan again.
     */
    private void preloadPlugins(final ArrayList<String> pkgs) {
        if (loadingPlugins) {
            return;
        }
        loadingPlugins = true;
        new Thread() {
            @Override
            public void run() {
                if (pkgs != null) {
                    for (String pk : pkgs) {
                        PlatSdk.getInstance().preloadPlugin(appContext, pk);
                    }
                }
                loadingPlugins = false;
            }
        }.start();
    }

}
