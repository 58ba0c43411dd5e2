/*
 * Backs a list on a game-import page that mixes three row kinds by view type: 1 is a local app row
 * with a checkbox, 2 is a server search result with a look or download button, and 3 is a footer
 * that asks for a wider search. initData stores the local list and doSearch filters it by name,
 * while setServerSearch swaps in server results. Both keep whatever rows still fit and end in
 * setData, which rebuilds each row's checked flag from selectedMap. setChecked keeps that map
 * keyed by package name, so selections survive every list swap. Clicks on server rows go through
 * setDownloadBtn and then download, which acts on the app's current download status.
 */
package com.galtenor.kxqp.gs.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.ui.download.DataFlowInterceptor;
import com.galtenor.kxqp.bitmap.ui.download.ThirdPartyInterceptor;
import com.galtenor.kxqp.bitmap.ui.imp.RankingRecyclerAdapter;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.SearchBean;
import com.galtenor.kxqp.gs.dialog.CommonDialog3;
import com.galtenor.kxqp.gs.helper.BiMainJarUploadHelper;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.add.AddGamePresenter;
import com.galtenor.kxqp.gs.ui.search.widget.StarScoreBox;
import com.galtenor.kxqp.gs.ui.search.widget.TagLabelBox;
import com.galtenor.kxqp.gs.ui.search.widget.TagLabelBoxCommon;
import com.galtenor.kxqp.gs.util.ABTestUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;
import com.galtenor.kxqp.ui.detail.RankingDetailActivity;
import com.galtenor.kxqp.widget.RoundedCornerTransform;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddGameAdapter extends BaseAdapter {
    /**
     * Rows now on screen. setData replaces the whole list, and its beans are changed in place:
     * setData and setChecked both write the checked flag.
     */
    private List<AddGameBean> mList;

    private Context mContext;
    /**
     * Local list given to initData and the source that doSearch filters. It stays null until
     * initData runs, so doSearch does nothing before that.
     */
    private List<AddGameBean> mBaseList;

    private AddGamePresenter mPresenter;

    private RankingRecyclerAdapter.ThirdLinkCallback mOnShowThirdLinkClickListener;
    /**
     * Selected apps keyed by package name. It lives outside mList, so a selection survives
     * searches and list swaps. Two beans with the same package share one entry, and the last one
     * put wins.
     */
    private Map<String, AddGameBean> selectedMap = new HashMap<>();

    private OnMoreSearchLisenner mOnMoreSearchLisenner;
    private InfoCallBack mInfoCallBack;
    private PageDes mPageDes;
    private ViewTrackerRxBus mViewTrackerRxBus;
    /**
     * Passed on unchanged to the tracking binding of each search-result row.
     */
    protected boolean visible;
    protected CompositeDisposable mCompositeDisposable;

    public AddGameAdapter(Context context, List<AddGameBean> data) {
        mContext = context;
        mList = data;
    }

    public void setPageDes(PageDes pageDes) {
        mPageDes = pageDes;
    }

    public void setViewTrackerRxBus(ViewTrackerRxBus viewTrackerRxBus) {
        mViewTrackerRxBus = viewTrackerRxBus;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setCompositeDisposable(CompositeDisposable compositeDisposable) {
        mCompositeDisposable = compositeDisposable;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem has no such guard, so callers must stay below this
        // count.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay stable across setData.
        return position;
    }

    /**
     * Puts the local list first, then copies every server result (type 2) and footer (type 3) from
     * the current rows, keeping their order. For example, current rows [A(1), S(2), F(3)] and data
     * [X, Y] give [X, Y, S, F]. data must not be null because it is added to the list directly.
     */
    public void initData(List<AddGameBean> data) {
        mBaseList = data;
        List<AddGameBean> search = new ArrayList<>();
        List<AddGameBean> other = new ArrayList<>();
        search.addAll(data);
        //添加服务端搜索和其他
        if (mList != null) {
            for (AddGameBean bean : mList) {
                if (bean.getViewType() == 2) {
                    other.add(bean);
                } else if (bean.getViewType() == 3) {
                    other.add(bean);
                }
            }
            search.addAll(other);
        }
        LogUtil.d("AddGameAdapter", "initData result: " + search);
        setData(search);
    }

    public void setData(List<AddGameBean> data) {
        // keySet of a HashMap is a live view, so this reflects the map at the moment it is read.
        Set<String> selectedPkgs = getSelectedPkgs();
        if (data != null && data.size() > 0) {
            for (AddGameBean addGameBean : data) {
                LogUtil.d("AddGameAdapter", "setData AddGameBean: " + addGameBean);
                // Every bean's flag is overwritten. A bean is checked only when its package is in
                // selectedMap, so an older true flag with no map entry is cleared.
                if (selectedPkgs.contains(addGameBean.packageName)) {
                    addGameBean.checked = true;
                } else {
                    addGameBean.checked = false;
                }
            }
        }
        // An empty or null list is stored as-is. getCount and getItemViewType treat null as empty.
        mList = data;
        notifyDataSetChanged();
    }

    /**
     * Returns the map's live key view and not a copy, so later setChecked calls show through it.
     */
    public Set<String> getSelectedPkgs() {
        return selectedMap.keySet();
    }

    public void doSearch(String content) {
        if (mBaseList == null) {
            return;
        }
        List<AddGameBean> search = new ArrayList<>();
        List<AddGameBean> other = new ArrayList<>();
        // With empty text the full local list comes back. A server row is kept only when
        // TextUtils.equals matches its search key to content, and footers are always kept.
        if (TextUtils.isEmpty(content)) {
            search.addAll(mBaseList);
            //添加服务端搜索和其他
            if (mList != null) {
                for (AddGameBean bean : mList) {
                    if (bean.getViewType() == 2 && TextUtils.equals(bean.getSearchKey(), content)) {
                        other.add(bean);
                    } else if (bean.getViewType() == 3) {
                        other.add(bean);
                    }

                }
                search.addAll(other);
            }
            LogUtil.d("AddGameAdapter", "doSearch content == null result: " + search);
            setData(search);
            return;
        }

        // Case-insensitive substring match on local rows only, and rows with a null name are
        // skipped. For example, "pub" becomes "PUB", and "PUBG Mobile" becomes "PUBG MOBILE",
        // which contains it, so that row is kept.
        for (AddGameBean bean : mBaseList) {
            if (bean.getViewType() == 1) {
                if (bean.appName != null && bean.appName.toUpperCase().contains(content.toUpperCase())) {
                    search.add(bean);
                }
            }

        }

        // A server row stays only while its stored key equals the text just typed, so results for
        // an earlier query drop out as the text changes. The result is ordered local matches, then
        // server rows, then footers.
        for (AddGameBean bean : mList) {
            if (bean.getViewType() == 2 && TextUtils.equals(bean.getSearchKey(), content)) {
                other.add(bean);
            } else if (bean.getViewType() == 3) {
                other.add(bean);
            }
        }
        search.addAll(other);
        LogUtil.d("AddGameAdapter", "doSearch result: " + search);
        setData(search);
    }

    /**
     * Keeps the local rows now shown, drops the old server rows and footers, appends the new
     * results and ends with a new footer. list must not be null because it is added directly.
     */
    public void setServerSearch(List<AddGameBean> list) {
        List<AddGameBean> otherList = new ArrayList<>();
        if (mList != null) {
            for (AddGameBean bean : mList) {
                if (bean.getViewType() == 1) {
                    otherList.add(bean);
                }
            }
        }
        // The footer is a blank bean that has only its view type set. Old type-3 rows are not
        // copied, so this one takes their place.
        AddGameBean statusOtherBean = new AddGameBean();
        statusOtherBean.setViewType(3);
        otherList.addAll(list);
        otherList.add(statusOtherBean);
        LogUtil.d("AddGameAdapter", "setServerSearch content == null result: " + otherList);
        setData(otherList);
    }

    @Override
    public AddGameBean getItem(int position) {
        // No bounds or null check: position must be below getCount.
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            if (getItem(position).getViewType() == 1) {
                // Local rows use the v2 layout only when the AB check passes and PluginUtil.isHide
                // is false.
                convertView = View.inflate(mContext, ABTestUtil.isCZ1Version(mContext) &&
                        !PluginUtil.isHide(mContext) ? R.layout.add_item_v2 : R.layout.add_item, null);
            } else if (getItem(position).getViewType() == 2) {
                convertView = View.inflate(mContext, R.layout.add_item_search_result, null);
            } else {
                // Any type other than 1 or 2, type 3 included, gets the footer layout.
                convertView = View.inflate(mContext, R.layout.add_item_foot_view, null);
            }

            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, position);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Item view types must lie in 0..count-1. Types 1 to 3 and the 0 returned for a null list
        // all fit under 4.
        return 4;
    }

    public void bindView(ViewHolder holder, int position) {
        if (getItem(position).getViewType() == 1) {
            ImageView imageView = (ImageView) holder.findView(R.id.icon);
            TextView textView = (TextView) holder.findView(R.id.game_name);
            CheckBox checkBox = (CheckBox) holder.findView(R.id.check_box);
            TagLabelBox tagLabelBox = (TagLabelBox) holder.findView(R.id.tag_box);
            AddGameBean bean = mList.get(position);
            // The icon is read from a local file path and drawn center-cropped with rounded
            // corners of 12.
            File file = new File(bean.iconPath);
            Glide.with(mContext)
                    .load(file)
                    .transform(new CenterCrop(), new RoundedCornerTransform(mContext, 12))
                    .into(imageView);
            textView.setText(bean.appName);
            // Shows the flag that setData last synced with selectedMap.
            checkBox.setChecked(bean.checked);
            // Guarded against null, so a layout without a tag box still binds.
            if (tagLabelBox != null) {
                if (!TextUtils.isEmpty(bean.getLabels())) {
                    tagLabelBox.setVisibility(View.VISIBLE);
                    tagLabelBox.setUnit("").setTags(bean.getLabels());
                } else {
                    tagLabelBox.setVisibility(View.GONE);
                }
            }
        } else if (getItem(position).getViewType() == 2) {
            AddGameBean bean = mList.get(position);
            ImageView imageView = (ImageView) holder.findView(R.id.icon);
            TextView textView = (TextView) holder.findView(R.id.name);
            StarScoreBox starScoreBox = (StarScoreBox) holder.findView(R.id.star_box);
            TagLabelBox tagLabelBox = (TagLabelBox) holder.findView(R.id.tag_box);
            TagLabelBoxCommon tagLabelBoxCommon = (TagLabelBoxCommon) holder.findView(R.id.tag_horizontal_box);
            TextView money = (TextView) holder.findView(R.id.money);
            DownloadProgressButton downloadProgressButton = (DownloadProgressButton) holder.findView(R.id.pg_download);
            TextView downloadStatus = (TextView) holder.findView(R.id.tv_download_status);
            TextView lookTv = (TextView) holder.findView(R.id.look_tv);
            // Server rows carry a SearchBean, and the long setData overload binds it into the
            // row's views.
            setData(holder.itemView, bean.getSearchBean(), textView, starScoreBox, tagLabelBox, tagLabelBoxCommon, imageView,
                    money, downloadStatus, downloadProgressButton, lookTv, position);
        } else if (getItem(position).getViewType() == 3) {
            // The footer's listener is set again on every bind and does nothing until
            // setOnMoreSearchLisenner has been called.
            holder.findView(R.id.add_page_search_more_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMoreSearchLisenner != null) {
                        mOnMoreSearchLisenner.toSearch();
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the bean's own type (1, 2 or 3), or 0 when there is no list.
        return mList == null ? 0 : getItem(position).getViewType();
    }

    /**
     * Keeps the bean's flag and selectedMap in step, and reports a statistic only when a row is
     * checked. It does not call notifyDataSetChanged, so the checkbox changes only on the next
     * bind or through the caller.
     */
    public void setChecked(int position, boolean checked) {
        AddGameBean bean = mList.get(position);
        bean.checked = checked;
        if (checked) {
            StatisticsManager2.getInstance().reportUserAction(mContext, 94000,
                    "导入列表选择游戏/应用", StatisticsManager2.getPkgNameReportInfo(bean.packageName));
            selectedMap.put(bean.packageName, bean);
        } else {
            selectedMap.remove(bean.packageName);
        }
    }

    public List<AddGameBean> getmList() {
        return mList;
    }

    /**
     * Fills one server-result row: title, stars, tags and icon come from the SearchBean, then the
     * app info built from it drives tracking and the button setup.
     */
    public void setData(View convertView,
                        SearchBean bean, TextView name, StarScoreBox starBox,
                        TagLabelBox labels, TagLabelBoxCommon horizontalLabels, ImageView icon,
                        TextView money, TextView download, DownloadProgressButton downloadPg,
                        TextView lookView, int position) {
        //item 数据
        final SearchBean item = bean;
        name.setText(item.getTitle());
        starBox.setStars(item.getStar());
        labels.setUnit(item.getUnit()).setTags(item.getTag());

        Log.d("AddGameAdapter", "getView: name =" + item.getTitle()
                + ",star = " + item.getStar() + ",unit = " + item.getUnit());

        // Loads the remote icon, with a drawable found by name as a placeholder.
        Glide.with(mContext)
                .load(item.getIcon())
                .centerCrop()
                .placeholder(ResourceUtil2.getIdOfDrawable(mContext, "google"))
                .into(icon);
        LogUtil.i("AddGameAdapter", "getView: --------------searchBean: " + item);
        // The app info is tagged with the page and row position, and its fromPage and fromPageArea
        // later feed the click event.
        GaltenorAppInfo appInfo = item.getAppInfo(mContext);
        // The tracking binding that follows reads mInfoCallBack without a check, so
        // setInfoCallBack must run before any type-2 row binds.
        appInfo.exchangePageDes(mPageDes, position);
        //设置埋点
        BiMainJarUploadHelper.getInstance()
                .bindViewTrackerSearchData(convertView, true, visible, mViewTrackerRxBus, mCompositeDisposable, appInfo,
                        0, mInfoCallBack.getSearchKey(),
                        mInfoCallBack.getSearchResultCount());
        //判断是否控制 是否显示第三方下载链接
        setDownloadBtn(appInfo, download, downloadPg, lookView, position);
    }

    /**
     * 根据ExcellianceAppInfo信息设置点击事件
     *
     * @param appInfo
     * @param downloadStatus
     * @param downloadBtn
     * @param lookView
     */
    void setDownloadBtn(GaltenorAppInfo appInfo, TextView downloadStatus,
                        DownloadProgressButton downloadBtn, TextView lookView, int position) {
        LogUtil.d("AddGameAdapter", "setDownloadBtn: appInfo :" + appInfo);
        // Set only when the button is shown, third links exist and the channel is not controlled.
        boolean hasThirdLink = false;
        final BiEventAppButtonClick eventAppButtonClick =
                BiMainJarUploadHelper.buildBiEventAppButtonClick(appInfo, position, appInfo.fromPage, appInfo.fromPageArea);
        // The first check requires that isControl2 is false, so a controlled channel never gets
        // third links here.
        if (appInfo.downloadButtonVisible == 1
                && appInfo.thirdLink != null
                && appInfo.thirdLink.size() > 0
                && !VivoChannelHelper.isControl2(mContext)) {
            LogUtil.d("AddGameAdapter", String.format("VIVOChannelControlHelper/isControl:thirdLink",
                    Thread.currentThread().getName()));
            hasThirdLink = true;
        }

        // The look button appears when the server marks it visible (1) or the channel is
        // controlled. When controlled, hasThirdLink stays false, so the label is always the detail
        // text. When not controlled, the next line recomputes the same link test.
        if (appInfo.downloadButtonVisible == 1 || VivoChannelHelper.isControl2(mContext)) {
            String name;
            if (!VivoChannelHelper.isControl2(mContext)) {
                hasThirdLink = appInfo.thirdLink != null && appInfo.thirdLink.size() > 0;
            }
            // The chosen label also goes into the click event, so the reported button name matches
            // what was shown.
            if (hasThirdLink) {
                name = mContext.getResources().getString(R.string.state_download);
                eventAppButtonClick.button_function = "来自第三方链接下载";
                eventAppButtonClick.button_name = name;
            } else {
                name = mContext.getResources().getString(R.string.look_app_detail);
                eventAppButtonClick.button_function = "查看详情";
                eventAppButtonClick.button_name = name;
            }

            // The look button takes the download button's place. The download button is made
            // INVISIBLE, not GONE, so it still holds its space.
            downloadStatus.setVisibility(View.GONE);
            downloadBtn.setVisibility(View.INVISIBLE);
            lookView.setVisibility(View.VISIBLE);
            lookView.setText(name);
            // Copied into a final local so the anonymous listener can capture it.
            final boolean finalHasThirdLink = hasThirdLink;
            lookView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no links the detail page opens and the event is sent. With links the
                    // list goes to the callback, but only if one is set; otherwise the click does
                    // nothing and no event is sent.
                    if (!finalHasThirdLink) {
                        enterDetail(appInfo);
                        BiMainJarUploadHelper.getInstance().uploadAppButtonClickEvent(eventAppButtonClick);
                    } else if (mOnShowThirdLinkClickListener != null) {
                        mOnShowThirdLinkClickListener.onLinksLoaded(appInfo.thirdLink);
                        BiMainJarUploadHelper.getInstance().uploadAppButtonClickEvent(eventAppButtonClick);
                    }
                }
            });
        } else {
            // With no look button, both status and download stay invisible, so the row shows
            // neither.
            downloadStatus.setVisibility(View.INVISIBLE);
            downloadBtn.setVisibility(View.INVISIBLE);
            lookView.setVisibility(View.GONE);
        }

        // The download button is set up even while hidden, so its label, state and listener are
        // ready.
        downloadBtn.setEnablePause(true);
        downloadBtn.setCurrentText(RankingItem.getStateName(mContext, appInfo));
        // Zero progress shows state 1. Otherwise progress is passed as a float, so 35 becomes
        // setProgressState(35f, …).
        if (appInfo.getDownloadProgress() == 0) {
            downloadBtn.setState(1);
        } else {
            downloadBtn.setProgressState(1f * appInfo.getDownloadProgress(),
                    RankingItem.getStateName(mContext, appInfo), appInfo.getDownloadStatus(), appInfo.isBuy);
        }
        Log.d("AddGameAdapter", "setDownloadBtn: set name = " + appInfo.getAppName() + ", text = "
                + RankingItem.getStateName(mContext, appInfo) + ", state = " + appInfo.getDownloadStatus());
        // All four callbacks call download, which acts on the status at click time, not on which
        // callback fired.
        downloadBtn.setOnDownLoadClickListener(new DownloadProgressButton.OnDownLoadClickListener() {
            @Override
            public void clickDownload() {
                download(appInfo, downloadBtn, downloadStatus, eventAppButtonClick);
            }

            @Override
            public void clickPause() {
                download(appInfo, downloadBtn, downloadStatus, eventAppButtonClick);
            }

            @Override
            public void clickResume() {
                download(appInfo, downloadBtn, downloadStatus, eventAppButtonClick);
            }

            @Override
            public void clickFinish() {
                download(appInfo, downloadBtn, downloadStatus, eventAppButtonClick);
            }
        });
    }

    /**
     * 下载逻辑
     *
     * @param appInfo
     * @param downloadBtn
     * @param downloadStatus
     */
    private void download(GaltenorAppInfo appInfo, DownloadProgressButton downloadBtn, TextView downloadStatus,
                          BiEventAppButtonClick eventAppButtonClick) {

        Log.d("AddGameAdapter", "download: name = " + appInfo.getAppName() + ", status = " + appInfo.getDownloadStatus());
        // Statuses not listed here fall through with no effect.
        switch (appInfo.getDownloadStatus()) {
            // Sends the click event and the start report, then passes the preparation runnable to
            // the third-party interceptor, which is wrapped by the data-flow interceptor. The
            // download is not prepared directly here.
            case 0:
                BiMainJarUploadHelper.getInstance().uploadAppButtonClickEvent(eventAppButtonClick);
                StatisticsManager2.getInstance().reportAppDownloadStarted(mContext, appInfo.getAppPackageName(),
                        "addPageSearch", 0);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        AppController.prepareDownload(mContext, appInfo, "addPageSearch", 0);
                        downloadBtn.setCurrentText(RankingItem.getStateName(mContext, appInfo));
                    }
                };
                ThirdPartyInterceptor thirdPartyResourceDecorator =
                        new ThirdPartyInterceptor(mContext, appInfo, runnable);
                new DataFlowInterceptor(mContext, thirdPartyResourceDecorator).run();
                break;

            case 1:
                // Game type "7" only shows an installing toast. Any other type sends action 1.
                if ("7".equals(appInfo.getGameType())) {
                    Toast.makeText(mContext, ResourceHelper.getString(mContext, "installing_now"), Toast.LENGTH_SHORT).show();
                } else {
                    operateTouristGame(mContext, 1, appInfo);
                }
                break;
            case 5:
            case 8:
                operateTouristGame(mContext, 1, appInfo);
                break;
            // Sends action 4, then sets status 4 locally so the label changes at once.
            case 2:
                operateTouristGame(mContext, 4, appInfo);
                appInfo.setDownloadStatus(4);
                downloadBtn.setCurrentText(RankingItem.getStateName(mContext, appInfo));
                break;
            // Action 3 goes ahead if the AB flag, VIP status or any remaining flow allows it, and
            // the status is then set to 2. Otherwise only the flow-exhausted tip is shown.
            case 4:
                if (FlowManager.getABTest() || UserInfoHelper.getInstance().checkVip(mContext) ||
                        FlowManager.getInstance().hasCommonFlow() || FlowManager.getInstance().hasFastFlow()) {
                    operateTouristGame(mContext, 3, appInfo);
                    appInfo.setDownloadStatus(2);
                    downloadBtn.setCurrentText(RankingItem.getStateName(mContext, appInfo));
                } else {
                    FlowManager.getInstance().showFlowRunOutTipsBasic(mContext, 1);
                }
                break;
            // Prepares the download directly, with no interceptors and no click or start report.
            case 9:
                AppController.prepareDownload(mContext, appInfo, "addPageSearch", 0);
                downloadBtn.setCurrentText(RankingItem.getStateName(mContext, appInfo));
                break;
            case 11:
                Toast.makeText(mContext, ResourceHelper.getString(mContext, "generating_obb"), Toast.LENGTH_SHORT).show();
                break;
            case 12:
                Toast.makeText(mContext, ResourceHelper.getString(mContext, "generating_obb_error"), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Action 1 on a GMS app is blocked with the environment dialog (type 4) when
     * GSUtil.getPrepareEnvironmentStatus returns true. In every other case a broadcast with
     * action, package and path is sent on "<package>.operate_tourist_game".
     */
    public void operateTouristGame(Context context, int act, GaltenorAppInfo infoBean) {
        //环境未就绪时安装G应用，弹出环境提示
        boolean p0TouristFailAndGmsGame = GSUtil.getPrepareEnvironmentStatus(mContext, false) && 1 == act && infoBean.gms;
        if (p0TouristFailAndGmsGame) {
            Message message = new Message();
            message.what = 4;
            showCustomDialog(context, message);
        } else {
            Intent operateIntent = new Intent(context.getPackageName() + ".operate_tourist_game");
            operateIntent.putExtra("act", act);
            operateIntent.putExtra("pkg", infoBean.getAppPackageName());
            operateIntent.putExtra("path", infoBean.getPath());
            context.sendBroadcast(operateIntent);
        }
    }


    /**
     * 显示自定义弹窗
     *
     * @param context
     * @param message
     */
    public void showCustomDialog(Context context, Message message) {
        // Builds a new dialog for message.what. Only type 3 acts on the positive button: it reads
        // "pkgName" and the "regins" list from the Bundle in msg.obj, checks that pos is in range,
        // stops if the flow tip is shown for that region's type, and otherwise opens Google Play
        // for the region id.
        final Context c = context;
        int type = message.what;
        int theme = ResourceUtil2.getStyleId(context, "theme_dialog_no_title2");
        CommonDialog3 dialog = new CommonDialog3(context, theme, "account_dialog");
        dialog.setButtonListener(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int messageType, Message msg, int pos) {
                if (messageType == 3) {
                    Bundle bundle = (Bundle) msg.obj;
                    String packageName = bundle.getString("pkgName");
                    ArrayList<CityBean> regions = bundle.getParcelableArrayList("regins");
                    if (regions != null && pos >= 0 && pos < regions.size()) {
                        CityBean regin = regions.get(pos);
                        // 如果流量耗尽，强制离开
                        if (FlowManager.getInstance().showFlowRunOutTipsBasic(mContext, regin.getType())) {
                            return;
                        }
                        startGooglePlay(c, packageName, regin.getId());
                    }
                }
            }

            // Cancel does nothing for every type.
            @Override
            public void onNegative(int messageType, Message msg, int pos) {
                // 用户取消提示
            }
        });

        // The dialog was just created, so this check holds unless the dialog's constructor shows
        // it.
        if (!dialog.isShowing()) {
            // By default the title is the legal alert and the button is "dialog_sure". Type 3
            // expects a Bundle in message.obj, and type 5 expects a String, which fills the
            // format. Other types keep empty content.
            String content = "";
            String buttonText = ResourceUtil2.getString(context, "dialog_sure");
            String title = ResourceUtil2.getString(context, "legal_alert_dialog_title");
            if (type == 3) {
                content = ResourceUtil2.getString(context, "google_play_need");
                Bundle bundle = (Bundle) message.obj;
                List<CityBean> regions = bundle.getParcelableArrayList("regins");
                LogUtil.d("AddGameAdapter", "showCustomDialog: " + regions);
                if (regions != null) {
                    LogUtil.d("AddGameAdapter", "showCustomDialog: " + regions.size());
                }
                title = ResourceUtil2.getString(context, "add_account_select_regin");
                dialog.setRegionList(regions);
            } else if (type == 4) {
                content = ResourceUtil2.getString(context, "environment_toast");
                buttonText = ResourceUtil2.getString(context, "i_know");
            } else if (type == 5) {
                content = StringUtils.format(ResourceUtil2.getString(context, "game_min_sdk_support"),
                        new String[]{(String) message.obj});
            } else if (type == 6) {
                content = ResourceUtil2.getString(context, "cpu_support_alert");
            }

            // Content, title and buttons are set after show().
            dialog.show();
            dialog.setWhat(type);
            dialog.setMessage(message);
            dialog.setContentText(content);
            dialog.setTitle(title);
            dialog.setButtons(true, buttonText, null);
            // Only region dialogs show the list that the positive button indexes with pos.
            if (type == 3) {
                dialog.showRegionList();
            }
            if (ThemeColors.isNewSetColor(context)) {
                dialog.setThemeColor(ThemeColors.domesticAndOverseaTheme);
            }
        }
    }

    /**
     * 通过presenter启动Google Play
     *
     * @param packageName
     */
    public void startGooglePlay(Context context, String packageName, String regin) {
        // Nothing happens when no presenter has been set.
        if (mPresenter != null) {
            // The presenter only acts as a gate. The call itself is static and gets the context,
            // package and region id.
            com.galtenor.kxqp.bitmap.ui.imp.RankingGroupPresenter.startGooglePlay(context, packageName, regin);
        }
    }


    public void setPresenter(AddGamePresenter presenter) {
        this.mPresenter = presenter;
    }

    public void setOnShowThirdLinkClickListener(RankingRecyclerAdapter.ThirdLinkCallback onShowThirdLinkClickListener) {
        this.mOnShowThirdLinkClickListener = onShowThirdLinkClickListener;
    }

    public void setOnMoreSearchLisenner(OnMoreSearchLisenner moreSearchLisenner) {
        this.mOnMoreSearchLisenner = moreSearchLisenner;
    }

    /**
     * 进入详情页
     *
     * @param appInfo
     */
    public void enterDetail(GaltenorAppInfo appInfo) {
        // Uses the same "addPageSearch" source tag as the download reports.
        RankingDetailActivity.start(mContext, appInfo.getAppPackageName(), "addPageSearch");
    }

    public void setInfoCallBack(InfoCallBack callBack) {
        this.mInfoCallBack = callBack;
    }

    /**
     * Called when the footer row is clicked.
     */
    public interface OnMoreSearchLisenner {
        void toSearch();
    }

    /**
     * Supplies the current query and result count for the tracking on search-result rows.
     */
    public interface InfoCallBack {
        String getSearchKey();

        int getSearchResultCount();
    }

}
