package com.galtenor.game.collection.widgets.zmbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.game.collection.widgets.zmbanner.transformer.PageTransformer;
import com.galtenor.kxqp.gs.image.BannerImageLoader;
import com.galtenor.kxqp.gs.view.zmbanner.BannerClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture banner of the collection store: a pager that turns on by itself every few seconds, with
 * a row of dots for its pages. Configure with the setters, then start().
 */
public class CollectionBanner extends FrameLayout {
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<BannerModel.BannerItem> items = new ArrayList<>();
    private PagerAdapter adapter;
    private Class<? extends ViewPager.PageTransformer> transformerClass;
    private ViewPager.PageTransformer pageTransformer;
    private float scale;
    private int autoPlayInterval = 3;
    private int autoPlayDuration;
    private int indicatorMargin;
    private int indicatorWidth;
    private int indicatorHeight;
    private int indicatorSpacing;
    private int indicatorSelectedRes;
    private int indicatorUnselectedRes;
    private boolean playing = false;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            handler.postDelayed(this, autoPlayInterval * 1000L);
        }
    };

    public CollectionBanner(Context context) {
        super(context);
    }

    public CollectionBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the pager and the dot row; call once before anything else.
     */
    public void init(Context context) {
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER);
        addView(indicatorLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    public LinearLayout getIndicatorLayout() {
        return indicatorLayout;
    }

    public List<BannerModel.BannerItem> getRealItemList() {
        return items;
    }

    public CollectionBanner setData(List<BannerModel.BannerItem> items) {
        this.items = items == null ? new ArrayList<BannerModel.BannerItem>() : items;
        return this;
    }

    public CollectionBanner setIndicatorMargin(int margin) {
        this.indicatorMargin = margin;
        return this;
    }

    /**
     * Seconds between two page turns.
     */
    public CollectionBanner setAutoPlayInterval(int seconds) {
        this.autoPlayInterval = Math.max(1, seconds);
        return this;
    }

    /**
     * Seconds the banner waits after the user let go before it turns on by itself again.
     */
    public CollectionBanner setAutoPlayDuration(int seconds) {
        this.autoPlayDuration = seconds;
        return this;
    }

    public CollectionBanner setTransformer(Class<? extends ViewPager.PageTransformer> transformerClass) {
        this.transformerClass = transformerClass;
        return this;
    }

    public CollectionBanner setPageTransformer(ViewPager.PageTransformer pageTransformer) {
        this.pageTransformer = pageTransformer;
        return this;
    }

    public CollectionBanner setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public CollectionBanner setIndicatorSelectedRes(int res) {
        this.indicatorSelectedRes = res;
        return this;
    }

    public CollectionBanner setIndicatorUnselectedRes(int res) {
        this.indicatorUnselectedRes = res;
        return this;
    }

    public CollectionBanner setIndicatorWidth(int width) {
        this.indicatorWidth = width;
        return this;
    }

    public CollectionBanner setIndicatorHeight(int height) {
        this.indicatorHeight = height;
        return this;
    }

    public CollectionBanner setIndicatorSpacing(int spacing) {
        this.indicatorSpacing = spacing;
        return this;
    }

    public CollectionBanner setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    /**
     * Shows the pages and the dots and starts turning; the page transformer given wins over the
     * transformer class.
     */
    public void start() {
        ViewPager.PageTransformer transformer = pageTransformer;
        if (transformer == null && transformerClass != null) {
            try {
                transformer = transformerClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (transformer instanceof PageTransformer) {
            ((PageTransformer) transformer).setScale(scale);
        }
        viewPager.setPageTransformer(false, transformer);
        viewPager.setAdapter(adapter);
        buildIndicator();
        updateIndicator(viewPager.getCurrentItem());
        startAutoPlay(autoPlayInterval);
    }

    /**
     * Back to the first page, turning on from there.
     */
    public void reset() {
        if (adapter != null && adapter.getCount() > 0) {
            viewPager.setCurrentItem(0, false);
        }
        startAutoPlay(autoPlayInterval);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopAutoPlay();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && adapter != null) {
            startAutoPlay(Math.max(autoPlayInterval, autoPlayDuration));
        }
        return super.dispatchTouchEvent(ev);
    }

    private BannerClickListener bannerClickListener;

    public CollectionBanner setOnBannerClickListener(BannerClickListener listener) {
        this.bannerClickListener = listener;
        return this;
    }

    public CollectionBanner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
        return this;
    }

    public List<BannerModel.BannerItem> getItemList() {
        return items;
    }

    /**
     * Pages of the items' pictures, loaded by the given loader; a page click goes to the banner
     * click listener with the page's index.
     */
    public CollectionBanner setImageLoader(final BannerImageLoader imageLoader) {
        this.adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setContentDescription(items.get(position).name);
                imageLoader.displayImage(getContext(), items.get(position).imgUrl, imageView);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bannerClickListener != null) {
                            bannerClickListener.onBannerClick(position);
                        }
                    }
                });
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        return this;
    }

    /** Turns on by itself again from the page shown. */
    public void resumePlay() {
        startAutoPlay(autoPlayInterval);
    }

    /** Stops turning. */
    public void release() {
        stopAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoPlay();
    }

    private void startAutoPlay(int delaySeconds) {
        stopAutoPlay();
        playing = true;
        handler.postDelayed(autoPlay, delaySeconds * 1000L);
    }

    private void stopAutoPlay() {
        if (playing) {
            handler.removeCallbacks(autoPlay);
            playing = false;
        }
    }

    private void buildIndicator() {
        indicatorLayout.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        params.bottomMargin = indicatorMargin;
        indicatorLayout.setLayoutParams(params);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
            dotParams.leftMargin = i == 0 ? 0 : indicatorSpacing;
            indicatorLayout.addView(dot, dotParams);
        }
        indicatorLayout.setVisibility(count > 1 ? VISIBLE : GONE);
    }

    private void updateIndicator(int position) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            int res = i == position ? indicatorSelectedRes : indicatorUnselectedRes;
            if (res != 0) {
                indicatorLayout.getChildAt(i).setBackgroundResource(res);
            }
        }
    }
}
