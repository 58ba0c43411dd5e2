/*
 * Decides whether each in-app guide should appear and builds it. Bubble guides are anchored to a
 * direction view inside a FrameLayout container through GuideBubbleBuilder, while a three-step
 * tour for publishing an app comment is chained with GuideChain. Showing is throttled through
 * GuideRecordStore keys, and several builders call markShown before building, so the showing is
 * counted even if the returned bubble is never attached. A null return means no guide this time,
 * and dismissGuide accepts that null. Skip clicks and step changes of the comment tour are
 * reported through CommunityTrackHelper.
 */
package com.galtenor.kxqp.community.helper;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.model.entity.AuthorInfo;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.guide.record.GuideRecordStore;
import com.galtenor.kxqp.guide.bubble.BubbleInfo;
import com.galtenor.kxqp.guide.bubble.GuideBubble;
import com.galtenor.kxqp.guide.bubble.GuideBubbleBuilder;
import com.galtenor.kxqp.guide.highlight.GuideRoundedHighlight;
import com.galtenor.kxqp.guide.core.GuideChain;
import com.galtenor.kxqp.guide.core.GuideClickListener;
import com.galtenor.kxqp.guide.core.GuideController;
import com.galtenor.kxqp.guide.core.GuideStep;
import com.zero.support.core.AppContext;

public class GuideBubbleHelper {
    /**
     * Delegates to createGuideBubble with a fixed key, so it shares that method's signup check and
     * shouldShow record.
     */
    public static GuideBubble createAuthorCenterGuide(FrameLayout container, View direction) {
        return createGuideBubble(container, direction, "key_author_center_guide_comment_tab");
    }

    /**
     * Key key_explorer_guide with a limit of 5 is also used by consumeExplorerGuide and
     * markExplorerGuideSeen, so all three must change together.
     */
    public static GuideBubble createExplorerGuide(FrameLayout container, View direction) {
        final Context context = container.getContext();
        //控制游戏探索页入口的引导
        boolean shouldShow = GuideRecordStore.shouldShowWithinLimit(context, "key_explorer_guide", 5);
        if (shouldShow) {
            GuideRecordStore.markShown(context, "key_explorer_guide");
            // Aims the horizontal offset at the middle of the anchor. For example, paddingStart 8
            // and width 40 give 8 + 20 = 28.
            int originX = direction.getPaddingStart() + direction.getWidth() / 2;
            return new GuideBubbleBuilder(container, direction)
                    .setKey("key_explorer_guide")
                    .setInfo(new BubbleInfo(R.layout.guide_explorer_entrance)
                            .setOffsetY(DisplayUtils.dpToPx(2.0F))
                            .setOffsetX(originX))
                    .build();
        }
        return null;
    }

    // Returns false and records one showing while the explorer guide is still due, true otherwise
    public static boolean consumeExplorerGuide(Context context) {
        boolean shouldShow = GuideRecordStore.shouldShowWithinLimit(context, "key_explorer_guide", 5);
        if (shouldShow) {
            GuideRecordStore.markShown(context, "key_explorer_guide");
            return false;
        }
        return true;
    }

    /**
     * Falls back to the application context when given null, and returns silently if that is null
     * too. It sets the stored count to 5, the same limit the other explorer methods pass.
     */
    public static void markExplorerGuideSeen(Context context) {
        if (context == null) {
            context = AppContext.getApplication();
        }
        if (context == null) {
            return;
        }
        GuideRecordStore.setShownCount(context, "key_explorer_guide", 5);
    }

    /**
     * Skips the guide for an author whose hasSignup is set. When the author info value is null,
     * that check is passed and only the shouldShow record decides. The value is read once at call
     * time, so this method does not wait for it to load.
     */
    public static GuideBubble createGuideBubble(FrameLayout container, View direction, String key) {
        final Context context = container.getContext();
        AuthorInfo authorInfo = UserDataLoader.getInstance(context).getAuthorInfo().getValue();
        if (authorInfo != null) {
            if(authorInfo.hasSignup) return null;
        }
        if (GuideRecordStore.shouldShow(context, key)) {
            // Recorded as shown before the bubble is built, so a bubble that is built but never
            // attached still counts.
            GuideRecordStore.markShown(context, key);
            return new GuideBubbleBuilder(container, direction)
                    .setKey(key)
                    .setInfo(new BubbleInfo(R.layout.guide_author_center_entrance)
                            .setOffsetY(DensityUtil.dip2px(context, 13f))
                            .setOffsetX(direction.getPaddingStart()))
                    .build();
        }
        return null;
    }

    public static void dismissGuide(GuideBubble guide) {
        if (guide != null) {
            guide.dismiss();
        }
    }

