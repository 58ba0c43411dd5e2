/*
 * Binds LocalAppInfo records into swipe-menu list rows. Each row shows either an info panel (name,
 * version, size) or a download panel (byte counts and progress), chosen by the record's
 * downloadStatus. getView inflates or recycles a row, caches its views in a ListItemHolder,
 * attaches click listeners that forward to the LocalAppActionListener, and then calls bindHolders.
 * refreshVisibleItems runs bindHolders again on the rows already on screen, so status and progress
 * can change without rebuilding the list. getCount is capped by maxCount, and subclasses supply
 * only the ignore button text.
 */
package com.galtenor.kxqp.gs.ui.update.local;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.multi.down.ViewVisibilityUtil;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.update.UpdateAppActivity;
import com.galtenor.kxqp.gs.ui.update.model.LocalAppInfo;
import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.view.other.DownProgress;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.util.TextViewUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseLocalAppAdapter extends BaseAdapter {
    protected Context context;
    /**
     * Starts empty so that getCount works before setItems. setItems stores the caller's list
     * reference without copying it, so rows read whatever that list holds.
     */
    protected List<LocalAppInfo> items = new ArrayList<>();
    /**
     * This is the row cap used by getCount. Integer.MAX_VALUE means no cap.
     */
    protected int maxCount = Integer.MAX_VALUE;
    protected LocalAppActionListener actionListener;
    public BaseLocalAppAdapter(Context context, LocalAppActionListener actionListener) {
        this.context = context;
        this.actionListener = actionListener;
    }

    public void setItems(List<LocalAppInfo> items1) {
        this.items = items1;
        notifyDataSetChanged();
    }

    public void setMaxCount(int count) {
        this.maxCount = count;
        notifyDataSetChanged();
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    @Override
    public void notifyDataSetChanged() {
        Log.i("nbox_refresh", "notifyDataSetChanged " + System.currentTimeMillis());
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // At most maxCount rows are shown. With maxCount 5 and 8 items, 5 rows appear; with 3
        // items, 3 rows appear.
        return Math.min(maxCount, items.size());
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemHolder holder;
        View root;
        // A new row is inflated only when the ListView has none to recycle. Its looked-up views
        // are kept in a holder set as the root's tag, so recycled rows skip the name lookups.
        if (convertView == null) {
            holder = new ListItemHolder();
            root = SwipeResourceUtil.getLayout(context, "update_list_item");
            root.setTag(holder);
            // The layout root is itself the SwipeMenuLayout, and all later lookups search under
            // it.
            holder.swipeLayout = (SwipeMenuLayout) root;
            holder.contentView = TextViewUtils.findView("contentView", holder.swipeLayout);
            holder.dividerView = TextViewUtils.findView("list_header_divider", holder.swipeLayout);
            holder.iconView = (ImageView) TextViewUtils.findView("iv_icon", holder.swipeLayout);
            holder.switchButton = (Button) TextViewUtils.findView("bt_switch", holder.swipeLayout);
            holder.ignoreButton = (Button) TextViewUtils.findView("bt_ignore", holder.swipeLayout);
            holder.fastDownloadView = (ImageView) TextViewUtils.findView("iv_fast_download", holder.swipeLayout);
            holder.infoHolder = new InfoItemHolder(holder.swipeLayout, context);
            holder.downloadHolder = new DownloadItemHolder(holder.swipeLayout, context);
        } else {
            holder = (ListItemHolder) convertView.getTag();
            root = convertView;
        }
        LocalAppInfo item = items.get(position);
        // No icon is loaded when iconPath is null or empty.
        if (!TextUtils.isEmpty(item.iconPath)){
            ImageLoader.with(context).load(new File(item.iconPath)).into(holder.iconView);
        }
        // The first row has no divider above it
        holder.dividerView.setVisibility(0 == position ? View.GONE : View.VISIBLE);
        holder.ignoreButton.setText(getButtonText());
        // Listeners are set again on every bind because a recycled row may now show a different
        // item. The switch and ignore listeners capture this item, while the fast-download
        // listener is one shared instance.
        holder.fastDownloadView.setOnClickListener(fastDownloadClickListener);
        // Swipe is turned off on every row, so the swipe menu cannot be opened by dragging.
        holder.swipeLayout.setSwipeEnable(false);
        holder.switchButton.setOnClickListener(new SwitchClickListener(item));
        holder.ignoreButton.setOnClickListener(new IgnoreClickListener(item));

        // Theme colours are applied on every bind, not only when the row is first inflated.
        if (ThemeColors.isNewStoreTheme(context)){
            ThemeColors.setButtonBackground(holder.switchButton, ResourceUtil2.getDrawable(context, "ranking_bt_switch_bg_new_store"));
            holder.switchButton.setTextColor(ThemeColors.textColor);
        }
        // Panels and the switch label are filled last, through the same method that
        // refreshVisibleItems uses.
        bindHolders(holder, item);
        return root;
    }

    /**
     * Chooses the panel from downloadStatus. Statuses 2 and 4 (labelled state_pause and
     * state_continue by getStatusText) show the download panel, and the fast-download icon's
     * visibility is left to ViewVisibilityUtil.hide for the package. Every other status shows the
     * info panel and hides the icon. In both branches one panel is set GONE, so the two never
     * overlap.
     */
    private void bindHolders(ListItemHolder holder, LocalAppInfo item) {
        if (item.downloadStatus == 2
            || item.downloadStatus == 4) {
            ViewVisibilityUtil.hide(context, holder.fastDownloadView, item.packageName);
            holder.downloadHolder.contentView.setVisibility(View.VISIBLE);
            holder.infoHolder.contentView.setVisibility(View.GONE);
            holder.downloadHolder.bind(item);
        } else {
            holder.infoHolder.contentView.setVisibility(View.VISIBLE);
            holder.downloadHolder.contentView.setVisibility(View.GONE);
            holder.fastDownloadView.setVisibility(View.GONE);
            holder.infoHolder.bind(item);
        }
        // Statuses not handled by getStatusText get an empty label.
        TextViewUtils.setText(holder.switchButton, getStatusText(context, item), "");
    }

    /**
     * Rebinds the rows on screen without calling notifyDataSetChanged, so progress updates do not
     * make the ListView recreate views. It does nothing unless the given list is currently using
     * this adapter.
     */
    public void refreshVisibleItems(ListView listView) {
        if (listView != null && listView.getAdapter() == this) {
            int visibleStart = listView.getFirstVisiblePosition();
            int visibleEnd = listView.getLastVisiblePosition();
            for (int position = visibleStart; position <= visibleEnd; position++) {
                // Child views are indexed relative to the first visible position
                View itemView = listView.getChildAt(position - visibleStart);
                Rect visibleRect = new Rect();
                itemView.getLocalVisibleRect(visibleRect);
                // A row counts as visible only if its visible rect has positive height. At the
                // first row that fails, a toast shows the difference between the last and first
                // visible positions, and the loop returns, leaving later rows unbound.
                boolean visible = visibleRect.bottom > visibleRect.top;
                if (!visible) {
                    Toast.makeText(context, (visibleEnd - visibleStart)+"", Toast.LENGTH_SHORT).show();
                    return;
                }
                ListItemHolder holder = (ListItemHolder) itemView.getTag();
                // Positions at or past the end of items are skipped, so a visible row with no
                // matching item is left as it is.
                if (position < items.size()) {
                    LocalAppInfo item = items.get(position);
                    bindHolders(holder, item);
                }
            }
        }
    }

    /**
     * Maps downloadStatus to the switch button label. Any status not listed, such as 3, gives an
     * empty string.
     */
    private String getStatusText(Context context, LocalAppInfo item) {
        switch (item.downloadStatus) {
            case 0:
                return SwipeResourceUtil.getString(context, "state_update");
            case 2:
                return SwipeResourceUtil.getString(context, "state_pause");
            case 4:
                return SwipeResourceUtil.getString(context, "state_continue");
            case 1:
                return SwipeResourceUtil.getString(context, "state_installable");
            case 5:
                return SwipeResourceUtil.getString(context, "state_open");
            case 9:
                return SwipeResourceUtil.getString(context, "state_wait");
        }
        return "";
    }

    /**
     * Text for every row's ignore button, supplied by the subclass.
     */
    abstract String getButtonText();

    /**
     * Views of one row, created once per inflated row and reused for as long as that row is
     * recycled.
     */
    static class ListItemHolder {
        SwipeMenuLayout swipeLayout;
        View contentView;
        View dividerView;
        ImageView iconView;
        Button switchButton;
        Button ignoreButton;
        InfoItemHolder infoHolder;
        DownloadItemHolder downloadHolder;
        ImageView fastDownloadView;
    }

    /**
     * Looks up its views inside the ranking_item_content1 container. Its tv_name and tv_size are
     * therefore different views from those with the same ids in the download panel.
     */
    static class InfoItemHolder {
        private Context context;
        final View contentView;
        final TextView nameView;
        final TextView descView;
        final TextView sizeView;

        InfoItemHolder(View root, Context context) {
            this.context = context;
            contentView = TextViewUtils.findView("ranking_item_content1", root);
            nameView = (TextView) TextViewUtils.findView("tv_name", contentView);
            descView = (TextView) TextViewUtils.findView("tv_desc", contentView);
            sizeView = (TextView) TextViewUtils.findView("tv_size", contentView);
        }

        public void bind(LocalAppInfo item) {
            TextViewUtils.setText(nameView, item.appName, "");
            TextViewUtils.setText(descView, item.versionName, "");
            TextViewUtils.setText(sizeView, FileSizeUtil.formatSizeInEnglish(context, item.appSize), "");
        }
    }

    /**
     * Download-panel views, looked up inside ranking_item_content2.
     */
    static class DownloadItemHolder {
        private Context context;
        final View contentView;
        final TextView nameView;
        final DownProgress progressView;
        private TextView stateView;
        private TextView sizeView;

        DownloadItemHolder(View root, Context context) {
            this.context = context;
            contentView = TextViewUtils.findView("ranking_item_content2", root);
            nameView = (TextView) TextViewUtils.findView("tv_name", contentView);
            sizeView = (TextView) TextViewUtils.findView("tv_size", contentView);
            stateView = (TextView) TextViewUtils.findView("tv_state", contentView);
            progressView = (DownProgress) TextViewUtils.findView("downPrg", contentView);
        }

        public void bind(LocalAppInfo item) {
            TextViewUtils.setText(nameView, item.appName, "");
            updateProgress(item);
        }

        /**
         * Status 4 gives state_pause1 and status 2 gives state_downing1. Since bindHolders shows
         * this panel only for those two, the empty-string fallback applies only when it is called
         * otherwise.
         */
        public String getStateText(LocalAppInfo item) {
            switch (item.downloadStatus) {
                case 4:
                    return SwipeResourceUtil.getString(context, "state_pause1");
                case 2:
                    return SwipeResourceUtil.getString(context, "state_downing1");
            }
            return "";
        }

        public void updateProgress(LocalAppInfo item) {
            // appSize is divided by 100 before multiplying, in long arithmetic, so the remainder
            // is dropped: appSize 1050 with progress 50 gives 10 * 50 = 500. If currnetPos is
            // larger, for example 520, that value is shown instead, so the shown byte count is
            // never below currnetPos.
            long progressSize = item.appSize / 100 * item.downloadProgress;
            if (progressSize < item.currnetPos){
                progressSize = item.currnetPos;
            }
            TextViewUtils.setText(sizeView, FileSizeUtil.formatSizeInEnglish(context, progressSize) + "/" + FileSizeUtil.formatSizeInEnglish(context, item.appSize), "");
            TextViewUtils.setText(stateView, getStateText(item), "");
            // The bar is drawn from downloadProgress on a scale of 100, independently of the byte
            // text above.
            progressView.setProgress(100, item.downloadProgress);
        }
    }

    /**
     * Holds the item it was created for, so every bind creates a new instance for the row's
     * current item. A click is reported to Tracker and then passed on only if a listener was
     * given.
     */
    class SwitchClickListener implements View.OnClickListener {
        LocalAppInfo appInfo;

        SwitchClickListener(LocalAppInfo appInfo) {
            this.appInfo = appInfo;
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if (actionListener != null){
                actionListener.onSwitchClick(appInfo);
            }
        }
    }

    /**
     * Same pattern as SwitchClickListener, but forwarding to onIgnoreClick.
     */
    class IgnoreClickListener implements View.OnClickListener {
        LocalAppInfo appInfo;

        IgnoreClickListener(LocalAppInfo appInfo) {
            this.appInfo = appInfo;
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if (actionListener != null){
                actionListener.onIgnoreClick(appInfo);
            }
        }
    }

    /**
     * Shared by all rows. A click finishes the host when it is an UpdateAppActivity, then opens
     * the VIP mall page through VipUtil with the same context.
     */
    private View.OnClickListener fastDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Tracker.onClick(view);
            if (context instanceof UpdateAppActivity){
                ((UpdateAppActivity) context).finish();
            }
            VipUtil.openGameMallVip(context);
        }
    };
}
