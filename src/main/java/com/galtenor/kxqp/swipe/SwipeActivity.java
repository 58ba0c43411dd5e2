/*
 * Shows a swipe-in side panel assembled from views shared through ReceivePresenterImpl. It has two
 * pages: a list page with a column of recent apps and a column of installed games, and a game page
 * of game panels. FuncSwipe switches between the pages with close and show animations. onCreate
 * and onNewIntent both run initViews, after which a delayed message on delayHandler fills or
 * animates the game panels, starts the download service and version check, and binds
 * SmtServService. swipeReceiver turns a delete mode on and off, showing or hiding the delete icon
 * on every list item, and rebuilds both lists when VersionManager broadcasts a list update.
 */
package com.galtenor.kxqp.swipe;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.ISmtServComp;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;

/**
 * SwipeActivity：侧边栏activity。
 */

public class SwipeActivity extends Activity {

    /**
     * Static fallback set by logFolderStats from the "defSet" preference; it is used when an app
     * has no stored flag in the "folder" preferences.
     */
    private static boolean defaultOrder = true;
    private View closeButton;
    private SwipeLayout rightGamePanel;
    private SwipeLayout leftGamePanel;
    private SwipeLayout leftPanel;
    private SwipeLayout rightPanel;

    /**
     * Index 0 holds the header view, followed by one view per recent app; refreshTopViews rebuilds
     * it.
     */
    private ArrayList<View> topViews;
    private ArrayList<View> bottomViews = new ArrayList<View>();
    private CloseSwipe closeSwipe;
    private AppAdapter appAdapter;
    private RecentAdapter recentAdapter;
    /**
     * Obtained in onCreate; each refresh sets an adapter on it before asking it for item views.
     */
    private static ReceivePresenterImpl viewProvider;
    private Intent launchIntent;
    private SwipeLayout funcLayout;
    private Context context;
    /**
     * Animation resources are looked up by name through ResourceHelper and getIdentifier; the show
     * and close names in use switch between the left and right pair according to
     * SwipeLayout.swipeType, with 3 for left and 5 for right.
     */
    private String showLeftAnimName = "showinleft";
    private String showRightAnimName = "showinright";

    private String closeLeftAnimName = "closeinleft";
    private String closeRightAnimName = "closeinright";
    private String showAnimName = showLeftAnimName;
    private SharedPreferences prefs;
    private boolean firstStart;
    private int defaultPage;

    /**
     * Attached to the close animation in setupSwipeListener; when the outgoing page finishes
     * closing, it reveals the page chosen in FuncSwipe.selectedSide.
     */
    public Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // One Animation instance is started on both views of a page so they move together.
            Animation showAnim = ResourceHelper.getAnim(context, showAnimName);

            switch (FuncSwipe.selectedSide) {
                // Page 0 brings back the two list panels and hides the game panels; null is
                // acceptable here because animateGamePanels plays nothing for side 0.
                case 0:
                    leftPanel.setVisibility(View.VISIBLE);
                    rightPanel.setVisibility(View.VISIBLE);
                    leftPanel.startAnimation(showAnim);
                    rightPanel.startAnimation(showAnim);
                    animateGamePanels(FuncSwipe.selectedSide, true, null);
                    break;
                // Page 1 hides the list panels and slides the game panels in with the show
                // animation.
                case 1:
                    leftPanel.setVisibility(View.GONE);
                    rightPanel.setVisibility(View.GONE);
                    animateGamePanels(FuncSwipe.selectedSide, true, showAnim);
                    break;
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    };

