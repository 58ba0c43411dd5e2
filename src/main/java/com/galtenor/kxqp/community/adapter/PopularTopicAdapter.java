/*
 * Shows a list of AdapterItem entries but binds only those that are Topic objects, each with its
 * name and an optional badge for a hot or new topic. When a badge is shown, the end padding of the
 * name and the end margin of the background both grow by the badge width, so the text and the
 * background stop short of the badge. A tap opens TopicDetailActivity for the topic and records a
 * click event. Each item view is registered with ViewTracker, which gets its tracking parameters
 * from the holder through trackParams.
 */
package com.galtenor.kxqp.community.adapter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.track.BiContent;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.ui.TopicDetailActivity;

public class PopularTopicAdapter extends ListAdapter<AdapterItem, PopularTopicAdapter.TopicViewHolder> {

    /**
     * Badge tint for hot topics; newTintColor is used for new ones.
     */
    private final ColorStateList hotTintColor = ColorStateList.valueOf(0xFFFF8015);
    private final ColorStateList newTintColor = ColorStateList.valueOf(0xFF10B8A1);
    /**
     * Pixel space kept clear for the badge, applied as name padding and as background margin.
     */
    private final int tagWidth = DisplayUtils.dpToPx(39.0F);

    public PopularTopicAdapter() {
        super(new LoadingStateAdapter.PayloadItemCallback<AdapterItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull AdapterItem oldItem, @NonNull AdapterItem newItem) {
                // Diffing is handed to the items themselves.
                return oldItem.areItemsTheSame(newItem);
            }

            @Override
            public boolean areContentsTheSame(@NonNull AdapterItem oldItem, @NonNull AdapterItem newItem) {
                return oldItem.areContentsTheSame(newItem);
            }
        });
    }

    @NonNull
    @Override
    public TopicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.item_popular_topic, parent, false);
        return new TopicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TopicViewHolder holder, int position) {
        holder.bind(position);
    }

    protected class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Trackable {

        private final TextView nameView;
        private final TextView tagView;
        private final View backgroundView;

        public TopicViewHolder(@NonNull View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name);
            tagView = itemView.findViewById(R.id.tv_type);
            backgroundView = itemView.findViewById(R.id.v_background);

            itemView.setOnClickListener(this);

            // Registers this holder as the source of the view's tracking parameters before the
            // view is observed.
            ViewTracker.setParamsProvider(itemView, this);
            ViewTracker.observeDefault(itemView);
        }

        public void bind(int position) {
            final AdapterItem item = getItem(position);
            // Items that are not a Topic leave the view as it was last bound.
            if (!(item instanceof Topic)) return;

            final Topic topic = (Topic) item;

            nameView.setText(topic.name);

            // Hot is checked first, so a topic flagged both hot and new shows the hot badge.
            if (topic.isHot) {
                tagView.setText("热");
                tagView.setBackgroundTintList(hotTintColor);
                tagView.setVisibility(View.VISIBLE);
                updateTagPadding(true);
            } else if (topic.isNew) {
                tagView.setText("新");
                tagView.setBackgroundTintList(newTintColor);
                tagView.setVisibility(View.VISIBLE);
                updateTagPadding(true);
            } else {
                // Hiding the badge also removes its reserved space, which a recycled view may
                // still carry from the topic it showed before.
                tagView.setVisibility(View.GONE);
                updateTagPadding(false);
            }
        }

        /**
         * With a badge, the name gets an end padding equal to tagWidth (39 dp in pixels) and the
         * background an end margin of the same size; without one, both become 0. The margin is
         * changed only when the background's layout params support margins.
         */
        private void updateTagPadding(boolean hasTag) {

            final int tagWidth = hasTag ? PopularTopicAdapter.this.tagWidth : 0;

            nameView.setPadding(nameView.getPaddingStart(), nameView.getPaddingTop(), tagWidth, nameView.getPaddingBottom());
            final ViewGroup.LayoutParams layoutParams = backgroundView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginEnd(tagWidth);
                backgroundView.setLayoutParams(layoutParams);
            }
        }

        @Override
        public void onClick(View view) {
            Tracker.onClick(view);

            if (ClickGuard.isFastClick(view)) {
                return;
            }

            final int position = getAdapterPosition();
            // A holder that is no longer in the adapter ignores the tap.
            if (position == RecyclerView.NO_POSITION) return;

            final AdapterItem item = getItem(position);

            if (item instanceof Topic) {
                TopicDetailActivity.start2(view.getContext(), ((Topic) item));

                ViewTracker.trackAppClickDefault(itemView);
            }
        }

        /**
         * Called by ViewTracker to fill p for this row. Items that are BiContent fill in content
         * parameters, and any other item clears p.
         */
        @Override
        public void trackParams(TrackParams p) {
            final int position = getAdapterPosition();
            final AdapterItem item = getItem(position);

            if (item instanceof BiContent) {
                TrackReporter.fillContentParams(p, (BiContent) item);
            } else {
                p.clear();
            }
        }
    }
}
