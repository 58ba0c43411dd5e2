/*
 * Runs the share chooser. It takes an incoming send intent and finds the activities that can
 * handle it under each virtual uid the clone manager reports. It keeps only those backed by an app
 * in InitialData's lists, or only the package that the "type" extra selects. It then shows them in
 * a grid inside a bottom popup. onCreate builds the per-uid lists and hands them to ShareAdapter,
 * which flattens them. A message to the handler opens the popup after a delay. A tap on a grid
 * item reaches onClick(View), which starts the chosen activity under its uid through
 * AppCloneManager. Any dismissal of the popup finishes the activity.
 */
package com.galtenor.kxqp;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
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
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.gs.util.DensityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * The activity is its own click listener: getView registers it on every grid item root, so item
 * taps land in onClick(View).
 */
public class ShareCenterActivity extends Activity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, View.OnClickListener {

    private static String TAG = "ShareCenterActivity";
    private static boolean DEBUG = true;
    private Context appContext;
    private PopupWindow popupWindow;
    private View rootView;
    /**
     * Replaced in onCreate by the clone manager's uid list. Each entry is a virtual uid, and each
     * uid contributes at most one list of share targets.
     */
    List<Integer> uidList = new ArrayList<>();
    private GridView gridView;
    private ShareAdapter adapter;
    /**
     * Resolved by name at runtime; getIdentifier yields 0 when the layout does not exist.
     */
    public int itemLayoutId;
    /**
     * Stays null unless a kept target matches the package chosen by the "type" extra; when set, it
     * fills the popup title.
     */
    String targetAppName;

