/*
 * Shows one plate's article feed for a community, with optional sort choices and, for recommend
 * plates, a strip of child plates above the feed. newInstance packs the community id and plate
 * into the arguments, and onCreate reads them into the flags that later pick the layout, the
 * layout manager and which status streams to observe. onViewCreated builds the views and
 * subscribes to LiveData from the view models, CommunityStatusHub, LikeStateManager and
 * LoginStateManager. Most hub events patch the loaded list in place through
 * PlanetClassifyViewModel. Loading waits for the first sort type, then runs through loadData,
 * which sortInitialized and needsReload gate between the sort, login and visibility paths.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.PlanetClassifyChildAdapter;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.MultiAdapter;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.track.BaseTrackFragment;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.helper.FloatingHelper;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.SortMenu;
import com.galtenor.kxqp.community.listerner.RefreshListener;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.model.entity.PlanetClassify;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.community.vm.AbsSortViewModel;
import com.galtenor.kxqp.community.vm.ArticleSortViewModel;
import com.galtenor.kxqp.community.vm.PlanetClassifyViewModel;
import com.galtenor.kxqp.community.vm.PlateViewPoolViewModel;
import com.galtenor.kxqp.community.widgets.VideoRecyclerView;
import com.galtenor.kxqp.gs.helper.ViewVisibilityTracker;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.mibelor.tracker.TrackParams;

import java.util.List;

/**
 * Also acts as the RefreshListener, so an outside caller can force a reload through onRefresh2.
 */
