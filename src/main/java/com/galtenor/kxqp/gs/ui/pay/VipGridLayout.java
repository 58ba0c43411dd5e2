/*
 * Shows VIP membership goods as cards in a grid, either as evenly split columns or, when the
 * scroll layout test is on, as a strip wider than the screen with about 3.2 cards in view.
 * bindGoods inflates one VipCardView per goods bean, fills in its prices, badges and unit-price
 * text, and stores the card and its inner container by list index in two SparseArrays. Card width
 * comes from initView or update, and onLayout then places every child itself from itemWidth and
 * the current gaps. Selection lives in selectedIndex and checkedIndex: bindGoods picks a default
 * card and clicks it in code, and each click moves the check mark and passes the bean to the
 * listener, so the listener should be set before bindGoods.
 */
package com.galtenor.kxqp.gs.ui.pay;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.bean.VipGoodsBean;
import com.galtenor.kxqp.gs.bean.VipGoodsBeanWrapper;
import com.galtenor.kxqp.gs.diamond.DiamondManager;
import com.galtenor.kxqp.gs.diamond.format.DiamondPriceFormatter;
import com.galtenor.kxqp.gs.ui.MyVoucher.filter.VoucherFilter;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.vip.VipGoodsUtils;

import java.util.List;

/**
 * 网格布局，适配会员卡
 */
public class VipGridLayout extends GridLayout {

    private Context context;
    private String priceTemplate;
    private int itemWidth;
    private LinearLayout.LayoutParams itemLayoutParams;
    /**
     * Gap in dp before, between and after the columns; onLayout converts it to pixels on each
     * pass.
     */
    private int horizontalGapDp = 12;
    /**
     * Row spacing in dp. bindGoods lowers it to 12 for restyled cards and setUseSmallLayout lowers
     * it to 10. onLayout reads the current value, while itemLayoutParams.topMargin keeps the value
     * from the last initView or update.
     */
    private int verticalMarginDp = 16;
    private int selectedIndex = 0;// 当前默认选中的要展示标红状态的位置
    private int checkedIndex = 0; // 当前点击选中的需要标红的位置
    private ChangeButtonContentListener changeButtonListener;//改变金额文本内容
    private float aspectRatio = 1.2307693F;
    /**
     * Keyed by list position; the click handler and clearChecked look up checkedIndex here.
     */
    private SparseArray<VipCardView> cardViews; // 卡片
    /**
     * Holds each card's ll_item_container under the same key as the card, so the inner container's
     * checked state can follow the card's.
     */
    private SparseArray<VipCardView> containerViews; // 外层容器
    private boolean useSmallLayout = false;

    public VipGridLayout(Context context) {
        super(context);
        initView(context);
    }

    public VipGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VipGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs after the super constructor, so getColumnCount already reflects any column count set
     * through XML attributes.
     */
    private void initView(Context context) {
        this.context = context;
        priceTemplate = context.getString(R.string.vip_total_price);
        if (DiamondManager.getInstance().isDiamondMode()) {
            priceTemplate = this.context.getString(R.string.vip_total_price_dx1);
        }
        cardViews = new SparseArray<>();
        containerViews = new SparseArray<>();
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int columnCount = getColumnCount();
        int totalHorizontalGap = horizontalGapDp * (columnCount + 1);
        // Example at 3 px per dp on a 1080 px screen with 3 columns: the gap is 12 × 4 = 48 dp =
        // 144 px. Scroll mode gives (1080 − 144) / 3.2 = 292 px; otherwise it is 936 / 3 = 312 px.
        if (AbTestConfig.isScrollLayout()) {
            itemWidth = (int) ((screenWidth - DensityUtil.dip2px(this.context, totalHorizontalGap)) / 3.2F);
        } else {
            itemWidth = (screenWidth - DensityUtil.dip2px(this.context, totalHorizontalGap)) / columnCount;
        }
        // One LayoutParams object is built here and shared by every card that bindGoods adds.
        itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        itemLayoutParams.topMargin = DensityUtil.dip2px(this.context, verticalMarginDp);
    }

