/*
 * Shows a paged, auto-rotating banner carousel built on a ViewPager2 and BannerAdapter, with a
 * placeholder image shown before any data arrives. Data comes from BannerModel. onShow starts a
 * non-forced load, onLoaded passes each result to setData and then asks for one forced reload, and
 * when onShow finds no network a network callback forces another load once a network appears.
 * setData pads the item list with a copy of the last item in front and a copy of the first item at
 * the end, and the page-change callbacks jump silently off those copies so swiping and auto-play
 * wrap around. Auto-play runs on a main-thread Handler only while the list loops, the card is
 * resumed, its window is visible and focused, and no touch is in progress; app items get their
 * state through BannerDownloadManager.
 */
package com.galtenor.kxqp.gs.ui.component.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.bytedancebi.viewtracker.ExFrameLayout;
import com.mibelor.bytedancebi.viewtracker.TrackerViewHandle;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerUtil;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.community.vm.PaletteViewModel;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.abtestap.AbTestGame;
import com.galtenor.kxqp.gs.ui.abtestap.ui.AbTestLauncher;
import com.galtenor.kxqp.gs.ui.component.ComponentCard;
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerBean;
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerItemBean;
import com.galtenor.kxqp.gs.ui.component.common.widget.PageIndicator;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * banner控件
 * 注册事件：onClick
 */
