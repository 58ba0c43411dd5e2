/*
 * Feeds banner entries to a RecyclerView. Each entry shows an image, an optional caption and, when
 * its app data is complete, an app block with icon, name, tag, size and a download button. Data
 * enters through setItems or clearItems, and onBindViewHolder fills each view through bindItem,
 * then bindAppInfo, then bindDownloadButton. Clicks on the whole item and on the download button
 * both go to the one OnBannerItemListener. The listener tells them apart by the view's tag: a
 * BannerItemBean on the item view, an AppInfo on the button.
 */
package com.galtenor.kxqp.gs.ui.component.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerItemBean;
import com.galtenor.kxqp.gs.ui.component.common.ImageLoadHelper;
import com.galtenor.kxqp.gs.ui.component.common.widget.RoundFrameLayout;
import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter {

    private final int typeImage = 0;
    private final int typeWebView = 1;
    /**
     * Semi-transparent white shared by all instances; the button background for every download
     * status except 2 and 4.
     */
    private static final int maskColor = Color.parseColor("#33ffffff");
    private Context context;
    /**
     * Read only when a view is inflated, so setRadius2 must run before views are created; it stays
     * 0 until set.
     */
    private float radius;
    private List<BannerItemBean> items = new ArrayList<>();
    private OnBannerItemListener listener;

    public BannerAdapter(Context context, OnBannerItemListener listener, ImageView pic) {
        this.context = context;
        this.listener = listener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A viewType equal to typeWebView picks the webview layout, and any other value picks the
        // image layout.
        View view = createItemView(parent, viewType == typeWebView);
        return new BannerViewHolder(view);
    }

    private class BannerViewHolder extends RecyclerView.ViewHolder {
        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        BannerItemBean item = items.get(position);
        // Bind before the tag, listener and onBannerBind calls, so the listener always receives a
        // fully filled view.
        bindItem(itemView, item, position);
        //点击事件统一交给监听器处理
        itemView.setTag(item);
        itemView.setOnClickListener(listener);
        listener.onBannerBind(itemView, item);
    }

    /**
     * Writes the adapter position back into the bean, so click handlers reading the tag know which
     * slide was hit.
     */
    private void bindItem(View itemView, @NonNull BannerItemBean item, int position) {
        ImageView op_banner_item_image = itemView.findViewById(R.id.op_banner_item_image);
        TextView op_banner_item_title = itemView.findViewById(R.id.op_banner_item_title);
        String imageUrl = item.img;
        ImageLoadHelper.loadImage(itemView.getContext(), imageUrl, op_banner_item_image);
        //没有标题时隐藏
        if (!TextUtils.isEmpty(item.des)) {
            op_banner_item_title.setVisibility(View.VISIBLE);
            op_banner_item_title.setText(item.des);
        } else {
            op_banner_item_title.setVisibility(View.GONE);
        }
        item.position = position;//记录位置
        bindAppInfo(position, item.appInfo, itemView);
    }

    public void bindAppInfo(int bannerPosition, BannerItemBean.AppInfo appInfo, View itemView) {
        // An Activity that is finishing or destroyed skips the app block entirely, leaving it as
        // it was from any earlier binding.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                return;
            }
        }
        View op_banner_item_app_info = itemView.findViewById(R.id.op_banner_item_app_info);
        // Layouts without an app block stop here, so the image-only layout binds safely.
        if (op_banner_item_app_info == null) {
            return;
        }
        // Hiding on a null excAppInfo guarantees that bindDownloadButton never reads a null
        // excAppInfo.
        if (appInfo == null || TextUtils.isEmpty(appInfo.apkpkg) || appInfo.excAppInfo == null) {
            op_banner_item_app_info.setVisibility(View.GONE);
            return;
        } else {
            op_banner_item_app_info.setVisibility(View.VISIBLE);
        }
        //记录位置
        appInfo.position = bannerPosition;
        ImageView op_banner_item_app_icon = op_banner_item_app_info.findViewById(R.id.op_banner_item_app_icon);
        TextView op_banner_item_app_title = op_banner_item_app_info.findViewById(R.id.op_banner_item_app_title);
        TextView op_banner_item_app_desc = op_banner_item_app_info.findViewById(R.id.op_banner_item_app_desc);
        TextView op_banner_item_app_size = op_banner_item_app_info.findViewById(R.id.op_banner_item_app_size);
        View op_banner_item_app_line = op_banner_item_app_info.findViewById(R.id.op_banner_item_app_line);

        op_banner_item_app_title.setText(appInfo.apkname);
        op_banner_item_app_desc.setText(appInfo.apktag);
        // A size of zero or less hides both the size text and its divider line, so no empty
        // separator shows.
        if (appInfo.apksize > 0) {
            op_banner_item_app_line.setVisibility(View.VISIBLE);
            op_banner_item_app_size.setVisibility(View.VISIBLE);
            op_banner_item_app_size.setText(FileSizeUtil.formatSizeInEnglish(context, appInfo.apksize));
        } else {
            op_banner_item_app_size.setVisibility(View.GONE);
            op_banner_item_app_line.setVisibility(View.GONE);
        }
        ImageLoadHelper.loadImage(context, appInfo.icon, op_banner_item_app_icon);
        bindDownloadButton(itemView, appInfo);
    }

    private void bindDownloadButton(View itemView, BannerItemBean.AppInfo appInfo) {
        GaltenorAppInfo excAppInfo = appInfo.excAppInfo;
        DownloadProgressButton button = itemView.findViewById(R.id.op_banner_item_app_download);
        TextView resource = itemView.findViewById(R.id.op_banner_item_app_resource);
        // The AppInfo tag lets the shared listener tell a button click from an item click, whose
        // tag is the BannerItemBean.
        button.setTag(appInfo);
        button.setOnClickListener(listener);
        // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift between
        // entries.
        if (excAppInfo.loseObb() || excAppInfo.loseYalpSplit() || excAppInfo.loseYalpDelta()) {
            resource.setVisibility(View.VISIBLE);
        } else {
            resource.setVisibility(View.INVISIBLE);
        }
        float progress = excAppInfo.getDownloadProgress();
        int downloadStatus = excAppInfo.getDownloadStatus();
        int bgcolor = maskColor;
        // Only statuses 2 and 4 get the theme's main colour.
        if (downloadStatus == 2 || downloadStatus == 4) {
            bgcolor = context.getResources().getColor(R.color.new_main_color);
        }
        button.setBackgroundColor(bgcolor);
        // A full update with progress runs when the button's state differs from the mapped one, or
        // always for status 2. Example: status 4 maps to 3, so if the button is already in state 3
        // only its text is refreshed.
        if (button.getState() != toButtonState(downloadStatus) || downloadStatus == 2) {
            button.updateProgress(progress, excAppInfo.buttonText, downloadStatus);
        } else {
            button.setCurrentText(excAppInfo.buttonText);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private View createItemView(@NonNull ViewGroup parent, boolean hasWebView) {
        int layoutId = hasWebView
                ? R.layout.op_banner_item_webview : R.layout.op_banner_item_image;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId,
                parent, false);
        if (view instanceof RoundFrameLayout) {
            ((RoundFrameLayout) view).setRadius(radius);
        }
        return view;
    }

    /**
     * Affects only views inflated after this call; views already created keep their radius.
     */
    public void setRadius2(float radius) {
        this.radius = radius;
    }

    public void setItems(List<BannerItemBean> items) {
        // A null or empty list is ignored and the current items stay; clearItems is the only way
        // to empty the adapter. Contents are copied into the adapter's own list.
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the first entry whose package equals pkg, or null when nothing matches; a null pkg
     * never matches.
     */
    public BannerItemBean.AppInfo findAppInfoByPkg(String pkg) {
        BannerItemBean.AppInfo target = null;
        for (BannerItemBean item : items) {
            if (item.appInfo != null && !TextUtils.isEmpty(item.appInfo.apkpkg)
                    && item.appInfo.apkpkg.equals(pkg)) {
                target = item.appInfo;
                break;
            }
        }
        return target;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports typeImage.
        return typeImage;
    }

    // 将下载状态映射为按钮状态
    private int toButtonState(int progressState) {
        // Any status without a case, such as 3, stays -1, so the state comparison in
        // bindDownloadButton fails and a full update runs.
        int buttonState = -1;
        switch (progressState) {
            case 0:
                buttonState = 1;
                break;
            case 1:
                buttonState = 4;
                break;
            case 2:
                buttonState = 2;
                break;
            case 4:
                buttonState = 3;
                break;
            case 5:
                buttonState = 6;
                break;
            case 9:
                buttonState = 5;
                break;
        }
        return buttonState;
    }

    /**
     * One object handles both clicks and the per-bind callback. onBannerBind is called after every
     * binding with the filled view and its bean.
     */
    public interface OnBannerItemListener extends View.OnClickListener {
        void onBannerBind(View convertView, BannerItemBean bannerItemBean);
    }
}
