/*
 * Shows a checklist of apps found on the device that can be added, with a header-titled section of
 * known packages first and an alphabetically sectioned list of the rest. Background threads read
 * or rebuild an XML cache of app details (name, version, flags, saved icon path) and then fill
 * recommendGames and localGames through refreshGameList. They post numbered messages to uiHandler,
 * which switches control back to the main thread to attach the adapter, update progress counts and
 * close dialogs. The flags searching, cancelled, cacheBuilding and initialized are shared between
 * those threads and the UI. Checked rows collect in checkedPackages, and the OK bar broadcasts
 * them as one colon-joined string before finishing.
 */
package com.galtenor.kxqp.platforms;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameComparator;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.InstalledApp;
import com.github.pelvivex.PinyinConverter;
import com.galtenor.kxqp.ResourceProvider;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.background_resident.ShowDialogFragment;
import com.galtenor.kxqp.background_resident.GuidelineDialogUtil;
import com.galtenor.kxqp.background_resident.phone.AppInfo2;
import com.galtenor.kxqp.background_resident.phone.DeviceBrand;
import com.galtenor.kxqp.background_resident.phone.DeviceProfile;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.sdk.UploadstaticData;
import com.galtenor.kxqp.swipe.CachedAppInfo;
import com.galtenor.kxqp.swipe.AppListHelper;
import com.galtenor.kxqp.swipe.SwipeRefreshListener;
import com.galtenor.kxqp.swipe.SwipeUtil;
import com.galtenor.kxqp.swipe.SwipeView;
import com.galtenor.kxqp.ui.BaseFragmentActivity;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.gs.util.BitmapUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements DismissCallback so that onDismiss, whether the dialog fragment from loadGameList
 * calls it or loadGameList calls it directly, restarts the list load by posting message 0.
 */
