/*
 * Shows a looping carousel of ReceivePresenter items in a BannerViewPager. Each item becomes a
 * page: either a configured WebView or a view built and filled by the ImageLoader. The constructor
 * reads styled attributes, start() inflates the layout and swaps in a BannerScroller, and the
 * chained setters then configure items, listeners and tracking. update or refresh builds the pages
 * only while the network is connected; otherwise a network callback retries refresh once
 * connectivity returns. Looping works by padding the item list with a copy of the last item in
 * front and the first at the end, then jumping back onto real pages when the pager settles or is
 * dragged on a copy. Auto-play runs as a self-reposting runnable on a main-looper handler, and
 * each pager page is mapped back to a real index for indicators and titles.
 */
package com.galtenor.kxqp.gs.view.zmbanner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.i_2;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.j.ImageLoader;
import com.galtenor.kxqp.gs.p.TaskExecutor;
import com.galtenor.kxqp.gs.util.AttrUtil;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.repository.ViewRepository;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The banner registers itself as the pager's page-change listener in applyAdapter, runs its own
 * loop and indicator handling, and forwards each callback to the optional pageChangeListener.
 */
public class Banner extends FrameLayout implements ViewPager.OnPageChangeListener {

    /**
     * Used as the log tag by every log call in this class.
     */
    public String tag = "banner";

    //indicator distance
    private int indicatorMargin = 3;
    //indicator Alpha
    private float indicatorAlpha = 255;
    //indicator style default
    private int indicatorStyle = 1;
    //auto play delay and viewPager scroll time
    private int delayTime = 5000;
    /**
     * Duration of one page slide, handed to BannerScroller in setPagerScroller; the constructor
     * reads it before start() can run.
     */
    private int scrollTime = 800;
    private boolean autoPlay = true;
    private boolean scrollable = true;
    /**
     * Count of real items, set by setItems or update before the loop copies are added. It drives
     * the number of indicator dots, the "x/N" text and the auto-play modulus.
     */
    private int itemCount = 0;
    //text view
    private TextView titleText, numIndicator, numIndicatorInside;
    private LinearLayout circleIndicator, indicatorInside, titleView;
    /**
     * -1 means the gravity from the inflated layout is kept; applyAdapter only overrides it for
     * other values.
     */
    private int indicatorGravity = -1;
    private Context context;

    //image loader
    private ImageLoader imageLoader;
    //dynamical add views
    private List<View> views;
    //indicator container
    private List<ImageView> indicatorViews;
    //image titles
    private List<String> titles;

    //banner items
    private List<ReceiveContract.ReceivePresenter> items;

    /**
     * Holds the items without the loop copies, because setUpBannerView inserts the copies into
     * items itself.
     */
    private List<ReceiveContract.ReceivePresenter> realItems;
    private BannerScroller scroller;


    private ImageView placeholderView;
    private ViewFinder displayHelper;
    private int layoutId;
    private int titleHeight;
    private int titleBackground;
    private int titleTextColor;
    private int titleTextSize;
    private int indicatorWidth;
    private int indicatorHeight;
    /**
     * 6 selects FIT_XY in setScaleType; the image_scale_type attribute can override it.
     */
    private int imageScaleType = 6;

    //style
    private int selectedIndicatorRes;
    private int unselectedIndicatorRes;

    /**
     * Bound to the main looper, so the auto-play runnable always runs on the UI thread, where the
     * ViewPager may be changed.
     */
    private MainHandler handler = new MainHandler(Looper.getMainLooper());
    /**
     * Built lazily on the first attribute set; the position of each id in this array is the index
     * readAttributes passes to AttrUtil.
     */
    private int[] attrIds = null;
    BannerPagerAdapter pagerAdapter;

    //是否已开始自动播放
    private boolean autoPlaying = false;
    private BannerViewPager viewPager;
    private int topOffset;
    /**
     * 7dp converted to pixels, used as the default indicator width and height.
     */
    private float cornerRadius;
    /**
     * Non-null only while the banner waits for connectivity; registerNetwork uses it to avoid
     * registering twice.
     */
    ConnectivityManager.NetworkCallback networkCallback;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only creates the lists and reads attributes. The child views do not exist until start()
     * inflates them, so start() must come before refresh or update, which touch viewPager and the
     * indicator views.
     */
    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        titles = new ArrayList<>();
        items = new ArrayList<>();
        realItems = new ArrayList<>();
        views = new ArrayList<>();
        indicatorViews = new ArrayList<>();

