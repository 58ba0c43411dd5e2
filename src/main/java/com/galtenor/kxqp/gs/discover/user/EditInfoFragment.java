/*
 * Lets the user edit a profile (avatar, nickname, signature, sex and birthday) and open the
 * phone-binding and password-reset screens. The starting values arrive as fragment arguments and
 * are shown in the views. Each row opens a picker or dialog that writes only into its own
 * TextView, or into the selectedSex, avatarBitmap and birth date fields. The store button compares
 * the views with the starting values, validates them, and hands the edits to EditInfoPresenter
 * while a loading dialog is shown. saveUserInfo then stores the icon URL, broadcasts the result
 * and leaves; the phone binding state is reread from preferences on every resume.
 */
package com.galtenor.kxqp.gs.discover.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.widget.CircleTransform;
import com.galtenor.kxqp.gs.discover.common.SafeClickListener;
import com.galtenor.kxqp.user.BoundPhoneNumActivity;
import com.galtenor.kxqp.gs.user.ChangePhoneNumActivity;
import com.galtenor.kxqp.gs.user.PasswordResetActivity;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.photo_selector.core.PhotoSelector;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.android.app.util.resource.ViewUtils;
import com.galtenor.kxqp.util.ToastUtil;

/** 编辑个人信息 */
public class EditInfoFragment extends Fragment {

    /**
     * The hosting activity, captured in onCreateView. showEditDialog casts it back to Activity, so
     * it must stay an activity and not an application context.
     */
    private Context appContext;
    private View redPointView;
    private TextView signatureView;
    private TextView nicknameView;
    private TextView phoneNumberView;
    private LoadingDialog loadingDialog;
    private String userName;
    private String userSignature;
    private View userIconLayout;
    private ImageView avatarView;
    private View nicknameLayout;
    private View signatureLayout;
    private View sexLayout;
    private View birthdayLayout;
    private TextView birthdayView;
    private View storeView;
    private View backView;
    /**
     * Created in onCreateView and released and nulled in onDestroyView; the view callbacks rely on
     * it between those two points.
     */
    private EditInfoPresenter presenter;
    private String userImage;
    /**
     * Bitmap picked in the photo selector. It stays null when no new avatar was chosen and is
     * passed to the presenter as is.
     */
    private Bitmap avatarBitmap;
    /**
     * 标记图片是否修改
     */
    private boolean imageChanged = false;
    private TextView sexView;
    /**
     * Sex code from the arguments: "1" is shown as 男 and "2" as 女, and any other value leaves the
     * view unchanged.
     */
    private String userSex;
    private String userBirthday;
    /**
     * Code picked in the sex dialog, using the same "1"/"2" scheme as userSex. Null means the user
     * has not picked one, which the store check treats as unchanged.
     */
    private String selectedSex;
    private View phoneNumberLayout;
    private View resetPasswordLayout;
    /**
     * Set by refreshPhoneBinding when a phone number is stored; it gates the password reset row.
     */
    private boolean phoneBound = false;
    /**
     * Date the picker opens on, 1995-01-01 until the user picks one. The month is 1-based here and
     * is converted to the picker's 0-based month when the dialog is built.
     */
    private int birthYear = 1995;
    private int birthMonth = 1;
    private int birthDay = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        appContext = getActivity();
        presenter = new EditInfoPresenter(this, getActivity());

        // Missing arguments are replaced by an empty Bundle, so every string read below becomes
        // null instead of throwing.
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        userName = arguments.getString("user_name");
        userSignature = arguments.getString("user_signature");
        userImage = arguments.getString("user_image");
        userSex = arguments.getString("user_sex");
        userBirthday = arguments.getString("user_birthday");
        int layoutId = ResourceHelper.getLayoutId(getActivity(), "user_info");
        View rootView = inflater.inflate(layoutId, container, false);

        // Views must be found before listeners are bound, because bindClickListeners dereferences
        // the fields that initViews fills.
        initViews(rootView);
        bindClickListeners();

