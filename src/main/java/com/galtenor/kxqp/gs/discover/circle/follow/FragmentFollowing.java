/*
 * Lists the accounts the user follows in a vertical RecyclerView, or an empty-state image when
 * there are none. The presenter is created in onViewCreated, asked for the following list on every
 * resume, and answers through setData. The first non-empty result creates the adapter, and later
 * ones go to updateItems. The adapter also reports its item count, so the screen can fall back to
 * the empty image when its entries drop to zero without a new load. The root view is inflated once
 * and reused when the view is recreated.
 */
package com.galtenor.kxqp.gs.discover.circle.follow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.bean.FollowUserItem;
import com.galtenor.kxqp.gs.discover.circle.adapter.FollowUserAdapter;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.ui.base.adapter.MessageItemDecoration;

import java.util.List;

/**
 * Shows the users the current account follows. The presenter calls back into setData with each
 * loaded list.
 */
public class FragmentFollowing extends Fragment implements FollowContract.FollowListView {
    private View rootView;
    private RecyclerView followList;
    /**
     * Activity captured at attach and used as the Context for the layout manager, the divider and
     * the adapter.
     */
    private Context activity;
    private FollowListPresenter presenter;
    private FollowUserAdapter followAdapter;
    private ImageView emptyImage;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A held root view means the same RecyclerView is reused across view recreation, so the
        // lookups happen only on the first inflate.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.layout_fragment_follow,container,false);
            followList = rootView.findViewById(R.id.follow_list);
            emptyImage = rootView.findViewById(R.id.empty_bg_iv);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before onResume, which calls the presenter. Each view creation replaces it.
        initPresenter();
        setupList();
    }

    @Override
    public void onResume() {
        Tracker.onResume(this);
        super.onResume();
        // Loads on every resume, so returning to the screen refreshes the list.
        presenter.loadFollowingList(activity);
    }

    private void initPresenter() {
        presenter = new FollowListPresenter(this);
    }

    private void setupList() {
        followList.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.VERTICAL,false));
        //分隔线
        if (followList.getItemDecorationCount() == 0) {
            followList.addItemDecoration(new MessageItemDecoration(DensityUtil.dipToPx(activity, 1),
                    activity.getResources().getColor(R.color.dialog_divider_line)));
        }
    }

    @Override
    public void setData(List<FollowUserItem> users) {
        // Null or empty hides the list and shows the empty image without touching the adapter's
        // items.
        if (users != null && users.size() > 0) {
            followList.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
            if(followAdapter == null){
                // Created with the argument 1 (the follower screen passes 2). The count listener
                // is attached only here, once, and stays with the adapter for later updateItems
                // calls.
                followAdapter = new FollowUserAdapter(users,1,activity);
                followAdapter.setOnCountChangeListener(new FollowUserAdapter.FollowCountListener() {
                    @Override
                    public void onCountChanged(int count) {
                        // Only a drop to zero is handled here. The list becomes visible again on
                        // the next non-empty setData.
                        if (count == 0) {
                            followList.setVisibility(View.GONE);
                            emptyImage.setVisibility(View.VISIBLE);
                        }
                    }
                });
                followList.setAdapter(followAdapter);
            }else{
                followAdapter.updateItems(users);
            }
        } else {
            followList.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each lifecycle and visibility hook reports to the applog Tracker before calling the
        // superclass.
        Tracker.onHiddenChanged(this,hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this,isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
