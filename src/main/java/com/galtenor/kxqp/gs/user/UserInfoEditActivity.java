/*
 * Lets a logged-in user edit nickname, sex, birthday and intro, and reach the avatar, background,
 * phone, WeChat, password and account-deletion flows. initOther loads each value from the
 * encrypted USERINFO preferences and keeps an original copy. Dialogs change only the working copy
 * and its row, and onResume redraws the rows from those fields. Back runs saveProfile, which
 * submits only the changed fields to BackgroundUploadPresenter and waits for onInfoSaved or
 * onStartWith to persist or roll back and then finish. Image uploads report through the other
 * presenter callbacks, and child screens report through onActivityResult. singleClick dispatches
 * on integer view tags and reports clicks for analytics.
 */
package com.galtenor.kxqp.gs.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.ggspace.main.R;
import com.bumptech.glide.Glide;
import com.mibelor.permissions.core.PermissionCallback;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.helper.CommunityHelper;
import com.galtenor.kxqp.community.ui.EditUserTagsActivity;
import com.galtenor.kxqp.community.ui.TitleWallActivity;
import com.galtenor.kxqp.community.widgets.ToolbarView;
import com.galtenor.kxqp.community.widgets.dialog.OneEditDialog;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.bean.ImageInformation;
import com.galtenor.kxqp.gs.callback.ActionCallback;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.data.BackgroundUploadPresenter;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.medal.AvatarFrameActivity;
import com.galtenor.kxqp.gs.ui.medal.MedalWallActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarStore;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.photo_selector.activity.ImageShowActivity;
import com.galtenor.kxqp.gs.util.CustomImageUtil;
import com.galtenor.kxqp.gs.util.DialogUtil2;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.UserUtil;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.user.BoundPhoneNumActivity;
import com.galtenor.kxqp.task.share.MoneyUtil;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * 该页面是编辑个人信息页面，注意不是用户信息页面
 * 需要清楚 用户信息页面和编辑个人信息页面的区别
 */
public class UserInfoEditActivity extends GSBaseActivity implements ActionCallback.StatusListener {
    /**
     * refreshPhone sets this to true once a phone number is known, and nothing in this class
     * resets it. Case 7 of singleClick allows a password reset only while it is true.
     */
    private boolean phoneBound = false;

    /**
     * getLayout assigns this, and initViews looks up every named row inside it, so getLayout must
     * have run before initViews.
     */
    private View rootView;

    private RelativeLayout userIconLayout;
    private ShapeableImageView avatarView;
    private RelativeLayout nicknameLayout;
    private TextView nicknameView;
    private RelativeLayout sexLayout;
    private TextView sexView;
    private RelativeLayout birthdayLayout;
    private TextView birthdayView;
    private TextView logoutButton;
    private ImageView sexIconView;
    private ViewGroup phoneLayout;
    private TextView phoneView;
    private ViewGroup wxLayout;
    private TextView wxNicknameView;
    private RelativeLayout passwordLayout;
    private ToolbarView toolbarView;
    private View avatarFrameLayout;
    private View medalWallLayout;
    private View titlesLayout;

    /**
     * Read from the USER_ID preference key and passed to the WeChat bind, WeChat unbind and
     * account-destroy routes.
     */
    private int rId;
    /**
     * Sex code 1 shows the male label and icon, and 2 shows the female ones. Any other value hides
     * both. saveProfile sends 0 when the code is unchanged.
     */
    private int sex;
    /**
     * The full number is kept unmasked. refreshPhone and refreshNickname mask it only for display,
     * and cases 7 and 11 of singleClick pass it on as is.
     */
    private String phoneNumber;
    private String birthday;
    private String wxNickname;
    private String wxOpenId;

    /**
     * Snapshot taken in initOther. hasChanges, saveProfile and the refresh methods compare the
     * working fields against these, and resetFields copies them back after a failed save. They are
     * not updated after a successful save because the screen finishes then.
     */
    private String originalNickname;
    private String originalBirthday;
    private int originalSex;
    private String originalAvatarUrl;
    private String originalIntro;

    /**
     * Working copies that the dialogs edit. avatarUrl is the exception: only onStopWith replaces
     * it, after a successful upload.
     */
    private String avatarUrl;
    private String nickname;
    private String intro;
    /**
     * The bitmap picked for the avatar while it uploads. refreshAvatar shows it ahead of
     * avatarUrl. It is recycled when a newer pick replaces it, when an upload fails, and in
     * onDestroy.
     */
    private Bitmap pendingAvatar = null;

    private TextView introView;
    private View backgroundLayout;
    private View introLayout;
    private View tagsLayout;
    private ImageView avatarFrameView;

    /**
     * Date preselected by showBirthdayPicker, with a 1-based month. A stored birthday that parses
     * in refreshBirthday overwrites these, and so does a picked date. Otherwise the picker opens
     * at 1 January 1995.
     */
    private int birthYear = 1995;
    private int birthMonth = 1;
    private int birthDay = 1;

