/*
 * Shows the device's photos in a grid, lets the user pick a folder from a sliding popup, and hands
 * the chosen or newly taken photo to the system crop screen. ImageDataSource reports the loaded
 * folders through onImagesLoaded, which fills AlbumAdapter; AlbumAdapter reports taps back through
 * onItemClick2. Both crop launchers store the target file in cropOutputPath before starting
 * request 1006, and onActivityResult reads that path back, so the field must survive recreation
 * through the saved-state bundle. The dismissing flag keeps popup dismissal from overlapping its
 * own 500 ms slide-out.
 */
package com.galtenor.kxqp.photo_selector.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.bean.ImageInformation;
import com.galtenor.kxqp.photo_selector.adapter.AlbumAdapter;
import com.galtenor.kxqp.photo_selector.adapter.FolderAdapter;
import com.galtenor.kxqp.photo_selector.bean.PhotoFolder;
import com.galtenor.kxqp.photo_selector.bean.PhotoItem;
import com.galtenor.kxqp.photo_selector.util.PhotoFileHelper;
import com.galtenor.kxqp.photo_selector.entity.ImageDataSource;
import com.galtenor.kxqp.photo_selector.entity.ImageDataSource.LoadCallback;
import com.galtenor.kxqp.photo_selector.entity.PhotoManager;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.util.ViewFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageShowActivity extends BaseActivity implements View.OnClickListener, AlbumAdapter.ItemClickListener, LoadCallback {

    /**
     * Index into the loaded folder list used to choose the first grid contents in onImagesLoaded;
     * it is static, so its value is shared by every instance of this screen.
     */
    public static int currentFolderIndex = 0;

    /**
     * Opens the picker; from an Activity it is started for a result with the given request code.
     */
    public static void start(Context context, int requestCode) {
        Intent intent = new Intent(context, ImageShowActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // A non-Activity context has no task of its own to start into, so NEW_TASK is
            // required, and no result can come back on this path.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private Context context;
    private View rootView;
    private RelativeLayout bottomBar;
    private TextView folderText;
    private ImageView backButton;
    private PopupWindow folderPopup;
    private List<PhotoFolder> folders;
    private GridView gridView;
    private AlbumAdapter albumAdapter;
    private PhotoManager photoManager;

    private FrameLayout background;
    private RelativeLayout contentLayout;
    /**
     * Absolute path of the file the crop screen is asked to write, set just before each crop
     * launch and read when request 1006 returns.
     */
    private String cropOutputPath;
    /**
     * True from the start of a dismissal until its delayed runnable finishes, so repeated taps
     * during the slide-out start only one dismissal.
     */
    private boolean dismissing = false;
    private boolean autoCrop = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Restores the pending crop target in case the activity was destroyed and recreated while
        // the crop screen was in front.
        if (savedInstanceState != null) {
            cropOutputPath = savedInstanceState.getString("crop_output_path");
        }

        autoCrop = getIntent().getBooleanExtra("auto_crop",false);

        rootView = SwipeResourceUtil.getLayout(context, "activity_image_show");
        // All setup, including the image load, runs only when the layout resolved; otherwise the
        // screen stays blank and every view field remains null.
        if (rootView != null) {
            setContentView(rootView);
            initViews();
            photoManager = PhotoManager.getInstance();
            // The shared manager is cleared before this screen loads images into it.
            photoManager.reset();
            albumAdapter = new AlbumAdapter(((Activity) context), null);
            // The activity passes itself as the load callback, so the grid is filled only once
            // onImagesLoaded runs.
            ImageDataSource dataSource = new ImageDataSource(this, null, this);
        }
    }

    private void initViews() {
        ViewFinder finder = ViewFinder.getInstance(context);

        // the tags drive the switch in onClick
        backButton = (ImageView) finder.findViewAndSetTag(rootView, "iv_back", 0);
        backButton.setOnClickListener(this);

        gridView = (GridView) finder.findViewByName("gv_image_show", rootView);

        folderText = (TextView) finder.findViewAndSetTag(rootView, "tv_folder_select", 1);
        folderText.setOnClickListener(this);

        contentLayout = (RelativeLayout) finder.findViewAndSetTag(rootView, "activity_image_show", 2);
        contentLayout.setOnClickListener(this);

        bottomBar = (RelativeLayout) finder.findViewAndSetTag(rootView, "rl_bottom_selector", 3);
        bottomBar.setOnClickListener(this);

        background = (FrameLayout) finder.findViewAndSetTag(rootView, "fl_bg", 4);
        background.setOnClickListener(this);
    }

    @Override
    public void singleClick(View v) {

    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Each view registered here gets a numeric tag in initViews, and the switch maps 0 to
        // back, 1 to the folder popup, and 2 to 4 to dismissal.
        int tag = Integer.parseInt(v.getTag().toString());
        switch (tag) {
            case 0:
                handleBack();
                break;
            case 1:
                showFolderPopup();
                break;
            case 2:
            case 3:
            case 4:
                dismissFolderPopup();
                break;
        }
    }

    private void showFolderPopup() {
        if (folderPopup != null && folderPopup.isShowing())
            return;
        // Making the content area clickable lets a tap outside the popup reach onClick as tag 2
        // and close it; dismissal makes it unclickable again.
        if (contentLayout != null)
            contentLayout.setClickable(true);
        // The toast fires only for a loaded but empty list; a null list, meaning nothing has
        // loaded yet, passes this check.
        if (folders != null && folders.size() == 0) {
            String string = SwipeResourceUtil.getString(context, "no_image_photos");
            if (!TextUtils.isEmpty(string)) {
                ToastUtil.showToast(context, string);
            }
            return;
        }
        if (background != null)
            background.setVisibility(View.VISIBLE);
        int layoutId = context.getResources().getIdentifier("window_image_folder_ly", "layout", context.getPackageName());
        View window = LayoutInflater.from(context).inflate(layoutId, null, false);
        ListView listView = window.findViewById(SwipeResourceUtil.getId(context, "lv_image_folder"));
        listView.setAdapter(new FolderAdapter((Activity) context, folders));
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Integer division happens before the multiplication, e.g. a 1920 px screen gives 640 * 2
        // = 1280 and a 1000 px screen gives 333 * 2 = 666.
        int windowHeight = screenHeight / 3 * 2;
        // Width -1 is MATCH_PARENT; the focusable flag passed here is turned off again two lines
        // below.
        folderPopup = new PopupWindow(window, -1, windowHeight, true);
        folderPopup.setBackgroundDrawable(new BitmapDrawable());
        folderPopup.setOutsideTouchable(false);
        folderPopup.setFocusable(false);
        folderPopup.showAsDropDown(bottomBar);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                // The label shows the folder name and its photo count, e.g. "Camera (12)", and the
                // grid is switched to that folder's photos before the popup closes.
                folderText.setText(((PhotoFolder) photoManager.getFolders().get(position)).name + " ("
                        + ((PhotoFolder) photoManager.getFolders().get(position)).photos.size() + ")");
                albumAdapter.setPhotos(folders.get(position).photos);
                if (folderPopup != null && folderPopup.isShowing()) {
                    dismissFolderPopup();
                }
            }
        });

        int deviceHeight = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        int measureHeight = measureHeight(bottomBar);
        // The slide distance is the display height minus the bottom bar's natural height, e.g.
        // 1920 - 150 = 1770, so the popup slides up from 1770 px below its final place to 0.
        int bottomPos = deviceHeight - measureHeight;
        Log.d("ImageShowActivity", "tempHeight = " + bottomPos);
        Animation inAnimation = createInAnimation(context, bottomPos);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("ImageShowActivity", "inAnimation start");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("ImageShowActivity", "inAnimation end");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The animation is attached to the popup's content view and then started explicitly, so
        // the slide begins as the popup appears.
        folderPopup.getContentView().setAnimation(inAnimation);
        inAnimation.start();
    }

    private void dismissFolderPopup() {
        if (dismissing)
            return;
        dismissing = true;
        int deviceHeight = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        int measureHeight = measureHeight(bottomBar);
        int bottomPos = deviceHeight - measureHeight;
        Log.d("ImageShowActivity", "dismissPopupWindow tempHeight = " + bottomPos);
        // The popup is dismissed only after the slide-out; the 500 ms delay matches the 500 ms
        // translate duration in createOutAnimation.
        if (folderPopup != null && folderPopup.isShowing()) {
            Animation outAnimation = createOutAnimation(context, bottomPos);
            Log.d("ImageShowActivity", "outAnimation Start");
            folderPopup.getContentView().startAnimation(outAnimation);
            // dismiss once the slide-out animation has finished
            folderPopup.getContentView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("ImageShowActivity", "onAnimationEnd");
                    if (background != null)
                        background.setVisibility(View.GONE);
                    if (folderPopup != null && folderPopup.isShowing()) {
                        folderPopup.dismiss();
                    }
                    if (contentLayout != null)
                        contentLayout.setClickable(false);
                    dismissing = false;
                }
            }, 500);
        } else {
            Log.d("ImageShowActivity", "mPopupWindow is null nor mPopupWindow is not showing");
            // With no popup to close, the flag is cleared at once so a later dismissal is not
            // blocked.
            dismissing = false;
        }
    }

    /**
     * Measuring with UNSPECIFIED specs gives the view's own preferred height, regardless of its
     * parent's constraints or whether it has been laid out yet.
     */
    private int measureHeight(View v) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        return v.getMeasuredHeight();
    }

    private Animation createInAnimation(Context context, int toYPosition) {
        AnimationSet animationSet = new AnimationSet(context, null);
        // fillAfter keeps the view at the animation's end position rather than jumping back when
        // the animation stops.
        animationSet.setFillAfter(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, toYPosition, 0);
        translateAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);
        return animationSet;
    }

    private Animation createOutAnimation(Context context, int toYPosition) {
        AnimationSet animationSet = new AnimationSet(context, null);
        animationSet.setFillAfter(true);
        // Slides from the current position down by toYPosition pixels over 500 ms, the reverse of
        // createInAnimation.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, toYPosition);
        translateAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);
        return animationSet;
    }

    private void finishWithAnimation() {
        // Calling overridePendingTransition right after finish replaces this activity's exit
        // transition: no enter animation, and a slide-right exit looked up by name, which resolves
        // to 0, meaning no animation, if the resource is absent.
        finish();
        overridePendingTransition(0, getResources().getIdentifier("slide_right_out",
                "anim", getPackageName()));
    }

    @Override
    public void onImagesLoaded(List<PhotoFolder> folders) {
        // A loaded list with no folders gives the adapter an empty list, so the grid shows only
        // the camera cell and the label is formatted with a count of 0.
        this.folders = folders;
        int size = 0;
        photoManager.setFolders(folders);
        if (folders.size() == 0) {
            albumAdapter.setPhotos((ArrayList<PhotoItem>) null);
        } else {
            albumAdapter.setPhotos(folders.get(currentFolderIndex).photos);
            size = folders.get(currentFolderIndex).photos.size();
        }
        String format = String.format(SwipeResourceUtil.getString(context, "user_all_images"), size);
        folderText.setText(format);
        albumAdapter.setListener((AlbumAdapter.ItemClickListener) this);
        // The adapter is attached to the grid only here, so before loading completes the grid has
        // no adapter at all.
        gridView.setAdapter(albumAdapter);
    }

    @Override
    public void onItemClick2(View view, PhotoItem photo, int position) {
        // The auto_crop extra read in onCreate picks free-form cropping; otherwise the photo is
        // cropped to a fixed 1:1, 400x400 output.
        if(autoCrop){
            startAutoCrop(photo.path, this);
        }else {
            startCropFixed(photo.path, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001
                && resultCode == RESULT_OK) {
            // Request 1001 comes from the camera cell in AlbumAdapter; the captured file is handed
            // to the media scanner and then sent to the fixed crop.
            PhotoManager.scanFile(context, photoManager.getCameraFile());
            final PhotoItem photoItem = new PhotoItem();
            photoItem.path = photoManager.getCameraFile().getAbsolutePath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the image's dimensions into options, without decoding
            // any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoItem.path, options);
            photoItem.width = options.outWidth;
            photoItem.height = options.outHeight;
            startCropFixed(photoItem.path, ((Activity) context));
        } else if (requestCode == 1006 && resultCode == RESULT_OK) {
            final PhotoItem item = new PhotoItem();
            item.path = cropOutputPath;
            // Request 1006 is the crop result; the cropped file, whose path was stored before
            // launch, is added at position 0 of the manager's photos.
            photoManager.addPhoto(0, item, true);
            PhotoFileHelper.getInstance().onCropFinished();
            // Screens that started this for a result read result code 1 and the "image" bundle.
            ImageInformation image = new ImageInformation();
            image.path = cropOutputPath;
            image.name = new File(cropOutputPath).getName();
            Bundle bundle = new Bundle();
            bundle.putSerializable("image", image);
            setResult(1, new Intent().putExtra("image", bundle));
            finish();
        }
    }

    public void startCropFixed(String imagePath, Activity context) {
        // The output name is the current time in milliseconds, so each crop writes a new file in
        // the crop directory.
        File outputFile = new File(PhotoFileHelper.getCropDir(context) + "/" + System.currentTimeMillis() + ".jpg");
        cropOutputPath = outputFile.getAbsolutePath();
        final File imageFile = new File(imagePath);
        Intent intent = new Intent("com.android.camera.action.CROP");
        final Uri localUri = PhotoFileHelper.getUri(imageFile,context);
        intent.setDataAndType(localUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        Uri outputUri = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            String authority = context.getPackageName()+ ".fileProvider";
            outputUri = FileProvider.getUriForFile(context, authority, outputFile);
        }else {
            outputUri = Uri.fromFile(outputFile);
        }
        intent.putExtra("output", outputUri);

        // Permissions are granted after the output URI is set, and before launch, so the crop app
        // can write the result.
        grantUriPermissions(intent,outputUri);

        context.startActivityForResult(intent, 1006);
    }

    private void grantUriPermissions(Intent intent, Uri outputUri) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // On N and later, read and write access to the output URI is granted explicitly to
            // every package whose activity resolves the crop intent; on older versions the intent
            // flags are added instead.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList){
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, outputUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }else{
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * Free crop: no aspect or size extras; the output URI is built and granted as in
     * startCropFixed.
     */
    private void startAutoCrop(String imagePath, Activity context){
        File outputFile = new File(PhotoFileHelper.getCropDir(context) + "/" + System.currentTimeMillis() + ".jpg");
        cropOutputPath = outputFile.getAbsolutePath();
        final File imageFile = new File(imagePath);
        Intent intent = new Intent("com.android.camera.action.CROP");
        final Uri localUri = PhotoFileHelper.getUri(imageFile,context);
        intent.setDataAndType(localUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // Unlike startCropFixed, the output URI here comes from PhotoFileHelper for every API
        // level.
        Uri outputUri = PhotoFileHelper.getUri(outputFile, context);
        intent.putExtra("output", outputUri);
        grantUriPermissions(intent,outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        context.startActivityForResult(intent, 1006);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("crop_output_path", cropOutputPath);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open folder popup first; only a second press leaves the screen.
        handleBack();
    }

    private void handleBack() {
        if (folderPopup != null && folderPopup.isShowing()) {
            dismissFolderPopup();
            return;
        }
        finishWithAnimation();
    }
}