    private String closeAnimName = closeLeftAnimName;
    /**
     * Holds the "DIRECTION" extra or, when that extra is absent, 5 if the saved swipe direction is
     * 1 and 3 otherwise; see initViews.
     */
    public static int direction;
    /**
     * Read from the "isHome" extra on every create and new intent, defaulting to true.
     */
    public static boolean isHome = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // init must run before the getters below, which return the views this activity assembles.
        viewProvider = ReceivePresenterImpl.getInstance();
        ReceivePresenterImpl.init(this);
        markGuideViewed();
        // requestWindowFeature is only accepted before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = ReceivePresenterImpl.getRootView();
        // The root view is shared through ReceivePresenterImpl and can still be attached to an
        // earlier activity's window. A view with a parent cannot be added again, so it is detached
        // before setContentView.
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        setContentView(view);
        // Read only from the intent that created the activity, since onNewIntent does not update
        // it; a value of 1 forces the game page in initViews.
        defaultPage = getIntent().getIntExtra("defaultPage", -1);
        SwipeServicer.start(context);
        launchIntent = getIntent();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(SwipeConfig.ACTION_SHOW);
        iFilter.addAction(SwipeConfig.ACTION_CLOSE);
        iFilter.addAction(context.getPackageName() + VersionManager.ACTION_UPDATE);
        // Registered before initViews so that the ACTION_CLOSE broadcast sent from setupCloseSwipe
        // reaches this activity too; it stays registered until onDestroy.
        registerReceiver(swipeReceiver, iFilter);
        isHome = getIntent().getBooleanExtra("isHome", true);
        initViews(false);
        // arg1 0 marks a first start: after 500 ms the handler fills and animates the game panels,
        // which initViews(false) skipped.
        Message msg = delayHandler.obtainMessage(1);
        msg.arg1 = 0;
        delayHandler.sendMessageDelayed(msg, 500);