        cornerRadius = DensityUtil.dpToPx(context, 7f);
        views.clear();
        displayHelper = ViewFinder.getInstance(context);
        readAttributes(context, attrs);
    }

    /**
     * Inflation has to happen first, because setPagerScroller needs the viewPager found in
     * initViews.
     */
    public void start(Context context) {
        initViews(context);
        setPagerScroller();
    }

    private void initViews(Context context) {
        View view;
        // While themeName is null the default banner layout is inflated; otherwise the layout is
        // resolved by that name through ResourceUtil2.
        if (themeName == null) {
            layoutId = R.layout.banner;
        } else {
            layoutId = ResourceUtil2.getLayoutId(context, themeName);
        }
        view = LayoutInflater.from(context).inflate(layoutId, this, true);
        viewPager = (BannerViewPager) view.findViewById(R.id.bannerViewPager);
        titleView = (LinearLayout) view.findViewById(R.id.titleView);
        circleIndicator = (LinearLayout) view.findViewById(R.id.circleIndicator);
        indicatorInside = (LinearLayout) view.findViewById(R.id.indicatorInside);
        titleText = (TextView) view.findViewById(R.id.bannerTitle);
        numIndicator = (TextView) view.findViewById(R.id.numIndicator);
        numIndicatorInside = (TextView) view.findViewById(R.id.numIndicatorInside);
        placeholderView = (ImageView) view.findViewById(R.id.img_placeholder);
        // The "banner0" placeholder drawable is looked up off the UI thread: first in
        // ViewRepository, then in the app resources.
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = ViewRepository.getInstance(Banner.this.context).getDrawable("banner0");
                if (drawable == null) {
                    drawable = ResourceUtil2.getDrawable(Banner.this.context, "banner0");
                    // When neither source has the drawable, the placeholder keeps whatever the
                    // layout gave it.
                    if (drawable == null) {
                        return;
                    }
                }
                Drawable image = drawable;
                // The lookup runs in the background, but the ImageView may only be changed on the
                // main thread, so setting the drawable is posted back there.
                TaskExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        placeholderView.setImageDrawable(image);
                    }
                });

            }
        });
    }

    /**
     * When attrs is null, ta stays null and every value below is read with that null array and the
     * default given beside it.
     */
    private void readAttributes(Context context, AttributeSet attrs) {

        TypedArray ta = null;
        if (attrs != null) {
            if (attrIds == null) {
                loadAttrIds(context);
            }
            // The returned TypedArray is indexed by position in attrIds, so index 0 is delay_time
            // and index 13 is image_scale_type, matching the calls below.
            ta = context.obtainStyledAttributes(attrs, attrIds);
        }
        delayTime = AttrUtil.getInt(ta, 0, 5000);
        scrollTime = AttrUtil.getInt(ta, 1, 800);
        autoPlay = AttrUtil.getBoolean(ta, 2, true);
        // -1 here means "not set"; applyTitleStyle skips any title property that is still -1.
        titleBackground = AttrUtil.getColor(ta, 3, -1);
        titleTextColor = AttrUtil.getColor(ta, 4, -1);
        titleTextSize = AttrUtil.getDimensionPixelSize(ta, 5, -1);
        titleHeight = AttrUtil.getDimensionPixelSize(ta, 6, -1);
        indicatorWidth = (int) AttrUtil.getDimension(ta, 7, cornerRadius);
        indicatorHeight = (int) AttrUtil.getDimension(ta, 8, cornerRadius);
        // The indicator margin defaults to 3dp in pixels, applied to both sides of each dot in
        // createIndicators.
        indicatorMargin = (int) AttrUtil.getDimension(ta, 9, (float) DensityUtil.dpToPx(context, 3f));
        selectedIndicatorRes = AttrUtil.getResId(ta, 10, ResourceUtil2.getDrawableId(context, "green_radius"));
        unselectedIndicatorRes = AttrUtil.getResId(ta, 11, ResourceUtil2.getDrawableId(context, "gray_radius"));
        layoutId = AttrUtil.getResId(ta, 12, layoutId);
        imageScaleType = AttrUtil.getInt(ta, 13, imageScaleType);
        // A TypedArray must be recycled once read; ta is null when no attrs were given, hence the
        // check.
        if (ta != null) {
            ta.recycle();
        }
    }

    /**
     * The order of these ids fixes the indices 0 to 13 used in readAttributes; reordering one side
     * without the other mixes up the attributes.
     */
    private void loadAttrIds(Context context) {
        attrIds = new int[] {
                ResourceUtil2.getAttrId(context, "delay_time"),
                ResourceUtil2.getAttrId(context, "scroll_time"),
                ResourceUtil2.getAttrId(context, "is_auto_play"),
                ResourceUtil2.getAttrId(context, "title_background"),
                ResourceUtil2.getAttrId(context, "title_textcolor"),
                ResourceUtil2.getAttrId(context, "title_textsize"),
                ResourceUtil2.getAttrId(context, "title_height"),
                ResourceUtil2.getAttrId(context, "indicator_width"),
                ResourceUtil2.getAttrId(context, "indicator_height"),
                ResourceUtil2.getAttrId(context, "indicator_margin"),
                ResourceUtil2.getAttrId(context, "indicator_drawable_selected"),
                ResourceUtil2.getAttrId(context, "indicator_drawable_unselected"),
                ResourceUtil2.getAttrId(context, "layout_id"),
                ResourceUtil2.getAttrId(context, "image_scale_type")
        };
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Only acts once applyAdapter has started auto-play. It resumes when the window regains
        // focus and stops the handler when focus is lost.
        if (autoPlaying) {
            if (hasWindowFocus) {
                startAutoPlay();
            } else {
                stopAutoPlay();
            }
        }
    }

    /**
     * set viewpager scroller
     */
    private void setPagerScroller() {
        // Replaces ViewPager's private mScroller field by reflection so that page slides last
        // scrollTime milliseconds instead of the default duration.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new BannerScroller(viewPager.getContext());
            scroller.setDuration(scrollTime);
            field.set(viewPager, scroller);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
        }
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /**
     * get indicator layout
     *
     * @return ViewGroup indicator
     */
    public LinearLayout getIndicatorLayout() {
        return circleIndicator;
    }

    /**
     * put items into this
     *
     * @param items array
     */
    public Banner setItems(List<ReceiveContract.ReceivePresenter> items) {
        // A null list is ignored and the previous items stay. Otherwise realItems gets its own
        // copy, while items keeps the caller's list, which setUpBannerView later pads with loop
        // copies.
        if (items != null) {
            this.items = items;
            realItems.clear();
            realItems.addAll(items);
            itemCount = items.size();
        }
        return this;
    }

    /**
     * put items into this and refresh view
     */
    public void update(List<ReceiveContract.ReceivePresenter> items) {

        // Titles are cleared because this variant supplies none; any indicator style that shows
        // titles (3, 4, 5) will then throw in applyTitleStyle unless items is empty.
        this.titles.clear();

        // The caller's list is stored as is, so the loop copies added in setUpBannerView land in
        // that list.
        this.items = items;
        this.realItems.clear();
        this.realItems.addAll(items);
        this.views.clear();
        this.itemCount = realItems.size();
        refresh();
    }

    /**
     * put items and titles into this and refresh view
     */
    public void update(List<ReceiveContract.ReceivePresenter> items, List<String> titles) {
        this.titles.clear();

        this.items = items;
        // Titles must match items one to one, because applyTitleStyle compares the two sizes.
        this.titles.addAll(titles);
        this.realItems.clear();
        this.realItems.addAll(items);
        this.itemCount = realItems.size();
        refresh();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public Banner refresh() {
        // Pages are built only while online. The order matters: updateIndicatorVisibility compares
        // titles with items before setUpBannerView adds the two loop copies.
        if (GameUtil.isNetworkConnected(context)) {
            updateIndicatorVisibility();
            setUpBannerView();
            applyAdapter();
        } else {
            // Offline, nothing is built; the network callback calls refresh again later.
            registerNetwork();
        }
        return this;
    }

    private void registerNetwork() {
        // ConnectivityManager.registerNetworkCallback needs API 21, so older devices never retry
        // automatically.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Only one callback is registered at a time, however often refresh runs while offline.
        if (networkCallback != null) {
            return;
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(final Network network) {
                TaskExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null adapter means the pages were already built, so nothing is
                        // retried.
                        if (pagerAdapter != null) {
                            return;
                        }
                        // While the check still reports offline, the callback stays registered
                        // for the next network.
                        if (!GameUtil.isNetworkConnected(context)) {
                            return;
                        }
                        // Unregistering first clears networkCallback, so if this refresh finds the
                        // device offline again, registerNetwork can register a fresh callback.
                        unregisterNetwork();
                        refresh();
                    }
                });
            }

            @Override
            public void onLost(Network network) {

            }
        };
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
    }

    private void unregisterNetwork() {
        // Safe to call repeatedly: after the first call networkCallback is null and this returns
        // early.
        if (networkCallback == null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.unregisterNetworkCallback(networkCallback);
        networkCallback = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending network callback so it cannot refresh a banner that has left the
        // window.
        unregisterNetwork();
    }

    private void applyTitleStyle() {
        // Titles and real items must be equal in number; this runs before the loop copies are
        // added, so for 3 items exactly 3 titles are required.
        if (titles.size() != items.size()) {
            throw new RuntimeException("[Banner] --> The number of titles and images is different");
        }

        if (titleBackground != -1) {
            titleView.setBackgroundColor(titleBackground);
        }

        // The title bar gets new params with full width and the configured pixel height.
        if (titleHeight != -1) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleHeight);
            titleView.setLayoutParams(layoutParams);
        }

        if (titleTextColor != -1) {
            titleText.setTextColor(titleTextColor);
        }

        if (titleTextSize != -1) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }

        // Only the first title is shown here; onPageSelected swaps in later ones as pages change.
        if (titles != null && titles.size() > 0) {
            titleText.setText(titles.get(0));
            titleText.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
        }
    }

    private void updateIndicatorVisibility() {
        // With one item or none the indicators are hidden, since there is nothing to page through.
        int visibility = itemCount > 1 ? VISIBLE : GONE;

        // Styles: 1 dot row, 2 number text, 3 inner number plus title, 4 dots plus title, 5 inner
        // dots plus title, 6 no indicator. Only styles 3, 4 and 5 apply the title settings.
        switch (indicatorStyle) {
            case 1:
                circleIndicator.setVisibility(visibility);
                break;
            case 2:
                numIndicator.setVisibility(visibility);
                break;
            case 3:
                numIndicatorInside.setVisibility(visibility);
                applyTitleStyle();
                break;
            case 4:
                circleIndicator.setVisibility(visibility);
                applyTitleStyle();
                break;
            case 5:
                indicatorInside.setVisibility(visibility);
                applyTitleStyle();
                break;
            case 6:
                circleIndicator.setVisibility(GONE);
                numIndicatorInside.setVisibility(GONE);
                indicatorInside.setVisibility(GONE);
                numIndicator.setVisibility(GONE);
                break;
        }
    }

    private void initIndicatorText() {
        // Number styles 2 and 3 start at "1/N", for example "1/4" for four items. Dot styles 1, 4
        // and 5 build their dots, and style 6 gets neither.
        if (indicatorStyle != 1 &&
                indicatorStyle != 4 &&
                indicatorStyle != 5) {
            if (indicatorStyle == 3) {
                numIndicatorInside.setText("1/" + itemCount);
            } else if (indicatorStyle == 2) {
                numIndicator.setText("1/" + itemCount);
            }
        } else {
            createIndicators();
        }
    }

    /* bind the views to the viewPager
     */
    private void setUpBannerView() {
        // Without items nothing is built and the old pages stay.
        if (items == null) {
            LogUtil.error(tag, "Please set the images data.");
            return;
        }

        // Stops auto-play and destroys the previous WebViews before the views list is cleared and
        // refilled.
        release();

        initIndicatorText();
        views.clear();

        boolean realItemAttach = false;
        /**
         * 前后各增加一个头尾数据，用于循环滚动
         */
        if (items != null && items.size() > 0) {
            ReceiveContract.ReceivePresenter firstItem = items.get(0);
            ReceiveContract.ReceivePresenter lastItem = items.get(items.size() - 1);
            if (firstItem != lastItem) {
                items.add(0, lastItem);
                items.add(firstItem);
                realItemAttach = true;
            }
        }
        // Taken after the copies are added, so it is 5 for three real items and 1 for a single
        // item.
        int itemTotalCount = items.size();
        for (int i = 0; i < items.size(); i++) {

            ReceiveContract.ReceivePresenter item = items.get(i);
            LogUtil.debug(tag, String.format("Banner/setUpBannerView:" +
                    "thread(%s) showType(%s) type(%s) showUrl(%s)", Thread.currentThread().getName(),
                    item.showType, item.type, item.showUrl));
            // A showType of 0 with a non-empty showUrl takes priority and is shown as a web page
            // of showUrl, whatever the item's type.
            if (item.showType == 0 && !TextUtils.isEmpty(item.showUrl)) {
                WebView webView = createWebView(item.showUrl);
                if (webView != null) {
                    views.add(webView);
                    //埋点
                    trackItem(webView, item, itemTotalCount == 1 ? i + 1 : i, isRealItem(realItemAttach, i, itemTotalCount));
                }
                // When the WebView cannot be created the item gets no page, so views may then hold
                // fewer entries than items.
                continue;
            }
            // App-recommend items load showUrl; plain web-view items load url.
            if (item.type == ReceiveContract.ReceiveView.WEB_VIEW || item.type == ReceiveContract.ReceiveView.BANNER_APP_RECOMMEND) {
                WebView webView = createWebView(item.type == ReceiveContract.ReceiveView.BANNER_APP_RECOMMEND ? item.showUrl : item.url);
                if (webView != null) {
                    views.add(webView);
                    trackItem(webView, item, itemTotalCount == 1 ? i + 1 : i, isRealItem(realItemAttach, i, itemTotalCount));
                }
                continue;
            }
            LogUtil.error(tag, "banner refresh view item:" + item);
            //可能为空
            View targetView = null;
            if (imageLoader != null) {
                LogUtil.error(tag, "banner refresh view targetView create");
                targetView = imageLoader.createView(context, item);
            }

            // Without an ImageLoader, or when it returns null, an empty RelativeLayout is used so
            // that the page still exists.
            if (targetView == null) {
                LogUtil.error(tag, "banner refresh view targetView == null");
                targetView = new RelativeLayout(context);
            }
            //找到targetView里面的ImageView
            ImageView inImageView = (ImageView) targetView.findViewById(ResourceUtil2.getViewId(targetView.getContext(), "banner_iv"));
            if (inImageView != null) {
                LogUtil.error(tag, "banner refresh view imageView != null");
                //defaultImage
                setScaleType(inImageView);
                // The "banner0" drawable is set as the background, so the placeholder shows until
                // the loader fills the image.
                inImageView.setBackgroundResource(ResourceUtil2.getDrawableId(context, "banner0"));
            }else {
                LogUtil.error(tag, "banner refresh view imageView == null");
            }

            // loadItem runs after the default background is set, so the loaded content is applied
            // on top of it.
            if (null != imageLoader) {
                imageLoader.loadItem(context, item, targetView);
            } else {
                LogUtil.error(tag, "Please set images loader.");
            }
            views.add(targetView);
            trackItem(targetView, item,itemTotalCount == 1 ? i + 1 : i, isRealItem(realItemAttach, i, itemTotalCount));
        }
    }

    /**
     * Only the two loop copies at the ends are not real. For items [C, A, B, C, A], positions 1 to
     * 3 are true and 0 and 4 are false; without copies every position is true.
     */
    private boolean isRealItem(boolean realItemAttach, int position, int itemTotalCount) {
        return !realItemAttach || (position != 0 && position != items.size() - 1);
    }

    private boolean adEnabled;
    /**
     * Does nothing unless setAdEnabled(true) was called. Otherwise it tags the item with pageDes
     * and its index and registers the view for visibility reporting.
     */
    private void trackItem(View view, ReceiveContract.ReceivePresenter item, int i, boolean isReal) {
        if (!adEnabled) {
            return;
        }
        item.attachPageDes(pageDes, i);
        // The status bar height is passed only when topOffset is 1, else 0.
        int statusHeight = topOffset == 1 ? BiUploadHelper.getStatusBarHeight(context) : 0;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        BiUploadHelper.getInstance().reportItemView(view, isReal, visibleFlag, viewTracker, disposable, item, statusHeight, screenWidth);
    }

    public List<ReceiveContract.ReceivePresenter> getItemList() {

        return items;
    }

    private ViewTrackerRxBus viewTracker;
    protected boolean visibleFlag;
    protected io.reactivex.b.a_2 disposable;
    public PageDes pageDes = new PageDes();

    public Banner setPageDes(final PageDes pageDes) {
        this.pageDes = pageDes;
        return this;
    }

    public Banner setViewTracker(ViewTrackerRxBus viewTracker) {
        this.viewTracker = viewTracker;
        return this;
    }

    public Banner setVisibleFlag(boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
        return this;
    }

    public Banner setDisposable(io.reactivex.b.a_2 disposable) {
        this.disposable = disposable;
        return this;
    }

    /**
     * Returns null when the WebView cannot be constructed; setUpBannerView then skips the item.
     */
    private WebView createWebView(String url) {
        // The placeholder is shown while a page loads and is hidden again in onPageFinished.
        if (placeholderView != null && placeholderView.getVisibility() != View.VISIBLE) {
            placeholderView.setVisibility(View.VISIBLE);
        }
        WebView webView;
        try {
            webView = new ExBannerWebView(context);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "Banner/createWebView:" + e.toString());
            return null;
        }
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        //支持javascript
        WebSettings webSettings = webView.getSettings();
        // Wide viewport together with overview mode scales the page to the banner's width; zoom
        // stays off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(true);
        //五种缓存模式
        // WebSettings.LOAD_CACHE_ELSE_NETWORK ： 只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        // WebSettings.LOAD_DEFAULT： 根据cache-control决定是否从网络上取数据。
        // WebSettings.LOAD_NO_CACHE ： 不使用缓存，只从网络获取数据。
        // WebSettings.LOAD_CACHE_ONLY： 不使用网络，只读取本地缓存数据。
        //WebSettings.LOAD_CACHE_NORMAL：(API level 17中已弃用)从API level 11开始，作用同LOAD_DEFAULT模式。
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //禁用文件流
        webSettings.setAllowFileAccess(false);
        //允许javascript调用window.open()
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setLoadsImagesAutomatically(true);

        // 设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        // setSafeBrowsingEnabled exists from API 26; the call is still guarded so that a failure
        // here does not stop the setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                webSettings.setSafeBrowsingEnabled(false);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return super.shouldOverrideUrlLoading(webView, s);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Hides the placeholder once any page in this WebView finishes loading.
                if (placeholderView != null && placeholderView.getVisibility() != View.GONE) {
                    placeholderView.setVisibility(View.GONE);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Only URLs ending in .jpg or .png, in any case, are served from the local request
                // below; everything else loads normally.
                if (url.toLowerCase().endsWith(".jpg") || url.toLowerCase().endsWith(".png")) {
                    try {
                        // 720 by 388 is used until the placeholder has been laid out with a
                        // non-zero size; afterwards its size is the target size.
                        int width = 720;
                        int height = 388;
                        if (placeholderView != null && placeholderView.getWidth() != 0 && placeholderView.getHeight() != 0) {
                            width = placeholderView.getWidth();
                            height = placeholderView.getHeight();
                            LogUtil.debug(tag, String.format("Banner/shouldInterceptRequest:" +
                                    "thread(%s) width(%s) height(%s) url(%s)", Thread.currentThread().getName(), width, height, url));
                        }
                        // WebView calls shouldInterceptRequest off the UI thread, so the blocking
                        // get() on this request chain does not stall the UI; its result is cast to
                        // a File.
                        File bitmap = (File) i_2.b(getContext())
                                .a(url).c(width, height).get();
                        FileInputStream input = new FileInputStream(bitmap);
                        // The MIME type comes from the URL's extension, for example image/png for
                        // a .png URL.
                        return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)), "UTF-8", input);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // On any failure in the block above, the default handling loads the image over the
                // network.
                return super.shouldInterceptRequest(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Tracker.onProgressChanged(this, view, newProgress);
            }
        });
        // The URL is loaded through Tracker.loadUrl; the software layer is set after the load
        // call.
        Tracker.loadUrl(webView, url);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return webView;
    }


    /**
     * set image scale type
     *
     * @param imageView imageView
     */
    private void setScaleType(View imageView) {
        // Values 0 to 7 map to the ScaleType constants in this order; any other value leaves the
        // view's scale type unchanged.
        if (imageView instanceof ImageView) {
            ImageView imageView1 = (ImageView) imageView;
            switch (imageScaleType) {
                case 0:
                    imageView1.setScaleType(ImageView.ScaleType.CENTER);
                    break;
                case 1:
                    imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case 2:
                    imageView1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    break;
                case 3:
                    imageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case 4:
                    imageView1.setScaleType(ImageView.ScaleType.FIT_END);
                    break;
                case 5:
                    imageView1.setScaleType(ImageView.ScaleType.FIT_START);
                    break;
                case 6:
                    imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
                    break;
                case 7:
                    imageView1.setScaleType(ImageView.ScaleType.MATRIX);
                    break;
            }
        }
    }

    /**
     * @param listener BannerClickListener
     * @return Banner
     */
    public Banner setListener(BannerClickListener listener) {
        this.listener = listener;
        return this;
    }

    private BannerClickListener listener;


    /**
     * create indicators
     */
    private void createIndicators() {
        indicatorViews.clear();
        circleIndicator.removeAllViews();
        indicatorInside.removeAllViews();
        // One dot per real item, so three items give three dots whatever the number of loop
        // copies. Every dot starts unselected; onPageSelected highlights the current one.
        for (int i = 0; i < itemCount; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
            params.leftMargin = indicatorMargin;
            params.rightMargin = indicatorMargin;
            imageView.setImageResource(unselectedIndicatorRes);
            imageView.setAlpha(indicatorAlpha);
            indicatorViews.add(imageView);
            // Style 5 puts the dots in the inner container and styles 1 and 4 in the outer row.
            // This method is only called for these three styles.
            if (indicatorStyle == 1 || indicatorStyle == 4) {
                circleIndicator.addView(imageView, params);
            } else if (indicatorStyle == 5) {
                indicatorInside.addView(imageView, params);
            }
        }
    }

    /**
     * set adapter for viewpager
     */
    private void applyAdapter() {
        // Old page views are removed before a new adapter over views and items replaces the
        // previous one.
        viewPager.removeAllViews();
        pagerAdapter = new BannerPagerAdapter(context, views, items, listener);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so every page, including each WebView, stays in memory
        // instead of being rebuilt while swiping.
        viewPager.setOffscreenPageLimit(views.size());
        viewPager.setFocusable(true);
        //默认展示第一条真实数据
        viewPager.setCurrentItem(1);
        if (indicatorGravity != -1) {
            circleIndicator.setGravity(indicatorGravity);
        }
        // With one item or none, swiping is turned off.
        if (scrollable && itemCount > 1) {
            viewPager.setScrollable(true);
        } else {
            viewPager.setScrollable(false);
        }
        // autoPlaying lets onWindowFocusChanged pause and resume from now on.
        if (autoPlay) {
            startAutoPlay();
            autoPlaying = true;
        }
        // Any background is removed once the pages are in place.
        if (getBackground() != null) {
            setBackground(null);
        }
    }

    /**
     * Advances one page and reposts itself after delayTime; the chain ends when there is at most
     * one item or autoPlay is off.
     */
    private final Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (itemCount > 1 && autoPlay) {
                realPosition = viewPager.getCurrentItem();
                // For three items (pages 0 to 4): 1 → 2, 2 → 3, 3 → 4, where page 4 is the copy of
                // the first item and the idle handler jumps to 1; 4 → 4 % 4 + 1 = 1.
                realPosition = realPosition % (itemCount + 1) + 1;
                viewPager.setCurrentItem(realPosition);
                handler.postDelayed(autoPlayRunnable, delayTime);
            }
        }
    };

    public BannerDownloadView getDownloadView(int realFloor) {
        // Returns null until applyAdapter has created the adapter.
        if (pagerAdapter == null) {
            return null;
        }
        return pagerAdapter.getDownloadView(realFloor);
    }

    private int pendingIndex = 0;
    /**
     * The current pager page, including the loop offset: page 1 is the first real item, and the
     * ends are copies.
     */
    private int realPosition = 1;

    public int getRealPosition() {
        return realPosition;
    }

    /**
     * start auto play
     */
    public void startAutoPlay() {
        // Removes every pending message on the handler, not just the runnable, and then posts
        // afresh, so each call restarts the full delayTime countdown.
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(autoPlayRunnable);
        handler.postDelayed(autoPlayRunnable, delayTime);
    }

    /**
     * stop auto play
     */
    public void stopAutoPlay() {
        // After this, nothing is posted until startAutoPlay runs again.
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(autoPlayRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger down pauses auto-play, and lifting or cancelling restarts the countdown. The
        // event is always passed on to the children.
        if (autoPlay) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
                startAutoPlay();
            } else if (action == MotionEvent.ACTION_DOWN) {
                stopAutoPlay();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }

        // These jumps are made without animation, so the user only ever sees real pages while
        // looping.
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                // A drag that starts on an end copy is moved onto the matching real page first.
                // For five pages, page 4 → 1 and page 0 → 3.
                if (realPosition == views.size() - 1) {
                    viewPager.setCurrentItem(1, false);
                } else if (realPosition == 0) {
                    viewPager.setCurrentItem(views.size() - 2, false);
                }
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                // A swipe that settles on the trailing copy lands on page 1, which shows the same
                // item.
                if (viewPager.getCurrentItem() == views.size() - 1) {
                    viewPager.setCurrentItem(1, false);
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The page is mapped back to a real index. For three items, page 4 → 3, which equals the
        // dot count and becomes 0, while page 0 → -1 + 3 = 2.
        realPosition = position;
        position = position - 1;
        if (position == indicatorViews.size()) {
            position = 0;
        } else if (position < 0) {
            position += indicatorViews.size();
        }
        if (indicatorStyle == 1 ||
                indicatorStyle == 4 ||
                indicatorStyle == 5) {
            // All dots are reset and only the one at the mapped index is selected.
            for (ImageView indicator : indicatorViews) {
                indicator.setImageResource(unselectedIndicatorRes);
            }
            indicatorViews.get(position).setImageResource(selectedIndicatorRes);
        }

        // External listeners receive the real index, not the pager page.
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
        switch (indicatorStyle) {
            case 1:
                break;
            case 2:
                numIndicator.setText((position + 1) + "/" + itemCount);
                break;
            case 3:
                numIndicatorInside.setText((position + 1) + "/" + itemCount);
                // Styles 3, 4 and 5 read titles by real index, so titles must hold an entry for
                // every real item.
                titleText.setText(titles.get(position));
                break;
            case 4:
                titleText.setText(titles.get(position));
                break;
            case 5:
                titleText.setText(titles.get(position));
                break;
            case 6:
                break;
        }
    }

    /**
     * Optional listener; every page-change callback above is forwarded to it.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * add onPageChangeListener
     *
     * @param listener
     */
    public Banner setPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
        return this;
    }

    private void destroyWebViews() {
        // Only WebView pages need explicit teardown; other page views are left as they are.
        if (views != null && views.size() > 0) {

            for (View view : views) {
                if (view instanceof WebView) {
                    destroyWebView((WebView) view);
                }
            }
        }
    }

    public List<ReceiveContract.ReceivePresenter> getRealItemList() {
        return realItems;
    }

    /**
     * Scripts and clients are detached before destroy() so that the dying WebView no longer calls
     * back into this banner.
     */
    private void destroyWebView(WebView webView) {
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.setVisibility(GONE);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Public so that the owner can stop auto-play and free WebViews; the views list itself stays
     * filled until the next setUpBannerView.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(autoPlayRunnable);
        destroyWebViews();
    }

    private String themeName;

    /**
     * Must be set to true before refresh, because trackItem checks it while the pages are built.
     */
    public Banner setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
        return this;
    }
}
