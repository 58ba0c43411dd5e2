/*
 * Renders one search-result row from a JSON item that carries a SearchBean, and wires up its taps.
 * bindView resolves the app info, which also stores the row's local-app flag and link in fields,
 * then fills the title, icon, rating, tags and the action button. The action button's label and
 * visibility come from import state, subscription, third-party links and channel checks. The
 * AppButtonDisplayResult built along the way is handed to the host callback on any download-button
 * event. The callback is found through the owning fragment implementing SearchResultHost; without
 * it, the button area and taps are left unbound, though long-press still works.
 */
package com.galtenor.kxqp.gs.ui.component.searchresult;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.update.AppUpdateChecker;
import com.galtenor.kxqp.gs.bean.SearchBean;
import com.galtenor.kxqp.gs.download.DownButtonHandler;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.VivoChannelHelper;
import com.galtenor.kxqp.gs.ui.component.ranking.RankItemMenu;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.ui.search.widget.StarScoreBox;
import com.galtenor.kxqp.gs.ui.search.widget.TagLabelBox;
import com.galtenor.kxqp.gs.util.GlideUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;
import com.galtenor.kxqp.util.ToastUtil;

public class SearchItemCard extends BaseCardFragment
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * isLocalApp and jumpUrl are overwritten by every bindView. The container creates one card per
     * row view, so click handlers see the values of the item that row shows.
     */
    private boolean isLocalApp;
    /**
     * Non-null only for beans flagged isKolEvent; when it is null or empty, card taps fall back to
     * onItemOpen.
     */
    private String jumpUrl;
    /**
     * Taken from the owning fragment on each bind rather than from the row view;
     * bindDownloadButton uses it for strings and for the channel and import checks.
     */
    protected Context context;

    @Override
    public View createView(final ViewGroup parent, LayoutInflater inflater) {
        // attachToRoot is false because the container adds the row itself; passing parent still
        // gives the row the parent's layout params.
        return inflater.inflate(R.layout.search_result_item2, parent, false);
    }

    @Override
    public String getType() {
        return "search-item";
    }

    /**
     * 数据绑定
     */
    @Override
    public void bindView(View cardView, JSONObject data, int pos) {
        Context pcontext = cardView.getContext();
        GaltenorAppInfo appInfo = getAppInfo(pcontext, data);
        // Items without a SearchBean, or whose bean yields no app info, bind nothing, so the row's
        // views keep whatever an earlier bind left in them.
        if (appInfo == null) {
            return;
        }
        // The fragment context is stored for later binding steps, while the bean's app info was
        // built with the row view's context.
        this.context = fragment.getContext();
        // Must be assigned before bindClickListeners, which reads this field, and onClick compares
        // against it to tell a card tap from a look-button tap.
        this.cardView = cardView;

        bindClickListeners(cardView, appInfo);
        bindTitle(cardView, appInfo);
        bindRate(cardView, appInfo);
        bindTagBox(cardView, data);
        bindDownloadButton(cardView, appInfo, pos);
    }

    /**
     * Returns null for a null item, a missing key or a value of another type, so every caller
     * treats all three as "no bean".
     */
    private SearchBean getSearchBean(JSONObject data) {
        Object raw = data != null ? data.get("searchBean") : null;
        return raw instanceof SearchBean ? (SearchBean) raw : null;
    }

    /**
     * As a side effect, this records the bean's local-app flag and link into fields, even when
     * bean.getAppInfo returns null. Subclasses that override it must keep doing this, or the click
     * handlers will see stale values.
     */
    protected GaltenorAppInfo getAppInfo(Context pcontext, JSONObject data) {
        SearchBean bean = getSearchBean(data);
        if (bean == null) {
            return null;
        }
        GaltenorAppInfo appInfo = bean.getAppInfo(pcontext);
        isLocalApp = bean.isLocalApp;
        // For example, a bean with jumpUrl set but isKolEvent false stores null here, so tapping
        // the card opens the app instead of the web page.
        jumpUrl = bean.isKolEvent ? bean.jumpUrl : null;
        return appInfo;
    }

    protected void bindClickListeners(View cardView, GaltenorAppInfo appInfo) {
        // The root comes from the field, not the parameter; bindView sets both to the same view
        // before calling this.
        View[] clickItems = new View[]{
                // 1. search-item-card
                this.cardView,
                // 2. look-btn
                cardView.findViewById(R.id.op_download_item_look),
        };
        for (View clickItem : clickItems) {
            // Each view carries the app info as its tag; onClick and onLongClick read it back and
            // ignore views that have no such tag.
            clickItem.setTag(appInfo);
            clickItem.setOnClickListener(this);
        }
        // The long-press listener is registered on the root view only.
        cardView.setTag(appInfo);
        cardView.setOnLongClickListener(this);
    }

    protected void bindTitle(View cardView, GaltenorAppInfo appInfo) {
        loadIcon(cardView, appInfo);
        TextView liTitle = cardView.findViewById(R.id.search_result_item_title);
        liTitle.setText(appInfo.getAppName());
    }

    protected void loadIcon(View cardView, GaltenorAppInfo appInfo) {
        ImageView liIcon = cardView.findViewById(R.id.search_result_item_icon);
        GlideUtil.loadAppIcon(liIcon.getContext(), appInfo, liIcon);
    }

    protected void bindTagBox(View cardView, JSONObject data) {
        SearchBean bean = getSearchBean(data);
        TagLabelBox tagBox = cardView.findViewById(R.id.search_result_item_tagbox);
        // The box is hidden when there is no bean and shown again on any bind that has one.
        tagBox.setVisibility(bean != null ? VISIBLE : GONE);
        if (bean == null) {
            return;
        }
        String tagText = bean.getTag();
        // setUnit returns the box, so the tags are applied on the same instance.
        tagBox.setUnit(bean.getUnit()).setTags(tagText);
    }

    protected void bindRate(View cardView, GaltenorAppInfo appInfo) {
        View rateRoot = cardView.findViewById(R.id.search_result_item_rate_root);
        TextView rateScoreTxt = rateRoot.findViewById(R.id.search_result_item_rate_score);
        Double rate = appInfo.getStar();
        StarScoreBox.bindStars(rateRoot, rate);
        // A star of 4.5 renders "4.5 分". A null star renders an empty text.
        rateScoreTxt.setText(rate != null ? String.format("%s 分", rate) : "");
    }

    /**
     * Example: buttonStatus empty per DownButtonHandler but subscribe == 1 still counts as
     * downloadable; null info never does.
     */
    private boolean isDownloadable(GaltenorAppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }
        return DownButtonHandler.getInstance().isNotEmpty(appInfo.buttonStatus) || appInfo.subscribe == 1;
    }

    /**
     * Chooses between the look text and the progress button, sets the label, and fills an
     * AppButtonDisplayResult whose text and function describe the choice. That same result object
     * is captured by the click listener and passed to onItemDownload.
     */
    protected void bindDownloadButton(View cardView, GaltenorAppInfo appInfo, int pos) {
        SearchItemCallback cb = getCallback();
        // Without a host callback, nothing in the button area is bound, including its click
        // listener.
        if (cb == null) {
            return;
        }
        Context ctx = this.context;
        // Same object as appInfo, captured by the anonymous listener below.
        final GaltenorAppInfo amArg = appInfo;
        // Page info and position are stamped on the app info before the host sees it in
        // onItemBound.
        appInfo.exchangePageDes(getPageDes(), pos);
        //item is bound
        cb.onItemBound(cardView, appInfo);
        TextView name = cardView.findViewById(R.id.op_download_item_look);
        TextView status = cardView.findViewById(R.id.op_download_item_status);
        DownloadProgressButton download = cardView.findViewById(R.id.op_download_item_button);
        AppButtonDisplayResult result = new AppButtonDisplayResult();
        LogUtil2.d("SearchItemCard", "setDownloadBtn appInfo : " + appInfo);
        final boolean imported = RankingItem.getImportStatus(ctx, appInfo);
        boolean downloadButtonVisible = imported || isDownloadable(appInfo);
        boolean isControl = VivoChannelHelper.isControl2(ctx);
        // On this channel, the app info itself is rewritten to status 0 with the detail label, and
        // these changes stay on the object after binding. The button is then forced hidden, so
        // only control mode can still enable useFunc.
        if (VivoChannelHelper.isVivoAltChannel()) {
            appInfo.buttonStatus = 0;
            appInfo.buttonText = ctx.getString(R.string.look_app_detail);
            downloadButtonVisible = false;
        }
        // Branch order: if neither visible nor in control mode, plain detail text; if not
        // imported, subscribe, then third-party link, then detail text, then direct download; if
        // imported, open or update unless in control mode. Example: not imported with subscribe ==
        // 1 yields the reservation branch.
        boolean useFunc = downloadButtonVisible || isControl;
        String function = "";
        boolean hasThird = false;

        // result.text and function stay empty on this path.
        if(!useFunc){
            status.setVisibility(GONE);
            download.setVisibility(GONE);
            name.setVisibility(VISIBLE);
            name.setText(R.string.look_app_detail);
        }else if(!imported){
            // The third-party link check is skipped in control mode, so hasThird stays false
            // there.
            if(!isControl){
                hasThird = DownButtonHandler.getInstance().isThirdLink(appInfo.buttonStatus);
            }
            if (appInfo.subscribe == 1) {
                // 游戏预约
                download.setVisibility(VISIBLE);
                download.setCurrentText(RankingItem.getStateName(ctx, appInfo));
                name.setVisibility(INVISIBLE);
                function = "预约";
                result.text = RankingItem.getStateName(ctx, appInfo);
            } else if (hasThird) {
                download.setVisibility(VISIBLE);
                download.setCurrentText(appInfo.buttonText);
                name.setVisibility(INVISIBLE);
                function = "来自第三方链接下载";
                result.text = appInfo.buttonText;
            } else if (!downloadButtonVisible || StringUtils.isEmpty(appInfo.buttonText)) {
                download.setVisibility(INVISIBLE);
                name.setVisibility(VISIBLE);
                if (PluginUtil.isVendingOrPlayGames(appInfo.appPackageName)) {
                    name.setText(R.string.state_downing1);
                } else {
                    name.setText(R.string.look_app_detail);
                    result.text = ctx.getResources().getString(R.string.look_app_detail);
                    function = "查看详情";
                }
            } else {
                download.setVisibility(VISIBLE);
                download.setCurrentText(appInfo.buttonText);
                name.setVisibility(INVISIBLE);
                result.text = appInfo.buttonText;
                function = "直接下载";
            }
        }else{
            String strState;
            // In control mode, an imported app shows the look text with whatever text it already
            // holds, and result.text stays empty.
            if (!isControl) {
                strState = ctx.getString(R.string.state_open);
                function = "打开";
                // Update checks run only when isDownNow accepts the status. A found update sets
                // needUpdate on the app info; an earlier needUpdate with no current update shows
                // the updated label.
                boolean need = DownButtonHandler.getInstance().isDownNow(appInfo.buttonStatus);
                if (need) {
                    if (AppUpdateChecker.checkApkUpdate(ctx, appInfo.getAppPackageName()).update) {
                        strState = ctx.getString(R.string.state_update);
                        function = "更新";
                        appInfo.needUpdate = true;
                    } else if (appInfo.needUpdate) {
                        strState = ctx.getString(R.string.state_updated);
                        function = "更新";
                    }
                }
                download.setVisibility(VISIBLE);
                download.setCurrentText(strState);
                name.setVisibility(INVISIBLE);
                result.text = strState;
            } else {
                download.setVisibility(INVISIBLE);
                name.setVisibility(VISIBLE);
            }
        }

        // An empty function leaves the result's own function value as it was.
        if(!StringUtils.isEmpty(function)){
            result.appButtonTextFunction.function = function;
        }

        Log.d("SearchItemCard", "bindDownloadButton imported : " + imported + " hasThirdLink : " + hasThird
                + " downloadButtonVisible : " + appInfo.downloadButtonVisible + " appName : " + appInfo.appName);

        //载入状态
        bindDownloadStatus(status, appInfo);
        download.setEnablePause(true);
        // The look text is disabled for packages that PluginUtil flags as vending or play games.
        name.setEnabled(!PluginUtil.isVendingOrPlayGames(appInfo.appPackageName));

        // The result is passed in, so the text chosen above feeds the progress button's label.
        String name1 = RankingItem.getStateName(ctx, amArg, result);
        download.updateProgress(amArg.getDownloadProgress() * 1.0f,
                name1, amArg.getDownloadStatus(), amArg.isBuy);
        Log.d("SearchItemCard", "setDownloadBtn name = " + amArg.getAppName() + " stateName : " + name1
                + " state : " + amArg.getDownloadStatus());
        //本地应用，显示开始导入
        if (isLocalApp) {
            status.setVisibility(GONE);
            if (amArg.downloadStatus == 0) {
                download.setVisibility(GONE);
                name.setVisibility(VISIBLE);
                name.setText(R.string.ascent_guide_import);
                result.text = ctx.getResources().getString(R.string.ascent_guide_import);
            } else if (amArg.isInstalled()) {
                name.setVisibility(GONE);
                download.setVisibility(VISIBLE);
            } else {
                name.setVisibility(VISIBLE);
                download.setVisibility(GONE);
                name.setEnabled(false);
                name.setText(R.string.state_importing);
            }
        }

        // The listener reads the result object at click time, so this flag and any text set above
        // are what the host receives.
        result.hasThird = hasThird;
        //点击事件
        download.setOnDownLoadClickListener(new DownloadProgressButton.DownloadClickListener() {
            @Override
            public void clickDownload() {
                notifyDownload(amArg, result, pos);
            }

            @Override
            public void clickPause() {
                notifyDownload(amArg, result, pos);
            }

            @Override
            public void clickResume() {
                notifyDownload(amArg, result, pos);
            }

            @Override
            public void clickFinish() {
                notifyDownload(amArg, result, pos);
            }
        });
    }

    /**
     * Root view of the last bound row; onClick compares by identity to route card taps.
     */
    private View cardView;

    @Override
    public void onClick(View view) {
        // The click is reported to the tracker before the tag check, so untagged views are tracked
        // too.
        Tracker.onClick(view);
        Object tag = view.getTag();
        if (!(tag instanceof GaltenorAppInfo)) {
            return;
        }
        if (view == cardView) {  // 搜索结果item点击
            handleCardClick(view, (GaltenorAppInfo) tag);
        } else {  // 搜索结果下载按钮文字点击
            if (view.getId() == R.id.op_download_item_look) {
                handleLookClick((TextView) view, (GaltenorAppInfo) tag);
            }
        }
    }

    private void handleCardClick(View view, GaltenorAppInfo tag) {
        // The card body does nothing for local apps; the look button handles their import instead.
        if (isLocalApp) { // 本地的
            return;
        }
        SearchItemCallback cb = getCallback();
        if (cb == null) {
            return;
        }
        Context context = view.getContext();

        // A non-empty link opens the web page and reports a click with the host's button name; the
        // app is not opened in that case.
        if(!StringUtils.isEmpty(jumpUrl)) {
            CommonWebViewActivity.startActivity(context, jumpUrl);
            BiEventClick clickData = new BiEventClick();
            clickData.current_page = "搜索页";
            clickData.button_name = cb.getButtonName();
            BiUploadHelper.getInstance().reportClick(clickData);
        } else {
            cb.onItemOpen(tag);
        }
    }

    private void handleLookClick(TextView view, GaltenorAppInfo tag) {
        SearchItemCallback cb = getCallback();
        if (cb == null) {
            return;
        }
        Context context = fragment.getContext();
        if (isLocalApp) {
            // The label switches to importing, and the toast shows, before the host's import
            // callback runs.
            view.setText(R.string.state_importing);
            ToastUtil.showToast(context, context.getString(R.string.importing));
            cb.onItemImport(tag);
        } else {
            cb.onItemOpen(tag);
        }
    }

    private void bindDownloadStatus(TextView view, GaltenorAppInfo appInfo) {
        final Context context = view.getContext();
        //隐藏状态view，并返回
        final boolean downloadButtonVisible =
                appInfo == null
                        || VivoChannelHelper.isControl2(context)
                        || !DownButtonHandler.getInstance().isNotEmpty(appInfo.buttonStatus);
        if (downloadButtonVisible) {
            view.setVisibility(GONE);
            return;
        }
        int status = appInfo.getDownloadStatus();
        int resId = -1;
        // Example mappings: 4 or 6 show paused, 9 or 13 show waiting, 2 splits on missing extra
        // data, and 1 is labelled only for game type "7". Any other code hides the line.
        switch (status) {
            case 1:
                if ("7".equals(appInfo.getGameType())) {
                    resId = R.string.detail_status_installing;
                }
                break;
            case 2:
                if (needsExtraData(appInfo)) {
                    resId = R.string.detail_status_obb_downloading;
                } else {
                    resId = R.string.detail_status_apk_downloading;
                }
                break;
            case 4:
            case 6:
                resId = R.string.detail_status_paused;
                break;
            case 9:
            case 13:
                resId = R.string.detail_status_wait;
                break;
            default:
                break;
        }
        if (resId != -1) {
            view.setText(context.getString(resId));
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(GONE);
        }
    }

    private static boolean needsExtraData(GaltenorAppInfo appInfo) {
        // True if any of loseObb, loseYalpSplit or loseYalpDelta reports true; status 2 then shows
        // the OBB downloading label instead of the APK one.
        return appInfo.loseObb() || appInfo.loseYalpSplit() || appInfo.loseYalpDelta();
    }

    /**
     * A button event is dropped without notice when the fragment no longer supplies a callback.
     */
    private void notifyDownload(GaltenorAppInfo appInfo, AppButtonDisplayResult rst, int pos) {
        SearchItemCallback cb = getCallback();
        if (cb != null) {
            cb.onItemDownload(appInfo, rst, pos);
        }
    }

    protected SearchItemCallback getCallback() {
        // Looked up on every call rather than stored, so it follows whatever the fragment returns
        // at that moment.
        if (!(fragment instanceof SearchResultHost)) {
            return null;
        }
        return ((SearchResultHost) fragment).getItemCallback();
    }


    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag();
        if (!(tag instanceof GaltenorAppInfo)) {
            return false;
        }
        GaltenorAppInfo appInfo = (GaltenorAppInfo) tag;
        Context context = fragment.getContext();
        RankItemMenu menu = new RankItemMenu(context);
        menu.show9(v, appInfo);
        return true;
    }
}
