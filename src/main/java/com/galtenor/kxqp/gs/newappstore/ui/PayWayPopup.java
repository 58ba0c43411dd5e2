/*
 * A PopupWindow version of the payment-option picker. The constructor inflates the given layout
 * (by default resolved by name), makes the window full width with a white background and
 * outside-touch dismissal, and then fills it in initViews. show() anchors the popup at the bottom
 * and sends a local broadcast to show a shadow, and its dismiss listener sends the matching hide
 * broadcast. Clicking an option passes the item's type to PayWaySelectListener and dismisses the
 * popup.
 */
package com.galtenor.kxqp.gs.newappstore.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.adapter.PayWayAdapter;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.BitmapUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.List;

public class PayWayPopup extends PopupWindow implements AdapterView.OnItemClickListener {

    private GaltenorAppInfo appInfo;
    /**
     * Stored as a Context; the constructor needs the Activity only for its window manager.
     */
    private Context context;
    private PayWaySelectListener listener;
    private PayWayAdapter adapter;
    private ImageView ivIcon;
    private TextView tvAppName;
    private TextView tvPrice;

    /**
     * The layout behind resId must contain views named listView, tv_price, tv_app_name and
     * iv_icon, because initViews casts them without a null check.
     */
    public PayWayPopup(Activity context, int resId, GaltenorAppInfo appInfo) {
        super(context);
        this.appInfo = appInfo;
        this.context = context;
        LayoutInflater inflater = 
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(resId, null);
        setContentView(rootView);
        setWidth(context.getWindowManager().getDefaultDisplay().getWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setAnimationStyle(ResourceUtil2.getStyleId(this.context, "IosDialog"));
        // Focusable together with outside-touchable lets a touch outside the popup, or the back
        // key, dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        // Must follow setContentView, since initViews searches getContentView().
        initViews();
    }
    
    public PayWayPopup(Activity context, GaltenorAppInfo appInfo) {
        this(context, ResourceUtil2.getLayoutId(context, "dialog_pay_app_way"), appInfo);
    }
    
    private void initViews() {
        ViewFinder f = ViewFinder.getInstance(context);
        // Views are looked up by resource name instead of R.id, which lets a layout passed in by
        // id work as long as its names match.
        ListView listView =  (ListView) f.findViewByName("listView", getContentView());
        tvPrice = (TextView) f.findViewByName("tv_price", getContentView());
        tvAppName = (TextView) f.findViewByName("tv_app_name", getContentView());
        ivIcon = (ImageView) f.findViewByName("iv_icon", getContentView());

        if (appInfo != null) {
            if (appInfo.appName != null) {
                tvAppName.setText(appInfo.getAppName());
            }
            // The price is shown only when it is positive.
            if (appInfo.price > 0) {
                tvPrice.setText("￥" + appInfo.price);
            }

            if (appInfo.getIconPath() != null) {
                String iconPath = appInfo.getIconPath();

                if (iconPath.startsWith("https") || iconPath.startsWith("http")) {
                    ImageLoader.with(context)
                            .load(iconPath)
                            .roundedCorners(12)
                            .placeholder(R.drawable.default_icon)
                            .into(ivIcon);
                } else {
                    // A null bitmap, from a missing or unreadable file, leaves the icon unchanged.
                    Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
                    if (bitmap != null) {
                        ivIcon.setImageBitmap(BitmapUtil.toRoundCorner(bitmap, 12));
                    }
                }
            }
        }

        List<PayWayAdapter.PayWayItem2> payWays = getPayWays();
        adapter = new PayWayAdapter(context, payWays);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    public void show(View view) {
        // Places the popup at the bottom, centred horizontally, with no offset.
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        showShadow();
    }
    
    private void showShadow() {
        //显示阴影
        Intent showIntent = new Intent("action.show.window.shadow");
        LocalBroadcastManager.getInstance(context).sendBroadcast(showIntent);
        // Each call replaces any dismiss listener set earlier, so the hide broadcast always pairs
        // with the show broadcast.
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                //隐藏阴影
                Intent hideIntent = new Intent("action.hide.window.shadow");
                LocalBroadcastManager.getInstance(context).sendBroadcast(hideIntent);
            }
        });
    }

    public void setListener(PayWaySelectListener listener) {
        this.listener = listener;
    }

    /**
     * 获取支付方式列表
     */
    public List<PayWayAdapter.PayWayItem2> getPayWays() {
        List<PayWayAdapter.PayWayItem2> list = new ArrayList<>();
        // Types 1 and 2 are what onPayWaySelected receives.
        PayWayAdapter.PayWayItem2 itemZhifubao = new PayWayAdapter.PayWayItem2("buy_zhifubao_icon", "支付宝", 1);
        PayWayAdapter.PayWayItem2 itemWeixin = new PayWayAdapter.PayWayItem2("buy_weixin_icon", "微信", 2);
        // AppConfig.isAlipayPreferred sets the order before the package filter below may drop 支付宝.
        if (AppConfig.isAlipayPreferred(context)) {
            list.add(itemZhifubao);
            list.add(itemWeixin);
        } else {
            list.add(itemWeixin);
            list.add(itemZhifubao);
        }

        // Only com.mibelor.gspace keeps the 支付宝 item. With a null context both stay.
        if (context != null && !"com.mibelor.gspace".equals(context.getPackageName())) {
            //其他包名不显示支付宝
            list.remove(itemZhifubao);
        }

        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        Tracker.onItemClick(arg0, arg1, arg2, arg3);
        // Clicks do nothing until a listener is set.
        if (listener != null && adapter != null) {
            List<PayWayAdapter.PayWayItem2> list = adapter.getItems();
            if (!ListUtil.isEmpty(list)) {
                // Guards against indexes beyond the adapter's items.
                if (arg2 < list.size()) {
                    // Reports the item's type (1 or 2), not the row index.
                    listener.onPayWaySelected(arg1, adapter.getItems().get(arg2).type);
                    dismiss();
                }
            }
        }
    }
    
    public interface PayWaySelectListener {
        public void onPayWaySelected(View view, int position);
    }
}