        return rootView;
    }

    /**
     * 初始化视图
     * @param rootView
     */
    private void initViews(View rootView){
        userIconLayout = ViewUtils.findView("rl_user_icon", rootView);
        //用户头像
        avatarView = ViewUtils.findView("iv_icon", rootView);
        // With no image URL the layout's own drawable stays. Otherwise the image is center-cropped
        // and then made circular, with me_head shown while it loads.
        if (userImage != null) {
           Glide.with(getActivity()).load(userImage)
                    .transform(new CenterCrop(), new CircleTransform(getActivity()))
                    .placeholder(ResourceHelper.getDrawable(appContext, "me_head")).into(avatarView);
        }

        //用户昵称
        nicknameLayout = ViewUtils.findView("rl_user_nickname", rootView);
        nicknameView = ViewUtils.findView("tv_nickname", rootView);
        if (userName != null) {
            nicknameView.setText(userName);
        }

        //用户签名
        signatureLayout = ViewUtils.findView("rl_user_sig", rootView);
        signatureView = ViewUtils.findView("tv_signature", rootView);
        if (userSignature != null) {
            signatureView.setText(userSignature);
        }

        storeView = ViewUtils.findView("tv_store",rootView);
        backView = ViewUtils.findView("iv_back",rootView);

        loadingDialog = new LoadingDialog(getActivity());

        redPointView = ViewUtils.findView("iv_red_point", rootView);
        phoneNumberView = ViewUtils.findView("tv_user_phon_number", rootView);
        phoneNumberLayout = ViewUtils.findView("rl_user_phone_number", rootView);
        resetPasswordLayout = ViewUtils.findView("reset_user_password", rootView);

        birthdayLayout = ViewUtils.findView("rl_user_birthday", rootView);
        birthdayView = ViewUtils.findView("tv_user_birthday", rootView);
        sexLayout = ViewUtils.findView("rl_user_sex", rootView);
        sexView = ViewUtils.findView("tv_user_sex", rootView);

        // The birthday text is shown as given and is not parsed into birthYear, birthMonth or
        // birthDay, so the picker still opens on its default date.
        if (userBirthday != null) {
            birthdayView.setText(userBirthday);
        }
        if (userSex != null) {
            if ("1".equals(userSex)) {
                sexView.setText("男");
            } else if ("2".equals(userSex)) {
                sexView.setText("女");
            }
        }
    }

    /**
     * 绑定点击监听事件
     */
    private void bindClickListeners() {

        backView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        userIconLayout.setOnClickListener(new SafeClickListener() {
            @Override protected void onSafeClick(View v) {
                PhotoSelector.getInstance().loadPhoto(EditInfoFragment.this.getActivity(),
                        new PhotoSelector.PhotoLoadCallback() {

                            @Override public void imageLoadComplete(Bitmap bitmap) {
                                Log.d("EditInfoFragment", String.format("EditInfoFragment/imageLoadComplete:"
                                        + "thread(%s) bitmap(%s)", Thread.currentThread().getName(), bitmap));
                                // Marks the avatar as modified, so the store check no longer
                                // reports "no change" even when the text fields are untouched.
                                imageChanged = true;
                                avatarBitmap = bitmap;
                                presenter.showAvatar(avatarView, bitmap);
                            }

                            @Override public void imageLoadFailed(String error) {
                                Log.d("EditInfoFragment", String.format("EditInfoFragment/imageLoadFailed:"
                                        + "thread(%s)", Thread.currentThread().getName()));
                                // The error passed in is discarded; the user sees the
                                // custom_icon_error resource string instead.
                                error = ResourceHelper.getString(getActivity(), "custom_icon_error");
                                ToastUtil.showToast(getActivity(), error);
                            }
                        });
            }
        });

        nicknameLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                String name = ResourceHelper.getString(appContext, "edit_nickname");
                showEditDialog(name, nicknameView);
            }
        });

        signatureLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                String signature = ResourceHelper.getString(appContext, "edit_signature");
                showEditDialog(signature, signatureView);
            }
        });

        storeView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The current view texts are the edited values, because the dialogs and pickers
                // write only into these views.
                String newUserName = nicknameView.getText().toString();
                String newUserSignature = signatureView.getText().toString();
                String newUserBirthday = birthdayView.getText().toString();

                // Nothing is sent when every text equals its starting value, the sex was not
                // re-picked or matches, and no new image was loaded. A null starting string never
                // equals the view text, so a missing argument counts as changed.
                if (newUserName.equals(userName) && newUserSignature.equals(userSignature) &&
                        (selectedSex == null || selectedSex.equals(userSex)) && (!imageChanged)
                        && newUserBirthday.equals(userBirthday)){
                    Toast.makeText(getActivity(), ResourceHelper.getString(appContext, "no_modify"), Toast.LENGTH_SHORT).show();
                }else if ("".equals(newUserName)){
                    Toast.makeText(getActivity(), ResourceHelper.getString(appContext, "please_enter_name"), Toast.LENGTH_SHORT).show();
                }else if ("".equals(newUserSignature)){
                    Toast.makeText(getActivity(), ResourceHelper.getString(appContext, "please_enter_signature"), Toast.LENGTH_SHORT).show();
                }else {
                    // The loading dialog opens after the request is handed off and is closed by
                    // dismissLoading, at the latest in onStop.
                    presenter.saveUserInfo(newUserName, newUserSignature, avatarBitmap, selectedSex, newUserBirthday);
                    showLoading();
                }
            }
        });

        // This is the target while no phone is bound; refreshPhoneBinding replaces the listener
        // with one that opens ChangePhoneNumActivity once a number is stored.
        phoneNumberLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    Intent intent = new Intent(appContext, BoundPhoneNumActivity.class);
                    startActivity(intent);
                }
            });

        resetPasswordLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // phoneBound reflects the last refreshPhoneBinding, which runs in onResume.
                if (phoneBound) {
                    Intent intent = new Intent(appContext, PasswordResetActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(
                            getActivity(),
                            ResourceHelper.getString(getActivity(), "please_bind_phone_number"));
                }
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                Tracker.onClick(v);
                showBirthdayPicker();
            }
        };

        birthdayLayout.setOnClickListener(listener);
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Tracker.onClick(v);
                showSexDialog();
            }
        });
    }

    @Override
    public void onResume() {
        Tracker.onResume(this);
        super.onResume();
        // Runs on every resume, so returning from the bind-phone or change-phone screens updates
        // the number text, the red dot and the row listener.
        refreshPhoneBinding();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closing the dialog here keeps it from outliving the visible fragment.
        dismissLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is released together with the views and nulled; it is rebuilt only when
        // onCreateView runs again.
        presenter.destroy();
        presenter = null;
    }

    /**
     * 保存用户信息
     */
    public void saveUserInfo(String userName, String userSignature, String userIconUrl, String gender, String birthday){
        // Mode 0 is MODE_PRIVATE and 4 is MODE_MULTI_PROCESS. refreshPhoneBinding reads the same
        // file with the same mode, so the two must stay in step.
        SharedPreferences userInfoSp = appContext.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11?0:4);
        // Stored through UserInfoHelper encryption under USER_HEAD_ICON, so anything reading it
        // must decrypt with the same helper.
        UserInfoHelper.getInstance().putEncryptedString(userInfoSp, SpKeys.USER_HEAD_ICON, userIconUrl);

        // Broadcasts the saved values under the same keys this fragment reads from its arguments,
        // except that the sex goes out as user_gender. It then backs out of the screen.
        Intent intent = new Intent("updata_user_info");
        intent.putExtra("user_name", userName);
        intent.putExtra("user_signature", userSignature);
        intent.putExtra("user_image", userIconUrl);
        intent.putExtra("user_gender", gender);
        intent.putExtra("user_birthday", birthday);
        getActivity().sendBroadcast(intent);
        getActivity().onBackPressed();
    }

    /**
     * 显示编辑对话框
     */
    private void showEditDialog(String str, final TextView view){
        int styleId = ResourceHelper.getIdOfStyle(appContext,"pop_custom_dialog_theme");
        final Dialog dialog = new Dialog(appContext, styleId);
        // The layout is looked up by name at runtime and is set as window content only when it is
        // found.
        int layoutId = getResources().getIdentifier("user_dialog_edit", "layout", appContext.getPackageName());
        dialog.setCanceledOnTouchOutside(false);
        if (layoutId != 0){
            dialog.getWindow().setContentView(layoutId);
        }
        final EditText editText = dialog.findViewById(ResourceHelper.getId(appContext, "et_content"));
        TextView title = dialog.findViewById(ResourceHelper.getId(appContext, "tv_title"));
        title.setText(str);
        // Prefills the editor with the row's current text and puts the cursor at its end.
        if (view != null && editText != null){
            editText.setText(view.getText());
            editText.setSelection(view.getText().length());
        }

        InputMethodManager imm = (InputMethodManager)
                appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any of the five characters triggers a rewrite. stripForbiddenChars removes only
                // one kind per call, but setText fires this watcher again, so each pass removes
                // the next kind until none remain. For example, a"b;c becomes ab;c and then abc,
                // and the tip is shown on each pass.
                if (editable.toString().contains("\"") || editable.toString().contains("\'") || editable.toString().contains(";") || editable.toString().contains("`") || editable.toString().contains(":")) {
                    editText.setText(stripForbiddenChars(editable));
                    //格式化提示
                    String formatTip = ResourceHelper.getString(appContext, "format_tip");
                    if (!TextUtils.isEmpty(formatTip)) {
                        ToastUtil.showToast(appContext, formatTip);
                    }
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Go action confirms the edit in the same way as the OK button.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    confirmEdit(view, editText, dialog);
                    return true;
                }

                return false;
            }
        });

        TextView cancle = dialog.findViewById(ResourceHelper.getId(appContext, "tv_cancle"));
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Cancel clears only the dialog's editor; the row keeps its old text.
                editText.setText("");
                editText.setSelection(0);
                hideKeyboard(v);
                dialog.dismiss();
            }
        });

        TextView ok = dialog.findViewById(ResourceHelper.getId(appContext, "tv_ok"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                confirmEdit(view, editText, dialog);
            }
        });

        // appContext is the hosting activity, and the dialog is not shown over an activity that is
        // finishing.
        if (!dialog.isShowing() && !((Activity) appContext).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 去除输入内容中的一种非法字符
     */
    private String stripForbiddenChars(CharSequence str) {

        // Checks the characters in a fixed order and removes every occurrence of the first one
        // found, leaving the others in place. Input with none of them is returned unchanged.
        String defStr = str.toString();
        if (str.toString().contains("\"")) {
            defStr = str.toString().replace("\"", "");
        } else if (str.toString().contains("\'")) {
            defStr = str.toString().replace("\'", "");
        } else if (str.toString().contains(";")) {
            defStr = str.toString().replace(";", "");
        } else if (str.toString().contains("`")) {
            defStr = str.toString().replace("`", "");
        } else if (str.toString().contains(":")) {
            defStr = str.toString().replace(":", "");
        }

        return defStr;
    }

    private void confirmEdit(TextView view, EditText editText, Dialog dialog) {
        // The content is trimmed before both checks and before it is written to the row, so
        // leading and trailing spaces are never kept.
        String content = editText.getText().toString().trim();
        // Empty input shows the tip and keeps the dialog open; that early return happens only when
        // the tip string resolves to non-empty text.
        if (TextUtils.isEmpty(content)) {
            //内容不能为空
            String emptyTip = ResourceHelper.getString(appContext, "conent_cannot_be_empty");
            if (!TextUtils.isEmpty(emptyTip)) {
                ToastUtil.showToast(appContext, emptyTip);
                return;
            }
        }

        // The limit is 16 characters after trimming. A 17-character name shows the length tip and
        // resets the editor to the row's current text, and the dialog stays open.
        if (content != null && content.length() > 16) {
            //长度提示
            String lengthTip = ResourceHelper.getString(appContext, "length_tip");
            ToastUtil.showToast(appContext, lengthTip);
            editText.setText(view.getText());
            editText.setSelection(view.getText().length());
        } else {
            // Accepted text closes the keyboard and the dialog and is written to the row; nothing
            // is saved until the store button is pressed.
            hideKeyboard(editText);
            dialog.dismiss();
            view.setVisibility(View.VISIBLE);
            view.setText(content);
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(View view){
        InputMethodManager imm = (InputMethodManager)
                appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 显示加载框
     */
    public void showLoading() {
        loadingDialog.showWithMessage(ResourceHelper.getString(getActivity(), "working"));
    }

    /**
     * 取消加载框
     */
    public void dismissLoading() {
        try {
            // Dismiss failures are logged and not rethrown, so onStop cannot fail on them.
            loadingDialog.dismiss();
        } catch (Exception e) {
            LogUtil.e("EditInfoFragment", e.toString());
        }
    }

    private void refreshPhoneBinding() {
        SharedPreferences userInfo = appContext.getSharedPreferences(
                "USERINFO", Build.VERSION.SDK_INT < 11 ? 0 : 4);
        // Reads the decrypted number from the same preferences file that saveUserInfo writes to.
        String phoneNum = UserInfoHelper.getInstance().getDecryptedString(userInfo, SpKeys.USER_PHONE_NUMBER);

        // With no number, the row shows the unbound text and the red dot, and the bind-phone
        // listener stays in place.
        if (TextUtils.isEmpty(phoneNum)) {
            String unboundText = ResourceUtil2.getString(appContext, "user_phone_unbound");
            phoneNumberView.setText(unboundText);
            if (redPointView != null) {
                redPointView.setVisibility(View.VISIBLE);
            }
        } else {
            // Numbers longer than 7 characters are masked as the first 3 characters, four
            // asterisks, then everything from index 7. For example, 12345678901 becomes
            // 123****8901, while shorter numbers are shown unmasked.
            if (phoneNum.length() > 7) {
                String prefix = phoneNum.substring(0, 3);
                String suffix = phoneNum.substring(7);
                phoneNum = prefix + "****" + suffix;
            }
            phoneNumberView.setText(phoneNum);
            phoneNumberLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    Intent intent = new Intent(appContext, ChangePhoneNumActivity.class);
                    startActivity(intent);
                }
            });
            redPointView.setVisibility(View.GONE);
        }

        // Tests the masked text, which is non-empty whenever the stored number is. This method
        // only ever sets phoneBound to true.
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneBound = true;
        }
    }

    private void showSexDialog() {

        // The layout is set both as the dialog's view and, after show, as its window content; the
        // tv_man and tv_woman lookups below run against that content.
        final AlertDialog dialog = new AlertDialog.Builder(appContext).create();
        int layoutId = getResources().getIdentifier("dialog_edit_sex", "layout", getActivity().getPackageName());
        if (layoutId != 0){
            View view = LayoutInflater.from(appContext).inflate(layoutId, null);
            dialog.setView(view);
            dialog.show();
            dialog.getWindow().setContentView(layoutId);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        TextView manV = dialog.findViewById(ResourceUtil2.getId(appContext, "tv_man"));
        manV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                String sex = ResourceUtil2.getString(appContext, "person_man");
                if (!TextUtils.isEmpty(sex)){
                    sexView.setVisibility(View.VISIBLE);
                    sexView.setText(sex);
                    // "1" and "2" match the codes that initViews decodes from userSex. A code is
                    // set only when the label resource resolves.
                    selectedSex = "1";
                }
                dialog.dismiss();
            }
        });

        TextView womanV = dialog.findViewById(ResourceUtil2.getId(appContext, "tv_woman"));
        womanV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                String sex = ResourceUtil2.getString(appContext, "person_woman");
                if (!TextUtils.isEmpty(sex)){
                    sexView.setVisibility(View.VISIBLE);
                    sexView.setText(sex);
                    selectedSex = "2";
                }
                dialog.dismiss();
            }
        });
    }

    private void showBirthdayPicker() {

        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            // DatePicker months are 0-based. Picking 5 March 2000 gives month 2, shows 2000年3月5日
            // and stores birthMonth as 3.
            @Override public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                birthdayView.setVisibility(View.VISIBLE);
                String birthday = String.valueOf(year) + "年"
                        + String.valueOf(month + 1 /* 月份从0开始 */) + "月"
                        + String.valueOf(dayOfMonth) + "日";
                birthdayView.setText(birthday);
                EditInfoFragment.this.birthYear = year;
                EditInfoFragment.this.birthMonth = month + 1 /* 月份从0开始 */;
                EditInfoFragment.this.birthDay = dayOfMonth;
            }
        };

        // Value of AlertDialog.THEME_HOLO_LIGHT, passed as the dialog theme.
        int THEME_HOLO_LIGHT = 3;
        DatePickerDialog dialog = new DatePickerDialog(
                appContext,
                THEME_HOLO_LIGHT,
                listener, birthYear, birthMonth - 1 /* 月份从0开始 */, birthDay);
        dialog.show();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // These lifecycle overrides report visibility changes to Tracker and then pass them on to
        // Fragment.
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
