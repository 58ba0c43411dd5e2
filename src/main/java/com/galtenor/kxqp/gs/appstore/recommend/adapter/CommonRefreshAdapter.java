/*
 * Binds recommend-list rows of AppItem data to recycled holders and turns each row's menu tap into
 * an action chosen by the app's download status. bindItem fills the title and score, sets which
 * score and install-state views show, loads the icon through Glide with load reporting, and
 * attaches click listeners that capture the row's item. The menu listener calls showMenuPopup,
 * which keeps the new popup in mPopupWindow. The popup's tap calls handleAppAction and then
 * dismisses that popup. handleAppAction starts a download, shows a toast, hands the app to
 * RankingListFragment, or moves the user to the launch tab.
 */
package com.galtenor.kxqp.gs.appstore.recommend.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListFragment;
import com.galtenor.kxqp.bitmap.ui.download.SubscribeInterceptor;
import com.galtenor.kxqp.bitmap.ui.download.ThirdPartyInterceptor;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.appstore.category.ui.CategoryListActivity;
import com.galtenor.kxqp.gs.appstore.common.CommonDialog;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonBaseAdapter;
import com.galtenor.kxqp.gs.appstore.recommend.base.RefreshListener;
import com.galtenor.kxqp.gs.appstore.recommend.model.AppItem;
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainPageConfig;
import com.galtenor.kxqp.gs.report.IconLoadReporter;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.util.ResourceHelper;

import java.util.List;

public class CommonRefreshAdapter extends CommonBaseAdapter {


    public int mPosition;
    /**
     * Holds the popup built by the latest showMenuPopup call. The popup's click listener reads it
     * to dismiss it.
     */
    private PopupWindow mPopupWindow;
    private RefreshListener mRefreshListener;

    /**
     * Context, item list and open flag go to the base adapter. The listener is only stored here.
     */
    public CommonRefreshAdapter(Context c, List<AppItem> datas, boolean open, RefreshListener mRefreshListener) {
        super(c, datas, open);
        this.mRefreshListener = mRefreshListener;
    }


    /**
     * Called by the base adapter for each row. Each data element is cast to AppItem, so any other
     * type throws ClassCastException.
     */
    @Override
    protected void convert(com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder viewHolder, Object data, int position) {
        AppItem appItem = (AppItem) data;
        bindItem(viewHolder, appItem, position);
    }

    @Override
    protected int getItemLayoutId() {
        // The row layout is looked up by name at runtime through ResourceUtil2, not through a
        // generated R constant.
        return ResourceUtil2.getLayoutId(mContext, "layout_gsappstore_recommend_recyclerview_item");
    }

