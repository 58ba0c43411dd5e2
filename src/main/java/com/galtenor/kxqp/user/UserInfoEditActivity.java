/*
 * Lets a logged-in user view and edit their profile (nickname, sex, birthday, avatar) and links to
 * the phone-binding, password-reset, phone-change and logout flows. Edits go into a scratch
 * preferences file, which onCreate first fills from the saved user preferences, while a newly
 * picked avatar is held in memory. Each screen refresh, exit check and save compares the scratch
 * file with the saved one to find what changed. Saving posts the scratch values to the server. The
 * Handler then applies the outcome on its own thread: on success the scratch values are copied
 * into the saved file, and on any failure the scratch file is cleared and the views are reset.
 * Every path ends by finishing the activity with a slide-out animation.
 */
package com.galtenor.kxqp.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.pay.ali.AliPayUtil;
import com.galtenor.kxqp.photo_selector.util.PhotoBitmapUtil;
import com.galtenor.kxqp.swipe.SwipeTheme;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.RequestEncoder;
import com.galtenor.kxqp.gs.util.UserUtil;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.ViewFinder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable row shares this activity as its listener, and onClick tells them apart only by
 * the integer tag each one carries.
 */
public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener{

    private Context context;
    private ImageView backButton;
    private RelativeLayout userIconLayout;
    private ImageView iconView;
    private RelativeLayout nicknameLayout;
    private TextView nicknameView;
    private RelativeLayout sexLayout;
    private TextView sexView;
    private RelativeLayout birthdayLayout;
    private TextView birthdayView;
    private TextView loginOutButton;

    /**
     * Read by every "has this changed" comparison and by buildUserInfoJson for the account name
     * and id.
     */
    private SharedPreferences userPrefs; //用来保存用户信息
    /**
     * Written by the nickname, sex and birthday editors. It is cleared after a save succeeds or
     * fails, and refilled in onCreate.
     */
    private SharedPreferences tempPrefs; //用来保存用户修改之后的信息，保存到服务器上用

    /**
     * Gates the password-reset row in onClick. onResume sets it when a phone number is stored.
     */
    private boolean phoneBound = false; //用户手机是否绑定了
    private RelativeLayout passwordLayout;
    private ImageView sexIcon;//用来显示性别

    /**
     * Shown by onResume instead of the stored avatar. It is written to disk, recycled and nulled
     * once the save path stores it, and recycled in onDestroy if it is still set.
     */
    private Bitmap pendingIcon = null; //用来保存本次编辑头像
    private View rootView;

    //设置在弹出日期选择器时当前显示引用
    private int birthYear = 1995;
    /**
     * Kept 1-based, as shown in the birthday text. showBirthdayPicker subtracts one because the
     * platform picker counts months from 0.
     */
    private int birthMonth = 1;
    private int birthDay = 1;

    private RelativeLayout phoneNumberLayout;
    private TextView phoneNumberView;
    private ImageView phoneRedPoint;
    private RelativeLayout accountLayout;
    private TextView accountView;
    private ImageView phoneArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        //设置布局资源
        rootView = SwipeTheme.getLayout(this,"activity_user_edit");
        // initViews runs only when the themed layout was found, so the null checks in onResume let
        // it skip views that were never bound.
        if (null != rootView) {
            setContentView(rootView);
            initViews();
        }

        //读取缓存文件
        userPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // On API 11 and later MODE_MULTI_PROCESS makes the platform reload the file when other
        // processes change it. Older releases fall back to MODE_PRIVATE.
        tempPrefs = getSharedPreferences("USER_TEMP_INFO", Build.VERSION.SDK_INT < 11? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        //重置编辑缓存文件
        PrefsHelper.getInstance().putString(tempPrefs, SpKeys.NICK_NAME, PrefsHelper.getInstance().getString(userPrefs, SpKeys.NICK_NAME));
        // Together with the nickname copy just above and the birthday copy below, this makes the
        // scratch file equal to the saved values. As a result every changed-field comparison
        // starts out false for a fresh visit.
        PrefsHelper.getInstance().putInt(tempPrefs, SpKeys.SEX, PrefsHelper.getInstance().getInt(userPrefs, SpKeys.SEX));
        PrefsHelper.getInstance().putString(tempPrefs, SpKeys.BIRTHDAY, PrefsHelper.getInstance().getString(userPrefs, SpKeys.BIRTHDAY));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The profile is only filled in for a logged-in user. Otherwise the layout keeps whatever
        // it holds by default.
        final boolean userStatus = PrefsHelper.getInstance().getBoolean(userPrefs, SpKeys.USER_STATUS);
        Log.d("UserInfoEditActivity", "userStatus = " + userStatus);
        if (!userStatus) return; //用户未登录状态直接返回

        //判断是否保存过，需要加载保存之后的数据显示；如果没有保存过就加载旧的数据显示
        boolean bool1, bool2, bool3;
        // Each flag is true when the scratch value differs from the saved one, meaning that field
        // was edited during this visit. The display then prefers the edited value.
        bool1 = !TextUtils.equals(PrefsHelper.getInstance().getString(tempPrefs, SpKeys.NICK_NAME), PrefsHelper.getInstance().getString(userPrefs, SpKeys.NICK_NAME));
        bool2 = PrefsHelper.getInstance().getInt(tempPrefs, SpKeys.SEX) != PrefsHelper.getInstance().getInt(userPrefs, SpKeys.SEX)? true : false;
        bool3 = !TextUtils.equals(PrefsHelper.getInstance().getString(tempPrefs, SpKeys.BIRTHDAY), PrefsHelper.getInstance().getString(userPrefs, SpKeys.BIRTHDAY));
        Log.d("UserInfoEditActivity", "bool = " + bool1 + "  ," + bool2 + "  ," + bool3);

        //设置昵称显示
        if (null != nicknameView) {
            if (bool1) {
                String tempNickName = PrefsHelper.getInstance().getString(tempPrefs, SpKeys.NICK_NAME);
                Log.d("UserInfoEditActivity", "tempNickName = " + tempNickName);

                if (!TextUtils.isEmpty(tempNickName)) {
                    nicknameView.setVisibility(View.VISIBLE);
                    nicknameView.setText(tempNickName);
                } else {
                    nicknameView.setVisibility(View.GONE);
                }

            } else {
                String nickName = PrefsHelper.getInstance().getString(userPrefs, SpKeys.NICK_NAME);
                if (!TextUtils.isEmpty(nickName)){
                    nicknameView.setVisibility(View.VISIBLE);
                    nicknameView.setText(nickName);

                } else {
                    String userPhone = PrefsHelper.getInstance().getString(userPrefs, SpKeys.PHONE_NUMBER);
                    if (!TextUtils.isEmpty(userPhone)) {
                        // Shows the first three and last four digits, e.g. 13812345678 becomes
                        // 138****5678. substring(7) requires the stored number to have at least
                        // seven characters.
                        String maskPhone = userPhone.substring(0, 3) + "****" + userPhone.substring(7);
                        nicknameView.setVisibility(View.VISIBLE);
                        nicknameView.setText(maskPhone);
                    } else {
                        nicknameView.setVisibility(View.GONE);
                    }
                }
            }
        }

        //设置性别显示
        if (null != sexView) {

            if (bool2) {
                int sex = PrefsHelper.getInstance().getInt(tempPrefs, SpKeys.SEX);
                if (sex == 1 || sex == 2) {
                    sexView.setVisibility(View.VISIBLE);
                    sexView.setText(sex == 1 ? SwipeTheme.getString(context, "person_man") : SwipeTheme.getString(context, "person_woman"));
                } else {
                    sexView.setVisibility(View.GONE);
                }

            } else {
                int sex = PrefsHelper.getInstance().getInt(userPrefs, SpKeys.SEX);
                if (sex == 1 || sex == 2) {
                    sexView.setVisibility(View.VISIBLE);
                    sexView.setText(sex == 1 ? SwipeTheme.getString(context, "person_man") : SwipeTheme.getString(context, "person_woman"));
                } else {
                    sexView.setVisibility(View.GONE);
                }
            }
        }

        //设置生日显示
        if (null != birthdayView) {

            if (bool3) {
                String birthday = PrefsHelper.getInstance().getString(tempPrefs, SpKeys.BIRTHDAY);
                if (!TextUtils.isEmpty(birthday)) {
                    birthdayView.setVisibility(View.VISIBLE);
                    birthdayView.setText(birthday);
                } else {
                    birthdayView.setVisibility(View.GONE);
                }

                //同时还要设置日期选择器中的显示
                if (!TextUtils.isEmpty(birthday)) {
                    int yearIndex = birthday.indexOf("年");
                    int monthIndex = birthday.indexOf("月");
                    int dayIndex = birthday.indexOf("日");

                    // The checks require a non-empty part before each marker. For example,
                    // "1995年3月7日" gives indices 4, 6 and 8, which set the picker defaults to 1995,
                    // 3 and 7.
                    if (yearIndex > 0 && monthIndex > yearIndex + 1 && dayIndex > monthIndex + 1) {
                        birthYear = Integer.valueOf(birthday.substring(0, yearIndex));
                        birthMonth = Integer.valueOf(birthday.substring(yearIndex+1, monthIndex));
                        birthDay = Integer.valueOf(birthday.substring(monthIndex+1, dayIndex));
                    }
                }

            } else {
                String birthday = PrefsHelper.getInstance().getString(userPrefs, SpKeys.BIRTHDAY);
                if (!TextUtils.isEmpty(birthday)) {
                    birthdayView.setVisibility(View.VISIBLE);
                    birthdayView.setText(birthday);
                } else {
                    birthdayView.setVisibility(View.GONE);
                }

                //同时还要设置日期选择器中的显示
                if (!TextUtils.isEmpty(birthday)) {
                    int yearIndex = birthday.indexOf("年");
                    int monthIndex = birthday.indexOf("月");
                    int dayIndex = birthday.indexOf("日");

                    if (yearIndex > 0 && monthIndex > yearIndex + 1 && dayIndex > monthIndex + 1) {
                        birthYear = Integer.valueOf(birthday.substring(0, yearIndex));
                        birthMonth = Integer.valueOf(birthday.substring(yearIndex+1, monthIndex));
                        birthDay = Integer.valueOf(birthday.substring(monthIndex+1, dayIndex));
                    }
                }
            }
        }

        //设置头像显示
        if (null != iconView) {
            if (null != pendingIcon) {
                iconView.setImageBitmap(pendingIcon);
            } else {

                // Looks for the avatar saved under "usericon" plus the user id in the icon
                // directory, decoded at 400x400. If none is found, the themed default drawable is
                // used when it resolves to a non-zero id.
                Bitmap bitmap = PhotoBitmapUtil.decodeBitmap(PhotoBitmapUtil.getIconDir(context) + "usericon" + PrefsHelper.getInstance().getUserId(context), 400, 400);
                if (null != bitmap) {
                    Log.d("UserInfoEditActivity", "头像已存在，直接设置");
                    iconView.setImageBitmap(PhotoBitmapUtil.resizeBitmap(bitmap, 400, 400, 0, 0));
                } else {
                    int id = SwipeTheme.getIdOfDrawable(context, "icon_login");
                    if (0 != id) {
                        iconView.setImageResource(id);
                    }
                }
            }
        }
        if (null != sexIcon) {
            // Follows the same edited-or-saved rule as the sex text. Values other than 1 and 2
            // hide the badge.
            int sexStatus = PrefsHelper.getInstance().getInt(userPrefs, SpKeys.SEX);
            int tempSexStatus = PrefsHelper.getInstance().getInt(tempPrefs, SpKeys.SEX);
            if (bool2) {
                if (tempSexStatus == 1) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(SwipeTheme.getIdOfDrawable(context, "man_superscript"));
                } else if (tempSexStatus == 2) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(SwipeTheme.getIdOfDrawable(context, "woman_superscript"));
                } else {
                    sexIcon.setVisibility(View.GONE);
                }
            } else {
                if (sexStatus == 1) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(SwipeTheme.getIdOfDrawable(context, "man_superscript"));
                } else if (sexStatus == 2) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(SwipeTheme.getIdOfDrawable(context, "woman_superscript"));
                } else {
                    sexIcon.setVisibility(View.GONE);
                }
            }

        }

        //设置手机号显示；
        String phoneNumber = PrefsHelper.getInstance().getString(userPrefs, SpKeys.PHONE_NUMBER);
        if (null != phoneNumberView) {
            // Without a bound number the row shows the unbound text, a red dot and the arrow, and
            // the separate account row appears with the stored user name.
            if (TextUtils.isEmpty(phoneNumber)) {
                phoneNumberView.setText(SwipeTheme.getString(context, "user_phone_unbound"));
                if (null != phoneRedPoint) {
                    phoneRedPoint.setVisibility(View.VISIBLE);
                }
                if (null != accountLayout) {
                    accountLayout.setVisibility(View.VISIBLE);
                    String account = PrefsHelper.getInstance().getString(userPrefs, "USER_NAME");
                    Log.d("UserInfoEditActivity", "account = " + account);
                    if (!TextUtils.isEmpty(account)) {
                        if (null != accountView) {
                            accountView.setText(account);
                        }
                    }
                }
                if (null != phoneArrow) {
                    phoneArrow.setVisibility(View.VISIBLE);
                }
            } else {
                // Re-tagging the row as 8 makes onClick open the change-number screen instead of
                // the binding screen, case 6, once a number is bound.
                String maskPhone = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
                phoneNumberView.setText(maskPhone);
                if (null != phoneNumberLayout) {
                    phoneNumberLayout.setTag(Integer.valueOf(8));
                }
                if (null != phoneRedPoint) {
                    phoneRedPoint.setVisibility(View.GONE);
                }
                if (null != accountLayout) {
                    accountLayout.setVisibility(View.GONE);
                }

            }
        }

        // Checked in onClick before the password-reset screen may open.
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneBound = true;
        }
    }

    private void initViews() {
        ViewFinder finder = ViewFinder.getInstance(context);
        // The numbers 0 to 7 passed here match the cases in onClick. Case 8 is assigned later in
        // onResume.
        backButton = (ImageView) finder.findViewByNameAndSetTag(rootView, "iv_back", 0);
        backButton.setOnClickListener(this);
        userIconLayout = (RelativeLayout) finder.findViewByNameAndSetTag(rootView, "rl_user_icon", 1);
        userIconLayout.setOnClickListener(this);
        iconView = (ImageView) finder.findViewByName("iv_icon", rootView);
        nicknameLayout = (RelativeLayout) finder.findViewByNameAndSetTag(rootView, "rl_user_nickname", 2);
        nicknameLayout.setOnClickListener(this);
        nicknameView = (TextView) finder.findViewByName("tv_nickname", rootView);
        sexLayout = (RelativeLayout) finder.findViewByNameAndSetTag(rootView, "rl_user_sex", 3);
        sexLayout.setOnClickListener(this);
        sexView = (TextView) finder.findViewByName("tv_user_sex", rootView);
        birthdayLayout = (RelativeLayout) finder.findViewByNameAndSetTag(rootView, "rl_user_birthday", 4);
        birthdayLayout.setOnClickListener(this);
        birthdayView = (TextView) finder.findViewByName("tv_user_birthday", rootView);
        loginOutButton = (TextView) finder.findViewByNameAndSetTag(rootView, "tv_login_out", 5);
        loginOutButton.setOnClickListener(this);
        sexIcon = (ImageView) finder.findViewByName("iv_sex", rootView);
        phoneNumberLayout = (RelativeLayout) finder.findViewByNameAndSetTag(rootView, "rl_user_phone_number", 6);
        phoneNumberLayout.setOnClickListener(this);
        phoneNumberView = (TextView) finder.findViewByName("tv_user_phon_number", rootView);
        phoneRedPoint = (ImageView) finder.findViewByName("iv_red_point", rootView);
        accountLayout = (RelativeLayout) finder.findViewByName("rl_user_account", rootView);
        accountView = (TextView) finder.findViewByName("tv_account", rootView);
        phoneArrow = (ImageView) finder.findViewByName("iv_phone_arrow", rootView);

        passwordLayout = (RelativeLayout) finder.findViewByNameAndSetTag(rootView, "reset_user_password", 7);
        passwordLayout.setOnClickListener(this);

        //商店风格适配
        if(ThemeColors.isNewStore(context)){
            View topView = finder.findViewByName("user_info_top",rootView);
            topView.setBackgroundColor(ThemeColors.themeColor);
            ThemeColors.applyBackground(loginOutButton,ResourceUtil2.getDrawable(context,"login_button_bg_new_store"));
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Every view that uses this listener must carry a tag whose text parses as an integer.
        int resId = Integer.valueOf(v.getTag().toString());
        // Animation ids are looked up by name. An id of 0 passed to overridePendingTransition
        // means no animation.
        final int in = getResources().getIdentifier("slide_left_in", "anim", getPackageName());
        final int out = getResources().getIdentifier("slide_left_out", "anim", getPackageName());
        switch (resId) {
            case 0:

                // Leaves without a request only when all three scratch fields equal the saved ones
                // and no avatar is pending. Otherwise the save path runs, and it decides between a
                // server upload and a local-only avatar save.
                if (TextUtils.equals(PrefsHelper.getInstance().getString(tempPrefs, SpKeys.NICK_NAME), PrefsHelper.getInstance().getString(userPrefs, SpKeys.NICK_NAME))
                        && PrefsHelper.getInstance().getInt(tempPrefs, SpKeys.SEX) == PrefsHelper.getInstance().getInt(userPrefs, SpKeys.SEX)
                        && TextUtils.equals(PrefsHelper.getInstance().getString(tempPrefs, SpKeys.BIRTHDAY), PrefsHelper.getInstance().getString(userPrefs, SpKeys.BIRTHDAY))
                        && null == pendingIcon) {
                    if (null != pendingIcon) {
                        pendingIcon = null;
                    }
                    hideKeyboard(v);
                    exitWithAnimation();
                } else {
                    // saveUserInfo calls showProgressDialog again, but the second call finds the
                    // dialog already showing and does nothing.
                    showProgressDialog("user_info_saving");
                    saveUserInfo();
                }
                break;
            case 1:
                //头像

                PhotoBitmapUtil.getInstance().selectPhoto((Activity) context , new PhotoBitmapUtil.PhotoCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if (null != iconView) {
                            // The picked image is scaled to 400x400. The source is recycled only
                            // if resizing produced a new bitmap, so the kept bitmap is never
                            // recycled here. The callback only stores it; the image reaches
                            // iconView in onResume.
                            Bitmap temp = PhotoBitmapUtil.resizeBitmap(bitmap, 400, 400, 0, 0);

                            if (bitmap != temp) {
                                bitmap.recycle();
                            }
                            pendingIcon = temp;
                        }
                    }

                    @Override
                    public void onFailed(String errorInfo) {
                        Log.d("UserInfoEditActivity", "onFailed = " + errorInfo);

                        // Any failure from the picker shows the same themed error toast.
                        String info = SwipeTheme.getString(context, "custom_icon_error");
                        ToastUtil.showToast(context, info);
                    }
                });

                break;
            case 2:
                //昵称
                showNicknameDialog();
                break;
            case 3:
                //性别
                showSexDialog();
                break;
            case 4:
                //生日

                showBirthdayPicker();
                break;
            case 5:
                //注销
                AliPayUtil.clearPayInfo(context);
                // Removing the key: putting null into SharedPreferences deletes that entry.
                UserUtil.getInstance().loginOut(context);
                userPrefs.edit().putString("USER_P002", null).apply();
                // The login screen is started before finishing so the user lands there, not on the
                // previous screen.
                startActivity(new Intent(context, LoginActivity.class));
                finish();
                overridePendingTransition(in, out);
                break;

            case 6:

                //手机号
                startActivity(new Intent(context, BoundPhoneNumActivity.class));
                overridePendingTransition(in, out);

                break;
            case 7:

                //重置密码
                if (!phoneBound) {
                    // Resetting the password needs a bound phone. Otherwise only a toast is shown.
                    int stringId = getResources().getIdentifier("please_bind_phone_number", "string", getPackageName());
                    ToastUtil.showToast(this, getResources().getString(stringId));

                } else {
                    startActivity(new Intent(context, PasswordResetActivity.class));
                    overridePendingTransition(in, out);
                }

                break;
            case 8:

                //设置进入更换手机号页面
                startActivity(new Intent(context, ChangePhoneNumActivity.class));
                overridePendingTransition(in, out);
                break;
        }
    }

    /**
     * Assumes its callers have already found some change, since no branch runs when nothing
     * differs and no avatar is pending.
     */
    private void saveUserInfo() {
        showProgressDialog("user_info_saving");

        if (!(TextUtils.equals(PrefsHelper.getInstance().getString(tempPrefs, SpKeys.NICK_NAME), PrefsHelper.getInstance().getString(userPrefs, SpKeys.NICK_NAME))
                && PrefsHelper.getInstance().getInt(tempPrefs, SpKeys.SEX) == PrefsHelper.getInstance().getInt(userPrefs, SpKeys.SEX)
                && TextUtils.equals(PrefsHelper.getInstance().getString(tempPrefs, SpKeys.BIRTHDAY), PrefsHelper.getInstance().getString(userPrefs, SpKeys.BIRTHDAY)))) {

            // A changed text field sends everything to the server, and the avatar is saved only
            // after the server accepts. An avatar-only change skips the network and is saved to
            // disk right away.
            uploadUserInfo();

        } else if (null!= pendingIcon) {

            //保存图片到本地
            PhotoBitmapUtil.getInstance().saveBitmap(pendingIcon, PhotoBitmapUtil.getIconDir(context), "usericon" + PrefsHelper.getInstance().getUserId(context));
            // The bitmap is recycled only after saveBitmap has been called on it. Nulling it keeps
            // onDestroy and onBackPressed from using the recycled bitmap.
            pendingIcon.recycle();
            pendingIcon = null;
            String info = SwipeTheme.getString(context, "save_changed");
            dismissProgressDialog();
            ToastUtil.showToast(context, info);
            exitWithAnimation();
        }

    }

    /**
     * Opens on birthYear/birthMonth/birthDay. The stored 1-based month is turned into the picker's
     * 0-based month, and onDateSet adds the 1 back.
     */
    private void showBirthdayPicker() {
        //日期选择器
        DatePickerDialog dialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                birthdayView.setVisibility(View.VISIBLE);
                // Builds the same year-month-day marker format that onResume parses, e.g. picking
                // March 7, 1995 (month 2) gives "1995年3月7日".
                String text = String.valueOf(year) + "年" + String.valueOf(month + 1) + "月" + String.valueOf(dayOfMonth) + "日";
                birthdayView.setText(text);
                //保存到缓存文件
                PrefsHelper.getInstance().putString(tempPrefs, SpKeys.BIRTHDAY, text);
                //复位日期选择器中的显示
                UserInfoEditActivity.this.birthYear = year;
                // Updating the fields makes reopening the picker start on the date just chosen.
                UserInfoEditActivity.this.birthMonth = month + 1;
                UserInfoEditActivity.this.birthDay = dayOfMonth;
            }
        }, birthYear, birthMonth - 1, birthDay);
        dialog.show();
    }

    private void showSexDialog() {
        //性别编辑
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // The layout is looked up by name. The dialog is only set up and shown when it resolves.
        int layoutId = getResources().getIdentifier("dialog_edit_sex", "layout", getPackageName());
        if (layoutId != 0) {
            dialog.setView(LayoutInflater.from(context).inflate(layoutId, null));
            dialog.show();
            // The window content is set after show(), and the tv_man/tv_woman lookups below also
            // run after it.
            dialog.getWindow().setContentView(layoutId);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        ((TextView) dialog.findViewById(SwipeTheme.getId(context, "tv_man"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Choosing "man" stores 1 in the scratch file and updates the text and the badge
                // at once. The save path later sends that scratch value.
                String sex = SwipeTheme.getString(context, "person_man");
                if (!TextUtils.isEmpty(sex)) {
                    UserInfoEditActivity.this.sexView.setVisibility(View.VISIBLE);
                    UserInfoEditActivity.this.sexView.setText(sex);
                    //更新缓存文件
                    PrefsHelper.getInstance().putInt(tempPrefs, SpKeys.SEX, 1);
                }

                if (null != sexIcon) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(SwipeTheme.getIdOfDrawable(context, "man_superscript"));
                }

                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(SwipeTheme.getId(context, "tv_woman"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Choosing "woman" stores 2, the value onResume and the badge logic read as
                // female.
                String sex = SwipeTheme.getString(context, "person_woman");
                if (!TextUtils.isEmpty(sex)) {
                    UserInfoEditActivity.this.sexView.setVisibility(View.VISIBLE);
                    UserInfoEditActivity.this.sexView.setText(sex);
                    //更新缓存文件
                    PrefsHelper.getInstance().putInt(tempPrefs, SpKeys.SEX, 2);
                }

                if (null != sexIcon) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(SwipeTheme.getIdOfDrawable(context, "woman_superscript"));
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * Builds a themed dialog for editing the nickname. Filtering, the 12-character limit and the
     * write to the scratch file happen in the listeners and in submitNickname.
     */
    private void showNicknameDialog() {
        //昵称编辑
        int theme_id = SwipeTheme.getIdOfStyle(context, "pop_custom_dialog_theme");
        final Dialog dialog = new Dialog(context, theme_id);
        int layoutId = getResources().getIdentifier("dialog_edit_nickname", "layout", getPackageName());
        // Only Cancel, OK or the IME Go action closes the dialog, so an edit cannot be lost to a
        // stray outside touch.
        dialog.setCanceledOnTouchOutside(false);
        if (layoutId != 0) {
            dialog.getWindow().setContentView(layoutId);
        }
        // The editor starts with whatever nickname is currently shown, with the cursor at its end.
        final EditText editText = (EditText) dialog.findViewById(SwipeTheme.getId(context, "et_nickname"));
        if (null != nicknameView && null != editText) {
            editText.setText(nicknameView.getText());
            editText.setSelection(nicknameView.getText().length());
        }
        // Message 11 asks the handler to focus the editor and open the keyboard 200 ms later,
        // after the dialog.show() at the end of this method.
        Message message = handler.obtainMessage(11);
        message.obj = editText;
        handler.sendMessageDelayed(message, 200);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any of the five characters triggers filtering. Because setText fires this
                // watcher again and filterNickname strips one kind per call, mixed input is
                // cleaned in nested passes: a"b;c becomes ab;c, then abc.
                if (s.toString().contains("\"") || s.toString().contains("\'")  || s.toString().contains(";") || s.toString().contains("`") || s.toString().contains(":")) {
                    editText.setText(filterNickname(s));
                    String text = SwipeTheme.getString(context, "nickName_format");
                    if (!TextUtils.isEmpty(text)) {
                        ToastUtil.showToast(context, text);
                    }
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // The IME Go key submits the same way the OK button does, and consuming the
                    // action stops further handling.
                    submitNickname(v, editText, dialog);
                    return true;
                }
                return false;
            }
        });
        ((TextView) dialog.findViewById(SwipeTheme.getId(context, "tv_cancle"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Cancel clears the editor and changes nothing in the scratch file, so the
                // previously shown nickname stays.
                editText.setText("");
                editText.setSelection(0);
                hideKeyboard(v);
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(SwipeTheme.getId(context, "tv_ok"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                submitNickname(v, editText, dialog);
            }
        });

        // Shows the dialog only if it is not already visible and the activity is not finishing.
        if (!dialog.isShowing() && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Removes every occurrence of just the first character kind found, checked in the order double
     * quote, single quote, semicolon, backtick, colon. Input with none of them comes back
     * unchanged.
     */
    private String filterNickname(CharSequence csq) {
        String nickName = csq.toString();

        if (csq.toString().contains("\""))//过滤"字符
        {
            nickName = csq.toString().replace("\"", "");
        } else if (csq.toString().contains("\'"))//过滤'字符
        {
            nickName = csq.toString().replace("\'", "");
        } else if (csq.toString().contains(";"))//过滤;字符
        {
            nickName = csq.toString().replace(";", "");
        } else if (csq.toString().contains("`"))//过滤`字符
        {
            nickName = csq.toString().replace("`", "");
        } else if (csq.toString().contains(":"))//过滤:字符
        {
            nickName = csq.toString().replace(":", "");
        }

        return nickName;
    }

    private void submitNickname(View v, EditText editText, Dialog dialog) {
        // Leading and trailing spaces are dropped before the empty and length checks, and the
        // trimmed text is what gets stored.
        String nickName = editText.getText().toString().trim();

        if (TextUtils.isEmpty(nickName)) {
            String text = SwipeTheme.getString(context, "nickName_input");
            if (!TextUtils.isEmpty(text)) {
                ToastUtil.showToast(context, text);
                return;
            }
        }

        // Up to 12 characters are accepted. At 13 or more the editor goes back to the currently
        // shown nickname and the dialog stays open.
        if ( null != nickName && nickName.length() > 12) {
            String text = SwipeTheme.getString(context, "nick_name_length");
            ToastUtil.showToast(context, text);

            editText.setText(nicknameView.getText());
            editText.setSelection(nicknameView.getText().length());

        } else {
            // On acceptance the keyboard is hidden before dismissing, while the editor's window
            // token is still valid. The name then goes to both the label and the scratch file.
            hideKeyboard(editText);
            dialog.dismiss();
            nicknameView.setVisibility(View.VISIBLE);
            nicknameView.setText(nickName);
            //更新缓存文件
            PrefsHelper.getInstance().putString(tempPrefs, SpKeys.NICK_NAME, nickName);
        }
    }


    /**
     * Created as a field, so it is bound to the looper of the thread that builds the activity,
     * which is the main thread. Messages posted from the upload callbacks therefore touch views
     * and dialogs there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent with a 200 ms delay by showNicknameDialog. The object is the nickname
                // editor.
                case 11:
                    //显示键盘
                    showKeyboard((View)msg.obj);
                    break;
                case 13:
                    //上传修改信息
                    uploadUserInfo();
                    break;
                case 14:
                    //保存修改到用户缓存
                    {
                        // The server accepted the edits, so the scratch values become the saved
                        // profile.
                        PrefsHelper prefHelper = PrefsHelper.getInstance();
                        prefHelper.putString(userPrefs, SpKeys.NICK_NAME, prefHelper.getString(tempPrefs, SpKeys.NICK_NAME));
                        prefHelper.putInt(userPrefs, SpKeys.SEX, prefHelper.getInt(tempPrefs, SpKeys.SEX));
                        prefHelper.putString(userPrefs, SpKeys.BIRTHDAY, prefHelper.getString(tempPrefs, SpKeys.BIRTHDAY));
                    }
                    // Clearing the scratch file is safe because onCreate refills it on the next
                    // visit.
                    tempPrefs.edit().clear().apply();
                    dismissProgressDialog();
                    String info = SwipeTheme.getString(context, "save_changed");
                    ToastUtil.showToast(context, info);
                    exitWithAnimation();
                    break;
                // Used for every failure: empty request, empty or unparseable reply, a flag other
                // than 1, or a network failure.
                case 15:
                    //重置编辑缓存文件
                    tempPrefs.edit().clear().apply();
                    // Resets the visible fields to the saved profile before the error toast and
                    // exit.
                    nicknameView.setText(PrefsHelper.getInstance().getString(userPrefs, SpKeys.NICK_NAME));
                    {
                        // Saved values other than 1 or 2 leave the sex text empty.
                        int sex = PrefsHelper.getInstance().getInt(userPrefs, SpKeys.SEX);
                        String content = "";
                        switch (sex) {
                            case 1:
                                content = SwipeTheme.getString(context, "person_man");
                                break;
                            case 2:
                                content = SwipeTheme.getString(context, "person_woman");
                                break;
                        }
                        sexView.setText(content);
                    }
                    birthdayView.setText(PrefsHelper.getInstance().getString(userPrefs, SpKeys.BIRTHDAY));
                    dismissProgressDialog();
                    String info2 = SwipeTheme.getString(context, "server_exception");
                    ToastUtil.showToast(context, info2);
                    exitWithAnimation();
                    break;
            }
        }
    };

    private void showKeyboard(View v) {
        // Gives the view focus before asking the input method to show the keyboard.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            v.requestFocus();
            imm.showSoftInput(v, 0);
        }
    }

    private void hideKeyboard(View v) {
        // Uses the window token of the given view, so the view must still be attached.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d("UserInfoEditActivity", "imm = " + imm);
        if (null != imm) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Posts the scratch profile to the server. Every outcome comes back as handler message 14
     * (success) or 15 (failure), so view work runs on the handler's thread.
     */
    private void uploadUserInfo() {
        String param = buildUserInfoJson();
        // An empty string means buildUserInfoJson failed, and it is treated like a server error.
        if (TextUtils.isEmpty(param)) {
            Log.d("UserInfoEditActivity", "param is empty");
            // Removing queued copies first ensures only one failure message is pending.
            handler.removeMessages(15);
            handler.sendEmptyMessage(15);
            return;
        }

        // The JSON body is passed through RequestEncoder.encrypt before posting.
        String netParam = RequestEncoder.encrypt(param);
        HttpUtil.getInstance().post("http://folder.server.example/userinfo.php", netParam, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String info) {

                if (TextUtils.isEmpty(info)) {
                    Log.d("UserInfoEditActivity", "server reture is empty");
                    handler.removeMessages(15);
                    handler.sendEmptyMessage(15);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(info);
                    // optInt returns 0 when "flag" is missing, so only an explicit 1 counts as
                    // success.
                    int status = jsonObject.optInt("flag");
                    Log.d("UserInfoEditActivity", "flag = " +status);
                    if (status == 1)
                    {
                        // The avatar is written to the icon directory only after the server
                        // accepts the other fields, using the same file name onResume reads.
                        if (null != pendingIcon) {
                            //保存图片到本地
                            PhotoBitmapUtil.getInstance().saveBitmap(pendingIcon, PhotoBitmapUtil.getIconDir(context), "usericon" + PrefsHelper.getInstance().getUserId(context));
                            pendingIcon.recycle();
                            pendingIcon = null;
                        }

                        //保存修改到用户缓存
                        handler.removeMessages(14);
                        handler.sendEmptyMessage(14);
                    }
                    else
                    {
                        //重置编辑缓存文件
                        handler.removeMessages(15);
                        // A flag other than 1 is handled like any other failure.
                        handler.sendEmptyMessage(15);
                    }

                } catch (JSONException e) {
                    Log.d("UserInfoEditActivity", "okNet json exception");
                    e.printStackTrace();
                    //重置编辑缓存文件
                    handler.removeMessages(15);
                    // Unparseable replies fall back to the same failure handling.
                    handler.sendEmptyMessage(15);
                }
            }
            @Override
            public void onFailure(String info) {
                Log.d("UserInfoEditActivity", "onFailed info = " +info);
                //重置编辑缓存文件
                handler.removeMessages(15);
                handler.sendEmptyMessage(15);
            }
        });
    }

    /**
     * Nickname, sex and birthday come from the scratch file, while account name and id come from
     * the saved profile. Any exception leaves the result as an empty string.
     */
    private String buildUserInfoJson() {

        String param = "";
        try {
            GameUtil gameUtil = GameUtil.getIntance();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("chid", gameUtil.getChannelId());
            jsonObject.put("subchid", gameUtil.getSubChannelId());
            jsonObject.put("userName", PrefsHelper.getInstance().getString(userPrefs, "USER_NAME"));
            jsonObject.put("nickname", PrefsHelper.getInstance().getString(tempPrefs, SpKeys.NICK_NAME));
            jsonObject.put("sex", PrefsHelper.getInstance().getInt(tempPrefs, SpKeys.SEX));
            jsonObject.put("birthday", PrefsHelper.getInstance().getString(tempPrefs, SpKeys.BIRTHDAY));
            // Both keys are always sent empty. The avatar is kept on the device only.
            jsonObject.put("headIconUrl", "");
            jsonObject.put("phoneNumber", "");
            jsonObject.put("rid", PrefsHelper.getInstance().getInt(userPrefs, "USER_ID"));
            param = jsonObject.toString();

        } catch (Exception e) {
            // An empty string is returned here so uploadUserInfo treats the failure as a server
            // error.
            e.printStackTrace();
            Log.d("UserInfoEditActivity", "json exception");
        }

        return param;
    }

    /**
     * Follows the same decision as the back button in onClick, minus hiding the keyboard.
     */
    @Override
    public void onBackPressed() {
        if (TextUtils.equals(PrefsHelper.getInstance().getString(tempPrefs, SpKeys.NICK_NAME), PrefsHelper.getInstance().getString(userPrefs, SpKeys.NICK_NAME))
                && PrefsHelper.getInstance().getInt(tempPrefs, SpKeys.SEX) == PrefsHelper.getInstance().getInt(userPrefs, SpKeys.SEX)
                && TextUtils.equals(PrefsHelper.getInstance().getString(tempPrefs, SpKeys.BIRTHDAY), PrefsHelper.getInstance().getString(userPrefs, SpKeys.BIRTHDAY))
                && null == pendingIcon) {
            if (null != pendingIcon) {
                pendingIcon.recycle();
                pendingIcon = null;
            }
            // No edits and no pending avatar means nothing to save, so the screen just closes.
            exitWithAnimation();

        } else {

            showProgressDialog("user_info_saving");
            saveUserInfo();
        }
    }

    /**
     * overridePendingTransition has to follow finish() to apply. An enter animation of 0 means
     * none, and the screen slides out to the right.
     */
    private void exitWithAnimation() {
        finish();
        overridePendingTransition(0, getResources().getIdentifier("slide_right_out", "anim", getPackageName()));
    }

    /**
     * Created lazily by showProgressDialog and nulled by dismissProgressDialog, so the next show
     * builds a fresh dialog with its own note text.
     */
    private Dialog progressDialog = null;

    //显示ProgressDialog
    public void showProgressDialog(String noteInfoResName) {
        // The dialog is built once per show/dismiss cycle. Later calls while it exists only make
        // sure it is showing.
        if (progressDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            int layoutId = getResources().getIdentifier("custom_progress_dialog", "layout", getPackageName());
            View v = inflater.inflate(layoutId, null, false);
            int layoutId2 = getResources().getIdentifier("custom_progress_dialog_layout01", "id", getPackageName());

            int imgId = getResources().getIdentifier("custom_progress_dialog_img", "id", getPackageName());
            // main progress bar
            ImageView spinner = (ImageView) v.findViewById(imgId);
            int drawableId = getResources().getIdentifier("spinner", "drawable", getPackageName());
            spinner.setImageDrawable(getResources().getDrawable(drawableId));
            int anim_animator = getResources().getIdentifier("progress_animator", "anim", getPackageName());
            Animation spinnerAnimation = AnimationUtils.loadAnimation(this, anim_animator);
            spinner.startAnimation(spinnerAnimation);
            // prepare the text view
            int progressNoteId = getResources().getIdentifier("progress_note", "id", getPackageName());
            TextView tv = (TextView) v.findViewById(progressNoteId);
            // The note text is passed as a string resource name and resolved here to its id.
            tv.setText(getResources().getIdentifier(noteInfoResName, "string", getPackageName()));
            int styleId = getResources().getIdentifier("custom_dialog_theme", "style", getPackageName());
            progressDialog = new Dialog(this, styleId);
            int drawableBg = getResources().getIdentifier("dialog_transparent_bg", "drawable", getPackageName());
            progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(drawableBg));
            progressDialog.setContentView(v);
            progressDialog.setCanceledOnTouchOutside(false);
            // Swallowing the back key, together with disabling outside touches, keeps the user
            // from closing the spinner while a save is running.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });

            int llMoreInfoId = getResources().getIdentifier("ll_more_info", "id", getPackageName());
            LinearLayout llMoreInfo = (LinearLayout) v.findViewById(llMoreInfoId);
            int ivMoreInfoId = getResources().getIdentifier("iv_more_info", "id", getPackageName());
            ImageView ivMoreInfo = (ImageView) v.findViewById(ivMoreInfoId);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog exists. Otherwise it cancels the dialog and drops it so a later
     * show starts clean.
     */
    private void dismissProgressDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages stops a delayed keyboard request or a late save result from
        // acting on the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (null != pendingIcon) {
            pendingIcon.recycle();
            pendingIcon = null;
        }
    }
}