public class AddGameActivity2 extends BaseFragmentActivity implements ShowDialogFragment.DismissCallback {
    private LinearLayout mainLayout;
    private TextView backText;
    private ImageView backImage;
    private TextView noAppText;
    private ListView appListView;
    private View listLayout;
    private View noAppLayout;
    private View bottomOkView;
    private View bottomOkAfterView;
    private ProgressBar loadingBar;
    VersionManager versionManager;
    private PinyinConverter pinyinConverter;
    private GameComparator gameComparator;
    /**
     * Apps outside the recommended section. They are filled on background threads by the search
     * methods and read by the adapter on the main thread. searchLocalApp sorts them with
     * gameComparator.
     */
    private List<InstalledApp> localGames = new ArrayList<InstalledApp>();
    /**
     * Keyed by package name and rebuilt on every refreshGameList from VersionManager's installed
     * list. The activity's own package is stored with a null value, so the lookups in
     * searchLocalApp and buildGameInfo skip it.
     */
    private Map<String, InstalledApp> installedGames = new HashMap<String, InstalledApp>();
    /**
     * Filled only by parseCacheList, which returns early once the map has entries, so the
     * old-format cache is parsed once per activity instance.
     */
    private Map<String, CachedAppInfo> cacheGameInfos = new HashMap<String, CachedAppInfo>();
    /**
     * cachedGames and cachedIndexMap are rebuilt together by parseCacheListNew. The map gives each
     * gameLib's index in the list; generateGameCache uses it to skip packages already cached, and
     * searchLocalAppNew uses it to look up known packages.
     */
    private ArrayList<CachedAppInfo> cachedGames;
    private HashMap<String, Integer> cachedIndexMap;
    /**
     * Rows shown before localGames in the adapter, under the header built from the "hot_app"
     * string.
     */
    private List<InstalledApp> recommendGames = new ArrayList<InstalledApp>();
    private GameListAdapter gameAdapter = new GameListAdapter();
    private Map<String, Boolean> selectionMap = new HashMap<String, Boolean>();
    /**
     * Built with no Looper argument while the activity is constructed, so it runs on the main
     * thread. What codes: 0 starts the cache load, 1 refreshes in the background, 2 means loading
     * finished, 3 polls a running game process, 4 reports partial progress, 5 shows a toast, 6
     * broadcasts one package, 8 retries loadGameList.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    startCacheLoad();
                    break;
                case 1: {
                    // Set before the thread starts. A search that began with searching false sees
                    // this change and aborts with message 4. The new search snapshots it as true,
                    // so it runs to the end and clears the flag itself.
                    searching = true;
                    new Thread() {
                        @Override
                        public void run() {
                            refreshGameList();
                            uiHandler.sendEmptyMessage(2);
                        }
                    }.start();
                    // Uses localGames as it was before the refresh thread rebuilds it; message 2
                    // sets the final visibility from both lists.
                    if (noAppLayout != null) {
                        noAppLayout.setVisibility(localGames.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                    int resultRes = getResources().getIdentifier(msg.arg1 == 0 ? "add_success" : "add_fail", "string", getPackageName());
                    getResources().getString(resultRes);
                    if (toast != null) {
                        toast.cancel();
                    }
                    // arg1 of 0 marks success. Only then is the refresh action broadcast with the
                    // add-game type.
                    if (msg.arg1 == 0) {
                        Intent intent = new Intent(getPackageName() + VersionManager.ACTION_REFRESH);
                        intent.putExtra("type", VersionManager.TYPE_ADD_GAME);
                        sendBroadcast(intent);
                    }
                    break;
                }
                case 2: {
                    // Clearing remoteCount makes getCount switch from the interim progress count
                    // back to the real list sizes.
                    remoteCount = 0;
                    loadingBar.setVisibility(View.GONE);
                    if (listLayout != null) {
                        listLayout.setVisibility(View.VISIBLE);
                    }
                    if (noAppLayout != null) {
                        noAppLayout.setVisibility(localGames.size() + recommendGames.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                    // The adapter is attached on the first finish and only notified afterwards.
                    // Dialogs stay open while another search still has searching set.
                    if (!searching) {
                        if (appListView.getAdapter() != null) {
                            gameAdapter.notifyDataSetChanged();
                        } else {
                            appListView.setAdapter(gameAdapter);
                        }
                        dismissDialogs();
                    }
                    if (refreshListener != null) {
                        refreshListener.onLoadFinished();
                    }
                    // Tells the next onResume that the list is already loaded; onResume clears the
                    // flag again, so only one resume is skipped.
                    initialized = true;
                    break;
                }
                case 3: {
                    // The object is only checked for null. The running check uses the process id
                    // stored in preferences. While that process lives, the message re-posts itself
                    // every 10000 ms. Once it is gone, a refresh (message 1) follows after 500 ms.
                    if (msg.obj != null && isGameProcessRunning((String) msg.obj)) {
                        Message delayedMessage = uiHandler.obtainMessage(3);
                        delayedMessage.obj = msg.obj;
                        uiHandler.sendMessageDelayed(delayedMessage, 10000);
                        break;
                    }
                    uiHandler.sendEmptyMessageDelayed(1, 500);
                    break;
                }
                case 4: {
                    // A positive arg1 is the number of rows found so far, and getCount returns it
                    // until message 2 clears it. For example, searchLocalAppNew sends 9 after nine
                    // rows, and clearing searching lets the adapter show them. An aborted search
                    // sends 0, which empties both lists instead.
                    remoteCount = msg.arg1;
                    if (msg.arg1 > 0) {
                        searching = false;
                    } else {
                        localGames.clear();
                        recommendGames.clear();
                    }
                    if (listLayout != null) {
                        listLayout.setVisibility(View.VISIBLE);
                    }
                    // The loading bar is hidden only when the adapter is attached for the first
                    // time here; later progress messages just notify.
                    if (appListView.getAdapter() != null) {
                        gameAdapter.notifyDataSetChanged();
                        break;
                    }
                    loadingBar.setVisibility(View.GONE);
                    appListView.setAdapter(gameAdapter);
                    break;
                }
                case 5: {
                    String text = (String) msg.obj;
                    if (text != null) {
                        Toast.makeText(AddGameActivity2.this, text, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Uses the same action, package name plus "addgame", that sendAddGamesBroadcast
                // uses for the colon-joined selection.
                case 6: {
                    String pkg = (String) msg.obj;
                    Intent intent = new Intent(getPackageName() + "addgame");
                    intent.putExtra("pkg", pkg);
                    sendBroadcast(intent);
                    break;
                }
                // Posted every 1000 ms by loadGameList while it waits for the app-list cache
                // directory.
                case 8:
                    loadGameList();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Acts on the init-finish action only while waitingInit is true. It drops any pending 3 and 1
     * messages and posts a single refresh after 500 ms, so a burst of broadcasts leads to one
     * refresh.
     */
    private BroadcastReceiver initReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (waitingInit && intent.getAction().equals("com.galtenor.kxqp.action.init.finish")) {
                    waitingInit = false;
                    intent.getStringExtra("pkg");
                    uiHandler.removeMessages(3);
                    uiHandler.removeMessages(1);
                    uiHandler.sendEmptyMessageDelayed(1, 500);
                } else {
                    intent.getAction().equals("com.galtenor.kxqp.action.update.cacheap");
                }
            }
        }
    };
    /**
     * Guards startCacheLoad against starting a second loader thread while one is still running.
     */
    private boolean loadingCache = false;
    private boolean waitingInit = false;
    /**
     * While true, the adapter reports zero rows. The search loops also read it as an abort signal.
     */
    private boolean searching = false;
    private boolean firstLoad = true;
    private Toast toast;
    private int cacheVersion = -1;
    private ProgressDialog progressDialog;
    private Dialog loadingDialog = null;
    /**
     * Row count reported by message 4 while a search is still running; 0 means the adapter uses
     * the real list sizes.
     */
    private int remoteCount = 0;
    private ArrayList<String> defaultRecommendList;
    private boolean hasRecommend;
    /**
     * Set by the back key and the back buttons. Both search loops break on it and reset it to
     * false when they finish.
     */
    private boolean cancelled = false;
    /**
     * Static, so the value chosen in onCreate ("2", or empty when the "add_game_main2" layout is
     * missing) carries over to later instances. It is appended to the view id names looked up in
     * onCreate and initViews.
     */
    private static String idSuffix = "2";
    private SwipeRefreshListener refreshListener;
    private PackageManager pkgManager;
    private Animation showAnimation;
    private Animation hideAnimation;
    private boolean needGenerateCache;//是否需要生成缓存文件
    private static PowerManager.WakeLock wakeLock = null;

    /**
     * Exact package names that isBlacklisted rejects before it checks the preference-based list.
     */
    public static final String[] excludedPackages = {
            "com.google.android.gms",
            "com.google.android.play.games",
            "com.android.vending",
            "com.qihoo360.mobilesafe"
    };
    /**
     * Packages that searchLocalApp and searchLocalAppNew try first; a match in matchesKnownPackage
     * puts an app in the recommended section.
     */
    public static final String[] knownPackages = AppListHelper.SPECIAL_PACKAGES;
    private boolean hasFirstPackages;
    /**
     * Static and shared across threads and instances. While it is true, startCacheLoad treats the
     * cache file as absent and takes the old parser path.
     */
    private static boolean cacheBuilding;//是否正在构建缓存
    /**
     * Comma-split from the "first_pkgs" extra. These packages are kept out of both lists, and when
     * present they replace defaultRecommendList in isRecommended.
     */
    private String[] firstPackages;
    private boolean hasCacheFile;

    /**
     * Selected package names; values are always true. The size of the map, going between 0 and 1,
     * decides whether the OK bar animates in or out.
     */
    private Map<String, Boolean> checkedPackages = new HashMap<String, Boolean>();

    /**
     * loadGameList adds 1000 to elapsedMs per retry, and its check needs elapsedMs above this
     * limit. So 31 retries (elapsedMs 31000) pass before the 32nd call gives up.
     */
    final long timeoutMs = 30*1000;
    long startTime;
    /**
     * Set by message 2 when a load completes. onResume reads it to skip one reload and then resets
     * it.
     */
    public boolean initialized =false;
    long elapsedMs = 0;
    /**
     * Fires on user toggles and also on setChecked calls made while rows are bound. Because
     * getView sets the tag before setChecked and the state comes from checkedPackages, rebinding a
     * row only repeats an existing put or remove. Packages no longer installed are ignored.
     */
    private CheckBox.OnCheckedChangeListener checkListener = new CheckBox.OnCheckedChangeListener() {
        String tag;
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Tracker.onCheckedChanged(buttonView, isChecked);
            tag = (String) (buttonView).getTag();
            if(AppUtil.isAppInstalled(buttonView.getContext(), tag)) {
                int lastSize = checkedPackages.size();
                if(isChecked) {
                    checkedPackages.put(tag, true);
                } else {
                    checkedPackages.remove(tag);
                }
                int size = checkedPackages.size();
                // Only the 0 to 1 and 1 to 0 transitions animate. Checking A and then B gives
                // sizes 0→1 (slide in) and 1→2 (no change). Unchecking both gives 2→1 (no change)
                // and 1→0 (slide out).
                if(lastSize == 0 && size == 1) {
                    bottomOkView.setVisibility(View.VISIBLE);
                    // Both animations are loaded on first use and kept. The show animation reveals
                    // the after-view only once it ends.
                    if(showAnimation == null) {
                        int animationId = getResources().getIdentifier("bottom_ok_in", "anim", getPackageName());
                        showAnimation = AnimationUtils.loadAnimation(bottomOkView.getContext(), animationId);
                        showAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                bottomOkAfterView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                    bottomOkView.startAnimation(showAnimation);
                } else if(lastSize == 1 && size == 0) {
                    // The hide animation hides the after-view as it starts and removes the OK bar
                    // from layout when it ends.
                    if(hideAnimation == null) {
                        int animationId = getResources().getIdentifier("bottom_ok_out", "anim", getPackageName());
                        hideAnimation = AnimationUtils.loadAnimation(bottomOkView.getContext(), animationId);
                        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                bottomOkAfterView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                bottomOkView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                    bottomOkView.startAnimation(hideAnimation);
                }
            }
        }
    };

    /**
     * Reads the launch extras, picks the layout variant, binds views and listeners, and registers
     * initReceiver. Loading itself is left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports the entry event through UploadstaticData before super.onCreate and before any
        // view exists.
        UploadstaticData.uploadDataForBase(this.getApplicationContext(), "460", "app_add_f000", "1");

        startTime = System.currentTimeMillis();

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        firstLoad = true;

        cancelled = false;
        // When this extra is absent, hasFirstPackages stays false, and onResume and onDestroy then
        // turn swipe off and back on.
        String pkgsStr = getIntent().getStringExtra("first_pkgs");
        if (pkgsStr != null) {
            firstPackages = pkgsStr.split(",");
            hasFirstPackages = true;
        } else {
            hasFirstPackages = false;
        }

        pinyinConverter = new PinyinConverter();
        gameComparator = new GameComparator();

        String packageName = this.getPackageName();
        // If "add_game_main2" is not found (identifier 0), the older layout is used and idSuffix
        // is cleared, so every later id lookup uses the unsuffixed names.
        int mainLayoutId = getResources().getIdentifier("add_game_main2", "layout", packageName);
        if(mainLayoutId == 0) {
            mainLayoutId = getResources().getIdentifier("add_game_main", "layout", packageName);
            idSuffix = "";
        }

        setContentView(mainLayoutId);
        int swipeBackColorId = getResources().getIdentifier("status_bg_blue", "color", getPackageName());
        if (SwipeUtil.isBlueTheme(getApplicationContext())) {
            if (swipeBackColorId != 0) {
                setStatusBarColor(this, swipeBackColorId);
            }
        }
        initViews();
        bindListeners();

        // The list stays hidden until message 2 or message 4 shows it.
        if (listLayout != null) {
            listLayout.setVisibility(View.GONE);
        }

        // Without the "addOtherRecomm" flag, defaultRecommendList stays null, and isRecommended
        // then matches only firstPackages.
        hasRecommend = getIntent().getBooleanExtra("addOtherRecomm", false);
        if (hasRecommend) {
            defaultRecommendList = getIntent().getStringArrayListExtra("DEFAULTRECOMM");
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galtenor.kxqp.action.init.finish");
        intentFilter.addAction("com.galtenor.kxqp.action.update.cacheap");
        // Paired with the unregisterReceiver call in onDestroy; registering anywhere else would
        // break that pairing.
        registerReceiver(initReceiver, intentFilter);

        bottomOkAfterView = findViewById(getResources().getIdentifier("first_start_ok_after", "id", getPackageName()));
        // The OK bar sends the current selection and closes the screen in one tap.
        bottomOkView = findViewById(getResources().getIdentifier("first_start_ok"+ idSuffix, "id", getPackageName()));
        bottomOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                sendAddGamesBroadcast();
                finish();
            }
        });


    }

    /**
     * Waits for the manufacturer-specific app-list cache directory by re-posting message 8 every
     * second, with the loading dialog shown. When the directory appears, it hands off to the
     * guideline dialog fragment or to onDismiss. When no resource URL is stored, or the timeout
     * passes, it falls back to onDismiss, which starts the normal cache load.
     */
    private void loadGameList() {
        if (elapsedMs>timeoutMs){  //获取游戏列表超时（30s）
            // On timeout, the stored phone resource info is cleared when a URL exists, so later
            // checks of getPhoneResUrl do not lead to waiting again.
            String gameCachePath = AppListHelper.getPhoneResUrl(this);
            if (!TextUtils.isEmpty(gameCachePath)){
                AppListHelper.clearPhoneResInfo(this);
            }
            onDismiss();
            return;
        }
        // Directory name is the game resource directory followed by the manufacturer key built
        // with the "_applist" suffix.
        String cachePath = GuidelineDialogUtil.getGameResDir(this) + AppListHelper.getManufacturerKey(this, "_applist");
        File cacheFile = new File(cachePath);
        // When the app-list cache directory exists, the item at index 3 of the first resident
        // record is launched from the cache. If the record file yields no lists or that item is
        // null, the list is loaded directly.
        if (cacheFile.exists() && cacheFile.isDirectory()) {
            String path = DeviceBrand.getBrand(this);
            ArrayList<DeviceProfile> residentRecordLists = DeviceProfile.getProfilesByManufacturer(path);
            if (residentRecordLists != null && !residentRecordLists.isEmpty()) {
                AppInfo2 residentItem = residentRecordLists.get(0).getAppInfo(3);
                if (residentItem != null) {
                   GuidelineDialogUtil.showDialogFragment(path, cachePath, residentItem.getPackageName(), residentItem.getActivityName(),this, 0 ,false,residentItem.getHint(this),residentItem.getKeyOfNoProp());
                   dismissDialogs();
                   return;
                }
            }
            // No profile for this brand, or no item at index 3, so the list is loaded directly
            // through message 0.
            onDismiss();
        }else{
            Log.e("AddGameActivity2", cacheFile.getAbsolutePath() + " is not exists");
            // No resource URL is stored, so the directory is not waited for.
            if (TextUtils.isEmpty(AppListHelper.getPhoneResUrl(this))){
                onDismiss();
                return;
            }
            showLoadingDialog();
            uiHandler.sendEmptyMessageDelayed(8, 1000);
            elapsedMs += 1000;
        }
    }

    /**
     * Chooses how to load on each resume. A cache that is not ready leads to loadGameList polling
     * when the list is empty. A ready cache that has never been generated is built in the
     * background behind the loading dialog. Otherwise message 0 reloads, unless message 2 set
     * initialized since the last resume; in that case one reload is skipped and the flag is
     * cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (SwipeUtil.needCheckCache(this)) {
            cacheReady = AppListHelper.canReadAppList(this, false, null);
        } else {
          cacheReady = true;
        }
        // True only when the cache can be read but the read-app-list flag has not been saved yet;
        // generateGameCache saves that flag when it finishes this path.
        needGenerateCache = cacheReady && !AppListHelper.getReadAppListFlag(this);
        if (needGenerateCache) {
            // Clearing initialized lets the else-branch below run generateGameCache even if a load
            // already finished.
            initialized = false;
        }
        if (!cacheReady) {
            if (localGames == null || localGames.isEmpty()) {
                loadGameList();
            }
        }

        if (initialized || !cacheReady){
            initialized = false;
        } else {
            if (needGenerateCache) {
                // generateGameCache calls versionManager without a null check, so it must be
                // initialized before the call.
                if (versionManager == null) {
                    versionManager = VersionManager.getInstance();
                    versionManager.init(this);
                }
                showLoadingDialog();
                generateGameCache();
            } else {
                uiHandler.removeMessages(0);
                // Removing first keeps at most one pending start message.
                uiHandler.sendEmptyMessageDelayed(0, 0);
            }
        }

        // Swipe is disabled only when no first_pkgs extra was given; onDestroy turns it back on
        // under the same condition.
        if (!hasFirstPackages) {
            SwipeView.setSwipeEnabled(this, false);
        }
    }

    /**
     * Marks only the first, non-repeated back press as a cancel so that running search loops stop.
     * The key still goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cancelled = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on a new thread. If cache_list.config exists and no build is running, it parses the new
     * format and starts generateGameCache on another thread to add apps not yet cached. It then
     * refreshes from what was parsed. Otherwise it uses the old XML parser. hasCacheFile also
     * decides which search refreshGameList runs. Message 2 finishes the load on the main thread.
     */
    private void startCacheLoad() {
        if (loadingCache) {
            return;
        }
        if (versionManager == null) {
            versionManager = VersionManager.getInstance();
            versionManager.init(this);
        }
        loadingCache = true;
        new Thread() {
            @Override
            public void run() {
                String cacheFileName = versionManager.getDataPath() + "game_res/3rd/config/cache_list.config";
                hasCacheFile = (new File(cacheFileName)).exists() && !cacheBuilding;
                if (!hasCacheFile) {
                    parseCacheList();
                } else {
                    // Set here, before generateGameCache's thread starts, so a concurrent
                    // startCacheLoad already sees a build in progress.
                    cacheBuilding = true;
                    parseCacheListNew();
                    generateGameCache();
                }
                refreshGameList();
                uiHandler.sendEmptyMessage(2);
                // Cleared only after message 2 is posted, so a start message arriving in between
                // is ignored.
                loadingCache = false;
                // The cache version is read once per instance, after the first load.
                if (firstLoad) {
                    versionManager = VersionManager.getInstance();
                    versionManager.init(AddGameActivity2.this);
                    cacheVersion = versionManager.getCacheVersion();
                    firstLoad = false;
                }
            }
        }.start();
    }

    /**
     * Result of onResume's readiness check; true without checking when SwipeUtil reports no check
     * is needed.
     */
    private boolean cacheReady; // 缓存成功

    /**
     * Scans installed applications on a new thread. Each app not already in cachedIndexMap,
     * launchable, and not both filtered and a system app gets its icon saved as a PNG under the
     * resource path and a CachedAppInfo record. The records are serialized to XML and passed to
     * saveCacheList. On the needGenerateCache path it then re-parses, refreshes, posts message 2
     * and saves the read flag.
     */
    private void generateGameCache() {
        new Thread() {
            @Override
            public void run() {
                cacheBuilding = true;
                AppListHelper.initResolverCache(AddGameActivity2.this);
                PackageManager pm = getPackageManager();
                List<ApplicationInfo> installedApps = null;
                try {
                    // Any failure leaves installedApps null, so pkgCount is 0 and nothing is
                    // scanned.
                    installedApps = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
                } catch (Exception localException) {

                }
                int pkgCount = installedApps != null ? installedApps.size() : 0;
                ArrayList<CachedAppInfo> latestCache = null;
                for (int i = 0; i < pkgCount; i++) {
                    try {
                        ApplicationInfo localApplicationInfo = null;
                        if (installedApps != null && installedApps.size() > 0) {
                            localApplicationInfo = installedApps.get(i);
                        }
                        // cachedIndexMap is null on the first build from onResume, so every
                        // installed package is considered.
                        if (cachedIndexMap == null || !cachedIndexMap.containsKey(localApplicationInfo.packageName)) {
                            boolean isFiltered = AppListHelper.isCachedPackage(localApplicationInfo.packageName);
                            boolean systemApp = (localApplicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                            // An app is skipped only when both conditions hold: a filtered
                            // non-system app or an unfiltered system app is still cached.
                            if (!isFiltered || !systemApp) {
                                    Intent intent = pm.getLaunchIntentForPackage(localApplicationInfo.packageName);
                                    if (intent != null) {
                                        PackageInfo localPackageInfo = PackageManagerHelper.getInstance(AddGameActivity2.this).getNativePackageInfo(localApplicationInfo.packageName, 0);
                                        String pkg = localPackageInfo.packageName;
                                        String verName = localPackageInfo.versionName;
                                        int verCode = localPackageInfo.versionCode;
                                        String gameName = localApplicationInfo.loadLabel(pm).toString();
                                        Drawable icon = localPackageInfo.applicationInfo.loadIcon(pm);
                                        String iconPath = versionManager.getResourcePath() + "game_res/3rd/icon/" + pkg + ".png";
                                        Drawable drawable = icon;
                                        if (drawable != null && gameName != null) {
                                            // Bitmap icons are used as they are. Any other
                                            // drawable type is drawn onto a new bitmap.
                                            Bitmap bitmap = BitmapUtil.drawableToBitmap(drawable);
                                            GameUtil.saveBitmap(bitmap, iconPath);//将游戏icon保存缓存
                                            // The list is created on the first record; if no app
                                            // qualifies it stays null and saveCacheList is not
                                            // called.
                                            if (latestCache == null) {
                                                latestCache = new ArrayList<CachedAppInfo>();
                                            }
                                            CachedAppInfo cachedGameInfo = new CachedAppInfo(pkg, gameName, verCode, "", iconPath, localApplicationInfo.flags);
                                            cachedGameInfo.versionName = verName;
                                            latestCache.add(cachedGameInfo);
                                        }
                                    }
                            }
                        }
                    } catch (Exception localException) {
                    }
                }
                if (latestCache != null && latestCache.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < latestCache.size(); i++) {
                        // Each record's XML fragment is appended in scan order, with nothing in
                        // between, into one string for saveCacheList.
                        stringBuilder.append(CachedAppInfo.toXml(latestCache.get(i)));
                    }
                    versionManager.saveCacheList(stringBuilder.toString());
                }
                AppListHelper.releaseCache();
                cacheBuilding = false;
                // Only the build started from onResume reloads the list here; the build started
                // from startCacheLoad leaves the refresh to that thread.
                if (needGenerateCache) {
                    needGenerateCache = false;
                    Log.v("AddGameActivity2", "needGeneratgeCache end ");
                    versionManager.getCacheVersion();
                    parseCacheListNew();
                    refreshGameList();
                    // Removing pending 2 messages keeps this reload from producing two finish
                    // passes.
                    uiHandler.removeMessages(2);
                    uiHandler.sendEmptyMessage(2);
                    // Saving the flag makes needGenerateCache false on later resumes.
                    AppListHelper.saveReadAppListFlag(AddGameActivity2.this, true);
                }

            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(initReceiver);
        // Turns swipe back on only when onResume turned it off, since both check hasFirstPackages.
        if (!hasFirstPackages) {
            SwipeView.setSwipeView(true);
        }
        hasFirstPackages = false;
    }

    /**
     * Called from several background threads (message 1, startCacheLoad, generateGameCache).
     * Synchronizing on the activity keeps two rebuilds from clearing and filling the shared lists
     * at the same time.
     */
    private synchronized void refreshGameList() {
        installedGames.clear();
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(this);
        List<InstalledApp> list = versionManager.getInstalledApps(false);
        // Mapping the activity's own package to null makes it look already added, so it never
        // appears as a row.
        installedGames.put(getPackageName(), null);
        for (InstalledApp installedApp : list) {
            installedGames.put(installedApp.packageName, installedApp);
        }
        if (hasCacheFile) {
            searchLocalAppNew();
        } else {
            searchLocalApp();
        }
    }

    private boolean isKnownPackage(String packageName) {
        return matchesKnownPackage(packageName, false);
    }

    /**
     * With exactOnly false, a name containing any known entry matches; for example "x.y.game.beta"
     * matches a known "x.y.game". With exactOnly true, only equal names match. Null returns false.
     */
    private boolean matchesKnownPackage(String packageName, boolean exactOnly) {
        if (packageName == null) {
            return false;
        }
        for (int i = 0; i < knownPackages.length; i++) {
            if ((!exactOnly && packageName.contains(knownPackages[i])) || packageName.equals(knownPackages[i])) {
                return true;
            }
        }
        return false;
    }

    private boolean isFiltered(String str) {
        return AppListHelper.isCachedPackage(str);
    }

    /**
     * Null counts as blacklisted. Exact names from excludedPackages are checked first. Then each
     * non-empty segment of the semicolon-separated "black_list" preference is matched as a
     * substring; for example "a.b;;c" gives "a.b", "" and "c", and the empty segment is ignored.
     */
    private boolean isBlacklisted(String packageName) {
        if (packageName == null) {
            return true;
        }
        for (int i = 0; i < excludedPackages.length; i++) {
            if (packageName.equals(excludedPackages[i])) {
                return true;
            }
        }
        // Multi-process mode on API 11 and above makes the preferences reread values that another
        // process wrote.
        SharedPreferences sharedPreferences = getSharedPreferences("appsConfig", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        String blackList = sharedPreferences.getString("black_list", null);
        if (blackList != null) {
            String[] strNames = blackList.split(";");
            if (strNames != null) {
                for (int k = 0; k < strNames.length; k++) {
                    if (strNames[k].length() > 0 && packageName.contains(strNames[k])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Null or empty names are rejected. Everything else is accepted when the device is offline or
     * no "app_list" preference exists. Only with both a connection and a list must a non-empty
     * semicolon segment be a substring of the name.
     */
    private boolean isInServerList(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }

        if (!GameUtil.getIntance().isNetworkConnected(this)) {
            return true;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("appsConfig", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        String serverList = sharedPreferences.getString("app_list", null);
        if (serverList == null) {
            return true;
        }
        String[] strNames = serverList.split(";");
        if (strNames != null) {
            for (int k = 0; k < strNames.length; k++) {
                if (strNames[k].length() <= 0 || !str.contains(strNames[k])) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Old-format search used when cache_list.config is absent. The first pass goes over
     * knownPackages not yet in installedGames and places entries in recommendGames or localGames.
     * The second pass goes over installed applications and applies the filter chain before adding
     * launchable apps to localGames. Entries take details from cacheGameInfos when available and
     * from PackageInfo otherwise.
     */
    private void searchLocalApp() {
        Log.v("AddGameActivity2","searchLocalApp");
        PackageManager pkgManager = getPackageManager();
        // Snapshot taken at start. A search that began with searching false stops as soon as
        // another refresh sets it. A search started by message 1 ignores the flag and clears it at
        // the end.
        boolean searchStartd = searching;
        List<ApplicationInfo> installedApps = null;
        try {
            installedApps = pkgManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception localException) {

        }
        try {
            AppListHelper.initResolverCache(this);
            this.localGames.clear();
            this.recommendGames.clear();
            VersionManager versionManager = VersionManager.getInstance();
            versionManager.init(this);
            int appCount;
            // If the installed list is empty, the second pass walks knownPackages instead, looking
            // each one up by name.
            if (installedApps != null && installedApps.size() > 0) {
                appCount = installedApps.size();
            } else {
                appCount = knownPackages.length;
            }
            // Packages added in the first pass are recorded here so the second pass does not add
            // them again.
            Map<String, String> loadedPkgs = new HashMap<>();
            for (int i = 0; i < knownPackages.length; i++) {
                if (cancelled) {
                    break;
                }
                // When aborting, what was found is sorted and message 4 with arg1 0 is sent, which
                // empties both lists on the main thread.
                if (!searchStartd && searching) {
                    Collections.sort(localGames, gameComparator);//排序
                    uiHandler.removeMessages(4);
                    Message msg = uiHandler.obtainMessage(4);
                    msg.arg1 = 0;
                    uiHandler.sendMessage(msg);
                    break;
                }
                if (!loadedPkgs.containsKey(knownPackages[i])) {//未遍历过
                    boolean isInstalled = installedGames.containsKey(knownPackages[i]);//是否已经安装
                    if (!isInstalled) { //尚未安装
                        String gameName = null;
                        String originPkg = null;
                        String gameVer = null;
                        int verCode = 0;
                        Drawable icon = null;
                        try {
                            if (cacheGameInfos.containsKey(knownPackages[i])) {
                                CachedAppInfo cachedGameInfo = cacheGameInfos.get(knownPackages[i]);
                                gameName = cachedGameInfo.gameName;
                                originPkg = cachedGameInfo.gameLib;
                                gameVer = cachedGameInfo.versionName;
                                verCode = cachedGameInfo.version;
                                if (cachedGameInfo.iconPath != null) {
                                    if (new File(cachedGameInfo.iconPath).exists()) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(cachedGameInfo.iconPath);
                                        if (bitmap != null) {
                                            icon = new BitmapDrawable(getResources(), bitmap);
                                        }
                                    }
                                }
                            }
                            PackageInfo packageInfo = PackageManagerHelper.getInstance(AddGameActivity2.this).getNativePackageInfo(knownPackages[i], 0);
                            // Cached details are used only when both name and icon were found;
                            // otherwise everything comes from PackageInfo.
                            if (icon == null || gameName == null) {  //没有从cacheGameInfos中获取到游戏信息
                                if (packageInfo != null) {
                                    gameName = packageInfo.applicationInfo.loadLabel(pkgManager).toString();
                                    originPkg = packageInfo.packageName;
                                    gameVer = packageInfo.versionName;
                                    verCode = packageInfo.versionCode;
                                    if (hasCacheFile) {
                                        icon = packageInfo.applicationInfo.loadIcon(pkgManager);
                                    }
                                }
                                // The icon is loaded here only when hasCacheFile, so an entry
                                // without an icon is skipped only in that case; a missing name
                                // always skips it.
                                if ((icon == null && hasCacheFile) || gameName == null) {
                                    continue;
                                }
                            }

                            // Id is the decimal hashCode of name plus package. For name "a" and
                            // package "b", "ab" gives 97*31+98, so "3105". Ids can be negative.
                            String gameId = (gameName + originPkg).hashCode() + "";
                            String packageName = originPkg;
                            String rankType = "0";

                            InstalledApp installedApp = new InstalledApp(gameId, gameVer,
                                    0 + "", gameName, packageName,
                                    5, 1, 0, 1);
                            installedApp.versionCode = verCode + "";
                            installedApp.icon = icon;
                            installedApp.addType = 1;
                            installedApp.localVersion = versionManager.getLocalVersion(installedApp);
                            installedApp.description = "";
                            installedApp.iconUrl = "";
                            installedApp.downloadUrl = "";
                            installedApp.downloadProgress = 0;
                            installedApp.hasUpdate = false;
                            installedApp.rankType = rankType;
                            installedApp.fileSize = 0;
                            installedApp.apkPath = GameUtil.getIntance().getApkPath(packageName);
                            installedApp.installState = 0;
                            installedApp.downloadState = 0;
                            installedApp.isDownloading = false;
                            installedApp.md5 = "";
                            installedApp.updateTime = "";
                            installedApp.gameType = 1;
                            installedApp.enabled = "1";
                            installedApp.extra = null;

                            loadedPkgs.put(packageName, packageName);

                            boolean isRecommended = false;
                            if (defaultRecommendList != null) {
                                for (String pkg : defaultRecommendList) {
                                    if (installedApp.packageName.equals(pkg)) {
                                        isRecommended = true;
                                        break;
                                    }
                                }
                            }

                            if (!isRecommended) {
                                // The first character of the name is converted to pinyin and its
                                // first letter uppercased; anything outside A–Z becomes "#". An
                                // empty name or an empty result throws, and the catch below drops
                                // the app.
                                String initial = pinyinConverter.toPinyin(installedApp.name.charAt(0)).substring(0, 1).toUpperCase();
                                if (initial.matches("[A-Z]")) {
                                    installedApp.setInitial(initial.toUpperCase());
                                } else {
                                    installedApp.setInitial("#");
                                }

                                boolean isWhiteList = false;
                                if (firstPackages != null) {
                                    for (String pkg : firstPackages) {
                                        if (installedApp.packageName.equals(pkg)) {
                                            isWhiteList = true;
                                        }
                                    }
                                }

                                // Packages listed in first_pkgs are not added to either list.
                                if (!isWhiteList) { //not in white list
                                    boolean isKnown = isKnownPackage(installedApp.packageName);
                                    if (!isKnown) {
                                        this.localGames.add(installedApp);
                                    } else {
                                        recommendGames.add(installedApp);
                                    }
                                }
                                int batchIndex = (this.localGames.size() + 1) % 10;
                            }
                        } catch (Exception localException_1) {
                        }
                    }
                }
            }

            // Second pass over every installed application, or over knownPackages when the install
            // list was empty.
            for (int i = 0; i < appCount; i++) {
                if (cancelled) {
                    break;
                }
                if (!searchStartd && searching) {
                    Collections.sort(this.localGames, gameComparator);
                    uiHandler.removeMessages(4);
                    Message localMessage = uiHandler.obtainMessage(4);
                    localMessage.arg1 = 0;
                    uiHandler.sendMessage(localMessage);
                    break;
                }
                try {
                    ApplicationInfo localApplicaitonInfo;
                    if (installedApps != null && installedApps.size() > 0) {
                        localApplicaitonInfo = installedApps.get(i);
                    } else {
                        localApplicaitonInfo = pkgManager.getApplicationInfo(knownPackages[i], 0);
                    }

                    String gameVer = null;
                    int verCode = 0;
                    String gameName = null;
                    Drawable icon = null;
                    String originPkg = null;
                    boolean isRecommended = false;
                    if (defaultRecommendList != null) {
                        for (String pkg : defaultRecommendList) {
                            if (localApplicaitonInfo.packageName.equals(pkg)) {
                                isRecommended = true;
                                break;
                            }
                        }
                    }
                    // Apps in defaultRecommendList are left out of this list.
                    if (isRecommended) {
                        continue;
                    }
                    if (cacheGameInfos.containsKey(localApplicaitonInfo.packageName)) { //在缓存列表里
                        CachedAppInfo cachedGameInfo = cacheGameInfos.get(localApplicaitonInfo.packageName);
                        gameName = cachedGameInfo.gameName;//游戏名称
                        originPkg = cachedGameInfo.gameLib; //游戏包名
                        gameVer = cachedGameInfo.versionName;//游戏版本
                        verCode = cachedGameInfo.version;//游戏版本号
                        int flags = cachedGameInfo.flags;
                        String iconPath = cachedGameInfo.iconPath;//icon地址
                        if (iconPath != null) {
                            if (new File(cachedGameInfo.iconPath).exists()) {
                                Bitmap bitmap = BitmapFactory.decodeFile(cachedGameInfo.iconPath);
                                if (bitmap != null) {
                                    icon = new BitmapDrawable(getResources(), bitmap);
                                }
                            }
                        }
                    }

                    // Checks run in this order: package info present, not filtered, not a system
                    // app, in the server list, not blacklisted.
                    PackageInfo packageInfo = PackageManagerHelper.getInstance(AddGameActivity2.this).getNativePackageInfo(localApplicaitonInfo.packageName, 0);
                    if (packageInfo == null) {
                        continue;
                    }
                    if (isFiltered(localApplicaitonInfo.packageName)) {
                        continue;
                    }

                    if ((localApplicaitonInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }

                    if (!isInServerList(localApplicaitonInfo.packageName)) {
                        continue;
                    }

                    if (isBlacklisted(localApplicaitonInfo.packageName)) {
                        continue;
                    }

                    // If the cache gave no usable name or icon, package, version and version code
                    // come from PackageInfo; otherwise originPkg stays the cached gameLib.
                    if (gameName == null || gameName.length() == 0 || icon == null) {
                        originPkg = packageInfo.packageName;
                        gameVer = packageInfo.versionName;
                        verCode = packageInfo.versionCode;
                    }

                    GameUtil.getIntance().getApkPath(localApplicaitonInfo.packageName);
                    if (loadedPkgs.containsKey(originPkg)) {
                        continue;
                    }
                    // Already-added packages are skipped when their value is null (the own
                    // package). For other statuses than 4 they are also skipped when installState
                    // is non-zero or the stored APK file exists. Status 4 entries stay listed.
                    if (installedGames.containsKey(originPkg)) {
                        if (installedGames.get(originPkg) == null) {
                            continue;
                        }
                        if (installedGames.get(originPkg).status != 4) {
                            if (installedGames.get(originPkg).installState != 0) {
                                continue;
                            }
                            if (installedGames.get(originPkg).apkPath != null
                                    && new File(installedGames.get(originPkg).apkPath).exists()) {
                                continue;
                            }
                        }
                    }
                    if (gameName == null || gameName.length() == 0) {
                        gameName = localApplicaitonInfo.loadLabel(pkgManager).toString();
                    }
                    // Without the cache file the icon stays null here, and getView loads it when
                    // the row is first shown.
                    if (icon == null) {
                        if (hasCacheFile) {
                            icon = packageInfo.applicationInfo.loadIcon(getPackageManager());
                        }
                    }
                    String packageName = originPkg;
                    String rankType = "0";
                    String uniqueId = (gameName + packageName).hashCode() + "";
                    InstalledApp installedApp = new InstalledApp(uniqueId, gameVer, "0", gameName, packageName,
                            5, 1, 0, 1);
                    installedApp.versionCode = verCode + "";
                    installedApp.icon = icon;
                    installedApp.addType = 1;
                    installedApp.localVersion = versionManager.getLocalVersion(installedApp);
                    installedApp.description = "";
                    installedApp.iconUrl = "";
                    installedApp.downloadUrl = "";
                    installedApp.downloadProgress = 0;
                    installedApp.hasUpdate = false;
                    installedApp.rankType = rankType;
                    installedApp.fileSize = 0;
                    installedApp.apkPath = "";
                    installedApp.installState = 0;
                    installedApp.downloadState = 0;
                    installedApp.isDownloading = false;
                    installedApp.md5 = "";
                    installedApp.updateTime = "";
                    installedApp.gameType = 1;
                    installedApp.enabled = "1";
                    installedApp.extra = null;

                    // Cancel and abort are checked again after the entry is built, so a late
                    // signal does not add one more row.
                    if (cancelled) {
                        break;
                    }

                    if (!searchStartd && searching) {
                        uiHandler.removeMessages(4);
                        Collections.sort(this.localGames, gameComparator);

                        Message localMessage = uiHandler.obtainMessage(4);
                        localMessage.arg1 = 0;
                        uiHandler.sendMessage(localMessage);
                        break;
                    }
                    //获取首字母
                    String first = pinyinConverter.toPinyin(installedApp.name.charAt(0)).substring(0, 1).toUpperCase();
                    if (first.matches("[A-Z]")) {
                        installedApp.setInitial(first.toUpperCase());
                    } else {
                        installedApp.setInitial("#");
                    }
                    try {
                        // Only packages with a launch intent are added.
                        Intent mainIntent = getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
                        //判断是否是可运行应用
                        boolean available = mainIntent != null;
                        if (available) {
                            boolean isWhiteList = false;
                            if (firstPackages != null) {
                                for (String pkg : firstPackages) {
                                    if (installedApp.packageName.equals(pkg)) {
                                        isWhiteList = true;
                                    }
                                }
                            }

                            if (!isWhiteList) { //not in white list
                                this.localGames.add(installedApp);
                            }
                        }
                    } catch (Exception e) {
                    }
                    int batchIndex = (this.localGames.size() + 1) % 10;
                } catch (Exception localException_4) {
                }
            }
        } catch (Exception localException_2) {
            localException_2.printStackTrace();
        }
        // Only a search started with searching already true clears the flag, matching the abort
        // rule above.
        if (searchStartd) {
            searching = false;
        }

        // Cleared at the end so the next search is not cancelled at once by an earlier back press.
        cancelled = false;
        Collections.sort(this.localGames, gameComparator);
        AppListHelper.releaseCache();
    }

    /**
     * New-format search over cachedGames and cachedIndexMap, which parseCacheListNew must have
     * built. It first adds cached known packages to recommendGames, then walks every cached record
     * through the filters into localGames. Message 4 reports progress about every ten rows.
     * searching stays true for the whole run.
     */
    private void searchLocalAppNew() {
        Log.v("AddGameActivity2","searchLocalAppNew");
        getPackageManager();
        CachedAppInfo cachedGameInfo = null;
        try {
            AppListHelper.initResolverCache(this);
            searching= true;
            this.localGames.clear();
            this.recommendGames.clear();
            VersionManager.getInstance().init(this);
            for (int i = 0; i < knownPackages.length; i++) {
                boolean hasKey = installedGames.containsKey(knownPackages[i]);
                // Known packages already added or marked as recommended are not shown again.
                if (hasKey || isRecommended(knownPackages[i])) {
                    continue;
                }
                InstalledApp installedApp = null;
                try {
                    // A null cachedIndexMap throws here; the exception is logged and the loop
                    // moves on to the next known package.
                    if (cachedIndexMap.containsKey(knownPackages[i])) {
                        Integer index = cachedIndexMap.get(knownPackages[i]);
                        cachedGameInfo = cachedGames.get(index.intValue());
                        installedApp = buildGameInfo(cachedGameInfo);
                    }
                    if (installedApp != null) {
                        if (isKnownPackage(installedApp.packageName)) {
                            recommendGames.add(installedApp);

                            // Fires when the size plus one is a multiple of ten, so at 9, 19, 29
                            // rows.
                            if ((recommendGames.size()+1) % 10 == 0) {
                                uiHandler.removeMessages(4);
                                Message localMessage = uiHandler.obtainMessage(4);
                                localMessage.arg1 = recommendGames.size();
                                uiHandler.sendMessage(localMessage);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("AddGameActivity2", e.getLocalizedMessage());
                }
            }

            int count = cachedGames != null && cachedGames.size() > 0 ? cachedGames.size() : knownPackages.length;
            for (int i = 0; i < count; i++) {
                cachedGameInfo = cachedGames.get(i);
                //判断是否在黑名单中
                if (isBlacklisted(cachedGameInfo.gameLib)) continue;
                //判断是否在服务器数据包含
                if (!isInServerList(cachedGameInfo.gameLib)) continue;
                //判断是否已经添加
                if (installedGames.containsKey(cachedGameInfo.gameLib)) continue;
                //判断是否为已知应用
                if (matchesKnownPackage(cachedGameInfo.gameLib, true)) continue;
                if (isFiltered(cachedGameInfo.gameLib)) continue;
                //判断是否为系统应用
                int flags = cachedGameInfo.flags;
                if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
                if (isRecommended(cachedGameInfo.gameLib)) continue;

                InstalledApp installedApp = buildGameInfo(cachedGameInfo);
                if (installedApp != null) {
                    this.localGames.add(installedApp);

                    // Progress counts both lists. With 3 recommended rows the first report comes
                    // at 6 local rows (3 + 6 + 1 = 10), with arg1 9.
                    if ((this.localGames.size() +recommendGames.size()+ 1) % 10 == 0) {
                        uiHandler.removeMessages(4);
                        Message localMessage = uiHandler.obtainMessage(4);
                        localMessage.arg1 = recommendGames.size() +this.localGames.size();
                        uiHandler.sendMessage(localMessage);
                    }
                }
            }

        } catch (Exception e) {
            Log.e("AddGameActivity2", e.getLocalizedMessage());
        }

        // A message 4 with a positive count may already have cleared the flag mid-run; this clears
        // it in every other case.
        if (searching) {
            searching = false;
        }

        cancelled = false;
        AppListHelper.releaseCache();
    }

    /**
     * When first_pkgs was given, only that list counts and defaultRecommendList is ignored.
     * Otherwise defaultRecommendList is used when present.
     */
    boolean isRecommended(String str) {
        if (firstPackages == null) {
            if (defaultRecommendList != null) {
                for (String pkg : defaultRecommendList) {
                    if (str.equals(pkg)) {
                        return true;
                    }
                }
            }
        } else {
            for (String pkg : firstPackages) {
                if (str.equals(pkg)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns one cache record into a list entry. It returns null when the package is already added
     * (same rules as in searchLocalApp) or when no PackageInfo is available. Cached name and icon
     * are used when both exist; otherwise every field comes from PackageInfo. The initial comes
     * from the record's sort letters, not from pinyin.
     */
    private InstalledApp buildGameInfo(CachedAppInfo cachedGameInfo) {
        InstalledApp ret = null;
        String simplePkg = GameUtil.getIntance().getApkPath(cachedGameInfo.gameLib);
        boolean hasKey = installedGames.containsKey(cachedGameInfo.gameLib);
        if (hasKey) {
            if (installedGames.get(cachedGameInfo.gameLib) == null) {
                return ret;
            }
            if (installedGames.get(cachedGameInfo.gameLib).status != 4) {
                if (installedGames.get(cachedGameInfo.gameLib).installState != 0) {
                    return ret;
                }
                if (installedGames.get(cachedGameInfo.gameLib).apkPath != null
                        && new File(installedGames.get(cachedGameInfo.gameLib).apkPath).exists()) {
                    return ret;
                }
            }
        }
        String gameName = cachedGameInfo.gameName;
        String originPkg = cachedGameInfo.gameLib;
        String gameVer = cachedGameInfo.versionName;
        int verCode = cachedGameInfo.version;
        Drawable icon = null;
        if (cachedGameInfo.iconPath != null) {
            if (new File(cachedGameInfo.iconPath).exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(cachedGameInfo.iconPath);
                if (bitmap != null) {
                    icon = new BitmapDrawable(getResources(), bitmap);
                }
            }
        }

        if (pkgManager == null) {
            pkgManager = getPackageManager();
        }
        PackageInfo packageInfo = null;
        try {
            // A failed lookup is treated like a missing package and returns null below.
            packageInfo = PackageManagerHelper.getInstance(AddGameActivity2.this).getNativePackageInfo(cachedGameInfo.gameLib, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            return ret;
        }

        // Replaces the name, package and versions together, so the entry does not mix cached and
        // live fields.
        if (icon == null || gameName == null) {  //没有从缓存中获取到游戏信息
            if (packageInfo != null) {
                gameName = packageInfo.applicationInfo.loadLabel(pkgManager).toString();
                originPkg = packageInfo.packageName;
                gameVer = packageInfo.versionName;
                verCode = packageInfo.versionCode;
                icon = packageInfo.applicationInfo.loadIcon(pkgManager);
            }
        }

        if (versionManager == null) {
            versionManager = VersionManager.getInstance();
            versionManager.init(this);
        }

        String gameId = (gameName + originPkg).hashCode() + "";
        String packageName = originPkg;
        String rankType = "0";

        InstalledApp installedApp = new InstalledApp(gameId, gameVer,
                0 + "", gameName, packageName,
                5, 1, 0, 1);
        installedApp.versionCode = verCode + "";
        installedApp.icon = icon;
        installedApp.addType = 1;
        installedApp.localVersion = versionManager.getLocalVersion(installedApp);
        installedApp.description = "";
        installedApp.iconUrl = "";
        installedApp.downloadUrl = "";
        installedApp.downloadProgress = 0;
        installedApp.hasUpdate = false;
        installedApp.rankType = rankType;
        installedApp.fileSize = 0;
        installedApp.apkPath = simplePkg;
        installedApp.installState = 0;
        installedApp.downloadState = 0;
        installedApp.isDownloading = false;
        installedApp.md5 = "";
        installedApp.updateTime = "";
        installedApp.gameType = 1;
        installedApp.enabled = "1";
        installedApp.extra = null;

        //获取首字母
        String first = cachedGameInfo.getSortLetters();
        installedApp.setInitial(first);

        ret = installedApp;
        return ret;
    }

    /**
     * Looks up every view by resource name, adding idSuffix where the layouts differ. Optional
     * views are bound only when their identifier is non-zero. noAppLayout and listLayout can
     * therefore stay null, which is why the handler checks them. When no "iv_back" image exists,
     * the back text gets a left drawable instead.
     */
    private void initViews() {
        String packageName = this.getPackageName();
        this.backText = findViewById(getResources().getIdentifier("add_game_tv_back"+ idSuffix, "id", packageName));
        int mainId = getResources().getIdentifier("add_main_layout", "id", packageName);
        // A missing "add_main_layout" id leaves the default background in place.
        if (mainId > 0){
            mainLayout = findViewById(mainId);
            int main_color = getResources().getIdentifier("primary_fg_color", "color", packageName);
            mainLayout.setBackgroundColor(getResources().getColor(main_color));
        }
        int backImageId = getResources().getIdentifier("iv_back" + idSuffix, "id", packageName);
        if (backImageId != 0) {
            this.backImage = findViewById(backImageId);
            int backImageResId = getResources().getIdentifier("button_back", "drawable", packageName);
            this.backImage.setImageDrawable(getResources().getDrawable(backImageResId));
            if (SwipeUtil.isBlueTheme(getApplicationContext())) {
                String bgResId = "add_title_bg" + "_blue";
                ViewParent parent = backImage.getParent();
                int blueBgResId = getResources().getIdentifier(bgResId, "color", this.getPackageName());
                if (blueBgResId != 0 && parent != null && parent instanceof View) {
                    Versioning.setBackgroundDrawable(blueBgResId, (View) parent, AddGameActivity2.this);
                }
            }
        } else {
            int backText_cs_id = getResources().getIdentifier("icon_bar_back", "drawable", packageName);
            this.backText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(backText_cs_id), null, null, null);
        }
        int noAppId = getResources().getIdentifier("add_game_no_apk_text"+ idSuffix, "id", packageName);
        if (noAppId != 0) {
            this.noAppText = findViewById(noAppId);
            int noAppTextResId = getResources().getIdentifier("no_installed_app", "string", packageName);
            this.noAppText.setText(noAppTextResId);
            this.noAppLayout = findViewById(getResources().getIdentifier("add_game_no_apk_layout"+ idSuffix, "id", packageName));
        }
        this.loadingBar = (ProgressBar) findViewById(getResources().getIdentifier("add_game_loading_progressBar"+ idSuffix, "id", packageName));
        int indeterminateRes = getResources().getIdentifier("sg_progressbar_style", "drawable", packageName);
        this.loadingBar.setIndeterminateDrawable(getResources().getDrawable(indeterminateRes));
        this.appListView = (ListView) findViewById(getResources().getIdentifier("add_game_lv"+ idSuffix, "id", packageName));
        getResources().getIdentifier("lv_spilt", "drawable", packageName);
        int listLayoutId = getResources().getIdentifier("add_game_list_layout"+ idSuffix, "id", packageName);
        if (listLayoutId != 0) {
            listLayout = findViewById(listLayoutId);
        }
    }

    private void bindListeners() {
        // Whichever back control exists gets the handler. Both set cancelled before finishing, so
        // a running search stops.
        if (this.backImage != null) {
            this.backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    cancelled = true;
                    finish();
                }
            });
        } else {
            this.backText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    cancelled = true;
                    finish();
                }
            });
        }
        // When scrolling stops at the last row while remoteCount shows a search in progress, a
        // "loading" toast appears. lastPos and lastBottom keep it from repeating for the same
        // bottom row; any other idle or scroll state resets them so it can show again.
        this.appListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastPos = 0;
            int lastBottom = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (remoteCount > 0) {
                            View lastView = view.getChildAt(view.getChildCount() - 1);
                            int[] position = new int[2];
                            lastView.getLocationOnScreen(position);
                            int y = position[1];
                            if (view.getLastVisiblePosition() != lastPos && lastBottom != y) {
                                String note = view.getContext().getResources().getString(
                                        view.getContext().getResources().getIdentifier("loading", "string", view.getContext().getPackageName()));
                                Toast.makeText(view.getContext(), note, Toast.LENGTH_SHORT).show();
                                lastPos = view.getLastVisiblePosition();
                                lastBottom = y;
                                return;
                            }
                        }
                    }
                }
                lastPos = 0;
                lastBottom = 0;
            }
        });

    }

    @Override
    public void onDismiss() {
        uiHandler.removeMessages(0);
        uiHandler.sendEmptyMessageDelayed(0, 0);
        dismissDialogs();
    }

    /**
     * Builds the dialog on first use, after each dismissDialogs, since that clears the field. The
     * key listener consumes BACK, and outside touches are ignored, so only code closes it. Calling
     * it while the dialog is showing does nothing more.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            int layoutId = getResources().getIdentifier("custom_progress_dialog", "layout", getPackageName());
            View dialogLayout = LayoutInflater.from(this).inflate(layoutId, null, false);
            int lineLayoutId = getResources().getIdentifier("custom_progress_dialog_layout01", "id", getPackageName());
            ImageView progressImage = dialogLayout.findViewById(getResources().getIdentifier("custom_progress_dialog_img", "id", getPackageName()));
            int imageRes = getResources().getIdentifier("spinner", "drawable", getPackageName());
            progressImage.setImageDrawable(getResources().getDrawable(imageRes));
            progressImage.startAnimation(AnimationUtils.loadAnimation(this, getResources().getIdentifier("progress_animator", "anim", getPackageName())));
            TextView progressNote = (TextView) dialogLayout.findViewById(getResources().getIdentifier("progress_note", "id", getPackageName()));
            progressNote.setText(getResources().getIdentifier("loading3", "string", getPackageName()));
            int themeId = getResources().getIdentifier("custom_dialog_theme", "style", getPackageName());
            AddGameActivity2.this.loadingDialog = new Dialog(this, themeId);
            int drawableId = getResources().getIdentifier("dialog_transparent_bg", "drawable", getPackageName());
            AddGameActivity2.this.loadingDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(drawableId));
            AddGameActivity2.this.loadingDialog.setContentView(dialogLayout);
            AddGameActivity2.this.loadingDialog.setCanceledOnTouchOutside(false);
            AddGameActivity2.this.loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int i, KeyEvent event) {
                    return i == KeyEvent.KEYCODE_BACK;
                }
            });


            LinearLayout linearLayout = dialogLayout.findViewById(getResources().getIdentifier("ll_more_info", "id", getPackageName()));
            ImageView progressMoreInfo = (ImageView) dialogLayout.findViewById(getResources().getIdentifier("iv_more_info", "id", getPackageName()));

        }
        if (!AddGameActivity2.this.loadingDialog.isShowing()) {
            AddGameActivity2.this.loadingDialog.show();
        }
    }

    /**
     * Nulling loadingDialog makes the next showLoadingDialog build a fresh dialog.
     */
    private void dismissDialogs() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    @Override
    public Resources getResources() {
        return ResourceProvider.getResources(this);
    }

    /**
     * Row positions cover recommendGames first and then localGames. Section lookups use only
     * localGames, where the section of an item is its initial's character code.
     */
    private class GameListAdapter extends BaseAdapter implements SectionIndexer {

        @Override
        public int getCount() {
            // Shows no rows while searching, the interim progress count while remoteCount is
            // positive, and both list sizes otherwise.
            if (searching) {
                return 0;
            }
            else {
                if (remoteCount > 0) {
                    return remoteCount;
                }
                return localGames.size() + recommendGames.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GameItemHolder holder;
            String packageName = AddGameActivity2.this.getPackageName();
            if (pkgManager == null) {
                pkgManager = getPackageManager();
            }
            if (convertView == null) {
                int gameItemLayoutId = getResources().getIdentifier("add_game_list_item2", "layout", packageName);
                convertView = LayoutInflater.from(AddGameActivity2.this).inflate(gameItemLayoutId, null);
                holder = new GameItemHolder();
                holder.headerLayout = convertView.findViewById(convertView.getResources().getIdentifier("game_item_header_layout", "id", packageName));
                holder.headerText = (TextView) convertView.findViewById(convertView.getResources().getIdentifier("game_item_header", "id", packageName));
                holder.itemLayout = convertView.findViewById(convertView.getResources().getIdentifier("game_item_ll", "id", packageName));
                holder.header2Layout = convertView.findViewById(convertView.getResources().getIdentifier("game_item_header2_layout", "id", packageName));
                holder.header2Text = (TextView) convertView.findViewById(convertView.getResources().getIdentifier("game_item_header2", "id", packageName));
                holder.iconView = (ImageView) convertView.findViewById(convertView.getResources().getIdentifier("add_game_iv", "id", packageName));
                int defaulIconRes = getResources().getIdentifier("default_icon", "drawable", packageName);
                holder.iconView.setImageDrawable(getResources().getDrawable(defaulIconRes));
                holder.nameText = (TextView) convertView.findViewById(convertView.getResources().getIdentifier("add_game_tv", "id", packageName));
                holder.checkBox = (CheckBox) convertView.findViewById(convertView.getResources().getIdentifier("add_game_btn", "id", packageName));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.checkBox.setBackground(null);
                } else {
                    holder.checkBox.setBackgroundDrawable(null);
                }
                final int checkImageResId = convertView.getResources().getIdentifier("checkbox_add", "drawable", packageName);

                holder.checkBox.setButtonDrawable(checkImageResId);
                holder.dividerView = convertView.findViewById(convertView.getResources().getIdentifier("list_divider", "id", packageName));

                convertView.setTag(holder);
                final int drItemAddBg = getResources().getIdentifier("dr_add_bg", "drawable", getPackageName());
                if (drItemAddBg != 0) {
                    Versioning.setBackgroundDrawable(drItemAddBg, holder.itemLayout, AddGameActivity2.this.getResources());
                }
            } else {
                holder = (GameItemHolder) convertView.getTag();
            }
            // Final copy of the holder used by the click listener below.
            GameItemHolder current = holder;
            if (position < recommendGames.size()) {
                InstalledApp installedApp = recommendGames.get(position);
                // The first recommended row carries the section title with the count, for example
                // the hot_app text followed by "(4)".
                if (position == 0) {
                    holder.headerLayout.setVisibility(View.GONE);
                    holder.header2Layout.setVisibility(View.VISIBLE);
                    int appTypeRes = getResources().getIdentifier("hot_app", "string", packageName);
                    String appType = getResources().getString(appTypeRes);
                    holder.header2Text.setText(appType + "(" + recommendGames.size() + ")");
                } else {
                    holder.header2Layout.setVisibility(View.GONE);
                    holder.headerLayout.setVisibility(View.GONE);
                }
                // Every recommended row except the last gets a divider.
                if (position < recommendGames.size() - 1) {
                    holder.dividerView.setVisibility(View.VISIBLE);
                } else {
                    holder.dividerView.setVisibility(View.GONE);
                }
                // The icon is loaded once and stored back on the entry, so recycled rows do not
                // reload it.
                if (recommendGames.get(position).icon == null) {
                    try {
                        PackageInfo packageInfo = PackageManagerHelper.getInstance(AddGameActivity2.this).getNativePackageInfo(recommendGames.get(position).packageName, 0);
                        if (packageInfo != null) {
                            recommendGames.get(position).icon = packageInfo.applicationInfo.loadIcon(pkgManager);
                        }
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                }
                holder.iconView.setImageDrawable(recommendGames.get(position).icon);
                holder.nameText.setText(recommendGames.get(position).name);
                holder.checkBox.setTag(recommendGames.get(position).packageName);
                holder.checkBox.setChecked(checkedPackages.containsKey(recommendGames.get(position).packageName));
            } else {
                // Index within localGames; with 3 recommended rows, position 5 maps to pos 2.
                int pos = position - recommendGames.size();

                holder.checkBox.setTag(localGames.get(pos).packageName);
                holder.checkBox.setChecked(checkedPackages.containsKey(localGames.get(pos).packageName));

                InstalledApp installedApp = localGames.get(pos);
                int sectionForPosition = getSectionForPosition(pos);
                int positionPlusOne = pos + 1;
                int sectionForPositionPlusOne = getSectionForPosition(pos + 1);

                // A letter header shows on the first item of each initial. For initials A, A, B:
                // pos 0 gets "A" and the list title, pos 1 gets none, pos 2 gets "B".
                if (pos == getPositionForSection(sectionForPosition)) {
                    if (pos == 0) {
                        holder.headerLayout.setVisibility(View.VISIBLE);
                        holder.header2Layout.setVisibility(View.VISIBLE);
                        holder.headerText.setText(installedApp.getInitial().substring(0, 1));
                        if (recommendGames.size() == 0) {
                            // The title reads "all_app" when there is no recommended section and
                            // "other_app" otherwise, each followed by the local count.
                            int appTypeRes = getResources().getIdentifier("all_app", "string", packageName);
                            String appType2 = getResources().getString(appTypeRes);
                            holder.header2Text.setText(appType2 + "(" + localGames.size() + ")");
                        } else {
                            int appTypeRes = getResources().getIdentifier("other_app", "string", packageName);
                            String appType = getResources().getString(appTypeRes);
                            holder.header2Text.setText(appType + "(" + localGames.size() + ")");
                        }

                    } else {
                        holder.headerLayout.setVisibility(View.VISIBLE);
                        holder.header2Layout.setVisibility(View.GONE);
                        holder.headerText.setText(installedApp.getInitial().substring(0, 1));
                    }
                } else {
                    holder.headerLayout.setVisibility(View.GONE);
                    holder.header2Layout.setVisibility(View.GONE);
                }

                // No divider before a new letter or after the last item. With A, A, B: pos 0 shows
                // one, pos 1 does not (B starts at 2), pos 2 does not (no next item, -1).
                if (sectionForPositionPlusOne < 0 || getPositionForSection(sectionForPositionPlusOne) == positionPlusOne) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }

                if (localGames.get(pos).icon == null) {
                    try {
                        PackageInfo packageInfo = PackageManagerHelper.getInstance(AddGameActivity2.this).getNativePackageInfo(localGames.get(pos).packageName, 0);
                        if (packageInfo != null) {
                            localGames.get(pos).icon = packageInfo.applicationInfo.loadIcon(pkgManager);
                        }
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                }
                holder.iconView.setImageDrawable(localGames.get(pos).icon);
                holder.nameText.setText(localGames.get(pos).name);
                convertView.getResources().getIdentifier("add_game_btn_layout", "id", packageName);

            }

            // The checkbox does not take clicks itself; the row click toggles it, and
            // checkListener then updates checkedPackages.
            holder.checkBox.setClickable(false);
            Log.v("AddGameActivity2",(String)holder.checkBox.getTag());
            holder.checkBox.setOnCheckedChangeListener(checkListener);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Reports the tapped package through UploadstaticData before toggling the
                    // checkbox.
                    UploadstaticData.uploadDataForBase(AddGameActivity2.this.getApplicationContext(), "460", (String) current.checkBox.getTag(), "app_add_f000", "1");
                    current.checkBox.setChecked(!current.checkBox.isChecked());
                }
            });

            return convertView;
        }

        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++) {
                if (localGames.get(i).getInitial().toUpperCase().charAt(0) == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            if (position < localGames.size()) {
                return localGames.get(position).getInitial().charAt(0);
            }
            return -1;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

    }

    /**
     * Looked up once per inflated row and stored as its tag.
     */
    class GameItemHolder {
        View headerLayout;
        TextView headerText; //首字母
        View itemLayout;

        View header2Layout; //分类标题
        TextView header2Text;

        ImageView iconView;
        TextView nameText;
        CheckBox checkBox;
        View dividerView;
    }

    /**
     * The result depends only on the process id stored as "currentGameProcess" in the "gameInfo"
     * preferences, default 0: true when any running process has that id.
     */
    public boolean isGameProcessRunning(String packageName) {
        SharedPreferences sharedPreferences = getSharedPreferences("gameInfo", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        int pid = sharedPreferences.getInt("currentGameProcess", 0);
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : activityManager.getRunningAppProcesses()) {
            if (pid == appProcessInfo.pid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Old-format parser. The whole file is read into one string with line breaks dropped, and each
     * "glist" start tag becomes a CachedAppInfo keyed by glib; a later duplicate replaces an
     * earlier one. It returns at once when the map already has entries, and an empty or
     * whitespace-only file adds nothing.
     */
    private void parseCacheList() {
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(this);
        String cacheFileName = versionManager.getDataPath() + "game_res/3rd/config/cache_list.config";
        File cacheFile = new File(cacheFileName);
        if (cacheGameInfos.size() > 0) {
            return;
        }
        if (cacheFile.exists()) {
            InputStreamReader isr = null;
            String cacheContent = "";
            try {
                isr = new InputStreamReader(new FileInputStream(cacheFile), "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                String line = "";
                while ((line = br.readLine()) != null) {
                    cacheContent += line;
                }
                isr.close();
            } catch (Exception e1) {
                Log.d("AddGameActivity2", "e=" + e1);
            } finally {
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (Exception e2) {
                    }
                }
            }
            getPackageManager();
            if(cacheContent != null) {
                ByteArrayInputStream is;
                try {
                    if(cacheContent.trim().equals("")) {
                        return;
                    }
                    is = new ByteArrayInputStream(cacheContent.getBytes());
                } catch (Exception e) {
                    Log.d("AddGameActivity2", "parseAppDetails e" + e);
                    e.printStackTrace();
                    return;
                }
                XmlPullParser xmlParser = Xml.newPullParser();
                try {
                    xmlParser.setInput(is, "UTF-8");
                    int eventType = xmlParser.getEventType();
                    while(eventType != XmlPullParser.END_DOCUMENT) {
                        if(eventType == XmlPullParser.START_TAG) {
                            String tagName = xmlParser.getName();
                            if(tagName.equalsIgnoreCase("glist")) {
                                String gver = xmlParser.getAttributeValue(null, "gver");
                                String gvname = xmlParser.getAttributeValue(null, "gvname");
                                String gname = xmlParser.getAttributeValue(null, "gname");
                                String glib = xmlParser.getAttributeValue(null, "glib");
                                String savepath = xmlParser.getAttributeValue(null, "savepath");
                                String ppath = xmlParser.getAttributeValue(null, "ppath");
                                String flag = xmlParser.getAttributeValue(null, "flag");
                                int versionCode = 0;
                                int intFlag = 0;
                                // flag is parsed inside the gver attempt: gver "12" with flag "1"
                                // gives version 12 and flags 1, but a non-numeric gver leaves both
                                // at 0.
                                try {
                                    versionCode = Integer.parseInt(gver);
                                    try {
                                        intFlag = Integer.parseInt(flag);
                                    } catch (Exception e) {
                                    }
                                } catch (Exception e) {
                                }
                                CachedAppInfo cachedGameInfo = new CachedAppInfo(glib, gname, versionCode, savepath, ppath, intFlag);
                                cachedGameInfo.versionName = gvname;
                                cacheGameInfos.put(glib, cachedGameInfo);
                            }
                        }
                        eventType = xmlParser.next();
                    }
                    is.close();
                    return;
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }
    /**
     * Parses the new-format file, merges in native apps, and indexes the result by gameLib. With a
     * duplicate gameLib, the later index wins in cachedIndexMap.
     */
    private void parseCacheListNew() {
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.init(this);
        String cacheFileName = versionManager.getDataPath() + "game_res/3rd/config/cache_list.config";
        cachedGames = AppListHelper.parseAppListFile(this, cacheFileName);
        cachedGames = AppListHelper.mergeNativeApps(this, cachedGames);
        int count = cachedGames.size();
        cachedIndexMap = new HashMap<>();
        for (int i =0; i <cachedGames.size(); i++) {
            cachedIndexMap.put(cachedGames.get(i).gameLib,i);
        }
        Log.v("AddGameActivity2","parseAppDetailsNew cache count:"+ count);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 发送要添加的游戏列表
     */
    private void sendAddGamesBroadcast() {
        // Joins the checked packages that are still installed with ":"; for example a.x and b.y
        // give "a.x:b.y", in HashMap iteration order. Nothing is sent when none are installed.
        StringBuffer sb = null;
        for (Map.Entry<String, Boolean> entry : checkedPackages.entrySet()) {
            String pkg = entry.getKey();
            boolean hasInstall = AppUtil.isAppInstalled(this, pkg);
            if(hasInstall) {
                if(sb == null) {
                    sb = new StringBuffer(pkg);
                } else {
                    sb.append(":");
                    sb.append(pkg);
                }
            }

        }

        if(sb != null && sb.length() > 0) {
            Intent intent = new Intent(getPackageName() + "addgame");
            intent.putExtra("pkg", sb.toString());
            sendBroadcast(intent);
        }
    }
}
