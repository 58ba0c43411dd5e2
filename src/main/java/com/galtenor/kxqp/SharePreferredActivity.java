package com.galtenor.kxqp;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.clone.AppCloneManager;
import com.galtenor.kxqp.pay.ali.OrderUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.ui.InitialData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SharePreferredActivity extends Activity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, View.OnClickListener {
    /**
     * Gates the Log.d calls in onCreate and launchItem; nothing in this class changes it.
     */
    private static boolean DEBUG = false;
    private static String TAG = "SharePreferredActivity";
    /**
     * Resolved in onCreate from the share_app_item layout name and read by ShareAdapter.getView
     * when inflating cells, so it must be set before the adapter can be asked for views.
     */
    public int itemLayoutId;
    private ShareAdapter adapter;
    private Context context;
    private GridView gridView;
    /**
     * Image send intent built in onCreate; it is also the adapter's base intent and is retargeted
     * by launchItem for timeline shares, so each such launch overwrites its component.
     */
    private Intent imageIntent;
    /**
     * Replaced in onCreate by the clone-space ids reported by AppCloneManager; each id is queried
     * separately, and ids above zero are used only for VIP users.
     */
    List<Integer> uids = new ArrayList();
    /**
     * Display labels keyed by activity name for host entries and by "uid/activityName" for clone
     * entries; getView only looks up the plain activity-name keys, and only for entries whose uid
     * is negative.
     */
    HashMap<String, CharSequence> labels = new HashMap();
    /**
     * Popup content inflated in showPopup; onTouchEvent animates it out only after checking
     * popupWindow, which is non-null only once showPopup has assigned this view.
     */
    private View contentView;

    /**
     * Message 1 shows the popup; it is posted from onCreate after 100 ms and re-posted after 200
     * ms when showing fails, and onDestroy removes any pending copy.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showPopup();
            }
        }
    };
    private PopupWindow popupWindow;
    /**
     * Text copy of the image intent used for friend and QQ shares and for the chooser; launchItem
     * sets its component before each start.
     */
    private Intent textIntent;

    /**
     * Steps run in a fixed order: build the message and image, derive the text and query intents
     * from the image intent, set up the clone manager, collect host targets and then per-space
     * targets, and finally choose between an immediate launch and the popup.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(getResources().getIdentifier("share_center_main", "layout", getPackageName()));
        this.imageIntent = new Intent("android.intent.action.SEND");
        this.imageIntent.setType("image/*");
        this.imageIntent.removeExtra("android.intent.extra.TEXT");
        // The file mode passed depends on whether the SDK level is below 11.
        SharedPreferences sp = getSharedPreferences("appsConfig", Build.VERSION.SDK_INT < 11 ? 0 : 4);
        String address = sp.getString("addr", null);
        int top_id;
        // The message falls back in order: the stored "addr" value when non-empty, then the wx_url
        // string resource formatted with the app name, then the literal text below. getIdentifier
        // returns 0 for a missing resource, which is why top_id is tested against zero.
        if (address == null || address.length() == 0) {
            top_id = getResources().getIdentifier("wx_url", "string", getPackageName());
            if (top_id > 0) {
                address = getResources().getString(top_id, ResourceHelper.getString(this, "app_name"));
            } else {
                address = "我最近正在使用【双开助手】，可以免费在一部手机上同时登录多个帐号（比如微信，QQ等），无需频繁切换，非常方便，你也来试试吧。http://www.app-share.example";
            }
        }
        VersionManager vm = VersionManager.getInstance();
        vm.init(this.context);
        // The share image is cached under the VersionManager base path, so init must run before
        // getBasePath. The file is written from the adv_bg drawable as PNG data only when it is
        // missing, and later launches reuse it.
        String fileName = vm.getBasePath() + "game_res/3rd/icon/share.jpg";
        File file = new File(fileName);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            int resId = getResources().getIdentifier("adv_bg", "drawable", this.context.getPackageName());
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
            FileOutputStream fos = null;
            // Each step has its own try so a failed create or compress still reaches close(). A
            // failed write deletes the file, and the image stream is then attached only if the
            // file exists.
            try {
                file.createNewFile();
                fos = new FileOutputStream(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    file.delete();
                }
                fos.flush();
            } catch (Exception e) {
                file.delete();
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Removing any text extra keeps the image intent a pure image share; the message travels
        // only in the custom Kdescription extra here, while textIntent carries it as EXTRA_TEXT.
        this.imageIntent.removeExtra("android.intent.extra.TEXT");
        this.imageIntent.putExtra("Kdescription", address);
        this.imageIntent.putExtra("self_pkg", this.context.getPackageName());
        top_id = getResources().getIdentifier("ic_share", "string", getPackageName());
        getResources().getString(top_id);
        // The stream is attached only if the file exists, so a failed write leaves the image
        // intent without EXTRA_STREAM. From API 24 a content URI from the ".fileProvider"
        // authority is used, since file URIs sent to other apps are rejected from that level for
        // apps targeting it.
        if (file.exists()) {
            Uri mUri;
            if (Build.VERSION.SDK_INT >= 24) {
                mUri = FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".fileProvider", file);
            } else {
                mUri = Uri.fromFile(file);
            }
            this.imageIntent.putExtra("android.intent.extra.STREAM", mUri);
        }
        this.imageIntent.putExtra("Kdescription", address);
        this.imageIntent.setFlags(268435457);
        // from is the image intent itself, not a copy, so clearing its component below also clears
        // it on imageIntent. No "type" extra was put on it, so getIntExtra falls back to -1.
        Intent from = this.imageIntent;
        int type = from.getIntExtra("type", -1);
        String sPkg = GameUtil.getSharePackage(type);
        if (DEBUG) {
            Log.d(TAG, "origIntent: " + from + ", getType = " + from.getType() + ", type = " + type + ", sPkg = " + sPkg);
        }
        from.getStringExtra("Kdescription");
        if (from.getComponent() != null) {
            from.setComponent(null);
        }
        // The copy constructor carries over the image intent's extras, so textIntent keeps
        // Kdescription and self_pkg; it then becomes text/plain with the message as EXTRA_TEXT and
        // with no stream.
        this.textIntent = new Intent(from);
        this.textIntent.setType("text/plain");
        this.textIntent.putExtra("android.intent.extra.TEXT", address);
        this.textIntent.removeExtra("android.intent.extra.STREAM");
        this.textIntent.setComponent(null);
        this.textIntent.setFlags(453509121);
        Intent modelIntent = new Intent(from.getAction());
        modelIntent.setType(from.getType());
        Intent wxIntent = new Intent(from.getAction());
        wxIntent.setType("*/*");
        wxIntent.setPackage("com.tencent.mm");
        try {
            // The clone manager is set up once per process, guarded by the GameUtil flag; a thrown
            // exception is printed and onCreate still goes on to getUids and the queries.
            if (!GameUtil.isCloneInitialized()) {
                AppCloneManager instance = AppCloneManager.getInstance();
                instance.init((Application) getApplicationContext(), (Application) getApplicationContext());
                instance.setup((Application) getApplicationContext());
                GameUtil.setCloneInitialized(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.itemLayoutId = getLayoutRes("share_app_item");
        // Read after the setup above so that the clone manager has been initialised before it
        // reports its spaces.
        this.uids = AppCloneManager.getInstance().getUids();
        List<List<ShareTarget>> targets = new ArrayList<>();
        ComponentName component;
        // Host-side entries: only the two com.tencent.mm share screens and the
        // com.tencent.mobileqq JumpActivity are kept, and every other result is ignored. All kept
        // entries go into one group with uid -1.
        List<ResolveInfo> resolves = getPackageManager().queryIntentActivities(modelIntent, 131072);
        if (resolves != null) {
            Iterator<ResolveInfo> iterator = resolves.iterator();
            HashMap<String, Integer> priorityMap = new HashMap<>();
            HashMap<String, ComponentName> names = new HashMap<>();
            List<ShareTarget> group = new ArrayList<>();
            int imgInGroup = 0;
            while (iterator.hasNext()) {
                ResolveInfo value = iterator.next();
                if (value != null && "com.tencent.mm".equals(value.activityInfo.packageName) && value.activityInfo.name != null && (value.activityInfo.name.endsWith(".ShareImgUI") || value.activityInfo.name.endsWith(".ShareToTimeLineUI"))) {
                    component = new ComponentName(value.activityInfo.packageName, value.activityInfo.name);
                    ShareTarget target = new ShareTarget(value, -1, value.activityInfo.loadLabel(getPackageManager()));
                    // Friend share goes first, timeline share right after it
                    if (value.activityInfo.name.endsWith(".ShareImgUI")) {
                        group.add(0, target);
                        imgInGroup++;
                    } else if (imgInGroup > 0) {
                        group.add(1, target);
                    } else {
                        group.add(0, target);
                    }
                    // Label overrides come from the wx_friend and wx_circle strings; when the
                    // resource is missing, resId is 0 and the package-manager label stays in use.
                    int resId;
                    if (value.activityInfo.name.endsWith(".ShareImgUI")) {
                        resId = this.context.getResources().getIdentifier("wx_friend", "string", this.context.getPackageName());
                    } else {
                        resId = this.context.getResources().getIdentifier("wx_circle", "string", this.context.getPackageName());
                    }
                    if (resId != 0) {
                        this.labels.put(value.activityInfo.name, this.context.getResources().getString(resId));
                    }
                } else if (value != null && "com.tencent.mobileqq".equals(value.activityInfo.packageName) && value.activityInfo.name != null && value.activityInfo.name.endsWith(".JumpActivity")) {
                    component = new ComponentName(value.activityInfo.packageName, value.activityInfo.name);
                    // QQ entries are appended, so com.tencent.mm screens inserted at the front
                    // later still come before them.
                    group.add(new ShareTarget(value, -1, value.activityInfo.loadLabel(getPackageManager())));
                    int id = this.context.getResources().getIdentifier("qq_friend", "string", this.context.getPackageName());
                    if (id != 0) {
                        this.labels.put(value.activityInfo.name, this.context.getResources().getString(id));
                    }
                }
            }
            // An empty host group is not added at all.
            if (group.size() > 0) {
                targets.add(group);
            }
        }
        // apps is the reference list that decides which clone-space entries are offered; for VIP
        // users the app lists for users 1 through getUserCount are appended. Example: with a user
        // count of 2, the lists for users 1 and 2 are added.
        ArrayList<GaltenorAppInfo> apps = InitialData.getInstance(this).getAppInfos();
        int users = PlatSdk.getUserCount(this);
        boolean isvip = OrderUtil.isVip(this.context);
        if (isvip) {
            for (int i = 1; i < users + 1; i++) {
                apps.addAll(InitialData.getInstance(this).getAppListForUser(-1, i));
            }
        }
        for (Integer uid : this.uids) {
            int ix = uid.intValue();
            // Additional clone spaces are only offered to VIP users
            if (!isvip && ix > 0) {
                continue;
            }
            // Each space is queried twice: modelIntent yields QQ candidates and wxIntent yields
            // the com.tencent.mm share screens. An entry survives only if some GaltenorAppInfo in
            // apps has the same package and the same uid as this space.
            List<ResolveInfo> items = AppCloneManager.getInstance().queryIntentActivities(this, ix, modelIntent);
            List<ShareTarget> qqTargets = new ArrayList<>();
            List<ResolveInfo> wxItems = AppCloneManager.getInstance().queryIntentActivities(this, ix, wxIntent);
            List<ShareTarget> wxTargets = new ArrayList<>();
            // When the image query returns null, this space contributes no group at all, even if
            // wxIntent would have matched.
            if (items != null) {
                Iterator<ResolveInfo> itemIterator = items.iterator();
                while (itemIterator.hasNext()) {
                    ResolveInfo resolveInfo2 = itemIterator.next();
                    int found = 0;
                    for (GaltenorAppInfo app : apps) {
                        if (app != null && resolveInfo2.resolvePackageName.equals(app.getAppPackageName()) && ix == app.getUid() && "com.tencent.mobileqq".equals(resolveInfo2.resolvePackageName) && resolveInfo2.activityInfo.name != null && resolveInfo2.activityInfo.name.endsWith(".JumpActivity")) {
                            found = 1;
                            break;
                        }
                    }
                    // Entries without a match are removed from the returned list through the
                    // iterator; matched ones get a label from the clone manager for this uid.
                    if (found == 0) {
                        itemIterator.remove();
                    } else {
                        CharSequence label = AppCloneManager.getInstance().loadLabel(ix, resolveInfo2);
                        this.labels.put(ix + "/" + resolveInfo2.activityInfo.name, label);
                        qqTargets.add(new ShareTarget(resolveInfo2, ix, label));
                    }
                }
                // When wxItems is null, the QQ targets alone form this space's group; otherwise
                // the ordered share screens come first and the QQ targets follow them.
                if (wxItems != null) {
                    Iterator<ResolveInfo> wxIterator = wxItems.iterator();
                    while (wxIterator.hasNext()) {
                        ResolveInfo resolveInfo = wxIterator.next();
                        int found = 0;
                        for (GaltenorAppInfo app2 : apps) {
                            if (app2 != null && resolveInfo.resolvePackageName.equals(app2.getAppPackageName()) && ix == app2.getUid() && (resolveInfo.activityInfo.name.endsWith(".ShareImgUI") || resolveInfo.activityInfo.name.endsWith(".ShareToTimeLineUI"))) {
                                found = 1;
                                break;
                            }
                        }
                        if (found == 0) {
                            wxIterator.remove();
                        } else {
                            CharSequence label2 = AppCloneManager.getInstance().loadLabel(ix, resolveInfo);
                            this.labels.put(ix + "/" + resolveInfo.activityInfo.name, label2);
                            wxTargets.add(new ShareTarget(resolveInfo, ix, AppCloneManager.getInstance().loadLabel(ix, resolveInfo)));
                        }
                    }
                    HashMap<String, Integer> priorityMap2 = new HashMap<>();
                    List<ShareTarget> wxList = new ArrayList<>();
                    int imgInGroup = 0;
                    // Same front-insertion order as the host group, giving the image screen and
                    // then the timeline; targets without activityInfo are dropped here.
                    for (ShareTarget wxTarget : wxTargets) {
                        if (wxTarget.info.activityInfo != null) {
                            if (wxTarget.info.activityInfo.name.endsWith(".ShareImgUI")) {
                                wxList.add(0, wxTarget);
                                imgInGroup++;
                            } else if (imgInGroup > 0) {
                                wxList.add(1, wxTarget);
                            } else {
                                wxList.add(0, wxTarget);
                            }
                        }
                    }
                    for (ShareTarget shareTarget : qqTargets) {
                        if (shareTarget.info.activityInfo != null) {
                            wxList.add(shareTarget);
                        }
                    }
                    // One group per space is added even when it is empty; ShareAdapter flattens
                    // groups, so an empty one adds no cells.
                    targets.add(wxList);
                } else {
                    targets.add(qqTargets);
                }
            }
        }
        // The adapter always appends a "more" entry, so its count is the number of collected
        // targets plus one.
        this.adapter = new ShareAdapter(this, this.imageIntent, targets);
        if (this.adapter.getCount() == 0) {
            int msgId = getResources().getIdentifier("not_support_share_type", "string", getPackageName());
            if (msgId == 0) {
                msgId = getResources().getIdentifier("no_share_apps", "string", getPackageName());
            }
            if (msgId != 0) {
                Toast.makeText(this, getResources().getString(msgId), Toast.LENGTH_SHORT).show();
            }
            finish();
        } else if (this.adapter == null || this.adapter.getCount() != 1) {
            // With two or more cells, showing is deferred by 100 ms through the handler so the
            // activity window exists before showAtLocation runs.
            this.handler.sendEmptyMessageDelayed(1, 100);
        } else {
            // A single cell can only be the trailing "more" entry, so the system chooser opens at
            // once and the activity closes without a popup.
            this.adapter.launchItem(0);
            finish();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Dropping the pending message keeps showPopup from running after destruction; any
        // exception while dismissing is swallowed.
        this.handler.removeMessages(1);
        try {
            if (this.popupWindow != null && this.popupWindow.isShowing()) {
                this.popupWindow.dismiss();
                this.popupWindow = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Set while the exit animation runs so repeated touches do not restart it; cleared when the
     * animation ends.
     */
    private boolean dismissing = false;

    /**
     * Touches outside the popup reach the activity; for action code 0, with no exit already
     * running and the popup showing, the content slides out with bottom_ok_in's counterpart
     * bottom_ok_out before the popup closes.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int curAction = event.getAction() & 255;
        if (curAction == 0 && !this.dismissing && this.popupWindow != null && this.popupWindow.isShowing() && !isFinishing()) {
            this.dismissing = true;
            int id = getResources().getIdentifier("bottom_ok_out", "anim", this.context.getPackageName());
            Animation ani = AnimationUtils.loadAnimation(this.context, id);
            ani.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                // Dismissing triggers the popup's dismiss listener, which finishes the activity,
                // so a tap outside the sheet closes the whole screen after the animation. The
                // checks skip dismiss if the popup is already gone or the activity is finishing.
                public void onAnimationEnd(Animation animation) {
                    if (!(SharePreferredActivity.this.popupWindow == null || !SharePreferredActivity.this.popupWindow.isShowing() || SharePreferredActivity.this.isFinishing())) {
                        SharePreferredActivity.this.popupWindow.dismiss();
                    }
                    SharePreferredActivity.this.popupWindow = null;
                    SharePreferredActivity.this.dismissing = false;
                }
            });
            this.contentView.startAnimation(ani);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Runs from the handler: builds the popup around the inflated layout, binds the shared adapter
     * to its grid, and shows it anchored to share_center_main_top with the bottom_ok_in animation.
     */
    private void showPopup() {
        int id = getResources().getIdentifier("ly_share_center", "layout", getPackageName());
        this.contentView = LayoutInflater.from(this).inflate(id, null, false);
        this.contentView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        this.contentView.measure(0, 0);
        // The popup spans the full width and takes its height from its content; the focusable flag
        // passed here is switched off again below.
        this.popupWindow = new PopupWindow(this.contentView, -1, -2, true);
        int _id = getResources().getIdentifier("share_center_title", "id", getPackageName());
        TextView textView = (TextView) this.contentView.findViewById(_id);
        int _strId = getResources().getIdentifier("ic_share", "string", getPackageName());
        if (_strId != 0) {
            textView.setText(getResources().getString(_strId));
        }
        _id = getResources().getIdentifier("gv_share_center", "id", getPackageName());
        this.gridView = (GridView) this.contentView.findViewById(_id);
        this.gridView.setAdapter(this.adapter);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        this.popupWindow.setFocusable(false);
        this.popupWindow.setOutsideTouchable(false);
        int topId = getResources().getIdentifier("top", "id", getPackageName());
        // Any dismissal ends the activity, so the screen never stays open without its sheet.
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                Log.d(SharePreferredActivity.TAG, "onDismiss");
                if (!SharePreferredActivity.this.isFinishing()) {
                    SharePreferredActivity.this.finish();
                }
            }
        });
        // The isShowing check prevents a second show when a retried message arrives after an
        // earlier show succeeded.
        if (this.popupWindow != null && !this.popupWindow.isShowing()) {
            View shareCenterRoot = findViewById(getResources().getIdentifier("share_center_root", "id", getPackageName()));
            try {
                View mRootView = findViewById(getResources().getIdentifier("share_center_main_top", "id", getPackageName()));
                this.popupWindow.showAtLocation(mRootView, 80, 0, 0);
                int animId = getResources().getIdentifier("bottom_ok_in", "anim", this.context.getPackageName());
                this.contentView.startAnimation(AnimationUtils.loadAnimation(this.context, animId));
            } catch (Exception e) {
                // Window may not be attached yet; retry shortly
                if (!isFinishing()) {
                    this.handler.sendEmptyMessageDelayed(1, 200);
                }
            }
        }
    }

    /**
     * Cells register this activity as their click listener; the ViewHolder2 tag supplies the
     * position, and the activity finishes whether or not a launch happened.
     */
    public void onClick(View view) {
        Tracker.onClick(view);
        ViewHolder2 holder = (ViewHolder2) view.getTag();
        if (holder != null) {
            this.adapter.launchItem(holder.position);
        }
        finish();
    }

    /**
     * which is passed straight to launchItem as an adapter position.
     */
    public void onClick(DialogInterface dialog, int which) {
        Tracker.onClick(dialog, which);
        this.adapter.launchItem(which);
        finish();
    }

    public void onCancel(DialogInterface dialog) {
        finish();
    }

    public int getIdRes(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    public int getLayoutRes(String name) {
        return getResources().getIdentifier(name, "layout", getPackageName());
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Holds the cell views found once at inflation plus the position the cell was built for;
     * getView reuses a cell only when that position matches.
     */
    private class ViewHolder2 {
        LinearLayout root;
        ImageView appIcon;
        ImageView notInstallView;
        ImageView newIconView;
        ImageView deleteMark;
        ImageView shortcutMark;
        ImageView downloadIcon;
        TextView appName;
        ImageView frontIcon;
        ImageView uidIcon;
        int position;

        private ViewHolder2() {
        }
    }

    /**
     * One share destination: uid -1 for host entries and the "more" entry, or the clone-space id
     * otherwise. getView fills icon lazily and reuses it afterwards.
     */
    private final class ShareTarget {
        Drawable icon;
        ResolveInfo info;
        CharSequence label;
        int uid;

        ShareTarget(ResolveInfo resolveInfo, int uid, CharSequence label) {
            this.info = resolveInfo;
            this.uid = uid;
            this.label = label;
        }
    }

    /**
     * Cells follow the order in which onCreate added groups (host group, then one per space),
     * ending with the "more" entry; launchItem treats the last position as that entry.
     */
    private final class ShareAdapter extends BaseAdapter {
        private final Intent baseIntent;
        private final LayoutInflater inflater;
        private List<ShareTarget> items;

        /**
         * Null inner groups are skipped, and targets keep their order within each group.
         */
        public ShareAdapter(Context context, Intent baseIntent, List<List<ShareTarget>> targets) {
            this.baseIntent = baseIntent;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (targets != null) {
                this.items = new ArrayList();
                int len = targets.size();
                for (int i = 0; i < len; i++) {
                    List<ShareTarget> target = targets.get(i);
                    if (target != null) {
                        for (ShareTarget st : target) {
                            this.items.add(st);
                        }
                    }
                }
            }
            // Trailing "more" entry opens the system chooser
            ResolveInfo info = new ResolveInfo();
            // The synthetic ResolveInfo has an empty ActivityInfo whose name and applicationInfo
            // are null, which is why launchItem never builds a component for the last position.
            // Its label stays the literal when the "more" string resource is missing.
            info.activityInfo = new ActivityInfo();
            ShareTarget target2 = new ShareTarget(info, -1, "更多");
            int _strId = SharePreferredActivity.this.context.getResources().getIdentifier("more", "string", SharePreferredActivity.this.context.getPackageName());
            if (_strId != 0) {
                target2.label = SharePreferredActivity.this.context.getResources().getString(_strId);
            }
            int drawableId = SharePreferredActivity.this.context.getResources().getIdentifier("more", "drawable", SharePreferredActivity.this.context.getPackageName());
            if (drawableId != 0) {
                target2.icon = SharePreferredActivity.this.context.getResources().getDrawable(drawableId);
            }
            this.items.add(target2);
        }

        public int getCount() {
            return this.items != null ? this.items.size() : 0;
        }

        /**
         * Returns the boxed position, not the ShareTarget; all callers here work with positions.
         */
        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * A recycled cell is reused only when its tagged holder was built for the same position;
         * otherwise a new cell is inflated. Example: a cell built for position 2 offered for
         * position 5 is set aside and a fresh one is inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean needCreate = false;
            ViewHolder2 holder = null;
            if (convertView != null) {
                holder = (ViewHolder2) convertView.getTag();
                if (holder != null && holder.position != position) {
                    needCreate = true;
                }
            }
            View v;
            if (convertView == null || needCreate) {
                v = this.inflater.inflate(SharePreferredActivity.this.itemLayoutId, parent, false);
                Versioning.setBackgroundDrawable(v.getContext().getResources().getIdentifier("dr_light_bg", "drawable", v.getContext().getPackageName()), v, v.getContext());
                holder = new ViewHolder2();
                holder.root = (LinearLayout) v.findViewById(SharePreferredActivity.this.context.getResources().getIdentifier("share_root", "id", SharePreferredActivity.this.context.getPackageName()));
                holder.appName = (TextView) v.findViewById(SharePreferredActivity.this.context.getResources().getIdentifier("share_item_app_name", "id", SharePreferredActivity.this.context.getPackageName()));
                holder.appIcon = (ImageView) v.findViewById(SharePreferredActivity.this.context.getResources().getIdentifier("share_item_app_icon", "id", SharePreferredActivity.this.context.getPackageName()));
                holder.deleteMark = (ImageView) v.findViewById(SharePreferredActivity.this.context.getResources().getIdentifier("share_delete_markView", "id", SharePreferredActivity.this.context.getPackageName()));
                holder.shortcutMark = (ImageView) v.findViewById(SharePreferredActivity.this.context.getResources().getIdentifier("share_shortcut_markView", "id", SharePreferredActivity.this.context.getPackageName()));
                holder.notInstallView = (ImageView) v.findViewById(SharePreferredActivity.this.context.getResources().getIdentifier("share_app_not_install", "id", SharePreferredActivity.this.context.getPackageName()));
                holder.newIconView = (ImageView) v.findViewById(SharePreferredActivity.this.context.getResources().getIdentifier("share_app_new_icon", "id", SharePreferredActivity.this.context.getPackageName()));
                holder.downloadIcon = (ImageView) v.findViewById(SharePreferredActivity.this.context.getResources().getIdentifier("share_app_download_icon", "id", SharePreferredActivity.this.context.getPackageName()));
                holder.frontIcon = (ImageView) v.findViewById(SharePreferredActivity.this.context.getResources().getIdentifier("share_item_front", "id", SharePreferredActivity.this.context.getPackageName()));
                int _strId = SharePreferredActivity.this.context.getResources().getIdentifier("icon_front", "drawable", SharePreferredActivity.this.context.getPackageName());
                if (_strId != 0) {
                    holder.frontIcon.setImageDrawable(SharePreferredActivity.this.context.getResources().getDrawable(_strId));
                }
                _strId = SharePreferredActivity.this.context.getResources().getIdentifier("item_uid", "id", SharePreferredActivity.this.context.getPackageName());
                if (_strId != 0) {
                    holder.uidIcon = (ImageView) v.findViewById(_strId);
                }
                holder.position = position;
                v.setTag(holder);
            } else {
                v = convertView;
            }
            LinearLayout appCategoryRootItem = holder.root;
            TextView nameView = holder.appName;
            ImageView iconView = holder.appIcon;
            ImageView deleteView = holder.deleteMark;
            ImageView shortcut = holder.shortcutMark;
            ImageView uid = holder.frontIcon;
            appCategoryRootItem.setClickable(true);
            appCategoryRootItem.setLongClickable(true);
            // Clone entries show the front marker; host entries and the "more" entry hide it.
            ShareTarget target = this.items.get(position);
            if (target.uid < 0) {
                uid.setVisibility(View.GONE);
            } else {
                uid.setVisibility(View.VISIBLE);
            }
            int _strId = SharePreferredActivity.this.context.getResources().getIdentifier("app_category_item_selector", "drawable", SharePreferredActivity.this.context.getPackageName());
            iconView.setImageDrawable(SharePreferredActivity.this.context.getResources().getDrawable(_strId));
            int drawableId = SharePreferredActivity.this.context.getResources().getIdentifier("app_operate_selector", "drawable", SharePreferredActivity.this.context.getPackageName());
            deleteView.setImageDrawable(SharePreferredActivity.this.context.getResources().getDrawable(drawableId));
            shortcut.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Tracker.onClick(v);
                }
            });
            shortcut.setImageDrawable(SharePreferredActivity.this.context.getResources().getDrawable(drawableId));
            // These lookups use the same ids as the holder fields, so they resolve to the same
            // views within v.
            TextView labelView = (TextView) v.findViewById(SharePreferredActivity.this.getIdRes("share_item_app_name"));
            ImageView iconView2 = (ImageView) v.findViewById(SharePreferredActivity.this.getIdRes("share_item_app_icon"));
            View buttonView = v.findViewById(SharePreferredActivity.this.getIdRes("share_root"));
            buttonView.setClickable(true);
            buttonView.setLongClickable(false);
            buttonView.setOnClickListener(SharePreferredActivity.this);
            labelView.setVisibility(View.VISIBLE);
            iconView2.setVisibility(View.VISIBLE);
            drawableId = SharePreferredActivity.this.context.getResources().getIdentifier("app_text_color", "color", SharePreferredActivity.this.context.getPackageName());
            labelView.setTextColor(SharePreferredActivity.this.context.getResources().getColor(drawableId));
            // Clone entries keep their clone-manager label; host entries prefer the override in
            // labels and fall back to the package-manager label. The "more" entry has a null
            // activity name, finds no override, and shows its own label.
            if (target.uid >= 0) {
                labelView.setText(target.label);
            } else if (SharePreferredActivity.this.labels.get(target.info.activityInfo.name) != null) {
                labelView.setText(SharePreferredActivity.this.labels.get(target.info.activityInfo.name));
            } else {
                labelView.setText(target.label);
            }
            // Icons are loaded once and cached on the ShareTarget; the "more" entry already has
            // its drawable when that resource exists.
            if (target.icon == null) {
                if (target.uid < 0) {
                    target.icon = target.info.loadIcon(SharePreferredActivity.this.context.getPackageManager());
                } else {
                    target.icon = AppCloneManager.getInstance().loadIcon(target.uid, target.info);
                }
            }
            BitmapDrawable mFloatingBitmap = target.icon instanceof BitmapDrawable ? (BitmapDrawable) target.icon : null;
            // The icon is converted to a bitmap and passed through processIcon with its uid before
            // it is shown.
            Bitmap bitmap = GameUtil.drawableToBitmap(target.icon);
            GameUtil.processIcon(bitmap, target.uid, SharePreferredActivity.this.context);
            // The numbered badge appears only for clone entries of VIP users whose cell has a
            // uidIcon view; its number is uid + 1, so space 0 shows 1 and space 2 shows 3.
            if (target.uid < 0 || holder.uidIcon == null) {
                if (holder.uidIcon != null) {
                    holder.uidIcon.setVisibility(8);
                }
            } else if (OrderUtil.isVip(SharePreferredActivity.this.context)) {
                Bitmap weakBitmap = GameUtil.createUidBadge(bitmap, target.uid + 1, SharePreferredActivity.this.context);
                BitmapDrawable uidDrawable = new BitmapDrawable(weakBitmap);
                if (Build.VERSION.SDK_INT >= 16) {
                    holder.uidIcon.setBackground(uidDrawable);
                } else {
                    holder.uidIcon.setBackgroundDrawable(uidDrawable);
                }
                holder.uidIcon.setVisibility(0);
            } else {
                holder.uidIcon.setVisibility(8);
            }
            // The processed bitmap becomes the icon view's background.
            BitmapDrawable weakDrawable = new BitmapDrawable(bitmap);
            if (Build.VERSION.SDK_INT >= 16) {
                iconView.setBackground(weakDrawable);
            } else {
                iconView.setBackgroundDrawable(weakDrawable);
            }
            // iconView2 is the same view as iconView, so clearing its image removes the selector
            // drawable set above and leaves only the background icon.
            iconView2.setImageDrawable(null);
            return v;
        }

        /**
         * Returns -1 when items is null, 0 for host entries and the "more" entry, and the clone
         * manager's result for clone entries.
         */
        public int launchItem(int position) {
            if (this.items == null) {
                return -1;
            }
            ShareTarget nt = this.items.get(position);
            // The copy takes imageIntent as it stands now, including any component left by an
            // earlier launch; it is started only for host entries whose activity name is null.
            Intent intent = new Intent(this.baseIntent);
            ActivityInfo ai = nt.info.activityInfo;
            if (position < this.items.size() - 1) {
                ComponentName cn = new ComponentName(ai.applicationInfo.packageName, ai.name);
                intent.setComponent(cn);
            }
            if (SharePreferredActivity.DEBUG) {
                Log.d(SharePreferredActivity.TAG, "new intent: " + intent);
            }
            // Host entries: the timeline screen gets the image intent and other named screens get
            // the text intent, each with an explicit component.
            if (nt.uid < 0) {
                if (position < this.items.size() - 1) {
                    if (ai != null && ai.name != null && ai.name.endsWith(".ShareToTimeLineUI")) {
                        SharePreferredActivity.this.imageIntent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
                        SharePreferredActivity.this.context.startActivity(SharePreferredActivity.this.imageIntent);
                    } else if (ai == null || ai.name == null) {
                        SharePreferredActivity.this.context.startActivity(intent);
                    } else {
                        SharePreferredActivity.this.textIntent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
                        SharePreferredActivity.this.context.startActivity(SharePreferredActivity.this.textIntent);
                    }
                } else {
                    // "more" entry: any component on the text intent is cleared and the intent is
                    // wrapped in a chooser titled with ic_share; a failure to start is ignored.
                    int _strId = SharePreferredActivity.this.context.getResources().getIdentifier("ic_share", "string", SharePreferredActivity.this.context.getPackageName());
                    String str = SharePreferredActivity.this.context.getResources().getString(_strId);
                    SharePreferredActivity.this.textIntent.setComponent(null);
                    try {
                        SharePreferredActivity.this.context.startActivity(Intent.createChooser(SharePreferredActivity.this.textIntent, str));
                    } catch (Exception e) {
                    }
                }
                return 0;
            } else if (ai == null || ai.name == null || !ai.name.endsWith(".ShareToTimeLineUI")) {
                SharePreferredActivity.this.textIntent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
                if (Build.VERSION.SDK_INT >= 14) {
                    try {
                        // setAllowFds is called reflectively with false; if the call fails, the
                        // exception is printed and the launch still proceeds.
                        Intent.class.getDeclaredMethod("setAllowFds", new Class[]{Boolean.TYPE}).invoke(SharePreferredActivity.this.textIntent, new Object[]{Boolean.valueOf(false)});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return AppCloneManager.getInstance().startActivity(nt.uid, SharePreferredActivity.this.textIntent);
            } else {
                SharePreferredActivity.this.imageIntent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
                if (Build.VERSION.SDK_INT >= 14) {
                    try {
                        Intent.class.getDeclaredMethod("setAllowFds", new Class[]{Boolean.TYPE}).invoke(SharePreferredActivity.this.imageIntent, new Object[]{Boolean.valueOf(false)});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return AppCloneManager.getInstance().startActivity(nt.uid, SharePreferredActivity.this.imageIntent);
            }
        }
    }
}