    /**
     * Binds one recommend item into a recycled holder. A null title clears the title text.
     */
    protected void bindItem(com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder holder, AppItem data, int position) {
        // data must be non-null, since its toString runs before any check.
        LogUtil.d("CommonRefreshAdapter", "data = " + data.toString());
        if (data.getTitle() != null) {
            holder.setText(ResourceUtil2.getId(mContext, "recommend_rcyc_top_title_top_tv"), data.getTitle());
        } else {
            holder.setText(ResourceUtil2.getId(mContext, "recommend_rcyc_top_title_top_tv"), "");
        }
        if (data.getAppInfo() != null) {
            GaltenorAppInfo appInfo = data.getAppInfo();
            LogUtil.d("CommonRefreshAdapter", "DownloadStatus:" + appInfo.getDownloadStatus());
            // Statuses 2 and 4 show only the install-state text. Statuses 1, 5, 8 and 9 show the
            // score and the install-state icon. Any other status shows only the score views. Every
            // branch sets all four views, so a recycled holder keeps no visibility from its
            // previous row.
            switch (appInfo.getDownloadStatus()) {
                case 2:
                case 4:
                    holder.findView(ResourceUtil2.getId(mContext, "recommend_rcyc_score_tv")).setVisibility(View.GONE);
                    holder.findView(ResourceUtil2.getId(mContext, "recommend_rcyc_score_iv")).setVisibility(View.GONE);
                    holder.findView(ResourceUtil2.getId(mContext, "recommend_rcyc_install_state_tv")).setVisibility(View.VISIBLE);
                    holder.findView(ResourceUtil2.getId(mContext, "recommend_rcyc_install_state_iv")).setVisibility(View.GONE);
                    break;

                case 1:
                case 5:
                case 8:
                case 9:
                    holder.findView(ResourceUtil2.getId(mContext, "recommend_rcyc_score_tv")).setVisibility(View.VISIBLE);
                    holder.findView(ResourceUtil2.getId(mContext, "recommend_rcyc_score_iv")).setVisibility(View.VISIBLE);
                    holder.findView(ResourceUtil2.getId(mContext, "recommend_rcyc_install_state_tv")).setVisibility(View.GONE);
                    holder.findView(ResourceUtil2.getId(mContext, "recommend_rcyc_install_state_iv")).setVisibility(View.VISIBLE);
                    break;

                default:
                    holder.findView(ResourceUtil2.getId(mContext, "recommend_rcyc_score_tv")).setVisibility(View.VISIBLE);
                    holder.findView(ResourceUtil2.getId(mContext, "recommend_rcyc_score_iv")).setVisibility(View.VISIBLE);
                    holder.findView(ResourceUtil2.getId(mContext, "recommend_rcyc_install_state_tv")).setVisibility(View.GONE);
                    holder.findView(ResourceUtil2.getId(mContext, "recommend_rcyc_install_state_iv")).setVisibility(View.GONE);
                    break;
            }
        } else {
            // An item without app info gets the same visibility as statuses 1, 5, 8 and 9.
            holder.findView(ResourceUtil2.getId(mContext, "recommend_rcyc_score_tv")).setVisibility(View.VISIBLE);
            holder.findView(ResourceUtil2.getId(mContext, "recommend_rcyc_score_iv")).setVisibility(View.VISIBLE);
            holder.findView(ResourceUtil2.getId(mContext, "recommend_rcyc_install_state_tv")).setVisibility(View.GONE);
            holder.findView(ResourceUtil2.getId(mContext, "recommend_rcyc_install_state_iv")).setVisibility(View.VISIBLE);
        }

        ImageView imgManager = (ImageView) holder.findView(ResourceUtil2.getId(mContext, "recommend_rcyc_top_iv"));

        // The listener is set again on every bind so that it captures this row's item rather than
        // the one the holder showed before. It opens the detail screen by package name with source
        // "mainPage".
        imgManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                LogUtil.d("CommonRefreshAdapterclick", "position = " + position);
                AppDetailActivity.start(mContext, data.getPackageName(), "mainPage");
            }
        });

        // A Glide load starts only for a non-empty icon URL. The default store icon serves as both
        // placeholder and error image, and dontAnimate turns off Glide's fade-in.
        if (!StringUtils.isEmpty(data.getIconUrl())) {
            Glide.with(mContext).load(data.getIconUrl()).placeholder(ResourceUtil2.getDrawable(mContext, "app_storedefault_icon")).error(ResourceUtil2.getDrawable(mContext, "app_storedefault_icon")).dontAnimate().into(new DrawableImageViewTarget((ImageView) imgManager) {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);
                    IconLoadReporter.getInstance().onLoadSuccess(data.getIconUrl(), mContext);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    // The start event is reported only inside MainActivity and only with icon
                    // reporting enabled. The success and failure reports above and below are sent
                    // without this check.
                    if (mContext != null && mContext instanceof MainActivity && AppConfig.isIconReportEnabled(mContext)) {
                        IconLoadReporter.getInstance().onLoadStart(data.getIconUrl(), mContext);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    IconLoadReporter.getInstance().onLoadFailed(data.getIconUrl(), mContext);
                }
            });
        }

        // The score is shown with Double.toString, so 4.5 shows as "4.5" and 4 shows as "4.0".
        holder.setText(ResourceUtil2.getId(mContext, "recommend_rcyc_score_tv"), Double.toString(data.getScore()));

        ImageView imgMenu = (ImageView) holder.findView(ResourceUtil2.getId(mContext, "recommend_rcyc_detail_iv"));
        // The popup is anchored to this menu icon and gets the row's item and position.
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                LogUtil.d("CommonRefreshAdaptershow_pou", "position:" + position + "downloadApk0 aappinfo " + data.getAppInfo());
                showMenuPopup(imgMenu, data, position);
            }
        });

    }

    /**
     * The whole inflated layout is one tap target. Its text is the state name RankingItem derives
     * from the item's app info.
     */
    public void showMenuPopup(ImageView ii, AppItem item, int pos) {
        View topView = ResourceUtil2.inflateView(mContext, "layout_menu_popuwindow");
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                GaltenorAppInfo appInfo = item.getAppInfo();
                if (appInfo != null) {
                    // The click report needs the package name, so it is skipped without app info.
                    // handleAppAction then does nothing, but the popup is still dismissed.
                    BiUploadHelper.getInstance().reportDownloadClick(mContext, appInfo.getAppPackageName(), "mainPage", 0);
                }
                handleAppAction(item.getAppInfo(), pos);
                mPopupWindow.dismiss();
            }
        });
        TextView tvMsg = (TextView) topView.findViewById(ResourceUtil2.getId(mContext, "tv_msg"));
        String stateName = RankingItem.getStateName(mContext, item.getAppInfo());
        com.galtenor.kxqp.ui.util.TextViewUtils.setText(tvMsg, stateName, "");

        // 140 by 40 dp is converted to pixels for the current density. The true flag makes the
        // popup focusable, so it takes touches and the back key.
        mPopupWindow = new PopupWindow(topView, DensityUtil.dip2px(mContext, 140.0F), DensityUtil.dip2px(mContext, 40.0F), true);
        //设置外部点击的时候消失
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setContentView(topView);
        // A non-null background lets an outside touch close the popup on platform versions that
        // need one for this.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置好参数之后再show
        topView.measure(makeDropDownMeasureSpec(mPopupWindow.getWidth()), makeDropDownMeasureSpec(mPopupWindow.getHeight()));
        mPopupWindow.showAsDropDown(ii);
    }

    /**
     * Turns a popup dimension into a measure spec. WRAP_CONTENT (-2) gets UNSPECIFIED mode and any
     * other value gets EXACTLY. At density 3, for example, 140 dp becomes 420 px and yields
     * EXACTLY 420.
     */
    private static int makeDropDownMeasureSpec(int measureSpec) {
        int mode = View.MeasureSpec.EXACTLY;
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
    }

    /**
     * With null app info, or a status not listed below (such as 3, 6, 7 or 10), no action is
     * taken.
     */
    private void handleAppAction(GaltenorAppInfo aappinfo, int position) {
        if (aappinfo != null) {
            switch (aappinfo.getDownloadStatus()) {

                // For status 0 the download is not started directly. It is handed as a runnable to
                // the third-party-link check, which runs after the mobile-data check.
                case 0:
                    Runnable updateTaskRunnable = new Runnable() {
                        @Override
                        public void run() {
                            AppController.prepareDownload(mContext, aappinfo, "mainPage", 0);
                        }
                    };

                    final ThirdPartyInterceptor mLoadListener = new ThirdPartyInterceptor(mContext, aappinfo, updateTaskRunnable);
                    final SubscribeInterceptor loadManager = new SubscribeInterceptor(mContext, aappinfo, mLoadListener);
                    // The runnable sits inside ThirdPartyInterceptor, which sits inside
                    // SubscribeInterceptor. Only the outermost is run here, and the inner steps
                    // are passed in as its continuation.
                    loadManager.run();
                    break;
                // Status 9 calls prepareDownload directly and skips the interceptor chain used for
                // status 0.
                case 9:
                    AppController.prepareDownload(mContext,
                            aappinfo, "mainPage", 0);
                    break;
                case 4:
                    LogUtil.d("CommonRefreshAdapter9",
                            "position:" + position + "downloadApk0 aappinfo " + aappinfo);
                    // Statuses 4 and 2 both go to operateTouristGame, with operation codes 3 and 4
                    // respectively.
                    RankingListFragment.operateTouristGame(mContext, 3, aappinfo);
                    break;
                case 11:
                    LogUtil.d("CommonRefreshAdapter10",
                            "position:" + position + "downloadApk0 aappinfo " + aappinfo);
                    // Statuses 11 and 12 only show a toast and change no state.
                    Toast.makeText(mContext, ResourceHelper.getString(mContext, "generating_obb"),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 12://obb文件生成失败
                    LogUtil.d("CommonRefreshAdapter11",
                            "position:" + position + "downloadApk0 aappinfo " + aappinfo);
                    Toast.makeText(mContext, ResourceHelper.getString(mContext, "generating_obb_error"),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    LogUtil.d("CommonRefreshAdapter12",
                            "position:" + position + "downloadApk0 aappinfo " + aappinfo);
                    RankingListFragment.operateTouristGame(mContext, 4, aappinfo);
                    break;
                case 8:
                    // Status 8 has no break, so after logging it goes on into the status 5
                    // navigation.
                    LogUtil.d("CommonRefreshAdapter14",
                            "position:" + position + "downloadApk0 aappinfo " + aappinfo);
                case 5:
                    LogUtil.d("CommonRefreshAdapter15",
                            "position:" + position + "downloadApk0 aappinfo " + aappinfo);
                    // In MainActivity the tab switches in place. In CategoryListActivity the user
                    // is asked first. Any other context gets no navigation.
                    if (mContext instanceof MainActivity){
                        jumpToMainTab();
                    }else if (mContext instanceof CategoryListActivity){
                        showLaunchTabDialog();
                    }
                    break;

                case 1:
                    LogUtil.d("CommonRefreshAdapter13",
                            "position:" + position + "downloadApk0 aappinfo " + aappinfo);
                    // Game type "7" shows an installing toast instead of navigating. Calling
                    // equals on the literal means a null game type falls through to navigation.
                    if ("7".equals(aappinfo.getGameType())) {
                        Toast.makeText(mContext, ResourceHelper.getString(mContext, "installing_now"),
                                Toast.LENGTH_SHORT).show();
                    }else if (mContext instanceof MainActivity){
                        jumpToMainTab();
                    }else if (mContext instanceof CategoryListActivity){
                        showLaunchTabDialog();
                    }

                    break;
            }
        }
    }

    /**
     * Casts mContext to FragmentActivity to show the dialog, so callers must pass such a context.
     * Only the CategoryListActivity branch calls it. Cancel dismisses the dialog. Confirm
     * broadcasts the tab switch and then starts MainActivity.
     */
    private void showLaunchTabDialog(){
        new CommonDialog()
                .setTitle(ResourceHelper.getString(mContext, "title"))
                .setMessage(ResourceHelper.getString(mContext, "go_launch_tab"))
                .setPositiveText(ResourceHelper.getString(mContext, "confirm"))
                .setNegativeText(ResourceHelper.getString(mContext, "cancel"))
                .setCallback(new CommonDialog.Callback() {
                    @Override
                    public void onPositive(Dialog dialog) {
                        // The action string is the app's package name followed by
                        // ".action.switch.fragment". It carries the launch tab index under
                        // "index".
                        Intent intent = new Intent(mContext.getPackageName() + ".action.switch.fragment");
                        intent.putExtra("index", MainPageConfig.getLaunchTabIndex());
                        mContext.sendBroadcast(intent);

                        Intent mainIntent= new Intent(mContext, MainActivity.class);
                        mContext.startActivity(mainIntent);
                    }
                    @Override
                    public void onNegative(Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show(((FragmentActivity) mContext).getSupportFragmentManager(),"CommonDialog");
    }

    /**
     * The launch tab index goes into a bundle under "action_jump", and the bundle into the intent
     * under "notifi_action". The intent goes to MainActivity's forwardIntentToContainer, and the
     * cast requires mContext to be MainActivity, which both callers check first.
     */
    private void jumpToMainTab(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("action_jump", MainPageConfig.getLaunchTabIndex());
        intent.putExtra("notifi_action", bundle);
        ((MainActivity)mContext).forwardIntentToContainer(intent);
    }

}
