/*
 * Renders one topic row with its name and an optional tag, opens the topic's detail page on tap,
 * and supplies tracking parameters for the row. bind stores the Topic in a field that both the
 * click listener and trackParams read. Before the first bind, a tap therefore does nothing and
 * tracking is skipped. The tag shows one of two labels, and hot wins over new. applyTagSpace sets
 * a 40dp end padding on the name and a 40dp end margin on its background while a tag shows, and
 * resets both to 0 otherwise.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.ui.TopicDetailActivity;

/**
 * Function：话题item
 */
public class TopicViewHolder extends BaseMultiViewHolder implements Trackable {

    private final TextView nameView;
    private final TextView typeView;
    private final View backgroundView;
    private Topic topic;
    /**
     * Tint lists are built once per holder and reused across binds, one for each tag kind.
     */
    private final ColorStateList hotColor = ColorStateList.valueOf(0xffff8015);
    private final ColorStateList newColor = ColorStateList.valueOf(0xff10b8a1);
    /**
     * 40dp converted to pixels once; it serves as both the name's end padding and the background's
     * end margin while a tag is visible.
     */
    private final int paddingEnd;

    /**
     * 初始化 ViewHolder
     *
     * @param itemView 根 View
     */
    public TopicViewHolder(View itemView) {
        super(itemView);

        nameView = itemView.findViewById(R.id.tv_name);
        typeView = itemView.findViewById(R.id.tv_type);
        backgroundView = itemView.findViewById(R.id.v_background);
        paddingEnd = DisplayUtils.dpToPx(40.0F);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Needs a bound topic and rejects rapid repeat taps; the click-tracking call runs
                // only after the detail page is started, so it does not count ignored taps.
                if (topic != null && !ClickGuard.isFastClick(v)) {
                    TopicDetailActivity.start2(v.getContext(), topic);
                    ViewTracker.trackAppClickDefault(v);
                }
            }
        });

    }

    @Override
    public void bind(int position, AdapterItem item) {
        if (item instanceof Topic) {

            Topic topic = (Topic) item;
            // Stored before the views are filled, so the click listener and trackParams see the
            // current item once the holder is reused.
            this.topic = topic;

            nameView.setText(topic.name);

            // Hot is checked first, so a topic flagged both hot and new shows the hot tag.
            if (topic.isHot) {
                typeView.setText("热");
                typeView.setBackgroundTintList(hotColor);
                typeView.setVisibility(View.VISIBLE);
                applyTagSpace(true);
            } else if (topic.isNew) {
                typeView.setText("新");
                typeView.setBackgroundTintList(newColor);
                typeView.setVisibility(View.VISIBLE);
                applyTagSpace(true);
            } else {
                // Uses GONE and clears the reserved end space as well, so a recycled holder that
                // showed a tag does not keep the gap.
                typeView.setVisibility(View.GONE);
                applyTagSpace(false);
            }

        }
    }

    private void applyTagSpace(boolean yes) {
        if (yes) {
            // Only the end padding changes; the other three sides are read back from the view and
            // kept.
            nameView.setPadding(nameView.getPaddingStart(), nameView.getPaddingTop(), paddingEnd, nameView.getPaddingBottom());
            ViewGroup.LayoutParams layoutParams = backgroundView.getLayoutParams();
            // The margin is changed only when the layout params are MarginLayoutParams, and
            // setLayoutParams is called again so the new margin is applied.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginEnd(paddingEnd);
                backgroundView.setLayoutParams(layoutParams);
            }
        } else {
            nameView.setPadding(nameView.getPaddingStart(), nameView.getPaddingTop(), 0, nameView.getPaddingBottom());
            ViewGroup.LayoutParams layoutParams = backgroundView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginEnd(0);
                backgroundView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void trackParams(TrackParams params) {
        // With no Topic bound there is nothing to report, so this pass is skipped; otherwise the
        // topic and the holder's current adapter position fill the parameters.
        if (topic == null) {
            params.skip();
        } else {
            TrackReporter.fillContentParams(params, topic, getAdapterPosition());
        }
    }
}
