/*
 * Shows a full-width dialog at the bottom of the screen with an app's name, price and icon above a
 * list of payment options. BaseDialog.onCreate calls setupViews, which fills that header from
 * appInfo, builds the options with getPayWays and attaches them to the list through PayWayAdapter.
 * A click on an option passes the item's type to the PayWayListener and dismisses the dialog.
 */
package com.galtenor.kxqp.gs.newappstore.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.adapter.PayWayAdapter;
import com.galtenor.kxqp.gs.adapter.PayWayAdapter.PayWayItem2;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.BitmapUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.List;

public class PayWayDialog extends BaseDialog implements AdapterView.OnItemClickListener {

    /**
     * May be null; the header views then keep their layout defaults.
     */
    private GaltenorAppInfo appInfo;
    private PayWayListener listener;
    private PayWayAdapter adapter;
    private ImageView ivIcon;
    private TextView tvAppName;
    private TextView tvPrice;

    public PayWayDialog(Context context, GaltenorAppInfo appInfo) {
        super(context);

        this.appInfo = appInfo;
    }

    @Override
    protected void setupViews() {
        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        tvPrice = (TextView) contentView.findViewById(R.id.tv_price);
        tvAppName = (TextView) contentView.findViewById(R.id.tv_app_name);
        ivIcon = (ImageView) contentView.findViewById(R.id.iv_icon);

        if (appInfo != null) {
            if (appInfo.appName != null) {
                tvAppName.setText(appInfo.getAppName());
            }
            // The price is shown only when it is positive; a price of zero or less leaves the
            // layout text unchanged.
            if (appInfo.price > 0) {
                tvPrice.setText("￥" + appInfo.price);
            }

            if (appInfo.getIconPath() != null) {
                String iconPath = appInfo.getIconPath();

                // Paths that start with http are loaded remotely with a placeholder; any other
                // path is read as a local file.
                if (iconPath.startsWith("https") || iconPath.startsWith("http")) {
                    ImageLoader.with(context)
                            .load(iconPath)
                            .roundedCorners(12)
                            .placeholder(R.drawable.default_icon)
                            .into(ivIcon);
                } else {
                    // decodeFile returns null for a missing or undecodable file, and the icon is
                    // then left unchanged.
                    Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
                    if (bitmap != null) {
                        ivIcon.setImageBitmap(BitmapUtil.toRoundCorner(bitmap, 12));
                    }
                }
            }
        }

        List<PayWayItem2> payWays = getPayWays();
        adapter = new PayWayAdapter(context, payWays);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    public void setListener(PayWayListener listener) {
        this.listener = listener;
    }

    /**
     * 获取支付方式列表
     * @return 支付方式列表
     */
    public List<PayWayItem2> getPayWays() {
        List<PayWayItem2> list = new ArrayList<>();
        // The third argument is the type later passed to onPayWaySelected: 1 for 支付宝 and 2 for 微信.
        PayWayItem2 itemZhifubao = new PayWayItem2("buy_zhifubao_icon", "支付宝", 1);
        PayWayItem2 itemWeixin = new PayWayItem2("buy_weixin_icon", "微信", 2);
        // AppConfig.isAlipayPreferred decides which item comes first. For example, with false and
        // a package other than the one checked below, the list is just [微信], and clicking index 0
        // reports 2.
        if (AppConfig.isAlipayPreferred(context)) {
            list.add(itemZhifubao);
            list.add(itemWeixin);
        } else {
            list.add(itemWeixin);
            list.add(itemZhifubao);
        }

        // Only the package com.mibelor.gspace keeps the 支付宝 item. Other packages get a one-item
        // list, and with a null context both items stay.
        if (context != null && !"com.mibelor.gspace".equals(context.getPackageName())) {
            //其他包名不显示支付宝
            list.remove(itemZhifubao);
        }

        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        Tracker.onItemClick(arg0, arg1, arg2, arg3);
        // Clicks do nothing until setListener has been called and setupViews has created the
        // adapter.
        if (listener != null && adapter != null) {
            List<PayWayItem2> list = adapter.getItems();
            if (!ListUtil.isEmpty(list)) {
                // Ignores clicks outside the current items, such as a header or footer position.
                if (arg2 < list.size()) {
                    // The second argument receives the item's type, not the clicked index.
                    listener.onPayWaySelected(arg1, adapter.getItems().get(arg2).type);
                    dismiss();
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_pay_app_way;
    }

    @Override
    public int getDialogWidth() {
        // Overrides the base margins with the full screen width.
        return getWindow().getWindowManager().getDefaultDisplay().getWidth();
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return true;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Implemented by the caller; it receives the clicked row view and the chosen type.
     */
    public interface PayWayListener {
        public void onPayWaySelected(View view, int position);
    }
}
