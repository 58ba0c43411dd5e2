/*
 * Row for a community the user has joined: it loads the icon with a placeholder, shows the name
 * and a hot count, and opens CommunityDetailActivity on tap. The holder is also its own tracking
 * parameter provider, so exposure and click events report the community last bound, and onDetach
 * clears any pending icon request.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.Cancellable;
import com.mibelor.glide.ImageLoader;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.community.ui.CommunityDetailActivity;

public class JoinedCommunityViewHolder extends BaseMultiViewHolder implements View.OnClickListener, Trackable {
    private final ImageView iconView;
    private final TextView nameView;
    private final TextView descView;

    private Community community;
    private Cancellable iconRequest;

    public JoinedCommunityViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.iv_icon);
        nameView = itemView.findViewById(R.id.tv_name);
        descView = itemView.findViewById(R.id.tv_desc);

        itemView.setOnClickListener(this);
        // This holder is the parameter provider, so each report reads the community held at that
        // moment.
        ViewTracker.setParamsProvider(itemView, this);
        ViewTracker.observeDefault(itemView);
    }

    @Override
    public void bindData(int position, AdapterItem item) {
        if (item instanceof Community) {
            Community communityItem = (Community) item;
            community = communityItem;
            Context context = itemView.getContext();

            // The request handle is kept so onDetach can clear it.
            iconRequest = ImageLoader.with(context).load(communityItem.icon).placeholder(R.drawable.default_banner_ic).into(iconView);
            nameView.setText(communityItem.name);
            descView.setText(String.format(context.getString(R.string.community_hot), communityItem.getHot()));
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) return;

        // Taps before the first bind find no community and do nothing, not even click tracking.
        if (community != null) {
            CommunityDetailActivity.start(v.getContext(), community.id);
            ViewTracker.trackAppClickDefault(itemView);
        }
    }

    @Override
    public void onDetach() {
        if (iconRequest != null) {
            iconRequest.clear();
            iconRequest = null;
        }
    }

    @Override
    public void trackParams(TrackParams params) {
        // Until a community is bound the event is skipped; afterwards the adapter position read at
        // report time is passed along, which can differ from the bind position after list changes.
        if (community == null) {
            params.skip();
        } else {
            TrackReporter.fillContentParams(params, community, getAdapterPosition());
        }
    }
}