public class BannerCard extends ExFrameLayout implements View.OnClickListener, ComponentCard
        , BannerAdapter.OnBannerItemListener, BannerDownloadManager.AppInfoCallback
        , BannerModel.OnBannerLoadedListener {

    private ViewPager2 viewPager;
    private PageIndicator pageIndicator;
    private boolean looping;
    private BannerClickHandler clickHandler;
    private BannerBean bannerData;
    private ImageView placeHolderView;
    private boolean firstLoad = true;//首次加载回调后，再加载一次数据
    private BannerModel loader;
    private BannerAdapter adapter;
    private BannerDownloadManager appInfoLoader;
    private boolean windowVisible = false;
    private boolean windowFocused = true;
    private boolean resumed = true;
    private boolean autoPlaying = false;//标记是否开始轮播
    private boolean touchActive;
    private PageDes pageDes;
    private boolean exposure;
    private ViewTrackerRxBus trackerRxBus;
    private CompositeDisposable disposable;//订阅事件需要
    private HashMap<String, GradientDrawable> gradientCache = new HashMap<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    private ConnectivityManager.NetworkCallback networkCallback;
    private Fragment fragment;

    /**
     * Reposts itself every 5 seconds while autoPlaying is set and the adapter holds more than one
     * entry; once either condition fails it stops rescheduling, and only startAutoPlay posts it
     * again.
     */
    private final Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            int itemCount = adapter.getItemCount();
            if (itemCount > 1 && autoPlaying) {//可轮转
                Log.d("BannerCard", "auto play running : "
                        + (pageDes != null ? pageDes.firstPage : "unknown page"));
                // Steps to the next padded index: with 3 real items the adapter holds 5, so
                // current 1 gives 1 % 4 + 1 = 2, current 3 gives 4 (the trailing copy of the first
                // item, which checkLoopBoundary later swaps for index 1), and current 4 gives 1.
                int next = (viewPager.getCurrentItem()) % (itemCount - 1) + 1;
                // Falls back to an instant page change when the reflective smooth scroll cannot be
                // started.
                if (!smoothScrollTo(viewPager, next)) {
                    viewPager.setCurrentItem(next);
                }
                // The indicator is moved at once rather than waiting for the scroll to settle.
                setIndicatorIndex(next);
                handler.postDelayed(this, 5000L);
            }
        }
    };

    public BannerCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews(getContext());
    }

    private void initViews(Context context) {
        placeHolderView = findViewById(R.id.op_banner_place_holder);
        loader = new BannerModel(context);
        adapter = new BannerAdapter(context, this, placeHolderView);
        placeHolderView.setOnClickListener(this);
        clickHandler = new BannerClickHandler(context);
        pageIndicator = findViewById(R.id.op_banner_indicator);
        viewPager = findViewById(R.id.op_banner_viewpager);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A zero offset means the pager sits exactly on a page, so a boundary copy can be
                // swapped out before the scroll state reports idle.
                if (positionOffset == 0f && positionOffsetPixels == 0) {
                    checkLoopBoundary();
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Idle is checked as well, because a scroll can settle without a final zero-offset
                // callback.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    checkLoopBoundary();
                }
            }
        });
        viewPager.setAdapter(adapter);
    }

    public void reset() {
        if (pageIndicator != null) {
            pageIndicator.setVisibility(GONE);
        }
        if (placeHolderView != null) {
            placeHolderView.setVisibility(VISIBLE);
            loadBannerImage(null, AbTestConfig.isBannerImageMode());
        }
        if (loader != null) {
            loader.setEnabled(false);
        }
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    /**
     * With force, loads the game's background picture into the placeholder; the default banner
     * resource is used instead when the game has no picture or has either of two fixed package
     * names. Only when the game has a picture is the placeholder tagged with it, so that onClick
     * can open its detail page. Without force, the picture is used only to build a gradient
     * background for the placeholder.
     */
    public void loadBannerImage(AbTestGame game, boolean force) {
        if (game == null) {
            return;
        }
        if (force) {
            if (game == null || TextUtils.isEmpty(game.getGameBgPic())) {
                ImageLoader.with(getContext())
                        .load(AbTestLauncher.AbTestSwitch.getDefaultBannerRes())
                        .error(R.drawable.default_banner_ic).into(placeHolderView);
            } else {
                if (TextUtils.equals(game.getPackageName(), "com.google.android.play.games") ||
                        TextUtils.equals(game.getPackageName(), "com.android.vending")) {
                    ImageLoader.with(getContext())
                            .load(AbTestLauncher.AbTestSwitch.getDefaultBannerRes())
                            .error(R.drawable.default_banner_ic).into(placeHolderView);
                } else {
                    ImageLoader.with(getContext())
                            .load(game.getGameBgPic())
                            .placeholder(AbTestLauncher.AbTestSwitch.getDefaultBannerRes())
                            .error(R.drawable.default_banner_ic).into(placeHolderView);
                }
                placeHolderView.setTag(game);
            }
        } else {
            // Gradients are cached by package name, so once one has been built for a package,
            // later calls reuse it without fetching the bitmap again.
            if (gradientCache.get(game.getPackageName()) != null) {
                placeHolderView.setBackground(gradientCache.get(game.getPackageName()));
            } else {
                // The bitmap fetch and the Palette analysis run on the io pool because
                // submit().get() blocks until the image is ready.
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bg;
                            // Only values starting with "http" are downloaded; anything else
                            // decodes the default banner resource.
                            if (!TextUtils.isEmpty(game.getGameBgPic()) && game.getGameBgPic().startsWith("http")) {
                                bg = ImageLoader.with(getContext()).asBitmap().load(game.getGameBgPic()).submit().get();
                            } else {
                                bg = BitmapFactory.decodeResource(getResources(), AbTestLauncher.AbTestSwitch.getDefaultBannerRes());
                            }
                            if (bg != null) {
                                Palette generate = Palette.from(bg).generate();
                                // White is also the fallback value, so a white or missing dominant
                                // color is replaced by the dark muted swatch, or by 0 when that
                                // swatch is missing too.
                                int preferColor = generate.getDominantColor(0xFFFFFFFF);
                                if (preferColor == 0xFFFFFFFF) {
                                    preferColor = generate.getDarkMutedColor(0);
                                }
                                double luminance = ColorUtils.calculateLuminance(preferColor);
                                // Colors above half luminance go through darkenColor with 0.75, so
                                // the top of the gradient stays dark.
                                if (luminance > 0.5D) {
                                    preferColor = PaletteViewModel.darkenColor(preferColor, 0.75f);
                                }
                                // Three evenly spaced stops keep the solid color for the first
                                // half and fade to white over the second half.
                                int[] colors = new int[]{preferColor, preferColor, 0xFFFFFFFF};
                                GradientDrawable gradientDrawable = new GradientDrawable();
                                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                                gradientDrawable.setColors(colors);
                                gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                                gradientDrawable.setSize(50, 50);
                                gradientCache.put(game.getPackageName(), gradientDrawable);
                                // The background is applied on the main thread because views may
                                // only be changed there.
                                ThreadPool.mainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        placeHolderView.setBackground(gradientDrawable);
                                    }
                                });
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Maps a padded adapter index to a real page index by subtracting 1 for the leading copy when
     * looping and then wrapping. With 3 pages, index 4 becomes 3 and wraps to 0, and index 0
     * becomes -1 and wraps to 2.
     */
    private void setIndicatorIndex(int position) {
        if (looping) {
            position -= 1;
        }
        int i = pageIndicator.getPageCount();
        if (position == i) {
            position = 0;
        } else if (position < 0) {
            position = i - 1;
        }
        pageIndicator.setCurrentIndex(position);
    }

    public void setBannerClickHandler(BannerClickHandler handler) {
        clickHandler = handler;
    }

    /**
     * Data without items is ignored. The order matters: prepareItems pads the list in place before
     * the adapter receives it, and updateLooping reads the padded size.
     */
    public void setData(BannerBean bannerData) {
        List<BannerItemBean> items = bannerData.items;
        if (items == null || adapter == null) {
            return;
        }
        // Only the first non-null data triggers requestLayout, because that is when onMeasure
        // switches from the 0.6 default to bannerData.ratio.
        boolean ratioChanged = this.bannerData == null && bannerData != null;
        this.bannerData = bannerData;
        if (ratioChanged) {
            requestLayout();
        }
        prepareItems(items);
        adapter.setItems(items);
        updateLooping(items);
        applyBannerConfig(this.bannerData);
    }

    private void applyBannerConfig(BannerBean bannerData) {
        adapter.setRadius2(bannerData.radius);
        pageIndicator.setDisable(bannerData.disableIndicator);
    }

    /**
     * The page count and the app info sync use the unpadded list. With two or more items, a copy
     * of the first item is appended and a copy of the last is inserted in front: [A,B,C] becomes
     * [A,B,C,A], then [C,A,B,C,A]. Index size()-2 points at the last real item because the list
     * has already grown by one.
     */
    private void prepareItems(List<BannerItemBean> items) {
        int count = items.size();
        pageIndicator.setPageCount(count);
        syncAppInfos(items);
        looping = false;
        if (count > 1) {
            items.add(items.get(0));
            items.add(0, items.get(items.size() - 2));
        }
    }

    /**
     * More than one entry in the padded list means there were at least two real items. Paging then
     * starts on index 1, the first real item.
     */
    private void updateLooping(List<BannerItemBean> banners) {
        looping = banners != null && banners.size() > 1;
        if (looping) {
            viewPager.setCurrentItem(1, false);
        }
        updateAutoPlay();
    }

    /**
     * Gathers package-to-app-info pairs from items that have a package name and app info, and
     * hands them to the download manager; a later item with the same package overwrites an earlier
     * one.
     */
    private void syncAppInfos(List<BannerItemBean> items) {
        ensureLoader();
        if (appInfoLoader != null && !ListUtil.isEmpty(items)) {
            Map<String, GaltenorAppInfo> appInfos = new HashMap<>();
            for (BannerItemBean item : items) {
                if (item.appInfo != null
                        && !TextUtils.isEmpty(item.appInfo.apkpkg)
                        && item.appInfo.excAppInfo != null) {
                    appInfos.put(item.appInfo.apkpkg, item.appInfo.excAppInfo);
                }
            }
            appInfoLoader.updateAppInfoMap(appInfos);
        }
    }

    /**
     * Auto-play pauses while a finger is down and resumes on release. Because startAutoPlay
     * reposts with a fresh delay, the next automatic turn comes a full 5 seconds after the touch
     * ends. The event always continues to the children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                updateAutoPlay();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                touchActive = false;
                updateAutoPlay();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        windowVisible = View.VISIBLE == visibility;
        updateAutoPlay();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        windowFocused = hasWindowFocus;
        updateAutoPlay();
    }

    /**
     * Acts only once updateAutoPlay has set autoPlaying. Removing before posting keeps at most one
     * pending runnable.
     */
    private void startAutoPlay() {
        if (autoPlaying) {
            handler.removeCallbacks(autoPlayRunnable);
            handler.postDelayed(autoPlayRunnable, 5000L);
        }
    }

    private void stopAutoPlay() {
        handler.removeCallbacks(autoPlayRunnable);
    }

    /**
     * Replaces a boundary copy with the real page it mirrors, without animation: with 5 adapter
     * entries, index 4 jumps to 1 and index 0 jumps to 3. The indicator is then synced to the
     * result.
     */
    private void checkLoopBoundary() {
        if (!looping) {
            return;
        }
        int current = viewPager.getCurrentItem();
        int itemCount = adapter.getItemCount();
        if (current == itemCount - 1) {
            viewPager.setCurrentItem(1, false);
        } else if (current == 0) {
            viewPager.setCurrentItem(itemCount - 2, false);
        }
        setIndicatorIndex(viewPager.getCurrentItem());
    }


    public void setTrackingInfo(PageDes pageDes, boolean exposure, ViewTrackerRxBus trackerRxBus) {
        this.pageDes = pageDes;
        this.exposure = exposure;
        this.trackerRxBus = trackerRxBus;
    }

    /**
     * Unlike the three-argument form, this also stores the fragment that ensureLoader needs to
     * create the download manager.
     */
    public void setTrackingInfo(Fragment fragment, PageDes pageDes, boolean exposure, ViewTrackerRxBus trackerRxBus) {
        this.pageDes = pageDes;
        this.exposure = exposure;
        this.trackerRxBus = trackerRxBus;
        this.fragment = fragment;
    }

    @Override
    public void onShow(Fragment fragment) {
        if (!(fragment instanceof LazyLoadFragment)) {
            return;
        }
        this.fragment = fragment;
        LazyLoadFragment lazyLoadFragment = (LazyLoadFragment) fragment;
        PageDes pageDes = lazyLoadFragment.getPageDes().copy();
        pageDes.secondArea = "启动页_banner";
        setTrackingInfo(lazyLoadFragment.getPageDes(),
                lazyLoadFragment.isExposure(),
                lazyLoadFragment.getViewTrackerRxBus());
        appInfoLoader = new BannerDownloadManager(fragment, this.pageDes, this);
        loader.loadBanner(getContext(), false, this);
        if (!GameUtil.isNetworkConnected(getContext())) {//没有网络
            registerNetworkCallback2();
        }
    }

    /**
     * Creates the download manager lazily once a fragment is known; does nothing before onShow or
     * the four-argument setTrackingInfo.
     */
    private void ensureLoader() {
        if (appInfoLoader == null && fragment != null) {
            appInfoLoader = new BannerDownloadManager(fragment, this.pageDes, this);
        }
    }

    /**
     * The lifecycle flags only feed updateAutoPlay; onStart and onStop leave them untouched.
     */
    @Override
    public void onPause() {
        resumed = false;
        updateAutoPlay();

    }

    @Override
    public void onResume() {
        resumed = true;
        updateAutoPlay();
    }

    /**
     * Single gate for auto-play: recomputes the wanted state from all five conditions and acts
     * only on a change, so repeated events with the same outcome do not reschedule the runnable.
     */
    private void updateAutoPlay() {
        boolean shouldAutoPlay = looping && resumed && windowVisible && windowFocused && !touchActive;
        if (shouldAutoPlay == autoPlaying) {
            return;
        }
        autoPlaying = shouldAutoPlay;
        if (autoPlaying) {
            startAutoPlay();
        } else {
            stopAutoPlay();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onHide(Fragment fragment) {
        releaseLoader();
    }

    /**
     * Runs on hide: releases the download manager and unregisters any pending network callback.
     */
    public void releaseLoader() {
        if (appInfoLoader != null) {
            appInfoLoader.release();
        }
        unregisterNetworkCallback2();
    }

    @Override
    public void onRefresh3() {
        if (getVisibility() != VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRemove() {
        if (getVisibility() != GONE) {
            setVisibility(View.GONE);
        }
    }

    @Override
    public String getType() {
        return "banner";
    }

    /**
     * Forces a reload; the result arrives through onLoaded.
     */
    public void refreshBanner() {
        if (loader != null) {
            loader.loadBanner(getContext(), true, this);
        }
    }

    @Override
    public void setDisposable(CompositeDisposable disposable) {
        this.disposable = disposable;
    }

    /**
     * Fresh app state from the download manager is stored on the adapter's matching AppInfo and
     * pushed to its visible view; null input and unknown packages are ignored.
     */
    @Override
    public void updateAppInfo(GaltenorAppInfo galtenorAppInfo) {
        if (galtenorAppInfo == null) {
            return;
        }
        BannerItemBean.AppInfo appInfoBean = adapter.findAppInfoByPkg(galtenorAppInfo.appPackageName);
        if (appInfoBean == null) {
            return;
        }
        appInfoBean.excAppInfo = galtenorAppInfo;
        refreshAppInfoViews(appInfoBean);
    }

    /**
     * Rebuilds the info with BannerModel.buildAppInfo on every call, stores it, refreshes the
     * matching view and returns it. Returns null when no adapter item has the package.
     */
    @Override
    public GaltenorAppInfo getAppInfo(String packageName) {
        BannerItemBean.AppInfo appInfoBean = adapter.findAppInfoByPkg(packageName);
        if (appInfoBean == null) {
            return null;
        }
        appInfoBean.excAppInfo = BannerModel.buildAppInfo(getContext(),appInfoBean);
        refreshAppInfoViews(appInfoBean);
        return appInfoBean.excAppInfo;
    }

    /**
     * Reads the bound item from each direct child's tag, or else from the tag of its
     * banner_round_fl view. Only the first child whose package matches is rebound, and the search
     * then stops.
     */
    private void refreshAppInfoViews(BannerItemBean.AppInfo appInfoBean) {
        if (viewPager == null || appInfoBean == null) {
            return;
        }
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {//查找appInfo一致的可见view，交由adapter刷新数据
            View v = viewPager.getChildAt(i);
            Object data = v.getTag();
            if (data == null) {
                View view = v.findViewById(R.id.banner_round_fl);
                if (view != null) {
                    data = view.getTag();
                }
            }
            if (data instanceof BannerItemBean) {
                BannerItemBean item = (BannerItemBean) data;
                if (item.appInfo != null
                        && TextUtils.equals(item.appInfo.apkpkg, appInfoBean.apkpkg)) {
                    adapter.bindAppInfo(item.position, appInfoBean, v);
                    return;
                }
            }

        }
    }

    /**
     * A null result leaves the current data in place. After the first callback, whatever its
     * result, one forced reload follows; the flag is cleared before that reload so its own
     * callback does not start another.
     */
    @Override
    public void onLoaded(BannerBean result) {
        if (result != null) {
            setData(result);
        }
        if (firstLoad) {//只再加载一次
            firstLoad = false;
            loader.loadBanner(getContext(), true, this);
        }
    }

    /**
     * Dispatches on the clicked view's tag: banner items go to the click handler, app info goes to
     * the download manager's button handling, and the placeholder's game opens its detail page.
     */
    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        Object data = view.getTag();
        if (data instanceof BannerItemBean) {
            BannerItemBean bannerItem = (BannerItemBean) data;
            if (clickHandler != null) {
                clickHandler.handleClick(bannerItem);
            }
        } else if (data instanceof BannerItemBean.AppInfo) {
            ensureLoader();
            if (appInfoLoader != null) {
                appInfoLoader.onAppButtonClick(view, (BannerItemBean.AppInfo) data);
            }
        } else if (data instanceof AbTestGame) {
            AppDetailActivity.start(getContext(),((AbTestGame) data).getPackageName(),"");
        }
    }

    /**
     * Height is width times the banner ratio, with 0.6 used until data arrives, so a width of 1080
     * pixels gives 648. Both specs are forced to EXACTLY so that the children get exactly these
     * sizes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        float ratio = 0.6f;
        if (bannerData != null) {
            ratio = bannerData.ratio;
        }
        int height = (int) (width * ratio);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Skipped when there is no tracker bus. With more than one adapter entry the reported order is
     * data.position unchanged; with a single entry it is position + 1. Positions 0 and itemCount-1
     * are not middle, so with 5 entries only positions 1 to 3 count as middle.
     */
    private void bindExposureTracking(View view, BannerItemBean data) {
        if (trackerRxBus == null) {
            return;
        }
        if (pageDes != null) {
            data.fromPage = pageDes.firstPage;
            data.fromPageArea = pageDes.secondArea;
        }
        int layoutDataId = data.position;
        int itemCount = adapter.getItemCount();
        data.fromPageAreaPosition = (itemCount <= 1) ? (layoutDataId + 1) : layoutDataId;
        boolean middle = itemCount <= 1
                || (layoutDataId > 0 && layoutDataId < itemCount - 1);
        int width = getResources().getDisplayMetrics().widthPixels;

        bindTrackerData(view, middle, exposure, trackerRxBus, disposable, data, 0, width);
    }

    /**
     * Only views implementing TrackerViewHandle are tracked. App and page fields are filled first,
     * then link or content-type fields chosen by item type, then the id 270 overrides, and
     * everything goes to ViewTrackerUtil with scroll offset 0 and the screen width.
     */
    private void bindTrackerData(View view, boolean middle, boolean exposure, ViewTrackerRxBus rxBus, CompositeDisposable disposable, BannerItemBean itemBean, int scrollX, int screenWidth) {
        if (!(view instanceof TrackerViewHandle)) {
            return;
        }
        BiEventContent biEventContent = new BiEventContent();

        if (itemBean != null && itemBean.appInfo != null) {
            BannerItemBean.AppInfo appInfo = itemBean.appInfo;
            biEventContent.game_update_time = appInfo.version_updatetime;
            biEventContent.game_version = "" + appInfo.apk_update_version;
            biEventContent.current_page = itemBean.fromPage;
            biEventContent.expose_banner_area = itemBean.fromPageArea;
            biEventContent.expose_banner_order = "" + itemBean.fromPageAreaPosition;
        }
        if (itemBean.type == "appDetail") {
            biEventContent.game_packagename = itemBean.url;
            biEventContent.content_type = "详情页";
        } else if (itemBean.type == "defaultBrowser") {//浏览器（站外）
            biEventContent.link_address = itemBean.url;
            biEventContent.link_name = itemBean.des;
            biEventContent.content_type = "网页链接";
        } else if (itemBean.type == "ourPlayBrowser") {//浏览器（站内）
            biEventContent.link_address = itemBean.url;
            biEventContent.link_name = itemBean.des;
            biEventContent.content_type = "网页链接";
        } else if (itemBean.type == "siyuYunying") {//私域
            biEventContent.link_name = itemBean.des;
            biEventContent.content_type = "私域banner";
        }
        // id为270的banner跳转小程序，按小程序页面上报
        if ("270".equals(itemBean.id)) {
            biEventContent.current_page = itemBean.fromPage;
            biEventContent.content_type = "小程序";
            biEventContent.expose_banner_area = itemBean.fromPageArea;
            biEventContent.mini_program_page = "小程序加企微二维码页面";
        }

        ViewTrackerUtil.getInstance().bindData(view, biEventContent, middle, exposure, rxBus, disposable, scrollX, true, screenWidth);
    }

    /**
     * Sends a content exposure event only for items carrying app info while a page description is
     * set, using the item's position as the order.
     */
    private void reportBannerClick(BannerItemBean data) {
        if (data == null || data.appInfo == null || pageDes == null) {
            return;
        }
        BiEventContent biEventContent = new BiEventContent();
        biEventContent.current_page = pageDes.firstPage;
        biEventContent.expose_banner_area = pageDes.secondArea;
        biEventContent.expose_banner_order = data.position + "";
        biEventContent.game_packagename = data.appInfo.apkpkg;
        biEventContent.game_update_time = data.appInfo.version_updatetime;
        biEventContent.set__items("game", data.appInfo.apkpkg);
        BiEventUploader.getInstance().uploadContentExposureEvent(biEventContent);
    }

    /**
     * Adapter callback for each bound item view, so every rebind uploads the event again and
     * rebinds tracking.
     */
    @Override
    public void onBannerBind(View view, BannerItemBean data) {
        reportBannerClick(data);
        bindExposureTracking(view, data);
    }

    /**
     * The field check keeps registration to one callback at a time. onAvailable arrives off the UI
     * thread, so the forced reload and the unregistering are moved to the main thread.
     */
    private void registerNetworkCallback2() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (networkCallback != null) {
            return;
        }
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        loader.loadBanner(getContext(), true, BannerCard.this);
                        unregisterNetworkCallback2();
                    }
                });
            }

            @Override
            public void onLost(Network network) {
            }
        };
        networkCallback = callback;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
    }

    private void unregisterNetworkCallback2() {
        if (networkCallback == null) {
            return;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.unregisterNetworkCallback(networkCallback);
        // Clearing the field lets a later onShow register a new callback.
        networkCallback = null;
    }

    /**
     * The pager's internal RecyclerView, looked up once by reflection and then reused.
     */
    private RecyclerView recyclerView;

    /**
     * Reads ViewPager2's private mRecyclerView field and runs a BannerScroller on its layout
     * manager. Any exception, such as a missing field or a null layout manager, returns false so
     * the caller uses setCurrentItem instead.
     */
    private boolean smoothScrollTo(ViewPager2 viewPager2, int index) {
        RecyclerView recyclerView1 = recyclerView;
        try {
            if (recyclerView1 == null) {
                Field field = viewPager2.getClass().getDeclaredField("mRecyclerView");
                field.setAccessible(true);
                RecyclerView recyclerView = (RecyclerView) field.get(viewPager2);
                recyclerView1 = recyclerView;
                this.recyclerView = recyclerView1;
            }
            if (recyclerView1 == null) {
                return false;
            }
            RecyclerView.SmoothScroller scroller = new BannerScroller(getContext());
            scroller.setTargetPosition(index);
            recyclerView1.getLayoutManager().startSmoothScroll(scroller);
            return true;
        } catch (Exception e) {
        }
        return false;
    }
}
