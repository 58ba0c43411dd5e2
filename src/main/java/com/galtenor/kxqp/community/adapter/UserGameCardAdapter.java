/*
 * Renders a user's game cards in a RecyclerView. A regular card shows a screenshot, an icon, a
 * nickname and a single row of properties, and a special add card acts only as a button. Submitted
 * lists are diffed by package name and card equality. Each regular card owns a nested PropsAdapter
 * whose property taps are routed back to the card's own click, so tapping anywhere on a card
 * reports its game id and package. The click listener is handed to holders when they are created,
 * so it must be set before the list first lays out.
 */
package com.galtenor.kxqp.community.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.model.entity.MasterGamerCardWrapper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.io.File;
import java.util.List;

/**
 * Describe: 大神卡片样式的适配器
 */
public class UserGameCardAdapter extends ListAdapter<MasterGamerCardWrapper.MasterGamerCard, UserGameCardAdapter.BindDataViewHolder> {
    /**
     * Stored flag. Changing it redraws every item, but none of the binding code shown reads it.
     */
    private boolean editMode = false;

    public void setEditMode(boolean editMode) {
        boolean change = this.editMode != editMode;
        this.editMode = editMode;
        // The redraw runs only on a real change with items present, so repeated calls with the
        // same value cost nothing.
        if (change && getItemCount() > 0) {
            notifyDataSetChanged();
        }
    }

    public interface GameCardClickListener {

        void onGameCardClick(int gameId, String pkgName);
    }

    public interface PropertyClickListener {

        void onPropertyClick(MasterGamerCardWrapper.MasterGamerCard.Property property);
    }

