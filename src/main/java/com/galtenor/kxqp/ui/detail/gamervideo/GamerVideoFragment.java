/*
 * Shows player test videos as a vertical, page-snapping list that plays one clip at a time. Data
 * flows through GamerVideoListViewModel: initData either appends the list passed in the arguments
 * or requests videos by package name or by page, and the LiveData observer attached in onResume
 * feeds showVideos. Scrolling to the last item calls loadMore for more. The scroll listener,
 * onStart and onVisible each release the previous player through ScrollVideoManager and build a
 * GameVideoController on the snapped holder. Download links picked in the adapter open a dialog
 * whose clicks report statistics and jump to the link.
 */
package com.galtenor.kxqp.ui.detail.gamervideo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.bitmap.ui.download.TimeErrorInterceptor;
import com.galtenor.kxqp.bitmap.ui.googleplay.SubscribeInterceptor;
import com.galtenor.kxqp.bitmap.ui.imp.GamerVideoListViewModel;
import com.galtenor.kxqp.bitmap.ui.imp.GamerVideoRepository;
import com.galtenor.kxqp.bitmap.ui.imp.RankingRepository;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.dialog.ThirdLinkDialog;
import com.galtenor.kxqp.gs.download.DisposableCallback;
import com.galtenor.kxqp.gs.download.ValueCallback2;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.task.store.common.ScrollableLazyLoadFragment;
import com.galtenor.kxqp.util.ThirdLinkJumper;
import com.galtenor.kxqp.widget.video.GameVideoController;
import com.galtenor.kxqp.widget.video.ScrollVideoManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 玩家实测视频列表Fragment
 */
public class GamerVideoFragment extends ScrollableLazyLoadFragment {

    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    protected GamerVideoAdapter adapter;
    protected Context context;
    /**
     * Adapter position of the video treated as playing; it is compared with the snapped position
     * to decide when to switch players, and used for restoring and for statistics.
     */
    protected int currentPosition;
    private String sourceFrom = "ranking";
    private String categoryId = "111";
    private View rootView;
    private ThirdLinkDialog thirdLinkDialog;
    /**
     * Cleared by the view model's hasMore signal and set again only by initData; more videos are
     * requested only while it is true.
     */
    protected boolean hasMore = true;
    /**
     * Set when the fragment goes invisible or stops, so the next onStart or onVisible restarts
     * playback at currentPosition; both clear it after restoring.
     */
    private boolean needsRestore = false;
    /**
     * Makes initData run on the first onVisible only, whether or not the network check let it
     * load.
     */
    private boolean initialized = false;
    protected int startIndex = 0;
    /**
     * True until the first showVideos scrolls to startIndex; later list updates keep the current
     * scroll position.
     */
    protected boolean scrollToStart = false;
    // 是否正在加载更多中
    protected boolean loadingMore = false;
    private GamerVideoPresenter presenter;
    private Disposable disposable;
    protected GamerVideoListViewModel viewModel;
    protected PagerSnapHelper snapHelper;
    /**
     * 1 for the paged feed, 2 when a package name is given; passed to the player's tracking ids
     * and to statistics.
     */
    protected int sourceType = 1;
    protected boolean autoPlay = false;
    private List<GamerVideoBean> videoList;
    private String pkgName;
    /**
     * Reset to 0 by initData; requestVideos post-increments it, so each paged request asks for the
     * page after the previous one.
     */
    private int nextPage = 0;

    @Override
    protected boolean loadData() {
        return false;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        Log.d("GamerVideoFragment", String.format("GamerVideoFragment/createView:thread(%s)", Thread.currentThread().getName()));
        // context must be set before createPresenter, which passes this field to the presenter
        // constructor.
        context = getActivity();
        presenter = createPresenter();
        rootView = inflater.inflate(getLayoutRes(), container, false);
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it and its loaded
        // list survive configuration changes.
        viewModel = ViewModelProviders.of(this).get(GamerVideoListViewModel.class);
        viewModel.bindRepository(GamerVideoRepository.getInstance(getContext()), RankingRepository.getInstance(getContext()), AppRepository.getInstance(getContext()), context.getApplicationContext());
        initView();
        return rootView;
    }