    /**
     * showProgressDialog creates this lazily and dismissProgress sets it back to null, so the next
     * save builds a fresh dialog.
     */
    private Dialog progressDialog = null;
    /**
     * Bound to the main looper so the delayed keyboard runnable from showNicknameEditor runs on
     * the UI thread. onDestroy clears its queue.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public BasePresenter initPresenter() {
        // Every cast of mPresenter to BackgroundUploadPresenter in this class depends on this
        // returning that type.
        return createPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyStatusBar(this);
    }

    @Override
    protected void initOther() {
        // Mode 4 is the numeric value of Context.MODE_MULTI_PROCESS, which onActivityResult spells
        // out for the same USERINFO file. Each editable value is paired with an original copy so
        // that later edits can be detected.
        SharedPreferences preferences = getSharedPreferences("USERINFO", 4);
        intro = UserInfoHelper.getInstance().getDecryptedString(preferences, SpKeys.INTRO);
        originalIntro = intro;
        avatarUrl = UserInfoHelper.getInstance().getDecryptedString(preferences, SpKeys.AVATAR);
        originalAvatarUrl = avatarUrl;
        nickname = UserInfoHelper.getInstance().getDecryptedString(preferences, SpKeys.NICKNAME);
        originalNickname = nickname;
        sex = UserInfoHelper.getInstance().getDecryptedInt(preferences, SpKeys.SEX);
        originalSex = sex;
        birthday = UserInfoHelper.getInstance().getDecryptedString(preferences, SpKeys.BIRTHDAY);
        originalBirthday = birthday;

        // These four have no original copy because saveProfile never submits them.
        // onActivityResult and saveWxAccount replace them directly.
        phoneNumber = UserInfoHelper.getInstance().getDecryptedString(preferences, SpKeys.PHONE);
        rId = UserInfoHelper.getInstance().getDecryptedInt(preferences, "USER_ID");
        wxNickname = UserInfoHelper.getInstance().getDecryptedString(preferences, SpKeys.WX_NICKNAME);
        wxOpenId = UserInfoHelper.getInstance().getDecryptedString(preferences, SpKeys.WX_OPEN_ID);
    }

    @Override
    protected void initId() {
        initViews();
    }

    @Override
    protected View getLayout() {
        // The layout is found by resource name through ResourceUtil2, and the result is kept in
        // rootView for initViews to search.
        rootView = ResourceUtil2.inflateLayout(UserInfoEditActivity.this, "activity_user_edit");
        return rootView;
    }

    public BackgroundUploadPresenter createPresenter() {
        return new BackgroundUploadPresenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the user is not logged in, all row refreshes are skipped and the views keep what
        // initViews set. The page-open event below is still reported on every resume, including
        // returns from child screens.
        boolean userStatus = UserInfoHelper.getInstance().isLogin(mContext);

        Log.d("UserInfoEditActivity", "userStatus = " + userStatus);

        if (userStatus) {
            // Each refresh reads the working fields. Dialog edits therefore survive a pause and
            // resume, and phone or WeChat values that onActivityResult replaced are shown.
            refreshIntro();
            refreshAvatar();
            refreshNickname();
            refreshSex();
            refreshBirthday();
            refreshPhone();
            refreshWxAccount();

        }

        reportPageOpen();
    }

    /**
     * An empty or null intro shows the default prompt text rather than a blank row.
     */
    private void refreshIntro() {
        introView.setText(TextUtils.isEmpty(intro) ? getString(R.string.user_intro_default) : intro);
    }

