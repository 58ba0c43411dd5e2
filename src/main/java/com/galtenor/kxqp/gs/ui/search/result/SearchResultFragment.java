/*
 * Shows the search results for one keyword as a card list: SearchResultModel fetches pages, and
 * onResult hands each page to a ContainerEngine, which can also pull to refresh and load more. The
 * first page also fills the tag row, the special notice row and a list of Google Play games kept
 * for applyGpGames. Download and subscription status changes arrive through DownloadButtonHelper
 * and the listener callbacks, and each one rewrites the matching "one-column" row. Clicks and
 * searches are reported to the analytics uploaders. The clicked package names are sent together
 * with the keyword whenever the keyword changes or the fragment is destroyed.
 */
package com.galtenor.kxqp.gs.ui.search.result;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.labels.BiLabels;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.SecondAppDetailInfo;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.bitmap.ui.SubscribeDialogHelper;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.bitmap.ui.googleplay.SubscribeInterceptor;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.NativeAppInfo;
import com.galtenor.kxqp.gs.bean.SearchBean;
import com.galtenor.kxqp.gs.bean.SpecialContentBean;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.service.CustomIntentService;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.CommonActivity;
import com.galtenor.kxqp.gs.ui.component.searchresult.DownloadButtonHelper;
import com.galtenor.kxqp.gs.ui.component.searchresult.SearchItemCallback;
import com.galtenor.kxqp.gs.ui.component.searchresult.SearchItemCard;
import com.galtenor.kxqp.gs.ui.component.searchresult.SearchResultHost;
import com.galtenor.kxqp.gs.ui.container.ContainerEngine;
import com.galtenor.kxqp.gs.ui.container.refresh.PullRefreshLayout;
import com.galtenor.kxqp.gs.ui.gaccount.GAccountActivity;
import com.galtenor.kxqp.gs.ui.googlecard.GoogleCardHelper;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.ui.search.result.card.KolResultCard;
import com.galtenor.kxqp.gs.ui.search.result.card.LoadMoreCard;
import com.galtenor.kxqp.gs.ui.search.result.card.NativeResultCard;
import com.galtenor.kxqp.gs.ui.search.result.model.SearchResultModel;
import com.galtenor.kxqp.gs.ui.search.result.model.support.InstalledAppSource;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.galtenor.kxqp.ui.detail.category.CC1Tag;

