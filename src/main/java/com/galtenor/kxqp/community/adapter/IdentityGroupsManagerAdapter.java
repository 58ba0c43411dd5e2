/*
 * Lists community role groups by name, each row carrying delete and rename buttons. Rows come from
 * the LoadingStateAdapter base with a diff callback that matches groups by id and compares
 * contents with equals. Both buttons share the holder as click listener. A click is logged,
 * filtered by ClickGuard, resolved to the row's current group and host Activity, and then handed
 * to CommunityActions to show the delete or edit flow.
 */
package com.galtenor.kxqp.community.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommunityActions;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

public class IdentityGroupsManagerAdapter extends LoadingStateAdapter<CommunityRoleGroup> {

    public IdentityGroupsManagerAdapter() {
        super(new PayloadItemCallback<CommunityRoleGroup>() {
            @Override
            public boolean areItemsTheSame(@NonNull CommunityRoleGroup oldItem, @NonNull CommunityRoleGroup newItem) {
                return oldItem.id == newItem.id;
            }

            @Override
            public boolean areContentsTheSame(@NonNull CommunityRoleGroup oldItem, @NonNull CommunityRoleGroup newItem) {
                return oldItem.equals(newItem);
            }
        });
        noLoadMore();
    }

    @NonNull
    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_identity_group_manager, parent, false);
        return new IdentityGroupsManagerViewHolder(itemView);
    }

    protected class IdentityGroupsManagerViewHolder extends LoadingStateViewHolder implements View.OnClickListener {

        private final TextView nameView;
        private final View deleteView;
        private final View renameView;

        public IdentityGroupsManagerViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);

            deleteView = itemView.findViewById(R.id.v_delete);
            renameView = itemView.findViewById(R.id.v_rename);

            deleteView.setOnClickListener(this);
            renameView.setOnClickListener(this);
        }

        @Override
        protected void bindData(int position) {
            CommunityRoleGroup item = getItem(position);
            // A null item leaves any name from an earlier binding in place.
            if (item == null) {
                return;
            }
            nameView.setText(item.name);
        }

        @Override
        public void onClick(View v) {
            // Logging runs before the fast-click check, so suppressed repeat clicks are still
            // tracked.
            Tracker.onClick(v);
            if (ClickGuard.isFastClick(v)) {
                return;
            }
            // The group is looked up by the adapter position at click time rather than stored at
            // bind, so it follows list updates made after binding; a null result ends the click.
            CommunityRoleGroup item = getItem(getAdapterPosition());
            if (item == null) {
                return;
            }
            // CommunityActions is given an Activity, so a context that ActivityUtils cannot turn
            // into one ends the click here.
            Activity activity = ActivityUtils.toActivity(v.getContext());
            if (activity == null) {
                return;
            }

            if (v == deleteView) {
                CommunityActions.showRoleGroupDelete(activity, item);
            } else if (v == renameView) {
                CommunityActions.showRoleGroupEdit(activity, item);
            }
        }
    }
}
