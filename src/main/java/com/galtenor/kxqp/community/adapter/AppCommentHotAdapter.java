/*
 * Shows hot app comments in one of two styles chosen at construction: a recommendation card with
 * app info, author and title image, or a ranked real-time entry. Every data row gets the same
 * type, so a single adapter never mixes the two holders. Both holders flip the comment's expand
 * flag on a text-link click and reapply it on bind, so the expanded state lives on the AppComment
 * and survives recycling. Taps, double taps and likes go to the shared HotCommentCallback, and
 * exposure is reported through CommentExposureTracker once updateCommentHelper has set it up.
 */
package com.galtenor.kxqp.community.adapter;

import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommentExposureTracker;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.widgets.AppCommentContentView;
import com.galtenor.kxqp.community.widgets.AppCommentHotView;
import com.galtenor.kxqp.community.widgets.AppInfoView;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.ui.detail.comment.SpanTextView;

import io.reactivex.disposables.CompositeDisposable;

public class AppCommentHotAdapter extends LoadingStateAdapter<AppComment> {
    private final AppCommentHotView.HotCommentCallback clickCallback;
    /**
     * Holds only 0 or 1 after the constructor normalizes it.
     */
    private final int viewType;

    private static class CommentDiff extends PayloadItemCallback<AppComment> {

        @Override
        public boolean areItemsTheSame(AppComment oldItem, AppComment newItem) {
            // Items match by id, and their contents are compared through AppComment.equals.
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(AppComment oldItem, AppComment newItem) {
            return oldItem.equals(newItem);
        }
    }

    /**
     * Null until updateCommentHelper runs, and binding skips exposure reporting until then.
     */
    private CommentExposureTracker commentHelper;
    /**
     * Read when a RecommendViewHolder is constructed and handed to its AppInfoView.
     */
    private AppInfoView.DownloadClickListener downloadListener;

    public void updateCommentHelper(PageDes pageDes, boolean enableTracker, ViewTrackerRxBus trackerBus, CompositeDisposable compositeDisposable) {
        if (commentHelper == null) {
            commentHelper = new CommentExposureTracker(pageDes, enableTracker, trackerBus, compositeDisposable);
        } else {
            commentHelper.setup(pageDes, enableTracker, trackerBus, compositeDisposable);
        }
    }

    public AppCommentHotAdapter(AppCommentHotView.HotCommentCallback clickCallback, int viewType) {
        super(new CommentDiff());
        this.clickCallback = clickCallback;
        // Any nonzero value becomes 1. For example, 2 and -1 both select the real-time layout, and
        // only 0 selects the recommendation layout.
        this.viewType = viewType == 0 ? 0 : 1;
    }

