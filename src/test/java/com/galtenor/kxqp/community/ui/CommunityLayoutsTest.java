package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.galtenor.kxqp.community.adapter.PlanetClassifyAdapter;
import com.galtenor.kxqp.community.adapter.helper.LayoutIds;
import com.galtenor.kxqp.community.adapter.vh.ArticleCommentDetailViewHolder;
import com.galtenor.kxqp.community.adapter.vh.VoiceRoomFighterViewHolder;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommentInputHelper;
import com.galtenor.kxqp.community.helper.CommentInputHelper2;
import com.galtenor.kxqp.community.helper.CommunityDialogs;
import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.helper.PrizeDialogQueue;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.LotteryResult;
import com.galtenor.kxqp.community.model.entity.PlanetClassify;
import com.galtenor.kxqp.community.model.entity.PrizeInfo;
import com.galtenor.kxqp.community.model.entity.PrizeRecord;
import com.galtenor.kxqp.community.model.entity.User;
import com.galtenor.kxqp.community.model.entity.UserTag;
import com.galtenor.kxqp.community.model.entity.UserTagLibrary;
import com.galtenor.kxqp.community.vm.LotteryViewModel;
import com.galtenor.kxqp.community.vm.PrizesRecordViewModel;
import com.galtenor.kxqp.community.widgets.dialog.OneEditDialog;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.im.entity.VoiceRoomInfo;
import com.google.android.material.button.MaterialButton;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// Community layouts laid out on a 1080x1920 screen (360x640 dp at xxhdpi), each through the code that binds it.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class CommunityLayoutsTest {

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    // A layout pass of the whole window on a 1080x1920 screen.
    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void communityHomeGivesItsListTheScreenAndShowsItsRow() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityHomeActivity.class);
        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class, intent).setup().visible().get();
        Fragment tab = home.getSupportFragmentManager().findFragmentByTag("CommunityHomeFragment");
        ViewPager2 pager = tab.getView().findViewById(R.id.vp_content);
        RecyclerView rows = null;
        for (int i = 0; i < 80; i++) {
            idle(1);
            Fragment page = tab.getChildFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
            if (page != null && page.getView() != null) {
                layOut(home.getWindow().getDecorView());
                rows = page.getView().findViewById(R.id.rv_content);
                if (rows != null && rows.getChildCount() > 0) break;
            }
        }
        assertTrue("pager height " + pager.getHeight(), pager.getHeight() > 1000);
        assertTrue("rows " + rows.getAdapter().getItemCount() + " h=" + rows.getHeight() + " w=" + rows.getWidth()
                + " shown=" + rows.isShown(), rows.getChildCount() > 0);
        assertTrue(rows.getChildAt(0).getHeight() > 0);
    }

    @Test
    public void commentingOnAnArticleOpensTheInputPanel() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .putExtra("article_id", 42);
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().visible().get();
        idle(5);
        View inputRoot = detail.findViewById(R.id.v_input_root);
        assertEquals(View.GONE, inputRoot.getVisibility());
        // As ArticleDetailFragment.getCommentInputHelper builds it on its v_input_root.
        CommentInputHelper2 helper = new CommentInputHelper2(7, inputRoot, (reply, content, ats, tag, duration) -> { });
        helper.replyToArticle(new Article(), null);
        idle(2);
        assertEquals(View.VISIBLE, inputRoot.getVisibility());
        EditText input = inputRoot.findViewById(R.id.edt_comment);
        assertTrue(input.isShown() && input.getHeight() > 0);
        View submit = inputRoot.findViewById(R.id.btn_submit);
        assertTrue(!submit.isEnabled());
        input.setText("nice post");
        assertTrue(submit.isEnabled());
        // Tapping outside the panel closes it.
        inputRoot.findViewById(R.id.v_space).performClick();
        idle(2);
        assertEquals(View.GONE, inputRoot.getVisibility());
    }

    // An article draft longer than a reply may be (1000 characters) comes back whole after a reply in between.
    @Test
    public void longArticleDraftComesBackAfterAReply() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .putExtra("article_id", 42);
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().visible().get();
        idle(5);
        View inputRoot = detail.findViewById(R.id.v_input_root);
        CommentInputHelper2 helper = new CommentInputHelper2(7, inputRoot, (reply, content, ats, tag, duration) -> { });
        EditText input = inputRoot.findViewById(R.id.edt_comment);
        String draft = String.join("", Collections.nCopies(1500, "a"));
        helper.replyToArticle(new Article(), null);
        input.setText(draft);
        ClickGuard.isFastClick(null);  // its static last tap (v_space of another test) would make this tap a repeat
        inputRoot.findViewById(R.id.v_space).performClick();
        idle(2);
        assertEquals(View.GONE, inputRoot.getVisibility());
        ArticleComment comment = new ArticleComment();
        comment.id = 3;
        helper.replyToComment(comment, null);
        ClickGuard.isFastClick(null);
        inputRoot.findViewById(R.id.v_space).performClick();
        idle(2);
        helper.replyToArticle(new Article(), null);
        assertEquals(draft, input.getText().toString());
    }

    // A new identity for a user's posts leaves the user's other rows (another identity) in the list.
    @Test
    public void identityChangeKeepsTheUsersRowsOfAnotherIdentity() {
        Article other = new Article();
        other.id = 1;
        other.communityId = 5;
        User user = new User();
        user.id = 9;
        user.roleId = 1;
        other.setUser(user);
        Article changed = new Article();
        changed.id = 2;
        changed.communityId = 5;
        User sameUser = new User();
        sameUser.id = 9;
        sameUser.roleId = 2;
        changed.setUser(sameUser);
        MutableLiveData<List<Article>> list = new MutableLiveData<>(Arrays.asList(other, changed));
        ArticleStatus status = new ArticleStatus();
        status.rid = 9;
        status.communityId = 5;
        status.originIdentityId = 2;
        status.identityId = 3;
        CommunityStatusHub.applyIdentityToList(status, list);
        assertEquals(2, list.getValue().size());
        assertEquals(1, list.getValue().get(0).getIdentityId());
        assertEquals(3, list.getValue().get(1).getIdentityId());
    }

    // Built as ArticleCommentDetailActivity.getReplyInputHelper builds it (the screen gets there only for a user whose
    // real-name state, read with the hidden SpKeys.DECRYPT_KEY, is verified).
    @Test
    public void commentDetailReplyPanelOpensWithItsEmojiPad() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleCommentDetailActivity.class)
                .putExtra("comment_id", 5);
        ArticleCommentDetailActivity detail = Robolectric.buildActivity(ArticleCommentDetailActivity.class, intent).setup().visible().get();
        idle(3);
        View inputRoot = detail.findViewById(R.id.v_input_root);
        new CommentInputHelper(7, inputRoot, (reply, content, ats) -> { })
                .replyToComment(new ArticleComment(), detail.findViewById(R.id.v_toolbar));
        idle(2);
        assertTrue(inputRoot.findViewById(R.id.edt_comment).isShown());
        inputRoot.findViewById(R.id.v_add_face).performClick();
        assertTrue(inputRoot.findViewById(R.id.v_face_input).isShown());
    }

    @Test
    public void userTagsTabLaysOutItsTags() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        UserTagLibrary.Label label = new UserTagLibrary.Label();
        label.id = 1;
        label.title = "Games";
        label.list = new ArrayList<>();
        label.list.add(new UserTag(1, "Racing"));
        label.list.add(new UserTag(2, "Puzzle"));
        host.getSupportFragmentManager().beginTransaction()
                .add(container.getId(), UserTagsFragment.newInstance(label)).commitNow();
        idle(5);
        layOut(host.getWindow().getDecorView());
        RecyclerView tags = host.findViewById(R.id.rv_content);
        assertEquals("items " + tags.getAdapter().getItemCount() + " h=" + tags.getHeight(), 2, tags.getChildCount());
        assertTrue(tags.getHeight() > 1000);
    }

    // A planet's recommend page (as PlanetClassifyPagerAdapter makes it) under its plate chips.
    @Test
    public void planetRecommendPageLeavesItsPostListTheRoomUnderThePlateChips() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                PlanetClassifyFragment.newInstance(7, PlanetClassify.newRecommend())).commitNow();
        CommunityStatusHub.getInstance().setPlateList(new ArrayList<>());  // as PlatesManagerViewModel hands them on
        idle(5);
        layOut(host.getWindow().getDecorView());
        RecyclerView chips = host.findViewById(R.id.rv_classify_child);
        assertTrue(chips.getChildCount() > 0);
        assertTrue("posts h=" + host.findViewById(R.id.rv_content).getHeight(), host.findViewById(R.id.rv_content).getHeight() > 1000);
    }

    @Test
    public void voiceRoomRowShowsTheRoom() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewGroup parent = new FrameLayout(host);
        View row = LayoutInflater.from(host).inflate(LayoutIds.ItemLayouts.voiceRoomFighterLayout, parent, false);
        VoiceRoomFighterViewHolder holder = new VoiceRoomFighterViewHolder(row);
        VoiceRoomInfo room = new VoiceRoomInfo();
        room.name = "Night raid";
        room.onlineCount = "3";
        holder.bind(0, room);
        assertEquals("Night raid", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("3/8", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void planetSearchForTopPlanetsHostsItsListInTheScreen() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        // As PlanetDetailFragment opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPlanetsForTopActivity.class)
                .putExtra("top_ids", "1,2");
        SearchPlanetsForTopActivity search = Robolectric.buildActivity(SearchPlanetsForTopActivity.class, intent).setup().visible().get();
        idle(3);
        layOut(search.getWindow().getDecorView());
        View container = search.findViewById(R.id.fl_container);
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof PlanetsForTopFragment);
        assertTrue("container height " + container.getHeight(), container.getHeight() > 1000);
    }

    // The publish page's category chips, in the sideways list PublishArticleActivity.initAdapters gives them.
    @Test
    public void categoryChipsSitSideBySide() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        RecyclerView chips = new RecyclerView(host);
        chips.setLayoutManager(new LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false));
        PlanetClassifyAdapter adapter = new PlanetClassifyAdapter();
        chips.setAdapter(adapter);
        host.setContentView(chips);
        adapter.submitList(Arrays.asList(new PlanetClassify(1, "Guides"), new PlanetClassify(2, "News"),
                new PlanetClassify(3, "Teams")));
        idle(2);
        layOut(host.getWindow().getDecorView());
        assertEquals(3, chips.getChildCount());
        for (int i = 1; i < 3; i++) {
            View before = chips.getChildAt(i - 1);
            View chip = chips.getChildAt(i);
            assertTrue("chip " + i + " at " + chip.getLeft() + ", previous ends " + before.getRight(),
                    chip.getLeft() >= before.getRight() && chip.getRight() <= 1080 && chip.getTop() == before.getTop());
        }
        assertEquals("News", ((TextView) chips.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
    }

    // A dialog's action lies on a panel with a ground, has its own shape and shows its whole word.
    private static void assertButtonOnPanel(View root, int id, String word) {
        layOut(root);
        TextView button = root.findViewById(id);
        assertTrue(((View) button.getParent()).getBackground() != null && button.getBackground() != null);
        assertEquals(word, button.getText().toString());
        assertTrue(button.isShown() && button.getHeight() - button.getCompoundPaddingTop()
                - button.getCompoundPaddingBottom() >= button.getLineHeight());
    }

    // As a moderator's delete of an article opens it: the title, intro, field and buttons lie on v_content, the panel
    // the dialog keeps above the keyboard.
    @Test
    public void oneEditDialogHoldsItsWordsAndButtonsInItsPanel() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        CommunityDialogs.showModeratorDeleteArticleDialog(host, new OneEditDialog.EditListener());
        idle(2);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        layOut(root);
        View panel = root.findViewById(R.id.v_content);
        for (int id : new int[]{R.id.tv_title, R.id.tv_intro, R.id.et_input, R.id.btn_left, R.id.btn_right}) {
            View view = root.findViewById(id);
            View parent = view;
            while (parent != panel && parent.getParent() instanceof View) parent = (View) parent.getParent();
            assertTrue(root.getResources().getResourceEntryName(id), parent == panel && view.isShown() && view.getHeight() > 0);
        }
        assertTrue(((TextView) root.findViewById(R.id.btn_right)).getText().length() > 0);
    }

    // Community settings' "Edit rules": the Material theme leaves the grey Cancel its layout's ground, untinted.
    @Test
    public void editRulesDialogKeepsItsCancelGround() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunitySettingActivity.class)
                .putExtra("key_community_id", 7);
        CommunitySettingActivity settings = Robolectric.buildActivity(CommunitySettingActivity.class, intent).setup().visible().get();
        settings.findViewById(R.id.v_rules).performClick();
        idle(2);
        Button cancel = ShadowDialog.getLatestDialog().findViewById(R.id.btn_left);
        assertTrue(cancel instanceof MaterialButton);
        assertNull(cancel.getBackgroundTintList());
    }

    // The lottery's Prizes dialog after a draw of two prizes, as LotteryActivity hands the draw to PrizeDialogQueue.
    @Test
    public void lotteryPrizesDialogShowsTwoPrizesSideBySide() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        LotteryResult draw = new LotteryResult();
        draw.excellent = new ArrayList<>();
        for (String name : new String[]{"Gold coin", "Avatar frame"}) {
            PrizeInfo prize = new PrizeInfo();
            prize.name = name;
            draw.excellent.add(prize);
        }
        new PrizeDialogQueue(host, draw).start();
        idle(2);
        RecyclerView prizes = ShadowDialog.getLatestDialog().findViewById(R.id.rv_prizes);
        assertEquals(2, prizes.getChildCount());
        View first = prizes.getChildAt(0);
        View second = prizes.getChildAt(1);
        assertTrue("second at " + second.getLeft() + ", first ends " + first.getRight() + ", list " + prizes.getWidth(),
                second.getLeft() >= first.getRight() && second.getRight() <= prizes.getWidth() && second.getTop() == first.getTop());
    }

    // Community settings → Identities → Create identity: its switch draws a thumb and track, wider than its bare word,
    // and turns off and on.
    @Test
    public void createIdentityDialogSwitchDrawsAndToggles() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdentityGroupManagerActivity.class)
                .putExtra("key_community_id", 7);
        Robolectric.buildActivity(IdentityGroupManagerActivity.class, intent).setup().visible().get()
                .findViewById(R.id.v_add).performClick();
        idle(2);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        layOut(root);
        Switch toggle = root.findViewById(R.id.v_switch);
        assertTrue(toggle.getThumbDrawable() != null && toggle.getTrackDrawable() != null);
        assertTrue(toggle.getWidth() > toggle.getPaint().measureText(toggle.getTextOn().toString()));
        toggle.performClick();
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertTrue(toggle.isChecked());
    }

    // No coupons left: "Draw once" (LotteryViewModel.drawLottery(1) for a verified user) opens the coupon dialog; its
    // Publish closes it and opens the main screen.
    @Test
    public void lotteryCouponDialogPublishIsAButtonOnItsPanel() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        LotteryActivity page = Robolectric.buildActivity(LotteryActivity.class).setup().visible().get();
        ViewModelProviders.of(page).get(LotteryViewModel.class).drawLottery(1);
        idle(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertButtonOnPanel(dialog.getWindow().getDecorView(), R.id.btn_to_publish, page.getString(R.string.publish));
        dialog.findViewById(R.id.btn_to_publish).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    // The lottery page's "Activity description" opens the rules; "Got it" closes them.
    @Test
    public void lotteryRulesDialogGotItIsAButtonOnItsPanel() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        LotteryActivity page = Robolectric.buildActivity(LotteryActivity.class).setup().visible().get();
        page.findViewById(R.id.tv_activity_description).performClick();
        idle(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertButtonOnPanel(dialog.getWindow().getDecorView(), R.id.btn_i_know, page.getString(R.string.i_know));
        dialog.findViewById(R.id.btn_i_know).performClick();
        assertFalse(dialog.isShowing());
    }

    // Award record, a prize with no contact yet, its Add: the contact form's Submit checks the phone number first.
    @Test
    @SuppressWarnings("unchecked")
    public void prizeContactFormSubmitIsAButtonOnItsPanel() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        LotteryActivity page = Robolectric.buildActivity(LotteryActivity.class).setup().visible().get();
        page.findViewById(R.id.tv_award_record).performClick();
        idle(2);
        Dialog records = ShadowDialog.getLatestDialog();
        Fragment recordPage = page.getSupportFragmentManager().findFragmentByTag("PrizeWinningRecordActivity");
        PrizeRecord prize = new PrizeRecord();
        prize.userInformation = PrizeRecord.STATE_ADD_CONTACT;
        // The records a logged-in user's list would load.
        ((MutableLiveData<List<PrizeRecord>>) ViewModelProviders.of(recordPage).get(PrizesRecordViewModel.class)
                .getRecords()).setValue(Collections.singletonList(prize));
        idle(2);
        ((RecyclerView) records.findViewById(R.id.rv_prizes)).getChildAt(0).findViewById(R.id.tv_operate).performClick();
        idle(2);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertButtonOnPanel(root, R.id.btn_submit, page.getString(R.string.submit));
        root.findViewById(R.id.btn_submit).performClick();
        assertEquals(page.getString(R.string.input_telephone_tip), ShadowToast.getTextOfLatestToast());
    }

    // The comment detail page's comment row (ArticleCommentDetailViewHolder): its reply button reads "Reply", and the
    // header's follow button, which the code fills only for headers with a follow state, leaves no blank place.
    @Test
    public void commentDetailRowShowsItsReplyWordAndNoBlankFollowButton() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        FrameLayout parent = new FrameLayout(host);
        host.setContentView(parent);
        View row = LayoutInflater.from(host).inflate(LayoutIds.ItemLayouts.articleCommentDetailLayout, parent, false);
        parent.addView(row);
        ArticleComment comment = new ArticleComment();
        comment.id = 5;
        comment.content = "Nice post";
        new ArticleCommentDetailViewHolder(row).bind(0, comment);
        layOut(host.getWindow().getDecorView());
        TextView reply = row.findViewById(R.id.tv_reply);
        assertEquals(host.getString(R.string.reply), reply.getText().toString());
        assertTrue(reply.isShown() && reply.getHeight() > 0);
        TextView follow = row.findViewById(R.id.tv_follow_state);
        assertTrue(!follow.isShown() || follow.getText().length() > 0);
    }
}
