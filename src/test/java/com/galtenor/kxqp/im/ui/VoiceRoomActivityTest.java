package com.galtenor.kxqp.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.im.entity.FighterResult;
import com.galtenor.kxqp.im.vm.VoiceRoomViewModel;
import com.galtenor.kxqp.im.widgets.dialog.CreateFighterOrderDialog;
import com.galtenor.kxqp.im.widgets.dialog.FighterFinishedDialog;
import com.galtenor.kxqp.im.widgets.dialog.FighterTipDialog;
import com.galtenor.kxqp.im.widgets.dialog.FinalFighterDialog;
import com.galtenor.kxqp.im.widgets.dialog.SeatOperateDialog;
import com.galtenor.kxqp.im.widgets.dialog.VoiceRoomEditDialog;
import com.galtenor.kxqp.im.widgets.dialog.VoiceRoomTeamEditDialog;
import com.mibelor.ggspace.main.R;
import com.mibelor.tuivoiceroom.model.VoiceRoomDef;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

// The voice room as the floating entrance opens it (VoiceRoomActivity.start), the room's data from the community
// server, laid out on a 1080x1920 screen. IM doesn't log in here (README), so the room's model is fed by hand.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class VoiceRoomActivityTest {
    @Rule
    public final LocalServer server = new LocalServer();

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    private VoiceRoomActivity open() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // IM and start-up work, not here
        server.serveCommunityHost();
        server.answer("/apiservice/voiceroom/detail", "{\"code\":1,\"data\":{\"id\":42,\"name\":\"Night raid\",\"number\":\"3\"}}");
        Application app = RuntimeEnvironment.getApplication();
        VoiceRoomActivity.start(app, 42, null);
        VoiceRoomActivity room = Robolectric.buildActivity(VoiceRoomActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        TextView name = room.findViewById(R.id.tv_room_name);
        for (int i = 0; i < 100 && !"Night raid".contentEquals(name.getText()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return room;
    }

    // Asserts the ink reaches 3:1 on the ground drawn under the view: the first opaque colour behind it, up to its window's.
    private static void assertReads(String what, int ink, View view) {
        View at = view;
        while (!(at.getBackground() instanceof ColorDrawable) || Color.alpha(((ColorDrawable) at.getBackground()).getColor()) < 255) {
            at = (View) at.getParent();
        }
        int ground = ((ColorDrawable) at.getBackground()).getColor();
        double ratio = ColorUtils.calculateContrast(ColorUtils.compositeColors(ink, ground), ground);
        assertTrue(what + String.format(" %08X on %08X: %.2f", ink, ground, ratio), ratio >= 3);
    }

    @Test
    public void theMessageListTakesTheRoomBetweenTheHeaderAndAudiencesAndTheBottomBar() throws Exception {
        VoiceRoomActivity room = open();
        TextView name = room.findViewById(R.id.tv_room_name);
        View screen = room.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);

        TextView audiences = room.findViewById(R.id.tv_audiences_count);
        View messages = room.findViewById(R.id.rv_message);
        View input = room.findViewById(R.id.v_input);
        assertEquals("Night raid", name.getText().toString());
        assertEquals("3", audiences.getText().toString());
        assertTrue("header " + top(name) + ", audiences " + top(audiences), top(name) + name.getHeight() <= top(audiences));
        assertTrue("audiences end " + (top(audiences) + audiences.getHeight()) + ", messages " + top(messages),
                top(audiences) + audiences.getHeight() <= top(messages));
        View seats = room.findViewById(R.id.v_seats_group);
        assertTrue("seats " + top(seats) + "+" + seats.getHeight() + ", messages " + top(messages),
                seats.getHeight() > 0 && top(seats) + seats.getHeight() <= top(messages));
        assertTrue("message list height " + messages.getHeight(), messages.getHeight() > 1920 / 4);
        assertTrue("messages end " + (top(messages) + messages.getHeight()) + ", input " + top(input),
                top(messages) + messages.getHeight() <= top(input) && top(input) + input.getHeight() <= 1920);
    }

    @Test
    public void aMessageTypedIntoTheInputIsListed() throws Exception {
        VoiceRoomActivity room = open();
        room.findViewById(R.id.v_input).performClick();
        EditText edit = room.findViewById(R.id.edt_comment);
        assertEquals(View.VISIBLE, ((View) edit.getParent().getParent()).getVisibility());
        edit.setText("Ready in five");
        room.findViewById(R.id.btn_submit).performClick();
        ShadowLooper.idleMainLooper();

        RecyclerView messages = room.findViewById(R.id.rv_message);
        assertEquals(2, messages.getAdapter().getItemCount());  // the history row, then the message
        messages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        messages.layout(0, 0, 1080, 1000);
        TextView row = messages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_content);
        assertEquals("Ready in five", row.getText().toString());
    }

    @Test
    public void theAudienceRowAndTheSeatsShowWhatTheModelHolds() throws Exception {
        VoiceRoomActivity room = open();
        VoiceRoomViewModel model = new ViewModelProvider(room).get(VoiceRoomViewModel.class);
        VoiceRoomDef.VoiceRoomUser user = new VoiceRoomDef.VoiceRoomUser();
        user.userId = "7";
        model.addAudience(user);
        VoiceRoomDef.VoiceRoomSeatUser closed = new VoiceRoomDef.VoiceRoomSeatUser();
        closed.index = 3;
        closed.state = 2;
        closed.isMute = true;
        List<VoiceRoomDef.VoiceRoomSeatUser> seats = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            VoiceRoomDef.VoiceRoomSeatUser seat = i == 3 ? closed : new VoiceRoomDef.VoiceRoomSeatUser();
            seat.index = i;
            seats.add(seat);
        }
        room.onSeatListChange(seats);
        ShadowLooper.idleMainLooper();

        RecyclerView audiences = room.findViewById(R.id.rv_audiences);
        assertEquals(1, audiences.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, room.findViewById(R.id.sv_three).findViewById(R.id.iv_mute).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.sv_two).findViewById(R.id.iv_mute).getVisibility());
        audiences.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        audiences.layout(0, 0, 1080, 200);
        audiences.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SeatOperateDialog);
    }

    @Test
    public void theMenuEditAndFighterButtonsOpenTheirDialogs() throws Exception {
        server.answer("/apiservice/voiceroom/order/info", "{\"code\":1,\"data\":{\"orderId\":5,\"goodsName\":\"Raid run\","
                + "\"price\":0,\"status\":1,\"number\":4}}");
        VoiceRoomActivity room = open();
        TextView type = room.findViewById(R.id.tv_type_name);
        for (int i = 0; i < 100 && !"Raid run".contentEquals(type.getText()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, room.findViewById(R.id.v_fighter_info).getVisibility());
        assertEquals(room.getString(R.string.vr40_free), ((TextView) room.findViewById(R.id.tv_price)).getText().toString());

        room.findViewById(R.id.v_room_operate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SeatOperateDialog);
        // owner-only buttons (the user id is hidden here, so nobody owns the room): their taps still open their dialogs
        room.findViewById(R.id.tv_edit_requirements).performClick();
        room.findViewById(R.id.v_edit_team).performClick();
        room.findViewById(R.id.v_create_fighter).performClick();
        ShadowLooper.idleMainLooper();
        FragmentManager fragments = room.getSupportFragmentManager();
        assertTrue(fragments.findFragmentByTag("EditVoiceRoom") instanceof VoiceRoomEditDialog);
        TextView welcome = ((VoiceRoomEditDialog) fragments.findFragmentByTag("EditVoiceRoom")).getDialog().findViewById(R.id.tv_welcome);
        assertEquals(room.getString(R.string.voice_room_edit_welcome_hint), welcome.getHint().toString());
        assertTrue(fragments.findFragmentByTag("EditVoiceRoomTeam") instanceof VoiceRoomTeamEditDialog);
        assertTrue(fragments.findFragmentByTag("CreateFighterOrder") instanceof CreateFighterOrderDialog);
    }

    // The room is the dark ground its message colours are made for: a notice (#CCCCCC, its name #FFFF00), the price
    // line (#FFAD00) and the header's name read on it.
    @Test
    public void theRoomsWordsAndMessagesReadOnItsGround() throws Exception {
        server.answer("/apiservice/voiceroom/order/info", "{\"code\":1,\"data\":{\"orderId\":5,\"goodsName\":\"Raid run\","
                + "\"price\":12.5,\"status\":1,\"number\":4}}");
        VoiceRoomActivity room = open();
        TextView price = room.findViewById(R.id.tv_price);
        for (int i = 0; i < 100 && !"12.50 per player".contentEquals(price.getText()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        VoiceRoomDef.VoiceRoomUser user = new VoiceRoomDef.VoiceRoomUser();
        user.userId = "8";
        user.userName = "Bob";
        room.onRecvRoomCustomMsg("已准备", "已准备", user);
        ShadowLooper.idleMainLooper();
        RecyclerView messages = room.findViewById(R.id.rv_message);
        messages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        messages.layout(0, 0, 1080, 1000);
        TextView notice = messages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_content);

        assertEquals("Bob 已准备", notice.getText().toString());
        assertReads("notice", notice.getCurrentTextColor(), notice);
        assertReads("name", ((Spanned) notice.getText()).getSpans(0, 3, ForegroundColorSpan.class)[0].getForegroundColor(), notice);
        assertReads("price", price.getCurrentTextColor(), price);
        TextView name = room.findViewById(R.id.tv_room_name);
        assertReads("room name", name.getCurrentTextColor(), name);
    }

    // The team edit and fight order dialogs lay white windows over the room: the team edit's submit and the order's
    // Create, disabled until a price and a head count are picked, read on them.
    @Test
    public void theTeamEditAndFightOrderDialogsWordsReadOnTheirWhiteWindows() throws Exception {
        server.answer("/apiservice/voiceroom/order/info", "{\"code\":1,\"data\":{\"orderId\":5,\"goodsName\":\"Raid run\","
                + "\"price\":0,\"status\":1,\"number\":4}}");
        VoiceRoomActivity room = open();
        for (int i = 0; i < 100 && room.findViewById(R.id.v_fighter_info).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        room.findViewById(R.id.v_edit_team).performClick();
        room.findViewById(R.id.v_create_fighter).performClick();
        ShadowLooper.idleMainLooper();
        FragmentManager fragments = room.getSupportFragmentManager();
        TextView submit = ((DialogFragment) fragments.findFragmentByTag("EditVoiceRoomTeam")).getDialog().findViewById(R.id.v_submit);
        TextView create = ((DialogFragment) fragments.findFragmentByTag("CreateFighterOrder")).getDialog().findViewById(R.id.v_create);

        assertReads("submit", submit.getCurrentTextColor(), submit);
        assertFalse(create.isEnabled());
        assertReads("create", create.getCurrentTextColor(), create);
    }

    // The fighter dialogs' windows are transparent over the room: each root is a light panel with its dark title on it.
    private static void assertPanelWithTitle(Dialog dialog, String title) {
        View root = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getBackground() instanceof ColorDrawable
                && Color.luminance(((ColorDrawable) root.getBackground()).getColor()) > 0.9f);
        TextView titleView = root.findViewById(R.id.tv_title);
        assertEquals(title, titleView.getText().toString());
        assertTrue(Color.luminance(titleView.getCurrentTextColor()) < 0.3f);
    }

    // The owner (the hidden user id matches the order's missing owner id) starts the fight, then settles it; the
    // finished dialog is opened as MainActivity opens it on a finished result.
    @Test
    public void theFighterDialogsArePanelsWithTheirWords() throws Exception {
        server.answer("/apiservice/voiceroom/order/info", "{\"code\":1,\"data\":{\"orderId\":5,\"goodsName\":\"Raid run\","
                + "\"status\":1,\"number\":4,\"readyNum\":1}}");
        server.answer("/apiservice/voiceroom/order/start", "{\"code\":1}");
        VoiceRoomActivity room = open();
        View operate = room.findViewById(R.id.iv_operate);
        for (int i = 0; i < 100 && !operate.isShown(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        operate.performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof FighterTipDialog);
        assertPanelWithTitle(tip, room.getString(R.string.start_fighter_tip_title));

        tip.findViewById(R.id.tv_confirm).performClick();
        for (int i = 0; i < 100 && server.last("/apiservice/voiceroom/order/start") == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        operate.performClick();
        ShadowLooper.idleMainLooper();
        FinalFighterDialog settle = (FinalFighterDialog) room.getSupportFragmentManager().findFragmentByTag("FinalFighterDialog");
        assertPanelWithTitle(settle.getDialog(), room.getString(R.string.final_fighter_title));

        FighterResult result = new FighterResult();
        result.setSuccess(true);
        new FighterFinishedDialog(room).setResult(result).setListener(b -> { }).show();
        assertPanelWithTitle(ShadowDialog.getLatestDialog(), room.getString(R.string.manito_fighter_finished_title));
    }

    @Test
    public void foldingShowsTheFloatingEntranceThatLeadsBackToTheRoom() throws Exception {
        VoiceRoomActivity room = open();
        room.findViewById(R.id.v_room_operate).performClick();
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.rv_operate);
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 1080, 1000);
        items.getChildAt(0).performClick();  // not the owner: fold, then exit
        assertTrue(room.isFinishing());

        ActivityController<VoiceRoomAudiencesActivity> next = Robolectric.buildActivity(VoiceRoomAudiencesActivity.class);
        next.setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View entrance = next.get().getWindow().getDecorView().findViewById(R.id.v_entrance);
        assertTrue(entrance.isShown());
        entrance.performClick();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoiceRoomActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(42, back.getIntExtra(VoiceRoomActivity.EXTRA_ROOM_ID, 0));
    }

    // IM doesn't log in here (README), so the room shows its login view; nobody has tapped mute yet, and the stored
    // state (VoiceRoomHelper3's default) is muted.
    @Test
    public void theLoginViewSaysWhatItDoesAndTheMuteFaceShowsTheStoredState() throws Exception {
        VoiceRoomActivity room = open();
        for (int i = 0; i < 40 && room.findViewById(R.id.v_go_login).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        View login = room.findViewById(R.id.v_go_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(room.getString(R.string.task_to_be_login),
                ((TextView) login.findViewById(R.id.floating_tv_login_op)).getText().toString());
        assertTrue(com.galtenor.kxqp.im.VoiceRoomHelper3.isRoomMute());
        assertTrue(room.findViewById(R.id.v_room_mute).isSelected());
    }

    // An audience (nobody owns the room here) tapping the empty host seat is told only the owner can use it.
    @Test
    public void tappingTheEmptyHostSeatShowsTheSeatMessage() throws Exception {
        VoiceRoomActivity room = open();
        List<VoiceRoomDef.VoiceRoomSeatUser> seats = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            VoiceRoomDef.VoiceRoomSeatUser seat = new VoiceRoomDef.VoiceRoomSeatUser();
            seat.index = i;
            seats.add(seat);
        }
        room.onSeatListChange(seats);
        ShadowLooper.idleMainLooper();
        room.findViewById(R.id.sv_host).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("只有房主才能使用该麦位哦~", ShadowToast.getTextOfLatestToast());
    }

    // The quick phrases' teal words read on their pale chips.
    @Test
    public void theQuickPhrasesReadOnTheirChips() throws Exception {
        server.answer("/apiservice/easyword/list", "{\"code\":1,\"data\":{\"list\":[{\"id\":1,\"name\":\"Ready when you are\"},"
                + "{\"id\":2,\"name\":\"Join my team\"}]}}");
        VoiceRoomActivity room = open();
        RecyclerView phrases = room.findViewById(R.id.rv_quick_phrase);
        for (int i = 0; i < 40 && phrases.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        phrases.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        phrases.layout(0, 0, 1080, phrases.getMeasuredHeight());
        TextView phrase = phrases.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_name);
        assertEquals("Join my team", phrase.getText().toString());
        int chip = ((GradientDrawable) phrase.getBackground()).getColor().getDefaultColor();
        double ratio = ColorUtils.calculateContrast(phrase.getCurrentTextColor(), chip);
        assertTrue(String.format("%08X on %08X: %.2f", phrase.getCurrentTextColor(), chip, ratio), ratio >= 3);
    }
}
