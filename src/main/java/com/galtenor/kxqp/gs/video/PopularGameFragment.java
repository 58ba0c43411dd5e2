/*
 * Shows a vertical, one-item-per-page feed of gameplay videos and plays whichever item the list
 * snaps to. The start position comes from the fragment arguments, and pages of videos arrive from
 * GamerVideoListViewModel through a LiveData observer. Each delivered list advances pageIndex, so
 * the next request asks for the following page. When a scroll settles on a new item, the page
 * being left is reported if its video hadn't finished, and landing on the second-to-last item
 * requests more. Adapter callbacks open a dialog of third-party links, and the chosen link is
 * launched either directly or through a device-time check.
 */
package com.galtenor.kxqp.gs.video;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.bytedancebi.bean.BiEventPlayVideo;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.bitmap.ui.download.TimeErrorInterceptor;
import com.galtenor.kxqp.bitmap.ui.imp.GamerVideoListViewModel;
import com.galtenor.kxqp.bitmap.ui.imp.GamerVideoRepository;
import com.galtenor.kxqp.bitmap.ui.imp.RankingRepository;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.dialog.ThirdLinkDialog;
import com.galtenor.kxqp.gs.download.DisposableCallback;
import com.galtenor.kxqp.gs.download.ValueCallback2;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.task.store.common.ScrollableLazyLoadFragment;
import com.galtenor.kxqp.util.ThirdLinkJumper;
import com.galtenor.kxqp.widget.video.GameVideoController;
import com.galtenor.kxqp.widget.video.NiceVideoPlayer;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class PopularGameFragment extends ScrollableLazyLoadFragment {

    private View rootView;

    protected GamerVideoListViewModel viewModel;
    private RecyclerView recyclerView;
    private PopularGameAdapter adapter;
    /**
     * Kept as a field so the scroll listener can ask it which child the list settled on.
     */
    PagerSnapHelper snapHelper;
    /**
     * Non-null only while the link dialog is showing, because its dismiss listener clears it.
     */
    private ThirdLinkDialog thirdLinkDialog;
    //用户在播放项中所在的位置
    private int currentIndex = -1;
    //对应数据中第一个播放项的index
    private int startIndex = 0;
    //页面
    private int pageIndex = 0;
    //手势引导浮层
    private View fingerGuideView;

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.fragment_gamer_video;
    }

    /**
     * Nothing is loaded through this hook; initViewModel requests the first page when the view is
     * created.
     */
    @Override
    protected boolean loadData() {
        return false;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The RecyclerView and adapter must exist before any list reaches updateVideoList, which
        // uses both.
        initRecyclerView();
        initViewModel();
    }

    private void initRecyclerView() {

        Log.d("PopularGameFragment", "initId    ");
        Bundle arguments = getArguments();
        // Both indices start at the requested position, which is 0 if the argument is missing.
        // startIndex drives the one-time jump after the first list arrives, and currentIndex
        // tracks the page now playing.
        startIndex = currentIndex = arguments.getInt("START_VIDEO_INDEX");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.gamer_video_rv);

        recyclerView.setOnFlingListener(null);

        adapter = new PopularGameAdapter(getContext());
        adapter.setDownloadListener(thirdLinkCallback);
        adapter.setDownloadController(disposableCallback);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        snapHelper = new PagerSnapHelper();
        // SnapHelper.attachToRecyclerView throws IllegalStateException if the RecyclerView already
        // has an OnFlingListener, so any existing one is cleared just before attaching.
        recyclerView.setOnFlingListener(null);
        // PagerSnapHelper makes each fling or drag settle on exactly one item, which gives the
        // full-page video feed.
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView1, int newState) {
                // Work happens only once scrolling stops, so positions passed through mid-swipe
                // never start or report a video.
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    View targetView = snapHelper.findSnapView(layoutManager);
                    if (null == targetView) {
                        return;
                    }
                    int targetPosition = recyclerView1.getChildAdapterPosition(targetView);
                    //设置当前需要播放的视频的位置
                    if (currentIndex != -1) {
                        // The player of the page being left is looked up before switching; a null
                        // player skips the report.
                        NiceVideoPlayer currentPlayer = adapter.getPlayer(currentIndex);
                        // Settling back on the same page reports nothing.
                        if (currentPlayer != null && currentIndex != targetPosition){
                            BiEventPlayVideo event = new BiEventPlayVideo();
                            GameVideoController controller = (GameVideoController) currentPlayer.getController();
                            event.video_url = adapter.getVideoBean(currentIndex).videoUrl;
                            event.game_packagename = adapter.getVideoBean(currentIndex).apkPkg;
                            event.current_page = "实机演示视频流页";
                            // Only an incomplete play is reported here; a video that ran to its
                            // end produces no event from this listener.
                            if(!currentPlayer.isCompleted()){
                                event.play_is_finished = "未完成";
                                BiUploadHelper.getInstance().reportVideoPlay(event);
                            }
                        }
                    }
                    // currentIndex is updated only after the report above, so that report still
                    // describes the page being left.
                    adapter.switchPlayingIndex(targetPosition);
                    currentIndex = targetPosition;
                    // Prefetch: with 10 items, settling on position 8 requests page pageIndex.
                    // pageIndex advances only when a list arrives, so settling there again before
                    // that repeats the same page request.
                    if(currentIndex == adapter.getItemCount() - 2){
                        viewModel.loadDiscoverVideos(pageIndex);
                    }
                }
            }
        });

    }

    private void initViewModel() {
        // Scoped to this fragment; binding supplies the repositories it loads from before any load
        // is requested.
        viewModel = ViewModelProviders.of(this).get(GamerVideoListViewModel.class);
        viewModel.bindRepository(GamerVideoRepository.getInstance(getContext()), RankingRepository.getInstance(getContext()), AppRepository.getInstance(getContext()),getContext());
        // The fragment itself is the lifecycle owner here, and it outlives its view, so
        // onDestroyView removes the observer to stop updates reaching a destroyed view.
        viewModel.getVideoListLiveData().observe(this, videoListObserver);

        // Requests the page numbered pageIndex, which is 0 unless lists were already delivered to
        // this fragment.
        viewModel.loadDiscoverVideos(pageIndex);
    }


    /**
     * Applies each delivered list to the adapter. The first delivery while startIndex is set jumps
     * to that video and starts it; startIndex then becomes -1, so later pages only refresh the
     * adapter without moving the list. A null list is logged and does not advance pageIndex.
     */
    public void updateVideoList(List<GamerVideoBean> list) {
        if(null != list){
            adapter.setVideoBeans(list);
            if(startIndex != -1){
                recyclerView.scrollToPosition(startIndex);
                adapter.setStartIndex(startIndex);
                adapter.notifyDataSetChanged();
                adapter.switchPlayingIndex(startIndex);
                startIndex = -1;
            }else{
                adapter.notifyDataSetChanged();
            }
            // Counts deliveries: after page 0 arrives pageIndex is 1, so the next prefetch asks
            // for page 1.
            pageIndex++;

        }else{
            Log.d("PopularGameFragment", "updateVideoInfo list null");
        }
    }

    /**
     * Forwards each LiveData value to updateVideoList; LiveData calls observers on the main
     * thread.
     */
    private Observer<List<GamerVideoBean>> videoListObserver = new Observer<List<GamerVideoBean>>() {
        @Override
        public void onChanged(List<GamerVideoBean> gamerVideoBeans) {
            dispatchVideoList(gamerVideoBeans);
        }


        public void dispatchVideoList(List<GamerVideoBean> appsInfoListBeans) {
            Log.d("PopularGameFragment", String.format("PopularGameFragment/onChanged:thread(%s) mAppListObserver", Thread.currentThread().getName()));
            updateVideoList(appsInfoListBeans);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // 显示手势操作引导弹窗
        showFingerGuide();
        // Restore the last page only if the adapter already holds that position.
        if(currentIndex >= 0 && adapter.getItemCount() > currentIndex){
            recyclerView.scrollToPosition(currentIndex);
            // Restarts playback that onPause stopped.
            adapter.switchPlayingIndex(currentIndex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses every player so nothing keeps playing while the fragment is out of the
        // foreground.
        adapter.pauseAllVideos();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewModel.getVideoListLiveData().removeObserver(videoListObserver);
    }

    /**
     * Adds the gesture guide at most once per fragment instance, and only while the stored flag is
     * still true; the flag defaults to true.
     */
    private void showFingerGuide() {
        if(fingerGuideView == null && SharedPrefsHelper.open(getContext(), "sp_config")
                .getBoolean("sp_key_shi_ji_zhan_shi_finger", true)){
            // Inflated with no parent; its size comes from the match-parent params given when it
            // is added.
            View fingerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_move_get_more, null, false);
            LinearLayout finger = (LinearLayout) fingerView.findViewById(R.id.ll_finger);
            finger.setBackgroundColor(getContext().getResources().getColor(R.color.game_video_bg));
            finger.setAlpha(0.6f);
            // Any touch hides the overlay, consumes the event and stores false, so later resumes
            // and later fragments skip the guide.
            finger.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    fingerView.setVisibility(View.GONE);
                    SharedPrefsHelper.open(getContext(), "sp_config")
                            .putBoolean("sp_key_shi_ji_zhan_shi_finger", false);
                    return true;
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Added to the activity content rather than this fragment's layout, so it covers the
            // whole screen; after a touch it is hidden, not removed.
            getActivity().addContentView(fingerView, params);
            fingerGuideView = fingerView;
        }
    }

    /**
     * Adapter callback with the links for an item: it builds and shows a dialog listing them, and
     * thirdLinkClickListener handles the choice.
     */
    private ValueCallback2<List<ThirdLink>> thirdLinkCallback = new ValueCallback2<List<ThirdLink>>() {
        @Override
        public void onResult(List<ThirdLink> value) {
            thirdLinkDialog = new ThirdLinkDialog(getContext(), value, thirdLinkClickListener);
            thirdLinkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Cleared on dismiss so the click listener only dismisses a dialog that is
                    // still showing.
                    thirdLinkDialog = null;
                }
            });
            thirdLinkDialog.show();
        }
    };

    /**
     * Handles a choice in the link dialog: it dismisses the dialog, then launches the chosen
     * ThirdLink tagged with this page as its source. When the device clock is judged wrong, the
     * network is up and the notice hasn't been turned off, the launch goes to TimeErrorInterceptor
     * instead. In every other case it runs at once.
     */
    private ItemClickListener thirdLinkClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, Object data, int position) {
            LogUtil.d("PopularGameFragment", "setThirdLinkView onClick position:" + position + " data != null :" + (data != null));
            if(data != null){
                LogUtil.d("PopularGameFragment", "setThirdLinkView onClick position:" + position + " data instanceof ThirdLink :" + (data instanceof ThirdLink));
            }
            SharedPrefsHelper.open(getContext(), "sp_config").getBoolean("sp_key_anti_addiction_system_switch", false);
            UserInfoHelper.getInstance().isRealNameVerified(getContext());
            if(thirdLinkDialog != null){
                thirdLinkDialog.dismiss();
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Null or non-ThirdLink data closes the dialog without launching anything.
                    if(data != null && data instanceof ThirdLink){
                        ThirdLink thirdLink = (ThirdLink)data;
                        thirdLink.mBiAppUploadInfo.fromPage = "实机演示视频流页";
                        LogUtil.d("PopularGameFragment", "setThirdLinkView onClick position:" + position + " thirdLink:" + thirdLink);
                        ThirdLinkJumper.jumpThirdLink(thirdLink, getContext(), "PopularGameFragment");
                    }
                }
            };

            boolean isTimeCorrect = TimeUtil.isTimeCorrect(getContext());
            if (!isTimeCorrect) {
                boolean disableTimeErrorShow = SharedPrefsHelper.open(getContext(), "global_config")
                        .getBoolean("sp_disable_time_error_not_notice", false);
                if (NetworkStateUtils.isNetworkConnected(getContext()) && !disableTimeErrorShow) {
                    TimeErrorInterceptor timeErrorInterceptor = new TimeErrorInterceptor(getContext(), runnable);
                    timeErrorInterceptor.run();
                    return;
                }
            }
            runnable.run();
        }
    };

    /**
     * Hands each subscription the adapter starts to the fragment's addDisposable, so the fragment
     * holds them.
     */
    private DisposableCallback disposableCallback = new DisposableCallback() {
        @Override
        public void onSubscribe(Disposable disposable) {
            PopularGameFragment.this.addDisposable(disposable);
        }
    };


}
