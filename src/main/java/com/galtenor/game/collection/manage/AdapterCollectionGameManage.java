/*
 * List adapter for the collection-editing screen. It holds the games list, inflates one row layout
 * per game, and binds icon, name, tags and star rating into each row. Row taps, long presses and
 * taps on the remove icon go out through listener fields inherited from BaseMultiListAdapter, each
 * with the position captured when the row was bound. getGames returns the live backing list, so
 * callers that change it must call notifyDataSetChanged themselves.
 */
package com.galtenor.game.collection.manage;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.glide.ImageLoader;
import com.galtenor.game.collection.R;
import com.galtenor.game.collection.base.BaseMultiListAdapter;
import com.galtenor.game.collection.base.adapter.ViewHolder;
import com.galtenor.game.collection.bean.CollectionGameBean;
import com.galtenor.game.collection.util.DensityUtils;
import com.galtenor.kxqp.widget.SimpleRatingBar;
import com.galtenor.game.collection.widgets.TagLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AdapterCollectionGameManage extends BaseMultiListAdapter {

    private Context context;

    private List<CollectionGameBean> games;

    public AdapterCollectionGameManage(Context context, List<CollectionGameBean> games) {
        this.context = context;
        // A null list is replaced with an empty one so getItemCount works before data arrives.
        this.games = games == null ? new ArrayList<CollectionGameBean>() : games;
        // Screen width minus 190 dp; e.g. on a 1080-pixel-wide screen where dpToPx gives 570, this
        // is 510. The field's = 0 initializer runs before this constructor body, so this value is
        // the one kept.
        this.itemWidth = context.getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(context, 190.0f);
    }

    /**
     * Returns the backing list itself, not a copy; the activity removes and reorders rows through
     * it.
     */
    public List<CollectionGameBean> getGames() {
        return games;
    }

    public void bindItem(ViewHolder viewHolder, final int position) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (itemClickListener != null) {
                    // Reports the position captured at bind time, which stays correct because
                    // every list change in this screen is followed by a full refresh.
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemClick(v, position);
                }
                // The long press is consumed even when no listener is set.
                return true;
            }
        });
        bindGameData(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.inflate2(context, parent, R.layout.collection_item_collection_game_modify);
    }

    private int itemWidth = 0;

    private void bindGameData(ViewHolder holder, final int position) {
        final CollectionGameBean gameBean = games.get(position);
        ImageView gameIcon = (ImageView) holder.findView(R.id.iv_game_icon);
        TextView gameTitle = (TextView) holder.findView(R.id.tv_game_name);
        TagLinearLayout tagLinearLayout = (TagLinearLayout) holder.findView(R.id.layout_tag);
        SimpleRatingBar gameRate = (SimpleRatingBar) holder.findView(R.id.rating_bar_game);
        TextView gameRateText = (TextView) holder.findView(R.id.tv_grade);
        ImageView remove = (ImageView) holder.findView(R.id.iv_remove);
        ImageView move = (ImageView) holder.findView(R.id.iv_move);

        // Shows the placeholder drawable until the icon from iconUrl loads, with rounded corners
        // of 12.
        ImageLoader.with(context).load(gameBean.iconUrl)
                .roundedCorners(12)
                .placeholder(R.drawable.collection_icon_default)
                .into(gameIcon);
        gameTitle.setText(gameBean.appName);
        tagLinearLayout.setTextViewFactory(tagFactory);
        float star = gameBean.star;
        gameRate.setIndicator(true);
        gameRate.setStarSize(15, 1);
        gameRate.setDrawBorderEnabled(false);
        gameRate.setStarsSeparation(10, 1);
        gameRate.setRating(star);
        // Shows the raw float, e.g. a star value of 4.5 reads "4.5".
        gameRateText.setText(String.valueOf(gameBean.star));
        tagLinearLayout.setTags(gameBean.getTagList());
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (childClickListener != null) {
                    // Passes the remove icon itself as the child view, which is what the
                    // activity's id check looks for.
                    childClickListener.onChildClick(position, v);
                }
            }
        });
    }

    /**
     * Builds each tag as a gray single-line label with 4 dp horizontal and 2 dp vertical padding
     * and 10 sp text.
     */
    private final TagLinearLayout.TagViewFactory tagFactory = new TagLinearLayout.TagViewFactory() {
        @Override
        public TextView createTagView(String text, int position) {
            TextView label = new TextView(context);
            int padding = DensityUtils.dpToPx(context, 4);
            int paddingV = DensityUtils.dpToPx(context, 2);
            label.setPadding(padding, paddingV, padding, paddingV);
            label.setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            label.setText(text);
            label.setTextColor(Color.rgb(153, 153, 153));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            label.setBackgroundResource(R.drawable.collection_bg_collection_game_tag_v2);
            label.setSingleLine();
            label.setMaxLines(1);
            // Measured before returning, with an AT_MOST spec in both directions, so the label
            // already has a measured size when TagLinearLayout receives it.
            label.measure(View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST));
            return label;
        }
    };

    /**
     * Replaces the list object and redraws all rows; from then on the adapter shares the caller's
     * list.
     */
    public void setGames(List<CollectionGameBean> games) {
        this.games = games;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns holders made by ViewHolder.inflate2.
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }
}