    /**
     * Returns at once when the key's record says not to show. Otherwise the three step targets are
     * looked up in the activity, so this must run after the layout holding v_creator,
     * bvp_recommend and tv_guide_helper is set.
     */
    public static void showPublishCommentGuide(final FragmentActivity activity, final String appId) {
        if (!GuideRecordStore.shouldShow(activity, "key_publish_app_comment_guide")) {
            return;
        }
        GuideStep step1 = new GuideStep(activity)
                .setTarget(activity.findViewById(R.id.v_creator))
                .setLayout(R.layout.guide_app_comment_publish_one)
                .setClickListener(R.id.tv_skip, new GuideClickListener<GuideController>() {
                    @Override
                    public void onClick(View view, GuideController controller) {
                        // Skip on step 1 dismisses the whole chain and tracks step 1 with true.
                        // Step 2's skip does the same with step 2.
                        controller.dismiss();
                        CommunityTrackHelper.ClickTracker.trackGuideClick(activity, appId, 1, true);
                    }
                });
        GuideStep step2 = new GuideStep(activity)
                .setTargetWithHighlight(activity.findViewById(R.id.bvp_recommend), new GuideRoundedHighlight(DensityUtil.dip2px(activity, 8.0F)))
                .setLayout(R.layout.guide_app_comment_publish_two)
                .setClickListener(R.id.tv_skip, new GuideClickListener<GuideController>() {
                    @Override
                    public void onClick(View view, GuideController controller) {
                        controller.dismiss();
                        CommunityTrackHelper.ClickTracker.trackGuideClick(activity, appId, 2, true);
                    }
                });
        // The last step registers no skip listener; it is advanced through tv_next in addStep
        // below, like the others.
        GuideStep step3 = new GuideStep(activity)
                .setTarget(activity.findViewById(R.id.tv_guide_helper))
                .setLayout(R.layout.guide_app_comment_publish_three);
        // The chain key matches the key checked at the top. Each step change is tracked with
        // false, which separates it from the true sent on skips.
        new GuideChain("key_publish_app_comment_guide")
                .addStep(step1, R.id.tv_next)
                .addStep(step2, R.id.tv_next)
                .addStep(step3, R.id.tv_next)
                .setStepListener(new GuideChain.StepListener() {
                    @Override
                    public void onStepChanged(int step) {
                        CommunityTrackHelper.ClickTracker.trackGuideClick(activity, appId, step, false);
                    }
                })
                .start();
    }

    /**
     * Built on every call with no key and no record check, so callers control how often it
     * appears. The Y offset is negative, 40dp.
     */
    public static GuideBubble createSelectCommunityGuide(FrameLayout container, View direction) {
        final Context context = container.getContext();
        //选择社区的引导
        return new GuideBubbleBuilder(container, direction)
                .setInfo(new BubbleInfo(R.layout.guide_select_coommunity)
                        .setOffsetY(-DensityUtil.dip2px(context, 40.0F))
                        .setOffsetX(direction.getPaddingStart())
                        .setPosition(3))
                .build();
    }

    public static GuideBubble createCueMeGuide(FrameLayout container, View direction) {
        final Context context = container.getContext();
        //(@我)应用内引导
        if (GuideRecordStore.shouldShowWithinLimit(context, "key_cue_me_guide", 3)) {
            return new GuideBubbleBuilder(container, direction)
                    .setKey("key_cue_me_guide")
                    .setInfo(new BubbleInfo(R.layout.guide_cue_me)
                            .setOffsetY(-DensityUtil.dip2px(context, 6.0F))
                            .setOffsetX(direction.getPaddingStart())
                            .setPosition(4))
                    .build();
        }
        return null;
    }

    public static GuideBubble createGameCardPlanetGuide(FrameLayout container, View direction) {
        final Context context = container.getContext();
        //游戏卡片上的"星球"引导
        if (GuideRecordStore.shouldShowWithinLimit(context, "key_game_card_planet_guide_room", 1)) {
            GuideRecordStore.markShown(context, "key_game_card_planet_guide_room");
            return new GuideBubbleBuilder(container, direction) {
                        @Override
                        public void onBindView(View bubbleView) {
                            TextView tvTip = bubbleView.findViewById(R.id.tv_tip);
                            if (tvTip != null) {
                                tvTip.setText(CommunityHelper2.getFindingTeammatesTip());
                            }
                        }
                    }
                    .setKey("key_game_card_planet_guide_room")
                    .setInfo(new BubbleInfo(R.layout.guide_home_game_card_planet)
                            .setOffsetX(DensityUtil.dip2px(context, 6.0F))
                            .setPosition(1))
                    .build();
        }
        return null;
    }

    public static GuideBubble createReservedGuideA(FrameLayout container, View direction) {
        return null;
    }

    public static GuideBubble createReservedGuideB(FrameLayout container, View direction) {
        return null;
    }
}
