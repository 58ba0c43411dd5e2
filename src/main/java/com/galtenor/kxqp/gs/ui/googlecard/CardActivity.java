/*
 * Screen for choosing and paying for cards by region. Region lists from the presenter arrive in
 * onReginsLoaded, which stores them in a CardManager and posts message 0 to the handler; the
 * handler then binds the manager to the layout, or shows a retry view when the list is empty. Each
 * clickable view gets an integer tag in initId, and singleClick switches on it. Paying goes
 * through exchangeCard when the store check is on, or through createOrder otherwise, and
 * onPayInfoReady validates the ordered card before handing it to mPayPresenter.
 */
package com.galtenor.kxqp.gs.ui.googlecard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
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

public class CardActivity extends GSBaseActivity implements GoogleCardContract.CardView{
    private View rootView;
    private View noResultView;
    private CardManager cardManager;
    /**
     * Handles only message 0, on the thread that created the activity, whichever thread called
     * refreshReginList. arg1 0 means CardManager already holds the new regions, so it is bound to
     * rootView and refreshed; arg1 1 shows the no-result view, which is itself a tap target that
     * reloads data.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    if (msg.arg1 == 0) { //有谷歌卡数据
                        if (cardManager != null) {
                            cardManager.bindView(rootView, CardActivity.this);
                            cardManager.refresh();
                            Log.d("CardActivity", "handleMessage cardManager: " + cardManager);
                        }
                    } else { //没有谷歌卡数据
                        noResultView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
    };

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }


    @Override
    protected View getLayout() {
        rootView = ResourceUtil2.inflateLayout(mContext, "activity_card");
        return rootView;
    }

    @Override
    protected void initId() {
        // Reports how the screen was opened before any views are wired; reportEntrySource maps the
        // src extra to an action code.
        reportEntrySource();
        ViewFinder vf = ViewFinder.getInstance(mContext);

        //加载图标
        ImageView iconNotice = findViewById(ResourceUtil2.getId(mContext, "notice"));
        if(iconNotice != null){
            // The notice icon is decoded from a drawable and cropped to the watch_card_regin
            // dimension; if any step yields null, the ImageView keeps whatever image the layout
            // gave it.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceUtil2.getDrawableId(mContext, "ic_flow_rule"));
            if (bitmap != null) {
                int size = ResourceUtil2.getDimen(mContext, "watch_card_regin");
                Bitmap crop = BitmapUtil.cropBitmap(bitmap, size);
                if (crop != null) {
                    iconNotice.setImageBitmap(crop);
                }
            }
        }

        //顶部菜单
        View clickView = vf.findViewByNameAndSetTag(rootView, "mycard", 1);
        if (clickView != null) {
            clickView.setOnClickListener(this);
        }
        View ivBack = vf.findViewByNameAndSetTag(rootView, "back", 0);
        if(ivBack != null){
            ivBack.setOnClickListener(this);
        }
        View ivNotice = vf.findViewByNameAndSetTag(rootView, "notice_btn", 2);
        if(ivNotice != null){
            ivNotice.setOnClickListener(this);
        }

        //底部按钮
        View tvPayNow = vf.findViewByNameAndSetTag(rootView, "pay_now", 3);
        if(tvPayNow != null){
            tvPayNow.setOnClickListener(this);
        }
        noResultView = vf.findViewByNameAndSetTag(rootView, "no_result", 4);
        if(noResultView != null){
            noResultView.setOnClickListener(this);
        }

        //介绍区域
        View layoutBriefIntro = vf.findViewByNameAndSetTag(rootView, "brief_introduction", 5);
        if(layoutBriefIntro != null){
            layoutBriefIntro.setOnClickListener(this);
        }

        //管控旧的布局
        View layoutPayMethod = ViewUtils.findView("ll_pay_method", rootView);
        View layoutDiamond = ViewUtils.findView("ll_diamond_cost_total", rootView);
        if(StoreAuthUtils.isStoreEnabled(getContext())){
            layoutPayMethod.setVisibility(View.GONE);
            layoutDiamond.setVisibility(View.VISIBLE);
        }else{
            layoutPayMethod.setVisibility(View.VISIBLE);
            layoutDiamond.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //如果管控开启
        if(StoreAuthUtils.isStoreEnabled(this)){
            ((CardPresenter) mPresenter).refresh();
        }
    }

    @Override
    public void singleClick(View v) {
        // Every view routed here must carry a numeric tag set in initId, or parsing it fails.
        int tag = Integer.valueOf(v.getTag().toString());
        switch (tag) {
            case 0:{
                finish();
                break;
            }
            case 1: {
                //进入我的google卡列表界面
                Intent intent = new Intent();
                intent.setClass(mContext, MyCardActivity.class);
                startActivity(intent);
                break;
            }
            case 2: { //进入谷歌卡关注页面
                Intent intent = new Intent();
                intent.setClass(mContext, CardAttentionActivity.class);
                startActivity(intent);
            }
            break;
            case 3: {
                // Pay does nothing until a region list has arrived and created the CardManager.
                if (cardManager == null) {
                    break;
                }
                // With the store check on, the ordered card is exchanged only if canPay allows it;
                // there is no fallback to creating an order.
                if(StoreAuthUtils.isStoreEnabled(getContext())){ //管控版本
                    if(StoreAuthUtils.canPay(getContext())){
                        CardBean orderedCard = cardManager.getOrderedCard();
                        if(orderedCard != null){
                            int orderNum = orderedCard.getOrderNum();
                            int cid = orderedCard.getCid();
                            ((CardPresenter) mPresenter).exchangeCard(cid, orderNum);
                        }
                    }
                }else{ //旧版本
                    CardBean orderedCard = cardManager.getOrderedCard();
                    if(orderedCard != null) {
                        //获取订单信息
                        int orderNum = orderedCard.getOrderNum();
                        int cid = orderedCard.getCid();
                        Log.d("CardActivity", "orderNum: " + orderNum + " cid: " + cid);

                        //创建参数
                        HashMap<String, String> paramsMap = new HashMap<String, String>();
                        paramsMap.put("cid", String.valueOf(cid));
                        paramsMap.put("num", String.valueOf(orderNum));
                        ((CardPresenter) mPresenter).createOrder(paramsMap);
                    }
                }
                break;
            }
            case 4:{
                // Hides the retry view before asking the presenter to load again, so a second
                // empty result can show it anew.
                noResultView.setVisibility(View.GONE);
                ((CardPresenter) mPresenter).initData();
                break;
            }
            case 5:{//查看介绍页面
                Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                intent.putExtra("title", ResourceUtil2.getString(getContext(), "google_card_regin_setting"));
                // The web screen receives src 2 and a title taken from the string resources.
                intent.putExtra("src", 2);
                mContext.startActivity(intent);
                break;
            }
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public boolean customAnimation() {
        return true;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    public void updateView() {
        super.updateView();
        Log.d("CardActivity", "updateView currentThread: " + Thread.currentThread());
        // Reports a user action each time the base view update runs, after the base work.
        StatisticsGS.getInstance().uploadUserAction(getApplicationContext(),
                134,
                7,
                1);
    }

    public CardPresenter createPresenter(){
        return new CardPresenter(this, this);
    }

    @Override
    public void onReginsLoaded(List<CardReginBean> reginList) {
        // Safe to call from any thread, because refreshReginList only posts to the handler for
        // view work.
        refreshReginList(reginList);
    }

    @Override
    public void onPayInfoReady(List<CardReginBean> reginList) {
        //去支付
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CardBean orderedCard = cardManager.getOrderedCard();
                int payMethod = cardManager.getPayMethod();
                Log.d("CardActivity", "singleClick payMethod: " + (payMethod == 1 ? "支付寶" : payMethod == 2 ? "微信支付" : "未知") + " orderedCard: " + orderedCard);
                if(orderedCard == null || orderedCard.getCid() <= 0 || orderedCard.getOrderNum() <= 0 || orderedCard.getTotalMoney() <= 0){
                    makeToast("订单信息有误!", 0);
                }else{
                    StatisticsGS.getInstance().uploadUserAction(getApplicationContext(),
                            134,
                            6, 1);
                    mPayPresenter.pay(orderedCard, payMethod);
                }
            }
        });

    }

    private void refreshReginList(List<CardReginBean> reginList){
        if(cardManager == null){
            cardManager = new CardManager();
        }
        // A pending message 0 is dropped first so only the latest list is applied; a null or empty
        // list leaves the manager's previous data untouched and sends arg1 1.
        handler.removeMessages(0);
        Message msg = handler.obtainMessage(0);
        if(reginList != null && reginList.size() > 0){
            cardManager.setData(reginList);
            msg.arg1 = 0;
        }else{
            msg.arg1 = 1;
        }
        handler.sendMessage(msg);
    }

    private void reportEntrySource(){
        Intent intent = getIntent();
        if(intent != null){
            // A missing src extra defaults to 0 and reports nothing; only 1 and 2 report, each
            // with its own action code.
            int entrySource = intent.getIntExtra("src", 0);
            if(entrySource == 1){

                StatisticsGS.getInstance().uploadUserAction(getApplicationContext(),
                        134,
                        1, 1);

            }else if(entrySource == 2){

                StatisticsGS.getInstance().uploadUserAction(getApplicationContext(),
                        134,
                        2, 1);

            }
        }
    }
}
