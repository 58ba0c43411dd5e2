/*
 * Shows one label's tags as a selectable list in a flexbox layout and keeps the selection in step
 * with a shared edit model. There are two view models. UserTagsViewModel is scoped to this
 * fragment and holds this label's tags and their selection flags. EditUserTagsViewModel is scoped
 * to the host activity, so other fragments of that activity get the same instance. Taps update
 * both models, removals published by the shared model clear the matching flag here, and the label
 * arrives as a fragment argument that loadData reads and feeds to the fragment's view model.
 */
package com.galtenor.kxqp.community.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.UserTagAdapter;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.track.BaseTrackFragment;
import com.galtenor.kxqp.community.model.entity.UserTag;
import com.galtenor.kxqp.community.model.entity.UserTagLibrary;
import com.galtenor.kxqp.community.vm.EditUserTagsViewModel;
import com.galtenor.kxqp.community.vm.UserTagsViewModel;
import com.galtenor.kxqp.community.widgets.BottomRefreshLayout;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;

public class UserTagsFragment extends BaseTrackFragment {

    private UserTagsViewModel viewModel;
    private EditUserTagsViewModel editViewModel;
    private RecyclerView recyclerView;
    private UserTagAdapter adapter;
    private BottomRefreshLayout refreshLayout;
    private String labelTitle;

    /**
     * The label is stored as a parcelable argument, because fragment arguments survive recreation;
     * loadData reads it back under the same key.
     */
    public static UserTagsFragment newInstance(UserTagLibrary.Label label) {
        Bundle args = new Bundle();
        args.putParcelable("key_label", label);
        UserTagsFragment fragment = new UserTagsFragment();
        fragment.setArguments(args);
        fragment.setVisibleType(3);
        return fragment;
    }

    private String getTrackName(){
        // labelTitle is only assigned in loadData, so before that call, string concatenation
        // yields the text null followed by tab.
        return labelTitle + "tab";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The edit model comes from the activity scope, so every fragment of that activity shares
        // one selection; the tag model is private to this fragment.
        editViewModel = ViewModelProviders.of(requireActivity()).get(EditUserTagsViewModel.class);
        viewModel = ViewModelProviders.of(this).get(UserTagsViewModel.class);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_tags, container, false);
        // The views are looked up here, before onViewCreated registers the observers that end up
        // using them.
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observers are bound to the view lifecycle, not the fragment's, so they stop when the
        // view is destroyed and are not registered twice when a new view is created.
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        viewModel.getTags().observe(viewLifecycleOwner, new Observer<List<UserTag>>() {
            @Override
            public void onChanged(List<UserTag> userTags) {
                updateTags(userTags);
            }
        });
        // Each tag removed from the shared model is unselected in this label's list, which keeps
        // the two models in step when a removal happens outside this fragment's click handler.
        editViewModel.getRemovedTag().observeWhileAlive(viewLifecycleOwner, new Observer<UserTag>() {
            @Override
            public void onChanged(UserTag tag) {
                viewModel.unselectTag(tag);
            }
        });
    }



    /**
     * Every emitted list first makes sure the adapter is attached to the current view, then
     * submits the list.
     */
    private void updateTags(List<UserTag> tags) {
        setupAdapter();
        adapter.submitList(tags);
    }

    /**
     * The adapter is created only on the first tag list and is attached, with a layout manager, to
     * each new view; later lists just go to submitList.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = UserTagAdapter.createSelectAdapter();
            adapter.setItemClickListener(new OnItemClickListener2<UserTag>() {
                @Override
                public void onClick(int position, UserTag userTag) {
                    if (userTag == null) {
                        return;
                    }
                    // Unselecting updates both models unconditionally. Selecting asks the shared
                    // model first and marks the tag here only if addTag returns true, so a tag
                    // that the shared model refuses never shows as selected.
                    if (userTag.selected) {
                        viewModel.unselectTagAt(position, userTag);
                        editViewModel.removeTag(userTag);
                    } else if (editViewModel.addTag(userTag)){
                        viewModel.selectTagAt(position, userTag);
                    }
                }
            });
        }
        // The check compares against the current view's adapter. A view recreated after
        // destruction therefore gets the existing adapter with a fresh layout manager, while
        // repeat emissions on the same view skip this block.
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setLayoutManager(new FlexboxLayoutManager(getActivity()) {
                @Override
                public void onLayoutCompleted(RecyclerView.State state) {
                    super.onLayoutCompleted(state);
                    // refreshLayout is reset after every completed layout pass, not only the
                    // first, so each newly laid-out tag list triggers it.
                    refreshLayout.reset();
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    protected void initViews(View view) {
        // With no attached activity, no views are looked up, which leaves recyclerView and
        // refreshLayout null.
        if (getActivity() == null) {
            return;
        }
        recyclerView = view.findViewById(R.id.rv_content);
        refreshLayout = view.findViewById(R.id.v_refresh);
        refreshLayout.setOnRefreshListener(new BottomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A bottom pull fetches nothing: after 300 ms it resets the layout and clears the
                // shared model's save event.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.reset();
                        editViewModel.resetSaveEvent();
                    }
                }, 300);
            }
        });
    }

    @Override
    protected boolean loadData() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return false;
        }
        UserTagLibrary.Label label = arguments.getParcelable("key_label");
        if (label == null) {
            return false;
        }
        labelTitle = label.title;
        viewModel.setTagsFromLabel(label);
        return false;
    }

    @Override
    public void trackParams(TrackParams trackParams) {
        trackParams.setTabName(getTrackName());
    }
}
