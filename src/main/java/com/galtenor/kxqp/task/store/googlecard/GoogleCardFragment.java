/*
 * Shows the available cards, opens the user's cards or a notice page, and starts an order and then
 * payment for the chosen card. onViewCreated finds each clickable view by name, gives it a numeric
 * tag and routes its clicks to singleClick, which switches on that tag. Card lists reach the
 * fragment through onReginsLoaded. updateCards creates the CardManager once, gives it the list and
 * posts a message, and the handler then either binds the manager to the root view or shows the
 * empty view. onPayInfoReady reads the ordered card and pay method from that same manager, so a
 * list must have been loaded first.
 */
package com.galtenor.kxqp.task.store.googlecard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.data.PayClient;
import com.galtenor.kxqp.gs.ui.googlecard.CardAttentionActivity;
import com.galtenor.kxqp.gs.ui.googlecard.CardManager;
import com.galtenor.kxqp.gs.ui.googlecard.CardPresenter;
import com.galtenor.kxqp.gs.ui.googlecard.GoogleCardContract;
import com.galtenor.kxqp.gs.ui.googlecard.MyCardActivity;
import com.galtenor.kxqp.gs.ui.googlecard.bean.CardBean;
import com.galtenor.kxqp.gs.ui.googlecard.bean.CardReginBean;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.BitmapUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.galtenor.kxqp.task.store.StoreAuthUtils;
import com.android.app.util.resource.ViewUtils;

import java.util.HashMap;
import java.util.List;

/** 展示google点卡
 */
public class GoogleCardFragment extends BaseLazyFragment implements GoogleCardContract.CardView {
    protected PayClient paymentLauncher = null;
    private View rootView;
    private View noResultView;
    private CardManager cardManager;

    /**
     * Only messages with what 0 are handled. arg1 0 means cardManager already holds a non-empty
     * list, so it is bound and refreshed. Any other arg1 means the list was null or empty, and the
     * no-result view is shown instead.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (msg.arg1 == 0) {
                    if (cardManager != null) {
                        cardManager.bindView(rootView, getActivity());
                        cardManager.refresh();
                        Log.d(GoogleCardFragment.TAG, "handleMessage cardManager: " + cardManager);
                    }
                } else {
                    noResultView.setVisibility(View.VISIBLE);
                }
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "store_google_card");
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    protected void onLazyLoad() {

    }

    @Override
    protected void setupView() {
    }

    /**
     * Every view that reaches this method must carry a numeric tag, because Integer.valueOf throws
     * on a null tag or non-numeric text. Tags 1 to 5 come from onViewCreated. The back view's tag
     * 0 matches no case, so only super.singleClick acts on it.
     */
    @Override
    public void singleClick(View v) {
        super.singleClick(v);
        int tag = Integer.valueOf(v.getTag().toString());
        switch (tag) {
            case 1:
                Intent intentMyCard = new Intent();
                intentMyCard.setClass(context, MyCardActivity.class);
                startActivity(intentMyCard);
                break;
            case 2:
                Intent intentAttention = new Intent();
                intentAttention.setClass(context, CardAttentionActivity.class);
                startActivity(intentAttention);
                break;
            // An order needs both StoreAuthUtils.canPay and a card chosen in cardManager. The map
            // sends the card id as "cid" and the chosen count as "num", and nothing happens when
            // either check fails.
            case 3:
                if (StoreAuthUtils.canPay(getActivity())) {
                    CardBean bean = cardManager == null ? null : cardManager.getOrderedCard();
                    if (bean != null) {
                        HashMap<String, String> order = new HashMap<String, String>();
                        order.put("cid", String.valueOf(bean.getCid()));
                        order.put("num", String.valueOf(bean.getOrderNum()));
                        ((CardPresenter) presenter).createOrder(order);
                    }
                }
                break;
            // The empty view is hidden before the reload, so a new empty result shows it again
            // through the handler.
            case 4:
                noResultView.setVisibility(View.GONE);
                ((CardPresenter) presenter).initData();
                break;
            case 5: {
                Intent intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("title", ResourceUtil2.getString(getActivity(), "google_card_regin_setting"));
                intent.putExtra("src", 2);
                context.startActivity(intent);
            }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is kept because the handler later binds cardManager to it.
        rootView = view;
        paymentLauncher = new PayClient(context);
        ViewFinder finder = ViewFinder.getInstance(context);
        // The notice icon is decoded and scaled to the watch_card_regin dimension. If decoding or
        // scaling gives null, the ImageView keeps the layout's image.
        ImageView ivNotice = ViewUtils.findView("notice", view);
        if (ivNotice != null) {
            int icon = ResourceUtil2.getDrawableId(context, "ic_flow_rule");
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon);
            if (bitmap != null) {
                Bitmap dst = BitmapUtil.scale(bitmap, ResourceUtil2.getDimension(context, "watch_card_regin"));
                if (dst != null) {
                    ivNotice.setImageBitmap(dst);
                }
            }
        }
        View myCard = finder.findViewByNameAndSetTag(rootView, "mycard", 1);
        if (myCard != null) {
            myCard.setOnClickListener(this);
        }
        View back = finder.findViewByNameAndSetTag(rootView, "back", 0);
        if (back != null) {
            back.setOnClickListener(this);
        }
        View notice = finder.findViewByNameAndSetTag(rootView, "notice_btn", 2);
        if (notice != null) {
            notice.setOnClickListener(this);
        }
        View payNow = finder.findViewByNameAndSetTag(rootView, "pay_now", 3);
        if (payNow != null) {
            payNow.setOnClickListener(this);
        }
        // The field is set as well because the handler and the retry case toggle its visibility.
        // Its tag 4 makes a tap on it retry.
        View noResultView = finder.findViewByNameAndSetTag(rootView, "no_result", 4);
        this.noResultView = noResultView;
        if (noResultView != null) {
            this.noResultView.setOnClickListener(this);
        }

        View tvInto = finder.findViewByNameAndSetTag(rootView, "brief_introduction", 5);
        if (tvInto != null) {
            tvInto.setOnClickListener(this);
        }

    }

