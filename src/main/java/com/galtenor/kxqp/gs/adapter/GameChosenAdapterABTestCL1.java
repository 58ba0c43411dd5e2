/*
 * Displays a list of apps, each with an icon, a name and an optional download button, and reports
 * clicks and exposure through BiUploadHelper. Every bind builds one AppClickInfo from the app and
 * its position. That same object feeds the exposure binding, the download-click report and the row
 * click that opens the app detail screen. The setters store listeners, tracking objects and the
 * category, which are read at bind time, so changes show only on items bound afterwards.
 * updateList replaces the data through a DiffUtil pass keyed on package name.
 */
package com.galtenor.kxqp.gs.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.i_2;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.download.DownloadPermissionCallback;
import com.galtenor.kxqp.gs.newappstore.event.AppStoreEvent;
import com.galtenor.kxqp.gs.util.BitmapUtil;
import com.galtenor.kxqp.gs.util.DownloadHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.detail.DownloadProgressButtonWithData;
import com.galtenor.kxqp.widget.RoundedCornerTransform;

import java.util.ArrayList;
import java.util.List;

public class GameChosenAdapterABTestCL1 extends RecyclerView.Adapter {

    /**
     * The exposure flag, tracker and disposable are passed straight to bindExposure on every bind.
     */
    private boolean trackExposure;
    private ViewTrackerRxBus viewTracker;
    protected io.reactivex.b.a_2 disposable;
    private DownloadHelper.DownloadListener downloadListener;
    private DownloadPermissionCallback permissionCallback;
    private String category;

    List<GaltenorAppInfo> appList = new ArrayList<>();
    FragmentActivity activity;
    /**
     * Defaults to showing the button; when false, bind hides it and skips wiring the download
     * listener and permission callback.
     */
    private boolean showDownloadButton = true;

    public GameChosenAdapterABTestCL1(FragmentActivity activity, List<GaltenorAppInfo> appInfos) {
        this.activity = activity;
        // A null or empty list leaves appList empty; otherwise the items are copied, so later
        // additions or removals in the caller's list don't reach the adapter.
        if(appInfos != null && !appInfos.isEmpty()) {
            appList.clear();
            appList.addAll(appInfos);
        }
    }

    public void setTrackExposure(boolean trackExposure) {
        this.trackExposure = trackExposure;
    }

    public void setViewTracker(ViewTrackerRxBus viewTracker) {
        this.viewTracker = viewTracker;
    }

    public void setDisposable(io.reactivex.b.a_2 disposable) {
        this.disposable = disposable;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView nameView;
        DownloadProgressButtonWithData downloadButton;

        public MyViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            downloadButton = itemView.findViewById(R.id.btn_download);
        }

