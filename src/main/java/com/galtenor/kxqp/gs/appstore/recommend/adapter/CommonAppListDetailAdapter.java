/*
 * Binds each app row of a list detail screen. The icon is sized so three fit across the screen,
 * the title and score are filled in, and the app's download status decides which score and
 * install-state views show. Tapping the icon opens the app's detail page. Tapping the detail
 * button opens a one-item popup whose click runs handleDownloadStatus. Depending on the status,
 * that starts a download request, shows a toast, calls RankingListFragment.operateTouristGame, or
 * offers a dialog that switches to the launch tab. Loading prompts from a download come back
 * through promptListener into one shared loading dialog.
 */
package com.galtenor.kxqp.gs.appstore.recommend.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListFragment;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.appstore.common.CommonDialog;
import com.galtenor.kxqp.gs.appstore.recommend.model.AppItem;
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonBaseAdapter;
import com.galtenor.kxqp.gs.appstore.recommend.presenter.ItemHelper;
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.download.DownloadListener;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.gs.download.DisposableCallback;
import com.galtenor.kxqp.gs.download.DownloadCallback;
import com.galtenor.kxqp.gs.download.DownloadManager2;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainPageConfig;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.android.app.util.resource.ViewUtils;

import java.util.List;

/**
 * 描述:应用列表详情页的列表适配器
 */
public class CommonAppListDetailAdapter extends CommonBaseAdapter {

    /**
     * Given at construction and used for every resource lookup, inflation, toast and activity
     * start. showLaunchDialog casts it to FragmentActivity, so the menu actions that reach that
     * dialog need a FragmentActivity context.
     */
    private Context context;
    private ItemHelper itemHelper;
    /**
     * Holds the most recently created menu. Each showPopupMenu call replaces it, and a menu click
     * dismisses whatever this field holds at that moment.
     */
    private PopupWindow popupWindow;
    /**
     * When set, it is handed the Disposable of each download started from the menu.
     */
    private DisposableCallback downloadCallback;
    /**
     * When set, it receives the app info right after AppController.prepareDownload has run for it.
     * Null means no one is told.
     */
    private DownloadListener<GaltenorAppInfo> downloadListener;
    /**
     * Built on the first showMessage call from the context passed then, and reused for every later
     * prompt.
     */
    private LoadingDialog messageDialog;

    /**
     * Passed into every DownloadManager2 request, so the download code can show and hide this
     * adapter's single loading dialog.
     */
    private DownloadCallback promptListener = new DownloadCallback() {
        @Override
        public void showLoading(String msgId, Context context) {
            showMessage(msgId, context);
        }

        @Override
        public void dismissLoading(Context context) {
            dismissMessage(context);
        }
    };

