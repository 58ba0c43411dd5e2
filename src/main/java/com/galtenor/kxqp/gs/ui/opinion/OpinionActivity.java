/*
 * Collects a feedback message, a QQ number, an optional phone number and up to three screenshots,
 * then hands them to the presenter for upload and switches to a success view when the result comes
 * back. initId binds the views and seeds params with URL-encoded extras from the launching intent,
 * and clicks are routed by view tag through singleClick. Picked images are downscaled and copied
 * into a private zipimage directory, and imagePaths is kept index-aligned with the thumbnails in
 * imageContainer. On submit the directory is zipped and passed along. The presenter's onResult
 * goes through a Handler before it touches views, and the directory is wiped both when the screen
 * starts and when it is destroyed.
 */
package com.galtenor.kxqp.gs.ui.opinion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.bean.ImageInformation;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.photo_selector.activity.ImageShowActivity;
import com.galtenor.kxqp.gs.ui.photo_selector.PreviewActivity;
import com.galtenor.kxqp.gs.util.BitmapUtil;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.publicnumber.QqPublicNumber;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpinionActivity extends GSBaseActivity implements OpinionContract.SubmitCallback {

    private View rootView;
    private LinearLayout imageContainer;
    /**
     * Holds the paths of the downscaled copies in the image directory, where entry i belongs to
     * imageContainer child i; removeImage and the thumbnail click both depend on that alignment.
     */
    private List<String> imagePaths = new ArrayList<>();
    private ViewFinder viewFinder;
    private EditText opinionInput;
    private EditText phoneInput;
    private View captureButton;
    private float density;
    /**
     * Holds screen height divided by width, which gives thumbnails the screen's proportions.
     */
    private float aspectRatio;
    private TextView commitButton;
    /**
     * Holds the previous and latest back-press times in milliseconds, which onBackPressed uses to
     * drop rapid repeats.
     */
    private long[] backPressTimes = new long[2];
    private View successView;
    private View formView;
    /**
     * Set once a submit succeeds, after which the commit button closes the screen instead of
     * submitting.
     */
    private boolean submitted = false;
    private LoadingDialog progressDialog;
    private TextView qqInput;
    /**
     * Holds the form fields sent with the upload, all URL-encoded: initId clears it and adds the
     * intent values, and submitFeedback adds the typed ones.
     */
    private Map<String, String> params = new HashMap<>();

    //初始化参数和控件
    @Override
    protected void initId() {
        density = getResources().getDisplayMetrics().density;
        // For example, a 1080x2160 screen gives 2.0.
        aspectRatio = (float) getResources().getDisplayMetrics().heightPixels / (float) getResources().getDisplayMetrics().widthPixels;
        viewFinder = ViewFinder.getInstance(mContext);
        imageContainer = (LinearLayout) viewFinder.findViewByName("upload_images", rootView);
        opinionInput = (EditText) viewFinder.findViewByName("edit_opinion", rootView);
        phoneInput = (EditText) viewFinder.findViewByName("edit_phone", rootView);
        captureButton = viewFinder.findViewByNameAndSetTag(rootView, "capture", 0);
        commitButton = (TextView) viewFinder.findViewByNameAndSetTag(rootView, "commit_opinion", 1);
        View backButton = viewFinder.findViewByNameAndSetTag(rootView, "back", 2);
        successView = viewFinder.findViewByName("success", rootView);
        formView = viewFinder.findViewByName("commit", rootView);
        qqInput = (TextView) viewFinder.findViewByName("edit_qq", rootView);
        TextView tvQqGroup = (TextView) viewFinder.findViewByName("tv_qq_group", rootView);
        // The group number comes from the appsConfig preferences under key qg; when that is empty,
        // the layout's own text stays.
        String qg = SharedPrefsHelper.open(mContext, "appsConfig").getString("qg", null);
        if (!TextUtils.isEmpty(qg)) {
            tvQqGroup.setText(qg);
        }
        View btnAdd = viewFinder.findViewByNameAndSetTag(rootView, "add_qq_group", 3);
        btnAdd.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String gameLib = intent.getStringExtra("gameLib");
        String appName = intent.getStringExtra("appName");
        String complainType = intent.getStringExtra("complainType");

        View view = viewFinder.findViewByName("contact_us_qq", rootView);
        // The contact row is hidden when both plugin checks hold, or when the complaint type extra
        // is "4".
        boolean disabled = (PluginUtil.isFeatureDisabled() && PluginUtil.isPluginUnavailable(mContext)) || TextUtils.equals("4", complainType);
        Log.d("OpinionActivity", "initId: " + disabled);
        if (view != null && disabled) {
            view.setVisibility(View.GONE);
        }
        // Clearing here means params holds only this intent's extras before submitFeedback adds
        // the typed fields.
        params.clear();

        if (!TextUtils.isEmpty(gameLib)) {
            try {
                // Empty or missing extras are skipped rather than sent as blank fields, and
                // because UTF-8 is a standard charset the catch only logs.
                params.put("gameLib", URLEncoder.encode(gameLib, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(appName)) {
            try {
                params.put("appName", URLEncoder.encode(appName, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(complainType)) {
            try {
                params.put("complainType", URLEncoder.encode(complainType, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(title)) {
            View viewTitle = viewFinder.findViewByName("title", rootView);
            if (viewTitle != null) {
                TextView mTitle = (TextView) viewTitle;
                // The title extra is treated as a string resource name and resolved through
                // ResourceUtil2, and the header changes only if the lookup yields text.
                title = ResourceUtil2.getString(mContext, title);
                if (!TextUtils.isEmpty(title)) {
                    mTitle.setText(title);
                }
            }
        }
    }

    //初始化其它
    @Override
    protected void initOther() {
        clearTempImages();
    }

    //返回 布局
    @Override
    protected View getLayout() {
        rootView = ResourceUtil2.inflateLayout(mContext, "activity_opinion");
        return rootView;
    }

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    public OpinionContract.OpinionPresenter createPresenter() {
        return new OpinionPresenterImpl(this);
    }

    //点击
    @Override
    public void singleClick(View v) {
        // Every clickable view carries a tag: 0 capture, 1 commit, 2 back, 3 add group, 100
        // thumbnail. The tag is parsed from its string form.
        int id = Integer.valueOf(v.getTag().toString());
        switch (id) {
            case 0:
                // Request code 0 tells onActivityResult to treat the returned result as a new
                // image to add.
                Intent intent = new Intent(this, ImageShowActivity.class);
                startActivityForResult(intent, 0);
                overridePendingTransition();
                break;
            case 1:
                // After a successful submit, the commit button only hides the keyboard and closes
                // the screen.
                if (!submitted) {
                    submitFeedback();
                } else {
                    hideKeyboard2();
                    finish();
                }
                break;
            case 2:
                hideKeyboard2();
                finish();
                break;
            case 3:
                QqPublicNumber publicNumber = new QqPublicNumber();
                publicNumber.openUrl(mContext);
                break;
            case 100:
                int childCount = imageContainer.getChildCount();
                // All thumbnails share tag 100, so the clicked one is found by identity among the
                // container's children, and its index is also its position in imagePaths.
                for (int i = 0; i < childCount; i++) {
                    View child = imageContainer.getChildAt(i);
                    if (child == v) {
                        String path = imagePaths.get(i);
                        Intent previewIntent = new Intent(this, PreviewActivity.class);
                        previewIntent.putExtra("imagePath", path);
                        previewIntent.putExtra("index", i);
                        // Request code 1 means the preview returns the same path and index when
                        // the image should be removed.
                        startActivityForResult(previewIntent, 1);
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Checks run in order (network, message, QQ, phone), and the first failure shows a toast and
     * returns before anything is sent. For example, a QQ entry of " 12345 " trims to 12345 and
     * passes, while 1234 is too short and 12a45 fails the digit test. A blank phone is allowed and
     * is sent as an empty value.
     */
    private void submitFeedback() {
        //检查网络是否通畅
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            Toast.makeText(this, ResourceUtil2.getString(this, "net_unusable"), Toast.LENGTH_SHORT).show();
            return;
        }

        String opinion = opinionInput.getText().toString();
        String phone = phoneInput.getText().toString();
        String qq = qqInput.getText().toString();
        if (TextUtils.isEmpty(opinion)) {
            Toast.makeText(this, ResourceUtil2.getString(this, "opinion_content"), Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(qq)) {
            Toast.makeText(this, ResourceUtil2.getString(this, "opinion_qq"), Toast.LENGTH_SHORT).show();
            return;
        } else {
            qq = qq.trim();
            if (qq.length() < 5 || !StringUtils.isDigits(qq)) {
                Toast.makeText(this, ResourceUtil2.getString(this, "opinion_right_qq"), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        //在打包图片之前验证手机号
        if (!TextUtils.isEmpty(phone) && !StringUtils.matchesPattern(phone)) {
            Toast.makeText(this, ResourceUtil2.getString(this, "user_input_legal_phone_number"), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            params.put("mobile", URLEncoder.encode(phone, "UTF-8"));
            params.put("fmsg", URLEncoder.encode(opinion, "UTF-8"));
            params.put("qq", URLEncoder.encode(qq, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Shows the loading dialog, and the matching toggle in onResult hides it.
        toggleProgressDialog();

        if (imagePaths != null && imagePaths.size() > 0) {
            //把图片打包成zip文件
            String imageDir = getImageDir();
            String zipimage = "zipimage";
            // Passes the image directory as both source and destination with the name zipimage; on
            // success, getImageDir() + "/zipimage.zip" is uploaded under key zipimage, and if
            // zipping fails the feedback is still sent without images.
            boolean zipImg = FileUtil.zipFolder(imageDir, getImageDir(), zipimage);
            if (zipImg) {
                //上传到服务器
                ((OpinionContract.OpinionPresenter) mPresenter).submit(params, zipimage, getImageDir() + "/" + zipimage + ".zip");
            } else {
                ((OpinionContract.OpinionPresenter) mPresenter).submit(params, null, null);
            }
        } else {
            ((OpinionContract.OpinionPresenter) mPresenter).submit(params, null, null);
        }
    }

    /**
     * Creates the dialog on first use, then flips its state: it is shown if hidden and dismissed
     * if showing. Correct pairing relies on one call before submit and one in onResult.
     */
    private void toggleProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(mContext);
        }
        if (!progressDialog.isShowing()) {
            String content = ResourceUtil2.getString(mContext, "update_opinion_now");
            progressDialog.showWithMessage(content);
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResult(boolean ret) {
        toggleProgressDialog();
        // The result travels as arg1 (1 for success, 0 for failure) through the Handler, so the
        // view changes run on the Looper thread that created this activity.
        Message msg = handler.obtainMessage(0);
        msg.arg1 = ret ? 1 : 0;
        handler.sendMessage(msg);
    }

    /**
     * Deletes the copy on disk, then removes the path and the thumbnail at the same index so the
     * two stay aligned, and makes capture available again now that fewer than three images remain.
     */
    private void removeImage(int index, String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        imagePaths.remove(index);
        imageContainer.removeViewAt(index);
        captureButton.setVisibility(View.VISIBLE);
    }

    private void addImage(ImageInformation info) {
        String savePath = "";
        // The copy is named after info.name, or, when that is empty, after the last path segment
        // of info.path, and it is placed inside the image directory.
        if (TextUtils.isEmpty(info.name)) {
            int index = info.path.lastIndexOf("/");
            savePath = getImageDir() + info.path.substring(index);
        } else {
            savePath = getImageDir() + info.name;
        }
        LogUtil2.d("OpinionActivity", "---------savePath--------: " + savePath);

        //如果已经添加该图片文件了就不再添加
        for (String path : imagePaths) {
            if (TextUtils.equals(path, savePath)) {
                //已经选择了该图片
                String content = ResourceUtil2.getString(mContext, "no_reselect");
                Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        //从原文件获取一个缩放的bitmap
        Bitmap opinionImage = BitmapUtil.decodeSampledBitmap(info.path, 720, 1280);
        if (opinionImage == null) {
            String content = ResourceUtil2.getString(mContext, "file_not_found");
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
            return;
        }

        //把位图保存为新的文件
        BitmapUtil.saveBitmap(opinionImage, savePath);
        LinearLayout imageLayout = (LinearLayout) ResourceUtil2.inflateLayout(this, "opinion_image");
        ImageView image = (ImageView) viewFinder.findViewByName("image", imageLayout);
        // The thumbnail is decoded again from the original at 48dp wide, with its height scaled by
        // the screen's aspect ratio; at density 2 and an aspect ratio of 2.0 that gives 96x192
        // pixels.
        Bitmap scaledBitmap = BitmapUtil.decodeSampledBitmap(info.path, (int) (48 * density), (int) (48 * density * aspectRatio));
        image.setImageBitmap(scaledBitmap);
        imageLayout.setTag(100);
        imageLayout.setOnClickListener(this);
        imageContainer.addView(imageLayout);
        imagePaths.add(savePath);
        // Three images is the cap: hiding the capture button prevents a fourth from being picked.
        if (imagePaths.size() == 3) {
            captureButton.setVisibility(View.GONE);
        }

        // The large bitmap is no longer needed once saved, while the thumbnail is a separate
        // bitmap that stays in use.
        if (opinionImage != null) {
            opinionImage.recycle();
        }
    }

    /**
     * Deletes each file in the image directory and then the directory itself, so leftovers from an
     * earlier session are not zipped with new images. Subdirectories are not descended into.
     */
    private void clearTempImages() {
        String imageDir = getImageDir();
        File dir = new File(imageDir);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.exists()) {
                    file.delete();
                }
            }
            dir.delete();
        }
    }

    public String getImageDir() {
        // The directory sits under /data/data/<package>/zipimage/ and the returned path ends in a
        // separator. A plain file at that path is replaced by a directory, and the directory is
        // created if missing.
        String path = "/data/data" + File.separator + getPackageName() + File.separator + "zipimage" + File.separator;
        File imageDirFile = new File(path);
        if (imageDirFile.isFile()) {
            imageDirFile.delete();
            imageDirFile.mkdirs();
        }
        if (!imageDirFile.exists()) {
            imageDirFile.mkdirs();
        }
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil2.i("OpinionActivity", "onActivityResult: -----requestCode:" + requestCode + "------resultCode:" + resultCode + "------data: " + data);
        // Results without data are ignored.
        if (data != null && requestCode == 0) {
            Bundle bundle = data.getBundleExtra("image");
            if (bundle != null) {
                ImageInformation info = (ImageInformation) bundle.getSerializable("image");
                if (info != null) {
                    addImage(info);
                }
            }
        } else if (data != null && requestCode == 1) {
            String path = data.getStringExtra("imagePath");
            // A missing index defaults to -1, which, like an empty path, leaves the images
            // unchanged.
            int index = data.getIntExtra("index", -1);
            if (index >= 0 && !TextUtils.isEmpty(path)) {
                removeImage(index, path);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int ret = msg.arg1;
                    // On success the form gives way to the success view, whose text is formatted
                    // with the app name, and the commit button is relabelled to close; on failure
                    // only a toast appears and the form stays for another try.
                    if (ret == 1) {
                        submitted = true;
                        successView.setVisibility(View.VISIBLE);
                        TextView successContent = (TextView) successView.findViewById(ResourceUtil2.getId(mContext, "success_content"));
                        String successNotice = ResourceUtil2.getString(mContext, "success_notice");
                        String appName = ResourceUtil2.getString(mContext, "app_name");
                        if (!TextUtils.isEmpty(successNotice) && !TextUtils.isEmpty(appName)) {
                            successNotice = String.format(successNotice, appName);
                            if (!TextUtils.isEmpty(successNotice)) {
                                successContent.setText(successNotice);
                            }
                        }
                        formView.setVisibility(View.GONE);
                        commitButton.setText(ResourceUtil2.getString(mContext, "close"));
                    } else {
                        Toast.makeText(OpinionActivity.this, ResourceUtil2.getString(mContext, "opinion_failure"), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the image copies and the zip so nothing is left in private storage after the
        // screen closes.
        clearTempImages();
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    public boolean customAnimation() {
        return true;
    }

    @Override
    public void onBackPressed() {
        //忽略300毫秒内的连续返回
        backPressTimes[0] = backPressTimes[1];
        // Slot 0 now holds the previous press time, and a press less than 300 ms after the last
        // one is swallowed. For example, with presses at 1000 and 1200 ms the second is ignored,
        // while the very first press compares against 0 and goes through.
        backPressTimes[1] = System.currentTimeMillis();
        if (backPressTimes[1] - backPressTimes[0] < 300) {
            return;
        }
        hideKeyboard2();
        super.onBackPressed();
    }

    //按下Home键时收起键盘
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For Home, the keyboard is only hidden and the key is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            hideKeyboard2();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void hideKeyboard2() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The message field's window token is the activity window's token, so this hides the
        // keyboard whichever field has focus.
        manager.hideSoftInputFromWindow(opinionInput.getWindowToken(), 0);
    }
}
