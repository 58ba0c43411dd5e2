/*
 * Drives a hand-built dialog body whose child views are found by resource name the first time the
 * layout draws. Four option rows act as mutually exclusive toggles, each marked by its own check
 * image. The fourth row opens a photo picker, shows the chosen image and saves a 72x72 copy named
 * after the bound app's package and uid. getSelectedType reads the check marks to report the
 * choice as a fixed key or as the saved icon's path. The back image hides the keyboard and
 * dismisses the dialog given to setDialog, and tapping the name field moves the content block from
 * centred to horizontally centred.
 */
package com.galtenor.kxqp.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.photo_selector.util.PhotoSelector;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.util.ToastUtil;

import java.io.File;

/**
 * 自绘dialog
 */
public class RelativeLayoutForDialog extends RelativeLayout implements View.OnClickListener {

    /**
     * 图标的tag
     */
    private static final String TAG_PHOTO = "1";
    /**
     * Tags must stay numeric strings that match the case labels in onClick, which parses them with
     * Integer.valueOf.
     */
    private static final String TAG_EDIT = "2";
    private static final String TAG_GAME = "3";
    private static final String TAG_CALENDAR = "4";
    private static final String TAG_BACK = "5";
    private static final String TAG_EDIT_TEXT = "6";

    /**
     * Guards initViews so lookup and listener wiring happen once, on the first dispatchDraw; until
     * then every view field below is null.
     */
    private boolean initialized = false;

    private Context context;
    private Dialog dialog;
    private RelativeLayout gameLayout;
    private RelativeLayout photoLayout;
    private RelativeLayout editLayout;
    private RelativeLayout allViewLayout;
    private RelativeLayout calendarLayout;
    /**
     * Package used for every resource lookup by name in this class.
     */
    private String packageName;
    private ImageView photoCheck;
    private ImageView editCheck;
    private ImageView gameCheck;
    private ImageView homeImage;
    private ImageView selfImage;
    private ImageView backImage;
    private ImageView calendarCheck;
    private EditText nameEdit;
    private GaltenorAppInfo appInfo;
    /**
     * Directory and file name of the last saved custom icon; set by the photo callback and joined
     * into a path by getSelectedType.
     */
    private String iconDir;
    private String iconFileName;