    public CardPresenter newPresenter() {
        return new CardPresenter(getActivity(), this);
    }

    @Override
    public void onReginsLoaded(List<CardReginBean> regins) {
        updateCards(regins);
    }

    @Override
    public void onPayInfoReady(List<CardReginBean> regins) {
        // cardManager is used without a null check, so this must only run after updateCards has
        // created it.
        CardBean bean = cardManager.getOrderedCard();
        int payMethod = cardManager.getPayMethod();
        // Pay method 1 and 2 map to two fixed labels and any other value maps to a third; the
        // label is used only in the log line.
        String destMethod = payMethod == 1 ? "支付寶" : payMethod == 2 ? "微信支付" : "未知";
        Log.d(TAG, "singleClick payMethod: " + destMethod + " orderedCard: " + bean);
        // Payment starts only for a card with a positive id, a positive count and a total that is
        // not at or below zero. A statistics action is uploaded before the pay call.
        if (bean != null && bean.getCid() > 0 && bean.getOrderNum() > 0
                && !(bean.getTotalMoney() <= 0.0)) {
            StatisticsGS.getInstance().uploadUserAction(getActivity(), 134, 6, 1);
            paymentLauncher.pay(bean, payMethod);
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    private void updateCards(List<CardReginBean> data) {
        if (cardManager == null) {
            cardManager = new CardManager();
        }
        // Pending 0 messages are dropped first, so when lists arrive quickly only the latest one
        // is applied. For example, an empty list sets arg1 to 1 and shows the empty view, and
        // cardManager keeps its earlier data because setData is skipped.
        handler.removeMessages(0);
        Message message = handler.obtainMessage(0);
        if (data != null && data.size() > 0) {
            cardManager.setData(data);
            message.arg1 = 0;
        } else {
            message.arg1 = 1;
        }
        handler.sendMessage(message);
    }

}
