/*
 * Renders a user profile card message: avatar, gender icon, nickname, and optional sections for
 * games, intro, shared tags and tags, each hidden when its data is empty. The constructor sets up
 * two horizontal tag lists, each with its own UserTagAdapter and a transparent spacer, and
 * registers the holder as its own tracking params provider. layoutViews stores the message and
 * fills every section. onClick uses the stored message's sender to open that user's home page, and
 * trackParams reports the same stored message.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.ui.PersonalHomeActivity;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.tencent.qcloud.tuicore.component.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tuicore.floating.ResourcesHelper;
import com.tencent.qcloud.tuicore.util.ScreenUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.UserCardMessageBean;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.UserTagAdapter;

import java.util.List;

public class UserCardMessageHolder extends MessageBaseHolder implements View.OnClickListener, Trackable {
    public static final String TAG = UserCardMessageHolder.class.getSimpleName();
    private final ImageView ivAvatar;
    private final ImageView ivGender;
    private final TextView tvNickname;
    private final View vPersonalHomepage;
    private final View vGames;
    private final TextView tvGames;
    private final View vIntro;
    private final TextView tvIntro;
    private final View vSameTags;
    private final RecyclerView rvSameTags;
    private final View vTags;
    private final RecyclerView rvTags;
    /**
     * Feeds rvTags, while sameTagsAdapter feeds rvSameTags. Both are created once and reused
     * across binds, so each submitList is diffed against the list from the previous card shown in
     * this holder.
     */
    private final UserTagAdapter adapter;
    private final UserTagAdapter sameTagsAdapter;
    /**
     * Assigned before the type check in layoutViews, so it holds the last bound message even when
     * that message is not a user card.
     */
    private TUIMessageBean data;

    public UserCardMessageHolder(View itemView, boolean isFloating) {
        super(itemView, isFloating);
        ivAvatar = itemView.findViewById(R.id.iv_avatar);
        ivGender = itemView.findViewById(R.id.iv_gender);
        tvNickname = itemView.findViewById(R.id.tv_nickname);
        vPersonalHomepage = itemView.findViewById(R.id.v_personal_homepage);
        vGames = itemView.findViewById(R.id.v_games);
        tvGames = itemView.findViewById(R.id.tv_games);
        vIntro = itemView.findViewById(R.id.v_intro);
        tvIntro = itemView.findViewById(R.id.tv_intro);
        vSameTags = itemView.findViewById(R.id.v_same_tags);
        rvSameTags = itemView.findViewById(R.id.rv_same_tags);
        vTags = itemView.findViewById(R.id.v_tags);
        rvTags = itemView.findViewById(R.id.rv_tags);
        Context context = itemView.getContext();
        // All four section markers get the same dot drawable, loaded through ResourcesHelper.
        itemView.findViewById(R.id.v_game_dot).setBackground(ResourcesHelper.getDrawable(context, R.drawable.ic_blue_dot));
        itemView.findViewById(R.id.v_intro_dot).setBackground(ResourcesHelper.getDrawable(context, R.drawable.ic_blue_dot));
        itemView.findViewById(R.id.v_same_dot).setBackground(ResourcesHelper.getDrawable(context, R.drawable.ic_blue_dot));
        itemView.findViewById(R.id.v_tag_dot).setBackground(ResourcesHelper.getDrawable(context, R.drawable.ic_blue_dot));

        rvSameTags.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // Orientation 0 is DividerItemDecoration.HORIZONTAL, so the drawable's intrinsic width
        // becomes the gap between tags: 6dp in the floating window and 12dp otherwise.
        DividerItemDecoration decoration = new DividerItemDecoration(context, 0);
        // Transparent spacer between tags
        decoration.setDrawable(new ColorDrawable(Color.TRANSPARENT) {
            @Override
            public int getIntrinsicWidth() {
                return ScreenUtil.dip2px(isFloating ? 6 : 12);
            }
        });
        rvSameTags.addItemDecoration(decoration);
        sameTagsAdapter = new UserTagAdapter(isFloating);
        rvSameTags.setAdapter(sameTagsAdapter);

        rvTags.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // The same spacer as the shared-tags list, built separately for rvTags.
        DividerItemDecoration decoration1 = new DividerItemDecoration(context, 0);
        decoration1.setDrawable(new ColorDrawable(Color.TRANSPARENT) {
            @Override
            public int getIntrinsicWidth() {
                return ScreenUtil.dip2px(isFloating ? 6 : 12);
            }
        });
        rvTags.addItemDecoration(decoration1);
        adapter = new UserTagAdapter(isFloating);
        rvTags.setAdapter(adapter);

        // Only the home-page area is registered, and onClick ignores any other view.
        vPersonalHomepage.setOnClickListener(this);
        ViewTracker.setParamsProvider(itemView, this);
    }

    @Override
    public int getVariableLayout() {
        return isFloating ? R.layout.item_floating_user_card_msg : R.layout.item_user_card_msg;
    }

    @Override
    public void layoutViews(TUIMessageBean msg, int position) {
        data = msg;
        if (!(msg instanceof UserCardMessageBean)) {
            return;
        }
        UserCardMessageBean bean = (UserCardMessageBean) msg;
        Context context = itemView.getContext();
        // The base layoutViews runs only when the time should show. Otherwise the time label is
        // hidden directly so a recycled card drops its old timestamp.
        if (bean.showtime()) {
            super.layoutViews(msg, position);
        } else {
            chatTimeText.setVisibility(View.GONE);
        }

        GlideEngine.loadImage(ivAvatar, bean.getFaceUrl());

        // Gender 1 shows the man icon and 2 the woman icon. Any other value, such as 0, hides the
        // icon so that a recycled card does not keep the previous one.
        int gender = bean.getGender();
        if (gender == 1) {
            ivGender.setImageDrawable(ResourcesHelper.getDrawable(context, R.drawable.ic_gender_man));
            ivGender.setVisibility(View.VISIBLE);
        } else if (gender == 2) {
            ivGender.setImageDrawable(ResourcesHelper.getDrawable(context, R.drawable.ic_gender_woman));
            ivGender.setVisibility(View.VISIBLE);
        } else {
            ivGender.setVisibility(View.GONE);
        }
        tvNickname.setText(bean.getUserDisplayName());
        String games = bean.getGames();
        // TextUtils.isEmpty treats null and empty alike, and either hides the whole games block,
        // label and dot included.
        if (TextUtils.isEmpty(games)) {
            vGames.setVisibility(View.GONE);
        } else {
            tvGames.setText(games);
            vGames.setVisibility(View.VISIBLE);
        }
        String intro = bean.getIntro();
        if (TextUtils.isEmpty(intro)) {
            vIntro.setVisibility(View.GONE);
        } else {
            tvIntro.setText(intro);
            vIntro.setVisibility(View.VISIBLE);
        }
        List<String> sameTags = bean.getTheSameTags();
        // A null or empty list hides the section without submitting anything, so the adapter keeps
        // its earlier list until the next non-empty bind replaces it.
        if (sameTags == null || sameTags.isEmpty()) {
            vSameTags.setVisibility(View.GONE);
        } else {
            sameTagsAdapter.submitList(sameTags);
            vSameTags.setVisibility(View.VISIBLE);
        }

        List<String> tags = bean.getTags();
        if (tags == null || tags.isEmpty()) {
            vTags.setVisibility(View.GONE);
        } else {
            adapter.submitList(tags);
            vTags.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The floating window never opens the home page, and nothing happens before the first bind
        // sets data.
        if (isFloating || data == null) {
            return;
        }
        // The fast-click check comes after Tracker.onClick, so ignored repeat taps are still
        // logged.
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        if (v == vPersonalHomepage) {
            // The sender string is converted with NumberUtil.parseInt, and the home page is opened
            // with that number.
            PersonalHomeActivity.start(itemView.getContext(), NumberUtil.parseInt(data.getSender()));
            ViewTracker.trackClickByName(itemView, "用户卡片区域");
        }
    }

    @Override
    public void trackParams(@NonNull TrackParams trackParams) {
        // Fills parameters from data, which is null before the first bind and may be a non-card
        // message after one.
        TrackReporter.fillContentParams(trackParams, data);
    }
}