    public RelativeLayoutForDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.packageName = context.getPackageName();
    }

    public RelativeLayoutForDialog(Context context) {
        this(context, null);
    }

    public RelativeLayoutForDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置dialog，dialog可以取消
     *
     * @param dialog
     */
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Runs after the children have drawn; the initialized flag turns every later call into a
        // no-op.
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        if (!initialized) {
            initialized = true;
            // Each name must exist in the inflated layout, because findClickableView uses the
            // result without a null check.
            photoLayout = (RelativeLayout) findClickableView("dialog_photo_lay", TAG_PHOTO);
            editLayout = (RelativeLayout) findClickableView("dialog_edit_lay", TAG_EDIT);
            gameLayout = (RelativeLayout) findClickableView("dialog_game_lay", TAG_GAME);
            calendarLayout = (RelativeLayout) findClickableView("dialog_calendar_lay", TAG_CALENDAR);
            backImage = (ImageView) findClickableView("dialog_image_back", TAG_BACK);
            nameEdit = (EditText) findClickableView("pop_name_edit", TAG_EDIT_TEXT);
            // Views found here get no tag and no click listener.
            allViewLayout = (RelativeLayout) findViewByName("all_view_relative");
            photoCheck = (ImageView) findViewByName("dialog_photo_check");
            editCheck = (ImageView) findViewByName("dialog_edit_check");
            gameCheck = (ImageView) findViewByName("dialog_game_check");
            calendarCheck = (ImageView) findViewByName("dialog_calendar_check");
            homeImage = (ImageView) findViewByName("dialog_home_img");
            selfImage = (ImageView) findViewByName("dialog_self_img");
        }
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the tracking library before handling it.
        Tracker.onClick(v);
        // Only views wired through findClickableView get this listener, and each carries a numeric
        // tag; a non-numeric tag would make Integer.valueOf throw.
        switch (Integer.valueOf(v.getTag().toString())) {
            case 1:
                // Rows 1 to 3 toggle: a hidden check first clears all checks and the placeholder
                // through resetCheckStates, so at most one check shows, and tapping a visible
                // check just hides it.
                if (RelativeLayoutForDialog.this.photoCheck.getVisibility() != VISIBLE) {
                    resetCheckStates();
                    RelativeLayoutForDialog.this.photoCheck.setVisibility(VISIBLE);
                } else {
                    RelativeLayoutForDialog.this.photoCheck.setVisibility(GONE);
                }
                break;
            case 2:
                if (RelativeLayoutForDialog.this.editCheck.getVisibility() != VISIBLE) {
                    resetCheckStates();
                    RelativeLayoutForDialog.this.editCheck.setVisibility(VISIBLE);
                } else {
                    RelativeLayoutForDialog.this.editCheck.setVisibility(GONE);
                }
                break;
            case 3:
                if (RelativeLayoutForDialog.this.gameCheck.getVisibility() != VISIBLE) {
                    resetCheckStates();
                    RelativeLayoutForDialog.this.gameCheck.setVisibility(VISIBLE);
                } else {
                    RelativeLayoutForDialog.this.gameCheck.setVisibility(GONE);
                }
                break;
            case 4:
                if (RelativeLayoutForDialog.this.calendarCheck.getVisibility() != VISIBLE) {
                    //未选中时调用图片选择
                    final Context context = RelativeLayoutForDialog.this.context;

                    // The picker needs an Activity, which getActivity digs out of the stored
                    // context.
                    PhotoSelector.getInstance().load(getActivity(context), new PhotoSelector.PhotoLoadCallback() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            // Nothing happens unless at least one of the two image views exists;
                            // homeImage wins when both do.
                            if (null != homeImage || null != selfImage) {
                                // Reset first, because it puts the placeholder back and would
                                // otherwise overwrite the picked image.
                                resetCheckStates();
                                if (null != homeImage)
                                    homeImage.setImageBitmap(bitmap);
                                else selfImage.setImageBitmap(bitmap);
                                if (null != homeImage)
                                    iconDir = PhotoSelector.createIconPath(context, ".icon_temp");
                                else iconDir = PhotoSelector.createIconPath(context, ".icon");
                                iconFileName = null;
                                // For package a.b and uid 10 the name is a.b_10. Without appInfo
                                // the name is null, nothing is saved, and getSelectedType returns
                                // null even though the calendar check shows.
                                final String name = null != appInfo
                                        ? appInfo.getAppPackageName() + "_" + appInfo.getUid() : null;
                                if (null != appInfo) {
                                    PhotoSelector.getInstance().save(bitmap, 72, 72, iconDir, name);
                                }
                                iconFileName = name;//记住名字
                                calendarCheck.setVisibility(VISIBLE);
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            // A failed pick only shows a toast and changes no check state.
                            String errorTip = ResourceHelper.getString(context, "custom_more_error");
                            ToastUtil.showToast(context, errorTip);
                        }
                    });
                } else {
                    // Unchecking restores the placeholder but keeps iconDir and iconFileName;
                    // getSelectedType ignores them while this check is hidden.
                    calendarCheck.setVisibility(GONE);
                    int drawableId = context.getResources().getIdentifier("custom_more", "drawable", packageName);
                    if (null != homeImage || null != selfImage) {
                        if (null != homeImage)
                            homeImage.setImageDrawable(context.getResources().getDrawable(drawableId));
                        else
                            selfImage.setImageDrawable(context.getResources().getDrawable(drawableId));
                    }
                }
                break;
            case 5:
                // backImage only supplies the window token; the keyboard is hidden before the
                // dialog goes away.
                hideKeyboard(backImage);
                dismissDialog();
                break;
            case 6:
                //点击输入框时取消居中，改为水平居中
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) allViewLayout.getLayoutParams();
                // removeRule exists from API 17, so on older releases CENTER_IN_PARENT stays and
                // CENTER_HORIZONTAL is added next to it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                }
                // For this on/off rule RelativeLayout treats any non-zero subject as true, so the
                // view's id works as the flag as long as it is not 0.
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, getId());
                allViewLayout.setLayoutParams(layoutParams);
                break;
            default:
                break;
        }
    }

    private Activity getActivity(Context context) {
        // Unwraps ContextWrapper base contexts until it meets an Activity; returns null if the
        // chain ends at any other context.
        if (context instanceof Activity) {
            return ((Activity) context);
        } else if (context instanceof ContextWrapper) {
            ContextWrapper contextWrapper = (ContextWrapper) context;
            context = contextWrapper.getBaseContext();
            return getActivity(context);
        } else {
            return null;
        }
    }

    public String getSelectedType() {
        // Checks rows in the fixed order photo, edit, game, calendar, and returns null when none
        // is visible or a path part is empty. For a directory D and name a.b_10 the calendar
        // result is D/a.b_10 on Android. Needs initViews to have run.
        String type = null;
        if (photoCheck.getVisibility() == VISIBLE)
            type = "custom_photo";
        else if (editCheck.getVisibility() == VISIBLE)
            type = "custom_edit";
        else if (gameCheck.getVisibility() == VISIBLE)
            type = "custom_game";
        else if (calendarCheck.getVisibility() == VISIBLE) {//根据目录和文件名返回图标路径
            if (!TextUtils.isEmpty(iconDir) && !TextUtils.isEmpty(iconFileName)) {
                type = iconDir + File.separatorChar + iconFileName;
            }
        }
        return type;
    }

    /**
     * 重置Check的状态
     */
    public void resetCheckStates() {
        // Hides all four checks and puts the custom_more placeholder into homeImage, or into
        // selfImage when homeImage is absent; like getSelectedType, it needs initViews to have
        // run.
        calendarCheck.setVisibility(GONE);
        gameCheck.setVisibility(GONE);
        editCheck.setVisibility(GONE);
        photoCheck.setVisibility(GONE);
        final int drawableId = context.getResources().getIdentifier("custom_more", "drawable", packageName);
        if (null != homeImage || null != selfImage) {
            if (null != homeImage)
                homeImage.setImageDrawable(context.getResources().getDrawable(drawableId));
            else
                selfImage.setImageDrawable(context.getResources().getDrawable(drawableId));
        }
    }

    private View findViewByName(String name) {
        // getIdentifier returns 0 for an unknown name.
        int id = context.getResources().getIdentifier(name, "id", packageName);
        return findViewById(id);
    }

    private View findClickableView(String name, String tag) {
        View view = findViewByName(name);
        // The tag routes the click in onClick, and this layout handles every wired view.
        view.setTag(tag);
        view.setOnClickListener(RelativeLayoutForDialog.this);
        return view;
    }

    /**
     * 消失dialog
     */
    public void dismissDialog() {
        // Dismisses only a showing dialog and then drops the reference, so later calls do nothing
        // until setDialog is called again.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    public void setGaltenorInfo(GaltenorAppInfo appInfo) {
        // Must be set before a photo is picked for the picked icon to be saved and named.
        this.appInfo = appInfo;
    }


    /**
     * 隐藏软键盘
     */
    private void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm;
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
