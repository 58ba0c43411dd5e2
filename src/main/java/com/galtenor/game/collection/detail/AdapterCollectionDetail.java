/*
 * Backs a RecyclerView for a game collection detail page. Rows run in this order: a header section
 * that also shows the first game (or an empty layout), the other games, a comment-count row, one
 * row per comment, and a load-state footer. Every position mapping uses max(gameList.size(), 1) as
 * the length of the game block, so the header keeps that block's first slot even with no games.
 * setGameList, updateComments and appendComments replace or extend the data, and the last two also
 * set the footer state. A scroll listener added on attach calls onLoadMore when the footer is
 * reached in the loading state, and loadingMore blocks repeat calls until the next update or
 * append.
 */
package com.galtenor.game.collection.detail;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.glide.ImageLoader;
import com.galtenor.game.collection.R;
import com.galtenor.game.collection.base.BaseMultiListAdapter;
import com.galtenor.game.collection.base.adapter.ViewHolder;
import com.galtenor.game.collection.bean.CollectionCommentBean;
import com.galtenor.game.collection.bean.CollectionGameBean;
import com.galtenor.game.collection.util.DensityUtils;
import com.galtenor.game.collection.util.TimeUtils;
import com.galtenor.game.collection.router.main.MainRouterHolder;
import com.galtenor.kxqp.widget.SimpleRatingBar;
import com.galtenor.game.collection.widgets.TagLinearLayout;

import io.github.prototypez.service.main.IDownloadView;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏集合详情
 *
 */