    protected void loadMore() {
        // Without a connection, a toast is shown and no request is made.
        boolean pass = NetworkStateUtils.isNetworkConnected(getActivity());
        if (!pass) {
            Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
            return;
        }
        requestVideos();
    }

    protected void initView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.gamer_video_rv);
        if (getArguments() != null) {
            sourceFrom = getArguments().getString("source_from", "ranking");
            startIndex = getArguments().getInt("START_VIDEO_INDEX");
            // A missing index reads as 0, so scrollToStart is true unless a negative index is
            // passed. currentPosition starts at the same index, so settling on that page is not
            // treated as a change.
            scrollToStart = startIndex >= 0;
            currentPosition = startIndex;
            pkgName = getArguments().getString("GAMER_VIDEO_PKG_NAME");
            // Example: a null or empty package name gives 1 and the paged feed; any other name
            // gives 2 and the keyed query.
            sourceType = StringUtils.isEmpty(pkgName) ? 1 : 2;
            videoList = getArguments().getParcelableArrayList("START_VIDEO_LIST");
        }
        snapHelper = new PagerSnapHelper();
        // attachToRecyclerView throws IllegalStateException if the RecyclerView already has an
        // OnFlingListener, so any existing one is cleared first.
        recyclerView.setOnFlingListener(null);
        snapHelper.attachToRecyclerView(recyclerView);
        adapter = new GamerVideoAdapter(getActivity(), sourceFrom, presenter, autoPlay);
        adapter.setDownloadCallback(thirdLinkCallback);
        adapter.setDisposableManager(disposableListener);
        adapter.setSourceType(StringUtils.isEmpty(pkgName) ? 1 : 2);
        viewModel.getHasMore().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                Log.d("GamerVideoFragment", String.format("RankingRecyclerFragment/getLoadState onChanged:thread(%s) hasMore(%s)", Thread.currentThread().getName(), aBoolean));
                // Only false is acted on; a later true does not re-enable loading, only initData
                // does.
                if (!aBoolean) {
                    hasMore = false;
                }
            }
        });
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        // With change animations off, notifyItemChanged (used when a subscribe state updates)
        // rebinds the row in place instead of cross-fading it.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Playback switches only when scrolling has settled and the snap helper has
                // centred one page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapView = snapHelper.findSnapView(layoutManager);
                    if (snapView == null) return;
                    int position = recyclerView.getChildAdapterPosition(snapView);
                    // position is -1 (NO_POSITION) for a view not bound to an item; an unchanged
                    // position means the same video keeps playing.
                    if (currentPosition != position && position > -1) {
                        // The old player is released before a new controller is attached, so one
                        // video plays at a time.
                        ScrollVideoManager.getInstance().releaseSecondary();
                        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(snapView);
                        if (viewHolder instanceof GamerVideoAdapter.GamerVideoViewHolder) {
                            GamerVideoAdapter.GamerVideoViewHolder gamerVideoViewHolder = (GamerVideoAdapter.GamerVideoViewHolder) viewHolder;
                            GameVideoController controller = new GameVideoController(context, gamerVideoViewHolder.controllerLayout, gamerVideoViewHolder.playIcon);
                            gamerVideoViewHolder.videoPlayer.setController(controller);
                            controller.setVideoSource(adapter.getVideoUrl(position));
                            controller.setTrackIds(sourceType, adapter.getVideoId(position));
                            gamerVideoViewHolder.videoPlayer.startPlay(false);
                            controller.cancelLongPressCheck();
                        }
                        currentPosition = position;
                    }
                }
                // Example: with 10 items, once scrolling stops with item 9 as the last visible
                // one, more videos are requested. loadingMore stays true until showVideos runs,
                // which blocks repeat requests.
                if (!loadingMore && hasMore && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    int lastItemPosition = adapter.getItemCount() - 1;
                    boolean isValid =
                            lastItemPosition == lastVisiblePosition;
                    if (isValid) {
                        loadMore();
                        loadingMore = true;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * fragment对用户可见时回调
     */
    @Override
    public void onVisible() {
        super.onVisible();
        LogUtil2.d("GamerVideoFragment", String.format("GamerVideoFragment/onVisible:thread(%s)", Thread.currentThread().getName()));
        if (!initialized) {
            // A null context skips the network check and loads anyway. When offline nothing loads,
            // but initialized is still set, so later visibility changes take the restore branch.
            if (context == null || NetworkStateUtils.isNetworkConnected(context)) {
                initData();
            }
            initialized = true;
        } else if (needsRestore && adapter != null && adapter.getItemCount() > currentPosition && recyclerView != null) {
            // scrollToPosition only schedules a layout, so the player is rebuilt in a posted
            // runnable after it. The first attached child is taken as the page for
            // currentPosition.
            recyclerView.scrollToPosition(currentPosition);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    View view = recyclerView.getChildAt(0);

                    ScrollVideoManager.getInstance().releaseSecondary();
                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                    if (viewHolder instanceof GamerVideoAdapter.GamerVideoViewHolder) {
                        GamerVideoAdapter.GamerVideoViewHolder gamerVideoViewHolder = (GamerVideoAdapter.GamerVideoViewHolder) viewHolder;
                        GameVideoController controller = new GameVideoController(context, gamerVideoViewHolder.controllerLayout, gamerVideoViewHolder.playIcon);
                        gamerVideoViewHolder.videoPlayer.setController(controller);
                        controller.setVideoSource(adapter.getVideoUrl(currentPosition));
                        controller.setTrackIds(sourceType, adapter.getVideoId(currentPosition));
                        gamerVideoViewHolder.videoPlayer.startPlay(false);
                        controller.cancelLongPressCheck();
                    }
                }
            });
            needsRestore = false;
        }
    }

    /**
     * fragment对用户不可见时回调
     */
    @Override
    public void onInvisible() {
        super.onInvisible();
        ScrollVideoManager.getInstance().releaseSecondary();
        LogUtil2.d("GamerVideoFragment", String.format("GamerVideoFragment/onInvisible:thread(%s)", Thread.currentThread().getName()));
        // The exit report (action 8) is sent here only when the host is not GamerVideoActivity;
        // inside that activity, onDestroyView sends it instead.
        if (!(getActivity() instanceof GamerVideoActivity)) {
            if (adapter != null && adapter.getItemCount() > currentPosition) {
                // The bounds check keeps getVideoId within the adapter's items.
                int videoId = adapter.getVideoId(currentPosition);
                int sourceType = StringUtils.isEmpty(pkgName) ? 1 : 2;
                StatisticsManager2.getInstance().reportGamerVideoAction(context, 8, sourceType, videoId, "玩家实测视频相关-从该视频退出视频流页面");
            }
        }
        needsRestore = true;
    }

    private void initData() {
        Log.d("GamerVideoFragment", String.format("RankingRecyclerFragment/initData:thread(%s)", Thread.currentThread().getName()));
        // Resets paging and empties the view model so a reload starts from nothing.
        hasMore = true;
        nextPage = 0;
        viewModel.clearVideos();
        // A list passed in the arguments is shown as is, without a network request; the start
        // index is given to the adapter only when scrollToStart is set.
        if (videoList != null && videoList.size() > 0) {
            if (scrollToStart) {
                adapter.setStartIndex(startIndex);
            }
            viewModel.appendVideos(videoList);
        } else {
            requestVideos();
        }
    }

    /**
     * A package name selects the keyed query; otherwise the next page of the feed is requested,
     * starting from page 0.
     */
    protected void requestVideos() {
        if (!StringUtils.isEmpty(pkgName)) {
            viewModel.loadVideosByKey(pkgName);
        } else {
            viewModel.loadVideosByPage(nextPage++);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores playback after onStop, taking the first attached child as the current page. If
        // no child is attached nothing plays, though needsRestore is still cleared.
        if (needsRestore && adapter != null && adapter.getItemCount() > currentPosition && recyclerView != null) {
            View view = recyclerView.getChildAt(0);
            if (view != null) {
                ScrollVideoManager.getInstance().releaseSecondary();
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                if (viewHolder instanceof GamerVideoAdapter.GamerVideoViewHolder) {
                    GamerVideoAdapter.GamerVideoViewHolder gamerVideoViewHolder = (GamerVideoAdapter.GamerVideoViewHolder) viewHolder;
                    GameVideoController controller = new GameVideoController(context, gamerVideoViewHolder.controllerLayout, gamerVideoViewHolder.playIcon);
                    gamerVideoViewHolder.videoPlayer.setController(controller);
                    controller.setVideoSource(adapter.getVideoUrl(currentPosition));
                    controller.setTrackIds(sourceType, adapter.getVideoId(currentPosition));
                    gamerVideoViewHolder.videoPlayer.startPlay(false);
                    controller.cancelLongPressCheck();
                }
            }
            needsRestore = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        needsRestore = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is added here and removed in onPause, so list updates reach showVideos only
        // while the fragment is resumed.
        viewModel.getVideoListLiveData().observe(this, playListObserver);
        // A sticky subscription also receives the last AppInfoHolder posted before subscribing.
        // info.position is the index that showVideos wrote into each bean, and it selects both the
        // adapter's item and the view model's bean before that row is redrawn.
        disposable = RxBus.getInstance().toObservableSticky(SubscribeInterceptor.AppInfoHolder.class).subscribe(new Consumer<SubscribeInterceptor.AppInfoHolder>() {
                    @Override
                    public void accept(SubscribeInterceptor.AppInfoHolder holder) throws Exception {
                        GaltenorAppInfo info = holder.getInfo();
                        GaltenorAppInfo appInfo = adapter.getAppInfo(info.position);
                        appInfo.setSubscribeState(info.subscribeState);
                        GamerVideoBean gamerVideoBean = viewModel.getVideoList().get(info.position);
                        gamerVideoBean.galtenorAppInfo.setSubscribeState(info.subscribeState);
                        adapter.notifyItemChanged(info.position);
                    }
                }
                , new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("GamerVideoFragment", "RankingRecyclerFragment/accept:" + throwable.toString());
                    }
                });
        Log.d("GamerVideoFragment", String.format("RankingRecyclerFragment/onVisible:thread(%s) mCategoryId(%s)", Thread.currentThread().getName(), categoryId));
    }

    @Override
    public void onPause() {
        super.onPause();
        viewModel.getVideoListLiveData().removeObserver(playListObserver);
        // Disposing ends the sticky subscription; a fresh one is made on the next onResume.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        Log.d("GamerVideoFragment", String.format("RankingRecyclerFragment/onInvisible:thread(%s) mCategoryId(%s)", Thread.currentThread().getName(), categoryId));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ScrollVideoManager.getInstance().releaseSecondary();
        // Pairs with onInvisible: inside GamerVideoActivity, the exit report is sent when the view
        // is destroyed.
        if (getActivity() instanceof GamerVideoActivity) {
            if (adapter != null && adapter.getItemCount() > currentPosition) {
                int videoId = adapter.getVideoId(currentPosition);
                int sourceType = StringUtils.isEmpty(pkgName) ? 1 : 2;
                StatisticsManager2.getInstance().reportGamerVideoAction(context, 8, sourceType, videoId, "玩家实测视频相关-从该视频退出视频流页面");
            }
        }
    }

    /**
     * 请求第三方下载链接相关
     */
    private ValueCallback2<List<ThirdLink>> thirdLinkCallback = new ValueCallback2<List<ThirdLink>>() {
        @Override
        public void onResult(List<ThirdLink> thirdLinks) {
            // The field holds the showing dialog so the click listener can dismiss it; the dismiss
            // listener clears it again.
            thirdLinkDialog = new ThirdLinkDialog(context, thirdLinks, thirdLinkClickListener);
            thirdLinkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    thirdLinkDialog = null;
                }
            });
            thirdLinkDialog.show();
        }
    };

    private ItemClickListener thirdLinkClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, final Object data, final int position) {
            LogUtil2.d("GamerVideoFragment", "setThirdLinkView onClick position:" + position + " data != null :" + (data != null));
            if (data != null) {
                LogUtil2.d("GamerVideoFragment", "setThirdLinkView onClick position:" + position + " data instanceof ThirdLink :" + (data instanceof ThirdLink));
            }
            SharedPrefsHelper.open(context, "sp_config").getBoolean("sp_key_anti_addiction_system_switch", false);
            UserInfoHelper.getInstance().isRealNameVerified(context);
            // The dialog closes before the link handling runs, whether that happens now or through
            // the time check.
            if (thirdLinkDialog != null) {
                thirdLinkDialog.dismiss();
            }

            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    if (data != null && data instanceof ThirdLink) {
                        ThirdLink thirdLink = (ThirdLink) data;
                        LogUtil2.d("GamerVideoFragment", "setThirdLinkView onClick position:" + position + " thirdLink:" + thirdLink);
                        // Only one click report is sent. The ranking source takes priority, then
                        // the category variant if categoryId is all digits, then the plain
                        // variant. position + 1 turns the list index into a 1-based rank, so index
                        // 0 reports 1.
                        if ("fromRankingActivity".equals(sourceFrom)) {
                            StatisticsManager2.getInstance().reportEvent(context, 145000, 2, "从详情页进入榜单三方下载链接点击");
                        } else if (!TextUtils.isEmpty(thirdLink.pkgName) && TextUtils.isDigitsOnly(categoryId)) {
                            StatisticsManager2.getInstance().reportThirdLinkClickWithCategory(context, thirdLink.pkgName, thirdLink.sourceFromMarket, null, position + 1, 2, Integer.parseInt(categoryId));
                        } else if (!TextUtils.isEmpty(thirdLink.pkgName)) {
                            StatisticsManager2.getInstance().reportThirdLinkClick(context, thirdLink.pkgName, thirdLink.sourceFromMarket, null, position + 1, 2);
                        }
                        // Action 7 records a download started from the current video.
                        if (adapter != null && adapter.getItemCount() > currentPosition) {
                            int videoId = adapter.getVideoId(currentPosition);
                            int sourceType = StringUtils.isEmpty(pkgName) ? 1 : 2;
                            StatisticsManager2.getInstance().reportGamerVideoAction(context, 7, sourceType, videoId, "玩家实测视频相关-从该视频发起下载");
                        }
                        ThirdLinkJumper.jumpThirdLink(thirdLink, context, "GamerVideoFragment");
                    }
                }
            };
            // The link opens at once when the device clock is judged correct, when the time-error
            // notice is disabled in global_config, or when offline; otherwise the task is handed
            // to TimeErrorInterceptor.
            if (TimeUtil.isTimeCorrect(context) || (SharedPrefsHelper.open(context, "global_config").getBoolean("sp_disable_time_error_not_notice", false) || !NetworkStateUtils.isNetworkConnected(context))) {
                task.run();
            } else {
                new TimeErrorInterceptor(context, task).run();
            }
        }
    };

    private DisposableCallback disposableListener = new DisposableCallback() {
        @Override
        public void onSubscribe(Disposable disposable) {
            // Subscriptions made by the adapter are handed to the base class through addDisposable
            // rather than kept here.
            addDisposable(disposable);
        }
    };

    protected void showVideos(List<GamerVideoBean> beans) {
        if (beans != null && beans.size() > 0) {
            // Each bean's app info gets its index in the full list, so the third bean gets 2; the
            // subscribe-state handler in onResume looks beans up by these indices.
            int position = 0;
            for (GamerVideoBean bean : beans) {
                bean.galtenorAppInfo.position = position;
                position++;
                LogUtil2.d("GamerVideoFragment", " appinfo:" + bean.galtenorAppInfo);
            }
        }
        adapter.submitList(beans);
        // The initial scroll happens once, after the first list arrives; afterwards startIndex is
        // reset to 0 and scrollToStart cleared.
        if (scrollToStart) {
            recyclerView.scrollToPosition(startIndex);
            startIndex = 0;
            scrollToStart = false;
        }
        // Clearing loadingMore lets the scroll listener request more again.
        loadingMore = false;
    }

    private Observer<List<GamerVideoBean>> playListObserver = new Observer<List<GamerVideoBean>>() {
        @Override
        public void onChanged(List<GamerVideoBean> gamerVideoBeans) {
            Log.d("GamerVideoFragment", String.format("RankingRecyclerFragment/onChanged:thread(%s) mAppListObserver", Thread.currentThread().getName()));
            showVideos(gamerVideoBeans);
        }
    };

    /**
     * 该Fragment的展示利用的布局
     *
     * @return 布局的id
     */
    protected int getLayoutRes() {
        return R.layout.fragment_gamer_video;
    }

    /**
     * create presenter
     *
     * @return presenter
     */
    public GamerVideoPresenter createPresenter() {
        // Called from createView after context is set; the presenter keeps both references, and
        // the adapter receives it in initView.
        return new GamerVideoPresenter(this, context);
    }

}
