/*
 * Shows a form for submitting an app by name, with an optional icon picked from the gallery, a
 * link and a contact. The name comes from the "search" intent extra, and the submit button hands
 * the trimmed fields and the picked image path to SubmitPresenter. The presenter's callbacks drive
 * the rest: onTaskStart shows a loading dialog, onFinish dismisses it, onSuccess closes the page
 * and onFailure shows the message. Every finish, including the close button, plays a slide-down
 * transition.
 */
package com.galtenor.kxqp.gs.ui.search;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.permissions.core.PermissionCallback;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.task.base.SteepBaseActivity;

public class SubmitActivity extends SteepBaseActivity<SubmitPresenter, Boolean> implements SubmitContract.SubmitCallback {

    private TextView linkView;
    private ImageView iconView;
    private EditText linkInput;
    private EditText contactInput;
    private Button submitButton;
    private TextView nameView;

    private boolean loaded;
    private LoadingDialog loadingDialog;
    private String searchKeyword;
    private String imagePath;


    @Override
    protected String getLayoutName() {
        return "activity_submit_search";
    }

    /**
     * On Android 5.0 and later the layout is drawn under a transparent status bar with dark status
     * icons, a flag that only takes effect from 6.0; on 4.4 only a translucent status bar is
     * requested, and older versions are left unchanged.
     */
    @Override
    public void applyStatusBarStyle() {
        // Android 5.0及以上和Android 4.4的判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadingDialog = new LoadingDialog(context);
        // Becomes the app name shown in initData and sent on submit.
        searchKeyword = getIntent().getStringExtra("search");
    }

    @Override
    protected void initData() {
        linkView = (TextView) findView("tv_link");
        TextView nameLabelView = (TextView) findView("tv_name_label");
        nameView = (TextView) findView("tv_name");
        iconView = (ImageView) findView("iv_icon");
        linkInput = (EditText) findView("et_link");
        contactInput = (EditText) findView("et_contact");
        TextView contactView = (TextView) findView("tv_contact");
        submitButton = (Button) findView("btn_submit");
        View closeView = findView("iv_close");

        nameView.setText(searchKeyword);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                finish();
            }
        });

        // Copies the label's measured width to the link and contact labels so the columns line up;
        // the loaded flag limits this to the first pass, since requestLayout would otherwise fire
        // this listener again on every layout.
        nameLabelView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!loaded) {
                    linkView.getLayoutParams().width = nameLabelView.getWidth();
                    linkView.requestLayout();
                    contactView.getLayoutParams().width = nameLabelView.getWidth();
                    contactView.requestLayout();
                    loaded = true;
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // All three fields are trimmed; only the name is required, so an empty link or
                // contact, or no image, still submits.
                String name = nameView.getText().toString().trim();
                String link = linkInput.getText().toString().trim();
                String contact = contactInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(context, "请输入应用名称~");
                    return;
                }
                // imagePath is null when no picture was chosen, and the presenter then skips the
                // icon upload.
                presenter.submit(name, imagePath, link, contact);
            }
        });

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The picker opens only after storage permission is granted; request code 1 is the
                // one onActivityResult checks.
                PermissionHelper.requestWriteStorage(context, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 1);
                    }
                });
            }
        });
        if (ThemeColors.isNewStoreTheme(context)) {
            ThemeColors.setBackground(submitButton, ResourceUtil2.getDrawable(context, "btn_corner7dp_green_solid_new_store"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            // Short-circuits so a null or empty cursor leaves imagePath and the icon untouched.
            boolean moveToFirst = cursor != null && cursor.getCount() > 0 && cursor.moveToFirst();
            if (moveToFirst) {
                int index = cursor.getColumnIndex(proj[0]);
                // File path of the picked image as stored in the media store; it is decoded
                // directly for the preview and later uploaded by the presenter.
                imagePath = cursor.getString(index);
                if (!TextUtils.isEmpty(imagePath)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    iconView.setImageBitmap(bitmap);
                }
            }
        }
    }

    @Override
    public void onSuccess(Boolean aBoolean) {
        ToastUtil.showToast(context, "");
        finish();
    }

    @Override
    public void onTaskStart() {
        // Skips showing when the dialog is already visible or the activity is closing, so no
        // window is attached to a finishing activity.
        if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.showWithMessage(ResourceUtil2.getString(context, "please_wait"));
        }
    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.showToast(context, msg);
    }

    @Override
    public void onFinish() {
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public SubmitPresenter createPresenter() {
        return new SubmitPresenter(context);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so every exit, including onSuccess and the close button, uses
        // the slide-down animation.
        overridePendingTransition(ResourceUtil2.getAnimId(context, "act_down_in"), ResourceUtil2.getAnimId(context, "act_down_out"));
    }

}
