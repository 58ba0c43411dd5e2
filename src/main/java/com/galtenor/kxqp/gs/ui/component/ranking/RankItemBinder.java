/*
 * Binds one row of a ranked app list on top of SearchItemCard's own binding: the rank number, the
 * icon with an optional GIF and friendship badge, and then either a download progress block or a
 * description block. bindView reads the row's GaltenorAppInfo through getAppInfo, which also picks
 * up the per-row hideAppSize flag. It then decides downloadability once and passes it to
 * bindProgress and, negated, to bindDescription, so exactly one of the two blocks is visible.
 */
package com.galtenor.kxqp.gs.ui.component.ranking;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.download.DownButtonHandler;
import com.galtenor.kxqp.gs.ui.component.searchresult.SearchItemCard;
import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.gs.util.GlideUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.view.other.DownProgress;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public class RankItemBinder extends SearchItemCard implements View.OnLongClickListener {

    /**
     * Used for the first three ranks (positions 0 to 2); normalColor is used for every later rank.
     */
    private static int highlightColor = Color.parseColor("#FF2946");

    private static int normalColor = Color.parseColor("#223547");

    // 隐藏排名
    protected boolean hideRankIndex;
    // 隐藏下载状态的详细信息：下载速度
    protected boolean hideDownloadInfo;
    // 隐藏app大小
    protected boolean hideAppSize;

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.rank_list_item, parent, false);
        resetIconMargin(itemView);
        return itemView;
    }

    @Override
    public void bindView(View view, JSONObject data, int position) {
        super.bindView(view, data, position);
        // Later steps read appInfo without a null check, so every row's data must carry an
        // GaltenorAppInfo under "appInfo".
        GaltenorAppInfo appInfo = getAppInfo(context, data);
        bindRankIndex(view, appInfo, position);
        boolean downloadable = isDownloadable(appInfo);
        bindProgress(view, appInfo, downloadable);
        bindDescription(view, appInfo, !downloadable);
    }

    private void resetIconMargin(View itemView) {
        View search_result_item_icon_container = itemView.findViewById(R.id.search_result_item_icon_container);
        // The icon container's left margin is set to zero only when it sits in a LinearLayout;
        // other layout params are left untouched.
        ViewGroup.LayoutParams lp = search_result_item_icon_container.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).leftMargin = 0;
        }
    }

    @Nullable
    @Override
    protected GaltenorAppInfo getAppInfo(Context context, JSONObject data) {
        // As a side effect, hideAppSize is taken from this row's data, so bindDescription later
        // sees the flag of the row being bound; a missing key reads as false.
        hideAppSize = data.getBooleanValue("hideAppSize");
        Object valueObj = data.get("appInfo");
        if (valueObj instanceof GaltenorAppInfo) {
            return (GaltenorAppInfo) valueObj;
        }
        // Any value that is not a GaltenorAppInfo, including a missing key, yields null.
        return null;
    }

    @Override
    protected void loadIcon(View itemView, GaltenorAppInfo app) {
        ImageView iconView = itemView.findViewById(R.id.search_result_item_icon);
        View friendshipIcon = itemView.findViewById(R.id.search_result_item_friend_ship_icon);
        //加载gif
        boolean shouldLoadGif = !StringUtils.isEmpty(app.gif_image_url)
                && app.market_strategy == 1
                && (app.market_show == 1
                || app.market_show == 3);
        // The GIF replaces the normal icon only for strategy 1 with show value 1 or 3, and in that
        // case the badge appears only for 3. In the other branch the badge needs strategy 1 and
        // show 2. So strategy 1 with show 3 but no GIF URL loads the plain icon and hides the
        // badge.
        if (shouldLoadGif) {
            ImageLoader.with(context)
                    .load(app.gif_image_url)
                    .into(iconView);
            //更改icon
            boolean showFriendshipIcon = app.market_show == 3;
            friendshipIcon.setVisibility(showFriendshipIcon ? View.VISIBLE : View.GONE);
        } else {
            //判断是否应该显示友情标识
            boolean showFriendshipIcon = app.market_strategy == 1 && app.market_show == 2;
            GlideUtil.loadIcon(context, app.getIconPath(), iconView);
            friendshipIcon.setVisibility(showFriendshipIcon ? View.VISIBLE : View.GONE);
        }
    }

    private void bindRankIndex(View itemView, GaltenorAppInfo appInfo, int position) {
        TextView rankIndex = itemView.findViewById(R.id.rank_list_item_index);
        int visibility = hideRankIndex ? View.GONE : View.VISIBLE;
        // Visibility is set only when it actually changes, so rebinding a row skips a redundant
        // call.
        if (rankIndex.getVisibility() != visibility) {
            rankIndex.setVisibility(visibility);
        }
        if (hideRankIndex) {
            return;
        }
        // Text shrinks as the number gets longer. Positions 0 to 9 show 1 to 10 at 14sp, positions
        // 10 to 99 use 12sp, and position 100 onward uses 10sp. The displayed number is always
        // position + 1.
        int size = 10;
        if (position < 10) {
            size = 14;
        } else if (position < 100) {
            size = 12;
        }
        int color = position < 3 ? highlightColor : normalColor;
        rankIndex.setTextColor(color);
        rankIndex.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        rankIndex.setText(String.valueOf(position + 1));
    }

    private void bindDescription(View itemView, GaltenorAppInfo appInfo, boolean show) {
        View rootView = itemView.findViewById(R.id.search_result_item_rate_desc_root);
        if (!show) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        TextView desc = rootView.findViewById(R.id.search_result_item_desc);
        TextView appSize = rootView.findViewById(R.id.search_result_item_app_size);
        if (hideAppSize) {
            appSize.setVisibility(View.GONE);
        } else {
            appSize.setText(FileSizeUtil.formatSizeInEnglish(context, appInfo.getAppSize()));
            appSize.setVisibility(View.VISIBLE);
        }
        // The description is shown whenever this block is, regardless of hideAppSize.
        desc.setVisibility(View.VISIBLE);
        desc.setText(appInfo.getDesc());
    }

    private boolean isDownloadable(GaltenorAppInfo appInfo) {
        int downButtonStatus = appInfo.buttonStatus;
        // Downloadable here means a non-empty button status together with a download status of 4
        // or 2, the same two values that needsExtraData turns into a pause label or a speed.
        return DownButtonHandler.getInstance().isNotEmpty(downButtonStatus)
                && (appInfo.downloadStatus == 4
                || appInfo.downloadStatus == 2);
    }

    private void bindProgress(View itemView, GaltenorAppInfo appInfo, boolean show) {
        View rootView = itemView.findViewById(R.id.search_result_item_progressbar_root);
        if (!show) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        DownProgress progress = rootView.findViewById(R.id.search_result_item_progressbar);
        TextView downloadSize = rootView.findViewById(R.id.search_result_item_download_size);
        TextView status = rootView.findViewById(R.id.search_result_item_download_status);
        // hideDownloadInfo hides only the status text; the progress bar and size label are still
        // filled.
        status.setVisibility(hideDownloadInfo ? View.GONE : View.VISIBLE);
        if (!hideDownloadInfo) {
            status.setText(needsExtraData(appInfo));
        }
        progress.setProgress(100, appInfo.getDownloadProgress());
        downloadSize.setVisibility(View.VISIBLE);
        // Dividing before multiplying truncates: a 2050-byte app at 50 gives 2050 / 100 * 50 =
        // 1000. currnetPos replaces this estimate whenever it is larger.
        long downloaded = appInfo.getAppSize() / 100 * appInfo.getDownloadProgress();
        if (downloaded < appInfo.currnetPos) {
            downloaded = appInfo.currnetPos;
        }
        String downloadSizeLabel = FileSizeUtil.formatSizeInEnglish(context, downloaded)
                + "/"
                + FileSizeUtil.formatSizeInEnglish(context, appInfo.getAppSize());
        downloadSize.setText(downloadSizeLabel);
    }


    /**
     * Returns the pause string for status 4, the speed per second for status 2 when downLoadInfo
     * is present, and an empty string in every other case.
     */
    private String needsExtraData(GaltenorAppInfo appInfo) {
        int downloadStatus = appInfo.getDownloadStatus();
        switch (downloadStatus) {
            case 4:
                return context.getString(R.string.state_pause1);
            case 2:
                GaltenorAppInfo.DownloadInfo downLoadInfo = appInfo.downLoadInfo;
                if (downLoadInfo != null) {
                    return FileSizeUtil.formatSizeInEnglish(context, downLoadInfo.speed) + "/s";
                }
                break;
        }
        return "";
    }

    @Override
    public String getType() {
        return "rank-item";
    }


}