        /**
         * Icons starting with "http" are loaded from the network; anything else is read as a local
         * file path, and a file that fails to decode shows the default icon.
         */
        public void bind(FragmentActivity activity, GaltenorAppInfo appInfo, DownloadHelper.DownloadListener downloadListener, DownloadPermissionCallback callback, boolean showDownload, View.OnClickListener listener) {
            String icon = appInfo.getIconPath();
            if(icon.startsWith("https") || icon.startsWith("http")) {
                i_2.a(activity).a(icon).a(
                                new com.bumptech.glide.d.d.a.d[] {
                                        new com.bumptech.glide.d.d.a.e(activity),
                                        new RoundedCornerTransform(activity, 12),
                                })
                        .e(ResourceUtil2.getDrawableId(activity, "default_icon"))
                        .b(ResourceUtil2.getDrawableId(activity, "default_icon"))
                        .a(1000)
                        .a(iconView);
            } else {
                // decodeFile yields null when the file is missing or can't be decoded, and that
                // case falls back to the default icon.
                Bitmap bitmap = BitmapFactory.decodeFile(icon);
                if(bitmap != null) {
                    // 12 is the same value given to RoundedCornerTransform on the network path.
                    bitmap = BitmapUtil.toRoundCorner(bitmap, 12);
                    iconView.setImageBitmap(bitmap);
                } else {
                    iconView.setImageResource(ResourceUtil2.getDrawableId(activity, "default_icon"));
                }
            }
            nameView.setText(appInfo.appName);
            if(showDownload) {
                downloadButton.setVisibility(View.VISIBLE);
                // The listener passed here reports the download click, using the click info built
                // in bindViewHolder.
                downloadButton.bindData(activity, appInfo, downloadListener, listener);
                downloadButton.setDownloadPermissionSetCallback(callback);
            } else {
                downloadButton.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public MyViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(activity).inflate(ResourceUtil2.getLayoutId(activity, "main_page_game_carefully_chosen_item_cl1"), parent, false);
        return new MyViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only makes MyViewHolder instances.
        bindViewHolder((MyViewHolder) holder, position);
    }

    public void bindViewHolder(MyViewHolder holder, int position) {
        GaltenorAppInfo appInfo = getAppInfo(position);
        // Built once per bind, so position is the adapter position at that bind, and it is shared
        // by the exposure binding and both click handlers below.
        final AppStoreEvent.AppClickInfo clickInfo = buildClickInfo(appInfo, position);
        holder.bind(activity, appInfo, downloadListener, permissionCallback, showDownloadButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                BiUploadHelper.getInstance().reportDownloadClick(clickInfo);
            }
        });
        // Registers the row for exposure tracking with the same click info and page label that the
        // row click report below uses.
        BiUploadHelper.getInstance().bindExposure(holder.itemView, true, trackExposure, viewTracker, disposable, clickInfo, 0, "详情页");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // Opens the detail screen by package name, passing an empty string as the third
                // argument.
                AppDetailActivity.start(activity, clickInfo.packageName, "");
                BiUploadHelper.getInstance().reportItemClick(clickInfo, "详情页");
            }
        });
    }


    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Fills the BI record for one row. For example, with category "RPG" and position 2, bannerArea
     * becomes "启动页_热门分类_RPG" and position is 2. With an empty category, the suffix and its
     * underscore are dropped.
     */
    private AppStoreEvent.AppClickInfo buildClickInfo(GaltenorAppInfo appInfo, int position) {
        AppStoreEvent.AppClickInfo clickInfo = new AppStoreEvent.AppClickInfo();
        clickInfo.packageName = appInfo.appPackageName;
        clickInfo.gameId = appInfo.datafinder_game_id;
        clickInfo.currentPage = "启动页";
        if(StringUtils.isEmpty(category)) {
            clickInfo.bannerArea = "启动页_热门分类";
        } else {
            clickInfo.bannerArea = "启动页_热门分类_" + category;
        }
        clickInfo.position = position;
        return clickInfo;
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    private GaltenorAppInfo getAppInfo(int position) {
        return appList.get(position);
    }

    public void setDownloadListener(DownloadHelper.DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setPermissionCallback(DownloadPermissionCallback callback) {
        this.permissionCallback = callback;
    }

    public void setShowDownloadButton(boolean showDownloadButton) {
        this.showDownloadButton = showDownloadButton;
    }

    /**
     * Computes the diff while appList still holds the old items, because the callback reads it,
     * and only then replaces the contents and dispatches. This way RecyclerView gets moves and
     * changes instead of a full reset. The list and every package name in both lists must be
     * non-null.
     */
    public void updateList(List<GaltenorAppInfo> list) {
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return appList.size();
            }

            @Override
            public int getNewListSize() {
                return list.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Package name is the identity, so an app that changes position is dispatched as a
                // move, not as a remove and insert.
                return appList.get(oldItemPosition).appPackageName.equals(list.get(newItemPosition).appPackageName);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                GaltenorAppInfo oldItem = appList.get(oldItemPosition);
                GaltenorAppInfo newItem = list.get(newItemPosition);
                // An item is rebound only when its name or icon path changed; changes to any other
                // field leave the row as it was.
                return oldItem.appPackageName.equals(newItem.appPackageName)
                        && TextUtils.equals(oldItem.appName, newItem.appName)
                        && TextUtils.equals(oldItem.getIconPath(), newItem.getIconPath());
            }
        });
        appList.clear();
        appList.addAll(list);
        diffResult.dispatchUpdatesTo(this);
    }
}