    /**
     * Shows the prompt only when the adapter's context is an Activity. It also skips the call if
     * the dialog is already up or the activity is finishing, so a second prompt does not stack and
     * no window is shown on a closing screen.
     */
    public void showMessage(String msgId, Context context) {
        if (messageDialog == null) {
            messageDialog = new LoadingDialog(context);
        }
        if (this.context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!messageDialog.isShowing() && !activity.isFinishing()) {
                messageDialog.showWithMessage(msgId);
            }
        }
    }

    /**
     * Dismisses only a dialog that exists, is showing, and belongs to a live Activity. A call made
     * before any showMessage does nothing.
     */
    public void dismissMessage(Context context){
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (messageDialog != null && messageDialog.isShowing() && !activity.isFinishing()) {
                messageDialog.dismiss();
            }
        }
    }

    /**
     * Keeps the context for the lookups and clicks in bindData and the menu methods; the base
     * class gets the row list and footer flag.
     */
    public CommonAppListDetailAdapter(Context context, List dataList, boolean hasFooter){
        super(context, dataList, hasFooter);
        this.context = context;
        itemHelper = new ItemHelper(context);
    }

    @Override
    protected void convert(ViewHolder holder, Object obj, int position) {
        // Every object in the data list must be an AppItem, because any other type fails this cast
        // when its row is bound.
        bindData(holder, (AppItem) obj, position);
    }

    /**
     * Runs for each bound row, recycled ones included. Every view property set here is set on
     * every path, so a reused row does not keep the previous item's sizes, texts or visibilities.
     * Click listeners capture this bind's item and position.
     */
    protected void bindData(ViewHolder holder, AppItem data, final int position) {
        LogUtil2.d("CommonAppListDetailAdapter", "data = " + data.toString());
        final AppItem item = data;
        //计算屏幕的宽度
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        //图片之间的间距
        int column = 4;
        // Four gaps of 16dp share the screen with three icons. For example, at 1080px wide and a
        // density of 3, the space is 48px, so (1080 - 48 * 4) / 3 = 296px per icon, used for both
        // width and height.
        int space = DensityUtil.dip2px(context, 16);
        //计算每一个图片的宽度和高度
        int width = (screenWidth - space * column) / 3;
        // The icon is kept square.
        int hight = width;
        //获取item里面item的对象
        ViewGroup.LayoutParams lp = holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_top_iv")).getLayoutParams();
        lp.width = width;  //设置图片的宽度
        lp.height = hight;  //设置图片的高度
        //重新设置参数
        holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_top_iv")).setLayoutParams(lp);

        //获取名称的对象
        ViewGroup.LayoutParams lp2 = holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_app_name_rl")).getLayoutParams();
        // The name row and the bottom row take the icon's width, so the three blocks line up as
        // one column.
        lp2.width = width;  //设置图片的宽度
        //重新设置参数
        holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_app_name_rl")).setLayoutParams(lp2);

        ViewGroup.LayoutParams lp3 = holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_bottom_rl")).getLayoutParams();
        lp3.width = width;  //设置图片的宽度
        //重新设置参数
        holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_bottom_rl")).setLayoutParams(lp3);

        // A null title becomes an empty string, which clears the text a recycled row still shows.
        if (data.getTitle() != null) {
            holder.setText(ResourceUtil2.getId(context, "recommend_rcyc_top_title_top_tv"), data.getTitle());
        } else {
            holder.setText(ResourceUtil2.getId(context, "recommend_rcyc_top_title_top_tv"), "");
        }

        if(data.getAppInfo() != null){
            LogUtil2.d("CommonAppListDetailAdapter", "DownloadStatus:" + data.getAppInfo().getDownloadStatus());
            // The status value only picks visibilities here; the same values choose the menu
            // action in handleDownloadStatus.
            switch (data.getAppInfo().getDownloadStatus()) {
                // Statuses 2 and 4 hide the score and its icon and show only the install-state
                // text.
                case 2:
                case 4:
                    holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_score_tv")).setVisibility(View.GONE);
                    holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_score_iv")).setVisibility(View.GONE);
                    holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_install_state_tv")).setVisibility(View.VISIBLE);
                    holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_install_state_iv")).setVisibility(View.GONE);
                    break;
                // Statuses 1, 5, 8 and 9 show the score, its icon and the install-state icon, and
                // hide the state text.
                case 1:
                case 5:
                case 8:
                case 9:
                    holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_score_tv")).setVisibility(View.VISIBLE);
                    holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_score_iv")).setVisibility(View.VISIBLE);
                    holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_install_state_tv")).setVisibility(View.GONE);
                    holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_install_state_iv")).setVisibility(View.VISIBLE);
                    break;
                // Any other status shows only the score and its icon; both install-state views are
                // hidden.
                default:
                    holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_score_tv")).setVisibility(View.VISIBLE);
                    holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_score_iv")).setVisibility(View.VISIBLE);
                    holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_install_state_tv")).setVisibility(View.GONE);
                    holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_install_state_iv")).setVisibility(View.GONE);
                    break;
            }
        }else{
            // A row without app info gets the same views as statuses 1, 5, 8 and 9.
            holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_score_tv")).setVisibility(View.VISIBLE);
            holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_score_iv")).setVisibility(View.VISIBLE);
            holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_install_state_tv")).setVisibility(View.GONE);
            holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_install_state_iv")).setVisibility(View.VISIBLE);
        }

        // The image is requested only for a non-empty URL; with an empty one no image call is made
        // for this bind.
        if (!StringUtils.isEmpty(data.getIconUrl())) {
            holder.setImageUrl(context, ResourceUtil2.getId(context, "recommend_rcyc_top_iv"), data.getIconUrl());
        }

        ((ImageView) holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_top_iv"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                LogUtil2.d("CommonAppListDetailAdapter", "click_position = " + position);
                // Opens the detail page by package name, tagged with the "mainPage" source.
                AppDetailActivity.start(context, item.getPackageName(), "mainPage");
            }
        });

        // Double.toString writes the score with at least one decimal, so 4.5 shows as "4.5" and 4
        // shows as "4.0".
        holder.setText(ResourceUtil2.getId(context, "recommend_rcyc_score_tv"), Double.toString(data.getScore()));

        final ImageView detailView = (ImageView) holder.findView(ResourceUtil2.getId(context, "recommend_rcyc_detail_iv"));
        // INVISIBLE rather than GONE keeps the button's space, so rows with showType 1 keep the
        // same layout as other rows.
        if(item.showType == 1){
            detailView.setVisibility(View.INVISIBLE);
        }else{
            detailView.setVisibility(View.VISIBLE);
        }
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                LogUtil2.d("CommonAppListDetailAdaptershow_pou", "position:"+  position + "downloadApk0 aappinfo " + item.getAppInfo());
                // The popup reads the item's status when it is opened, not when the row was bound.
                showPopupMenu(detailView, item, position);
            }
        });
    }

    @Override
    protected int getItemLayoutId() {
        // The layout is found by name at run time; a missing name surfaces only when rows are
        // created.
        return ResourceUtil2.getLayoutId(context, "layout_appdetaillist_item");
    }

    /**
     * Inflates a fresh menu view and a fresh PopupWindow on every call and stores the window in
     * popupWindow. The menu's text names the action for the item's current state, and its click
     * performs that action.
     */
    public void showPopupMenu(ImageView anchorView, final AppItem item, final int position){
        View itemView = ResourceUtil2.inflateLayout(context, "layout_menu_popuwindow");
        //设置下载和取消的点击事件
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The click is reported only when app info exists; handleDownloadStatus itself
                // ignores a null app info.
                final GaltenorAppInfo data = item.getAppInfo();
                if (data != null) {
                    BiUploadHelper.getInstance().reportDownloadClick(context, data.getAppPackageName(), "mainPage", 0);
                }
                handleDownloadStatus(item.getAppInfo(), position);
                // Dismisses the window held in the field, which is the one just shown unless
                // another menu was opened since.
                popupWindow.dismiss();
            }
        });
        //设置当前item的下载和取消,根据当前的状态来显示
        TextView tvState = (TextView) itemView.findViewById(ResourceUtil2.getId(context, "tv_msg"));
        // If getStateName gives nothing, ViewUtils.setText is passed "" as the fallback.
        ViewUtils.setText(tvState, RankingItem.getStateName(context, item.getAppInfo()), "");
        // The window is 140dp by 40dp and focusable.
        popupWindow = new PopupWindow(itemView, DensityUtil.dip2px(context, 140), DensityUtil.dip2px(context, 40), true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(itemView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Measures the content at the window's exact size before it is shown.
        itemView.measure(
                CommonAppListDetailAdapter.measureSpec(popupWindow.getWidth()),
                CommonAppListDetailAdapter.measureSpec(popupWindow.getHeight()));
        // Shown just below the detail button that opened it.
        popupWindow.showAsDropDown(anchorView);
    }

    /**
     * Turns a window dimension into a measure spec. WRAP_CONTENT becomes UNSPECIFIED; any other
     * value is an EXACTLY spec of that size, so a 140dp width at density 3 gives EXACTLY 420px.
     */
    private static int measureSpec(int length) {
        int mode = (length == ViewGroup.LayoutParams.WRAP_CONTENT) ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
        int size = View.MeasureSpec.getSize(length);
        return View.MeasureSpec.makeMeasureSpec(size, mode);
    }

    /**
     * Maps the item's download status to one action. A null app info and any status not listed do
     * nothing. Status 8 falls through to the same dialog as status 5.
     */
    private void handleDownloadStatus(GaltenorAppInfo appInfo, int position) {
        if (appInfo != null) {
            int downloadStatus = appInfo.getDownloadStatus();
            switch (downloadStatus) {
                // Observable.just builds the request at once. With no scheduler, subscribe runs
                // the consumer on the calling thread, so the download preparation happens inside
                // this click. Failures go to ErrorConsumer.
                case 0:
                    // 未下载:开始下载任务
                    io.reactivex.disposables.Disposable disposable = io.reactivex.Observable.just(new DownloadManager2.Builder()
                            .setContext(context)
                            .setAppInfo((GaltenorAppInfo) AppRepository.copyParcelable((Parcelable) appInfo))
                            .setFromPage("mainPage")
                            .setSource(0)
                            .setDownloadCallback(promptListener)
                            .build())
                            .subscribe(new io.reactivex.functions.Consumer<DownloadManager2>() {
                                @Override
                                public void accept(DownloadManager2 request) throws Exception {
                                    // the download checks run first; the listener then gets the app's new state
                                    AppController.prepareDownload(request.getContext(), request.getAppInfo(), request.getFromPage(), request.getSource());
                                    // The listener is optional, so the download still starts when
                                    // none is set.
                                    if (downloadListener != null) {
                                        downloadListener.onChange(request.getAppInfo());
                                    }
                                }
                            }, new ErrorConsumer());
                    // The Disposable is handed on only when downloadCallback is set.
                    if (downloadCallback != null) {
                        downloadCallback.onSubscribe(disposable);
                    }
                    break;
                case 1:
                    LogUtil2.d("CommonAppListDetailAdapter", "position:" + position + "downloadApk0 aappinfo " + appInfo);
                    // For game type "7" a toast is shown instead of the launch dialog.
                    if ("7".equals(appInfo.getGameType())) {
                        Toast.makeText(context, ResourceHelper.getString(context, "installing_now"), Toast.LENGTH_SHORT).show();
                    } else {
                        showLaunchDialog();
                    }
                    break;
                case 2:
                    LogUtil2.d("CommonAppListDetailAdapter12", "position:" + position + "downloadApk0 aappinfo " + appInfo);
                    // Statuses 2 and 4 call the same helper, with 4 and 3 respectively as its
                    // operation argument.
                    RankingListFragment.operateTouristGame(context, 4, appInfo);
                    break;
                case 4:
                    LogUtil2.d("CommonAppListDetailAdapter9", "position:" + position + "downloadApk0 aappinfo " + appInfo);
                    RankingListFragment.operateTouristGame(context, 3, appInfo);
                    break;
                case 8:
                    LogUtil2.d("CommonAppListDetailAdapter14", "position:" + position + "downloadApk0 aappinfo " + appInfo);
                    // 继续执行下一分支
                case 5:
                    LogUtil2.d("CommonAppListDetailAdapter15", "position:" + position + "downloadApk0 aappinfo " + appInfo);
                    showLaunchDialog();
                    break;
                // Statuses 11 and 12 only show a message and start no work.
                case 11:
                    LogUtil2.d("CommonAppListDetailAdapter10", "position:" + position + "downloadApk0 aappinfo " + appInfo);
                    Toast.makeText(context, ResourceHelper.getString(context, "generating_obb"), Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    LogUtil2.d("CommonAppListDetailAdapter11", "position:" + position + "downloadApk0 aappinfo " + appInfo);
                    Toast.makeText(context, ResourceHelper.getString(context, "generating_obb_error"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks whether to move to the launch tab. The context must be a FragmentActivity, because the
     * dialog is shown through its support fragment manager.
     */
    private void showLaunchDialog() {
        new CommonDialog()
                .setTitle(ResourceHelper.getString(context, "title"))
                .setMessage(ResourceHelper.getString(context, "go_launch_tab"))
                .setPositiveText(ResourceHelper.getString(context, "confirm"))
                .setNegativeText(ResourceHelper.getString(context, "cancel"))
                .setCallback(new CommonDialog.Callback() {
                    @Override
                    public void onPositive(Dialog dialog) {
                        // The broadcast action is built from the app's own package name and
                        // carries the launch tab index, so the main screen can switch to that tab.
                        // MainActivity is then started to bring it forward.
                        Intent intent = new Intent(context.getPackageName() + ".action.switch.fragment");
                        intent.putExtra("index", MainPageConfig.getLaunchTabIndex());
                        context.sendBroadcast(intent);
                        Intent mainIntent = new Intent(context, MainActivity.class);
                        context.startActivity(mainIntent);
                    }

                    @Override
                    public void onNegative(Dialog dialog) {
                        // Cancel only closes the dialog.
                        dialog.dismiss();
                    }
                })
                .show(((FragmentActivity) context).getSupportFragmentManager(),"CommonDialog");
    }

    /**
     * Can be set at any time; each download started from the menu reads the field when it runs.
     */
    public void setDownloadListener(DownloadListener<GaltenorAppInfo> downloadListener) {
        this.downloadListener = downloadListener;
    }
}
