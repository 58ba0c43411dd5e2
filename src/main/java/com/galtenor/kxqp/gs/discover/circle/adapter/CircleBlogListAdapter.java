package com.galtenor.kxqp.gs.discover.circle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.gs.bean.CircleBlogBean;
import com.galtenor.kxqp.gs.discover.circle.CircleBlogDetailActivity;
import com.galtenor.kxqp.gs.discover.circle.util.TimeFormatter;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerUtil;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A game circle's blogs (author, time, text, first picture, comment and like counts); a tap opens
 * the blog's detail. A non-empty list ends with a foot row, which says "No more" after the last
 * page. Rows report their exposure and clicks as circle content while the page is exposed.
 */
public class CircleBlogListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_BLOG = 0;
    private static final int TYPE_FOOT = 1;

    private final Context context;
    private final List<CircleBlogBean> items = new ArrayList<>();
    private boolean noMore;
    private String packageName;
    private PageDes pageDes;
    private ViewTrackerRxBus trackerRxBus;
    private CompositeDisposable compositeDisposable;
    private boolean exposure;

    public CircleBlogListAdapter(Context context) {
        this.context = context;
    }

    /** The package of the game whose circle this is; the detail screen reports it. */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPageDes(PageDes pageDes) {
        this.pageDes = pageDes;
    }

    public void setViewTrackerRxBus(ViewTrackerRxBus rxBus) {
        this.trackerRxBus = rxBus;
    }

    public void setCompositeDisposable(CompositeDisposable disposable) {
        this.compositeDisposable = disposable;
    }

    public void setExposure(boolean exposure) {
        this.exposure = exposure;
    }

    public void submitList(List<CircleBlogBean> blogs) {
        items.clear();
        if (blogs != null) {
            items.addAll(blogs);
        }
        notifyDataSetChanged();
    }

    public void showNoMoreData() {
        if (!noMore) {
            noMore = true;
            notifyDataSetChanged();
        }
    }

    public void reset() {
        items.clear();
        noMore = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.isEmpty() ? 0 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_BLOG : TYPE_FOOT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOT) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_circle_comment_footer, parent, false)) { };
        }
        return new BlogHolder(inflater.inflate(R.layout.item_circle_blog, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BlogHolder) {
            ((BlogHolder) holder).bind(items.get(position));
        } else {
            holder.itemView.setVisibility(noMore ? View.VISIBLE : View.INVISIBLE);
        }
    }

    class BlogHolder extends RecyclerView.ViewHolder {
        final ImageView avatarView;
        final TextView nameView;
        final TextView timeView;
        final TextView contentView;
        final ImageView imageView;
        final TextView commentView;
        final TextView likeView;

        BlogHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.circle_blog_avatar_iv);
            nameView = itemView.findViewById(R.id.circle_blog_name_tv);
            timeView = itemView.findViewById(R.id.circle_blog_time_tv);
            contentView = itemView.findViewById(R.id.circle_blog_content_tv);
            imageView = itemView.findViewById(R.id.circle_blog_image_iv);
            commentView = itemView.findViewById(R.id.circle_blog_comment_tv);
            likeView = itemView.findViewById(R.id.circle_blog_like_tv);
        }

        void bind(final CircleBlogBean blog) {
            int uid = CircleCommentAdapter.currentUid(context);
            boolean own = uid != 0 && uid == blog.rid;
            CircleCommentAdapter.bindAvatar(context, avatarView, blog.headIcon, blog.headStu != 0 || own);
            nameView.setText(CircleCommentAdapter.shownName(blog.nickName, blog.nickStu, own));
            timeView.setText(TimeFormatter.format(context, blog.createTime, blog.dateFormat));
            contentView.setText(blog.content);
            contentView.setVisibility(TextUtils.isEmpty(blog.content) ? View.GONE : View.VISIBLE);
            if (blog.imgs != null && !blog.imgs.isEmpty()) {
                imageView.setVisibility(View.VISIBLE);
                Glide.with(context.getApplicationContext())
                        .load(blog.imgs.get(0))
                        .placeholder(R.drawable.default_banner_ic)
                        .error(R.drawable.default_banner_ic)
                        .into(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
            commentView.setText(blog.commentCount > 0 ? String.valueOf(blog.commentCount) : context.getString(R.string.ranking_comment));
            likeView.setText(blog.likeCount > 0 ? String.valueOf(blog.likeCount) : context.getString(R.string.comment_item_like));
            likeView.setTextColor(context.getResources().getColor(blog.isLike == 1 ? R.color.new_main_color : R.color.gray_999999));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    blog.exchangePageDes(pageDes);
                    CircleBlogDetailActivity.start(context, blog, packageName);
                }
            });
            if (trackerRxBus != null && compositeDisposable != null) {
                BiEventContent event = new BiEventContent();
                event.content_type = "动态";
                event.content_id = String.valueOf(blog.blogId);
                event.game_packagename = packageName;
                if (pageDes != null) {
                    event.current_page = pageDes.firstPage;
                    event.expose_banner_area = pageDes.secondArea;
                }
                ViewTrackerUtil.getInstance().bindData(itemView, event, true, exposure, trackerRxBus, compositeDisposable, 0, true);
            }
        }
    }
}
