/*
 * Runs one feedback category's form: a sub-type grid, a description, a contact field, app
 * selection or entry, and up to three screenshots, all shaped by the FeedbackTypes the parent sets
 * before the view is built. Picked images are downscaled and copied into a private cache folder.
 * Their copies are listed in imagePaths in thumbnail order, and uploadedPaths keeps each copy's
 * returned URL so a later submit skips finished uploads. submitFeedback validates and builds the
 * request on the calling thread. It then moves to an IO thread that waits up to about 15 seconds
 * for pending uploads, adds network, VIP, architecture and proxy details, and sends the request.
 * The cache folder is deleted when the fragment is destroyed.
 */
package com.galtenor.kxqp.gs.ui.feedback;

import com.android.app.util.resource.ViewUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.mibelor.permissions.core.PermissionCallback;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.acc.AccNodeStore;
import com.galtenor.kxqp.gs.bean.AppVersionBean;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.ImageInformation;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.db.AppVersionNameDbUtil;
import com.galtenor.kxqp.gs.discover.data.AppDataManager;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.photo_selector.activity.ImageShowActivity;
import com.galtenor.kxqp.gs.ui.photo_selector.PreviewActivity;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.BitmapUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.view.other.FullGridView;
import com.galtenor.kxqp.model.FeedbackRequestData;
import com.galtenor.kxqp.model.FeedbackTypes;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Needs setFeedbackTypes before its view is created: onCreateView and onActivityCreated read it to
 * lay out the form, and submitFeedback reads its fields without a null check.
 */
public class FeedbackSubFragment extends Fragment {