        // onNewIntent compares against this to ignore an intent that arrives within 100 ms of
        // creation.
        lastCreateTime = System.currentTimeMillis();
        logFolderStats();
    }

    private void logFolderStats() {
        // Private mode is used below Honeycomb and mode 4 from Honeycomb on; markGuideViewed and
        // onDestroy make the same choice.
        SharedPreferences sp = context.getSharedPreferences("folder", android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : 4 /*Context.MODE_MULTI_PROCESS*/);
        int v = sp.getInt("defSet", -1);
        // A stored 0 or 2 makes apps without a flag count as false; any other value, including the
        // missing default -1, makes them count as true.
        if (v == 0 || v == 2) {
            defaultOrder = false;
        } else {
            defaultOrder = true;
        }
        ArrayList<GaltenorAppInfo> apps = InitialData.getInstance(SwipeActivity.this).getAppInfos();
        if (apps != null) {
            int count = 0;
            // Counts apps whose package-name flag is true; for example, three apps with defSet
            // missing and one app stored as false give a count of 2.
            for (int i = 0; i < apps.size(); i++) {
                if (sp.getBoolean(apps.get(i).getAppPackageName(), defaultOrder)) {
                    count++;
                }
            }
            Log.d("Tongjisdk2", "461||" + count + "||2||null||null");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchIntent = intent;
        context = this;
        isHome = intent.getBooleanExtra("isHome", true);
        // abs keeps the interval positive even if the wall clock moved backwards.
        long interval = Math.abs(System.currentTimeMillis() - lastCreateTime);
        // Within 100 ms of onCreate nothing is rebuilt. Otherwise views and game panels are
        // rebuilt at once, and the delayed message carries arg1 1 so the handler does not fill the
        // panels a second time.
        if (interval > 100) {
            initViews(true);
            Message msg = delayHandler.obtainMessage(1);
            msg.arg1 = 1;
            delayHandler.sendMessageDelayed(msg, 500);
        }
    }

    private void markGuideViewed() {
        SharedPreferences pref = getSharedPreferences("hello",
                android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                        : 4 /*Context.MODE_MULTI_PROCESS*/);
        // The flag is written only once; later launches find it set and skip the commit.
        boolean viewed = pref.getBoolean("guide_viewed", false);
        if (!viewed) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("guide_viewed", true);
            editor.commit();
        }
    }

    /**
     * Rebuilds panel content and listeners from preferences and launchIntent; flush fills the game
     * panels immediately, whereas onCreate leaves that step to delayHandler.
     */
    private void initViews(boolean flush) {
        prefs = SwipeConfig.getPrefs(context);
        firstStart = prefs.getBoolean("gameCenterFirstStart", true);

        SwipeConfig.page = prefs.getInt("defaultPage", 0);
        SwipeConfig.swipeDirection = prefs.getInt("swipe_direction", SwipeConfig.swipeDirection);
        // swipeType first takes the raw extra and is replaced when the extra is missing: a saved
        // swipe direction of 1 gives 5, anything else gives 3.
        direction = launchIntent.getIntExtra("DIRECTION", -1);
        SwipeLayout.swipeType = direction;
        if (direction == -1) {
            direction = SwipeConfig.swipeDirection;
            if (direction == 1) {
                direction = 5;
            } else {
                direction = 3;
            }
            SwipeLayout.swipeType = direction;
        }
        SwipeConfig.coverage = prefs.getInt("Coverage", SwipeConfig.coverage);

        // A "defaultPage" extra of 1 overrides the saved page.
        if (defaultPage == 1) {
            SwipeConfig.page = 1;
        }

        setupCloseSwipe();

        bindPanels();

        // The shared center view serves as the close button.
        closeButton = ReceivePresenterImpl.getCenterView();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The activity closes only if SwipeConfig does not intercept the close.
                if (SwipeConfig.handleCloseTap(v.getContext()) == false) {
                    finish();
                }
            }
        });

        // The game panels must exist before animateGamePanels can do anything, because it returns
        // early while they are null.
        if (flush) {
            fillGamePanels();
        }

        setupSwipeListener();

        // The page switch below therefore follows FuncSwipe.selectedSide, which finish resets to
        // 0, rather than the preference or extra read above.
        SwipeConfig.page = FuncSwipe.selectedSide;

        // On the first run the preference is cleared at once, so this branch runs only once, and
        // up to three trailing list items are made invisible instead of animating the panels.
        if (firstStart) {

            int neededStepCount = 3;

            prefs.edit().putBoolean("gameCenterFirstStart", false).commit();
            // 首次启动时隐藏列表末尾的几项
            for (int i = topViews.size() - 1, j = 0; i > 0 && j < neededStepCount; i--, j++) {
                // The loop walks from the end and stops before index 0, so the header is never
                // hidden: with a header and four recent apps, indices 4, 3 and 2 are hidden; with
                // a header and two, only 2 and 1.
                View v = topViews.get(i);
                v.setVisibility(View.INVISIBLE);
            }
        } else {

            // Chooses the entry animation for the side the panel comes from; any other swipe type
            // keeps the previous name.
            switch (SwipeLayout.swipeType) {

                case 3:
                    showAnimName = showLeftAnimName;
                    break;

                case 5:
                    showAnimName = showRightAnimName;
                    break;
            }
            // Page 0 shows both list panels; page 1 hides them and, when the game panels were
            // filled above, slides those in.
            switch (SwipeConfig.page) {
                case 0:
                    leftPanel.setVisibility(View.VISIBLE);
                    rightPanel.setVisibility(View.VISIBLE);
                    // With flush set, the game panels are hidden before the list panels animate
                    // in.
                    if (flush) {
                        animateGamePanels(SwipeConfig.page, true, null);
                    }
                    rightPanel.startAnimation(ResourceHelper.getAnim(context, showAnimName));
                    leftPanel.startAnimation(ResourceHelper.getAnim(context, showAnimName));
                    break;
                case 1:
                    leftPanel.setVisibility(View.INVISIBLE);
                    rightPanel.setVisibility(View.INVISIBLE);
                    if (flush) {
                        animateGamePanels(SwipeConfig.page, true, ResourceHelper.getAnim(context, showAnimName));
                    }

                    break;
            }
        }

    }

    /**
     * The list panels must be fetched before the refresh methods run, because those methods hand
     * the new item views to them.
     */
    private void bindPanels() {
        leftPanel = ((SwipeLayout) ReceivePresenterImpl.getLeftLayout());
        rightPanel = ((SwipeLayout) ReceivePresenterImpl.getRightLayout());
        topViews = new ArrayList<View>();
        appAdapter = new AppAdapter();
        // Bottom views are built first, so the provider ends up with recentAdapter set.
        refreshBottomViews();
        refreshTopViews();
    }

    private void refreshTopViews() {
        topViews.clear();
        // Created once and reused across refreshes; only its app list is replaced.
        if (recentAdapter == null) {
            recentAdapter = new RecentAdapter(context);
        }
        loadRecentApps();
        viewProvider.setAdapter(recentAdapter);
        View v = viewProvider.createHeaderView();
        topViews.add(v);
        for (int i = 0; i < recentAdapter.getCount(); i++) {
            View recentItem = viewProvider.createAppView(i);
            topViews.add(recentItem);
        }
        leftPanel.setViews(topViews, SwipeLayout.swipeType);
    }

    private void refreshBottomViews() {
        bottomViews.clear();
        appAdapter.load(context);
        viewProvider.setAdapter(appAdapter);
        // The count is read once at the start of the loop.
        for (int i = 0, j = appAdapter.adapter.getCount(); i < j; i++) {
            View appItem = viewProvider.createGameView(i);
            bottomViews.add(appItem);
        }
        rightPanel.setViews(bottomViews, SwipeLayout.swipeType);
    }

    /**
     * Clears and refills both game panels from two PageAdapters, built with 0 for the left panel
     * and 1 for the right, and sets each panel's mode to the left adapter's item count.
     */
    private void fillGamePanels() {
        leftGamePanel = (SwipeLayout) ReceivePresenterImpl.getLeftAppLayout();
        rightGamePanel = (SwipeLayout) ReceivePresenterImpl.getRightAppLayout();

        PageAdapter pageAdapter_game = new PageAdapter(context, 0);
        leftGamePanel.removeAllViews();
        leftGamePanel.mode = pageAdapter_game.getCount();
        leftGamePanel.position = 3;
        rightGamePanel.removeAllViews();
        rightGamePanel.mode = pageAdapter_game.getCount();
        // Swipe type 3 adds items last-first and type 5 first-first; with four items, type 3 adds
        // positions 3, 2, 1, 0. Any other type leaves both panels empty.
        switch (SwipeLayout.swipeType) {
            case 3:
                for (int i = 0; i < pageAdapter_game.getCount(); i++) {
                    View game = pageAdapter_game.getView(pageAdapter_game.getCount() - 1 - i, null, null);
                    leftGamePanel.addView(game);
                }
                PageAdapter pageAdapter_center = new PageAdapter(context, 1);
                for (int i = 0; i < pageAdapter_center.getCount(); i++) {
                    View game = pageAdapter_center.getView(pageAdapter_center.getCount() - 1 - i, null, null);
                    rightGamePanel.addView(game);
                }
                break;
            case 5:
                for (int i = 0; i < pageAdapter_game.getCount(); i++) {
                    View game = pageAdapter_game.getView(i, null, null);
                    leftGamePanel.addView(game);
                }
                pageAdapter_center = new PageAdapter(context, 1);
                for (int i = 0; i < pageAdapter_center.getCount(); i++) {
                    View game = pageAdapter_center.getView(i, null, null);
                    rightGamePanel.addView(game);
                }
                break;
        }
    }

    /**
     * Returns early until fillGamePanels has run. For side 0 it only hides the game panels when
     * leftToRight is set and ignores anim; for side 1 it can also swap the list panels for the
     * game panels, and it always starts anim on both game panels.
     */
    private void animateGamePanels(int side, boolean leftToRight, Animation anim) {
        if (leftGamePanel == null || rightGamePanel == null) {
            return;
        }

        switch (side) {
            case 0:
                if (leftToRight) {
                    leftGamePanel.setVisibility(View.GONE);
                    rightGamePanel.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (leftToRight) {
                    leftPanel.setVisibility(View.GONE);
                    rightPanel.setVisibility(View.GONE);
                    leftGamePanel.setVisibility(View.VISIBLE);
                    rightGamePanel.setVisibility(View.VISIBLE);
                }
                leftGamePanel.startAnimation(anim);
                rightGamePanel.startAnimation(anim);
                break;
        }
    }

    private void setupSwipeListener() {
        // pointerPlaced is reset each time the listeners are rebuilt.
        funcLayout = (SwipeLayout) ReceivePresenterImpl.getFuncLayout();
        ((FuncSwipe) funcLayout).pointerPlaced = false;
        // When a page is chosen, the page currently shown plays the close animation, and
        // animationListener reveals the other page once it ends.
        funcLayout.callback = new SwipeLayout.Callback() {
            @Override
            public void onSelected(Object selected) {
                switch (SwipeLayout.swipeType) {
                    case 3:
                        closeAnimName = closeLeftAnimName;
                        showAnimName = showLeftAnimName;
                        break;

                    case 5:
                        closeAnimName = closeRightAnimName;
                        showAnimName = showRightAnimName;
                        break;
                }

                Animation close = ResourceHelper.getAnim(context, closeAnimName);
                close.setAnimationListener(animationListener);
                // For selection 0 the close animation runs on the game panels, because side 1 with
                // leftToRight false only starts the animation; for selection 1 it runs on the two
                // list panels.
                int side = (Integer) selected;
                switch (side) {
                    case 0:
                        animateGamePanels(1, false, close);
                        break;
                    case 1:
                        leftPanel.startAnimation(close);
                        rightPanel.startAnimation(close);
                        break;
                }

            }
        };
    }

    /**
     * A selection on the close area leaves delete mode through SwipeConfig.checkState while delete
     * icons are shown, and otherwise closes the activity.
     */
    private void setupCloseSwipe() {
        closeSwipe = (CloseSwipe) ReceivePresenterImpl.getCloseLayout();
        closeSwipe.callback = new SwipeLayout.Callback() {

            @Override
            public void onSelected(Object selected) {
                if (SwipeConfig.shown) {
                    SwipeConfig.checkState(context);
                } else {
                    finish();
                }

            }
        };
        // Because swipeReceiver is already registered, this broadcast also reaches this activity
        // and starts it in the non-delete state with delete icons hidden.
        Intent showIntent = new Intent(SwipeConfig.ACTION_CLOSE);
        context.sendBroadcast(showIntent);
    }

    @Override
    public void finish() {
        super.finish();

        // Static state is reset so the next opening starts on the list page.
        SwipeConfig.page = 0;
        FuncSwipe.selectedSide = 0;
        switch (SwipeLayout.swipeType) {
            case 3:
                closeAnimName = closeLeftAnimName;
                showAnimName = showLeftAnimName;
                break;

            case 5:
                closeAnimName = closeRightAnimName;
                showAnimName = showRightAnimName;
                break;
        }
        // Exit transition resources are looked up by name in this package, matching the swipe
        // side.
        overridePendingTransition(
                context.getResources().getIdentifier(showAnimName, "anim", context.getPackageName()),
                context.getResources().getIdentifier(closeAnimName, "anim", context.getPackageName()));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed message so the handler does not fill panels or bind the service
        // after destroy.
        delayHandler.removeMessages(1);
        // The shared root view is detached here as well, so the next instance can attach it.
        View parent = ReceivePresenterImpl.getRootView();
        if (parent.getParent() != null && parent.getParent() instanceof ViewGroup) {
            ((ViewGroup) parent.getParent()).removeView(parent);
        }
        unregisterReceiver(swipeReceiver);
        if (appAdapter != null) {
            appAdapter.release(context);
        }
        if (topViews != null) {
            // Views tagged with a RecentAdapter.ViewHolder have their icon bitmaps recycled unless
            // the bitmaps are already recycled.
            for (View view : topViews) {
                Object tag = view.getTag();
                if (tag instanceof RecentAdapter.ViewHolder) {
                    Drawable drawable = ((RecentAdapter.ViewHolder) tag).icon.getDrawable();
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }

        if (bottomViews != null) {
            for (View view : bottomViews) {
                Object tag = view.getTag();
                if (tag instanceof RecentAdapter.ViewHolder) {
                    Drawable drawable = ((RecentAdapter.ViewHolder) tag).icon.getDrawable();
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }
        if (topViews != null) {
            topViews.clear();
        }
        if (bottomViews != null) {
            bottomViews.clear();
        }

        SharedPreferences sp = getSharedPreferences("platform", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : 4 /*Context.MODE_MULTI_PROCESS*/);
        // update_info holds bit flags as a decimal string: bit 4 triggers stopping the config
        // process, and bits 2 and 8 trigger ending this process.
        String updateInfo = sp.getString("update_info", "0");
        int temp = Integer.parseInt(updateInfo);
        boolean killGgapsvc = (temp & 4) != 0;
        boolean killProcess1 = (temp & 2) != 0;
        boolean killProcess2 = (temp & 8) != 0;

        // Each flag is cleared and committed before it is acted on, so the action runs once; for
        // example, "14" becomes 10 here and 0 below before the process is killed.
        if (killGgapsvc) {
            temp &= ~4;
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("update_info", String.valueOf(temp));
            editor.commit();
            //结束配置过程
            GameUtil.getIntance().stopConfigProcess(this);
            //杀掉配置过程进程
            int pid = GameUtil.getIntance().getConfigProcessPid();
            if (pid > 0) {
                android.os.Process.killProcess(pid);
            }
        }
        // The service is unbound before this process may be killed below.
        unbindSmtService();
        if (killProcess1 || killProcess2) {
            if (killProcess1) {
                temp &= ~2;
            }
            if (killProcess2) {
                temp &= ~8;
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("update_info", String.valueOf(temp));
            editor.commit();
            // commit writes synchronously, so the cleared flags are stored before this process
            // ends.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void hideDeleteIcon(View view) {

        // Items without a delete icon view are left untouched.
        View del = view.findViewById(ResourceHelper.getId(view.getContext(), "iv_appdel"));
        if (del != null) {
            del.setVisibility(View.GONE);
        }
    }

    private void showDeleteIcon(View view) {
        View del = view.findViewById(ResourceHelper.getId(view.getContext(), "iv_appdel"));
        if (del != null) {
            del.setVisibility(View.VISIBLE);
        }
    }

    private void loadRecentApps() {
        // The recent list receives the same app infos that logFolderStats counts.
        recentAdapter.setApps(InitialData.getInstance(SwipeActivity.this).getAppInfos());
    }

    /**
     * Static, so the binding is shared across instances; bindSmtService and unbindSmtService keep
     * the two fields in step.
     */
    private static ISmtServComp smtService;
    private static ServiceConnection smtServiceConnection;

    /**
     * Set only in onCreate.
     */
    private long lastCreateTime = 0;

    /**
     * Handles only message 1; arg1 is 0 when sent from onCreate and 1 when sent from onNewIntent.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int mesArg = msg.arg1;
                    if (mesArg == 0) {
                        fillGamePanels();
                        animateGamePanels(SwipeConfig.page, true, ResourceHelper.getAnim(context, showAnimName));
                    }
                    VersionManager vm = VersionManager.getInstance();
                    vm.attach(SwipeActivity.this);
                    Intent serviceIntent_dl = new Intent(context.getPackageName() + ".action.downloadcomp");
                    serviceIntent_dl.setComponent(
                            new ComponentName(context.getPackageName(), "com.android.ggapsvc.LBService"));
                    context.startService(serviceIntent_dl);
                    vm.startCheck(4);

                    // A first start always binds; a new intent binds only when no service is
                    // connected.
                    if (mesArg == 0 || smtService == null) {
                        bindSmtService();
                    }
                    break;
            }
        }
    };

    private void bindSmtService() {
        SharedPreferences preferences = getSharedPreferences("gameCenter_setting", 4 /*Context.MODE_MULTI_PROCESS*/);
        // A "bg_running" value of false (the default is true) skips binding entirely.
        boolean isAutoUpdate = preferences.getBoolean("bg_running", true);
        if (!isAutoUpdate) {
            return;
        }

        // The connection object is created once and reused until unbindSmtService clears it.
        if (smtServiceConnection == null) {
            smtServiceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    smtService = ISmtServComp.Stub.asInterface(iBinder);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    smtService = null;
                }
            };
        }
        Intent smtscIntent = new Intent("com.galtenor.kxqp.action.SmtServService");
        smtscIntent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService"));
        // Bound through the application context, which unbindSmtService also uses; the unbind must
        // go through the same context as the bind.
        this.getApplicationContext().bindService(smtscIntent, smtServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindSmtService() {
        // Unbinds whenever a connection exists, then clears both static fields so the next
        // bindSmtService creates a fresh connection.
        if (smtServiceConnection != null) {
            this.getApplicationContext().unbindService(smtServiceConnection);
            smtServiceConnection = null;
            smtService = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    public BroadcastReceiver swipeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_SHOW enters delete mode: SwipeConfig records the state, the close area
            // refreshes, and every list item shows its delete icon.
            if (SwipeConfig.ACTION_SHOW.equals(intent.getAction())) {
                SwipeConfig.state = SwipeConfig.ACTION_SHOW;
                SwipeConfig.shown = true;
                closeSwipe.refresh();
                if (topViews != null) {
                    for (View view : topViews) {
                        showDeleteIcon(view);
                    }
                }
                if (bottomViews != null) {
                    for (View view : bottomViews) {
                        showDeleteIcon(view);
                    }
                }

            } else if (SwipeConfig.ACTION_CLOSE.equals(intent.getAction())) {
                // ACTION_CLOSE leaves delete mode and hides the icons again.
                SwipeConfig.state = SwipeConfig.ACTION_CLOSE;

                SwipeConfig.shown = false;
                closeSwipe.refresh();
                if (topViews != null) {
                    for (View view : topViews) {
                        hideDeleteIcon(view);
                    }
                }
                if (bottomViews != null) {
                    for (View view : bottomViews) {
                        hideDeleteIcon(view);
                    }
                }
            } else if ((context.getPackageName() + VersionManager.ACTION_UPDATE).equals(intent.getAction())) {
                // Only a list-update type rebuilds both columns; the new views start without
                // delete icons, so while delete mode is on, ACTION_SHOW is sent again to show
                // them.
                int type = intent.getIntExtra("type", 0);
                if (VersionManager.TYPE_UPDATE_LIST == type) {
                    refreshBottomViews();
                    refreshTopViews();
                    if (SwipeConfig.state == SwipeConfig.ACTION_SHOW) {
                        context.sendBroadcast(new Intent(SwipeConfig.ACTION_SHOW));
                        closeSwipe.refresh();
                    }
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so taps are replayed only while the
        // activity is visible.
        IntentFilter ifi = new IntentFilter(getPackageName() + "onclik");
        registerReceiver(onclickReceiver, ifi);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(onclickReceiver);
        super.onStop();
    }

    private BroadcastReceiver onclickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(context.getPackageName() + "onclik")) {
                long downTime = SystemClock.uptimeMillis();
                float x = intent.getFloatExtra("x", 0);
                float y = intent.getFloatExtra("y", 0);
                // Replays a tap at the broadcast's x and y (0 when missing) as a down and up pair
                // on the close area, then recycles both events, which must not be used afterwards.
                final MotionEvent down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
                final MotionEvent up = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x,
                        y, 0);
                closeSwipe.onTouchEvent(down);
                closeSwipe.onTouchEvent(up);
                down.recycle();
                up.recycle();
            }
        }
    };


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is reported to Tracker before normal dispatch, and the dispatch result is
        // returned unchanged.
        Tracker.dispatchTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }
}