    /**
     * When this extra is non-empty, launchItem never swaps in the generated image intent for the
     * timeline target.
     */
    private String selectShow = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity. Message
     * 1 is sent once 100 ms after onCreate, and again from showPopup's retry path.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:{
                    showPopup();
                };break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;

        // Layouts and ids are found by name, so a missing resource gives 0 rather than a compile
        // error.
        int topLayout = getResources().getIdentifier("share_center_main", "layout", getPackageName());

        setContentView(topLayout);

        Intent origIntent = getIntent();
        // A missing "type" extra gives -1. GameUtil.getSharePackage turns it into a package name
        // or null, and null means no single target package.
        int type = origIntent.getIntExtra("type", -1);
        selectShow = origIntent.getStringExtra("selectShow");
        String sPkg = GameUtil.getSharePackage(type);
        if (DEBUG)Log.d(TAG, "origIntent: " + origIntent + ", getType = " + origIntent.getType() + ", type = " + type + ", sPkg = " + sPkg);
        // This intent carries only the incoming action and MIME type and is used only to query
        // resolvers. The launch later copies the full original intent, extras included.
        Intent sendIntent = new Intent(origIntent.getAction());
        sendIntent.setType(origIntent.getType());
        // A second query uses a wildcard type limited to com.tencent.mm, so that package's
        // activities are found whatever the incoming MIME type is.
        Intent wechatIntent = new Intent(origIntent.getAction());
        wechatIntent.setType("*/*");
        wechatIntent.setPackage("com.tencent.mm");
        // The clone engine is set up at most once per process, guarded by the GameUtil flag. A
        // failure is only printed, and the queries below still run.
        try{
            if (!GameUtil.isCloneInitialized()) {
                AppCloneManager acm = AppCloneManager.getInstance();
                acm.init((Application) this.getApplicationContext(), (Application) this.getApplicationContext());
                acm.setup((Application) this.getApplicationContext());
                GameUtil.setCloneInitialized(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        itemLayoutId = getLayoutRes("share_app_item");
        uidList = AppCloneManager.getInstance().getUids();
        //查询所有的App
        List<List<DisplayResolveInfo>> allAppLists = new ArrayList<List<DisplayResolveInfo>>();
        //获取所有的玩的App
        ArrayList<GaltenorAppInfo> notCloneApp = InitialData.getInstance(ShareCenterActivity.this).getAppInfos();
        int platSdk = PlatSdk.getCloneCount(this);
        boolean support = OrderUtil.isCloneSupported(appContext);
        if (support) {
            for (int j = 1; j < (platSdk + 1); j++) {
                ArrayList<GaltenorAppInfo> clonedApps = InitialData.getInstance(ShareCenterActivity.this).getCloneAppList(-1, j);
                notCloneApp.addAll(clonedApps);
            }
        }
        for (Integer id : uidList) {
            int vuid = id;

            //检查是否支持多开
            if (!support && vuid > 0) {
                // Without clone support, only uids of 0 and below are queried.
                continue;
            }

            List<ResolveInfo> available = AppCloneManager.getInstance().queryIntentActivities(this, vuid, sendIntent);
            List<ResolveInfo> wechatAvailable = AppCloneManager.getInstance().queryIntentActivities(this, vuid, wechatIntent);
            List<DisplayResolveInfo> shareAppList = new ArrayList<DisplayResolveInfo>();
            List<DisplayResolveInfo> wechatShareApppList = new ArrayList<DisplayResolveInfo>();
            if (available != null) {
                for (Iterator<ResolveInfo> resListit = available.iterator(); resListit.hasNext(); ) {

                    ResolveInfo resolveInfo = resListit.next();

                    // An entry survives only if a whitelist item matches both its package and its
                    // uid and passes the package rule. With no chosen package, only packages whose
                    // clone id is below 0 are kept. With a chosen package, only that package is
                    // kept, and never com.tencent.mm, which the second query handles.
                    boolean delete = true;
                    for (GaltenorAppInfo appInfo : notCloneApp) {
                        int cid = appInfo != null ? GameUtil.getCloneId(appInfo.getAppPackageName()) : -1;
                        if (appInfo != null && resolveInfo.resolvePackageName.equals(appInfo.getAppPackageName()) && vuid == appInfo.getUid()) {
                            if ((sPkg == null && cid < 0) || (sPkg != null && sPkg.equals(resolveInfo.resolvePackageName) && !sPkg.equals("com.tencent.mm"))) {

                                // The first match names the target with a suffix looked up from a
                                // string resource. For uid 1 the resource is "mate2", and for uid
                                // 0 it is "mate". The suffix is added only when appInfo.cid is 0
                                // and the resource exists. A later match replaces the name with
                                // the bare app name.
                                if (targetAppName == null && sPkg != null && sPkg.equals(resolveInfo.resolvePackageName)) {
                                    String name = "mate" + ((appInfo.getUid() > 0 ? (appInfo.getUid() + 1) : ""));
                                    int id1 = getResources().getIdentifier(name, "string", ShareCenterActivity.this.getPackageName());

                                    boolean isSystem = appInfo.cid == 0;
                                    String mateName = "";
                                    if (isSystem && id1 != 0) {
                                        mateName = appContext.getResources().getString(id1);
                                    }
                                    targetAppName = appInfo.getAppName() + mateName;
                                } else if (sPkg != null && sPkg.equals(resolveInfo.resolvePackageName)) {
                                    targetAppName = appInfo.getAppName();
                                }

                                delete = false;
                                break;
                            }
                        }

                    }
                    // Removing from the queried list is incidental; shareAppList is what is
                    // carried forward.
                    if (delete) {
                        resListit.remove();
                    } else {
                        // Labels are loaded under the entry's own uid, so the same package can
                        // show a different label in each space.
                        CharSequence displayName = AppCloneManager.getInstance().loadLabel(vuid, resolveInfo);
                        shareAppList.add(new DisplayResolveInfo(resolveInfo, vuid, displayName));
                    }

                }

                // This branch runs only when the chosen package is com.tencent.mm. Because the
                // first loop's rule rejects that package, shareAppList is empty here and is
                // rebuilt from the second query alone. Both branches sit inside the null check on
                // the first query.
                if (wechatAvailable != null && sPkg != null && sPkg.equals("com.tencent.mm")) {

                    for (Iterator<ResolveInfo> resListit = wechatAvailable.iterator(); resListit.hasNext(); ) {
                        ResolveInfo resolveInfo = resListit.next();
                        boolean delete = true;
                        // Unlike the first loop, this whitelist check compares only the package,
                        // not the uid.
                        for (GaltenorAppInfo appInfo : notCloneApp) {
                            if (appInfo != null && resolveInfo.resolvePackageName.equals(appInfo.getAppPackageName())) {
                                delete = false;
                                break;
                            }
                        }
                        if (delete) {
                            resListit.remove();
                        } else {
                            AppCloneManager.getInstance().loadLabel(vuid, resolveInfo);
                            wechatShareApppList.add(new DisplayResolveInfo(resolveInfo, vuid, AppCloneManager.getInstance().loadLabel(vuid, resolveInfo)));
                        }

                    }


                    Map<String, DisplayResolveInfo> shareAppMap = new HashMap<String, DisplayResolveInfo>();
                    List<DisplayResolveInfo> cloneShareAppList = new ArrayList<DisplayResolveInfo>();

                    for (DisplayResolveInfo appInfo : shareAppList) {
                        if (appInfo.resolveInfo.activityInfo != null) {

                            cloneShareAppList.add(appInfo);
                        }
                    }

                    // Each .ShareImgUI entry is inserted at the front. Other entries go to index 1
                    // once a .ShareImgUI has been seen, and to index 0 otherwise. Example: A,
                    // B(.ShareImgUI), C gives [A], then [B, A], then [B, C, A].
                    int wechatShareImgPos = 0;
                    for (DisplayResolveInfo resolveInfos : wechatShareApppList) {

                        if (resolveInfos.resolveInfo.activityInfo != null) {

                            if (resolveInfos.resolveInfo.activityInfo.name.endsWith(".ShareImgUI")) {
                                cloneShareAppList.add(0, resolveInfos);
                                wechatShareImgPos++;
                            } else {

                                if (wechatShareImgPos > 0) {
                                    cloneShareAppList.add(1, resolveInfos);
                                } else {
                                    cloneShareAppList.add(0, resolveInfos);
                                }
                            }
                        }
                    }

                    shareAppList = cloneShareAppList;
                }

                // A list is added even when it is empty; the adapter flattens all lists anyway.
                allAppLists.add(shareAppList);
            }
        }

        // Without the extra, the default of 2 removes nothing. A value of 0 drops the
        // ShareToTimeLineUI activity, and 1 drops the ShareImgUI activity.
        int friend = getIntent().getIntExtra("friend", 2);
        for (ListIterator<List<DisplayResolveInfo>> allit = allAppLists.listIterator(); allit.hasNext(); ) {
            List<DisplayResolveInfo> appList = allit.next();
            for (ListIterator<DisplayResolveInfo> it = appList.listIterator(); it.hasNext(); ) {
                DisplayResolveInfo dl = it.next();
                if (friend == 0 && dl.resolveInfo.activityInfo.name.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                    it.remove();
                } else if (friend == 1 && dl.resolveInfo.activityInfo.name.equals("com.tencent.mm.ui.tools.ShareImgUI")) {
                    it.remove();
                }
            }
        }
        adapter = new ShareAdapter(this, origIntent, allAppLists);

        // With no targets, no popup is built. The first string resource that exists is shown as a
        // toast, and the activity finishes.
        if (adapter.getCount() == 0) {
            int name = getResources().getIdentifier("not_support_share_type", "string", getPackageName());
            if (name == 0) {
                name = getResources().getIdentifier("no_share_apps", "string", getPackageName());
            }
            if (name != 0) {
                Toast.makeText(this, getResources().getString(name), Toast.LENGTH_SHORT).show();
            }
            finish();
        } else if (adapter.getCount() == 1 && sPkg != null && GameUtil.getCloneId(sPkg) >= 0) {
            adapter.launchItem(0);
            finish();
        } else {
            // The popup is deferred to the handler so it opens after onCreate returns; showPopup
            // schedules its own retries.
            handler.sendEmptyMessageDelayed(1, 100L);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {

        // Masking strips the pointer-index bits, so a down event from any first pointer matches
        // ACTION_DOWN.
        switch (paramMotionEvent.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                // A down event that reaches the activity while the popup shows plays the exit
                // animation and dismisses only when it ends. The dismiss listener then finishes
                // the activity.
                if (popupWindow != null && popupWindow.isShowing()) {

                    if( isFinishing() == false ) {
                        int popup_anim_out = getResources().getIdentifier("bottom_ok_out", "anim", appContext.getPackageName());
                        Animation animation = AnimationUtils.loadAnimation(appContext, popup_anim_out);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // State is checked again because the popup or the activity may
                                // have closed while the animation ran.
                                if (popupWindow != null && popupWindow.isShowing() && isFinishing() == false) {
                                    popupWindow.dismiss();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        rootView.startAnimation(animation);
                    }
                }
                break;
            }

            default: {
                break;
            }

        }
        // The event is always passed on, so this handler never consumes touches.
        return super.onTouchEvent(paramMotionEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Tracker sees every touch before normal dispatch, including touches later consumed by the
        // popup or the grid.
        Tracker.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * 初始化popwindow
     */
    private void showPopup() {

        int topRoot = getResources().getIdentifier("ly_share_center","layout",getPackageName());
        
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated without a parent. measure(0, 0) measures with unspecified specs before the view
        // is attached.
        rootView = layoutInflater.inflate(topRoot, null, false);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        rootView.measure(0,0);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. The focusable flag passed here
        // is reset to false below.
        this.popupWindow = new PopupWindow(rootView, -1, -2, true);
        int titleId = getResources().getIdentifier("share_center_title","id",getPackageName());
        TextView textView = (TextView) rootView.findViewById(titleId);
        // The title changes only when a target name exists and the "share_to" string exists; the
        // string serves as a format with the name as its single argument.
        if (targetAppName != null) {
            int id = getResources().getIdentifier("share_to", "string", getPackageName());
            if (id != 0) {
                textView.setText(String.format(getResources().getString(id), targetAppName));
            }
        }
        int gvId = getResources().getIdentifier("gv_share_center","id",getPackageName());
        gridView = (GridView) rootView.findViewById(gvId);
        // The grid uses the adapter already built in onCreate, so the grid's positions match the
        // adapter's flattened item list.
        gridView.setAdapter(adapter);

        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.popupWindow.setFocusable(false);
        this.popupWindow.setOutsideTouchable(false);
        int top_id = getResources().getIdentifier("top", "id", getPackageName());
        // Every dismissal finishes the activity, whether it comes from the touch animation or from
        // elsewhere.
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.d(TAG, "onDismiss");

                finish();
            }
        });
        // showAtLocation throws while the activity window has no token yet. The catch retries
        // through message 1 after 200 ms while the window has no token and the activity is not
        // finishing.
        if (this.popupWindow != null && !this.popupWindow.isShowing()) {
            View rootLayout = findViewById(getResources().getIdentifier("share_center_root", "id", getPackageName()));
            try {
                int rootLayoutId = getResources().getIdentifier("share_center_main_top", "id", getPackageName());
                View view = findViewById(rootLayoutId);
                // Anchored to the share_center_main_top view at the bottom of the screen with no
                // offset. The enter animation starts only after the show succeeds.
                popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

                int popup_anim_in = getResources().getIdentifier("bottom_ok_in", "anim", appContext.getPackageName());
                Animation animation = AnimationUtils.loadAnimation(appContext, popup_anim_in);
                rootView.startAnimation(animation);
            } catch (Exception e) {
                if (!isFinishing() && getWindow().getDecorView().getWindowToken() == null) {
                    handler.sendEmptyMessageDelayed(1, 200L);
                }
            }
        }
    }


    /**
     * Concatenates the per-uid lists in uid order into a single list. Grid positions index that
     * list directly, and launchItem uses the same indices.
     */
    private final class ShareAdapter extends BaseAdapter {
        private List<DisplayResolveInfo> items;
        private final LayoutInflater inflater;
        private final Intent launchIntent;

        public ShareAdapter(Context context, Intent launchIntent, List<List<DisplayResolveInfo>> appLists) {
            this.launchIntent = launchIntent;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null input leaves items null, so getCount reports 0 and launchItem returns -1.
            if (appLists != null) {
                items = new ArrayList<DisplayResolveInfo>();
                for (int j = 0, size = appLists.size(); j < size; j++) {
                    List<DisplayResolveInfo> appList = appLists.get(j);
                    if (appList != null) {
                        for (DisplayResolveInfo dInfo : appList) {
                            items.add(dInfo);
                        }
                    }
                }
            }
        }
        /**
         * Returns -1 when there are no items; otherwise it returns what the clone manager's
         * startActivity returns. The index must be within range, or items.get throws.
         */
        public int launchItem(int i) {
            if (items == null) {
                return -1;
            }
            final DisplayResolveInfo item = items.get(i);
            ActivityInfo activityInfo = item.resolveInfo.activityInfo;
            Intent launchNewIntent;

            // Only a ShareToTimeLineUI target, a "self_pkg" extra containing this app's package
            // and an empty selectShow get the rebuilt image intent. Every other case launches a
            // copy of the original intent with its extras.
            String selfPkg = launchIntent.getStringExtra("self_pkg");
            if (activityInfo.name.endsWith(".ShareToTimeLineUI")
                    && selfPkg != null && selfPkg.contains(appContext.getPackageName())
                    && TextUtils.isEmpty(selectShow)) {
                launchNewIntent = new Intent(buildShareIntent(launchIntent));
            } else {
                launchNewIntent = new Intent(launchIntent);
            }

            // The explicit component sends the intent straight to the chosen activity and bypasses
            // resolution.
            launchNewIntent.setComponent(new ComponentName(
                    activityInfo.applicationInfo.packageName, activityInfo.name));
            // FORWARD_RESULT passes any result to this activity's caller. These flags are added
            // after buildShareIntent sets its flags, so both sets apply.
            launchNewIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
                    | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

            //Android4.x需要加以下处理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Intent.setAllowFds is called through reflection because it is not public. Any
                // failure is only logged, and the launch goes ahead.
                try {
                    Method method = Intent.class.getDeclaredMethod("setAllowFds", boolean.class);
                    method.invoke(launchNewIntent, false);
                } catch (Exception e) {
                    Log.d(TAG, "launchIntent e:" + e);
                }
            }
            if (DEBUG) Log.d(TAG, "new intent: " + launchNewIntent);
            // The activity starts under the item's virtual uid, not under this process's own user.
            return AppCloneManager.getInstance().startActivity(item.uid, launchNewIntent);
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        /**
         * Returns the position itself, not the DisplayResolveInfo, so callers must read items
         * through launchItem or the holder.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            String pkg = appContext.getPackageName();

            boolean needBuild = false;
            if (convertView != null) {
                ViewHolder2 holder2 = (ViewHolder2) convertView.getTag();
                // A recycled view is rebuilt when its holder was made for another position, which
                // keeps each holder tied to a single position.
                if (holder2 != null && holder2.position != position) {
                    needBuild = true;
                }
            }

            DisplayResolveInfo info = items.get(position);

            View view;
            ViewHolder2 holder2;
            if (convertView == null || needBuild) {
                view = inflater.inflate(itemLayoutId, parent, false);
                Context context = view.getContext();
                int bgId = context.getResources().getIdentifier("dr_light_bg","drawable",context.getPackageName());
                Versioning.setBackgroundDrawable(bgId,view,view.getContext());
                holder2 = new ViewHolder2();
                holder2.rootLayout = (LinearLayout) view.findViewById(appContext.getResources().getIdentifier("share_root","id",pkg));
                holder2.frontImage = (ImageView) view.findViewById(appContext.getResources().getIdentifier("share_item_front","id",pkg));
                int res = appContext.getResources().getIdentifier("front_share","drawable",appContext.getPackageName());
                // The overlay text is the uid plus 1, so uid 0 shows "1".
                String txt = "" + (info.uid + 1);
                if( res != 0 ) {
                    Bitmap bitmap = DensityUtil.createTextBitmap(appContext, res, txt);
                    holder2.frontImage.setImageDrawable(new BitmapDrawable(bitmap));
                }

                int uid_id = appContext.getResources().getIdentifier("item_uid", "id", pkg);
                if(uid_id != 0) {
                    ImageView uidView = (ImageView) view.findViewById(uid_id);
                    holder2.uidBadge = uidView;
                }
                holder2.appNameView = (TextView) view.findViewById(appContext.getResources().getIdentifier("share_item_app_name","id",pkg));
                holder2.appIcon = (ImageView) view.findViewById(appContext.getResources().getIdentifier("share_item_app_icon","id",pkg));
                holder2.deleteMark = (ImageView) view.findViewById(appContext.getResources().getIdentifier("share_delete_markView","id",pkg));
                holder2.shortcutMark = (ImageView) view.findViewById(appContext.getResources().getIdentifier("share_shortcut_markView","id",pkg));
                holder2.notInstalledMark = (ImageView) view.findViewById(appContext.getResources().getIdentifier("share_app_not_install","id",pkg));
                holder2.newIconMark = (ImageView) view.findViewById(appContext.getResources().getIdentifier("share_app_new_icon","id",pkg));
                holder2.downloadMark = (ImageView) view.findViewById(appContext.getResources().getIdentifier("share_app_download_icon", "id", pkg));
                holder2.position = position;
                // The holder records its position so that onClick(View) can pass it to launchItem
                // and the recycle check above can compare it.
                holder2.uid = info.uid;

                view.setTag(holder2);
            } else {
                view = convertView;
                holder2 = (ViewHolder2) convertView.getTag();
            }

            LinearLayout rootLl = holder2.rootLayout;
            TextView appName = holder2.appNameView;

            ImageView frontImageView = holder2.frontImage;
            frontImageView.setVisibility(View.GONE);
            ImageView appIcon = holder2.appIcon;
            ImageView deleteIconView = holder2.deleteMark;
            ImageView shortcutIconView = holder2.shortcutMark;
            rootLl.setClickable(true);
            rootLl.setLongClickable(true);

            //背景设置需要判断一下
            Bitmap bitmap1 = null;
            BitmapDrawable bd = info.icon instanceof BitmapDrawable ? (BitmapDrawable)info.icon : null;
            Bitmap bmp = GameUtil.drawableToBitmap(info.icon);
            GameUtil.prepareIcon(bmp, info.uid,appContext);
            // A numbered uid badge appears only for uids of 0 or more and only with clone support;
            // uid 2 gives badge 3. In every other case the badge is hidden when the layout has
            // one.
            if (info.uid >= 0) {
                if(holder2.uidBadge != null){
                    boolean support = OrderUtil.isCloneSupported(appContext);
                    if (support){
                        bitmap1 = GameUtil.createUidBitmap(bmp, (info.uid+1), appContext);
                        BitmapDrawable bd_uid = new BitmapDrawable(bitmap1);
                        // setBackground exists from API 16; older releases use the
                        // setBackgroundDrawable call.
                        if(Build.VERSION.SDK_INT >= 16 ) {
                            holder2.uidBadge.setBackground(bd_uid);
                        } else {
                            holder2.uidBadge.setBackgroundDrawable(bd_uid);
                        }
                        holder2.uidBadge.setVisibility(View.VISIBLE);
                    }else{
                        holder2.uidBadge.setVisibility(View.GONE);
                    }
                }
            }else{
                if(holder2.uidBadge != null){
                    holder2.uidBadge.setVisibility(View.GONE);
                }
            }
            BitmapDrawable bd1 = new BitmapDrawable(bmp);
            if (Build.VERSION.SDK_INT >= 16){
                appIcon.setBackground(bd1);
            } else {
                appIcon.setBackgroundDrawable(bd1);
            }

            // The selector drawables sit on top of the icon background, which carries the app
            // bitmap.
            int id_selector = appContext.getResources().getIdentifier("app_category_item_selector","drawable",pkg);
            appIcon.setImageDrawable(appContext.getResources().getDrawable(id_selector));
            id_selector = appContext.getResources().getIdentifier("app_operate_selector","drawable",pkg);
            deleteIconView.setImageDrawable(appContext.getResources().getDrawable(id_selector));
            shortcutIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                }
            });

            shortcutIconView.setImageDrawable(appContext.getResources().getDrawable(id_selector));

            // 用户UI界面UI元素初始化
            TextView tvAppName = (TextView) view.findViewById(getIdRes("share_item_app_name"));
            ImageView ivAppIcon = (ImageView) view.findViewById(getIdRes("share_item_app_icon"));
            // 真实APP的信息初始化
            View itemRoot = view.findViewById(getIdRes("share_root"));
            itemRoot.setClickable(true);
            itemRoot.setLongClickable(false);
            // The item root gets the activity as its listener, so a tap calls onClick(View), which
            // reads the holder from the tapped view's tag.
            itemRoot.setOnClickListener(ShareCenterActivity.this);
            tvAppName.setVisibility(View.VISIBLE);
            ivAppIcon.setVisibility(View.VISIBLE);
            int colorId = appContext.getResources().getIdentifier("app_text_color", "color", pkg);
            tvAppName.setTextColor(appContext.getResources().getColor(colorId));
            tvAppName.setText(info.label);

            // The icon is loaded under the item's uid on the first bind and cached on the item for
            // later binds.
            if (info.icon == null) {
                info.icon = AppCloneManager.getInstance().loadIcon(info.uid, info.resolveInfo);
            }
            ivAppIcon.setImageDrawable(info.icon);

            return view;
        }
    }
    /**
     * Caches the item's child views. position and uid record which adapter entry the view was
     * built for.
     */
    private class ViewHolder2 {
        int position;
        int uid;
        LinearLayout rootLayout;
        ImageView frontImage;
        ImageView uidBadge;
        TextView appNameView;
        ImageView appIcon;
        ImageView deleteMark;
        ImageView shortcutMark;
        ImageView notInstalledMark;
        ImageView downloadMark;
        ImageView newIconMark;
    }

    /**
     * Pairs a resolved activity with the virtual uid it was queried under and its label. icon
     * stays null until the adapter first binds the item.
     */
    private final class DisplayResolveInfo {
        ResolveInfo resolveInfo;
        int uid;
        CharSequence label;
        Drawable icon;

        DisplayResolveInfo(ResolveInfo ri, int vuid, CharSequence displayLabel) {
            resolveInfo = ri;
            uid = vuid;
            label = displayLabel;
        }

        @Override
        public String toString() {
            return "DisplayResolveInfo{" +
                    "ri=" + resolveInfo +
                    ", vuid=" + uid +
                    ", displayLabel=" + label +
                    ", displayIcon=" + icon +
                    '}';
        }
    }

    /**
     * Returns a copy of the intent that carries an image stream. The image file is written from
     * the adv_bg drawable only when it does not exist yet; an existing file is reused as is.
     */
    private Intent buildShareIntent(Intent origIntent) {
        if (origIntent == null) {
            return null;
        }
        Intent sendIntent = new Intent(origIntent);
        sendIntent.setType("image/*");
        VersionManager vm = VersionManager.getInstance();
        vm.setContext(appContext);
        FileOutputStream fos = null;
        String filePath = vm.getRootPath() + "game_res/3rd/icon/share.jpg";
        final File jpgFile = new File(filePath);
        if (!jpgFile.exists()) {
            jpgFile.getParentFile().mkdirs();

            int resId = getResources().getIdentifier("adv_bg", "drawable", appContext.getPackageName());
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);

            try {
                jpgFile.createNewFile();
                fos = new FileOutputStream(jpgFile);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (fos != null) bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            try {
                fos.flush();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                fos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N, a FileProvider content URI with the authority package name +
            // ".fileProvider" is used; earlier releases get a file URI.
            uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileProvider", jpgFile);
        } else {
            uri = Uri.fromFile(jpgFile);
        }
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        String text = sendIntent.getStringExtra(Intent.EXTRA_TEXT);
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        // The incoming EXTRA_TEXT is copied into "Kdescription", using an empty string when the
        // text is null or empty.
        sendIntent.putExtra("Kdescription", text);
        // setFlags replaces every flag copied from the original intent with read-URI permission
        // and NEW_TASK.
        sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        return sendIntent;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Tracker.onClick(dialog, which);
        // The dialog's "which" index is used directly as an adapter position.
        adapter.launchItem(which);
        finish();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);

        // When the tapped view has no holder tag, nothing launches, but the activity still
        // finishes.
        ViewHolder2 holder = (ViewHolder2) v.getTag();
        if (holder != null){

            adapter.launchItem(holder.position);
        }
        finish();
    }

    /**
     * @return 存在返回非0，否则返回0
     */
    public int getIdRes(String name) {
        // getIdentifier looks the name up at runtime in this app's own package.
        return getResources().getIdentifier(name, "id", getPackageName());
    }
    /**
     * Like getIdRes, returns 0 when no layout has that name.
     */
    public int getLayoutRes(String name) {
        return getResources().getIdentifier(name, "layout", getPackageName());
    }

}
