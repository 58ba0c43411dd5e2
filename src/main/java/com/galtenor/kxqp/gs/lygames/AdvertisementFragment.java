/*
 * Shows one ad, either a video or an image, at full screen width, counts down to an automatic
 * skip, and reports ad actions and analytics events. The host first passes the ad through
 * refreshDetail, which stores it and reports the request result and exposure. onCreateView then
 * sizes the views from the ad's video size and starts either the video, through an
 * AdVideoController, or an image load. Both start paths share one main-thread handler: a
 * five-second timeout skips if nothing has started, and a once-per-second countdown skips when it
 * reaches zero.
 */
package com.galtenor.kxqp.gs.lygames;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.admodule.util.DebugLog;
import com.android.admodule.util.EncodeUtil;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventAd;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.timing.Stopwatch;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageCallback;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.combine_recomend.model.CombineRecommendBean;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.widget.video.AdVideoController;
import com.galtenor.kxqp.widget.video.NiceVideoPlayer;
import com.galtenor.kxqp.widget.video.ScrollVideoManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class AdvertisementFragment extends Fragment {
    /**
     * Set to the hosting activity in onCreate and used for resources, adapters and log sending.
     */
    private Context context;
    /**
     * Read from the fragment arguments in initViews, defaulting to 0, and sent with every action
     * and analytics report.
     */
    private int platId;

    private RecyclerView iconsRecycler;
    private ImageView adBackground;
    private ImageView voiceIcon;
    private ImageView adImage;
    private TextView countDownText;

    /**
     * The ad to show; it stays null until refreshDetail receives a non-null bean, and while it is
     * null showAdContent does nothing.
     */
    private CombineRecommendBean.SubBean adBean;
    private AdVideoController videoController;
    private AdCallback callback;
    /**
     * Seconds left before the automatic skip; 10 unless the image ad has a positive length or the
     * video reports its duration.
     */
    private long countTime = 10;
    /**
     * Default decode size for the image, replaced by the parsed video size when both parts are
     * positive.
     */
    private int videoHeight = 1920;
    private int videoWidth = 1080;
    /**
     * Set once the image is ready or the video has started; the five-second timeout skips only
     * while this is false.
     */
    private boolean hasStarted = false;

    protected Stopwatch biEvent = new Stopwatch();
    protected boolean exposed = false;
    private PageDes pageDes;

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /**
     * Called from both onCreate and refreshDetail so whichever runs first builds the labels that
     * the report methods read.
     */
    private void ensurePageDes() {
        if (pageDes == null) {
            pageDes = new PageDes();
            pageDes.firstPage = "开屏页";
            pageDes.secondArea = "开屏页_任意区域";
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, String.format("ContainerFragment/onCreate:thread(%s)", Thread.currentThread().getName()));
        context = getActivity();
        ensurePageDes();
        BiUploadHelper.getInstance().reportPageOpenFromDes(pageDes);
    }

    private View rootView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must exist before showAdContent runs, and the ad itself must already have come
        // through refreshDetail.
        rootView = createContentView();
        initViews();

        showAdContent();
        return rootView;
    }

    @Override
    public void onResume() {
        Tracker.onResume(this);
        super.onResume();
        onExposure();
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
        onDisExposure();
    }

    /**
     * Copied from the ad's adFloat: 0 or 2 make the whole image or video clickable, 1 shows the
     * separate click area that opens the rank detail, and other values add no click handling.
     */
    private int adFloatType;
    private View appIconsLayout;

    private void initAdFloatType() {
        adFloatType = adBean.adFloat;
        Log.d(TAG, "initShowAdJumpBtnType: " + adFloatType);
    }

    /**
     * Sets the image and the video player to full screen width and a height of width times the
     * ratio, capped at 1.83; a 1080-pixel screen and ratio 2.2 give 1976 pixels. Both views get
     * the same LayoutParams object, which must be a RelativeLayout one.
     */
    private void adjustAdSize(float adRatio) {
        float fitRatio = adRatio;
        if (adRatio > 1.83f) {
            fitRatio = 1.83f;
        }
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int srceenWidth = displayMetrics.widthPixels;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
        params.height = (int) (srceenWidth * fitRatio);
        params.width = srceenWidth;
        adImage.setLayoutParams(params);
        videoPlayer.setLayoutParams(params);
    }

    /**
     * Sizes the views, then picks the media: a video if its URL is set, otherwise an image,
     * otherwise an immediate skip. Only the first two paths schedule the five-second start
     * timeout.
     */
    private void showAdContent() {
        if (adBean == null) {
            return;
        }
        // videoSize is read as width*height, so "1080*1920" gives ratio 1.78. An empty value or
        // one without * uses 1.83, as do non-positive parts; a value that splits into other than
        // two parts or fails to parse leaves the layout as inflated.
        if (!TextUtils.isEmpty(adBean.videoSize) && adBean.videoSize.contains("*")) {
            String[] size = adBean.videoSize.split("\\*");
            if (size.length == 2) {
                try {
                    float videoWidth = Float.parseFloat(size[0]);
                    float videoHeight = Float.parseFloat(size[1]);
                    if (videoWidth > 0 && videoHeight > 0) {
                        this.videoHeight = (int) videoHeight;
                        this.videoWidth = (int) videoWidth;
                        float videoRatio = videoHeight / videoWidth;
                        adjustAdSize(videoRatio);
                    } else {
                        adjustAdSize(1.83f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            adjustAdSize(1.83f);
        }

        // The local file is used when its path is set and the file exists; otherwise the remote
        // URL is the source.
        if (!TextUtils.isEmpty(adBean.video)) {
            videoPlayer.setVisibility(View.VISIBLE);
            adImage.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(adBean.videoLocalPath)) {
                if (new File(adBean.videoLocalPath).exists()) {
                    videoController.setVideoSource(adBean.videoLocalPath);
                } else {
                    videoController.setVideoSource(adBean.video);
                }
            } else {
                videoController.setVideoSource(adBean.video);
            }
            videoController.postLongPressCheck();
        } else if (!TextUtils.isEmpty(adBean.img)) {
            videoPlayer.setVisibility(View.GONE);
            loadAdImage(adBean.img);
            showPcIcons(adBean);
        } else {
            // With no video and no image there is nothing to show, so the host is told to skip and
            // no timeout is scheduled.
            doSkip();
            return;
        }

        // If neither the image nor the video has started within five seconds, the MSG_5000 branch
        // of the handler skips.
        handler.sendEmptyMessageDelayed(MSG_5000, 5 * 1000);
    }

    /**
     * Shows the hot-package icon row only when the ad has a non-empty list, laid out horizontally
     * with zero margin so each icon gets an equal share of the screen width.
     */
    private void showPcIcons(CombineRecommendBean.SubBean adBean) {
        Log.d(TAG, "showPCIcons: ");
        if (adBean == null || adBean.hotPkgList == null || adBean.hotPkgList.size() <= 0) {
            return;
        }
        LyHotPkgHelper.updateHotPkgList(context, adBean);
        appIconsLayout.setVisibility(View.VISIBLE);
        AppIconAdapter adapter = new AppIconAdapter(context, 0);
        adapter.setData(adBean.hotPkgList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        iconsRecycler.setLayoutManager(layoutManager);
        iconsRecycler.setAdapter(adapter);
    }

    /**
     * Loads the image at the parsed video size; when the bitmap is ready the listener starts the
     * same countdown and click wiring that the video path starts in onDuration.
     */
    private void loadAdImage(String url) {
        Log.d(TAG, String.format("AdvertisementFragment/showAdImg:thread(%s) url(%s)", Thread.currentThread().getName(), url));
        ImageLoader.with(this)
                .asBitmap()
                .load(url)
                .override(videoWidth, videoHeight)
                .listener(new ImageCallback() {
                    @Override
                    public boolean onResourceReady(Object resource) {
                        return onBitmapReady((Bitmap) resource);
                    }

                    public boolean onBitmapReady(Bitmap bitmap) {
                        initFloatClick();
                        adImage.setVisibility(View.VISIBLE);
                        // A positive length replaces the default ten-second countdown; zero or
                        // less keeps the current value.
                        if (adBean.length > 0) {
                            Log.d(TAG, "onResourceReady: mCountTime = " + countTime);
                            countTime = adBean.length;
                        }
                        if (adFloatType == 0 || adFloatType == 2) {
                            adImage.setOnClickListener(clickListener);
                        }
                        if (callback != null) {
                            callback.onReady();
                        }
                        adBackground.setVisibility(View.GONE);
                        // The first MSG_10S runs at once; the handler then repeats it every second
                        // until countTime reaches zero.
                        handler.sendEmptyMessage(MSG_10S);
                        hasStarted = true;
                        countDownText.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(adImage);
    }

    private void initViews() {
        Bundle bundle = getArguments();
        // getArguments() must be non-null here, since the bundle is read without a check.
        platId = bundle.getInt(TAG_PLAT_ID, 0);
        videoPlayer = rootView.findViewById(R.id.ad_player);
        adImage = rootView.findViewById(R.id.ad_iv);
        appIconsLayout = rootView.findViewById(R.id.rl_app_icons);
        iconsRecycler = rootView.findViewById(R.id.recycler_icons);
        countDownText = rootView.findViewById(R.id.count_down_tv);
        // Hidden until the ad starts, so it cannot be tapped before the countdown runs.
        countDownText.setVisibility(View.GONE);
        countDownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                doSkip();
                reportActionWithAdId(1006, adBean.adId);
            }
        });
        voiceIcon = rootView.findViewById(R.id.iv_voice);
        adBackground = rootView.findViewById(R.id.iv_bg);
        clickAdView = rootView.findViewById(R.id.rl_click_ad);
        initVideoPlayer();
    }

    private View clickAdView;
    private static final String TAG = "AdvertisementFragment";
    private static final String TAG_PLAT_ID = "splash_ad_plat_id";
    /**
     * Message codes for the handler: MSG_5000 is the one-shot start timeout, MSG_10S the repeating
     * one-second countdown tick.
     */
    private static final int MSG_5000 = 12;
    private static final int MSG_10S = 10;
    private NiceVideoPlayer videoPlayer;
    /**
     * Only float type 1 uses the separate click area, which opens the rank detail instead of the
     * generic click callback. Called when the image is ready or the video starts, so the area
     * appears only then.
     */
    private void initFloatClick() {
        Log.d(TAG, "initFloatClick: ");
        if (adFloatType == 1) {
            if (clickAdView != null) {
                clickAdView.setVisibility(View.VISIBLE);
                clickAdView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        jumpToRankDetail();
                        reportActionWithAdId(1005, adBean.adId);
                        reportClickBi();
                    }
                });
            }
        }
    }

    protected View createContentView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_advertisement, null);
    }

    private void doSkip() {
        Log.d(TAG, "doSkip: ");
        // Drops the start timeout and the countdown so neither can trigger a second skip.
        handler.removeMessages(MSG_5000);
        handler.removeMessages(MSG_10S);
        if (callback != null) {
            callback.onSkip();
        }
    }

    private void doClick() {
        DebugLog.log(TAG, "doClick: " + adBean);
        // For jump type 0 with isPopup 1 the countdown is stopped, so the ad does not skip itself
        // after the click; the start timeout needs no removal because clicks are wired only after
        // start.
        if (adBean.jumpType == 0 && adBean.isPopup == 1) {
            handler.removeMessages(MSG_10S);
        }
        if (callback != null) {
            callback.onClick();
        }
    }

    private void jumpToRankDetail() {
        Log.d(TAG, "doClickJumpToRankDetail: ");
        if (callback != null) {
            callback.onJumpRankDetail();
        }
    }

    /**
     * Bound to the main looper, so ticks and timeouts run on the UI thread and may touch views.
     * Example: countTime 3 ticks to 2, 1 and 0 at 0, 1 and 2 seconds, and the tick at 3 seconds
     * skips.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            int what = msg.what;
            if (what == MSG_10S) {
                Log.d(TAG, "handleMessage: mCountTime = " + countTime);
                if (countTime > 0) {
                    countDownText.setText(context.getString(R.string.novice_guide_skip));
                    countTime --;
                    handler.sendEmptyMessageDelayed(MSG_10S, 1000);
                } else {
                    doSkip();
                }
            } else if (what == MSG_5000) {
                // Ignored once the ad has started; the countdown then owns the skip.
                if (!hasStarted) {
                    doSkip();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 初始化视频播放器
     */
    public void initVideoPlayer() {
        Log.d(TAG, "initVideoPlayer: ");
        videoPlayer.setPlayerType(222);
        videoController = new AdVideoController(context, voiceIcon);

        videoPlayer.setController(videoController);
        videoPlayer.setSeekOnStart(false);
        videoPlayer.setVisibility(View.VISIBLE);
        // Called once the video reports its duration; the countdown starts at its whole seconds,
        // so 15500 ms gives 15.
        videoController.setStartListener(new AdVideoController.DurationListener() {
            @Override
            public void onDuration(long duration) {
                if (callback != null) {
                    callback.onReady();
                }
                initFloatClick();
                adBackground.setVisibility(View.GONE);
                countTime = duration / 1000;
                Log.d(TAG, "onStartPlay: " + duration + ", mCountTime = " + countTime);
                handler.sendEmptyMessage(MSG_10S);
                hasStarted = true;
                countDownText.setVisibility(View.VISIBLE);
                // Only float types 0 and 2 route taps on the player to doClick.
                if (adFloatType == 0 || adFloatType == 2) {
                    videoPlayer.setOnClickListener(clickListener);
                }
            }
        });
    }

    /**
     * Shared by the image and the video player: tells the host about the click, then reports
     * action 1005 and a click analytics event.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            doClick();
            reportActionWithAdId(1005, adBean.adId);
            reportClickBi();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: ");
        // Removes every pending tick and timeout so none runs against views that are gone, then
        // releases the primary player.
        handler.removeCallbacksAndMessages(null);
        ScrollVideoManager.getInstance().releasePrimary();
    }

    /**
     * Stores a non-null ad and reports a successful request, actions 1001 and 1004 and an exposure
     * event; a null ad reports action 1002 and a failed request. It must run before onCreateView
     * for anything to be shown.
     */
    public void refreshDetail(CombineRecommendBean.SubBean adBean) {
        Log.d(TAG, "refreshDetail: " + adBean);
        ensurePageDes();
        if (adBean != null) {
            this.adBean = adBean;
            initAdFloatType();
            reportActionWithAdId(1001, this.adBean.adId);
            reportRequestResult("成功", "请求");
            reportActionWithAdId(1004, this.adBean.adId);
            reportExposureBi();
        } else {
            reportAction(1002);
            reportRequestResult("失败", "请求");
        }
    }

    public void onExposure() {
        exposed = true;
        biEvent.start();
        Log.d(TAG, "dev exposure:" + exposed);
    }

    public void onDisExposure() {
        exposed = false;
        biEvent.stop();
        Log.d(TAG, "dev disExposure:" + exposed);
    }

    /**
     * Builds the encoded payload with ad type 1, the platform and the action, and sends it through
     * StatisticsManager2; reportActionWithAdId adds the current ad's id.
     */
    private void reportAction(int actionId) {
        Map<String, Object> map = new HashMap<>();
        String report = EncodeUtil.getInstance().builder()
                .put("adType", 1)
                .put("adPlat", platId)
                .put("action", actionId)
                .build();
        map.put("stringKey1", report);
        String removeKey = "stringKey1";
        String actionJson = (String) map.get(removeKey);
        StatisticsManager2.getInstance().sendLog(context, actionJson);
    }

    private void reportActionWithAdId(int actionId, int adId) {
        Map<String, Object> map = new HashMap<>();
        String report = EncodeUtil.getInstance().builder()
                .put("adType", 1)
                .put("adPlat", platId)
                .put("adId", adBean.adId)
                .put("action", actionId)
                .build();
        map.put("stringKey1", report);
        String removeKey = "stringKey1";
        String actionJson = (String) map.get(removeKey);
        StatisticsManager2.getInstance().sendLog(context, actionJson);
    }

    /**
     * Click event tagged as an ad on the first page label; game version, package and update time
     * are added only when an ad is set.
     */
    private void reportClickBi() {
        BiEventContent content = new BiEventContent();
        content.content_type = "广告";
        content.current_page = pageDes.firstPage;

        if (adBean != null) {
            content.game_version = adBean.ver + "";
            content.game_packagename = adBean.packageName;
            content.set__items("game", adBean.packageName);
            content.game_update_time = adBean.appUpdateTime;
        }

        content.platform_ad = platId + "";
        BiUploadHelper.getInstance().reportContent(content);
    }

    private void reportRequestResult(String is_request_successfully, String current_situation) {
        BiEventAd adEvent = new BiEventAd();
        adEvent.current_page = pageDes.firstPage;
        adEvent.is_request_successfully = is_request_successfully;
        adEvent.current_situation = current_situation;
        adEvent.platform_ad = platId + "";
        BiUploadHelper.getInstance().reportAd(adEvent);
    }

    /**
     * 打点: 游戏广告曝光
     */
    private void reportExposureBi() {
        // Same fields as the click event, sent through the silent reporting call.
        BiEventContent content = new BiEventContent();
        content.content_type = "广告";
        content.current_page = pageDes.firstPage;
        content.platform_ad = platId + "";
        if (adBean != null) {
            content.game_version = adBean.ver + "";
            content.game_packagename = adBean.packageName;
            content.set__items("game", adBean.packageName);
            content.game_update_time = adBean.appUpdateTime;
        }
        BiUploadHelper.getInstance().reportContentSilently(content);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
