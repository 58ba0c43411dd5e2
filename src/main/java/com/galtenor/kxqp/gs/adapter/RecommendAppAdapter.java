/*
 * Binds recommended-app rows with a name, an icon and a download progress button, and reports each
 * row's exposure and each click to the analytics helpers. A button click passes a 300 ms guard and
 * a storage and notification permission request. handleDownloadStatus then acts on the item's
 * downloadStatus: status 0 builds a SecondAppDetailRequest and runs it through an Rx chain, and
 * other statuses open the main page, go to Google Play, pause, resume or show a toast. The request
 * calls back into the adapter to show the third-link dialog, to show or hide the single loading
 * dialog, and to merge detail data into rows by package name. A package-to-index map, rebuilt on
 * each setData, lets notifyAppInfoChanged replace rows in place.
 */
package com.galtenor.kxqp.gs.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ExLinearLayout;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerUtil;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.mibelor.permissions.core.PermissionCallback;
import com.galtenor.kxqp.bean.SecondAppDetailInfo;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.bitmap.ui.download.TimeErrorInterceptor;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListFragment;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.community.helper.SpKeys;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.base.BaseRecyclerAdapter;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.dialog.ThirdLinkDialog;
import com.galtenor.kxqp.gs.download.DialogVisibleCallback;
import com.galtenor.kxqp.gs.download.DownButtonHandler;
import com.galtenor.kxqp.gs.download.NetworkPredicate;
import com.galtenor.kxqp.gs.download.RequestSecondAppDetailConsumer;
import com.galtenor.kxqp.gs.download.RequestSecondAppDetailFunction;
import com.galtenor.kxqp.gs.download.ResultCallback;
import com.galtenor.kxqp.gs.download.SecondAppDetailRequest;
import com.galtenor.kxqp.gs.download.ValueCallback2;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PermissionHelper;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.gs.launch.function.ObbPermissionFunction;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;
import com.galtenor.kxqp.util.ThirdLinkJumper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Rows are GaltenorAppInfo items held in the base adapter's dataList; getData, getItem and pageDes
 * also come from the base class.
 */
public class RecommendAppAdapter extends BaseRecyclerAdapter<GaltenorAppInfo> {
    /**
     * Set by thirdLinkCallback and reset to null when the dialog is dismissed, so a non-null value
     * means a picker is still up.
     */
    private ThirdLinkDialog thirdLinkDialog;
    private ViewTrackerRxBus rxBus;
    /**
     * Passed to ViewTrackerUtil.bindData at bind time as a plain value, so a change reaches only
     * rows bound afterwards.
     */
    protected boolean visible;
    protected CompositeDisposable compositeDisposable;
    private LoadingDialog loadingDialog;
    /**
     * Maps package name to row index so that notifyAppInfoChanged can find a row without scanning
     * the list.
     */
    private Map<String, Integer> positionMap;
    /**
     * Line count for the name view on each bind; setLines2 changes it.
     */
    private int lines = 2;
    private boolean showTitle = true;
    private boolean showExtra = true;
    private String logTag = "RecommendAppAdapter";
    /**
     * Builds the package index for the initial items and sets the page labels used in reports;
     * setPageDes can later replace the whole object.
     */
    public RecommendAppAdapter(Context context, List<GaltenorAppInfo> items) {
        super(context, items);
        rebuildPositionMap();
        pageDes.firstPage = "详情页";
        pageDes.secondArea = "游戏详情页_为您推荐";
    }

    public void setRxBus(ViewTrackerRxBus rxBus) {
        this.rxBus = rxBus;
    }

    public void setVisible(boolean visible) {
        Log.d(logTag , "setVisible visible:" + visible);
        this.visible = visible;
    }

