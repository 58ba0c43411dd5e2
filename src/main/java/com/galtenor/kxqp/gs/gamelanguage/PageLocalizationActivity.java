/*
 * Captures the current screen, uploads it to a remote image-translation endpoint and lays the
 * returned translated patches over a transparent fullscreen window at their original positions.
 * onCreate resolves the language pair and checks device support and permission, then
 * prepareCapture makes sure an access token is cached before starting a capture, going through
 * onActivityResult when screen-capture permission must be granted first. The recorder calls back
 * into onCaptured, which sends the request, checks each returned item and posts the overlays to
 * the main thread. Every failure path goes through reportCaptureError, which shows a toast, closes
 * the screen and logs an analytics event. A successful run reports consumption once, and the next
 * tap on the root layout dismisses the overlays.
 */
package com.galtenor.kxqp.gs.gamelanguage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventApplyTrans;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.bean.PageLocalizationBean;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PageTransHelper;
import com.galtenor.kxqp.gs.screen.MediaProfiles;
import com.galtenor.kxqp.gs.screen.ScreenRecorder;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.util.Md5Util;
import com.galtenor.kxqp.gs.view.progressbar.ProgressWheel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class PageLocalizationActivity extends BaseActivity implements ScreenRecorder.CaptureListener {
    /**
     * Used as the log tag and also passed as the caller label to the token fetcher.
     */
    private static final String LOG_TAG = "PLocalizationActivity";
    private static final String SP_PAGE_TRANS = "sp_page_trans";
    /**
     * Filled in with the calling package by String.format, e.g.
     * "sp_key_page_trans_game_from_language_com.example.game", so each game keeps its own saved
     * source language.
     */
    private static final String SP_KEY_PAGE_TRANS_GAME_FROM_LANGUAGE_FMT = "sp_key_page_trans_game_from_language_%s";
    private static final String SP_KEY_PAGE_TRANS_GAME_TO_LANGUAGE_FMT = "sp_key_page_trans_game_to_language_%s";
    /**
     * Only handed to PageTransHelper.canUsePageTrans; onActivityResult does not match it.
     */
    private static final int REQUEST_CODE_REPORT_TRANS = 2500;
    /**
     * When a result arrives under this request code, onActivityResult just closes the screen.
     */
    private static final int REQUEST_CODE_REPORT_VIP_TRANS = 256;

    private FrameLayout rootLayout;
    private View loadingView;
    private ScreenRecorder captureHelper;
    private MediaProfiles mediaProfiles;

    /**
     * Holds a non-empty value once onCreate finishes, because each fallback branch ends with a
     * default; the value is sent as the "from" form field and appears in failure reports.
     */
    private String originalLanguage = "";
    private String targetLanguage = "";
    private String callingPackage = "";
    private String entranceType = "";

    /**
     * Message tables keyed by error code. Positive codes come from the service or HTTP status, and
     * negative codes are raised locally in onCaptured. The static blocks run in source order, and
     * the last block depends on the first three having filled their tables already.
     */
    public static class ErrorMessages {
        /**
         * Toast text for service codes. Codes missing here, such as 6, fall back to
         * describeFailure in the toast.
         */
        private static final SparseArray<String> shortMessages = new SparseArray<>(15);
        /**
         * Longer text used only in the analytics failure reason, never in toasts, so it also
         * covers codes the user never sees by name.
         */
        private static final SparseArray<String> detailMessages;
        /**
         * The entries for -100 to -106 are just the generic describeFailure text, e.g.
         * "即时翻译失败(-104)". Only -107 and -108 carry their own wording.
         */
        private static final SparseArray<String> captureMessages;
        /**
         * Merged lookup table used for toasts. If a code were in both sources the capture entry
         * would win because it is appended later, but the two key sets do not overlap.
         */
        private static final SparseArray<String> allMessages;
        static {
            shortMessages.put(1, "未知错误，请重试");
            shortMessages.put(2, "服务处理错误，请重试");
            shortMessages.put(4, "服务繁忙，请稍后重试");
            shortMessages.put(18, "服务繁忙，请稍后重试");
            shortMessages.put(19, "服务繁忙，请稍后重试");
            shortMessages.put(100, "发生未知错误，请联系客服");
            shortMessages.put(110, "配置文件过期，正在重新拉取配置，请稍后");
            shortMessages.put(111, "配置文件过期，正在重新拉取配置，请稍后");
            shortMessages.put(52001, "请求超时，请重试");
            shortMessages.put(52002, "服务端系统错误，请重试");
            shortMessages.put(52003, "访问频率受限，请稍后再试");
            shortMessages.put(52005, "访问频率受限，请3s后再试");
            shortMessages.put(69002, "翻译超时，请重试");
            shortMessages.put(69003, "内容识别失败，请检查汉化的页面是否存在内容后重试");
            shortMessages.put(69004, "识别失败，请检查页面是否有内容或手动指定语言后重试");
        }
        static {
            detailMessages = new SparseArray<>();
            detailMessages.put(1, "未知错误");
            detailMessages.put(2, "服务处理超时");
            detailMessages.put(4, "集群超限额");
            detailMessages.put(6, "没有接口权限");
            detailMessages.put(18, "QPS超限额");
            detailMessages.put(19, "请求总量超限额");
            detailMessages.put(100, "请求参数不合法");
            detailMessages.put(110, "Access Token失效");
            detailMessages.put(111, "Access Token过期");
            detailMessages.put(52001, "请求超时");
            detailMessages.put(52002, "服务端系统错误");
            detailMessages.put(52003, "未授权用户");
            detailMessages.put(52010, "开放设备授权容量不足");
            detailMessages.put(54000, "必填参数为空或固定参数有误");
            detailMessages.put(54001, "签名错误");
            detailMessages.put(54003, "访问频率受限");
            detailMessages.put(54004, "账户余额不足");
            detailMessages.put(58000, "客户端IP非法");
            detailMessages.put(58001, "译文语言方向不支持");
            detailMessages.put(69001, "上传图片数据有误");
            detailMessages.put(69002, "图片识别超时");
            detailMessages.put(69003, "内容识别失败");
            detailMessages.put(69004, "识别内容为空");
            detailMessages.put(69005, "图片大小超限");
            detailMessages.put(69006, "图片尺寸不符合标准");
            detailMessages.put(69007, "图片格式不支持");
            detailMessages.put(69008, "设备号为空");
            detailMessages.put(69012, "文字贴合参数异常");
            detailMessages.put(-100, "截屏文件路径为空");
            detailMessages.put(-101, "截屏文件不存");
            detailMessages.put(-102, "截屏文件MD5计算结果为空");
            detailMessages.put(-103, "百度翻译返回结果为空");
            detailMessages.put(-104, "百度翻译返回结果解析坐标失败");
            detailMessages.put(-105, "百度翻译返回结果图片数据为空");
            detailMessages.put(-106, "百度翻译返回结果解析图片失败");
            detailMessages.put(-108, "在翻译结果出来之前点击了屏幕");
        }
        static {
            captureMessages = new SparseArray<>(9);
            captureMessages.put(-100, describeFailure(-100));
            captureMessages.put(-101, describeFailure(-101));
            captureMessages.put(-102, describeFailure(-102));
            captureMessages.put(-103, describeFailure(-103));
            captureMessages.put(-104, describeFailure(-104));
            captureMessages.put(-105, describeFailure(-105));
            captureMessages.put(-106, describeFailure(-106));
            captureMessages.put(-107, "网络延迟，即时翻译失败(-107)");
            captureMessages.put(-108, "您已取消翻译，翻译过程中请勿点击屏幕");
        }
        static {
            // Capacity is only a sizing hint, and the empty-value checks below keep blank entries
            // out of the merged table.
            allMessages = new SparseArray<>(shortMessages.size() + captureMessages.size());
            for (int i = 0; i < shortMessages.size(); i++) {
                int key = shortMessages.keyAt(i);
                if (!TextUtils.isEmpty(shortMessages.valueAt(i))) {
                    allMessages.append(key, shortMessages.valueAt(i));
                }
            }
            // Walks capture keys from -100 down to -108. SparseArray.append handles keys that
            // arrive below the current maximum by doing a sorted insert, so lookups still work.
            for (int i = captureMessages.size() - 1; i >= 0; i--) {
                int key = captureMessages.keyAt(i);
                if (!TextUtils.isEmpty(captureMessages.valueAt(i))) {
                    allMessages.append(key, captureMessages.valueAt(i));
                }
            }
        }

        /**
         * Generic fallback text, e.g. describeFailure(500) returns "即时翻译失败(500)".
         */
        public static String describeFailure(int errorCode) {
            return String.format("即时翻译失败(%s)", errorCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the enter animation; finish() does the same for exit, so the overlay window
        // appears and disappears without a transition.
        overridePendingTransition(0, 0);
        applyFullscreenFlags();
        setContentView(R.layout.activity_page_localization);
        loadingView = findViewById(R.id.loading);
        rootLayout = findViewById(R.id.root);
        ProgressWheel loadingWheel = findViewById(R.id.loading_wheel);
        // Keeps the RGB bits of the bar color and forces the alpha to 0x55. For example,
        // 0xFF2196F3 becomes 0x552196F3, a semi-transparent wheel.
        int targetColor = loadingWheel.getBarColor() & 0xFFFFFF | 0x55000000;
        loadingWheel.setBarColor(targetColor);
        // The same recorder instance is used for permission, capture and listener registration
        // throughout this class.
        captureHelper = ScreenRecorder.getInstance(this);

        Set<String> supportLanguages = PageTransHelper.languageNames.keySet();
        originalLanguage = getIntent().getStringExtra("original_language");
        targetLanguage = getIntent().getStringExtra("to_language");
        callingPackage = getIntent().getStringExtra("calling_package");
        entranceType = getIntent().getStringExtra("from");

        // Resolution order is intent extra, then the value saved for the calling package, then
        // "auto". A value not found in PageTransHelper.languageNames is handled as if it were
        // missing.
        if (TextUtils.isEmpty(originalLanguage)
                || !supportLanguages.contains(originalLanguage)) {
            originalLanguage = "";
            if (!TextUtils.isEmpty(callingPackage)) {
                originalLanguage = SharedPrefsHelper.open(this, SP_PAGE_TRANS)
                        .getString(String.format(SP_KEY_PAGE_TRANS_GAME_FROM_LANGUAGE_FMT, callingPackage), "");
            }
            if (TextUtils.isEmpty(originalLanguage)) {
                originalLanguage = "auto";
            }
        }

        // Same fallback chain as the source language, ending in "zh".
        if (TextUtils.isEmpty(targetLanguage)
                || !supportLanguages.contains(targetLanguage)) {
            targetLanguage = "";
            if (!TextUtils.isEmpty(callingPackage)) {
                targetLanguage = SharedPrefsHelper.open(this, SP_PAGE_TRANS)
                        .getString(String.format(SP_KEY_PAGE_TRANS_GAME_TO_LANGUAGE_FMT, callingPackage), "");
            }
            if (TextUtils.isEmpty(targetLanguage)) {
                targetLanguage = "zh";
            }
        }

        // Prevents a same-language request. For example, if the intent gives "zh" and no target is
        // saved, the target resolves to "zh" and is switched to "en" here.
        if (targetLanguage.equals(originalLanguage)) {
            targetLanguage = "en";
        }

        // Checked after the languages are resolved, but it returns before any capture is set up,
        // so an unsupported device only sees a toast and the screen closes.
        if (!ScreenRecorder.supportsMediaProjection()) {
            Toast.makeText(PageLocalizationActivity.this, getString(R.string.devices_not_support_page_trans_count), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Passes both report request codes so the helper can start its own flow. When this returns
        // false the screen closes right away.
        boolean canUsePageTrans = PageTransHelper.canUsePageTrans(this, REQUEST_CODE_REPORT_TRANS, REQUEST_CODE_REPORT_VIP_TRANS);
        if (canUsePageTrans) {
            prepareCapture();
        } else {
            finish();
        }
    }

    /**
     * Applied in onCreate and again after projection permission is granted, because
     * onActivityResult overwrites systemUiVisibility.
     */
    protected void applyFullscreenFlags() {
        Window window = getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);

        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        //该part 为适配刘海屏添加
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    /**
     * Needs a cached access token before anything is captured. When the token is missing, this
     * fetches one and calls itself again from the callback, so the capture setup below runs only
     * on a call that finds the token present.
     */
    private void prepareCapture() {
        if (TextUtils.isEmpty(LanguageChangeActivity.cachedLanguageInfo)) {
            if (NetworkStateUtils.isNetworkConnected(getApplicationContext())) {
                if (TextUtils.isEmpty(LanguageChangeActivity.cachedLanguageInfo)) {
                    // The callback can run on a thread other than the main one, so finish is
                    // posted through runOnUiThread. On success the token is stored in a static
                    // field shared with LanguageChangeActivity, so later launches skip the fetch.
                    BaiduTokenFetcher.requestBaiduAccessToken(LOG_TAG, getApplicationContext(), new BaiduTokenFetcher.TokenCallback() {
                        @Override
                        public void onResult(final int error, String accessToken) {
                            if (error >= 0 && !TextUtils.isEmpty(accessToken)) {
                                LanguageChangeActivity.cachedLanguageInfo = accessToken;
                                prepareCapture();
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                ToastUtil.showToast(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT);
                finish();
            }
            // Always returns after starting a fetch or giving up; the capture setup is left to the
            // recursive call.
            return;
        }
        mediaProfiles = new MediaProfiles();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics gives the full physical display size, including system bar areas, so the
        // captured image matches the fullscreen overlay's coordinate space.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        mediaProfiles.imageWidth = metrics.widthPixels;
        mediaProfiles.imageHeight = metrics.heightPixels;
        mediaProfiles.filePath = PathUtil.getCapImagePath(this);
        mediaProfiles.dpi = metrics.densityDpi;
        mediaProfiles.format = 2;
        Log.d(LOG_TAG, "prepareCapture/mMediaProfiles:" + mediaProfiles);

        // Request code 2 is the same value onActivityResult matches to continue the flow. Capture
        // starts here only when the helper returns true; otherwise the flow resumes through the
        // activity result.
        boolean captureStarting = captureHelper.requestScreenCapture(PageLocalizationActivity.this, 2);
        if (captureStarting) {
            ScreenRecorder.getInstance(this).addCaptureListener(PageLocalizationActivity.this);
            captureHelper.captureScreenshot(mediaProfiles, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resets the window's UI flags every time a result arrives, which is why
        // applyFullscreenFlags is called again in the granted branch.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().setAttributes(attrs);
        if (requestCode == 2) {
            // Hands the permission result to the recorder together with two display strings. The
            // callback decides whether capture continues or the screen closes.
            captureHelper.requestProjection(resultCode, data, getString(R.string.han_page), getString(R.string.chinese_translating), new ScreenRecorder.ProjectionCallback() {
                @Override
                public void onProjectionResult(boolean permissionGranted) {
                    if (permissionGranted) {
                        PageLocalizationActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        applyFullscreenFlags();
                        captureHelper.addCaptureListener(PageLocalizationActivity.this);
                        // Posted through rootLayout so the capture runs on the main thread 300 ms
                        // later, after the flag changes above have been applied.
                        rootLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                captureHelper.captureScreenshot(mediaProfiles, true);
                            }
                        }, 300);
                    } else {
                        Toast.makeText(PageLocalizationActivity.this, "未准备就绪，无法汉化~", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        } else if (requestCode == REQUEST_CODE_REPORT_VIP_TRANS) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops callbacks from the recorder, which gets this activity as a listener in
        // prepareCapture or onActivityResult.
        ScreenRecorder.getInstance(this).removeCaptureListener(this);
    }

    @Override
    public void onCaptured(String filePath, Bitmap bitmapObj) {
        // Removes any earlier tap handler so a tap cannot close the screen while a request is in
        // flight. The finally block puts a handler back afterwards.
        rootLayout.setOnClickListener(null);

        if (TextUtils.isEmpty(filePath)) {
            reportCaptureError(-100, "filepath is empty");
            return;
        }

        MultipartBody.Part bodyForImageFile;
        String md5OfReqImg;
        String source;
        File imageFile = new File(filePath);

        // Fails with -101 only when both sources are missing. If the file exists it is preferred
        // even when a bitmap is also supplied.
        if (!imageFile.exists() && bitmapObj == null) {
            reportCaptureError(-101, "file not exist and Bitmap is null,filePath=【" + filePath +"】");
            return;
        }

        if (imageFile.exists()) {
            // The hash is only used here as a sanity check: an empty result aborts with -102
            // before any network call.
            md5OfReqImg = FileUtil.computeFileMd5(imageFile.getAbsolutePath());
            RequestBody body = RequestBody.create(MediaType.parse("image/jpg"), imageFile);
            bodyForImageFile = MultipartBody.Part.createFormData("image", imageFile.getName(), body);
            source = "file";
        } else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Compresses at quality 100, but the file name from the path is still used as the
            // multipart filename even though no file exists.
            bitmapObj.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bytes = bos.toByteArray();
            md5OfReqImg = Md5Util.getMd5(bytes);
            RequestBody body = RequestBody.create(MediaType.parse("image/jpg"), bytes);
            bodyForImageFile = MultipartBody.Part.createFormData("image", imageFile.getName(), body);
            source = "object";
        }

        if (TextUtils.isEmpty(md5OfReqImg)) {
            reportCaptureError(-102, "computeFileMd5 result is empty,type=【" + source + "】");
            return;
        }

        Map<String, String> params = new HashMap<>();
        Log.d(LOG_TAG, "PageLocalizationActivity/onCaptureFinish:from= " + originalLanguage);
        params.put("from", originalLanguage);
        params.put("to", targetLanguage);
        params.put("v", "3");
        params.put("paste", String.valueOf(2));// 开启图片贴合功能
        // Builds a client with 15 000 ms timeouts. call.execute() below is synchronous and blocks
        // the calling thread until the response or a timeout, which surfaces as an exception and
        // then code -107.
        Call<PageLocalizationBean> call = ApiManager.getInstance()
                .createCustomApi(this, 15 * 1000, 15 * 1000, "https://aip.baidubce.com/")
                .pageLocalization(toRequestBodies(params), bodyForImageFile, LanguageChangeActivity.cachedLanguageInfo);
        try {
            Response<PageLocalizationBean> response = call.execute();
            Log.d(LOG_TAG, "ScreenActivity/onCaptureFinish(),page localization response from baidu-api:【" + response.body() + "】");
            if (response.code() == 200 && response.body() != null) {
                final PageLocalizationBean bean = response.body();
                // An error_code of 0 means success; 110 and 111 trigger a token refresh; any other
                // code is reported as it is.
                if (bean.error_code == 0) {
                    List<PageLocalizationBean.Data.Content> contents = bean.data.content;
                    if (contents != null && contents.size() != 0) {
                        // Each item is checked in turn, and the first bad rect, empty image or
                        // failed decode aborts the whole run with its own code. Overlays for
                        // earlier items have already been posted by then, but reportCaptureError
                        // closes the screen anyway.
                        for (int i = 0, size = contents.size(); i < size; i++) {
                            final PageLocalizationBean.Data.Content content = contents.get(i);
                            // Expects the four-number form produced by Rect.flattenToString, e.g.
                            // "10 20 110 60". Any other shape returns null and gives error -104.
                            final Rect rect = Rect.unflattenFromString(content.rect);
                            if (rect == null) {
                                reportCaptureError(-104, "parse rect failed");
                                return;
                            }

                            String pasteImg = content.pasteImg;
                            if (TextUtils.isEmpty(pasteImg)) {
                                reportCaptureError(-105, "pasteImg from baidu is empty");
                                return;
                            }

                            byte[] bytesOfImage = Base64.decode(pasteImg, Base64.DEFAULT);
                            if (bytesOfImage == null || bytesOfImage.length == 0) {
                                reportCaptureError(-106, "base64 decode str to byte failed");
                                return;
                            }

                            Log.d(LOG_TAG, "PageLocalizationActivity/onCaptureFinish(),page localization,img position = 【" + rect + "】");
                            final Bitmap decoded = BitmapFactory.decodeByteArray(bytesOfImage, 0, bytesOfImage.length);
                            // Consumption is reported only once, when the last item has passed
                            // every check, and this happens before that item's overlay is posted.
                            // Runs with an invalid item never reach it.
                            if (i == size - 1) {
                                reportTranslation();
                            }
                            // isFinishing turns true if the user left or tapped out during the
                            // request. The remaining items are skipped and -108 is reported.
                            if (!isFinishing()) {
                                ThreadPool.mainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.setVisibility(View.GONE);
                                        ImageView imageView = createOverlayView(rect, decoded);
                                        rootLayout.addView(imageView);
                                    }
                                });
                            } else {
                                Log.d(LOG_TAG, String.format("PageLocalizationActivity/onCaptureFinish(),page localization failed,error code=【%s】,reason=%s",
                                        -10, "activity is finishing"));
                                reportCaptureError(-108, "翻译过程中点击了屏幕");
                                break;
                            }
                        }
                    } else {
                        reportCaptureError(-103, "contents = nul or size = 0");
                    }
                } else if (bean.error_code == 110 || bean.error_code == 111) {
                    LanguageChangeActivity.cachedLanguageInfo = "";
                    reportCaptureError(bean.error_code, "error code from baidu");
                    BaiduTokenFetcher.requestBaiduAccessToken(LOG_TAG, getApplicationContext(), new BaiduTokenFetcher.TokenCallback() {
                        @Override
                        public void onResult(int error, String accessToken) {
                            if (error >= 0 && !TextUtils.isEmpty(accessToken)) {
                                LanguageChangeActivity.cachedLanguageInfo = accessToken;
                                ToastUtil.showToast(PageLocalizationActivity.this, "配文件更新成功,请重新点击汉化");
                            }
                            // Closes the screen whether the refresh works or not; the user must
                            // start translation again to use the new token.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
                    });
                } else {
                    reportCaptureError(bean.error_code, "error code from baidu");
                    Log.d(LOG_TAG, String.format("PageLocalizationActivity/onCaptureFinish(),page localization failed,error code=【%s】,reason=%s",
                            bean.error_code, "error code from baidu"));
                }
            } else {
                // Non-200 statuses are reported under the HTTP code, so e.g. 500 shows
                // "即时翻译失败(500)" because it is in neither message table.
                reportCaptureError(response.code(), "error code from http request");
            }

        } catch (Exception e) {
            e.printStackTrace();
            reportCaptureError(-107, "parseResult Exception:" + e.getMessage());
        } finally {
            if (imageFile.exists()) {
                imageFile.delete();
            }
            // After results or an error, a single tap on the root layout dismisses the overlays by
            // closing the activity.
            if (!isFinishing()) {
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Registers a successful translation with PageTransHelper.reportConsume and sends an analytics
     * event. The helper's data field is cast to Integer, so a null or non-integer value lands in
     * the catch block.
     */
    private void reportTranslation() {
        String failureReason = "";
        String isSuccess = "是";
        try {
            int status = (Integer) PageTransHelper.reportConsume(this, "PLocalizationActivity/reportConsume").data;
            // A status of -1 only shows a message and broadcasts an exit request. This method
            // never closes the activity itself.
            if (status == -1) {
                exitWithReason(this.getString(R.string.server_wrong), -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On exception the event is marked as failed with reason "-107_reportConsume
            // Exception:<message>", reusing the network-delay code.
            isSuccess = "否";
            Log.e(LOG_TAG, LOG_TAG + "/reportConsume failed,Exception=" + e);
            exitWithReason(getString(R.string.userinfo_error), -1);
            failureReason = "reportConsume Exception:" + e.getMessage();
        }

        BiEventApplyTrans dataBean = new BiEventApplyTrans(isSuccess);
        dataBean.current_page = "游戏内";
        dataBean.setEntrance_type(entranceType);
        if (!TextUtils.isEmpty(failureReason)) {
            dataBean.setFailure_reason(String.format("%s_%s", -107, failureReason));
        }
        dataBean.game_packagename = callingPackage;
        if (!TextUtils.isEmpty(callingPackage)) {
            GaltenorAppInfo app = AppRepository.getInstance(this).getAppByPackage(callingPackage);
            if (app != null) {
                // Adds the package name as an item only when the repository knows the app;
                // otherwise just game_packagename is set.
                dataBean.set__items("game", app.appPackageName);
            }
        }
        BiUploadHelper.getInstance().reportApplyTrans(dataBean);
    }

    /**
     * Shows the message if one is given, then broadcasts a local intent carrying the reason code
     * to receivers in the same app. The action string is built from the app's own package name.
     */
    private void exitWithReason(String message, int exitReason) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showToast(this, message);
        }
        Intent intent = new Intent(getPackageName() + ".action.exist.page.localization");
        intent.putExtra("reason_code", exitReason);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Wraps each string parameter as a text/plain multipart part, keyed by the same name the
     * server reads. Values must be non-null; onCreate ensures this for the language fields.
     */
    private Map<String, RequestBody> toRequestBodies(Map<String, String> params) {
        Map<String, RequestBody> result = new HashMap<>();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), params.get(key));
            result.put(key, requestBody);
        }
        return result;
    }

    /**
     * Handles every failure: the UI part is posted to the main thread, while the analytics part
     * runs on the calling thread.
     */
    private void reportCaptureError(int code, final String reason) {
        final int errorCode = code;
        Log.d(LOG_TAG, String.format("PageLocalizationActivity/onCaptureFinish(),page localization failed,error code=【%s】,reason=【%s】",
                errorCode, reason));
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                // Uses the merged short table for the toast. For example, 54003 is not in it, so
                // the user sees "即时翻译失败(54003)".
                if (TextUtils.isEmpty(ErrorMessages.allMessages.get(errorCode))) {
                    ToastUtil.showToast(PageLocalizationActivity.this, ErrorMessages.describeFailure(errorCode));
                } else {
                    ToastUtil.showToast(PageLocalizationActivity.this, ErrorMessages.allMessages.get(errorCode));
                }
                loadingView.setVisibility(View.INVISIBLE);
                // Guarded because failures such as -108 are raised when the activity is already
                // finishing.
                if (!isFinishing()) {
                    finish();
                }
            }
        });
        BiEventApplyTrans dataBean = new BiEventApplyTrans("否");
        dataBean.current_page = "游戏内";
        dataBean.setEntrance_type(entranceType);
        // Uses the detail table for analytics, falling back to the caller's reason. For example,
        // 54003 gives "54003_访问频率受限(from:auto,to:zh)".
        String message = ErrorMessages.detailMessages.get(errorCode);
        String failureReason = TextUtils.isEmpty(message) ? reason : message;
        dataBean.setFailure_reason(String.format("%s_%s", errorCode, failureReason)
                + "(from:" + originalLanguage + ",to:" + targetLanguage + ")");
        dataBean.game_packagename = callingPackage;
        if (!TextUtils.isEmpty(callingPackage)) {
            GaltenorAppInfo app = AppRepository.getInstance(this).getAppByPackage(callingPackage);
            if (app != null) {
                dataBean.set__items("game", app.appPackageName);
            }
        }
        BiUploadHelper.getInstance().reportApplyTrans(dataBean);
    }

    /**
     * Places one translated patch on the fullscreen frame. The view's width and height come from
     * rect.right and rect.bottom, and its margins from rect.left and rect.top. For "10 20 110 60"
     * that is a 110×60 view at (10, 20), with FIT_XY stretching the bitmap to fill it.
     */
    private ImageView createOverlayView(Rect rect, Bitmap bitmap) {
        ImageView imageView = new ImageView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rect.right, rect.bottom);
        layoutParams.leftMargin = rect.left;
        layoutParams.topMargin = rect.top;
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