    @Override
    protected int getDataItemType(int position) {
        // Returns the same type for every position.
        return viewType;
    }

    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This viewType is the parameter, which shadows the field, and it carries the value that
        // getDataItemType returned.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_comment_hot_recommend, parent, false);
            return new RecommendViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_comment_hot_realtime, parent, false);
            return new RealtimeViewHolder(view);
        }
    }

    class RealtimeViewHolder extends LoadingStateViewHolder {
        private final AppCommentHotView hotView;

        public RealtimeViewHolder(View itemView) {
            super(itemView);
            hotView = itemView.findViewById(R.id.v_comment_hot);
            // Listeners are wired once per holder, not on every bind.
            hotView.setOnClickCallback(clickCallback);
            hotView.setTextLinkClickListener(new SpanTextView.OnTextLinkClickListener() {
                @Override
                public void onTextLinkClick(View linkView, String text, int type, String params) {
                    int adapterPosition = getAdapterPosition();
                    AppComment data = getItem(adapterPosition);
                    if (data != null) {
                        // Flips the flag on the comment rather than the view, so rebinding this
                        // row restores the same state; a null item ignores the click.
                        data.expand = !data.expand;
                        setExpanded(data.expand);
                    }
                }
            });
        }

        @Override
        protected void bindData(int position) {
            AppComment data = getItem(position);
            if (data == null) {
                return;
            }
            // Reapplies the stored flag so a recycled holder does not keep the previous row's
            // expanded state.
            setExpanded(data.expand);
            hotView.setData(data);
            // The rank is one-based, so position 0 shows rank 1.
            hotView.setupCombinedRankingView(position + 1);

            if (commentHelper != null) {
                commentHelper.exposeComment(itemView, data, position);
            }
        }

        private void setExpanded(boolean expanded) {
            if (expanded) {
                hotView.expandContent();
            } else {
                hotView.collapseContent();
            }
        }
    }

    class RecommendViewHolder extends LoadingStateViewHolder implements View.OnClickListener {
        private final AppInfoView appInfoView;
        private final AppCommentContentView contentView;
        private final View userView;
        private final ImageView avatarView;
        private final ImageView titleView;
        private final TextView nameView;

        private GestureDetector gestureDetector;
        /**
         * The comment last bound here, which the gesture callbacks read instead of looking up a
         * position at tap time. If the bound item was null it stays null, and single and double
         * taps then do nothing.
         */
        private AppComment boundComment;

        public RecommendViewHolder(View itemView) {
            super(itemView);

            appInfoView = itemView.findViewById(R.id.v_app_info);
            contentView = itemView.findViewById(R.id.v_comment_content);
            userView = itemView.findViewById(R.id.v_user);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            titleView = itemView.findViewById(R.id.iv_title);
            nameView = itemView.findViewById(R.id.tv_name);

            appInfoView.setDownLoadWrapperClickListener(downloadListener);
            appInfoView.setOnClickListener(this);

            contentView.setOnClickCallback(clickCallback);
            contentView.setTextLinkClickListener(new SpanTextView.OnTextLinkClickListener() {
                @Override
                public void onTextLinkClick(View linkView, String text, int type, String params) {
                    int adapterPosition = getAdapterPosition();
                    AppComment data = getItem(adapterPosition);
                    if (data != null) {
                        data.expand = !data.expand;
                        setExpanded(data.expand);
                    }
                }
            });

            userView.setOnClickListener(this);

            gestureDetector = new GestureDetector(itemView.getContext(), new GestureDetector.SimpleOnGestureListener() {

                // Returning true from onDown makes the touch listener consume ACTION_DOWN, so the
                // rest of the gesture keeps arriving and taps and double taps can be detected.
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {//点赞效果
                    // A double tap only ever likes: it calls onLikeOperate with 1 when likeStatus
                    // is not already 1, so a double tap on a liked comment does nothing.
                    if (clickCallback != null && boundComment != null && boundComment.likeStatus != 1) {
                        clickCallback.onLikeOperate(boundComment, 1);
                    }
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Fires only after the double-tap window has passed, so a double tap does not
                    // also open the comment.
                    if (clickCallback != null && boundComment != null) {
                        clickCallback.onCommentClick(boundComment);
                    }
                    return true;
                }
            });

            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches that no child consumes reach the detector here; the app info and
                    // user views have click listeners and handle their own taps.
                    return gestureDetector != null && gestureDetector.onTouchEvent(event);
                }
            });
        }

        @Override
        protected void bindData(int position) {
            // Reassigned on every bind, so gestures always act on the comment currently shown.
            boundComment = getItem(position);
            if (boundComment == null) {
                return;
            }
            boundComment.syncExposure();

            appInfoView.setData(boundComment.appInfo);
            setExpanded(boundComment.expand);
            contentView.setData(boundComment);
            AvatarManager.loadAvatar(avatarView, boundComment.header);
            nameView.setText(boundComment.nickname);

            //设置头图
            ImageLoader.with(itemView.getContext())
                    .load(boundComment.title)
                    .into(titleView);

            if (commentHelper != null) {
                commentHelper.exposeComment(itemView, boundComment, position);
            }
        }

        @Override
        public void onClick(View view) {
            Tracker.onClick(view);
            int adapterPosition = getAdapterPosition();
            AppComment data = getItem(adapterPosition);
            // A missing item, no callback, or a click judged too quick drops the tap.
            if (data == null || clickCallback == null || ClickGuard.isFastClick(view)) {
                return;
            }
            if (view == appInfoView) {
                clickCallback.onCommentClick(data);
            } else if (view == userView) {
                clickCallback.onCommentLongClick(data);
            }
        }

        private void setExpanded(boolean expanded) {
            if (expanded) {
                contentView.expandContent();
            } else {
                contentView.collapseContent();
            }
        }
    }
}