    public void setCompositeDisposable(CompositeDisposable compositeDisposable) {
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    protected void bindItem(ViewHolder viewHolder, int position) {
        GaltenorAppInfo info = getItem(position);
        viewHolder.setText(ResourceUtil2.getId(context, "tv_name"), info.getAppName());
        final TextView tvAppName = (TextView) viewHolder.findView(R.id.tv_name);
        tvAppName.setLines(lines);
        tvAppName.setVisibility(showTitle ? View.VISIBLE : View.GONE);

        final DownloadProgressButton button = (DownloadProgressButton) viewHolder.findView(ResourceUtil2.getId(context, "pg_download"));
        // Clears the button's progress before this row's state is applied, because a reused row
        // view can still show another app's progress.
        button.setProgressState(0, "", 0);

        // The exposure order is one-based, so position 0 reports "1".
        final BiEventContent biEventContent = new BiEventContent();
        biEventContent.current_page = pageDes.firstPage;
        biEventContent.expose_banner_area = pageDes.secondArea;
        biEventContent.content_type = "详情页";
        biEventContent.expose_banner_order = "" + (position + 1);
        biEventContent.game_packagename = getItem(position).appPackageName;
        com.mibelor.bytedancebi.viewtracker.ExLinearLayout item_page = (ExLinearLayout) viewHolder.getItemView();
        // Hands the row and its record to the view tracker together with the adapter's visibility
        // flag, bus and disposable; the row layout's root must be an ExLinearLayout or the cast
        // throws.
        ViewTrackerUtil.getInstance().bindData(item_page, biEventContent, true, visible, rxBus, compositeDisposable, 0, true, 0);

        // On this channel every row is forced to the EMPTY action with the look-at-detail text, so
        // when downloadStatus is 0 it takes the detail-page branch below; the change is written
        // into the item itself.
        if (VivoChannelHelper.isVivoAltChannel()) {
            info.buttonText = context.getResources().getString(R.string.look_app_detail);
            info.buttonStatus = DownButtonHandler.ButtonAction.EMPTY.ordinal();
        }

        // An EMPTY action with no download under way only opens the detail page; every other
        // combination goes through the download handling.
        if ((info.buttonStatus == DownButtonHandler.ButtonAction.EMPTY.ordinal()) && info.downloadStatus == 0) {
            button.setVisibility(View.INVISIBLE);
            button.setVisibility(View.VISIBLE);
            button.setCurrentText(RankingItem.getStateName(context, info));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    PageDes baseDes = new PageDes();
                    baseDes.firstPage = "详情页";
                    baseDes.secondArea = "游戏详情页_为您推荐";
                    BiUploadHelper.getInstance().reportContentPageMarket(getItem(position), baseDes, position);
                    BiEventAppButtonClick click = new BiEventAppButtonClick();
                    click.current_page = baseDes.firstPage;
                    click.expose_banner_area = baseDes.secondArea;
                    // The order comes from the item's current index in the list, not from the
                    // bound position, so an item now at index 3 reports "4"; if indexOf returns -1
                    // it reports "0".
                    click.expose_banner_order = "" + (getData().indexOf(info) + 1);
                    BiUploadHelper.getInstance().reportAppButtonClick(click);
                    AppDetailActivity.start(context, info.getAppPackageName(), "globalSearch");
                }
            });
        } else {
            // downloadStatus 0 shows only the state text; other statuses also pass the progress,
            // the status and the bought flag.
            if (info.downloadStatus == 0) {
                button.setCurrentText(RankingItem.getStateName(context, info));
            } else {
                button.setProgressStateWithBuy(info.getDownloadProgress() * 1.0f, RankingItem.getStateName(context, info), info.getDownloadStatus(), info.isBuy);
            }
            button.setVisibility(View.VISIBLE);
            button.setEnablePause(true);
            // All four button actions take the same path, because handleDownloadClick chooses what
            // to do from the item's downloadStatus and not from which callback fired.
            button.setOnDownLoadClickListener(new DownloadProgressButton.DownloadClickListener() {
                @Override
                public void clickDownload() {
                    handleDownloadClick(button, info, position);
                }

                @Override
                public void clickPause() {
                    handleDownloadClick(button, info, position);
                }

                @Override
                public void clickResume() {
                    handleDownloadClick(button, info, position);
                }

                @Override
                public void clickFinish() {
                    handleDownloadClick(button, info, position);
                }
            });
        }
        // Applied after both branches, so it overrides the VISIBLE that either branch set.
        if (!showExtra) {
            button.setVisibility(View.GONE);
        }
        View ivIcon = (ImageView) viewHolder.findView(ResourceUtil2.getId(context, "iv_icon"));
        // Tapping the icon opens the detail page and reports with the adapter's pageDes, while the
        // button branch above always reports fixed labels.
        ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                BiUploadHelper.getInstance().reportContentPageMarket(getItem(position), pageDes, position);
                AppDetailActivity.start(context, info.getAppPackageName(), "globalSearch");
            }
        });
        // Shows the default icon until the image loads, with corners rounded to 12.
        ImageLoader.with(context)
                .load(info.getIconDownloadPath())
                .roundedCorners(12).placeholder(R.drawable.default_icon).into((ImageView) ivIcon);
    }

    @Override
    protected int getLayoutType(int viewType, ViewGroup parent) {
        // Every row uses this one layout, whatever the view type.
        return ResourceUtil2.getLayoutId(context, "item_ranking_recommend_app");
    }

    @Override
    public void setData(List<? extends GaltenorAppInfo> items) {
        // The index is rebuilt after the base stores the list, so updateData and updateAppList
        // keep package lookups in step with row positions too.
        super.setData(items);
        rebuildPositionMap();
    }

    public Map<String, Integer> getPositionMap() {
        // Created on first use, so the lookup methods never see a null map.
        if (positionMap == null) {
            positionMap = new HashMap<>();
        }
        return positionMap;
    }

    public void rebuildPositionMap() {
        // An empty list returns before the clear, so the previous entries stay.
        if (ListUtil.isEmpty(getData())) {
            return;
        }
        // The index starts at -1 and is raised before use, so it still matches list positions when
        // an item is skipped. A null package gets no entry, and a repeated package keeps its last
        // index: [a, null-package, c] gives {a=0, c=2}.
        int index = -1;
        getPositionMap().clear();
        for (GaltenorAppInfo item : getData()) {
            index ++;
            String packageName = item.getAppPackageName();
            if (packageName != null) {
                getPositionMap().put(packageName, index);
            }
        }
    }

    /**
     * Replaces listed items by package name, then refreshes the whole list once. Packages not in
     * the map are skipped. Only indexes 0 to getItemCount()-1 are used, so with 5 items positions
     * 0 to 4 can be replaced.
     */
    public void notifyAppInfoChanged(List<GaltenorAppInfo> appInfos) {
        for (GaltenorAppInfo appInfo : appInfos) {
            // A null package finds no entry, since rebuildPositionMap never stores one.
            Integer index = getPositionMap().get(appInfo.getAppPackageName());
            Log.d(logTag , "notifyAppInfoChanged/index:" + index);
            if (index == null || index <= -1 || index >= getItemCount()) {
                continue;
            }
            Log.d(logTag , "notifyAppInfoChanged/appInfo:" + appInfo);
            // The map stays valid because the new item sits under the package it was looked up by.
            this.dataList.set(index, appInfo);
        }
        notifyDataSetChanged();
    }

    /**
     * Runs when a link in the third-link dialog is picked. It closes the dialog first, then opens
     * the link either at once or after the time-error prompt.
     */
    private ItemClickListener thirdLinkListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, final Object data, final int position) {
            LogUtil2.debug(logTag, "setThirdLinkView onClick position:" + position
                    + " data != null :" + (data != null));
            if (data != null) {
                LogUtil2.debug(logTag, "setThirdLinkView onClick position:" + position
                        + " data instanceof ThirdLink :" + (data instanceof ThirdLink));
            }

            SharedPrefsHelper.open(context, "sp_config").getBoolean("sp_key_anti_addiction_system_switch", false);
            UserInfoHelper.getInstance().isRealNameVerified(context);

            if (thirdLinkDialog != null) {
                thirdLinkDialog.dismiss();
            }
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    // Only ThirdLink data with a non-empty url is opened; anything else does
                    // nothing.
                    if (data != null && data instanceof ThirdLink) {
                        ThirdLink thirdLink = (ThirdLink) data;
                        LogUtil2.debug(logTag, "setThirdLinkView onClick position:" + position
                                + " thirdLink:" + thirdLink);
                        if (!StringUtils.isEmpty(thirdLink.url)) {
                            ThirdLinkJumper.jumpThirdLink(
                                    thirdLink, context, logTag);
                        }
                    }
                }
            };

            // 时间不正确且有网络时先提示时间错误
            if (!TimeUtil.isTimeCorrect(context)) {
                // The prompt can be switched off in global_config; when it is off, or when there
                // is no network, the link opens at once despite the wrong clock.
                boolean disable = SharedPrefsHelper.open(context, "global_config")
                        .getBoolean("sp_disable_time_error_not_notice", false);
                if(NetworkStateUtils.isNetworkConnected(context) && !disable){
                    // The interceptor is given run, and the return stops run from also executing
                    // below.
                    new TimeErrorInterceptor(context, run).run();
                    return;
                }
            }
            run.run();
        }
    };

    /**
     * Passed as the third-link listener of each detail request; every result builds a new dialog
     * over the adapter's context.
     */
    private ValueCallback2<List<ThirdLink>> thirdLinkCallback = new ValueCallback2<List<ThirdLink>>() {
        @Override
        public void onResult(List<ThirdLink> thirdLinks) {
            LogUtil2.debug(logTag, "PermissionUtil.allPermissionGranted(mContext, true)) onClick");
            thirdLinkDialog = new ThirdLinkDialog(context, thirdLinks, thirdLinkListener);
            // Clearing the field on dismiss stops thirdLinkListener and release from dismissing a
            // dialog that is already gone.
            thirdLinkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    thirdLinkDialog = null;
                }
            });
            thirdLinkDialog.show();
        }
    };

    /**
     * Time of the last accepted download click, shared by all rows; handleDownloadStatus sets it
     * to 0 so that its own re-entry is let through.
     */
    long lastClickTime = 0;
    protected void handleDownloadClick(DownloadProgressButton button, GaltenorAppInfo info, int position) {
        // 300ms 内的重复点击不处理
        if (System.currentTimeMillis() - lastClickTime <= 300) {
            ToastUtil.showToast(context, context.getString(R.string.do_not_click_continuous));
            return;
        }
        // Stored before the null check, so even a click with no item opens a new window. Refused
        // clicks do not move it: with taps at 1000, 1250 and 1301 ms, the second is refused and
        // the third passes.
        lastClickTime = System.currentTimeMillis();
        if (info == null) {
            return;
        }

        // Items with no source page take the adapter's labels, which they then carry into the
        // download handling.
        if (TextUtils.isEmpty(info.fromPage)) {
            info.fromPage = pageDes.firstPage;
            info.fromPageArea = pageDes.secondArea;
        }
        // Third links are offered only when both flags are exactly 1.
        final boolean showThirdLink = info.downloadButtonVisible == 1 && info.hasThirdDomin == 1;
        // Status handling runs only once the helper calls onGranted.
        PermissionHelper.requestStorageAndNotification(context, showThirdLink, new PermissionCallback() {
            @Override
            public void onGranted() {
                handleDownloadStatus(button, context, info, showThirdLink, position);
            }
        });
    }

    /**
     * Called by the detail request with a downloaded app's info. Detail fields are exchanged into
     * every row with the same package, then the whole list refreshes; an empty list skips both
     * steps.
     */
    private ResultCallback<GaltenorAppInfo> firstDownloadCallback = new ResultCallback<GaltenorAppInfo>() {
        @Override
        public void onResult(GaltenorAppInfo galtenorAppInfo) {
            Log.d(logTag, String.format("FirstDownloadStartCallback/change enter:appInfo(%s)"
                    ,galtenorAppInfo));
            if (!ListUtil.isEmpty(dataList)) {
                for (GaltenorAppInfo item : dataList) {
                    if (TextUtils.equals(galtenorAppInfo.getAppPackageName(), item.getAppPackageName())) {
                        Log.d(logTag, String.format("FirstDownloadStartCallback/change:galtenorAppInfo(%s) appInfo(%s)"
                                ,item, galtenorAppInfo));
                        SecondAppDetailInfo.exchangeSecondAppDetail(item, galtenorAppInfo);
                    }
                }
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Lets the detail request show and hide the adapter's single loading dialog.
     */
    private DialogVisibleCallback downloadCallback = new DialogVisibleCallback() {
        @Override
        public void showDialog(String message, Context context) {
            RecommendAppAdapter.this.showLoadingDialog(message, context);
        }

        @Override
        public void dismissDialog(Context context) {
            RecommendAppAdapter.this.dismissLoadingDialog();
        }
    };

    /**
     * Chooses the action from downloadStatus; any status not listed does nothing.
     */
    private void handleDownloadStatus(DownloadProgressButton button, final Context context, final GaltenorAppInfo info, boolean hasThirdLink, int position) {
        switch (info.getDownloadStatus()) {
            case 0:
                // Status 0 starts a download request. The request carries the item passed through
                // AppRepository.copyParcelable, the adapter's callbacks and labels, and a
                // one-based exposure order, so position 2 gives 3.
                SecondAppDetailRequest secondAppDetailRequest = new SecondAppDetailRequest
                        .Builder()
                        .setContext(context)
                        .setAppInfo((GaltenorAppInfo) AppRepository.copyParcelable(info))
                        .setOrder(0)
                        .setThirdLinkListener(thirdLinkCallback)
                        .setFirstDownloadCallback(firstDownloadCallback)
                        .setDialogCallback(downloadCallback)
                        .setHasThirdLink(hasThirdLink)
                        .setPageDes(pageDes)
                        .setExposureOrder(position + 1)
                        .build();
                // OBB permission is resolved on the main thread, and the stream ends if
                // NetworkPredicate rejects it. The detail is then fetched on an io thread and
                // handled on the main thread, with errors going to ErrorConsumer. The cast
                // requires the adapter's context to be a FragmentActivity.
                Observable.just(secondAppDetailRequest)
                        .flatMap(new ObbPermissionFunction((FragmentActivity)context))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .takeWhile(new NetworkPredicate())
                        .observeOn(Schedulers.io())
                        .map(new RequestSecondAppDetailFunction())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new RequestSecondAppDetailConsumer(), new ErrorConsumer());
                break;
            case 1:
                // Game type "7" only shows a toast; other types open the main page.
                if ("7".equals(info.getGameType())) {
                    Toast.makeText(context, SwipeResourceUtil.getString(context, "installing_now"), Toast.LENGTH_SHORT).show();
                } else {
                    openMainPage(context, 1, info);
                }
                break;
            case 5:
            case 8:
                // An update is needed if the item says so or if the installed apk is found to be
                // out of date.
                boolean needUpdate = info.needUpdate || AppUpdateChecker.checkApkUpdate(context, info.getAppPackageName()).update;
                if (needUpdate && DownButtonHandler.getInstance().isDownNow(info.buttonStatus)) {
                    // The Google Play route needs online 3 in the update data and a game type
                    // other than "1".
                    boolean isOnlineApp = isOnlineApp(info) && !TextUtils.equals("1", info.getGameType());
                    if (isOnlineApp) {
                        GooglePlayInterceptor.jumpToGooglePlaySimple(context, info, GSUtil.hasAppToKill(context));
                    } else {
                        // Other apps restart as a fresh download. The status is set to 0 and
                        // lastClickTime is cleared so the 300 ms guard does not refuse the
                        // re-entry. handleDownloadClick then reaches case 0 after permissions, so
                        // status 8 with needUpdate true becomes a new download request.
                        info.downloadStatus = 0;
                        info.needUpdate = true;
                        lastClickTime = 0;
                        handleDownloadClick(button, info, position);
                    }
                } else {
                    openMainPage(context, 1, info);
                }
                break;
            case 12:
                Toast.makeText(context, SwipeResourceUtil.getString(context, "generating_obb_error"),
                        Toast.LENGTH_SHORT).show();
                break;
            // Statuses 2 and 4 pass 4 and 3 respectively to operateTouristGame and then call the
            // matching pause or resume report.
            case 2:
                RankingListFragment.operateTouristGame(context, 4, info);
                BiUploadHelper.getInstance().onAppDownloadPause(context, info);
                break;
            case 4:
                RankingListFragment.operateTouristGame(context, 3, info);
                BiUploadHelper.getInstance().onAppResume(context, info);
                break;
            case 11:
                Toast.makeText(context, SwipeResourceUtil.getString(context, "generating_obb"),
                        Toast.LENGTH_SHORT).show();
                break;
            case 9:
                ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "update_now"));
                break;
            default:
                break;
        }
    }

    /**
     * 更新数据中该应用的 online 是否为 3
     */
    private boolean isOnlineApp(GaltenorAppInfo info) {
        Context context = this.context;
        // Parses the stored update data on every call; the first item with the same package
        // decides, and no match gives false.
        JSONArray rankingItemInfo = ResponseData.getUpdateData(this.context);
        List<? extends GaltenorAppInfo> basicFreeApps = RankingItem.pareseRankingItems(context, rankingItemInfo, true);
        for (GaltenorAppInfo item : basicFreeApps) {
            if (item.appPackageName.equals(info.appPackageName)) {
                return item.getOnline() == 3;
            }
        }
        return false;
    }

    public void openMainPage(Context context, int style, GaltenorAppInfo appInfo) {
        // Only style 1 does anything, and every call in this adapter passes 1.
        if (style != 1) {
            return;
        }
        Message message;
        // With a prepared environment and a gms app, the type-4 account dialog is shown instead.
        // Otherwise the main tab is selected by broadcast, MainActivity starts with launch=true,
        // and the game operation runs with the same style.
        if (GSUtil.isPrepareEnvironmentResult(this.context, false) && appInfo.gms) {
            message = new Message();
            message.what = 4;
            showAccountDialog(context, message);
        } else {
            Intent sendIntent = new Intent(this.context.getPackageName() + ".action.switch.fragment");
            sendIntent.putExtra("index", MainTabNavigator.getMainTabIndex());
            this.context.sendBroadcast(sendIntent);
            Intent intent = new Intent(this.context, MainActivity.class);
            intent.putExtra("launch", true);
            this.context.startActivity(intent);
            RankingListFragment.operateTouristGame(this.context, style, appInfo);
        }
    }

    public void showAccountDialog(Context context, Message message) {
        // message.what selects the dialog's text; openMainPage passes 4.
        int type = message.what;
        RegionSelectDialog dialog = new RegionSelectDialog(context, ResourceUtil2.getStyle(context, "theme_dialog_no_title2"), "account_dialog");
        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int type, Message result, int jobtype_select_message) {
                SpKeys.markAccountDialogShown(context);
                Intent sendIntent = new Intent(RecommendAppAdapter.this.context.getPackageName() + ".action.switch.fragment");
                sendIntent.putExtra("index", MainTabNavigator.getMainTabIndex());
                RecommendAppAdapter.this.context.sendBroadcast(sendIntent);
                Intent intent = new Intent(RecommendAppAdapter.this.context, MainActivity.class);
                RecommendAppAdapter.this.context.startActivity(intent);
            }

            @Override
            public void onNegative(int type, Message result, int jobtype_select_message) {
            }
        });
        if (!dialog.isShowing()) {
            String msg = "";
            String negativeText = null;
            String positiveText = ResourceUtil2.getString(context, "dialog_sure");
            String subText = ResourceUtil2.getString(context, "legal_alert_dialog_title");
            // Type 4 shows the environment message with two buttons; any other type shows an empty
            // message and a single confirm button.
            if (type == 4) {
                msg = ResourceUtil2.getString(context, "ranking_detail_environment_toast");
                positiveText = ResourceUtil2.getString(context, "i_know");
                negativeText = ResourceUtil2.getString(context, "to_look");
            }
            // The setters run after show, so the dialog is filled in while it is already on
            // screen.
            dialog.show();
            dialog.setType(type);
            dialog.setResultMessage(message);
            dialog.setMessage(msg);
            dialog.setSubText(subText);
            if (type == 4) {
                dialog.updateDownloadButtons(true, negativeText, positiveText);
            } else {
                dialog.updateDownloadButtons(true, positiveText, null);
            }
        }
    }

    public void showLoadingDialog(String message, Context context) {
        // One dialog is created on first use and reused for every later call.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        // Shows only when the adapter's context is an Activity that is not finishing and the
        // dialog is not already showing, so repeated calls do not stack dialogs.
        if (this.context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!loadingDialog.isShowing() && !activity.isFinishing()) {
                loadingDialog.showWithMessage(message);
            }
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void setLines2(int row) {
        lines = row;
    }

    /** Whether the rows show the app name. */
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    /** Whether the rows show the download button under the name. */
    public void setShowExtra(boolean showExtra) {
        this.showExtra = showExtra;
    }

    /** The page and area that exposure, click and download reports name. */
    public void setPageDes(PageDes pageDes) {
        this.pageDes = pageDes;
    }

    /** Replaces the rows with the given apps. */
    public void updateData(List<GaltenorAppInfo> apps) {
        setData(apps);
    }

    /** Same as updateData. */
    public void updateAppList(List<GaltenorAppInfo> apps) {
        updateData(apps);
    }

    /** Closes the dialogs the adapter opened; the host calls this when its page goes away. */
    public void release() {
        if (thirdLinkDialog != null) {
            thirdLinkDialog.dismiss();
        }
        dismissLoadingDialog();
    }
}
