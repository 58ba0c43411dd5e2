package com.galtenor.kxqp.gs.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip for a ViewPager: one tab per title, with an optional smaller subtitle under it, and a
 * bar of the set width and height under the current tab. A tap on a tab shows its page.
 */
public class RankingDetailIndicator extends LinearLayout {
    private static final int SELECTED_COLOR = Color.parseColor("#333333");
    private static final int NORMAL_COLOR = Color.parseColor("#999999");

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorWidth;
    private int indicatorHeight;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int current;
    private float offset;

    public RankingDetailIndicator(Context context) {
        this(context, null);
    }

    public RankingDetailIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        barPaint.setColor(Color.parseColor("#FF8015"));
    }

    public void setIndicatorWidth(int width) {
        this.indicatorWidth = width;
    }

    public void setIndicatorHeight(int height) {
        this.indicatorHeight = height;
    }

    public void setTitles(String[] titles, float titleSize) {
        setTitles(titles, null, titleSize, 0);
    }

    /** Builds the tabs; a null or empty subtitle shows the title alone. */
    public void setTitles(String[] titles, String[] subTitles, float titleSize, float subTitleSize) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            TextView title = new TextView(getContext());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
            title.setText(titles[i]);
            tab.addView(title);
            String sub = subTitles != null && i < subTitles.length ? subTitles[i] : null;
            if (!TextUtils.isEmpty(sub)) {
                TextView subTitle = new TextView(getContext());
                subTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTitleSize);
                subTitle.setText(sub);
                tab.addView(subTitle);
            }
            tab.setOnClickListener(v -> {
                if (viewPager != null) {
                    viewPager.setCurrentItem(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabColors();
    }

    public void setViewPager(ViewPager pager, int position) {
        this.viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                current = pos;
                offset = positionOffset;
                invalidate();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(pos, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int pos) {
                current = pos;
                offset = 0;
                updateTabColors();
                invalidate();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(pos);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        pager.setCurrentItem(position);
        current = position;
        updateTabColors();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    private void updateTabColors() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            if (tab instanceof LinearLayout) {
                LinearLayout group = (LinearLayout) tab;
                for (int j = 0; j < group.getChildCount(); j++) {
                    View child = group.getChildAt(j);
                    if (child instanceof TextView) {
                        ((TextView) child).setTextColor(i == current ? SELECTED_COLOR : NORMAL_COLOR);
                    }
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getChildCount();
        if (count == 0 || indicatorHeight <= 0) {
            return;
        }
        float tabWidth = getWidth() / (float) count;
        float barWidth = indicatorWidth > 0 ? Math.min(indicatorWidth, tabWidth) : tabWidth;
        float left = tabWidth * (current + offset) + (tabWidth - barWidth) / 2;
        canvas.drawRect(left, getHeight() - indicatorHeight, left + barWidth, getHeight(), barPaint);
    }
}