    // 刷新昵称
    private void refreshNickname() {
        // An edited nickname is shown as is, and an empty one hides the row. An unchanged but
        // empty stored nickname falls back to the masked phone number.
        boolean needRefresh = !TextUtils.equals(originalNickname, nickname);
        if (needRefresh) {
            if (!TextUtils.isEmpty(nickname)) {
                nicknameView.setVisibility(View.VISIBLE);
                nicknameView.setText(nickname);
            } else {
                nicknameView.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(originalNickname)) {
                nicknameView.setVisibility(View.VISIBLE);
                nicknameView.setText(originalNickname);
            } else {
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // Numbers longer than 7 characters keep the first 3 characters and everything
                    // from index 7 on, so 13812345678 becomes 138****5678. Shorter numbers are
                    // shown whole.
                    String shortPhone = phoneNumber;
                    if (phoneNumber.length() > 7) {
                        shortPhone = shortPhone.substring(0, 3) + "****" + shortPhone.substring(7);
                        nicknameView.setText(shortPhone);
                    } else {
                        nicknameView.setText(shortPhone);
                    }
                    nicknameView.setVisibility(View.VISIBLE);
                } else {
                    nicknameView.setVisibility(View.GONE);
                }
            }
        }
    }

    // 刷新性别
    private void refreshSex() {
        // The label and the small icon use the edited sex when it differs from the stored one,
        // otherwise the stored one. Only codes 1 and 2 make either of them visible.
        boolean needRefresh = originalSex != sex;
        if (needRefresh) {
            if (sex == 1 || sex == 2) {
                sexView.setVisibility(View.VISIBLE);
                sexView.setText(sex == 1 ? ResourceUtil2.getString(mContext, "person_man") : ResourceUtil2.getString(mContext, "person_woman"));
            } else {
                sexView.setVisibility(View.GONE);
            }
        } else {
            if (originalSex == 1 || originalSex == 2) {
                sexView.setVisibility(View.VISIBLE);
                sexView.setText(originalSex == 1 ? ResourceUtil2.getString(mContext, "person_man") : ResourceUtil2.getString(mContext, "person_woman"));
            } else {
                sexView.setVisibility(View.GONE);
            }
        }

        if (needRefresh) {
            if (sex == 1) {
                sexIconView.setVisibility(View.VISIBLE);
                sexIconView.setImageResource(ResourceUtil2.getDrawableId(mContext, "man_superscript"));
            } else if (sex == 2) {
                sexIconView.setVisibility(View.VISIBLE);
                sexIconView.setImageResource(ResourceUtil2.getDrawableId(mContext, "woman_superscript"));
            } else {
                sexIconView.setVisibility(View.GONE);
            }
        } else {
            if (originalSex == 1) {
                sexIconView.setVisibility(View.VISIBLE);
                sexIconView.setImageResource(ResourceUtil2.getDrawableId(mContext, "man_superscript"));
            } else if (originalSex == 2) {
                sexIconView.setVisibility(View.VISIBLE);
                sexIconView.setImageResource(ResourceUtil2.getDrawableId(mContext, "woman_superscript"));
            } else {
                sexIconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 生日 刷新
     */
    private void refreshBirthday() {
        // Shows the birthday text and also parses it to seed the date picker. The literal string
        // null is hidden like an empty value, and it is not parsed because it contains no year
        // marker.
        boolean needRefresh = !TextUtils.equals(birthday, originalBirthday);
        if (needRefresh) {
            if (!TextUtils.isEmpty(birthday) && !"null".equals(birthday)) {
                birthdayView.setVisibility(View.VISIBLE);
                birthdayView.setText(birthday);
            } else {
                birthdayView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(birthday)) {
                // Expects the year年month月day日 form that showBirthdayPicker builds. For 1998年7月15日
                // the markers sit at indexes 4, 6 and 9, giving year 1998, month 7 and day 15.
                // Each part must be at least one character long. A non-numeric part throws inside
                // the try, and any fields parsed before it keep their new values.
                int yearIndex = birthday.indexOf("年");
                int monthIndex = birthday.indexOf("月");
                int dayIndex = birthday.indexOf("日");
                if ((yearIndex > 0 && monthIndex > yearIndex + 1) && dayIndex > monthIndex + 1) {
                    try {
                        birthYear = Integer.valueOf(birthday.substring(0, yearIndex));
                        birthMonth = Integer.valueOf(birthday.substring(yearIndex + 1, monthIndex));
                        birthDay = Integer.valueOf(birthday.substring(monthIndex + 1, dayIndex));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } else {
            // Unchanged case: the stored value is shown and parsed with the same rules as the
            // branch above.
            if (!TextUtils.isEmpty(originalBirthday) && !"null".equals(originalBirthday)) {
                birthdayView.setVisibility(View.VISIBLE);
                birthdayView.setText(originalBirthday);
            } else {
                birthdayView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(originalBirthday)) {
                int yearIndex = originalBirthday.indexOf("年");
                int monthIndex = originalBirthday.indexOf("月");
                int dayIndex = originalBirthday.indexOf("日");
                if ((yearIndex > 0 && monthIndex > yearIndex + 1) && dayIndex > monthIndex + 1) {
                    try {
                        birthYear = Integer.valueOf(originalBirthday.substring(0, yearIndex));
                        birthMonth = Integer.valueOf(originalBirthday.substring(yearIndex + 1, monthIndex));
                        birthDay = Integer.valueOf(originalBirthday.substring(monthIndex + 1, dayIndex));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    // 刷新头像地址
    private void refreshAvatar() {
        // A picked bitmap takes precedence over the URL, so the new image shows while its upload
        // is pending. onStopWith does not clear the bitmap, so it also shows after success. Glide
        // falls back to the default avatar when loading fails. With no URL, the icon_login
        // drawable is used only if that resource exists.
        if (pendingAvatar != null) {
            avatarView.setImageBitmap(pendingAvatar);
        } else {
            if (!TextUtils.isEmpty(avatarUrl)) {
                Glide.with(this).load(avatarUrl)
                        .dontAnimate().error(AvatarManager.getDefaultAvatarRes())
                        .into(avatarView);
            } else {
                int id = ResourceUtil2.getDrawableId(mContext, "icon_login");
                if (id != 0) {
                    avatarView.setImageResource(id);
                }
            }
        }
    }

    private void refreshPhone() {
        // An empty number hides the row. A known number retags the row from 6 to 9, so singleClick
        // then opens the change-number screen instead of the bind screen.
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneLayout.setVisibility(View.GONE);
        } else {
            phoneLayout.setVisibility(View.VISIBLE);
            if (phoneNumber.length() > 7) {
                // The masked text comes from a format resource filled with the first 3 digits and
                // the digits from index 7 on. Numbers of 7 or fewer characters are shown unmasked.
                String phoneNum = String.format(ResourceUtil2.getString(this, "user_info_showed_phone_num"),
                        phoneNumber.substring(0, 3), phoneNumber.substring(7));
                phoneView.setText(phoneNum);
            } else {
                phoneView.setText(phoneNumber);
            }
            phoneLayout.setTag(9);
        }

        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneBound = true;
        }
    }

    /**
     * 刷新微信资料
     */
    private void refreshWxAccount() {
        // The account counts as bound only when both the WeChat nickname and the open id are
        // non-empty. Otherwise the not-bound text is shown.
        if (!(TextUtils.isEmpty(wxNickname) || TextUtils.isEmpty(wxOpenId))) {
            wxNicknameView.setText(wxNickname);
        } else {
            wxNicknameView.setText(ResourceUtil2.getString(mContext, "user_wx_not_bound"));
        }
    }

    /**
     * Both values are written to the encrypted USERINFO preferences before the fields and the row
     * are updated, so a later initOther reads the same state. Passing empty strings records an
     * unbound account.
     */
    private void saveWxAccount(String openId, String nickname) {
        SharedPreferences preferences = getSharedPreferences("USERINFO", 4);
        UserInfoHelper helper = UserInfoHelper.getInstance();
        helper.putEncryptedString(preferences, SpKeys.WX_NICKNAME, nickname);
        helper.putEncryptedString(preferences, SpKeys.WX_OPEN_ID, openId);
        this.wxOpenId = openId;
        this.wxNickname = nickname;
        refreshWxAccount();
    }

    private void initViews() {
        // Views are found by resource name. findViewByNameAndSetTag also stores the integer that
        // singleClick parses to choose the action. Any view wired to singleClick must carry such a
        // tag, because singleClick calls toString on it.
        ViewFinder viewFinder = ViewFinder.getInstance(mContext);
        // 头像
        userIconLayout = (RelativeLayout) viewFinder.findViewByNameAndSetTag(rootView, "rl_user_icon", 1);
        userIconLayout.setOnClickListener(this);
        avatarView = (ShapeableImageView) viewFinder.findViewByName("iv_icon", rootView);
        // The default avatar shows until refreshAvatar or the frame observer below loads the real
        // one.
        avatarView.setImageResource(AvatarManager.getDefaultAvatarRes());
        // 昵称
        nicknameLayout = (RelativeLayout) viewFinder.findViewByNameAndSetTag(rootView, "rl_user_nickname", 2);
        nicknameLayout.setOnClickListener(this);
        nicknameView = (TextView) viewFinder.findViewByName("tv_nickname", rootView);
        // 性别
        sexLayout = (RelativeLayout) viewFinder.findViewByNameAndSetTag(rootView, "rl_user_sex", 3);
        sexLayout.setOnClickListener(this);
        sexView = (TextView) viewFinder.findViewByName("tv_user_sex", rootView);
        // 生日
        birthdayLayout = (RelativeLayout) viewFinder.findViewByNameAndSetTag(rootView, "rl_user_birthday", 4);
        birthdayLayout.setOnClickListener(this);
        birthdayView = (TextView) viewFinder.findViewByName("tv_user_birthday", rootView);

        // 退出登陆
        logoutButton = (TextView) viewFinder.findViewByNameAndSetTag(rootView, "tv_login_out", 5);
        logoutButton.setOnClickListener(this);

        sexIconView = (ImageView) viewFinder.findViewByName("iv_sex", rootView);

        phoneLayout = (ViewGroup) viewFinder.findViewByNameAndSetTag(rootView, "layout_user_phone_num", 6);
        phoneLayout.setOnClickListener(this);
        phoneView = (TextView) viewFinder.findViewByName("tv_user_phone", rootView);

        wxLayout = (ViewGroup) viewFinder.findViewByNameAndSetTag(rootView, "layout_wx_account", 10);
        wxLayout.setOnClickListener(this);
        wxNicknameView = (TextView) viewFinder.findViewByName("tv_wx_nickname", rootView);
        wxLayout.setVisibility(View.GONE);

        passwordLayout = (RelativeLayout) viewFinder.findViewByNameAndSetTag(rootView, "reset_user_password", 7);
        passwordLayout.setOnClickListener(this);

        viewFinder.findViewByNameAndSetTag(rootView, "tv_destroy", 11).setOnClickListener(this);

        toolbarView = (ToolbarView) viewFinder.findViewByName("v_toolbar", rootView);
        // The toolbar back button goes through onBackPressed, so it also triggers saveProfile
        // rather than finishing directly.
        toolbarView.setOnBackClickListener(new ToolbarView.OnBackClickListener() {

            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });

        avatarFrameLayout = viewFinder.findViewByNameAndSetTag(rootView, "rl_avatar_frame", 12);
        medalWallLayout = viewFinder.findViewByNameAndSetTag(rootView, "rl_medal_wall", 13);
        titlesLayout = viewFinder.findViewByNameAndSetTag(rootView, "v_titles", 14);
        avatarFrameLayout.setVisibility(View.VISIBLE);
        medalWallLayout.setVisibility(View.VISIBLE);
        avatarFrameLayout.setOnClickListener(this);
        medalWallLayout.setOnClickListener(this);

        titlesLayout.setOnClickListener(this);
        // CommunityHelper decides the titles row's visibility and may hide it. The avatar frame
        // and medal rows are made visible unconditionally.
        titlesLayout.setVisibility(CommunityHelper.getTitleVisibility());

        avatarFrameView = findViewById(R.id.iv_avatar_frame);
        // This LiveData is observed with the activity as lifecycle owner, so updates stop once the
        // activity is destroyed. Each new value redraws the frame over the avatar, passing 1 dp
        // converted to pixels to loadAvatar.
        AvatarStore.getInstance(mContext).getAvatar().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                showAvatar(s);
            }

            public void showAvatar(String avatarFrame) {
                AvatarStore.loadAvatar(avatarFrameView, avatarFrame, avatarView, DisplayUtils.dpToPx(1.0F));
            }
        });
        backgroundLayout = findViewById(R.id.v_user_background);
        introLayout = findViewById(R.id.v_user_intro);
        introView = findViewById(R.id.tv_user_intro);
        tagsLayout = findViewById(R.id.v_user_tags);
        // These three views come from findViewById, so their tags 15 to 17 are set by hand to
        // match the singleClick cases.
        backgroundLayout.setTag(15);
        backgroundLayout.setOnClickListener(this);
        introLayout.setTag(16);
        introLayout.setOnClickListener(this);
        tagsLayout.setTag(17);
        tagsLayout.setOnClickListener(this);
    }

    /**
     * 各个操作的点击事件
     */
    @Override
    public void singleClick(View v) {
        // Tags are stored as integers and parsed back from their string form. The event object is
        // filled in each case and reported after the switch. Case 5 returns early, so log out is
        // not reported here. Cases that set no button name still send the event with only the page
        // set.
        String tag = v.getTag().toString();
        int id = Integer.parseInt(tag);
        BiEventClick biEventClick = new BiEventClick();
        biEventClick.current_page = "编辑个人信息";
        switch (id) {
            case 0:
                onBackPressed();
                break;
            case 1://点击用户头像
                // Storage permission is requested first, and the avatar flow starts only from
                // onGranted. The click event is reported right away, whatever the user answers.
                PermissionHelper.requestWriteStorage(this, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        requestChangeAvatar();
                    }
                });
                biEventClick.button_name = "修改头像";
                break;
            case 2:  // 编辑昵称
                biEventClick.button_name = "修改昵称";
                showNicknameEditor();
                break;
            case 3: // 编辑性别
                biEventClick.button_name = "修改性别";
                showSexPicker();
                break;
            case 4: // 编辑出生日期
                biEventClick.button_name = "修改生日";
                showBirthdayPicker();
                break;
            case 5: // 退出登陆
                LoginOutHelper.showLoginOutDialog(this, "编辑个人信息");
                return;
            case 6: // 跳至 绑定手机号
                startActivity(new Intent(mContext, BoundPhoneNumActivity.class));
                overridePendingTransition();
                break;
            case 7: // 跳至 修改密码
                biEventClick.button_name = "修改密码";
                // A password reset needs a known phone number. Without one, a tip string looked up
                // by name is shown instead.
                if (phoneBound) {
                    RouterServices.accountRouter.invokeResetPassword(mContext, phoneNumber);
                    overridePendingTransition();
                } else {
                    int bindPhoneTipId = getResources().getIdentifier("please_bind_phone_number", "string", getPackageName());
                    ToastUtil.show(UserInfoEditActivity.this, getResources().getString(bindPhoneTipId));
                }
                break;
            case 8: // 跳至 换绑手机号
                startActivity(new Intent(mContext, ChangePhoneNumActivity.class));
                overridePendingTransition();
                break;
            case 9: // 修改手机号码
                {
                    biEventClick.button_name = "修改手机号码";
                    Intent intent = new Intent(mContext, ActivityResetPhone.class);
                    // onActivityResult picks up the new number when this request returns.
                    startActivityForResult(intent, 25473);
                    overridePendingTransition();
                    break;
                }
            case 10: { // 点击微信关联
                Log.d("UserInfoEditActivity", "singleClick:  rId = " + rId);
                biEventClick.button_name = "修改微信账号";
                // Either value being empty counts as unbound and opens the bind flow with request
                // 25480. Otherwise a confirmation dialog comes first, then the unbind flow with
                // request 25481. Both results return to onActivityResult.
                if (TextUtils.isEmpty(wxOpenId) || TextUtils.isEmpty(wxNickname)) {
                    RouterServices.accountRouter.invokeBindWx(this, 25480, rId);
                } else {
                    String res = ResourceUtil2.getString(mContext, "user_wx_unbound");
                    if (res == null) {
                        // Fallback confirmation text, used when the resource lookup returns null.
                        // Its %s receives the WeChat nickname.
                        res = "确定要解除绑定微信：%s?";
                    }
                    Dialog alertDialog = DialogUtil2.createDialog(mContext, String.format(res, wxNickname), false,
                            ResourceUtil2.getString(mContext, "exit_dialog_no"),
                            ResourceUtil2.getString(mContext, "exit_dialog_yes"), new DialogUtil2.ConfirmCallback() {
                                @Override
                                public void onCancel(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onConfirm(Dialog dialog) {
                                    dialog.dismiss();
                                    RouterServices.accountRouter.invokeUnbindWx(UserInfoEditActivity.this,
                                            25481, rId, wxOpenId);
                                }
                            });
                    alertDialog.show();
                }
                break;
            }

            case 11: // 注销
                // When request 25488 returns RESULT_OK, onActivityResult clears local user data
                // and closes this screen.
                RouterServices.accountRouter.invokeAccountDestroy(this, 25488, rId, phoneNumber);
                biEventClick.button_name = "注销账号";
                break;
            case 12: {
                AvatarFrameActivity.start(mContext);
                biEventClick.button_name = "编辑个人信息头像框";
                biEventClick.button_function = "进入头像框编辑";
                break;
            }
            case 13: {
                MedalWallActivity.start(mContext, -1);
                biEventClick.button_name = "编辑个人信息勋章";
                biEventClick.button_function = "进入勋章墙";
                break;
            }
            case 14:
                TitleWallActivity.start(mContext, -1);
                break;
            case 15: {
                // Same permission gate as case 1, but this row opens the image picker. Its result
                // arrives in onActivityResult with request code 10.
                PermissionHelper.requestWriteStorage(this, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        openAvatarPicker();
                    }
                });
                biEventClick.button_name = "修改背景图";
                break;
            }
            case 16: {
                showIntroEditor();
                break;
            }

            case 17: {
                EditUserTagsActivity.start(this);
                break;
            }
        }
        BiUploadHelper.getInstance().reportClick(biEventClick);
    }

    private void showIntroEditor() {
        // Intro edits change only the field and the row text. saveProfile sends them to the server
        // when the user leaves the page. callback.onConfirm runs before the text is stored.
        OneEditDialog.show(this, R.string.user_edit_intro, 0, R.string.user_edit_intro_hint, R.string.user_edit_intro_tip,
                0, 0, 50, R.string.cancel, R.string.text_save, new OneEditDialog.EditListener() {
                    @Override
                    public void onSubmit(String submit, OneEditDialog.ButtonCallback callback) {
                        callback.onConfirm();
                        intro = submit;
                        refreshIntro();
                    }
                }, intro);
    }

    /**
     * 请求修改用户的头像，需要判断上一次修改的时间
     */
    private void requestChangeAvatar() {
        // The monthly-limit toast is shown on every tap, before the check, even when the picker
        // then opens.
        Toast.makeText(mContext, R.string.only_modify_every_month, Toast.LENGTH_SHORT).show();
        //读取上次修改用户头像的时间
        long time = SharedPrefsHelper.open(mContext, "sp_config").getLong(
                "sp_key_last_time_modify_portrait", 0L);
        //注意，Math.abs(System.currentTimeMillis() - time) < one_month的意思是在一个月内，无法再修改头像
        long one_month = 30 * 24 * 60 * 60 * 1000L;
        // 30 days is 2,592,000,000 ms, kept in a long by the trailing 1000L. With no stored stamp,
        // the default 0 lets the change through. Math.abs also blocks a change when the stamp lies
        // in the future. onStopWith writes this stamp after a successful upload.
        boolean cannotModify = Math.abs(System.currentTimeMillis() - time) < one_month;
        if (cannotModify) {
            return;
        }
        // A picked bitmap replaces any earlier pending one, which is recycled first, and is
        // uploaded at once. The progress dialog stays up until one of the presenter callbacks
        // calls dismissProgress.
        CustomImageUtil.getInstance().openImageShow(mContext, new CustomImageUtil.ImageCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (pendingAvatar != null) {
                    pendingAvatar.recycle();
                }
                pendingAvatar = bitmap;

                showProgressDialog("user_info_saving");
                ((BackgroundUploadPresenter) mPresenter)
                        .uploadBackgroundBitmap(mContext, pendingAvatar);
            }

            @Override
            public void onError(String message) {
                Log.d("UserInfoEditActivity", "onFailed = " + message);
                String ret = ResourceUtil2.getString(mContext, "custom_icon_error");
                ToastUtil.show(mContext, ret);
            }
        });
    }

    private void openAvatarPicker() {
        // Opens the image picker with request code 10. The chosen image's path comes back in
        // onActivityResult and is passed to uploadAvatar.
        ImageShowActivity.start(this, 10);
    }

    private void uploadAvatar(String filePath) {
        // An empty path is ignored without showing the progress dialog. Otherwise the file is sent
        // through saveBackgroundImage, not through the bitmap upload that requestChangeAvatar
        // uses.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        showProgressDialog("user_info_saving");
        ((BackgroundUploadPresenter) mPresenter).saveBackgroundImage(mContext, filePath);
    }

    @Override
    public void overridePendingTransition() {
        // Forward transition: the new screen slides in from the right while this one slides out to
        // the left. finishWithoutSaving uses slide_right_out for the reverse.
        int exitAnim = ResourceUtil2.getAnimId(mContext, "slide_left_out");
        int enterAnim = ResourceUtil2.getAnimId(mContext, "slide_right_in");
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * 保存用户信息
     */
    private void saveProfile() {
        // Runs on every back press. With no edits, the page closes at once. With edits, it stays
        // open behind the progress dialog until onInfoSaved or onStartWith finishes it.
        if (hasChanges()) {
            showProgressDialog("user_info_saving");

            // Unchanged values are sent as empty strings, or as sex 0. A cleared intro cannot be
            // sent empty because empty means unchanged, so a fixed constant string is sent in its
            // place. onInfoSaved still stores the empty intro locally.
            String newNick = TextUtils.equals(originalNickname, nickname) ? "" : nickname;
            int newSex = originalSex == sex ? 0 : sex;
            String newBirthday = TextUtils.equals(originalBirthday, birthday) ? "" : birthday;
            String newIntro = TextUtils.equals(originalIntro, intro) ? "" : TextUtils.isEmpty(intro) ? "37a6259cc0c1dae299a7866489dff0bd" : intro;
            ((BackgroundUploadPresenter) mPresenter).submitPost(mContext, newNick, newSex, newBirthday, newIntro);
        } else {
            finishWithoutSaving();
        }
    }

    /**
     * 修改生日日期
     */
    private void showBirthdayPicker() {
        // The picker takes a 0-based month, hence birthMonth - 1. Picking 3 March 2001 delivers
        // 2001, 2, 3 and stores 2001年3月3日, the form that refreshBirthday parses. Only the field
        // and the row change here; saveProfile sends the value later.
        DatePickerDialog dialog = new DatePickerDialog(mContext, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog
                .OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int j, int k) {
                birthdayView.setVisibility(View.VISIBLE);
                StringBuilder strbuf = new StringBuilder();
                birthday = i + "年" + (j + 1) + "月" + k + "日";
                strbuf.append(birthday);
                birthdayView.setText(strbuf.toString());
                birthYear = i;
                birthMonth = j + 1;
                birthDay = k;

            }
        }, birthYear, birthMonth - 1, birthDay);
        dialog.show();
    }

    /**
     * 修改性别
     */
    private void showSexPicker() {
        // The dialog is shown before its window content is set to the layout. The two options are
        // looked up afterwards, once that content is in place.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        int id = getResources().getIdentifier("dialog_edit_sex", "layout", getPackageName());
        if (id != 0) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View v = inflater.inflate(id, null);
            dialog.setView(v);
            dialog.show();

            dialog.getWindow().setContentView(id);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        TextView tv_man = (TextView) dialog.findViewById(ResourceUtil2.getViewId(mContext, "tv_man"));
        TextView tv_woman = (TextView) dialog.findViewById(ResourceUtil2.getViewId(mContext, "tv_woman"));
        tv_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Sex becomes 1 only when the male label resource resolves, but the icon is
                // updated regardless. saveProfile saves the value later.
                String stringSex = ResourceUtil2.getString(mContext, "person_man");
                if (!TextUtils.isEmpty(stringSex)) {
                    sexView.setVisibility(View.VISIBLE);
                    sexView.setText(stringSex);
                    sex = 1;
                }

                if (sexIconView != null) {
                    sexIconView.setVisibility(View.VISIBLE);
                    sexIconView.setImageResource(ResourceUtil2.getDrawableId(mContext, "man_superscript"));
                }
                dialog.dismiss();
            }
        });
        tv_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                String stringSex = ResourceUtil2.getString(mContext, "person_woman");
                if (!TextUtils.isEmpty(stringSex)) {
                    sexView.setVisibility(View.VISIBLE);
                    sexView.setText(stringSex);
                    sex = 2;
                }

                if (sexIconView != null) {
                    sexIconView.setVisibility(View.VISIBLE);
                    sexIconView.setImageResource(ResourceUtil2.getDrawableId(mContext, "woman_superscript"));
                }
                dialog.dismiss();
            }
        });

    }

    /**
     * 修改昵称
     */
    private void showNicknameEditor() {
        // This editor changes only the local nickname field. The value reaches the server through
        // saveProfile.
        int t = ResourceUtil2.getStyleId(mContext, "pop_custom_dialog_theme");
        final Dialog dialog = new Dialog(mContext, t);
        int id = getResources().getIdentifier("dialog_edit_nickname", "layout", getPackageName());
        dialog.setCanceledOnTouchOutside(false);
        if (id != 0) {
            dialog.getWindow().setContentView(id);
        }
        final EditText editText = (EditText) dialog.findViewById(ResourceUtil2.getViewId(mContext, "et_nickname"));

        if (nicknameView != null && editText != null) {
            // The prefill comes from the shown text, which may be the masked phone number when no
            // nickname is stored.
            editText.setText(nicknameView.getText());
            editText.setSelection(nicknameView.getText().length());
        }

        // The keyboard is requested 200 ms later on mainHandler, which is after dialog.show at the
        // end of this method. onDestroy removes the runnable if the activity is destroyed first.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(editText);
            }
        }, 200);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When any of the five characters appears, setText replaces the text with one pass
                // of sanitizeNickname. That setText fires this watcher again, so each pass strips
                // one character kind until none remain. For a"b;c the first pass gives ab;c and
                // the second gives abc, with the toast shown on each pass.
                if (editable.toString().contains("\"") || editable.toString().contains("'") || editable.toString().contains(";")
                        || editable.toString().contains("`") || editable.toString().contains(":")) {
                    editText.setText(sanitizeNickname(editable));
                    String toast = ResourceUtil2.getString(mContext, "nickName_format");
                    if (!TextUtils.isEmpty(toast)) {
                        ToastUtil.show(mContext, toast);
                    }
                }

            }

        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning true consumes the action, so the editor skips its default handling.
                if (i == 2) { // 判断是否是"前往"键
                    submitNickname(textView, editText, dialog);
                    return true;
                }

                return false;
            }

        });
        TextView tv_cancle = (TextView) dialog.findViewById(ResourceUtil2.getViewId(mContext, "tv_cancle"));
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Cancel clears the box before dismissing. The nickname field keeps its previous
                // value.
                editText.setText("");
                editText.setSelection(0);
                hideKeyboard(v);
                dialog.dismiss();
            }
        });

        TextView tv_yes = (TextView) dialog.findViewById(ResourceUtil2.getViewId(mContext, "tv_ok"));
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                submitNickname(v, editText, dialog);
            }
        });

        // mContext is cast to Activity here, so it must be one. The dialog is not shown while that
        // activity is finishing.
        if (!dialog.isShowing() && !(((Activity) mContext).isFinishing())) {
            dialog.show();
        }
    }

    @NonNull
    private String sanitizeNickname(CharSequence cleanStr) {
        String cleandc = cleanStr.toString();
        if (cleanStr.toString().contains("\"")) {
            cleandc = cleanStr.toString().replace("\"", "");
        } else if (cleanStr.toString().contains("'")) {
            cleandc = cleanStr.toString().replace("'", "");
        } else if (cleanStr.toString().contains(";")) {
            cleandc = cleanStr.toString().replace(";", "");
        } else if (cleanStr.toString().contains("`")) {
            cleandc = cleanStr.toString().replace("`", "");
        } else if (cleanStr.toString().contains(":")) {
            cleandc = cleanStr.toString().replace(":", "");
        }
        return cleandc;
    }

    private void submitNickname(View v, EditText editText, Dialog dialog) {
        Editable editable = editText.getText();
        // A null editable counts as empty, and surrounding spaces are trimmed before all checks.
        // The early return for empty input sits inside the resource check, so it happens only when
        // the nickName_input string resolves to non-empty text.
        String input = editable == null ? "" : editable.toString().trim();
        if (TextUtils.isEmpty(input)) {
            String res = ResourceUtil2.getString(mContext, "nickName_input");
            if (!TextUtils.isEmpty(res)) {
                ToastUtil.show(mContext, res);
                return;
            }
        }
        //读取上次修改用户名的时间
        long time = SharedPrefsHelper.open(mContext, "sp_config").getLong(
                "sp_key_last_time_modify_nickname", 0L);
        //注意，Math.abs(System.currentTimeMillis() - time) < one_month的意思是在一个月内，无法再修改用户名
        long one_month = 30 * 24 * 60 * 60 * 1000L;
        // Same 30-day rule as for the avatar, using the stamp that onInfoSaved writes after a
        // saved nickname change. The limit is checked before the length, so a blocked user never
        // sees the length tip.
        boolean cannotModify = Math.abs(System.currentTimeMillis() - time) < one_month;
        if (cannotModify) {
            Toast.makeText(mContext, R.string.only_modify_every_month, Toast.LENGTH_SHORT).show();
            return;
        }
        // More than 8 characters after trimming is refused, and the box is reset to the shown
        // nickname. Exactly 8 characters pass.
        if (input.length() > 8) {
            String lengthprompt = ResourceUtil2.getString(mContext, "nick_name_length");
            ToastUtil.show(mContext, lengthprompt);
            editText.setText(nicknameView.getText());
            editText.setSelection(nicknameView.getText().length());
            return;
        }
        // On success only the view and the working field change. The value is sent when the user
        // leaves the page and saved locally in onInfoSaved.
        hideKeyboard(editText);
        dialog.dismiss();
        nicknameView.setVisibility(View.VISIBLE);
        nicknameView.setText(input);
        nickname = input;
    }

    /**
     * 展示键盘
     *
     * @param edit 监听的view
     */
    private void showKeyboard(View edit) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because showSoftInput acts on the focused view.
        if (imm != null) {
            edit.requestFocus();
            imm.showSoftInput(edit, 0);
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d("UserInfoEditActivity", "imm = " + imm);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly: saveProfile either closes the page or submits the edits
        // and waits for a callback.
        saveProfile();
    }

    /**
     * 判断用户信息是否存在改变
     */
    private boolean hasChanges() {
        // Avatar and background are left out because their uploads are saved immediately. The four
        // compared fields are exactly the ones saveProfile submits.
        return !TextUtils.equals(originalNickname, nickname) || originalSex != sex
                || !TextUtils.equals(birthday, originalBirthday)
                || !TextUtils.equals(originalIntro, intro);
    }

    //  finish掉 Activity, 并且 设置动画 为由右向左出去
    private void finishWithoutSaving() {
        // Enter animation 0 leaves the screen below unanimated while this one slides out to the
        // right. saveProfile and the profile-save callbacks close the page through here.
        finish();
        int exitAnimId = getResources().getIdentifier("slide_right_out", "anim", getPackageName());
        overridePendingTransition(0, exitAnimId);
    }

    public void showProgressDialog(String info) {
        // Built only while the field is null. info is the name of a string resource shown under
        // the spinner; every caller in this class passes user_info_saving.
        if (progressDialog == null) {
            int layoutId = getResources().getIdentifier("custom_progress_dialog", "layout", getPackageName());
            View progressView = LayoutInflater.from(this).inflate(layoutId, null, false);
            ImageView animImg = (ImageView) progressView
                    .findViewById(getResources().getIdentifier("custom_progress_dialog_img", "id", getPackageName()));
            int progressId = getResources().getIdentifier("spinner", "drawable", getPackageName());
            animImg.setImageDrawable(getResources().getDrawable(progressId));
            Animation operatingAnim = AnimationUtils.loadAnimation(this,
                    getResources().getIdentifier("progress_animator", "anim", getPackageName()));
            animImg.startAnimation(operatingAnim);

            TextView textView = progressView
                    .findViewById(getResources().getIdentifier("progress_note", "id", getPackageName()));
            int strId = getResources().getIdentifier(info, "string", getPackageName());
            textView.setText(strId);

            int styleId = getResources().getIdentifier("custom_dialog_theme", "style",
                    getPackageName());
            progressDialog = new Dialog(this, styleId);
            int backgroundId = getResources().getIdentifier("dialog_transparent_bg", "drawable", getPackageName());
            progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(backgroundId));
            progressDialog.setContentView(progressView);
            progressDialog.setCanceledOnTouchOutside(false);
            // Key code 4 is KEYCODE_BACK. Consuming it, together with blocking outside touches,
            // keeps the dialog up until a callback dismisses it.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == 4) {
                        return true;
                    }
                    return false;
                }
            });
        }
        // A second call while the dialog is showing does nothing.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        // Nothing happens while the activity is finishing, so a dialog still showing then is left
        // as it is. Otherwise the dialog is cancelled and dropped, so the next call rebuilds it.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending keyboard runnable, frees the pending bitmap, and calls clearListener
        // on the presenter.
        mainHandler.removeCallbacksAndMessages(null);
        if (pendingAvatar != null) {
            pendingAvatar.recycle();
            pendingAvatar = null;
        }
        if (mPresenter != null) {
            ((BackgroundUploadPresenter) mPresenter).clearListener();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 25473 is the request code used for ActivityResetPhone in case 9. Only result 35186 with
        // data updates the shown number. phoneNumber is replaced too, so onResume keeps it.
        if (requestCode == 25473 && resultCode == 35186) {
            if (data != null) {
                String newPhone = data.getStringExtra("KEY_NEW_PHONE");
                phoneNumber = newPhone;
                phoneView.setText(newPhone);
            }
        }
        // RESULT_OK results are routed by request code: 25488 is account deletion and 25480 with
        // data is WeChat binding. Every other request, including 25481, falls to the last branch,
        // which clears the stored binding.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 25488) { // 账号注销
                Toast.makeText(this, "注销成功", Toast.LENGTH_SHORT).show();
                // Account deletion clears local user data, the USER_P002 value, and money and flow
                // state. It then closes this screen with the forward transition.
                SharedPreferences preferences = getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
                UserUtil.getInstance().clearLocalUserInfo(preferences, mContext);
                preferences.edit().putString("USER_P002", null).apply();
                MoneyUtil.getInstance().updateMoneyOnLoginOut(mContext);
                FlowManager.getInstance().updateFlowOnLoginOut(mContext);
                finish();
                overridePendingTransition();
            } else if (requestCode == 25480 && data != null) { // 绑定微信
                // The open_id and wx_nickname extras from the bind flow are persisted as the new
                // binding.
                String openId = data.getStringExtra("open_id");
                String nickName = data.getStringExtra("wx_nickname");
                Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
                saveWxAccount(openId, nickName);
            } else { // 解绑微信
                Toast.makeText(this, "解绑成功", Toast.LENGTH_SHORT).show();
                saveWxAccount("", "");
            }
        } else if (resultCode == 1) {
            // The image picker reports success with result code 1 rather than RESULT_OK. The
            // chosen ImageInformation travels in a bundle under the key image, and its path is
            // uploaded.
            if (requestCode == 10 && data != null) {
                Bundle bundle = data.getBundleExtra("image");
                if (bundle != null) {
                    ImageInformation image = (ImageInformation) bundle.getSerializable("image");
                    if (image != null) {
                        uploadAvatar(image.path);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies the stored values back over the edits and redraws those four rows. It runs after a
     * failed save.
     */
    private void resetFields() {
        intro = originalIntro;
        nickname = originalNickname;
        sex = originalSex;
        birthday = originalBirthday;
        refreshIntro();
        refreshNickname();
        refreshSex();
        refreshBirthday();
    }

    @Override
    public void onStartWith(String message) { //用户信息保存失败
        // Save failed: the presenter's message is shown if present, otherwise the generic
        // server_exception text. The edits are then dropped and the page closes, so the user must
        // reopen it to try again.
        dismissProgress();

        // 保存失败
        if (TextUtils.isEmpty(message)) {
            String server_exception = ResourceUtil2.getString(mContext, "server_exception");
            ToastUtil.show(mContext, server_exception);
        } else {
            ToastUtil.show(mContext, message);
        }
        resetFields();
        finishWithoutSaving();
    }

    @Override
    public void onInfoSaved() {//用户信息保存成功
        dismissProgress();
        // Save succeeded: all four working values are written to the encrypted preferences,
        // changed or not, so the next initOther reads them as originals.
        SharedPreferences preferences = getSharedPreferences("USERINFO", 4);
        UserInfoHelper helper = UserInfoHelper.getInstance();
        helper.putEncryptedString(preferences, SpKeys.NICKNAME, nickname);
        helper.putEncryptedInt(preferences, SpKeys.SEX, sex);
        helper.putEncryptedString(preferences, SpKeys.BIRTHDAY, birthday);
        helper.putEncryptedString(preferences, SpKeys.INTRO, intro);
        String stringChanged = ResourceUtil2.getString(mContext, "save_changed");
        ToastUtil.show(mContext, stringChanged);
        // finish only schedules the close, so the nickname stamp below is still written.
        finishWithoutSaving();

        SharedPrefsHelper prefs = SharedPrefsHelper.open(mContext, "sp_config");
        // A successful profile save writes this stamp only when the nickname changed.
        // submitNickname then blocks nickname edits for the next 30 days.
        if (!TextUtils.equals(originalNickname, nickname)) {
            prefs.putLong3("sp_key_last_time_modify_nickname", System.currentTimeMillis());
        }
    }

    @Override
    public void onUploadNoNetwork() { //头像上传失败，无网络
        // Dropping the pending bitmap lets refreshAvatar fall back to the last saved avatarUrl.
        dismissProgress();
        Toast.makeText(mContext, "没有网络连接，上传头像失败", Toast.LENGTH_SHORT).show();
        if (pendingAvatar != null) {
            pendingAvatar.recycle();
            pendingAvatar = null;
        }
        refreshAvatar();
    }

    @Override
    public void onRetry() { //头像保存失败
        // Same rollback as onUploadNoNetwork, with a different message.
        dismissProgress();

        Toast.makeText(mContext, "保存头像失败", Toast.LENGTH_SHORT).show();
        if (pendingAvatar != null) {
            pendingAvatar.recycle();
            pendingAvatar = null;
        }

        refreshAvatar();
    }

    @Override
    public void onStopWith(String backgroundUrl) {//头像保存成功
        // Upload succeeded: this starts the 30-day avatar lock that requestChangeAvatar checks. It
        // broadcasts update_user_info with the new URL under user_image, stores the URL in the
        // field and as the encrypted AVATAR value, and passes it to AvatarManager.
        dismissProgress();
        Toast.makeText(mContext, "保存头像成功", Toast.LENGTH_SHORT).show();
        SharedPrefsHelper prefs = SharedPrefsHelper.open(mContext, "sp_config");
        prefs.putLong3("sp_key_last_time_modify_portrait", System.currentTimeMillis());

        Intent intentUpdate = new Intent();
        intentUpdate.setAction("update_user_info");
        intentUpdate.putExtra("user_image", backgroundUrl);
        mContext.sendBroadcast(intentUpdate);
        // pendingAvatar is kept, so refreshAvatar keeps showing the local bitmap until the screen
        // is destroyed.
        avatarUrl = backgroundUrl;
        SharedPreferences preferences = getSharedPreferences("USERINFO", 4);
        UserInfoHelper.getInstance().putEncryptedString(preferences, SpKeys.AVATAR, avatarUrl);
        refreshAvatar();
        AvatarManager.getInstance(this).setAvatar(backgroundUrl);
    }

    @Override
    public void onRetryWith(String message) {
        // Only dismisses the progress dialog and shows the message; no field or image state
        // changes.
        dismissProgress();
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String message) { //背景图保存成功
        // Dismisses the progress dialog and shows a fixed toast text.
        dismissProgress();
        Toast.makeText(mContext, "保存背景图成功", Toast.LENGTH_SHORT).show();
    }

    private void reportPageOpen() {
        // Reported from every onResume, with the page name and is_elses_page set to 否.
        BiEventPageOpen biEventPageOpen = new BiEventPageOpen();
        biEventPageOpen.current_page = "编辑个人信息";
        biEventPageOpen.is_elses_page = "否";
        BiUploadHelper.getInstance().reportPageOpenEvent(biEventPageOpen);
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }
}