    /**
     * Repeats initView's width calculation without touching the price template. Cards already
     * added keep the old LayoutParams object, so their size follows only on the next bindGoods,
     * but onLayout uses the new itemWidth at once.
     */
    public void update() {
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int columnCount = getColumnCount();
        int totalHorizontalGap = horizontalGapDp * (columnCount + 1);
        if (AbTestConfig.isScrollLayout()) {
            itemWidth = (int) ((screenWidth - DensityUtil.dip2px(context, totalHorizontalGap)) / 3.2F);
        } else {
            itemWidth = (screenWidth - DensityUtil.dip2px(context, totalHorizontalGap)) / columnCount;
        }

        itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        itemLayoutParams.topMargin = DensityUtil.dip2px(context, verticalMarginDp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is measured AT_MOST with a very large size, so the grid grows as tall as its rows
        // need whatever the parent allows. Shifting right by 2 keeps the value inside the
        // MeasureSpec size bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        int measuredWidth = 0;
        // In scroll mode the width covers every column plus gaps. For example, 5 columns at 3 px
        // per dp give a 270 px card, so 270 × 5 + 36 × 6 = 1566 px, wider than a 1080 px screen,
        // which the parent can scroll.
        if (AbTestConfig.isScrollLayout()) {
            measuredWidth = itemWidth * getColumnCount() + DensityUtil.dip2px(context, horizontalGapDp) * (getColumnCount() + 1);
            setMeasuredDimension(measuredWidth, getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout still runs, but every child is placed again below, so GridLayout's own
        // cell positions do not survive.
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();
        int columnCount = getColumnCount();
        int horizontalGap = DensityUtil.dip2px(context, horizontalGapDp);
        int verticalGap = DensityUtil.dip2px(context, verticalMarginDp);
        for (int i = 0; i < childCount; i++) {
            // The parameter l becomes a running cursor: after each child it holds that child's
            // left edge plus the gap, and the next child in the row starts itemWidth past it.
            int col = l;
            int row = i / columnCount;
            View child = getChildAt(i);
            // With a 36 px gap and 312 px cards, one row's children land at 36–348, 384–696 and
            // 732–1044.
            if (i % columnCount == 0) {
                /*行头对其*/
                col = horizontalGap;
            } else {
                col += itemWidth;
            }
            // Rows are stacked by each child's own height plus the vertical gap, with row 0 at top
            // 0, so cards in different rows should share a height for the rows to line up.
            int top = row * (child.getHeight() + verticalGap);
            child.layout(col, top, col + itemWidth, top + child.getHeight());
            l = col + horizontalGap;
        }
    }

    /**
     * Rebuilds all cards from the wrapper's list. A voucherFilter that applies picks the card with
     * the highest price, and defaultGoodsId picks a card for the other goods. That card is then
     * clicked in code.
     */
    public void bindGoods(VipGoodsBeanWrapper beanWrapper, VoucherFilter voucherFilter, String defaultGoodsId, int boostStatus) {
        // A boost status other than 0 or 1, or a requested goods id, clears the default of
        // selecting the first card. Only a match in the loop then selects anything.
        if ((boostStatus != 0 && boostStatus != 1) || !StringUtils.isEmpty(defaultGoodsId)) {
            selectedIndex = -1;
        }

        // A null wrapper or list returns before removeAllViews, so the cards already shown stay.
        if (beanWrapper == null || beanWrapper.list == null) {
            return;
        } else {
            // checkedIndex takes the previous or cleared selection, so the click made after the
            // loop unchecks it through the maps.
            checkedIndex = selectedIndex;
        }
        // The two SparseArrays are not cleared here; the loop overwrites keys 0 to size − 1.
        removeAllViews();
        double tempPrice = 0;
        List<VipGoodsBean> vipGoodsBeans = beanWrapper.list;
        boolean isSpecialShow = VipGoodsUtils.isSpecialShow(vipGoodsBeans);
        boolean priceVoucherShow = SharedPrefsHelper.getInstance(context, "sp_total_info").getBoolean("sp_key_limit_show_price_or_not", false);
        for (int x = 0; x < vipGoodsBeans.size(); x++) {
            VipGoodsBean vipGoodsBean = vipGoodsBeans.get(x);
            // useSmallLayout must be set before this call to take effect.
            int resId = useSmallLayout ? R.layout.vip_set_meal_card_v2 : R.layout.vip_set_meal_card;
            VipCardView card = (VipCardView) LayoutInflater.from(context).inflate(resId, null, false);
            TextView title = (TextView) card.findViewById(R.id.title);
            title.setText(vipGoodsBean.title);
            TextView total_price = (TextView) card.findViewById(R.id.total_price);
            // The price goes into priceTemplate, which initView chose to match the diamond mode
            // checked here.
            if (!DiamondManager.getInstance().isDiamondMode()) {
                total_price.setText(StringUtils.format(priceTemplate, new String[]{StringUtils.formatPrice(String.valueOf(vipGoodsBean.getPrice()))}));
            } else {
                total_price.setText(StringUtils.format(priceTemplate, new String[]{DiamondPriceFormatter.formatPrice(vipGoodsBean.getPrice()).toString()}));
            }
            TextView price_unit = (TextView) card.findViewById(R.id.price_unit);
            TextView unit_price = (TextView) card.findViewById(R.id.unit_price);
            TextView date = (TextView) card.findViewById(R.id.date);

            if (AbTestConfig.isShowSuperValue(context) && x == 0) {
                ImageView iv_super_value = (ImageView) card.findViewById(R.id.iv_super_value);
                iv_super_value.setVisibility(VISIBLE);
            }

            VipCardView vp_card = (VipCardView) card.findViewById(R.id.vp_card);
            // Under either price-up test, when the stored flag is on, the background moves from
            // vp_card to the inner container, which is inset 5 dp from the top. Price-up goods get
            // a corner image in place of the super-value badge.
            if ((AbTestConfig.isLimitTimePriceUp(context) || AbTestConfig.isNewUserPriceUp(context)) && priceVoucherShow) {
                verticalMarginDp = 12;
                requestLayout();
                vp_card.setBackground(null);
                VipCardView ll_item_container = card.findViewById(R.id.ll_item_container);
                containerViews.put(x, ll_item_container);
                FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(-1, -1);
                cardParams.topMargin = DensityUtil.dip2px(context, 5f);
                ll_item_container.setBackground(getResources().getDrawable(R.drawable.vip_set_meal_card_bg));
                ll_item_container.setLayoutParams(cardParams);
                if (VipGoodsUtils.isPriceUp(vipGoodsBean)) {
                    ImageView iv_super_value = (ImageView) card.findViewById(R.id.iv_super_value);
                    iv_super_value.setVisibility(GONE);
                    FrameLayout frameLayout = card.findViewById(R.id.fl_container);
                    ImageView iv = new ImageView(context);
                    if (AbTestConfig.isLimitTimePriceUp(context)) {
                        iv.setBackgroundResource(R.drawable.limit_time_price_up);
                    } else if (AbTestConfig.isNewUserPriceUp(context)) {
                        iv.setBackgroundResource(R.drawable.new_user_price_up);
                    }
                    frameLayout.addView(iv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
                }
            }
            // Every card's inner container is registered whatever the branches above did, so the
            // click handler can always find it.
            VipCardView ll_item_container = card.findViewById(R.id.ll_item_container);
            containerViews.put(x, ll_item_container);
            // Same restyle as the price-up branch. A non-empty corner_mark becomes a small text
            // badge at the right, on the vip_price_bg shape for vip_type 100 and the green shape
            // for any other type.
            if (isSpecialShow) {
                verticalMarginDp = 12;
                requestLayout();
                vp_card.setBackground(null);
                FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(-1, -1);
                cardParams.topMargin = DensityUtil.dip2px(context, 5f);
                ll_item_container.setBackground(getResources().getDrawable(R.drawable.vip_set_meal_card_bg));
                ll_item_container.setLayoutParams(cardParams);
                if (!StringUtils.isEmpty(vipGoodsBean.corner_mark)) {
                    TextView textView = new TextView(context);
                    ImageView iv_super_value = (ImageView) card.findViewById(R.id.iv_super_value);
                    iv_super_value.setVisibility(GONE);
                    FrameLayout frameLayout = card.findViewById(R.id.fl_container);
                    if (vipGoodsBean.vip_type == 100) {
                        textView.setBackgroundResource(R.drawable.vip_price_bg);
                    } else {
                        textView.setBackgroundResource(R.drawable.green_price);
                    }
                    textView.setTextColor(context.getResources().getColor(R.color.white));
                    textView.setGravity(Gravity.CENTER);
                    textView.setText(vipGoodsBean.corner_mark);
                    textView.setTextSize(10);
                    textView.setPadding(3, 0, 3, 0);
                    frameLayout.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
                }
            }
            TextView actualPayTxt = card.findViewById(R.id.tv_original_price);
            actualPayTxt.setVisibility(View.VISIBLE);
            // In scroll mode with an internal_desc, the line gets two rows. Type 10 shows the
            // struck-through original price, or hides it; any other type shows the description.
            if (AbTestConfig.isScrollLayout() && !TextUtils.isEmpty(vipGoodsBean.internal_desc)) {
                actualPayTxt.setLines(2);
                if (vipGoodsBean.vip_type == 10) {
                    if (VipGoodsUtils.shouldHideOriginalPrice(vipGoodsBean)) {
                        actualPayTxt.setVisibility(View.INVISIBLE);
                    } else {
                        actualPayTxt.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        if (DiamondManager.getInstance().isDiamondMode()) {
                            actualPayTxt.setText(DiamondPriceFormatter.formatPrice(vipGoodsBean.getOriginal()));
                        } else {
                            actualPayTxt.setText(String.format(context.getString(R.string.rmb_sign), vipGoodsBean.getOriginal()));
                        }
                    }
                } else {
                    actualPayTxt.setText(vipGoodsBean.internal_desc);
                }
            } else if (VipGoodsUtils.shouldHideOriginalPrice(vipGoodsBean)) {
                // INVISIBLE rather than GONE keeps the line's space, so cards keep the same
                // height.
                actualPayTxt.setVisibility(View.INVISIBLE);
            } else {
                actualPayTxt.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                if (DiamondManager.getInstance().isDiamondMode()) {
                    actualPayTxt.setText(DiamondPriceFormatter.formatPrice(vipGoodsBean.getOriginal()));
                } else {
                    actualPayTxt.setText(String.format(context.getString(R.string.rmb_sign), vipGoodsBean.getOriginal()));
                }
            }

            if (AbTestConfig.isBlackGoldStyle(getContext())) {
                card.setBackground(
                        getResources().getDrawable(
                                R.drawable.vip_set_meal_card_bg_black_gold
                        )
                );
                price_unit.setTextColor(getResources().getColor(R.color.c1_gold));
                unit_price.setTextColor(getResources().getColor(R.color.c1_gold));
                date.setTextColor(getResources().getColor(R.color.c1_gold));
            }
            // Unit price shows only when both the unit flag and unit price are present; for
            // example, unit_flag "month" gives the suffix "/month". Otherwise the symbol slot
            // shows "***" and the other two are emptied.
            if (!TextUtils.isEmpty(vipGoodsBean.unit_flag) && !TextUtils.isEmpty(vipGoodsBean.getUnit_price())) {
                if (!DiamondManager.getInstance().isDiamondMode()) {
                    price_unit.setText("¥");
                    unit_price.setText(vipGoodsBean.getUnit_price());
                } else {
                    price_unit.setText("");
                    unit_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    unit_price.setText(DiamondPriceFormatter.formatUnitPrice(vipGoodsBean.getUnit_price(), true));
                }
                date.setText(String.format("/%s", vipGoodsBean.unit_flag));
            } else {
                price_unit.setText("***");
                date.setText("");
                unit_price.setText("");
            }

            // Every card shares the same itemLayoutParams.
            addView(card, itemLayoutParams);
            card.setTag(x);
            // The position tag is read back by the click handler; the bean stored under key
            // 33554432 is read back after the loop.
            card.setTag(33554432, vipGoodsBean);
            cardViews.put(x, card);
            card.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // The previous card and container are looked up before checkedIndex moves, so
                    // the old selection can be unchecked.
                    VipCardView lastCard = cardViews.get(checkedIndex);
                    VipCardView lastContainer = containerViews.get(checkedIndex);
                    if (lastCard != null) lastCard.setChecked(false);
                    card.setChecked(true);
                    // The new index comes from the view's position tag, which matches the key used
                    // in both maps.
                    checkedIndex = (int) v.getTag();
                    if (changeButtonListener != null) {
                        changeButtonListener.onGoodsSelected(vipGoodsBean);
                    }
                    // The container's checked state is set here under the price-up tests and again
                    // just below for every card, so all paths end with only the clicked card's
                    // container checked.
                    if (AbTestConfig.isLimitTimePriceUp(context) || AbTestConfig.isNewUserPriceUp(context)) {
                        if (lastContainer != null) lastContainer.setChecked(false);
                        VipCardView container = containerViews.get(checkedIndex);
                        if (container != null) container.setChecked(true);
                    }
                    if (lastContainer != null) lastContainer.setChecked(false);
                    VipCardView container = containerViews.get(checkedIndex);
                    if (container != null) container.setChecked(true);
                }
            });

            // Among goods the filter accepts, the highest parseable price wins. Ties keep the
            // earlier card because the comparison is strict: prices "30", "68", "68" select index
            // 1. A price that does not parse is logged and skipped.
            if (voucherFilter != null && voucherFilter.isApplicable(vipGoodsBean)) {
                String price = vipGoodsBean.getPrice();
                try {
                    Double temp = Double.valueOf(price);
                    if (tempPrice < temp) {
                        tempPrice = temp;
                        selectedIndex = x;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Goods the filter rejects, or every goods when there is no filter, are matched by
                // id instead. A later match overwrites an earlier selection.
                if (!StringUtils.isEmpty(defaultGoodsId) && defaultGoodsId.equals(vipGoodsBean.id)) {
                    selectedIndex = x;
                }
            }
        }
        // Index −1, or any key with no card, finds nothing, and then no card is selected.
        VipCardView vipCardView = cardViews.get(selectedIndex);
        if (vipCardView != null) {
            vipCardView.setChecked(true);
            VipGoodsBean vipGoodsBean = (VipGoodsBean) vipCardView.getTag(33554432);
            // defaultSelected is true only while performClick runs, so the listener can tell this
            // selection in code from a user tap.
            if (vipGoodsBean != null) {
                vipGoodsBean.defaultSelected = true;
            }
            vipCardView.performClick();
            if (vipGoodsBean != null) {
                vipGoodsBean.defaultSelected = false;
            }
        }
    }

    /**
     * Unchecks the card and container at checkedIndex but leaves the index, so the next click
     * unchecks the same card again without effect.
     */
    public void clearChecked() {
        VipCardView lastCard = cardViews.get(checkedIndex);
        if (lastCard != null) lastCard.setChecked(false);

        VipCardView lastContainer = containerViews.get(checkedIndex);
        if (lastContainer != null) lastContainer.setChecked(false);
    }

    public interface ChangeButtonContentListener {
        void onGoodsSelected(VipGoodsBean vipGoodsBean);
    }

    public void setChangeButtonContentListener(ChangeButtonContentListener listener) {
        this.changeButtonListener = listener;
    }

    /**
     * Choosing the small layout also sets the row spacing to 10 dp; passing false changes only the
     * layout choice. The new margin reaches itemLayoutParams only after update().
     */
    public void setUseSmallLayout(boolean useSmallLayout) {
        this.useSmallLayout = useSmallLayout;
        if(useSmallLayout){
            verticalMarginDp = 10;
        }
    }
}
