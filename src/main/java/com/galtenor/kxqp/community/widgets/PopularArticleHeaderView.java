/*
 * Fills a post header row (community icon, author nickname, publish time and community name) from
 * an IArticleHeader passed to setData. Taps on the icon or the community name open that
 * community's detail screen. setData stores the header before checking it, and onClick reads the
 * stored value, so clicks act on the latest header given, even one whose views were not refreshed.
 * Each click is reported to Tracker first and then filtered by ClickGuard.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.listerner.ArticleDataSetter;
import com.galtenor.kxqp.community.model.entity.IArticleHeader;
import com.galtenor.kxqp.community.ui.CommunityDetailActivity;

/**
 * 爆文头部
 */
public class PopularArticleHeaderView extends FrameLayout implements View.OnClickListener, ArticleDataSetter {

    private ImageView iconView;
    private TextView nameView;
    private TextView timeView;
    private TextView communityView;
    private View operateView;

    /**
     * Last header passed to setData, kept for click handling; may be null or a deleted header.
     */
    private IArticleHeader header;

    public PopularArticleHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public PopularArticleHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopularArticleHeaderView(@NonNull Context context,
                                    @Nullable AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        final View root = LayoutInflater.from(getContext())
                .inflate(R.layout.view_popular_article_header, this, true);

        iconView = root.findViewById(R.id.iv_icon);
        nameView = root.findViewById(R.id.tv_name);
        timeView = root.findViewById(R.id.tv_publish_time);
        communityView = root.findViewById(R.id.tv_community);
        operateView = root.findViewById(R.id.v_operate);

        iconView.setOnClickListener(this);
        operateView.setOnClickListener(this);
        communityView.setOnClickListener(this);
    }

    @Override
    public <T extends IArticleHeader> void setData(T header) {
        // Stored before the null or deleted check, so a deleted header still backs later clicks
        // while the views keep what the previous header showed.
        this.header = header;
        if (header == null || header.isDeleted()) {
            return;
        }
        ImageLoader.with(getContext())
                .load(header.getCommunityIcon())
                .placeholder(R.drawable.default_icon_v1)
                .into(iconView);

        final String nickName = header.getNickname();
        // A null or empty nickname falls back to the localized unknown-user string.
        nameView.setText(TextUtils.isEmpty(nickName)
                ? getContext().getString(R.string.comment_unknown_user) : nickName);

        final String publishTime = header.getLastModifyTime();
        // Visibility follows emptiness and the text is set either way, so an empty time hides the
        // view instead of leaving a blank gap.
        timeView.setVisibility(TextUtils.isEmpty(publishTime)  ? GONE : VISIBLE);
        timeView.setText(publishTime);

        if (TextUtils.isEmpty(header.getCommunity())) {
            communityView.setVisibility(GONE);
        } else {
            communityView.setText(header.getCommunity());
            communityView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // With a null header, every tap stops after tracking, and ClickGuard is not consulted
        // because of short-circuit evaluation.
        if (header == null || ClickGuard.isFastDoubleClick(v)) {
            return;
        }
        if (v == iconView) {
            CommunityDetailActivity.start(v.getContext(), header.getCommunityId());
        } else if (v == communityView) {
            // The community name opens the same screen as the icon and also reports a user-zone
            // click with the header's rid.
            CommunityDetailActivity.start(v.getContext(), header.getCommunityId());
            TrackReporter.trackUserZoneClick(v, header.getRid());
        }
    }

}
