/*
 * Shows a paged, snap-scrolling list of gamer videos on top of GamerVideoFragment. requestVideos
 * asks the view model for page pageIndex, and showVideos submits each delivered list, advances
 * pageIndex and clears loadingMore, so pages are fetched in order one at a time. A scroll listener
 * installed in initView plays the snapped item when scrolling stops and asks for more once the
 * last item is visible. A finger guide overlay is added on resume until the user touches it, and
 * the shared ScrollVideoManager players are released on teardown.
 */
package com.galtenor.kxqp.gs.ui.scroll_video_play;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.ui.detail.gamervideo.GamerVideoFragment;
import com.galtenor.kxqp.widget.video.ScrollVideoManager;

import java.util.List;

public class ScrollPlayVideoFragment extends GamerVideoFragment {
    /**
     * Next page to request; starts at 0 and is advanced only in showVideos.
     */
    public int pageIndex;
    private boolean hasLoaded = false;

    @Override
    protected void requestVideos() {
        viewModel.loadVideosByPage(pageIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ScrollVideoManager.getInstance().releasePrimary();
        ScrollVideoManager.getInstance().releaseSecondary();
    }

    @Override
    protected void initView() {
        // Set before super.initView() so it is already true while the base view setup runs.
        autoPlay = true;
        super.initView();
        adapter.setRealMachineDemonstration(true);
        adapter.setPageTag("");
        // Drops any listener the base setup added, so this one alone decides playback and paging.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // If no view is snapped the method returns, which also skips the load-more
                    // check below for this idle event.
                    View snapView = snapHelper.findSnapView(layoutManager);
                    if (snapView == null) {
                        return;
                    }
                    int position = recyclerView.getChildAdapterPosition(snapView);
                    adapter.playAt(position);
                }
                if (!loadingMore && hasMore && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    int totalItemCount = adapter.getItemCount();
                    // Triggers only when the last adapter item is visible: with 20 items, a last
                    // visible position of 19 loads more, 18 does not.
                    if (totalItemCount - 1 == lastVisibleItemPosition) {
                        loadMore();
                        // Stays true until showVideos clears it, so later idle events cannot
                        // request the same page again.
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

    @Override
    public void onResume() {
        super.onResume();
        showGuideIfNeeded();
        ScrollVideoManager.getInstance().pauseCurrent();
    }

    @Override
    public void onPause() {
        super.onPause();
        ScrollVideoManager.getInstance().resumeCurrent();
    }

    private void showGuideIfNeeded() {
        // The stored flag defaults to true, so the guide shows until a touch writes false.
        boolean canSee = SharedPrefsHelper.open(getContext(), "sp_config").getBoolean("", true);
        if (canSee) {
            View fingerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_move_get_more, null, false);
            LinearLayout ll_finger = fingerView.findViewById(R.id.ll_finger);
            ll_finger.setBackgroundColor(getContext().getResources().getColor(R.color.game_video_bg));
            ll_finger.setAlpha(0.6f);
            ll_finger.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Consumes the touch, hides the overlay and persists the dismissal so later
                    // resumes skip it.
                    fingerView.setVisibility(View.GONE);
                    SharedPrefsHelper.open(getContext(), "sp_config").putBoolean2("", false);
                    return true;
                }
            });
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Added to the activity's content over the whole screen rather than into this
            // fragment's own layout.
            getActivity().addContentView(fingerView, layoutParams);
        }
    }

    @Override
    protected void showVideos(List<GamerVideoBean> beans) {
        if (beans != null && beans.size() == 0) {
            int index = 0;
            for (GamerVideoBean bean : beans) {
                bean.galtenorAppInfo.position = index++;
                LogUtil2.d("ScrollPlayVideoFragment", " appinfo:" + bean.galtenorAppInfo);
            }
        }
        adapter.submitList(beans);
        // Only the first delivery jumps to startIndex; clearing both fields keeps later pages from
        // scrolling back.
        if (scrollToStart) {
            recyclerView.scrollToPosition(startIndex);
            startIndex = 0;
            scrollToStart = false;
        } else {
            int position = currentPosition;
        }
        loadingMore = false;
        // Example: after page 0 arrives pageIndex becomes 1, so the next loadMore asks for page 1.
        pageIndex++;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ScrollVideoManager.getInstance().releaseAll();
    }
}