    public UserGameCardAdapter() {
        // Cards count as the same item when their package names match, and as unchanged when
        // equals holds. Two cards with the same package but different properties are rebound in
        // place rather than removed and re-added.
        super(new LoadingStateAdapter.PayloadItemCallback<MasterGamerCardWrapper.MasterGamerCard>() {
            @Override
            public boolean areItemsTheSame(MasterGamerCardWrapper.MasterGamerCard oldItem, MasterGamerCardWrapper.MasterGamerCard newItem) {
                return samePkgName(oldItem, newItem);
            }

            public boolean samePkgName(MasterGamerCardWrapper.MasterGamerCard oldItem, MasterGamerCardWrapper.MasterGamerCard newItem) {
                return TextUtils.equals(oldItem.getPkgName(), newItem.getPkgName());
            }

            public boolean sameCard(MasterGamerCardWrapper.MasterGamerCard oldItem, MasterGamerCardWrapper.MasterGamerCard newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areContentsTheSame(MasterGamerCardWrapper.MasterGamerCard oldItem, MasterGamerCardWrapper.MasterGamerCard newItem) {
                return sameCard(oldItem, newItem);
            }
        });
    }

    @NonNull
    @Override
    public BindDataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 is a normal game card and any other type is the add card (see
        // getItemViewType).
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_game_card, parent, false);
            // The listener field is read here, once per holder, so a later setListener call does
            // not reach holders that already exist.
            return new GameCardViewHolder(view, listener);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_game_card_add, parent, false);
        return new AddMasterCardViewHolder(view, listener);
    }

    @Override
    public int getItemViewType(int position) {
        // Cards whose isAddCard is true get type 1, and all others get type 0.
        return getItem(position).isAddCard() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull BindDataViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    /**
     * Common base so onBindViewHolder can call bind without knowing which of the two holder kinds
     * it has.
     */
    protected abstract static class BindDataViewHolder extends RecyclerView.ViewHolder {

        public BindDataViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bind(MasterGamerCardWrapper.MasterGamerCard data);
    }

    protected static class GameCardViewHolder extends BindDataViewHolder implements View.OnClickListener, PropertyClickListener {

        private final ImageView iconView;
        private final ImageView screenshotView;
        private final TextView nameView;
        private final RecyclerView propsView;
        private MasterGamerCardWrapper.MasterGamerCard card;
        private final GameCardClickListener listener;
        private final PropsAdapter propsAdapter;

        public GameCardViewHolder(@NonNull View itemView, GameCardClickListener listener) {
            super(itemView);
            iconView = itemView.findViewById(R.id.game_icon);
            screenshotView = itemView.findViewById(R.id.bg_screenshot);
            nameView = itemView.findViewById(R.id.game_name);
            propsView = itemView.findViewById(R.id.game_prop);
            itemView.setOnClickListener(this);
            this.listener = listener;
            // Each card holder has its own PropsAdapter, which reports property taps back to this
            // holder as its PropertyClickListener.
            propsAdapter = new PropsAdapter(this);
            propsView.setAdapter(propsAdapter);
        }

        @Override
        public void bind(MasterGamerCardWrapper.MasterGamerCard data) {
            card = data;
            // Cards that are null or have game id 0 are not drawn, and the views keep whatever
            // they showed before.
            if (card != null && card.getGameId() != 0) {
                String bgUrl = data.getScreenshot();
                if (!TextUtils.isEmpty(bgUrl)) {
                    // The screenshot field may hold several comma-separated URLs, and only the
                    // first is shown; for example "a.jpg,b.jpg" gives "a.jpg". An empty value
                    // skips the split and is passed to the loader as is.
                    String[] split = bgUrl.split(",");
                    if (split != null && split.length > 0) {
                        bgUrl = split[0];
                    }
                }
                ImageLoader.with(itemView.getContext())
                        .load(bgUrl)
                        .roundedCorners(12)
                        .into(screenshotView);
                // An icon path cached locally for this package takes priority over the card's icon
                // URL.
                GaltenorAppInfo cacheApp = AppRepository.getInstance(itemView.getContext()).getAppByPackage(data.getPkgName());
                String iconUrl = data.getIconUrl();
                if (cacheApp != null && !TextUtils.isEmpty(cacheApp.getIconPath())) {
                    iconUrl = cacheApp.getIconPath();
                }
                if (!TextUtils.isEmpty(iconUrl)) {
                    // Values starting with "http" are loaded as remote URLs, and anything else is
                    // treated as a local file path. An empty value leaves the icon view untouched.
                    if (iconUrl.startsWith("http")) {
                        ImageLoader.with(itemView.getContext())
                                .load(iconUrl)
                                .placeholder(R.drawable.default_icon)
                                .error(R.drawable.default_icon)
                                .into(iconView);
                    } else {
                        File icon = new File(iconUrl);
                        ImageLoader.with(itemView.getContext())
                                .load(icon)
                                .placeholder(R.drawable.default_icon)
                                .error(R.drawable.default_icon)
                                .into(iconView);
                    }

                }
                nameView.setText(data.getNickName());
                List<MasterGamerCardWrapper.MasterGamerCard.Property> properties = data.getProperties();
                if (properties != null && properties.size() > 0) {
                    Log.d("MasterGamerCardAdapter", "props: size=" + properties.size());
                    // The span count equals the number of properties, so all of them sit side by
                    // side in one row; three properties give three columns.
                    propsView.setLayoutManager(new GridLayoutManager(itemView.getContext(), properties.size()));
                }
                // The list is submitted even when null or empty, which clears the props of a
                // recycled holder.
                propsAdapter.submitList(properties);

            }

        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // Taps on an unbound card or one with game id 0 are ignored, matching the cases bind
            // skips.
            if (card == null || card.getGameId() == 0) {
                return;
            }
            if (listener != null) {
                listener.onGameCardClick(card.getGameId(), card.getPkgName());
            }
        }

        @Override
        public void onPropertyClick(MasterGamerCardWrapper.MasterGamerCard.Property property) {
            // A property tap is treated as a tap on the whole card, so it opens the same game.
            onClick(null);
        }
    }

    /**
     * Lists a card's properties. Items are matched by key and count as unchanged when their raw
     * values are equal, so an update to the display value alone with the same raw value is not
     * redrawn.
     */
    protected static class PropsAdapter extends ListAdapter<MasterGamerCardWrapper.MasterGamerCard.Property, PropsAdapter.PropsViewHolder> {

        private final PropertyClickListener listener;

        protected PropsAdapter(PropertyClickListener listener) {
            super(new LoadingStateAdapter.PayloadItemCallback<MasterGamerCardWrapper.MasterGamerCard.Property>() {
                @Override
                public boolean areItemsTheSame(MasterGamerCardWrapper.MasterGamerCard.Property oldItem, MasterGamerCardWrapper.MasterGamerCard.Property newItem) {
                    return sameKey(oldItem, newItem);
                }

                public boolean sameKey(MasterGamerCardWrapper.MasterGamerCard.Property oldItem, MasterGamerCardWrapper.MasterGamerCard.Property newItem) {
                    return TextUtils.equals(oldItem.getKey(), newItem.getKey());
                }

                public boolean sameValue(MasterGamerCardWrapper.MasterGamerCard.Property oldItem, MasterGamerCardWrapper.MasterGamerCard.Property newItem) {
                    return TextUtils.equals(oldItem.getValue(), newItem.getValue());
                }

                @Override
                public boolean areContentsTheSame(MasterGamerCardWrapper.MasterGamerCard.Property oldItem, MasterGamerCardWrapper.MasterGamerCard.Property newItem) {
                    return sameValue(oldItem, newItem);
                }
            });
            this.listener = listener;
        }

        @NonNull
        @Override
        public PropsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PropsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.prop_master_gamer_card, parent, false), listener);
        }

        @Override
        public void onBindViewHolder(@NonNull PropsViewHolder holder, int position) {
            // The flag is true only for the last position, so only the last property hides its
            // divider.
            holder.bind(getItem(position), position == getItemCount() - 1);
        }

        protected static class PropsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            protected final TextView nameView;
            protected final TextView valueView;
            protected final View dividerView;
            protected MasterGamerCardWrapper.MasterGamerCard.Property property;
            protected final PropertyClickListener listener;

            public PropsViewHolder(@NonNull View itemView, PropertyClickListener listener) {
                super(itemView);
                nameView = itemView.findViewById(R.id.prop_name);
                valueView = itemView.findViewById(R.id.prop_value);
                dividerView = itemView.findViewById(R.id.divide_line);
                this.listener = listener;
                itemView.setOnClickListener(this);
            }

            public void bind(MasterGamerCardWrapper.MasterGamerCard.Property data, boolean hideDivide) {
                Log.d("MasterGamerCardAdapter", "PropsAdapter/bindData: data=" + data + ",hideDivide=" + hideDivide);
                property = data;
                if (data != null) {
                    // The formatted display value is shown when present, with a fallback to the
                    // raw value.
                    String valueFormat = TextUtils.isEmpty(data.getShowValue()) ? data.getValue() : data.getShowValue();
                    nameView.setText(data.getKey());
                    valueView.setText(valueFormat);
                    // INVISIBLE rather than GONE keeps the divider's space, so the last cell's
                    // size matches the others.
                    dividerView.setVisibility(hideDivide ? View.INVISIBLE : View.VISIBLE);
                }
            }

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (property == null) {
                    Log.e("MasterGamerCardAdapter", "onClick: data is null");
                    return;
                }
                if (listener != null) {
                    listener.onPropertyClick(property);
                }
            }
        }
    }

    /**
     * Holder for the add card. It binds no views and only keeps the card so a tap can report its
     * game id and package.
     */
    protected static class AddMasterCardViewHolder extends BindDataViewHolder implements View.OnClickListener {

        MasterGamerCardWrapper.MasterGamerCard card;
        private final GameCardClickListener listener;

        public AddMasterCardViewHolder(@NonNull View itemView, GameCardClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.listener = listener;
        }

        @Override
        public void bind(MasterGamerCardWrapper.MasterGamerCard data) {
            card = data;
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // A tap before the first bind is dropped.
            if (card == null) {
                return;
            }
            if (listener != null) {
                listener.onGameCardClick(card.getGameId(), card.getPkgName());
            }
        }
    }

    /**
     * Read in onCreateViewHolder and passed to each new holder. Null leaves card taps with no
     * effect.
     */
    private GameCardClickListener listener;

    public void setListener(GameCardClickListener listener) {
        this.listener = listener;
    }
}
