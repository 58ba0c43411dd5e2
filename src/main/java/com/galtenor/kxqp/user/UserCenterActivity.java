/*
 * Shows the account-center screen and routes its taps to the screens, statistics and repair
 * actions behind them. The layout is inflated by resource name, and initViews gives each clickable
 * view an integer tag; onClick dispatches on that tag. onResume rereads the USERINFO preferences
 * on every return to decide which rows, badges and texts are visible. onResume also sets the
 * avatar's tag to 9 or 10 so that a tap opens either profile editing or login. The screen also
 * runs a background pass that rebuilds app caches, handles image-pick and crop results through
 * cropUri (kept across recreation), and on stop persists the private toggle, broadcasting when the
 * switch state differs from its value at creation.
 */
package com.galtenor.kxqp.user;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.pay.ali.AliPayUtil;
import com.galtenor.kxqp.pay.share.ShareForPay;
import com.galtenor.kxqp.pay.share.ShareForRegister;
import com.galtenor.kxqp.photo_selector.util.PhotoBitmapUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.sdk.StatisticOperation;
import com.galtenor.kxqp.sdk.UploadstaticData;
import com.galtenor.kxqp.swipe.AppRater;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.ui.AdvFeaturesNavActivity;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.SpeedModeActivity;
import com.galtenor.kxqp.ui.TaskManagerActivity;
import com.galtenor.kxqp.ui.view.MyToggleButton;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;
import com.galtenor.kxqp.util.ProgressDialogHelper;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Desc 账户中心
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Inflated by name through ResourceHelper; when it comes back null, initViews and
     * setContentView are both skipped.
     */
    private View rootView;
    /**
     * USERINFO preferences holding login, profile and VIP keys; opened in multi-process mode on
     * Honeycomb and later so values written by other processes are seen.
     */
    private SharedPreferences userInfoPrefs;
    private ImageView backButton;
    private ImageView avatarIcon;
    private TextView userNameText;
    private RelativeLayout openVipLayout;
    private RelativeLayout sharePrizeLayout;
    private RelativeLayout editShareCodeLayout;
    private RelativeLayout taskManagerLayout;
    private RelativeLayout speedModeLayout;
    private RelativeLayout helpFeedbackLayout;
    private RelativeLayout gradeLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout shareFriendLayout;
    private ImageView sexIcon;
    private RelativeLayout myVipLayout;
    private TextView expirationText;
    private RelativeLayout oneKeyRepairLayout;
    /**
     * Times of the last two accepted clicks, shifted on each click; a click less than 300 ms after
     * the previous one is dropped, e.g. clicks at 1000 and 1250 ms keep only the first.
     */
    private long[] clickTimestamps = new long[2];

    /**
     * Resolved from anim names at each click in onClick, so they stay 0 until the first click and
     * the login dialog shown from onCreate starts LoginActivity with ids 0.
     */
    private int enterAnimId;
    private int exitAnimId;
    /**
     * Both the crop target and the place the cropped bitmap is read back from; saved in
     * onSaveInstanceState and restored in onCreate so a crop result still finds it after
     * recreation.
     */
    Uri cropUri;
    /**
     * Shared progress dialog shown during one-key repair; dismissed by repairApps when done or by
     * onDestroy.
     */
    private ProgressDialogHelper repairHelper;
    private ImageView notificationImage;
    /**
     * Switch state read at creation; onStop compares the current state against it to decide
     * whether to broadcast.
     */
    private boolean initialSwitchState;
    private Dialog noticeDialog;
    private RelativeLayout privateLayout;
    private RelativeLayout lockManagerLayout;
    private MyToggleButton privateToggle;
    private ImageView vipIcon;
    private ImageView accountSettingIcon;
    private FrameLayout editAccountLayout;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Restores the crop target saved before the activity was recreated, so the crop result
        // handler can open it.
        if (savedInstanceState != null) {
            cropUri = savedInstanceState.getParcelable("crop_uri");
        }
        userInfoPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        rootView = ResourceHelper.getLayout(context, "activity_user_center");
        if (rootView != null) {
            initViews();
            setContentView(rootView);
        }

        // Set true by either button of the login notice, so once the user answers, the notice is
        // not offered again on later creations.
        boolean user_vip_unlogin = PrefsHelper.getInstance().getBoolean(userInfoPrefs, "USER_VIP_FIRST_CLICK");
        Log.d("UserCenterActivity", "user_vip_unlogin = " + user_vip_unlogin);

        boolean isAliPaySign = AliPayUtil.isAliPaySign(context);
        boolean isLogin = PrefsHelper.getInstance().getBoolean(userInfoPrefs, SpKeys.IS_LOGIN);
        if (!isLogin) {
            // The notice appears only when not logged in, AliPayUtil reports a sign, the notice
            // was never answered, and shouldSkipLoginNotice is false.
            if (isAliPaySign && !user_vip_unlogin && !AliPayUtil.shouldSkipLoginNotice(context)) {
                showLoginNoticeDialog();
            }
        }

        initialSwitchState = PrefsHelper.getInstance().getSwitchState(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so login, profile and VIP changes made in the
        // screens it starts are shown without recreating it.
        boolean isLogin = PrefsHelper.getInstance().getBoolean(userInfoPrefs, SpKeys.IS_LOGIN);

        // share_sign defaults to 3 when unset; only the value 1 swaps the share-prize row for the
        // share-friend row below.
        int signFriendPay = context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .getInt("share_sign", 3);
        if (isLogin) {
            // Tag 9 makes an avatar tap open profile editing in onClick; the logged-out branch
            // sets 10 for login instead.
            avatarIcon.setTag(9);
            // Avatar file is the photo directory plus "usericon" plus the user id; it is decoded
            // at 400x400 and scaled, falling back to the icon_login drawable when no bitmap is
            // produced.
            String usericonPath = PhotoBitmapUtil.getPhotoDirectory(context) + File.separator + "usericon" + PrefsHelper.getInstance().getUserId(context);
            Bitmap bitmap = PhotoBitmapUtil.decodeBitmap(usericonPath, 400, 400);
            if (bitmap != null) {
                Log.d("UserCenterActivity", "头像已存在，直接设置");
                bitmap = PhotoBitmapUtil.scaleBitmap(bitmap, 400, 400, 0, 0);
                avatarIcon.setImageBitmap(bitmap);
            } else {
                avatarIcon.setImageResource(ResourceHelper.getIdOfDrawable(context, "icon_login"));
            }

            if (sexIcon != null) {
                // Sex 1 shows the man badge and 2 the woman badge; any other value, including an
                // unset 0, hides the badge.
                int sex = PrefsHelper.getInstance().getInt(userInfoPrefs, SpKeys.SEX);
                if (sex == 1) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(ResourceHelper.getIdOfDrawable(context, "man_superscript"));
                } else if (sex == 2) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(ResourceHelper.getIdOfDrawable(context, "woman_superscript"));
                } else {
                    sexIcon.setVisibility(View.GONE);
                }
            }


            // Display name falls back in order: nickname, masked phone, then the has_login string.
            if (!TextUtils.isEmpty(PrefsHelper.getInstance().getString(userInfoPrefs, SpKeys.NICKNAME))) {
                userNameText.setText(PrefsHelper.getInstance().getString(userInfoPrefs, SpKeys.NICKNAME));
            } else {
                String phone = PrefsHelper.getInstance().getString(userInfoPrefs, SpKeys.PHONE);
                // Keeps the first three and everything from index 7, so an 11-digit value such as
                // 12345678901 shows as 123****8901.
                if (!TextUtils.isEmpty(phone)) {
                    //手机号,前面3位和后面4位显示，中间显示*
                    String result = phone.substring(0, 3) + "****" + phone.substring(7);
                    userNameText.setText(result);
                } else {
                    String hasLogin = ResourceHelper.getString(context, "has_login");
                    userNameText.setText(hasLogin);
                }
            }
            // The open-VIP row and the my-VIP row below are driven by the same VIP level, so with
            // payments enabled exactly one of them is visible.
            if (!(PrefsHelper.getInstance().getVipLevel(context) > 0) && AliPayUtil.isPayEnabled(context)) {
                openVipLayout.setVisibility(View.VISIBLE);
            } else {
                openVipLayout.setVisibility(View.GONE);
            }

            // The share-prize and share-friend rows are always set opposite to each other: prize
            // when share_sign is not 1 and payments are enabled, friend otherwise.
            if (signFriendPay != 1 && AliPayUtil.isPayEnabled(context)) {
                sharePrizeLayout.setVisibility(View.VISIBLE);
                shareFriendLayout.setVisibility(View.GONE);
            } else {
                sharePrizeLayout.setVisibility(View.GONE);
                shareFriendLayout.setVisibility(View.VISIBLE);
            }
            if (PrefsHelper.getInstance().getVipLevel(context) > 0 && AliPayUtil.isPayEnabled(context)) {
                myVipLayout.setVisibility(View.VISIBLE);
            } else {
                myVipLayout.setVisibility(View.GONE);
            }

            if (editAccountLayout != null) {
                editAccountLayout.setVisibility(View.VISIBLE);
            }

            // The account-setting marker shows only while no phone is stored for the logged-in
            // user.
            String phone = PrefsHelper.getInstance().getString(userInfoPrefs, SpKeys.PHONE);
            if (accountSettingIcon != null) {
                if (TextUtils.isEmpty(phone)) {
                    accountSettingIcon.setVisibility(View.VISIBLE);
                } else {
                    accountSettingIcon.setVisibility(View.GONE);
                }
            }
            // The due-time key is prefixed with the user id. Three cases apply: due time 4 with
            // VIP level 4 shows has_due_time; a zero due time or HASEXPIRATION hides the text;
            // otherwise the number is prefixed to least_day, e.g. 12 gives "12" followed by that
            // string.
            int dueTime = userInfoPrefs.getInt(PrefsHelper.getInstance().getUserId(context) + "DUE_321_TIME", 0);
            int hasExpiration = userInfoPrefs.getInt("HASEXPIRATION", 0);
            Log.d("UserCenterActivity", "dueTime = " + dueTime + ", hasExpiration = " + hasExpiration);
            if (dueTime == 4 && PrefsHelper.getInstance().getVipLevel(context) == 4) {
                expirationText.setVisibility(View.VISIBLE);
                String hasDueTime = ResourceHelper.getString(context, "has_due_time");
                expirationText.setText(hasDueTime);
            } else if (dueTime == 0 || hasExpiration == 0) {
                expirationText.setVisibility(View.GONE);
                expirationText.setText("");
            } else {
                expirationText.setVisibility(View.VISIBLE);
                String leastDay = ResourceHelper.getString(context, "least_day");
                expirationText.setText(dueTime + leastDay);
            }

        } else {
            // Logged-out state: the unlogin icon and text are shown, and tag 10 routes an avatar
            // tap to LoginActivity.
            avatarIcon.setImageResource(ResourceHelper.getIdOfDrawable(context, "icon_unlogin"));
            userNameText.setText(ResourceHelper.getString(context, "user_unlogin"));
            avatarIcon.setTag(10);
            sexIcon.setVisibility(View.GONE);
            if (AliPayUtil.isPayEnabled(context)) {
                openVipLayout.setVisibility(View.VISIBLE);
            } else {
                openVipLayout.setVisibility(View.GONE);
            }
            if (signFriendPay != 1 && AliPayUtil.isPayEnabled(context)) {
                sharePrizeLayout.setVisibility(View.VISIBLE);
                shareFriendLayout.setVisibility(View.GONE);
            } else {
                sharePrizeLayout.setVisibility(View.GONE);
                shareFriendLayout.setVisibility(View.VISIBLE);
            }

            myVipLayout.setVisibility(View.GONE);
            if (editAccountLayout != null) {
                editAccountLayout.setVisibility(View.GONE);
            }

        }

        // The VIP badge comes from USER_V001 and shows for any positive value except 4.
        int vipCategory = PrefsHelper.getInstance().getInt(userInfoPrefs, "USER_V001");
        if (vipCategory > 0 && vipCategory != 4) {
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
        }

        // The row is made visible in both branches; what a tap does is decided in onClick case 16
        // using the same two checks.
        if (!AliPayUtil.isAliPaySign(context) && !AliPayUtil.isVipActive(context)) {
            lockManagerLayout.setVisibility(View.VISIBLE);
        } else {
            lockManagerLayout.setVisibility(View.VISIBLE);
        }

        // The notification dot shows only when isNewVersion is true and isSeeAbout is still false.
        boolean isNewVersion = SharedPrefsHelper.getInstance(context).getBoolean("isNewVersion", false);
        if (notificationImage != null) {
            if (isNewVersion) {
                Boolean isSeeAbout = SharedPrefsHelper.getInstance(context).getBoolean("isSeeAbout", false);
                Log.d("UserCenterActivity", "isSeeAbout = " + isSeeAbout);
                if (!isSeeAbout) {
                    notificationImage.setVisibility(View.VISIBLE);
                } else {
                    notificationImage.setVisibility(View.GONE);
                }

            } else {
                notificationImage.setVisibility(View.GONE);
            }
        }

    }

    private void initViews() {
        // Each clickable view gets its integer tag here through findViewByNameAndSetTag, and
        // onClick dispatches on it, so a tag must match its switch case. Only the back button and
        // avatar are null-checked; the layout must contain every row that follows.
        ViewFinder resourceFinder = ViewFinder.getInstance(context);
        backButton = (ImageView) resourceFinder.findViewByNameAndSetTag(rootView, "iv_back", 0);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        avatarIcon = (ImageView) resourceFinder.findViewByName("iv_icon", rootView);
        if (avatarIcon != null) {
            avatarIcon.setOnClickListener(this);
        }
        userNameText = (TextView) resourceFinder.findViewByName("tv_user_name", rootView);
        openVipLayout = (RelativeLayout) resourceFinder.findViewByNameAndSetTag(rootView, "rl_open_vip", 2);
        openVipLayout.setOnClickListener(this);
        sharePrizeLayout = (RelativeLayout) resourceFinder.findViewByNameAndSetTag(rootView, "rl_share_prize", 3);
        sharePrizeLayout.setOnClickListener(this);
        editShareCodeLayout = (RelativeLayout) resourceFinder.findViewByNameAndSetTag(rootView, "rl_edit_share_code", 4);
        editShareCodeLayout.setOnClickListener(this);
        taskManagerLayout = (RelativeLayout) resourceFinder.findViewByNameAndSetTag(rootView, "rl_task_manager", 5);
        taskManagerLayout.setOnClickListener(this);
        speedModeLayout = (RelativeLayout) resourceFinder.findViewByNameAndSetTag(rootView, "rl_speed_mode", 17);
        speedModeLayout.setOnClickListener(this);
        helpFeedbackLayout = (RelativeLayout) resourceFinder.findViewByNameAndSetTag(rootView, "rl_help_feedback", 6);
        helpFeedbackLayout.setOnClickListener(this);
        gradeLayout = (RelativeLayout) resourceFinder.findViewByNameAndSetTag(rootView, "rl_grade", 7);
        gradeLayout.setOnClickListener(this);
        aboutLayout = (RelativeLayout) resourceFinder.findViewByNameAndSetTag(rootView, "rl_about_multi", 8);
        aboutLayout.setOnClickListener(this);


        shareFriendLayout = (RelativeLayout) resourceFinder.findViewByNameAndSetTag(rootView, "rl_share_friend", 11);
        shareFriendLayout.setOnClickListener(this);

        sexIcon = (ImageView) resourceFinder.findViewByName("iv_sex", rootView);
        myVipLayout = (RelativeLayout) resourceFinder.findViewByNameAndSetTag(rootView, "rl_my_vip", 12);
        myVipLayout.setOnClickListener(this);
        expirationText = (TextView) resourceFinder.findViewByName("tv_expiration_time", rootView);
        oneKeyRepairLayout = (RelativeLayout) resourceFinder.findViewByNameAndSetTag(rootView, "rl_one_key_repair", 13);
        oneKeyRepairLayout.setOnClickListener(this);
        notificationImage = (ImageView) resourceFinder.findViewByName("notification_img", rootView);

        editAccountLayout = (FrameLayout) resourceFinder.findViewByNameAndSetTag(rootView, "rl_edit_account_setting", 14);
        editAccountLayout.setOnClickListener(this);


        privateLayout = (RelativeLayout) resourceFinder.findViewByNameAndSetTag(rootView, "set_private", 15);
        privateLayout.setOnClickListener(this);
        lockManagerLayout = (RelativeLayout) resourceFinder.findViewByNameAndSetTag(rootView, "rl_lock_manager", 16);
        lockManagerLayout.setOnClickListener(this);
        privateToggle = (MyToggleButton) resourceFinder.findViewByName("private_toggle", rootView);
        accountSettingIcon = (ImageView) resourceFinder.findViewByName("iv_accout_setting", rootView);
        vipIcon = (ImageView) resourceFinder.findViewByName("iv_vip_icon", rootView);
        // Attached last so privateToggle is already assigned when the scroll view starts
        // forwarding touches.
        setScrollTouchListener();
    }

    private void setScrollTouchListener() {
        ScrollView scrollView = (ScrollView) ViewFinder.getInstance(context).findViewByName("userScrollView", rootView);
        if (scrollView != null) {
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // While the toggle is mid-drag, move and up events that reach the scroll view
                    // are handed to the toggle so the drag can finish; returning false otherwise
                    // leaves normal scrolling untouched.
                    if ((motionEvent.getAction() == MotionEvent.ACTION_MOVE ||
                            motionEvent.getAction() == MotionEvent.ACTION_UP) && privateToggle != null &&
                            privateToggle.isDragging()) {
                        return privateToggle.onTouch(privateToggle, motionEvent);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Reports the click to Tracker before the debounce, so dropped double-clicks are still
        // reported.
        Tracker.onClick(view);
        // The tag is parsed from its string form, so every view wired to this listener must carry
        // a numeric tag, either from initViews or, for the avatar, from onResume.
        int tag = Integer.valueOf(view.getTag().toString()).intValue();

        // The private toggle (tag 15) skips the debounce so quick repeated toggles are never
        // dropped; every other tag shares one timestamp pair.
        if (tag != 15) {
            clickTimestamps[0] = clickTimestamps[1];
            clickTimestamps[1] = System.currentTimeMillis();
            if ((clickTimestamps[1] - clickTimestamps[0]) < 300) return;
        }

        // Looked up by name on each click; the fields are then reused by the helper methods and
        // the login dialog.
        enterAnimId = this.getResources().getIdentifier("slide_left_in", "anim", this.getPackageName());
        exitAnimId = this.getResources().getIdentifier("slide_left_out", "anim", this.getPackageName());
        switch (tag) {
            // Back arrow finishes with the slide-right exit animation, the same as the system back
            // key.
            case 0:
                finishWithExitAnim();
                break;
            case 2:
                startAdvFeaturesNav();
                break;
            case 3:
                // Each share row reports its own statistic type before opening its sharing screen.
                StatisticOperation.getInstance().uploadDataByType(context, 7);
                startActivity(new Intent(context, ShareForPay.class));
                overridePendingTransition(enterAnimId, exitAnimId);
                break;
            case 4:
                StatisticOperation.getInstance().uploadDataByType(context, 8);
                startActivity(new Intent(context, ShareForRegister.class));
                overridePendingTransition(enterAnimId, exitAnimId);
                break;
            case 5:
                startActivity(new Intent(context, TaskManagerActivity.class));
                overridePendingTransition(enterAnimId, exitAnimId);
                break;
            case 6:
                // Help/feedback only reports an event here; grading also disables AppRater before
                // reporting.
                UploadstaticData.uploadDataForBase(context, "460", null, "set_a000", "1", "1", null);
                break;
            case 7:
                AppRater.setEnabled(context, false);
                UploadstaticData.uploadDataForBase(context, "460", null, "set_a000", "1", "3", null);
                break;
            case 8:
                // The about screen is reached through the implicit show_about action, limited to
                // this package and started in a new task.
                Intent intent = new Intent("show_about");
                if (Build.VERSION.SDK_INT >= 4) {
                    intent.setPackage(context.getPackageName());
                }
                UploadstaticData.uploadDataForBase(context, "460", null, "set_a000", "1", "4", null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(enterAnimId, exitAnimId);
                break;
            // Tag 9 (avatar while logged in) and tag 14 (edit-account row) both open profile
            // editing.
            case 9:
            case 14:
                startUserInfoEdit();
                break;
            case 10:
                startLoginActivity(enterAnimId, exitAnimId);
                break;
            case 11:
                // The share-friend screen is started by explicit component name, with the new-task
                // and read-URI-permission flags.
                intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SharePreferredActivity"));
                startActivity(intent);
                break;

            case 12:
                startActivity(new Intent(context, MyVipActivity.class));
                overridePendingTransition(enterAnimId, exitAnimId);
                break;
            // The progress dialog is shown before repairApps starts its worker thread; that thread
            // dismisses it when finished.
            case 13:
                Log.d("UserCenterActivity", "一键修复");
                repairHelper = ProgressDialogHelper.getInstance();
                repairHelper.setContext(context);
                repairHelper.show("repairing");
                repairApps();
                break;
            // Only the in-memory toggle flips here; onStop saves the state and may broadcast the
            // change.
            case 15:
                privateToggle.toggle();
                break;
            case 16:
                // Same test as in onResume: without an AliPay sign and without an active VIP, the
                // tap goes to the advanced-features screen; otherwise the show_lock_app action
                // opens with LockActivity named in its extras.
                if (!AliPayUtil.isAliPaySign(context) && !AliPayUtil.isVipActive(context)) {
                    startAdvFeaturesNav();
                } else {
                    intent = new Intent("show_lock_app");
                    intent.setPackage(context.getPackageName());
                    Bundle bundle = new Bundle();
                    bundle.putString("targetActivity", "com.galtenor.kxqp.ui.LockActivity");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                break;
            case 17:
                startActivity(new Intent(this, SpeedModeActivity.class));
                overridePendingTransition(enterAnimId, exitAnimId);
                break;

            default:
                break;
        }

    }

    /**
     * Shared by the open-VIP row (tag 2) and the lock-manager fallback (tag 16); reports statistic
     * type 6 and uses the animation ids resolved by the current click.
     */
    private void startAdvFeaturesNav() {
        StatisticOperation.getInstance().uploadDataByType(context, 6);
        Intent intent = new Intent(this, AdvFeaturesNavActivity.class);
        if (Build.VERSION.SDK_INT >= 4) {
            intent.setPackage(getPackageName());
        }
        startActivity(intent);
        overridePendingTransition(enterAnimId, exitAnimId);
    }

    private void startUserInfoEdit() {
        startActivity(new Intent(context, UserInfoEditActivity.class));
        overridePendingTransition(enterAnimId, exitAnimId);
    }

    /**
     * Builds one list from the per-type app lists for types 1 through PlatSdk.getUserCount plus
     * the type-0 games, then fetches type-1 plates separately. Each listed app gets makeAppCache
     * with its uid, and each plate gets it with the flag true. The result flags whether any call
     * returned true.
     */
    private void repairApps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<GaltenorAppInfo> gamesTemp = new ArrayList<>();
                ArrayList<GaltenorAppInfo> games = InitialData.getInstance(context).getAppList(-1, 0);
                ArrayList<GaltenorAppInfo> platList = new ArrayList<>();
                ArrayList<GaltenorAppInfo> plates = InitialData.getInstance(context).getAppListByType(1);
                int plateCount = PlatSdk.getUserCount(context);
                // Types run from 1 through plateCount inclusive, e.g. a count of 2 queries types 1
                // and 2; a count of 0 adds nothing.
                for (int type = 1; type < plateCount + 1; type++) {
                    platList.addAll(InitialData.getInstance(context).getAppList(-1, type));
                }
                gamesTemp.addAll(platList);
                gamesTemp.addAll(games);
                int gamesTempCount = gamesTemp.size();
                // A null plate list counts as empty, so the second loop is skipped.
                int platLength = plates == null ? 0 : plates.size();
                boolean result = false;
                for (int i = 0; i < gamesTempCount; i++) {
                    GaltenorAppInfo galtenorAppInfo = gamesTemp.get(i);
                    if (galtenorAppInfo != null && galtenorAppInfo.getAppPackageName() != null) {
                        // Non-short-circuit OR keeps calling makeAppCache for every remaining app
                        // after one returns true, while recording that at least one did.
                        result |= PlatSdk.getInstance().makeAppCache(context, GameUtil.getIntance().getPackageLocation(context,
                                galtenorAppInfo.getAppPackageName()), false, galtenorAppInfo.getUid());
                    }
                }
                for (int i = 0; i < platLength; i++) {
                    GaltenorAppInfo galtenorAppInfo = plates.get(i);
                    if (galtenorAppInfo != null && galtenorAppInfo.getAppPackageName() != null) {
                        result |= PlatSdk.getInstance().makeAppCache(context, GameUtil.getIntance().getPackageLocation(context,
                                galtenorAppInfo.getAppPackageName()), true);
                    }
                }
                Log.d("UserCenterActivity", "POP_TYPE_HANDLE ret = " + result);
                // The success toast is shown only when at least one cache call returned true and
                // the repair_success string is non-empty.
                if (result) {
                    String isGamePop = ResourceHelper.getString(context, "repair_success");
                    if (!TextUtils.isEmpty(isGamePop)) {
                        ToastUtil.showToast(context, isGamePop);
                    }
                }

                // The dialog is dismissed on the UI thread; setContext(null) then drops the
                // activity from the shared helper, as onDestroy also does.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (repairHelper != null) {
                            repairHelper.dismiss();
                            repairHelper.setContext(null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Takes the animation ids as parameters so the login dialog can pass whatever values the
     * fields hold at that moment.
     */
    private void startLoginActivity(int enterAnimId, int exitAnimId) {
        startActivity(new Intent(context, LoginActivity.class));
        overridePendingTransition(enterAnimId, exitAnimId);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("UserCenterActivity", "requestCode" + requestCode + " resultCode:_" + resultCode);
        // Request code 1 carries a picked image, which goes to the handler for the running API
        // level; request code 2 is the crop started by cropImage.
        switch (requestCode) {
            // 选择图片
            case 1:
                Log.d("UserCenterActivity", "CHOOSE_PHOTO:_");
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        handleImageOnKitKat(data);
                    } else {
                        handleImageBeforeKitKat(data);
                    }
                }
                break;
            // 裁剪图片
            case 2:
                if (resultCode == RESULT_OK) {
                    // A non-null result Intent is required, although the bitmap itself is read
                    // from cropUri, because cropImage asks for no returned data.
                    if (data != null) {
                        InputStream in = null;
                        // A missing file only logs the stack trace; the stream is closed in
                        // finally whether or not decoding succeeded.
                        try {
                            in = getContentResolver().openInputStream(cropUri);
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            avatarIcon.setImageBitmap(bitmap);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Uri and resolved file path of the last picked image, set by both pick handlers before
     * cropping.
     */
    private Uri imageUri;
    private String imagePath;

    /**
     * Resolves a pick result by Uri form. For media documents the id after the colon selects the
     * image row, e.g. a document id "image:42" gives the selection "_id=42". Plain content Uris
     * are queried directly and file Uris use their path. A document Uri from another authority, or
     * any other scheme, starts no crop.
     */
    private void handleImageOnKitKat(Intent data) {
        Log.d("UserCenterActivity", "handleImageOnKitKat:_");
        imagePath = null;
        imageUri = data.getData();
        if (DocumentsContract.isDocumentUri(context, imageUri)) {
            // 如果是document类型的Uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(imageUri);
            if ("com.android.providers.media.documents".equals(imageUri.getAuthority())) {
                String id = docId.split(":")[1];  // 解析出数字格式的id
                String selecton = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePathFromUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selecton);
                cropImage(imageUri);
            } else if ("com.android.providers.downloads.documents".equals(imageUri.getAuthority())) {
                // A download document id made only of digits is appended to the public downloads
                // URI, and that new URI is what gets cropped. Any other id crops the picked URI.
                if (TextUtils.isDigitsOnly(docId)) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = getImagePathFromUri(contentUri, null);
                    cropImage(contentUri);
                } else {
                    cropImage(imageUri);
                }
            }

        } else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
            imagePath = getImagePathFromUri(imageUri, null);
            cropImage(imageUri);
        } else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
            imagePath = imageUri.getPath();
            cropImage(imageUri);
        }
    }

    /**
     * Returns the DATA column of the first matching row, or null when the query returns no cursor
     * or no rows; the cursor is closed whenever one is returned.
     */
    private String getImagePathFromUri(Uri uri, String Selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, Selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }


    /**
     * Before KitKat the picked Uri is queried as is, with no document-id handling.
     */
    private void handleImageBeforeKitKat(Intent data) {
        Log.d("UserCenterActivity", "handleImageBeforeKitKat:_");
        imageUri = data.getData();
        imagePath = getImagePathFromUri(imageUri, null);
        cropImage(imageUri);
    }

    /**
     * cropUri is set before launching so the request code 2 result can read the cropped image. The
     * request asks for a 1:1, 300x300 JPEG written to that same Uri through EXTRA_OUTPUT, with
     * return-data false so no bitmap comes back in the Intent.
     */
    private void cropImage(Uri uri) {
        cropUri = uri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 2);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithExitAnim();
    }

    /**
     * An enter animation of 0 means none; only the leaving screen slides out.
     */
    private void finishWithExitAnim() {
        finish();
        overridePendingTransition(0, getResources().getIdentifier("slide_right_out", "anim", getPackageName()));
    }


    /**
     * Any notice still showing is dismissed before a new one is built. Both buttons close it and
     * store USER_VIP_FIRST_CLICK, and the right button also opens login.
     */
    private void showLoginNoticeDialog() {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }

        String content = ResourceHelper.getString(context, "notice_to_login");
        String cancel = ResourceHelper.getString(context, "dialog_cancel");
        String confirm = ResourceHelper.getString(context, "user_login");
        noticeDialog = CustomNoticeDialogUtil.createNoticeDialog(context, content, false, cancel, confirm, new CustomNoticeDialogUtil.DialogClickListener() {
            @Override
            public void onLeftClick(Dialog popDialog) {
                if (popDialog != null && popDialog.isShowing()) {
                    popDialog.dismiss();
                }
                // Reopens the preferences if they are null before writing, using the same name and
                // mode as onCreate.
                if (userInfoPrefs == null) {
                    userInfoPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                            Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                }
                PrefsHelper.getInstance().putBoolean(userInfoPrefs, "USER_VIP_FIRST_CLICK", true);
            }

            @Override
            public void onRightClick(Dialog popDialog) {
                if (popDialog != null && popDialog.isShowing()) {
                    popDialog.dismiss();
                }
                Log.d("UserCenterActivity", "click right");
                startLoginActivity(enterAnimId, exitAnimId);
                if (userInfoPrefs == null) {
                    userInfoPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                            Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                }
                PrefsHelper.getInstance().putBoolean(userInfoPrefs, "USER_VIP_FIRST_CLICK", true);
            }
        });
        if (noticeDialog != null) {
            // Not cancelable, so back or outside taps cannot close it; the user must press a
            // button, which is what records the answer.
            noticeDialog.setCancelable(false);
        }
        if (noticeDialog != null && !noticeDialog.isShowing()) {
            noticeDialog.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (privateToggle != null && privateToggle.loadSavedState() != -1) {
            privateToggle.saveState(privateToggle.isChecked());
            if (initialSwitchState != PrefsHelper.getInstance().getSwitchState(context)) {
                Intent intent = new Intent(context.getPackageName() + ".action.switch.button");
                intent.putExtra("behavior", "");
                context.sendBroadcast(intent);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("crop_uri", cropUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (repairHelper != null) {
            repairHelper.dismiss();
            repairHelper.setContext(null);
        }
    }
}