import com.galtenor.kxqp.ui.detail.category.CategoryListActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchResultFragment extends BaseLazyFragment implements DownloadButtonHelper.DownloadActionListener,
        SearchResultHost, SearchResultModel.OnResultListener {

    private String keyword;
    private CityBean cityBean;
    private String biSearchWay;
    private int fromType;

    /**
     * Google Play game items taken from the "gpGames" property of the latest first page. The list
     * is cleared on each first page and later inserted or removed by applyGpGames depending on
     * login.
     */
    private List<JSONObject> gpGameList = new ArrayList<>();
    /**
     * Package names whose download or detail action was requested under the current keyword.
     * reportKeywordStatistics drains this set.
     */
    private Set<String> clickedPkgs = new HashSet<>();
    private SearchResultModel presenter;
    /**
     * Zero-based page number of the request in flight or last sent. onResult treats 0 as a full
     * replacement of the list.
     */
    private int pageIndex = 0;
    /**
     * Set before a request and cleared in onResult. While it is true, canRequest rejects any new
     * load.
     */
    private boolean loading;
    /**
     * Time of the last request attempt, including rejected ones. canRequest uses it to throttle
     * loads.
     */
    private long lastRequestTime = 0;

    private ContainerEngine listContainer;
    private PullRefreshLayout refreshLayout;
    private LoadingDialog loadingDialog;
    private DownloadButtonHelper downloadHelper;
    private SearchResultRefreshListener refreshListener;
    /**
     * Number of items in the first page's result container, as counted by reportSearchResult.
     * Click reports send it along.
     */
    private int itemCount;

    /**
     * Builds the fragment with arguments under the same keys initFromBundle reads back. The two
     * page-description keys both get the search result page label, and lazy mode 1 is set before
     * the arguments are attached.
     */
    public static SearchResultFragment newInstance(String keyword, CityBean cityBean, int position, int searchType, String biSearchWay) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", keyword);
        bundle.putParcelable("bean", cityBean);
        bundle.putInt("keyFromSearchType", searchType);
        bundle.putString("keyBiSearchWay", biSearchWay);
        bundle.putString("key_current_page_first_des", BiLabels.SearchResultLabels.searchResultPage);
        bundle.putString("key_current_page_second_des", BiLabels.SearchResultLabels.searchResultPage);
        fragment.setLazyMode(1);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state holds only the keyword and the city bean, so after a restore biSearchWay
        // falls back to its default literal and fromType to 0.
        initFromBundle(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    private void initFromBundle(Bundle bundle) {
        if (bundle != null) {
            keyword = bundle.getString("keyWord");
            cityBean = bundle.getParcelable("bean");
            // The second argument is the value used when the key is absent.
            biSearchWay = bundle.getString("keyBiSearchWay", "手动搜索");
            fromType = bundle.getInt("keyFromSearchType");
        }
        // The helper and the model are rebuilt on every call. Both depend on the keyword that was
        // just read.
        downloadHelper = new DownloadButtonHelper(this, this);
        downloadHelper.setEntranceFrom(4);
        downloadHelper.setKeyword(keyword);
        presenter = new SearchResultModel(keyword, cityBean);
        // Starts the first page at creation. At this point refreshLayout may still be null, which
        // is why loadPage checks it.
        loadPage(false);
    }

    public void setKeyword(String keyword) {
        // Sends the clicked-package set collected so far together with the previous keyword, then
        // empties that set.
        reportKeywordStatistics();
        // The helper is updated as well, so later download and click reports carry the new
        // keyword. The list itself is not reloaded here; reloadData does that.
        this.keyword = keyword;
        if (downloadHelper != null) {
            downloadHelper.setKeyword(keyword);
        }
    }

    public String getKeyword() {
        return keyword;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setBiSearchWay(String biSearchWay) {
        this.biSearchWay = biSearchWay;
    }

    /**
     * Shows the category tag row for this tag (name and id), or hides it for null; the next
     * result's own tag replaces it.
     */
    public void setTag(CC1Tag tag) {
        // Binding needs the inflated view tree, so calls made before setupView are ignored.
        if (rootView == null) {
            return;
        }
        JSONObject property = new JSONObject();
        if (tag != null) {
            JSONObject formatTag = new JSONObject();
            formatTag.put("id", tag.tagId);
            formatTag.put("tag", tag.tag);
            property.put("formatTag", formatTag);
        }
        // Goes through the same binder as a server result. Passing an empty property object, as
        // for a null tag, hides the row.
        bindTagView(property);
    }

    /**
     * Shows this special notice and its jump button, or hides the notice for null; the next
     * result's own notice replaces it.
     */
    public void setSpecialContent(SpecialContentBean specialContent) {
        if (rootView == null) {
            return;
        }
        JSONObject property = new JSONObject();
        if (specialContent != null) {
            JSONObject special = new JSONObject();
            special.put("notice", specialContent.notice);
            special.put("jumpname", specialContent.jumpname);
            special.put("jumptype", specialContent.jumptype);
            property.put("special", special);
        }
        bindSpecialView(property);
    }

    /**
     * Gives the model the current keyword and city, then asks for page 0. The request can still be
     * dropped by canRequest's throttle.
     */
    public void reloadData() {
        if (presenter != null) {
            presenter.setParams(keyword, cityBean);
            loadPage(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (downloadHelper != null) {
            downloadHelper.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        refreshListener.unregister();
        // Flushes the clicked packages for the current keyword before the helper is torn down.
        reportKeywordStatistics();
        if (downloadHelper != null) {
            downloadHelper.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty keyword is not saved. onCreate then reads a null keyword, and canRequest blocks
        // every load until setKeyword provides one.
        if (!StringUtils.isEmpty(keyword)) {
            outState.putString("keyWord", keyword);
        }
        if (cityBean != null) {
            outState.putParcelable("bean", cityBean);
        }
    }

    @Override
    protected void setupView() {
        // The refresh listener is registered here and unregistered in onDestroy, so the two calls
        // come as a pair.
        refreshListener = new SearchResultRefreshListener(this);
        refreshListener.register();

        refreshLayout = rootView.findViewById(R.id.op_search_result_refresh_layout);
        listContainer = new ContainerEngine(this);
        listContainer.setRefreshLayout(refreshLayout);
        // A load-more request asks for the next page index, while a pull refresh goes back to page
        // 0.
        refreshLayout.setOnLoadMoreListener(new PullRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage(true);
            }
        });
        refreshLayout.setOnPullRefreshListener(new PullRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(false);
            }
        });
        // Card type names map result item types to their card classes. They must be registered
        // before setData renders a result.
        listContainer.registerCard("search-item", SearchItemCard.class);
        listContainer.registerCard("load-more", LoadMoreCard.class);
        listContainer.registerCard("search-kol", KolResultCard.class);
        listContainer.registerCard("search-native", NativeResultCard.class);
    }

    private void loadPage(boolean loadMore) {
        // When a request is refused, the pull header is still reset so the refresh spinner does
        // not stay visible.
        if (!canRequest()) {
            if (refreshLayout != null) {
                refreshLayout.animateHeaderReset();
            }
            Log.d("SearchResultFragment", "loadPageData failed, keyword : " + keyword + " refreshing : " + loading);
            return;
        }
        loading = true;
        // For example, with pageIndex 2, a load-more asks for page 3 and a refresh asks for page
        // 0.
        pageIndex = loadMore ? pageIndex + 1 : 0;
        presenter.loadPage(context, pageIndex, this);
    }

    /**
     * A request is refused while one is in flight, without a keyword, or within one second of the
     * previous attempt. Every attempt that gets past the first check resets the timer. For
     * example, attempts at 0 ms and then 500 ms (refused) move the window, so an attempt at 1200
     * ms is also refused (700 ms gap), while one at 2300 ms passes.
     */
    private boolean canRequest() {
        if (StringUtils.isEmpty(keyword) || loading) {
            return false;
        }
        long now = System.currentTimeMillis();
        boolean can = now - lastRequestTime > 1000;
        lastRequestTime = now;
        return can;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_result2;
    }

    @Override
    public BasePresenter createPresenter() {
        // An empty presenter: all loading goes through the SearchResultModel field.
        return new BasePresenter() {
            @Override
            public void initData() {

            }
        };
    }

    @Override
    public void onResult(JSONObject result) {
        // The index is read before anything else, because it tells the first page apart from a
        // load-more page.
        boolean isFirstPage = pageIndex == 0;
        loading = false;
        if (isFirstPage) {
            finishRefresh();
            // The first page replaces the whole list and drives the property and report handling.
            // A later page is merged through prependData and skips that handling.
            listContainer.setData(result);
            handleResult(result);
        } else {
            listContainer.prependData(result);
        }
        // The first page and later pages nest their items differently; observeItems handles both
        // shapes.
        observeItems(result, isFirstPage);
    }

    private void finishRefresh() {
        refreshLayout.animateHeaderReset();
    }

    private void handleResult(JSONObject result) {
        // Parsing, the subscription refresh, reporting and the scroll reset are queued as one task
        // on the main thread. They run in that order after the data is set.
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                parseProperty(result);
                refreshSubscribedItem();
                reportSearchResult(result);
                // Moves the list back to its top offset for the new result.
                listContainer.setTopOffset(0);
            }
        });
    }

    private void parseProperty(JSONObject result) {
        if (result == null) {
            return;
        }
        // The list is cleared before collecting, so games from an earlier search never carry over
        // into a new first page.
        gpGameList.clear();
        JSONObject property = result.getJSONObject("property");
        collectGpGames(property);
        bindTagView(property);
        bindSpecialView(property);
    }

    private void collectGpGames(JSONObject property) {
        if (property == null) {
            return;
        }
        // The raw list from the JSON property is added as it stands. An absent or empty list
        // leaves gpGameList empty.
        List<JSONObject> items = (List) property.get("gpGames");
        if (ListUtil.isEmpty(items)) {
            return;
        }
        gpGameList.addAll(items);
    }

    private void bindTagView(JSONObject property) {
        View tagRoot = rootView.findViewById(R.id.search_result_tag_root);
        // A missing property, a missing formatTag or an empty tag name all hide the row.
        JSONObject formatTag = property != null ? property.getJSONObject("formatTag") : null;
        if (formatTag == null) {
            tagRoot.setVisibility(View.GONE);
            return;
        }
        String tag = formatTag.getString("tag");
        if (StringUtils.isEmpty(tag)) {
            tagRoot.setVisibility(View.GONE);
            return;
        }

        tagRoot.setVisibility(View.VISIBLE);
        TextView dynamicTag = tagRoot.findViewById(R.id.tv_tag);
        dynamicTag.setText(String.format(context.getString(R.string.category_tag), tag));
        // The tag object is stored on the view so handleTagClick can read the id and the name back
        // when the row is tapped.
        tagRoot.setTag(formatTag);
        tagRoot.setOnClickListener(this);
    }

    private void bindSpecialView(JSONObject property) {
        View specialRoot = rootView.findViewById(R.id.search_result_special_root);
        // The notice row is hidden unless there is a non-empty notice. The jump button is then
        // shown only when a jump name is present too.
        JSONObject special = property != null ? property.getJSONObject("special") : null;
        if (special == null) {
            specialRoot.setVisibility(View.GONE);
            return;
        }
        String notice = special.getString("notice");
        if (StringUtils.isEmpty(notice)) {
            specialRoot.setVisibility(View.GONE);
            return;
        }
        specialRoot.setVisibility(View.VISIBLE);
        TextView content = specialRoot.findViewById(R.id.special_content);
        content.setText(notice);
        String jumpName = special.getString("jumpname");
        Button jumpBtn = specialRoot.findViewById(R.id.jump_btn);
        if (StringUtils.isEmpty(jumpName)) {
            jumpBtn.setVisibility(View.GONE);
            return;
        }
        jumpBtn.setText(jumpName);
        jumpBtn.setVisibility(View.VISIBLE);
        // The whole special object rides on the button, so handleJumpClick can read "jumptype".
        jumpBtn.setTag(special);
        jumpBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both rows register this fragment as their click listener, so the view id decides which
        // handler runs.
        if (id == R.id.jump_btn) {
            handleJumpClick(view);
        } else if (id == R.id.search_result_tag_root) {
            handleTagClick(view);
        }
    }

    private void handleJumpClick(View view) {
        Object tag = view.getTag();
        if (!(tag instanceof JSONObject)) {
            return;
        }
        JSONObject special = (JSONObject) tag;
        // fastjson's getIntValue gives 0 for a missing key, and 0, like any value outside 1 to 6,
        // falls through without opening anything.
        int defJumpType = special.getIntValue("jumptype");
        switch (defJumpType) {
            case 1: {
                MainActivity.launchAtIndex(context, MainTabNavigator.getInvalidTabIndex());
                break;
            }
            case 2: {
                MainActivity.launchAtIndex(context, MainTabNavigator.getRankingTabIndex());
                break;
            }
            case 3: {
                GoogleCardHelper.startForResult(context, GAccountActivity.class, 102);
                break;
            }
            case 4: {
                MainActivity.launch(context);
                break;
            }
            case 5: {
                Intent intent = new Intent();
                intent.putExtra("page", 1);
                int stringId = R.string.download_assistance;
                // Picks the title resource from the 64-bit check, using the 32 variant when the
                // check returns true.
                if (ArchCompatManager.getInstance(context).is64Bit()) {
                    stringId = R.string.download_assistance32;
                }
                intent.putExtra("title", context.getString(stringId));
                intent.setComponent(new ComponentName(context, CommonActivity.class));
                context.startActivity(intent);
                break;
            }
            case 6: {
                VipUtil.openGameMallVip(context);
                break;
            }
        }
    }

    private void handleTagClick(View tagRoot) {
        Object tag = tagRoot.getTag();
        if (!(tag instanceof JSONObject)) {
            return;
        }
        JSONObject formatTag = (JSONObject) tag;
        // The id and name come from the formatTag object that bindTagView attached, or from the
        // one setTag built.
        Long id = formatTag.getLongValue("id");
        String name = formatTag.getString("tag");
        CategoryListActivity.startSelfWithPage(context, id, name, 1, "globalSearch", "动态标签页", "动态标签页" + "_" + name);
        // Each tag click sends two reports: a click event built by reportTagClick and a
        // content-click event for the tag page.
        reportTagClick("搜索结果栏标签-" + name);

        BiEventContent event = new BiEventContent();
        event.current_page = "动态标签页";
        event.expose_banner_area = "动态标签页_" + name;
        BiEventUploader.getInstance().uploadContentClickEvent(event);
    }

    private void reportTagClick(String btnFunction) {
        BiEventClick click = new BiEventClick();
        // The page and area come from the base class page description, which is filled from the
        // arguments set in newInstance.
        click.current_page = mPageDes.firstPage;
        click.expose_banner_area = mPageDes.secondArea;
        click.page_type = "主页";
        // Wraps the given text between two fixed literals to form the button function label.
        click.button_function = "去" + btnFunction + "列表";
        BiUploadHelper.getInstance().reportClick(click);
    }

    @Override
    public void onPackageInstalled(String packageName) {
        // The dialog needs a live Activity window. A non-Activity context, or an Activity that is
        // finishing or destroyed, gets no dialog.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // One dialog is created lazily and reused. While it is already showing, a second call does
        // not change its message.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.showWithMessage(packageName);
        }
    }

    @Override
    public void onDownloadCancelled() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDownloadRequested(GaltenorAppInfo currentAppInfo) {
        BiUploadHelper.getInstance().reportContentInfo(currentAppInfo, "详情页", keyword, String.valueOf(itemCount));
        String pkg = currentAppInfo.getAppPackageName();
        // The package is recorded before the isAdded check, so it is counted in the keyword
        // statistics even when the detail page is not opened.
        clickedPkgs.add(pkg);
        if (!isAdded()) {
            return;
        }
        AppDetailActivity.start(context, pkg, "globalSearch", keyword);
    }

    private void refreshSubscribedItem() {
        // The static flag is a one-time signal: it is cleared first, so the refresh runs at most
        // once per time the flag is set.
        if (!GooglePlayInterceptor.subscribedFromType4) {
            return;
        }
        GooglePlayInterceptor.subscribedFromType4 = false;
        SharedPrefsHelper spHelper = SharedPrefsHelper.open(context, "sp_config");
        String pkg = spHelper.getString("_sp_key_gp_game_op_subscribe_success", "");
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // The stored package is cleared before the lookup, so the same subscription is not handled
        // twice even if its row is not in the list.
        spHelper.putString3("_sp_key_gp_game_op_subscribe_success", "");

        JSONObject item = listContainer.findItem("one-column", pkg);
        if (item == null) {
            return;
        }
        Object beanObj = item.get("searchBean");
        if (!(beanObj instanceof SearchBean)) {
            return;
        }
        SearchBean bean = (SearchBean) beanObj;
        GaltenorAppInfo appInfo = bean.getAppInfo(context);
        if (appInfo == null) {
            return;
        }
        if (downloadHelper != null) {
            downloadHelper.refreshOnlineStatus(appInfo);
        }
    }

    public void addNativeApp(NativeAppInfo appInfo) {
        String pkg = appInfo.getPkgName();
        // An installed app already present as a row is not added again.
        int index = listContainer.indexOfItem("one-column", pkg);
        if (index != -1) {
            return;
        }
        String appName = appInfo.getAppName();
        if (StringUtils.isEmpty(appName)) {
            return;
        }
        // The app is added only when its name and the keyword overlap as substrings in either
        // direction. For example, keyword "chess" matches the app name "chess master", and keyword
        // "chess master" matches the app name "chess".
        if (!(keyword.contains(appName) || appName.contains(keyword))) {
            return;
        }
        JSONObject nativeItem = InstalledAppSource.buildNativeItem(pkg, appName, appInfo.getIconPath());
        // Local apps go to the top of the "one-column" card. The helper then starts watching the
        // package so the row's button tracks its state.
        listContainer.insertItem("one-column", 0, nativeItem);
        if (downloadHelper != null) {
            downloadHelper.observeApp(pkg);
        }
    }

    public void removeNativeApp(NativeAppInfo appInfo) {
        String pkg = appInfo.getPkgName();
        listContainer.removeItem("one-column", pkg);
        if (downloadHelper != null) {
            downloadHelper.removeObserver2(pkg);
        }
    }

    /**
     * Brings the stored Google Play games in line with the login state. The model gets the same
     * list and flag first, and then the rows are changed.
     */
    public void applyGpGames() {
        if (ListUtil.isEmpty(gpGameList)) {
            return;
        }
        boolean login = LoginStateHelper.isLoggedIn(context);
        presenter.applyItemChanges(gpGameList, login);

        for (JSONObject item : gpGameList) {
            String pkg = item.getString("id");
            // When logged out, every stored game row is removed. No insert is attempted.
            if (!login) {
                listContainer.removeItem("one-column", pkg);
                continue;
            }

            int index = listContainer.indexOfItem("one-column", pkg);
            // The loop stops at the first game that is already in the list, so no game after it in
            // gpGameList is inserted during this call.
            if (index >= 0) {
                break;
            }

            // Nothing is inserted while the list is loading. The position comes from the
            // container's own card position lookup.
            if (!listContainer.isLoading()) {
                int insertPos = listContainer.getCardPosition("one-column");
                listContainer.insertItem("one-column", insertPos, item);
            }
        }
    }

    private void observeItems(JSONObject result, boolean isFirstPage) {
        if (result == null) {
            return;
        }
        List<JSONObject> items = (List<JSONObject>) result.get("items");
        if (ListUtil.isEmpty(items)) {
            return;
        }
        if (isFirstPage) {
            // On the first page, the top-level "items" holds containers and the app rows sit in
            // the first container's "items". Later pages list the app rows directly. For example,
            // a first page of {items:[{items:[{id:"a"}]}]} watches package "a".
            items = (List<JSONObject>) items.get(0).get("items");
            if (items == null) {
                return;
            }
        }
        List<String> packageNames = new ArrayList<>();
        for (JSONObject item : items) {
            packageNames.add(item.getString("id"));
        }
        if (downloadHelper != null) {
            downloadHelper.observeApps(packageNames);
        }
    }

    @Override
    public SearchItemCallback getItemCallback() {
        // Cards get their click and download callbacks from the helper, not from the fragment.
        return downloadHelper;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled. An OK result means an account was added, and a cancel
        // puts back the account saved before the attempt.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                handleAccountAdded(data);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                restorePreAccountConfig();
            }
        }
    }

    private void handleAccountAdded(Intent data) {
        // The result is passed on to the host activity so that its own caller sees the account was
        // added.
        getActivity().setResult(Activity.RESULT_OK, data);
        ThreadPool.mainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // The region switch runs 200 ms later on the main thread, after the current result
                // handling.
                GoogleAccountHelper.switchRegionAsync(context, "SearchResultFragment");
            }
        }, 200);

        try {
            Intent intent = new Intent();
            String pkgName = context.getPackageName();
            intent.setComponent(new ComponentName(context, CustomIntentService.class));
            intent.setAction(pkgName + ".google.account.add.success");
            // Any exception from starting the service is dropped, so the rest of the result
            // handling is not affected.
            context.startService(intent);
        } catch (Exception ignored) {
            // ignore exception
        }
    }

    private void restorePreAccountConfig() {
        // The prefs read and the account switch run on the serial IO queue, away from the main
        // thread.
        ThreadPool.ioAfterSerial(new Runnable() {
            @Override
            public void run() {
                SharedPrefsHelper spHelper = SharedPrefsHelper.open(context, "sp_pre_account_config");
                String account = spHelper.getString("sp_pre_account_config", "");
                // The account is switched back only when one was stored. The stored value is then
                // cleared so the restore happens once.
                if (!TextUtils.equals(account, "")) {
                    GSUtil.switchGoogleAccount(context, 0, account);
                    spHelper.putString3("sp_pre_account_config", "");
                }
            }
        });
    }

    private void reportSearchResult(JSONObject result) {
        String errorMessage = presenter.getErrorMessage();
        if (!StringUtils.isEmpty(errorMessage)) {
            // The model's error message, if any, is shown as a toast before the search report is
            // built.
            ToastUtil.showToast(context, errorMessage);
        }

        List searchItems = result != null ? (List) result.get("items") : null;

        List itemList = null;
        if (!ListUtil.isEmpty(searchItems)) {
            JSONObject container = (JSONObject) searchItems.get(0);
            if (container != null) {
                itemList = (List) container.get("items");
            }
        }

        // The count is the size of the first container's own list. For example, items
        // [{items:[x,y,z]}] gives 3, and a missing or empty items list gives 0.
        itemCount = itemList != null ? itemList.size() : 0;
        // hasResult is "否" (no) only when "items" is missing. appSearchIsNull is "是" (yes) when
        // "items" is missing or empty. So an empty list reports "是" for both.
        String hasResult = searchItems == null ? "否" : "是";
        String appSearchIsNull = ListUtil.isEmpty(searchItems) ? "是" : "否";
        BiUploadHelper.getInstance().reportSearch(mPageDes.firstPage, keyword, biSearchWay, hasResult, appSearchIsNull);
    }

    private void reportKeywordStatistics() {
        if (StringUtils.isEmpty(keyword)) {
            return;
        }

        JSONObject statistics = new JSONObject();
        StringBuilder pkgAppend = new StringBuilder();
        int index = 0;
        // Joins the clicked packages with commas, for example "a,b". The order follows the HashSet
        // and is not fixed.
        for (String pkg : clickedPkgs) {
            if (index++ > 0) {
                pkgAppend.append(",");
            }
            pkgAppend.append(pkg);
        }
        // The set is emptied whether or not the send succeeds, so each package is reported once,
        // under the keyword that was active when it was clicked.
        clickedPkgs.clear();
        statistics.put("keyWord", keyword);
        if (pkgAppend.length() > 0) {
            // The package field is added only when at least one package was clicked. A search with
            // no clicks still sends the keyword.
            statistics.put("clieckePkg", pkgAppend.toString());
        }
        // Built and sent at once, so the report is not lost when this runs from onDestroy.
        StatisticsBuilder.getInstance().builder().setDescription("上报游戏搜索关键词和搜索结果点击").setPriKey1(126000)
                .setStringKey1(statistics.toString())
                .buildImmediate(context);
    }

    @Override
    public void onAppClick(View pressView, GaltenorAppInfo appInfo) {
        // Binds click tracking to the pressed view. The keyword and the first-page item count go
        // with it.
        BiUploadHelper.getInstance().bindTrackerViewSearch(pressView, true,visible, trackRxBus,mCompositeDisposable, appInfo, 0, keyword, itemCount);
    }

    @Override
    public void onAppUpdated(GaltenorAppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        String pkg = appInfo.appPackageName;
        // Updates are applied only to apps that have a row in the "one-column" card; other
        // packages are ignored.
        JSONObject item = listContainer.findItem("one-column", pkg);
        if (item == null) {
            return;
        }
        Object beanObj = item.get("searchBean");
        if (!(beanObj instanceof SearchBean)) {
            return;
        }
        SearchBean bean = (SearchBean) beanObj;
        GaltenorAppInfo target = bean.getAppInfo(context);
        // The row's own app info object is updated in place with the second-detail fields and the
        // subscribe state, and then the row is redrawn.
        SecondAppDetailInfo.exchangeSecondAppDetail(target, appInfo);
        target.setSubscribeState(appInfo.subscribeState);
        listContainer.updateItemRefresh("one-column", pkg, item, true);
    }

    @Override
    public void onStatusUpdated(String packageName, GaltenorAppInfo appInfo) {
        Context context = getContext();
        JSONObject item = listContainer.findItem("one-column", packageName);
        if (item == null) {
            return;
        }
        Object beanObj = item.get("searchBean");
        if (!(beanObj instanceof SearchBean)) {
            return;
        }
        SearchBean bean = (SearchBean) beanObj;
        // Rows for KOL events are left untouched by status updates.
        if (bean.isKolEvent) {
            return;
        }

        if (appInfo != null) {
            Log.d("SearchResultFragment", "onAppSubscribing name : " + appInfo.getAppName() + " progress : " + appInfo.getDownloadProgress());

            GaltenorAppInfo currentInfo = bean.getAppInfo(context);
            if (currentInfo != null) {
                // The incoming status object has its purchase, button, name and star fields
                // replaced by the row's current ones. It then replaces the row's app info.
                appInfo.isBuy = currentInfo.isBuy;
                appInfo.buttonText = currentInfo.buttonText;
                appInfo.buttonStatus = currentInfo.buttonStatus;
                appInfo.appName = currentInfo.appName;
                appInfo.setStar(currentInfo.getStar());
            }
            bean.setAppInfo(appInfo);
        } else {
            LogUtil2.d("SearchResultFragment", "onAppSubscribing packageName : " + packageName);
            bean.getAppInfo(context);
            // With no status object, the row is redrawn only when clearing its market state
            // reports a change.
            if (!bean.clearMyAppinfoMarketState()) {
                return;
            }
        }

        listContainer.updateItemRefresh("one-column", packageName, item, true);
    }

    @Override
    public void onPackageRemoved(String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return;
        }

        JSONObject item = listContainer.findItem("one-column", packageName);
        if (item == null) {
            return;
        }
        Object beanObj = item.get("searchBean");
        if (!(beanObj instanceof SearchBean)) {
            return;
        }
        SearchBean bean = (SearchBean) beanObj;
        GaltenorAppInfo appInfo = bean.getAppInfo(context);
        // Sets subscribe state 1 on the row's app info. onAppUpdated then redraws the row with it.
        appInfo.setSubscribeState(1);

        onAppUpdated(appInfo);
        SubscribeDialogHelper.showSubscribeSuccessDialog(context, appInfo, true);
        // Removes the sticky StringHolder event from RxBus after the success dialog is shown.
        RxBus.getInstance().removeSticky(SubscribeInterceptor.StringHolder.class);
    }

    /**
     * Part of the public API but does nothing: scroll positions are ignored here.
     */
    public void onScrolled(int position) {
        // do nothing
    }
}