public class PlanetClassifyFragment extends BaseTrackFragment implements View.OnClickListener, RefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private VideoRecyclerView contentRecyclerView;
    private MultiAdapter adapter;
    private RecyclerView classifyChildRecyclerView;
    private PlanetClassifyChildAdapter classifyChildAdapter;
    private View sortView;
    private TextView sortTextView;

    private PlanetClassifyViewModel classifyViewModel;
    private ArticleSortViewModel sortViewModel;
    private PlateViewPoolViewModel platePoolViewModel;

    private int communityId;
    private String plateName;
    /**
     * Set only from the plate argument in onCreate; recommend and sort pick the layout in
     * createView, and recommend also decides which hub streams are observed.
     */
    private boolean recommend;
    /**
     * Chooses a two-column staggered grid with 8 dp side padding instead of a single-column list.
     */
    private boolean twoColumns;
    private boolean sort;
    /**
     * Starts true so the first loadData after sort init triggers a refresh. It is set again by a
     * login change or by a sort change while hidden, and cleared only in loadData when it starts a
     * refresh.
     */
    private boolean needsReload = true;
    /**
     * Stays false until the first sort type arrives; until then loadData loads nothing, so no page
     * is fetched with an unknown sort.
     */
    private boolean sortInitialized;

    private FloatingHelper floatingHelper;
    private ViewVisibilityTracker exposureTracker;
    private SortMenu sortPopupHelper;

    /**
     * The argument keys must match those read in onCreate; the plate is passed as a Parcelable and
     * may be null.
     */
    public static PlanetClassifyFragment newInstance(int communityId, PlanetClassify plate) {
        Bundle args = new Bundle();
        args.putInt("key_community_id", communityId);
        args.putParcelable("key_plate", plate);
        PlanetClassifyFragment fragment = new PlanetClassifyFragment();
        fragment.setArguments(args);
        fragment.setVisibleType(3);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The classify and sort view models are scoped to this fragment, so each plate tab has its
        // own list and sort state.
        classifyViewModel = ViewModelProviders.of(this).get(PlanetClassifyViewModel.class);
        sortViewModel = ViewModelProviders.of(this).get(ArticleSortViewModel.class);
        // Scoped to the activity, so every fragment of the same activity that asks for it gets
        // this same instance, and the recycled view pool comes from it.
        platePoolViewModel = ViewModelProviders.of(requireActivity()).get(PlateViewPoolViewModel.class);
        exposureTracker = new ViewVisibilityTracker();
        Bundle args = getArguments();
        // Stays 0 when there are no arguments or no plate; sort then stays false, so the call
        // below becomes loadSortData(false, communityId, 0).
        int plateId = 0;
        if (args != null) {
            communityId = args.getInt("key_community_id");
            classifyViewModel.setPageType(communityId);
            PlanetClassify plate = args.getParcelable("key_plate");
            if (plate != null) {
                plateId = plate.getId();
                classifyViewModel.setSortMode(plate.getType());
                classifyViewModel.setSortOrder(plate.getId(), plate.getNeedCheckNews());
                plateName = plate.getName();
                recommend = plate.isRecommend();
                twoColumns = plate.isTwoColumns();
                sort = plate.isSort();
            }
        }
        // Runs even without arguments; its result only reaches the UI through the sort observers
        // registered in onViewCreated.
        sortViewModel.loadSortData(sort, communityId, plateId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The tracker reads the current page lazily through the supplier, so exposure reports use
        // the page at report time.
        exposureTracker.bindView(view, ()->classifyViewModel.getCurrentPage());
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        // Registered on the view lifecycle rather than the fragment's, so the list stops observing
        // when the view is destroyed and the fragment is kept.
        viewLifecycleOwner.getLifecycle().addObserver(contentRecyclerView);
        if (recommend) {
            // Used only by recommend plates: a newly posted article is inserted into this list.
            CommunityStatusHub.getInstance().getCurrentArticle().observeWhileAlive(viewLifecycleOwner, new Observer() {
                @Override
                public void onChanged(Object obj) {
                    handleArticle((Article) obj);
                }

                public void handleArticle(final Article item) {
                    if (item == null) {
                        return;
                    }
                    // insertArticle returns the index where the article was placed. The list is
                    // scrolled there only while this fragment is visible and holds items.
                    final int position = classifyViewModel.insertArticle(item);
                    if (isVisible) {
                        List articles = classifyViewModel.getItems().getValue();
                        if (articles == null || articles.isEmpty()) {
                            return;
                        }
                        // Posted 200 ms later rather than run inline, so the scroll happens after
                        // this callback returns.
                        contentRecyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                contentRecyclerView.scrollToPosition(position);
                            }
                        }, 200L);
                    }
                }
            });
            CommunityStatusHub.getInstance().getTopStatus().observeWhileAlive(viewLifecycleOwner, new Observer() {
                @Override
                public void onChanged(Object obj) {
                    handleStatus((ArticleStatus) obj);
                }

                public void handleStatus(final ArticleStatus status) {
                    classifyViewModel.applyArticleStatus(status);
                }
            });
            // The hub's plate list is passed to the view model, which groups it into the
            // classified plates observed below.
            CommunityStatusHub.getInstance().getPlateList().observe(viewLifecycleOwner, new Observer() {
                @Override
                public void onChanged(Object obj) {
                    handlePlates((List) obj);
                }

                public void handlePlates(final List<Plate> plates) {
                    classifyViewModel.setPlates(plates);
                }
            });
            classifyViewModel.getClassifiedPlates().observe(viewLifecycleOwner, new Observer() {
                @Override
                public void onChanged(Object obj) {
                    handleClassifiedPlates((List) obj);
                }

                public void handleClassifiedPlates(final List<Plate> plates) {
                    // Null when the inflated layout has no rv_classify_child view.
                    if (classifyChildAdapter != null) {
                        classifyChildAdapter.submitList(plates);
                    }
                }
            });
        } else {
            // For non-recommend plates, an empty list is reloaded in full, since there is nothing
            // to patch; otherwise the status is applied to the loaded items.
            CommunityStatusHub.getInstance().getClassifyStatus().observeWhileAlive(viewLifecycleOwner, new Observer() {
                @Override
                public void onChanged(Object obj) {
                    handleClassifyStatus((ArticleStatus) obj);
                }

                public void handleClassifyStatus(final ArticleStatus status) {
                    List articles = classifyViewModel.getItems().getValue();
                    if (articles == null || articles.isEmpty()) {
                        refreshData();
                    } else {
                        classifyViewModel.applyArticleStatusForPageSort(status);
                    }
                }
            });
        }
        classifyViewModel.getItems().observe(viewLifecycleOwner, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleItems((List) obj);
            }

            public void handleItems(final List<AdapterItem> items) {
                // Read before submitList, so it tells whether the list was empty. The first fill
                // checks at once; later updates use the delayed check.
                boolean hadItems = adapter.getItemCount() > 0;
                adapter.submitList(items);
                if (isVisible) {
                    if (hadItems) {
                        contentRecyclerView.postCheckDelayed();
                    } else {
                        contentRecyclerView.postCheck();
                    }
                }
            }
        });
        classifyViewModel.getPageState().observe(viewLifecycleOwner, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleLoadState((Integer) obj);
            }

            public void handleLoadState(final Integer state) {
                // Null states are ignored. State 1 also scrolls back to the top, posted so the
                // scroll runs after the adapter has taken the new state.
                if (state == null) {
                    return;
                }
                LoadingStateHelper.updateLoadState(refreshLayout, adapter, state);
                if (state == 1) {
                    contentRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            contentRecyclerView.scrollToPosition(0);
                        }
                    });
                }
            }
        });
        sortViewModel.getSortLabels().observe(viewLifecycleOwner, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleLabels((List) obj);
            }

            public void handleLabels(final List<String> labels) {
                if (sortView != null) {
                    // Hides the sort bar for null or empty labels; sortView is null in layouts
                    // without v_sort.
                    sortView.setVisibility(labels == null || labels.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }
        });
        sortViewModel.getSortType().observe(viewLifecycleOwner, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleSortType((AbsSortViewModel.SortType) obj);
            }

            // Handles sort changes. Example: the first emission sets sortInitialized and, if
            // visible, calls loadData; needsReload is still true, so it refreshes. Later emissions
            // refresh only when checkName returns true, at once if visible, otherwise by setting
            // needsReload for the next loadData.
            public void handleSortType(final AbsSortViewModel.SortType sortType) {
                if (sortTextView != null) {
                    sortTextView.setText(sortType.getName());
                }
                // Called before the first-time check, so the first sort value also reaches the
                // view model before any load starts.
                boolean changed = classifyViewModel.checkName(sortType.getSort());
                if (!sortInitialized) {
                    sortInitialized = true;
                    if (isVisible) {
                        loadData();
                    }
                } else if (changed) {
                    if (isVisible) {
                        refreshData();
                    } else {
                        needsReload = true;
                    }
                }
            }
        });
        LoginStateManager.getInstance(getContext()).getLoginState().observe(viewLifecycleOwner, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleLoginState((Boolean) obj);
            }

            public void handleLoginState(final Boolean loggedIn) {
                // Only marks the list stale; the reload happens on the next loadData rather than
                // immediately.
                needsReload = true;
            }
        });
        LikeStateManager.getInstance(getContext()).getArticleLikeData().observeWhileAlive(viewLifecycleOwner, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleLike((LikeStatus) obj);
            }

            public void handleLike(final LikeStatus status) {
                classifyViewModel.applyLike(status);
            }
        });
        LikeStateManager.getInstance(getContext()).getCommentLikeData().observeWhileAlive(viewLifecycleOwner, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleDislike((LikeStatus) obj);
            }

            public void handleDislike(final LikeStatus status) {
                classifyViewModel.cancelLike(status);
            }
        });
        CommunityStatusHub.getInstance().getDigestStatus().observeWhileAlive(viewLifecycleOwner, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleDigest((ArticleStatus) obj);
            }

            public void handleDigest(final ArticleStatus status) {
                // Same pattern as the classify status: reload when empty, otherwise update the
                // loaded items in place.
                List articles = classifyViewModel.getItems().getValue();
                if (articles == null || articles.isEmpty()) {
                    refreshData();
                } else {
                    classifyViewModel.applyArticleStatusForPage(status);
                }
            }
        });
        CommunityStatusHub.getInstance().getIdentityStatus().observeWhileAlive(viewLifecycleOwner, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleIdentity((ArticleStatus) obj);
            }

            public void handleIdentity(final ArticleStatus status) {
                classifyViewModel.removeArticleStatus(status);
            }
        });
        CommunityStatusHub.getInstance().getRoleGroupUpdate().observeWhileAlive(viewLifecycleOwner, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleRoleGroupUpdate((CommunityRoleGroup) obj);
            }

            public void handleRoleGroupUpdate(final CommunityRoleGroup roleGroup) {
                classifyViewModel.applyRoleGroup(roleGroup);
            }
        });
        CommunityStatusHub.getInstance().getRoleGroupSelect().observeWhileAlive(viewLifecycleOwner, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleRoleGroupSelect((CommunityRoleGroup) obj);
            }

            public void handleRoleGroupSelect(final CommunityRoleGroup roleGroup) {
                classifyViewModel.revokeRoleGroup(roleGroup);
            }
        });
        CommunityStatusHub.getInstance().getDeleteStatus().observeWhileAlive(viewLifecycleOwner, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleDelete((ArticleStatus) obj);
            }

            public void handleDelete(final ArticleStatus status) {
                classifyViewModel.applyArticleStatusWithCount(status);
            }
        });
        CommunityStatusHub.getInstance().getMemberStatus().observeWhileAlive(viewLifecycleOwner, new Observer() {
            @Override
            public void onChanged(Object obj) {
                handleMember((ArticleStatus) obj);
            }

            public void handleMember(final ArticleStatus status) {
                classifyViewModel.clearArticleStatus(status);
            }
        });
    }

    /**
     * Shared by pull-to-refresh, retry, onRefresh2, loadData and the status observers. It does
     * nothing once the context is finished. Offline, it shows a toast and stops the spinner; it
     * never touches needsReload.
     */
    private void refreshData() {
        Context context = getContext();
        if (ActivityUtils.isContextFinished(context)) {
            return;
        }
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            ToastUtil.show(context, getString(R.string.net_unusable));
            refreshLayout.setRefreshing(false);
            return;
        }
        refreshLayout.setRefreshing(true);
        classifyViewModel.refresh();
        // Recommend plates also reload their child plates. The call is posted to the refresh
        // layout so it runs after the current work.
        if (recommend) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    classifyViewModel.loadPlates();
                }
            });
        }
    }

    private void loadMore() {
        // Skipped while a refresh is running, so a load-more page cannot overlap a reload of the
        // first page.
        if (!refreshLayout.isRefreshing()) {
            adapter.showLoadMore();
            classifyViewModel.loadMore();
        }
    }

    /**
     * Returns false only when the activity is finishing; it returns true even when nothing is
     * loaded because the sort is not ready or the list is not stale.
     */
    @Override
    protected boolean loadData() {
        FragmentActivity activity = getActivity();
        if (ActivityUtils.isActivityFinished(activity)) {
            return false;
        }
        if (sortInitialized && needsReload) {
            if (!NetworkStateUtils.isNetworkConnected(activity)) {
                // Offline, needsReload stays true and the adapter shows its refresh error, whose
                // retry path leads to refreshData.
                adapter.showRefreshError();
            } else {
                // The reload flag is cleared before refreshing, so repeated calls do not start a
                // second refresh. Offline, it stays set, so a later call can still retry.
                needsReload = false;
                refreshData();
            }
        }
        return true;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // recommend takes priority over sort. Example: recommend=true with sort=true inflates the
        // recommend layout; with both false, the plain content layout is used.
        return inflater.inflate(recommend ? R.layout.fragment_recommend_plate : (sort ? R.layout.fragment_classify_with_sort : R.layout.fragment_content_video), container, false);
    }

    /**
     * Runs from onViewCreated; it returns early without an activity and leaves every view field
     * unset.
     */
    protected void initViews(View view) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.v_refresh);
        refreshLayout.setColorSchemeColors(ThemeColors.getPrimaryColor());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        contentRecyclerView = view.findViewById(R.id.rv_content);
        // The list shares the pool from the activity-scoped view model, so views recycled by
        // sibling plate lists can be reused here.
        contentRecyclerView.setRecycledViewPool(platePoolViewModel.getRecycledViewPool());
        adapter = new MultiAdapter();
        // The adapter is bound to this fragment's lifecycle.
        adapter.bindLifecycle(this);
        if (twoColumns) {
            int is2column = DisplayUtils.dpToPx(8.0F);
            contentRecyclerView.setPadding(is2column, contentRecyclerView.getPaddingTop(), is2column, contentRecyclerView.getPaddingBottom());
            contentRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            contentRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
        adapter.setRetryLoadMoreListener(new OnRetryLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public void onRetry() {
                refreshData();
            }
        });
        contentRecyclerView.setAdapter(adapter);
        sortView = view.findViewById(R.id.v_sort);
        sortTextView = view.findViewById(R.id.tv_sort);
        // tv_sort exists only in sort layouts. There the list height is pinned to the refresh
        // layout's measured height, which is read in a posted runnable because it is unknown
        // before layout.
        if (sortTextView != null) {
            sortTextView.setOnClickListener(this);
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    contentRecyclerView.getLayoutParams().height = refreshLayout.getHeight();
                }
            });
        }
        floatingHelper = new FloatingHelper(contentRecyclerView, getViewLifecycleOwner());
        if (recommend) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the refresh layout has been measured. The view model gets its
                    // width minus 16 dp, for example 1080 px minus 48 px at density 3, giving
                    // 1032.
                    classifyViewModel.initMetrics(refreshLayout.getWidth() - DisplayUtils.dpToPx(16.0F));
                }
            });
        }
        this.classifyChildRecyclerView = view.findViewById(R.id.rv_classify_child);
        if (this.classifyChildRecyclerView != null) {
            // Vertical scrolling is turned off, so the child plates wrap in rows as a fixed block
            // instead of scrolling on their own.
            this.classifyChildRecyclerView.setLayoutManager(new FlexboxLayoutManager(activity) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            this.classifyChildAdapter = new PlanetClassifyChildAdapter(1);
            this.classifyChildAdapter.setListener(new OnItemClickListener2<Plate>() {
                @Override
                public void onClick(int position, Plate item) {
                    handleClick(position, item);
                }

                public void handleClick(final int position, final Plate plate) {
                    if (plate == null) {
                        return;
                    }
                    // A negative id marks the fold/unfold entry rather than a real plate. Any
                    // other id opens the detail screen with the page type that onCreate set from
                    // communityId.
                    if (plate.id < 0) {
                        classifyViewModel.toggleFolded();
                    } else {
                        PlanetClassifyDetailActivity.start(getContext(), classifyViewModel.getPageType(), plate.id);
                    }
                }
            });
            this.classifyChildRecyclerView.setAdapter(this.classifyChildAdapter);
        }
    }

    @Override
    public void exposure() {
        super.exposure();
        // Relies on floatingHelper from initViews, so exposure must come after the view has been
        // created.
        floatingHelper.setupTopView();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Clicks rejected by the guard are still reported to the tracker on the line above.
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        if (v == sortTextView) {
            getSortPopup().show(sortTextView);
        }
    }

    /**
     * Created lazily on the first sort click and reused afterwards, so it keeps the same sort view
     * model.
     */
    private SortMenu getSortPopup() {
        if (sortPopupHelper == null) {
            sortPopupHelper = new SortMenu(getActivity(), sortViewModel);
        }
        return sortPopupHelper;
    }

    @Override
    public void onRefresh2() {
        refreshData();
    }

    @Override
    public void trackParams(TrackParams info) {
        info.setTabName(plateName + "tab");
        // Both the community key and the source community key are built from the same community
        // id.
        info.setCommunityKey(TrackReporter.buildCommunityKey(communityId));
        info.setSourceCommunityKey(TrackReporter.buildCommunityKey(communityId));
        exposureTracker.fillParams(info);
    }
}