public class AdapterCollectionDetail extends BaseMultiListAdapter {
    private FragmentActivity activity;
    private View headerView;
    private List<CollectionGameBean> gameList;
    private List<CollectionCommentBean> commentList;
    private int loadState = LOAD_STATE_COMPLETE;
    private boolean loadingMore = false;
    private RecyclerView recyclerView;
    /**
     * Builds each tag chip for TagLinearLayout: a gray 10sp single-line TextView with 4dp
     * horizontal and 2dp vertical padding on the tag background. It is measured against a large
     * AT_MOST bound before it is returned, so its measured width and height are already set when
     * the layout receives it.
     */
    private final TagLinearLayout.TagViewFactory tagViewFactory = new TagLinearLayout.TagViewFactory() {
        @Override
        public TextView createTagView(String tag, int position) {
            TextView textView = new TextView(activity);
            int paddingH = DensityUtils.dp2px(activity, 4);
            int paddingV = DensityUtils.dp2px(activity, 2);
            textView.setPadding(paddingH, paddingV, paddingH, paddingV);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            textView.setText(tag);
            textView.setTextColor(Color.rgb(153, 153, 153));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            textView.setBackgroundResource(R.drawable.collection_bg_collection_game_tag_v2);
            textView.setSingleLine();
            textView.setMaxLines(1);
            textView.measure(View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST));
            return textView;
        }
    };

    /**
     * Null lists become empty ArrayLists. A non-null list is kept by reference, so appendComments
     * adds into the caller's own list. headerView is the single view used for the header row.
     */
    public AdapterCollectionDetail(FragmentActivity activity, List<CollectionGameBean> gameList, List<CollectionCommentBean> commentList, View headerView) {
        this.activity = activity;
        this.headerView = headerView;
        this.gameList = gameList == null ? new ArrayList<>() : gameList;
        this.commentList = commentList == null ? new ArrayList<>() : commentList;
    }

    /**
     * Both getters return the live lists the adapter reads, not copies.
     */
    public List<CollectionGameBean> getGameList() {
        return gameList;
    }

    public List<CollectionCommentBean> getCommentList() {
        return commentList;
    }

    /**
     * A null list becomes empty, which leaves the header showing its empty layout. Everything is
     * rebound because every comment position depends on max(gameList.size(), 1).
     */
    public void setGameList(List<CollectionGameBean> gameList) {
        this.gameList = gameList == null ? new ArrayList<>() : gameList;
        notifyDataSetChanged();
    }

    /**
     * Replaces all comments, rebinds everything, then picks the footer state. Failure gives
     * failed, and success with an empty list gives empty. Success with more=true gives loading,
     * which lets the scroll listener request the next page; otherwise the state is complete.
     * Clearing loadingMore first re-arms that listener.
     */
    public void updateComments(boolean success, List<CollectionCommentBean> commentList, boolean more) {
        loadingMore = false;
        int start = Math.max(gameList.size(), 1) + 1;

        this.commentList = commentList == null ? new ArrayList<>() : commentList;
        notifyDataSetChanged();

        if (success) {
            if (this.commentList.size() == 0) {
                showEmpty();
            } else if (more) {
                showLoading();
            } else {
                showComplete();
            }
        } else {
            showFailed();
        }
    }

    public void appendComments(boolean success, List<CollectionCommentBean> commentList, boolean more) {
        loadingMore = false;
        // Adapter position of the first new comment, which is the old footer row. It must be read
        // before addAll changes the size. With 3 games, 2 old comments and 3 new ones: start = 3 +
        // 1 + 2 = 6, so rows 6 to 8 are inserted and the footer moves to row 9. The count row is
        // rebound for the new total.
        int start = Math.max(gameList.size(), 1) + 1 + this.commentList.size();
        if (commentList != null) {
            this.commentList.addAll(commentList);
            //只插入新增的尾部item
            notifyItemRangeInserted(start, commentList.size());
            notifyItemChanged(Math.max(gameList.size(), 1));
        }

        // An append has no empty state: a successful call with more=false ends in complete even
        // when nothing new came back, and a null list changes only the footer.
        if (success) {
            if (more) {
                showLoading();
            } else {
                showComplete();
            }
        } else {
            showFailed();
        }
    }

    /**
     * Listeners are replaced on every bind and capture the bind-time position; itemClickListener
     * and itemLongClickListener are inherited fields and may be null. The long-click handler
     * returns true, so a long press does not also fire the click.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(v, position);
                }
                return true;
            }
        });
        switch (getItemViewType(position)) {
            case TypeGameSection:
                bindGameSection(holder, position);
                break;
            case TypeGameItem: //游戏列表
                bindGameItem(holder, position);
                break;
            case TypeCommentCount: //游戏相关（N）提示
                bindCommentCount(holder, position);
                break;
            case TypeCommentItem: //Comment列表
                bindCommentItem(holder, position);
                break;
            case TypeFooter: //页底提示
                bindFooter(holder, position);
                break;
            case TypePlaceholder: //游戏内容为空时用来占没数据的游戏列表的位置
                bindPlaceholder(holder, position);
                break;
        }
    }

    public static final int TypeGameSection = 0;
    public static final int TypeGameItem = 1;
    public static final int TypePlaceholder = 2;
    public static final int TypeCommentCount = 3;
    public static final int TypeCommentItem = 4;
    public static final int TypeFooter = 7;

    /**
     * Position 0 is always the header section and the game rows follow it, so an adapter position
     * equals its index in gameList. The footer test comes before the comment fallback. With 3
     * games and 2 comments: 0 is the section, 1 and 2 are games, 3 is the count, 4 and 5 are
     * comments, 6 is the footer. With no games: 0 is the section, 1 is the count, then come the
     * comments and the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TypeGameSection;
        } else if (position < gameList.size()) { //列表第0个为header
            return TypeGameItem;
        } else if (position == Math.max(gameList.size(), 1)) {
            return TypeCommentCount;
        } else if (position == getItemCount() - 1) {
            return TypeFooter;
        } else {
            return TypeCommentItem;
        }
    }

    /**
     * The header type reuses the constructor's headerView and game rows get a download view
     * inserted; every other type is inflated from getLayoutResource.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TypeGameSection:
                return createHeaderViewHolder(parent);
            case TypeGameItem:
                return createGameViewHolder(parent);
            default:
                return ViewHolder.inflate2(activity, parent, getLayoutResource(viewType));
        }
    }

    /**
     * Inflates nothing: it adds a download view from MainRouterHolder into headerView's
     * ll_progress with id 100. bindGameItem and notifyGameInstalled find it by that id as an
     * IDownloadView.
     */
    private ViewHolder createHeaderViewHolder(ViewGroup parent) {
        View borrow = MainRouterHolder.mainRouter.getDownloadView(activity);
        borrow.setId(100);
        LinearLayout llProgress = headerView.findViewById(R.id.ll_progress);
        llProgress.addView(borrow);
        return new ViewHolder(activity, headerView);
    }

    /**
     * Inflates a game row without attaching it to parent and adds a download view with id 100 into
     * its ll_progress, the same lookup id the header uses.
     */
    private ViewHolder createGameViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View itemView = inflater.inflate(R.layout.collection_item_collection_game, parent, false);
        View borrow = MainRouterHolder.mainRouter.getDownloadView(activity);
        borrow.setId(100);
        LinearLayout llProgress1 = itemView.findViewById(R.id.ll_progress);
        llProgress1.addView(borrow);
        return new ViewHolder(activity, itemView);
    }

    /**
     * Returns 0 for types with no entry here, including the header and game types, which
     * onCreateViewHolder builds itself.
     */
    private int getLayoutResource(int viewType) {
        switch (viewType) {
            case TypePlaceholder:
                return R.layout.collection_item_collection_game_empty;
            case TypeCommentCount:
                return R.layout.collection_item_collection_comment_header;
            case TypeCommentItem:
                return R.layout.collection_item_collection_comment;
            case TypeFooter:
                return R.layout.collection_item_collection_comment_footer;
            default:
                return 0;
        }
    }

    private void bindPlaceholder(ViewHolder holder, int position) {

    }

    /**
     * With at least one game, shows the game layout and binds game 0 into it through bindGameItem,
     * since position is 0 here. With none, it shows the empty layout and binds nothing else.
     */
    private void bindGameSection(ViewHolder holder, int position) {
        LinearLayout rootView = holder.findView(R.id.layout_container);
        View layoutGameItem = holder.findView(R.id.layout_game_item);
        View layoutGameEmpty = holder.findView(R.id.layout_game_empty);
        if (gameList.size() > 0) {
            layoutGameItem.setVisibility(View.VISIBLE);
            layoutGameEmpty.setVisibility(View.GONE);
            bindGameItem(holder, position);
        } else {
            layoutGameItem.setVisibility(View.GONE);
            layoutGameEmpty.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reads gameList at the adapter position directly; this works because the header row at 0
     * holds game 0 and the game rows follow it.
     */
    private void bindGameItem(ViewHolder holder, int position) {
        CollectionGameBean game = gameList.get(position);
        ViewGroup llGameItem = holder.findView(R.id.layout_game_item);
        ImageView ivIcon = holder.findView(R.id.iv_game_icon);
        TextView tvName = holder.findView(R.id.tv_game_name);
        TagLinearLayout lltTags = holder.findView(R.id.layout_tag);
        SimpleRatingBar ratingBar = holder.findView(R.id.rating_bar_game);
        TextView tvGrade = holder.findView(R.id.tv_grade);
        LinearLayout llSize = holder.findView(R.id.layout_download);
        TextView tvSize = holder.findView(R.id.tv_size);
        IDownloadView downloadView = holder.findView(100);
        TextView tvView = holder.findView(R.id.tv_view);

        // Only the header's game gets the detail-list background and the child click and
        // long-click listeners on its game layout; other game rows just get a white background.
        if(position == 0){
            llGameItem.setBackgroundResource(R.drawable.collection_bg_collection_detail_list);
            llGameItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(childLongClickListener != null){
                        childLongClickListener.onChildLongClick(position,llGameItem);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

            llGameItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if(childClickListener != null){
                        childClickListener.onChildClick(position,llGameItem);
                    }
                }
            });
        }else{
            llGameItem.setBackgroundColor(Color.WHITE);
        }

        lltTags.setTextViewFactory(tagViewFactory);
        //游戏图标
        ImageLoader.with(activity)
                .load(game.iconUrl)
                .roundedCorners(12)
                .placeholder(R.drawable.collection_icon_default)
                .into(ivIcon);
        tvName.setText(game.appName);
        float grade = game.star;
        ratingBar.setIndicator(true);
        ratingBar.setStarSize(15, 1);
        ratingBar.setDrawBorderEnabled(false);
        ratingBar.setStarsSeparation(10, 1);
        ratingBar.setRating(grade);
        tvGrade.setText(String.valueOf(game.star));
        lltTags.setTags(game.getTagList());

        // With a download button, the size block is shown and the download view gets this game's
        // app info. Otherwise the size block is hidden and tvView is shown instead.
        if (game.showDownloadButton()) {
            llSize.setVisibility(View.VISIBLE);
            downloadView.setAppInfo(activity, game.toAppInfo());
            tvSize.setText(game.size);
            tvView.setVisibility(View.GONE);
        } else {
            llSize.setVisibility(View.GONE);
            tvView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows how many comments are loaded in commentList, so it grows with each appended page;
     * appendComments and notifyCommentRemoved rebind this row.
     */
    private void bindCommentCount(ViewHolder holder, int position) {
        TextView tvCount = holder.findView(R.id.tv_count);
        tvCount.setText(String.valueOf(commentList.size()));
    }

    /**
     * The comment index is the position minus the count row and the game block. With 3 games,
     * position 4 maps to 4 - 1 - 3 = 0; with no games the block still counts as 1, so position 2
     * maps to 0.
     */
    private void bindCommentItem(ViewHolder holder, int position) {
        CollectionCommentBean bean = commentList.get(position - 1 - Math.max(gameList.size(), 1));
        ImageView ivPortrait = holder.findView(R.id.iv_portrait);
        TextView tvName = holder.findView(R.id.tv_name);
        ImageView ivVip = holder.findView(R.id.iv_vip);
        TextView tvTime = holder.findView(R.id.tv_time);
        TextView tvLike = holder.findView(R.id.tv_like);
        TextView tvContent = holder.findView(R.id.tv_content);

        ImageLoader.with(activity)
                .asBitmap()
                .load(bean.iconUrl)
                .placeholder(R.drawable.collection_icon_head)
                .into(ivPortrait);
        tvName.setText(bean.name);
        ivVip.setVisibility(bean.isVip == 1 ? View.VISIBLE : View.GONE); //0,1
        tvTime.setText(TimeUtils.formatTime(activity, bean.time));
        tvLike.setText(String.valueOf(bean.likeNum));
        tvLike.setSelected(bean.isLiked);
        tvContent.setText(bean.content);
        // Passes the adapter position, not the comment index; getComment(position) maps it back.
        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (childClickListener != null) {
                    childClickListener.onChildClick(position, v);
                }
            }
        });
    }

    /**
     * The retry listener is attached only when footerListener is set at bind time, and it then
     * replaces the item click listener set just before in onBindViewHolder. A tap retries only in
     * the failed state.
     */
    private void bindFooter(ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        if (footerListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (loadState == LOAD_STATE_FAILED) {
                        footerListener.onRetry();
                    }
                }
            });
        }
        // All four layouts are hidden first so a recycled footer shows only the one for loadState;
        // an unknown state leaves them all hidden.
        holder.setVisibility(R.id.layout_loading, View.GONE);
        holder.setVisibility(R.id.layout_empty, View.GONE);
        holder.setVisibility(R.id.layout_complete, View.GONE);
        holder.setVisibility(R.id.layout_failed, View.GONE);

        switch (loadState) {
            case LOAD_STATE_LOADING:
                holder.setVisibility(R.id.layout_loading, View.VISIBLE);
                break;
            case LOAD_STATE_EMPTY:
                holder.setVisibility(R.id.layout_empty, View.VISIBLE);
                break;
            case LOAD_STATE_COMPLETE:
                holder.setVisibility(R.id.layout_complete, View.VISIBLE);
                break;
            case LOAD_STATE_FAILED:
                holder.setVisibility(R.id.layout_failed, View.VISIBLE);
                break;
        }
    }

    /**
     * One row for the game block (at least one), a count row, the comments and a footer. 3 games
     * and 2 comments give 3 + 1 + 2 + 1 = 7; no games and no comments give 1 + 1 + 0 + 1 = 3.
     */
    @Override
    public int getItemCount() {
        return 0
                + Math.max(gameList.size(), 1)
                + 1
                + commentList.size()
                + 1;
    }

    /**
     * Adapter positions map one-to-one onto gameList, so this returns null for the count, comment
     * and footer rows, and for position 0 when there are no games.
     */
    public CollectionGameBean getGame(int position) {
        int gamePosition = position;
        if (gamePosition < 0 || gamePosition >= gameList.size()) { //不是游戏列表（可能使TypeCommentCount）
            return null;
        }
        return gameList.get(gamePosition);
    }

    /**
     * Subtracts the game block and the count row: with 3 games, position 4 gives index 0. Returns
     * null for any position outside the comment rows, including the footer.
     */
    public CollectionCommentBean getComment(int position) {
        int commentPosition = position - (Math.max(gameList.size(), 1) + 0 + 1);
        if (commentPosition < 0 || commentPosition >= commentList.size()) { //不是评论列表（可能使TypeGameSection TypeGameItem TypeCommentCount）
            return null;
        }
        return commentList.get(commentPosition);
    }

    /**
     * Takes a comment index, not an adapter position: with 3 games, index 0 rebinds adapter
     * position 4.
     */
    public void notifyCommentChanged(int position) {
        notifyItemChanged(Math.max(gameList.size(), 1) + 0 + 1 + position);
    }

    /**
     * Takes the index the comment had and must run after it is removed from commentList, since
     * RecyclerView expects the data to have changed already. It also rebinds the count row for the
     * new total, and every row from the removed spot on, so the positions their listeners captured
     * are refreshed.
     */
    public void notifyCommentRemoved(int position) {
        int adapterPosition = Math.max(gameList.size(), 1) + 0 + 1 + position;
        notifyItemRemoved(adapterPosition);
        notifyItemChanged(Math.max(gameList.size(), 1));
        notifyItemRangeChanged(adapterPosition, getItemCount());
    }

    /**
     * Keeps the RecyclerView for notifyGameInstalled and adds the load-more listener. The layout
     * manager is read once here and must be a LinearLayoutManager, so it has to be set before the
     * adapter is attached.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    // Requests a page only when scrolling has stopped with the footer visible in
                    // the loading state. loadingMore is set even without a listener and stays set
                    // until updateComments or appendComments clears it, so one stop requests at
                    // most one page.
                    if (!loadingMore && loadState == LOAD_STATE_LOADING && lastVisibleItem == getItemCount() - 1) {
                        loadingMore = true;
                        if (footerListener != null) {
                            footerListener.onLoadMore();
                        }
                    }
                }
            }
        });
    }

    /**
     * Passes an install result to the matching download view. Only rows that currently have a
     * holder are checked; other game rows get fresh app info from bindGameItem when they are next
     * bound. Does nothing before the adapter is attached.
     */
    public void notifyGameInstalled(String pkg, boolean install, boolean success) {
        if (recyclerView == null) {
            return;
        }
        for (int i = 0; i < getItemCount(); i++) {
            ViewHolder viewHolder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
            // && binds tighter than ||: a row is skipped when it has no holder, or when it is
            // neither a game row nor the header section.
            if (viewHolder == null || viewHolder.getItemViewType() != TypeGameItem && viewHolder.getItemViewType() != TypeGameSection) { //只有游戏item需要刷新
                continue;
            }
            IDownloadView downloadView = viewHolder.findView(100);
            if (downloadView == null) {
                continue;
            }
            if (TextUtils.equals(downloadView.getPkg(), pkg)) {
                downloadView.notifyInstall(pkg, install, success);
                // Stops at the first download view whose package matches.
                break;
            }
        }
    }

    /**
     * Set through setFooterListener. When null, neither the scroll trigger nor a footer tap calls
     * anything.
     */
    protected OnFooterActionListener footerListener;
    public static final int LOAD_STATE_EMPTY = 1;
    public static final int LOAD_STATE_LOADING = 2;
    /**
     * 加载完全，没有更多数据
     */
    public static final int LOAD_STATE_COMPLETE = 3;
    /**
     * 加载出错，可以重试
     */
    public static final int LOAD_STATE_FAILED = 4;

    /**
     * Stores the state and rebinds only the last row, which is always the footer, so bindFooter
     * shows the matching layout.
     */
    private void setFooterState(int state) {
        this.loadState = state;
        notifyItemChanged(getItemCount() - 1);
    }

    public void showLoading() {
        setFooterState(LOAD_STATE_LOADING);
    }

    public void showEmpty() {
        setFooterState(LOAD_STATE_EMPTY);
    }

    public void showComplete() {
        setFooterState(LOAD_STATE_COMPLETE);
    }

    public void showFailed() {
        setFooterState(LOAD_STATE_FAILED);
    }

    public void setFooterListener(OnFooterActionListener footerListener) {
        this.footerListener = footerListener;
    }

    /**
     * onLoadMore comes from the scroll listener when the footer is reached in the loading state;
     * onRetry comes from a footer tap in the failed state.
     */
    public interface OnFooterActionListener {
        void onLoadMore();

        void onRetry();
    }
}