    /**
     * Holds the application context rather than the activity, so toasts and preference reads from
     * background callbacks do not hold on to the activity.
     */
    private Context context;
    private Gson gson;
    private View rootView;
    private ViewFinder viewFinder;
    /**
     * Screen density and the screen's height-to-width ratio set the thumbnail decode size in
     * addImage.
     */
    private float density;
    private float screenRatio;
    private FullGridView subTypeGrid;
    private FeedbackTypeAdapter subTypeAdapter;
    /**
     * Index into both the grid and feedbackTypes.sub_type, which share one order. It starts at 0,
     * so the first sub type is submitted when the user never taps the grid.
     */
    private int selectedSubTypePosition;
    private TextView subTypeTitle;
    private LinearLayout imageContainer;
    /** 提示文字-->最多只能添加3张图片*/
    private TextView tvMaxImageDes;
    /** 包名，用于拼接图片缓存路径*/
    private String packageName;
    /** 图片选择*/
    private ImageView selectPicView;
    /** 问题描述*/
    private EditText contentInput;
    /**联系方式*/
    private EditText userInfoInput;
    /**选择应用*/
    private TextView selectAppView;
    /**选择应用后显示*/
    private TextView selectAppSureView;
    /**编辑应用*/
    private EditText editAppInput;
    private LinearLayout selectAppControl;
    private LinearLayout editAppControl;
    private LinearLayout descriptionLayout;
    /**描述标题*/
    private TextView descriptionView;
    /**
     * Its string flags type_app_sec and type_app_inp ("0" or "1") decide whether app selection and
     * app-name entry are shown and required.
     */
    private FeedbackTypes feedbackTypes;
    /** 提交反馈请求器*/
    private FeedbackUtils feedbackRequester;
    /** 上传图片时使用*/
    private AppDataManager appDataManager;
    /**
     * Becomes the request's app_id. It comes from the setter, from quick feedback in
     * onActivityCreated, or from the app picker result, and stays null when none of these ran.
     */
    private String appPackageName;
    /**
     * Set only by the app picker result. When present, submitFeedback takes the app type and
     * version from it rather than from the activity's quick-feedback values.
     */
    GaltenorAppInfo appInfo;
    private View dividerSubType;
    private View dividerDescription;


    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    /**
     * Must be called before the fragment's view is created, since the grid contents and control
     * visibility are fixed then.
     */
    public void setFeedbackTypes(FeedbackTypes feedbackTypes) {
        this.feedbackTypes = feedbackTypes;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onCreate runs while the fragment is attached.
        context = getActivity().getApplicationContext();
        gson = new Gson();
        feedbackRequester = FeedbackUtils.getInstance(context);
        appDataManager = AppDataManager.getInstance(context);
        selectedSubTypePosition = 0;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        //获取屏幕密度
        density = dm.density;
        // Example: a 1080 x 2340 screen gives 2340 / 1080 ≈ 2.167, which later stretches the
        // thumbnail's requested height.
        screenRatio = ((float) dm.heightPixels) / dm.widthPixels;
        // The list is created here rather than at its declaration further down, so it is reset
        // each time the fragment is created.
        imagePaths = new ArrayList<>();
        // Used by getImageSavePath to build the app's private cache folder.
        packageName = context.getPackageName();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewFinder = ViewFinder.getInstance(getActivity());
        // The layout is looked up by resource name rather than by a generated id.
        rootView = inflater.inflate(getLayoutId(), container, false);

        subTypeGrid = (FullGridView) viewFinder.findViewByName("feedback_sub_types", rootView);
        tvMaxImageDes = (TextView) viewFinder.findViewByName("tv_max_image_des", rootView);
        subTypeGrid.initGridView(getActivity());
        subTypeGrid.setOnItemClickListener(itemClickListener);
        subTypeAdapter = new FeedbackTypeAdapter(getActivity(), "item_feedback_types2");
        subTypeTitle = (TextView) viewFinder.findViewByName("feedback_sub_type_title", rootView);

        // Names are added in sub_type order, so a grid position maps directly to the same sub_type
        // index when submitting. Without sub types the adapter is never attached and
        // onActivityCreated hides the grid.
        if (feedbackTypes != null && feedbackTypes.sub_type != null) {
            for (int i = 0; i < feedbackTypes.sub_type.size(); i++) {
                subTypeAdapter.addType(feedbackTypes.sub_type.get(i).sub_type_name);
            }
            // Only exactly two sub types switch to two columns; every other count keeps the grid's
            // default column count.
            if (feedbackTypes.sub_type.size() == 2) {
                subTypeGrid.setNumColumns(2);
            }
            subTypeGrid.setAdapter(subTypeAdapter);
        }

        String string = ResourceUtil2.getStringByName(getContext(), "upload_image_three");
        // Html.fromHtml is used so that markup inside the resource string is rendered as styled
        // text.
        tvMaxImageDes.setText(Html.fromHtml(string));

        descriptionLayout = (LinearLayout) viewFinder.findViewByName("layout_description", rootView);
        descriptionView = (TextView) viewFinder.findViewByName("tv_description", rootView);
        dividerDescription = viewFinder.findViewByName("divider_description", rootView);
        String descriptionHint = context.getString(R.string.feedback_description_prompt);
        SpannableStringBuilder descriptionSpan = new SpannableStringBuilder(descriptionHint);
        // Styles the part from the first "(" to the end at 80% size in grey. For "Description
        // (optional)" that range starts at index 12. A "(" at index 0, or none at all, leaves the
        // text plain.
        if (descriptionHint.indexOf("(") > 0) {
            // SPAN_EXCLUSIVE_INCLUSIVE lets the styling extend over text inserted at the end of
            // the range.
            descriptionSpan.setSpan(new RelativeSizeSpan(0.8f), descriptionHint.indexOf("("), descriptionHint.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            descriptionSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), descriptionHint.indexOf("("), descriptionHint.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        descriptionView.setText(descriptionSpan);
        dividerSubType = viewFinder.findViewByName("divider_sub_type", rootView);

        contentInput = (EditText) viewFinder.findViewByName("feedback_add_content", rootView);
        imageContainer = (LinearLayout) viewFinder.findViewByName("feedback_add_image", rootView);
        // Tag 1 makes clickListener open the image picker. Thumbnails use tag 2 and the app picker
        // uses tag 3.
        selectPicView = (ImageView) viewFinder.findViewByNameAndSetTag(rootView, "feedback_select_pic", 1);
        selectPicView.setOnClickListener(clickListener);

        userInfoInput = (EditText) viewFinder.findViewByName("feedback_user_info", rootView);

        selectAppView = (TextView) viewFinder.findViewByNameAndSetTag(rootView, "feedback_select_app", 3);
        selectAppView.setOnClickListener(clickListener);

        selectAppSureView = (TextView) viewFinder.findViewByName("feedback_select_app_sure", rootView);
        editAppInput = (EditText) viewFinder.findViewByName("feedback_edit_app", rootView);

        selectAppControl = (LinearLayout) viewFinder.findViewByName("control_select_app", rootView);
        editAppControl = (LinearLayout) viewFinder.findViewByName("control_edit_app", rootView);

        // Under the custom theme, the "app selected" marker takes the theme's accent colour.
        if(ThemeColors.isThemeEnabled(context)){
            selectAppSureView.setTextColor(ThemeColors.accentColor);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 是否快速反馈
        int fromSource = FeedbackAndHelpActivity.getFromSource();
        // For entry source 1 the app is preset from the activity and the picker is disabled.
        // Showing selectAppSureView counts as "app chosen" in submitFeedback's checks.
        if (fromSource == 1) {
            selectAppView.setClickable(false);
            selectAppView.setText(FeedbackAndHelpActivity.getAppName());
            setAppPackageName(FeedbackAndHelpActivity.getAppPackage());
            selectAppSureView.setVisibility(View.VISIBLE);
        }
        if (feedbackTypes != null) {
            // The sub-type grid and its title are hidden when there are no sub types to pick.
            if (feedbackTypes.sub_type == null || feedbackTypes.sub_type.size() == 0) {
                subTypeGrid.setVisibility(View.GONE);
                subTypeTitle.setVisibility(View.GONE);
            }
            // Only the exact string "0" hides a control; any other value, including null, leaves
            // it shown.
            if ("0".equals(feedbackTypes.type_app_sec)) {
                selectAppControl.setVisibility(View.GONE);
            }
            if ("0".equals(feedbackTypes.type_app_inp)) {
                editAppControl.setVisibility(View.GONE);
            }
            // The description's visibility also decides whether submitFeedback enforces the
            // content length rules.
            descriptionLayout.setVisibility(feedbackTypes.isContentInputVisible() ? View.VISIBLE : View.GONE);
            // The divider below the top section is hidden only when all four parts above it are
            // hidden.
            if (editAppControl.getVisibility() != View.VISIBLE && selectAppControl.getVisibility() != View.VISIBLE && subTypeGrid.getVisibility() != View.VISIBLE && subTypeTitle.getVisibility() != View.VISIBLE) {
                dividerSubType.setVisibility(View.GONE);
            }
            if (descriptionLayout.getVisibility() != View.VISIBLE) {
                dividerDescription.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves the highlight from the old sub type to the tapped one. The adapter receives both child
     * views so it can restyle just those two.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Tracker.onItemClick(parent, view, position, id);
            // A tap on the already selected item changes nothing.
            if (position == selectedSubTypePosition) {
                return;
            }
            View currentView = subTypeGrid.getChildAt(position);
            View preView = subTypeGrid.getChildAt(selectedSubTypePosition);
            subTypeAdapter.updateSelection(position, currentView, preView);
            selectedSubTypePosition = position;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the cached image copies off the main thread, after the fragment is gone.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                clearImageCache();
            }
        });
    }

    /**
     * Dispatches on the numeric tag each registered view carries: 1 opens the image picker, 2
     * previews a thumbnail, 3 opens the app picker.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            Integer tag = Integer.valueOf(v.getTag().toString());
            if (tag == 1) {
                // 选择图片
                PermissionHelper.requestStoragePermission(requireActivity(), new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(getActivity(), ImageShowActivity.class);
                        startActivityForResult(intent, 101);
                    }
                });
            } else if (tag == 2) {
                // Finds the tapped thumbnail's index. This index is also its imagePaths index,
                // because addImage and removeImage change the views and the list together.
                int childCount = imageContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    if (imageContainer.getChildAt(i) == v) {
                        String imagePath = imagePaths.get(i);
                        Intent intent = new Intent(getActivity(), PreviewActivity.class);
                        intent.putExtra("imagePath", imagePath);
                        intent.putExtra("index", i);
                        // The preview returns the same path and index under request 102 when the
                        // user deletes the image.
                        startActivityForResult(intent, 102);
                        break;
                    }
                }
            } else if (tag == 3) {
                // 选择应用
                Intent intent = new Intent(getActivity(), FeedbackSelectAppActivity.class);
                startActivityForResult(intent, 103);
            }
        }
    };

    /**
     * Request 101 adds the picked image and 102 removes an image. Both ignore resultCode and act
     * only on non-null data. Request 103 also requires RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.debug("FeedbackSubFragment", "--onActivityResult--: requestCode " + requestCode + " , data " + (data != null));
        if (requestCode == 101 && data != null) {
            Bundle bundleExtra = data.getBundleExtra("image");
            if (bundleExtra != null) {
                ImageInformation imageInformation = (ImageInformation) bundleExtra.getSerializable("image");
                if (imageInformation != null) {
                    addImage(imageInformation);
                }
            }
        } else if (requestCode == 102 && data != null) {
            String filePath = data.getStringExtra("imagePath");
            int position = data.getIntExtra("index", -1);
            // A missing index arrives as -1 and an empty path is rejected, so nothing is removed
            // in either case.
            if (position >= 0 && !TextUtils.isEmpty(filePath)) {
                removeImage(position, filePath);
            }
        } else if (requestCode == 103 && resultCode == Activity.RESULT_OK && data != null) {
            // 选择应用的回调
            GaltenorAppInfo galtenorAppInfo = data.getParcelableExtra("app_info");
            // Kept so that submitFeedback can derive the app type and version from the chosen app.
            appInfo = galtenorAppInfo;
            appPackageName = galtenorAppInfo.getAppPackageName();
            selectAppView.setText(galtenorAppInfo.getAppName());
            // Making this marker visible is how submitFeedback knows an app has been picked.
            selectAppSureView.setVisibility(View.VISIBLE);
        }
    }

    private int getLayoutId() {
        return ResourceUtil2.getLayoutIdByName(getActivity(), "fragment_feedback_sub");
    }


    /**
     * Deletes the cached copy and drops the path, its uploaded URL and its thumbnail at the same
     * index, so a later submit neither shows nor reuses it. The picker button is shown again
     * because the count is now below three.
     */
    private void removeImage(int position, String filePath) {
        File deleteImage = new File(filePath);
        if (deleteImage.exists() && deleteImage.isFile()) {
            deleteImage.delete();
        }
        imagePaths.remove(position);
        uploadedPaths.remove(filePath);
        imageContainer.removeViewAt(position);
        selectPicView.setVisibility(View.VISIBLE);
    }

    /**
     * Paths of the cached copies, at most three, in the same order as the thumbnails in
     * imageContainer.
     */
    private List<String> imagePaths;
    /** key -- 本地图片路径， value -- 上传后的地址*/
    HashMap<String, String> uploadedPaths = new HashMap<>(3);

    /**
     * Copies a picked image into the cache folder, adds its thumbnail and delete button, and hides
     * the picker once three images are present. It returns quietly when the fragment is detached.
     */
    private void addImage(ImageInformation image) {
        if (getActivity() == null) {
            return;
        }
        String savePath = "" ;
        // The cache file name is the image's name, or the tail of its path after the last "/" when
        // the name is empty. For example, the name "a.jpg" gives
        // "/data/data/<package>/zipimage/a.jpg".
        if (TextUtils.isEmpty(image.name)) {
            int index = image.path.lastIndexOf("/");
            savePath = getImageSavePath() + image.path.substring(index);
        } else {
            savePath = getImageSavePath() + image.name;
        }
        LogUtil2.debug("FeedbackSubFragment","---------savePath--------: "+savePath);
        // Duplicates are detected by cache path, so two different source files with the same file
        // name count as the same image.
        for (String tempPath : imagePaths) {
            if (TextUtils.equals(tempPath, savePath)) {
                Toast.makeText(context, ResourceUtil2.getStringByName(context, "no_reselect"), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // A null decode result is reported to the user as a missing file and nothing is added.
        Bitmap bitmap = BitmapUtil.decodeSampledBitmap(image.path, 720, 1280);
        if (bitmap == null) {
            Toast.makeText(context, ResourceUtil2.getStringByName(context, "file_not_found"), Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The saved copy, not the original file, is what submitFeedback uploads.
            BitmapUtil.saveBitmap(bitmap, savePath);
            LinearLayout view = (LinearLayout) ResourceUtil2.inflateLayoutByName(context, "opinion_image2");
            View delView = ViewUtils.findView("image_top_del",view);
            ImageView picView = (ImageView) viewFinder.findViewByName("image", view);
            String finalSavePath = image.path;
            // The thumbnail is requested at 65dp wide, with the height scaled by the screen ratio.
            // With density 3 and ratio 2.167 that is 195 x 422 pixels after truncation.
            picView.setImageBitmap(BitmapUtil.decodeSampledBitmap(finalSavePath, (int) (65 * density), (int) (65 * density * screenRatio)));
            // Tag 2 routes taps on the thumbnail to the preview branch of clickListener.
            view.setTag(2);
            view.setOnClickListener(clickListener);
            imageContainer.addView(view);
            // The path is appended right after its view, which keeps view indices and list indices
            // equal.
            imagePaths.add(savePath);

            // 图片删除按钮的监听
            String finalSavePath1 = savePath;
            delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    int position = imagePaths.indexOf(finalSavePath1);
                    if (position != -1) {
                        removeImage(position, finalSavePath1);
                    }
                }
            });
            // 最多只能添加3张
            boolean maxAmount = imagePaths.size() == 3;
            if (maxAmount) {
                selectPicView.setVisibility(View.GONE);
            }
            if (bitmap != null) {
                // Only the larger decode used for saving is recycled; the thumbnail uses its own
                // bitmap.
                bitmap.recycle();
            }
        }
    }

    /**
     * Deletes every entry in the cache folder and then the folder itself. getImageSavePath creates
     * the folder first, so the folder exists when the check runs. Deleting a folder succeeds only
     * when it is empty.
     */
    private void clearImageCache() {
        String imageSavePath = getImageSavePath();
        File dir = new File(imageSavePath);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            dir.delete();
        }
    }

    /**
     * Returns "/data/data/<package>/zipimage/" with a trailing separator. As a side effect it
     * makes sure the folder exists, replacing a plain file of that name.
     */
    public String getImageSavePath() {
        String saveSDCardPath = "";
        saveSDCardPath = "/data/data" + File.separator + packageName + File.separator + "zipimage" + File.separator;

        File saveDir = new File(saveSDCardPath);
        if (saveDir.isFile()) {
            saveDir.delete();
            saveDir.mkdirs();
        }
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        return saveSDCardPath;
    }

    /**
     * Volatile because upload callbacks on IO threads write it while the submit thread polls it.
     */
    volatile boolean uploading = false;
    /** 防短时间内重复提交*/
    boolean canSubmit = true;
    /**
     * Bound to the looper of the thread that constructs the fragment. Upload failure callbacks
     * post their toasts through it.
     */
    public Handler mainHandler = new Handler();

    /**
     * 提交反馈
     */
    public void submitFeedback() throws InterruptedException {
        if (!canSubmit) {
            Toast.makeText(context, "正在提交", Toast.LENGTH_SHORT).show();
            return;
        }
        String contentText = contentInput.getText().toString().trim();
        String userInfo = userInfoInput.getText().toString().trim();
        String appName = "";

        // When the description is shown, its trimmed text must be 10 to 1000 characters. When it
        // is hidden, any text is accepted.
        if (descriptionLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(contentText)) {
            Toast.makeText(context, ResourceUtil2.getStringByName(context, "opinion_content"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (descriptionLayout.getVisibility() == View.VISIBLE && contentText.length() < 10) {
            Toast.makeText(context, ResourceUtil2.getStringByName(context, "feedback_add_content_hint"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (descriptionLayout.getVisibility() == View.VISIBLE && contentText.length() > 1000) {
            ToastUtil.show(context, context.getString(R.string.feedback_content_too_long));
            return;
        }
        // A contact is optional, but when one is given it must pass isValidContact.
        if (!TextUtils.isEmpty(userInfo) && !isValidContact(userInfo)) {
            Toast.makeText(context, "联系方式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("1".equals(feedbackTypes.type_app_inp) && TextUtils.isEmpty(editAppInput.getText().toString().trim())) {
            Toast.makeText(context, R.string.please_input_game_or_application_name, Toast.LENGTH_SHORT).show();
            return;
        }
        if (isSelectAppOnly(feedbackTypes) && selectAppSureView.getVisibility() != View.VISIBLE) {
            Toast.makeText(context, R.string.please_select_game_or_application_name, Toast.LENGTH_SHORT).show();
            return;
        }
        // 上传图片
        List<String> uploadedFlag = new ArrayList<>(3);
        if (imagePaths.size() > 0) {
            int index = 0;
            for (final String imagePath : imagePaths) {
                // An image uploaded by an earlier attempt reuses its stored URL instead of
                // uploading again.
                String uploadedImagePath = uploadedPaths.get(imagePath);
                if (uploadedImagePath != null) {
                    uploadedFlag.add(uploadedPaths.get(imagePath));
                } else {
                    uploading = true;
                    // Numbers only the new uploads, starting at "1". With three images of which
                    // the first is already uploaded, the other two are sent as "1" and "2".
                    index++;
                    ThreadPool.io(new FeedbackUtils.UploadTask(imagePath, String.valueOf(index), null, appDataManager, new FeedbackUtils.UploadCallback() {
                        @Override
                        public void onSuccess(String url) {
                            synchronized (uploadedFlag) {
                            uploadedFlag.add(url);
                            uploadedPaths.put(imagePath, url);
                            // uploading is cleared once the URL count equals the image count.
                            // onFailure clears it too, so the waiting thread stops early and then
                            // finds too few URLs.
                            if (uploadedFlag.size() == imagePaths.size()) {
                                uploading = false;
                            }
                            }
                        }

                        @Override
                        public void onFailure(String errMsg) {
                            uploading = false;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }));
                }
            }
        }

        // The common parameters are converted through Gson into the request type. A parse failure
        // falls back to an empty request rather than stopping the submit.
        JSONObject requestObject = feedbackRequester.buildCommonParams();
        FeedbackRequestData data = null;
        try {
            data = gson.fromJson(requestObject.toString(), new TypeToken<FeedbackRequestData>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FeedbackSubFragment", e.toString());
        }
        if (data == null) {
            data = new FeedbackRequestData();
        }
        try {
            int typeId = 0;
            try {
                // A missing or non-numeric category id is sent as type 0.
                typeId = Integer.parseInt(feedbackTypes.typeId);
            } catch (Exception e) {
                e.printStackTrace();
                typeId = 0;
            }
            // 反馈分类文本
            data.setTypeStr(feedbackTypes.type_name);
            String packageName = URLEncoder.encode(context.getPackageName(), "UTF-8");

            if (feedbackTypes.sub_type != null && feedbackTypes.sub_type.size() > 0) {
                // 存在子分类
                try {
                    // If the selected sub type's id is not numeric, the sub type is left unset but
                    // the submit continues.
                    FeedbackTypes.SubTypeBean subTypeBean = feedbackTypes.sub_type.get(selectedSubTypePosition);
                    data.setSub_type(Integer.parseInt(subTypeBean.sub_type_id));
                    data.setSubTypeStr(subTypeBean.sub_type_name);
                    Log.i("FeedbackSubFragment", "subType: " + Integer.parseInt(feedbackTypes.sub_type.get(selectedSubTypePosition).sub_type_id));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 设置应用id
            data.setApp_id(appPackageName);
            if ("1".equals(feedbackTypes.type_app_sec)) {
                // 选择应用
                appName = selectAppView.getText().toString().trim();
                data.setApp_id(appPackageName);
            }
            // When both flags are "1", the typed app name replaces the selected name.
            if ("1".equals(feedbackTypes.type_app_inp)) {
                appName = editAppInput.getText().toString().trim();
                if (TextUtils.isEmpty(appName)) {
                    Toast.makeText(context, R.string.please_input_game_or_application_name, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (isSelectAppOnly(feedbackTypes)) {
                // 说明只显示了selectAppView，且未进行应用选择
                if (selectAppSureView.getVisibility() != View.VISIBLE) {
                    Toast.makeText(context, R.string.please_select_game_or_application_name, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // The app name, contact and content are URL-encoded as UTF-8 before they go into the
            // request.
            String appNameEncoded = URLEncoder.encode(appName, "UTF-8");
            String userInfoEncoded = URLEncoder.encode(userInfo, "UTF-8");
            data
                    .setEntrance(FeedbackAndHelpActivity.getFromSource())
                    .setType(typeId)
                    .setApk_name(packageName)
                    .setApp_name(appNameEncoded)
                    .setContent(URLEncoder.encode(contentText, "UTF-8"))
                    .setContact_info(userInfoEncoded)
                    .setGmsVersion(feedbackRequester.getAppVersionSummary())
                    .setPicture(uploadedFlag);
            // Values from the app picker take precedence. The activity's app type and package are
            // used only for entry source 1 with a non-empty app type.
            if (appInfo != null) {
                setAppType(data, appInfo.getGameType());
                fillAppVersion(context, data, appInfo.getAppPackageName());
            } else if (FeedbackAndHelpActivity.getFromSource() == 1 && !StringUtils.isEmpty(FeedbackAndHelpActivity.getAppType())) {
                // 快速反馈时使用传入的appType
                setAppType(data, FeedbackAndHelpActivity.getAppType());
                fillAppVersion(context, data, FeedbackAndHelpActivity.getAppPackage());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Set only after every validation has passed, so a failed check does not block the next
        // tap.
        canSubmit = false;
        FeedbackRequestData requestData = data;
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Polls every 100 ms up to 150 times, about 15 seconds, and leaves early once
                // uploading is false. Interrupts are logged and polling continues.
                int count = 0;
                while (uploading) {
                    if (count++ < 150) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
                AppListCallback appListCallback = new AppListCallback() {
                    @Override
                    public void onSuccess(ResponseData<List<GaltenorAppInfo>> responseData) {
                        Log.i("FeedbackSubFragment", "提交成功");
                        // When the fragment is detached the callback stops here, and canSubmit is
                        // not reset.
                        if (getActivity() == null) {
                            return;
                        }
                        canSubmit = true;
                        // The result dialog needs the UI thread, so it is posted through the
                        // activity.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showResultDialog(responseData);
                            }
                        });
                        // Sends a success statistic whose second key separates entry source 1 from
                        // every other entry source.
                        if (FeedbackAndHelpActivity.getFromSource() == 1) {
                            // 游戏不能玩
                            StatisticsBuilder.getInstance().builder()
                                    .setDescription("来自游戏不能玩的反馈提交成功")
                                    .setPriKey1(59000)
                                    .setPriKey2(1)
                                    .setIntKey0()
                                    .buildImmediate(context);
                        } else {
                            // 帮助反馈
                            StatisticsBuilder.getInstance().builder()
                                    .setDescription("来自帮助反馈的反馈提交成功")
                                    .setPriKey1(59000)
                                    .setPriKey2(2)
                                    .setIntKey0()
                                    .buildImmediate(context);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (getActivity() == null) {
                            return;
                        }
                        canSubmit = true;
                        Log.i("FeedbackSubFragment", "提交失败，请稍后重试 " + (uploadedFlag.size() < imagePaths.size()));
                        ToastUtil.show(getActivity(), "提交失败，请稍后重试");
                    }
                };
                // Fewer URLs than images means an upload failed or the wait timed out. That case
                // reports failure without sending anything.
                if (uploadedFlag.size() < imagePaths.size()) {
                    appListCallback.onFailure();
                } else {
                    // The picture list is set again because uploads may have finished after the
                    // request was first built.
                    requestData.setPicture(uploadedFlag);
                    requestData.setSimType(NetworkStateUtils.getSimOperatorName(context));
                    requestData.setVipType(UserInfoHelper.getInstance().isVip(context) ? 1 : 0);
                    requestData.setNetType(NetworkStateUtils.getNetworkType2(context));
                    // The game's datafinder id is attached only when the package is found in the
                    // local app repository.
                    if (!org.apache.http.util.TextUtils.isEmpty(requestData.app_id)) {
                        // 上报游戏的 datafinder_game_id
                        GaltenorAppInfo app = AppRepository.getInstance(context).getAppByPackage(requestData.app_id);
                        if (app != null) {
                            requestData.setDatafinder_game_id(app.datafinder_game_id);
                        }
                    }
                    fillProxyInfo(requestData);
                    // Sends "2" for a 64-bit environment and "1" otherwise.
                    requestData.setArchVersion(ArchCompatManager.getInstance(context).is64Bit() ? "2" : "1");
                    feedbackRequester.submitFeedback(requestData, appListCallback);
                }
            }
        });
    }


    private void setAppType(FeedbackRequestData data, String gameType) {
        // A gameType of "5" maps to app type 1; any other value, including null, maps to 2.
        if (String.valueOf(5).equals(gameType)) {
            data.setAppType(1);
        } else {
            data.setAppType(2);
        }
    }

    /**
     * Reads version code and name from the local version database. When the package is empty or
     * has no record, both fields stay unset.
     */
    public void fillAppVersion(Context context, FeedbackRequestData requestData, String appPackageName) {
        if (!StringUtils.isEmpty(appPackageName)) {
            AppVersionBean appVersionBean = AppVersionNameDbUtil.getInstance().queryItem(context, appPackageName);
            if (appVersionBean != null) {
                requestData.setAppVersionCode(appVersionBean.versionCode + "");
                requestData.setAppVersionName(appVersionBean.versionName);
            }
        }
    }

    /**
     * 弹窗显示结果
     */
    private void showResultDialog(ResponseData<List<GaltenorAppInfo>> responseData) {
        ShowFeedbackResultDialog feedbackResultDialog = new ShowFeedbackResultDialog();
        // The server's app list from the response is handed to the dialog for display.
        feedbackResultDialog.appList = responseData.data;
        feedbackResultDialog.show(getChildFragmentManager(), "ShowFeedbackResultDialog");
    }

    /**
     * 联系方式
     */
    public boolean isValidContact(String contact) {
        String regex = "^[1-9][0-9]{4,9}$";
        return Pattern.compile(regex).matcher(contact).matches();
    }

    /**
     * 获取代理信息
     */
    private void fillProxyInfo(FeedbackRequestData data) {
        boolean disconnect = false;
        //所在地区的id
        SharedPrefsHelper preferences = SharedPrefsHelper.open(context, "sp_city_config");
        String fileCacheStr = preferences.getString("sp_city_config", "");
        List<CityBean> list = JsonUtil.parseCityBeans(fileCacheStr, true);
        list = JsonUtil.filterCityList(context, list);
        int vpnRegionIndex = GSUtil.getPreVpnRegionIndex(context);
        // The region id is taken from the filtered city list at the saved region index, provided
        // the list is long enough.
        if (list != null && list.size() > vpnRegionIndex) {
            CityBean selectCityBean = list.get(vpnRegionIndex);
            data.setPoxyType(selectCityBean.getId());
        }

        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_total_info");
        disconnect = sp.getBoolean("sp_disconnectioin", false);

        // With the A/B switch on and an app id present, the per-app disconnect state and per-app
        // area prefix replace the global values. A missing prefix is sent as an empty region id.
        if (AbTestConfig.isAbTestEnabled() && data != null && !TextUtils.isEmpty(data.app_id)) {
            disconnect = AccNodeStore.INSTANCE.isDisAccGame(data.app_id);
            SharedPrefsHelper sharedPreferences =
                    SharedPrefsHelper.open(context, "sp_config_vpn_regin_id");
            String defCountry = sharedPreferences.getString("sp_key_config_vpn_pkg_area_prefix" + data.app_id, "");
            data.setPoxyType(defCountry);
        }

        Log.d("FeedbackSubFragment", "SWITCH_IP " + " FeedbackSubFragment disconnect " + disconnect);
        // When disconnected, no proxy addresses of any kind are added.
        if (disconnect) {
            return;
        }

        //反馈的游戏
        if (!TextUtils.isEmpty(data.app_id)) {
            // With the A/B switch on, only the proxy last bound to this app is considered; there
            // is no default fallback.
            if (AbTestConfig.isAbTestEnabled()) {
                // 上次连接代理
                String lastProxyBindApp = SharedPrefsHelper.open(context, "last_app_bind_proxy")
                        .getString(data.app_id, "");
                Log.d("FeedbackSubFragment", "SWITCH_IP 1 " + " submit proxy for game ipAndPort:" + lastProxyBindApp);
                if (!TextUtils.isEmpty(lastProxyBindApp)) {
                    // A stored value with exactly one colon splits into ip and port. Values with
                    // no colon or several colons leave both unset but are still logged.
                    String[] split = lastProxyBindApp.split(":");
                    if (split.length == 2) {
                        data.setProxyIp(split[0]);
                        data.setProxyPort(split[1]);
                    }
                    LogUtil2.debug("FeedbackSubFragment", "submit2 proxy for game " + data.app_id + " : " + lastProxyBindApp);
                }
            } else {
                // 是否自动换区域
                boolean abTestCrChangeForPrefix = GSUtil.isTestCrChangeForPrefix(context, data.app_id);
                Log.d("FeedbackSubFragment", "SWITCH_IP 1 " + " setPoxyType in  acc page submit proxy for game changeArea:" + abTestCrChangeForPrefix);
                if (!abTestCrChangeForPrefix) {
                    // 获取上次连接代理
                    ReginBean.ReginBeanBox lastReginBox = GSUtil.getLastReginBox(context, data.app_id);
                    Log.d("FeedbackSubFragment", "SWITCH_IP 1" + " setPoxyType " + " box:" + (lastReginBox == null) );
                    if (lastReginBox != null && lastReginBox.reginBean != null) {
                        ReginBean serverBean = lastReginBox.reginBean;
                        Log.d("FeedbackSubFragment", "SWITCH_IP 1 " + " in" + " acc page " + " submit proxy for game ipAndPort:" + serverBean.ip + ":" + serverBean.port);
                        data.setProxyIp(serverBean.ip);
                        data.setProxyPort(serverBean.port);
                    } else {
                        // 使用上次连接代理
                        String lastProxyBindApp = SharedPrefsHelper.open(context, "last_app_bind_proxy")
                                .getString(data.app_id, "");
                        if (!TextUtils.isEmpty(lastProxyBindApp)) {
                            String[] split = lastProxyBindApp.split(":");
                            if (split.length == 2) {
                                data.setProxyIp(split[0]);
                                data.setProxyPort(split[1]);
                            }
                            LogUtil2.debug("FeedbackSubFragment", "submit proxy for game " + data.app_id + " : " + lastProxyBindApp);
                        } else {
                            // 默认站点
                            String defIpAndPort = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id")
                                    .getString("sp_key_config_vpn_ip_and_port", "");
                            if (!TextUtils.isEmpty(defIpAndPort)) {
                                String[] split = defIpAndPort.split(":");
                                if (split.length == 2) {
                                    data.setProxyIp(split[0]);
                                    data.setProxyPort(split[1]);
                                }
                                LogUtil2.debug("FeedbackSubFragment", "submit proxy for game " + data.app_id + " : " + defIpAndPort);
                            }
                        }
                    }
                } else {
                    // 上次连接代理
                    String lastProxyBindApp = SharedPrefsHelper.open(context, "last_app_bind_proxy")
                            .getString(data.app_id, "");
                    if (!TextUtils.isEmpty(lastProxyBindApp)) {
                        String[] split = lastProxyBindApp.split(":");
                        if (split.length == 2) {
                            data.setProxyIp(split[0]);
                            data.setProxyPort(split[1]);
                        }
                        LogUtil2.debug("FeedbackSubFragment", "submit proxy for game " + data.app_id + " : " + lastProxyBindApp);
                    } else {
                        // 默认站点
                        String defIpAndPort = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id")
                                .getString("sp_key_config_vpn_ip_and_port", "");
                        if (!TextUtils.isEmpty(defIpAndPort)) {
                            String[] split = defIpAndPort.split(":");
                            if (split.length == 2) {
                                data.setProxyIp(split[0]);
                                data.setProxyPort(split[1]);
                            }
                            LogUtil2.debug("FeedbackSubFragment", "submit proxy for game " + data.app_id + " : " + defIpAndPort);
                        }
                    }
                }
            }

            // GP
            String proxyFilteSuffixGP = SharedPrefsHelper.open(context, "last_app_bind_proxy")
                    .getString(data.app_id + "_gp", "");
            if (!TextUtils.isEmpty(proxyFilteSuffixGP)) {
                String[] split = proxyFilteSuffixGP.split(":");
                if (split.length == 2) {
                    data.setGpProxy(proxyFilteSuffixGP);
                }
                LogUtil2.debug("FeedbackSubFragment", "submit proxy for gp  : " + proxyFilteSuffixGP);
            }else {
                // 默认站点
                String defIpAndPort = SharedPrefsHelper.open(context, "sp_config_vpn_regin_id")
                        .getString("sp_key_config_vpn_id_and_port_for_gp", "");
                if (!TextUtils.isEmpty(defIpAndPort)) {
                    String[] split = defIpAndPort.split(":");
                    if (split.length == 2) {
                        data.setGpProxy(defIpAndPort);
                    }
                    LogUtil2.debug("FeedbackSubFragment", "submit proxy for gp  : " + defIpAndPort);
                }
            }

            // 登录
            String proxyFilteSuffixDL = SharedPrefsHelper.open(context, "last_app_bind_proxy")
                    .getString(data.app_id + "_dl", "");
            if (!TextUtils.isEmpty(proxyFilteSuffixDL)) {
                String[] split = proxyFilteSuffixDL.split(":");
                if (split.length == 2) {
                    data.setLoginProxy(proxyFilteSuffixDL);
               }
                LogUtil2.debug("FeedbackSubFragment", "submit dl proxy for game " + data.app_id + " : " + proxyFilteSuffixDL);
            }
        }
    }

    /**
     * True only when app selection is shown and free-text entry is hidden, which makes picking an
     * app mandatory.
     */
    private boolean isSelectAppOnly(FeedbackTypes feedbackTypes) {
        return "1".equals(feedbackTypes.type_app_sec)
                && "0".equals(feedbackTypes.type_app_inp);
    }

    /**
     * This override and the three below it report the lifecycle change to Tracker before the
     * default handling runs.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        Tracker.onResume(this);
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

}
