/*
 * Binds one app-detail entry into a list row: icon, name, publisher, rating, download count,
 * numbered recommendation reasons, a horizontal strip of screenshots and a summary text. Install
 * controls are handed to an AppDetailController built over a sub-view. The constructor looks up
 * each child view by resource name once, and bind then fills them and sizes the screenshot strip
 * from the first screenshot's proportions. The nested adapters and holders use the outer holder's
 * context to load images and start activities. Tapping the row opens the app's detail screen, and
 * tapping a screenshot opens an image preview.
 */
package com.galtenor.kxqp.gs.appstore.editors.detail;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.appstore.model.AppDetailItem;
import com.galtenor.kxqp.gs.discover.common.ImagePreviewActivity;
import com.galtenor.kxqp.gs.discover.common.LinearListView;
import com.galtenor.kxqp.gs.discover.common.SafeClickListener;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.android.app.util.resource.ViewUtils;

import java.util.ArrayList;
import java.util.List;

class AppDetailViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private Context context;
    private AppDetailListener actionListener;

    private ImageView appIcon;
    private TextView appName;
    private TextView appCompany;
    private TextView appScore;

    private TextView reasonOne;
    private TextView reasonTwo;
    private TextView reasonThree;
    private LinearListView reasonContainer;
    private ReasonAdapter reasonAdapter;

    private RecyclerView snapshotList;
    private TextView summary;
    private TextView downloadNum;

    private AppDetailController controller;

    public AppDetailViewHolder(Context context, View itemView, AppDetailListener actionListener) {
        super(itemView);
        this.rootView = itemView;
        this.context = context;
        this.actionListener = actionListener;

        appIcon = (ImageView) ViewUtils.findView("iv_app_icon", itemView);
        appName = (TextView) ViewUtils.findView("tv_app_name", itemView);
        appCompany = (TextView) ViewUtils.findView("tv_app_company", itemView);
        appScore = (TextView) ViewUtils.findView("tv_app_score", itemView);
        reasonOne = (TextView) ViewUtils.findView("tv_reason_one", itemView);
        reasonTwo = (TextView) ViewUtils.findView("tv_reason_two", itemView);
        reasonThree = (TextView) ViewUtils.findView("tv_reason_three", itemView);
        reasonContainer = (LinearListView) ViewUtils.findView("ll_reason_container", itemView);
        reasonAdapter = new ReasonAdapter();
        reasonContainer.setAdapter(reasonAdapter);

        snapshotList = (RecyclerView) ViewUtils.findView("recycler_view_snapshot", itemView);
        summary = (TextView) ViewUtils.findView("tv_summary", itemView);

        View controllerRoot = ViewUtils.findView("rl_app_controller", itemView);
        // The controller gets the same listener as this holder and owns the views under
        // rl_app_controller; bind hands each item to it before filling the rest of the row.
        controller = new AppDetailController(context, controllerRoot, this.actionListener);
        downloadNum = (TextView) ViewUtils.findView("tv_download_num", itemView);
    }

    /**
     * Must be called with a non-null item whose imgs list is non-null, since its size is read
     * unconditionally; recommend is passed straight to the reason adapter.
     */
    public void bind(AppDetailItem item) {
        controller.bind(item);

        reasonAdapter.setReasons(item.recommend);
        Glide.with(context).load(item.icon).into(appIcon);
        appName.setText(item.name);
        appCompany.setText(item.publisher);
        appScore.setText(item.star);
        downloadNum.setText(item.download);

        // Each bind installs a fresh layout manager and adapter, so no screenshot list or scale
        // carries over from the item this holder showed before.
        snapshotList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        ImageAdapter imageAdapter = new ImageAdapter();
        snapshotList.setAdapter(imageAdapter);
        // An empty screenshot list hides the strip entirely (GONE), so it takes no space and keeps
        // the layout params it last had.
        if (item.imgs.size() > 0) {

            snapshotList.setVisibility(View.VISIBLE);
            // height-to-width ratio of the first snapshot decides the row height
            float scale = Short.valueOf(item.imgs.get(0).h) * 1.0f / Short.valueOf(item.imgs.get(0).w);
            // Example: a first screenshot of h=1920, w=1080 gives scale ≈ 1.78, so the row is
            // treated as portrait; h=1080, w=1920 gives ≈ 0.56 and a landscape row.
            imageAdapter.setImages(item.imgs, scale);

            int height;
            // This threshold and the two heights match the ones in createSnapshotHolder, so each
            // screenshot view is exactly as tall as the strip.
            if (scale > 1) {
                height = DensityUtil.dpToPx(context, 240);
            } else {
                height = DensityUtil.dpToPx(context, 152);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
            // The strip is inset 20dp from the left and top, with no right margin, so screenshots
            // scroll off the right edge.
            layoutParams.setMargins(DensityUtil.dpToPx(context, 20), DensityUtil.dpToPx(context, 20), 0, 0);
            snapshotList.setLayoutParams(layoutParams);

        } else {
            snapshotList.setVisibility(View.GONE);
        }
        summary.setText(item.sketch);

        // The click listener is replaced on every bind and captures this item, so a recycled row
        // opens the package it currently shows.
        rootView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                openDetail(item.pkgname);
            }
        });
    }

    /**
     * Feeds the LinearListView that shows recommendation reasons as numbered rows.
     */
    class ReasonAdapter extends BaseAdapter {

        private List<String> reasons = new ArrayList<>();

        /**
         * Stores the given list itself and tells the view to rebuild its rows.
         */
        public void setReasons(List<String> reasons) {
            this.reasons = reasons;
            ReasonAdapter.this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return reasons.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is built from the layout for every position; convertView is not reused.
            View contentView = ResourceHelper.getLayout(context, "appstore_recommend_reason_item");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, DensityUtil.dpToPx(context, 8), 0, 0);
            contentView.setLayoutParams(layoutParams);

            String reason = reasons.get(position);
            TextView orderText = (TextView) ViewUtils.findView("tv_order", contentView);
            TextView reasonText = (TextView) ViewUtils.findView("tv_reason", contentView);
            // Rows are numbered from one: position 0 shows "1", position 2 shows "3".
            orderText.setText(String.valueOf(position + 1));
            reasonText.setText(reason);
            return contentView;
        }
    }

    /**
     * All screenshot views share one width-to-height ratio, taken from the first image and stored
     * in scale.
     */
    public class ImageAdapter extends RecyclerView.Adapter {

        private List<AppDetailItem.SnapShotItem> snapshots = new ArrayList<>();
        private float scale = 1.0f;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSnapshotHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSnapshot(((SnapShotViewHolder) holder), position);
        }

        @Override
        public int getItemCount() {
            return snapshots.size();
        }

        /**
         * createSnapshotHolder reads scale when it builds a view, so scale has to be set before
         * any holder is created.
         */
        public void setImages(List<AppDetailItem.SnapShotItem> imgs, float scale) {
            this.snapshots = imgs;
            this.scale = scale;
            ImageAdapter.this.notifyDataSetChanged();
        }

        public SnapShotViewHolder createSnapshotHolder(ViewGroup parent, int viewType) {
            ImageView itemView = new ImageView(parent.getContext());
            int height;
            if (scale > 1) {
                height = DensityUtil.dpToPx(context, 240);
            } else {
                height = DensityUtil.dpToPx(context, 152);
            }
            // Width follows from height and ratio: with scale ≈ 1.78 and 240dp at density 3
            // (720px), width = 720 / 1.78 ≈ 405px.
            int width = (int) (height / scale);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    width,
                    height);
            // A 4dp right margin separates neighbouring screenshots.
            layoutParams.setMargins(0, 0, DensityUtil.dpToPx(context, 4), 0);
            itemView.setLayoutParams(layoutParams);
            return new SnapShotViewHolder(itemView);
        }

        public void bindSnapshot(SnapShotViewHolder holder, int position) {
            holder.bind(snapshots.get(position));
        }
    }


    /**
     * Wraps a bare ImageView that createSnapshotHolder built; the constructor casts itemView
     * directly.
     */
    class SnapShotViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public SnapShotViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }

        public void bind(AppDetailItem.SnapShotItem item) {
            Glide.with(context).load(item.img).into(imageView);

            // Tapping opens ImagePreviewActivity with this screenshot's img value under the
            // "image" extra.
            imageView.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    Intent intent = new Intent(context, ImagePreviewActivity.class);
                    intent.putExtra("image", item.img);
                    context.startActivity(intent);
                }
            });
        }
    }

    private void openDetail(String pkgname) {
        // A null package name makes the row tap do nothing; otherwise the detail screen opens with
        // the literal source "mainPage".
        if (pkgname != null) {
            AppDetailActivity.start(context, pkgname, "mainPage");
        }
    }
}
