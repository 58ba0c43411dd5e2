package com.galtenor.kxqp.gs.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// The profile editor as the VIP page header opens it. The stored profile is decrypted with SpKeys.DECRYPT_KEY,
// whose value the code hides, so only the logged-out screen can run here: it opens and its toolbar's back closes it.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class UserInfoEditActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void profileEditorOpensAndBackCloses() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.startActivity(new Intent(host, UserInfoEditActivity.class));
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        edit.findViewById(R.id.v_toolbar).findViewById(R.id.iv_back).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(edit.isFinishing());
    }

    // Log out asks its question before its two buttons.
    @Test
    public void logOutAsksWhetherToLeaveTheAccount() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.startActivity(new Intent(host, UserInfoEditActivity.class));
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.tv_login_out).performClick();
        ShadowLooper.idleMainLooper();
        ArrayList<View> question = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(question,
                edit.getString(R.string.msg_login_out_account), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, question.size());
    }

    // At phone size each row names what it edits, and the avatar frame lies centred over the avatar.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void rowsNameWhatTheyEditAndTheFrameSitsOnTheAvatar() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.startActivity(new Intent(host, UserInfoEditActivity.class));
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View window = edit.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        int[][] rows = {{R.id.rl_avatar_frame, R.string.currency_mall_avatar_frame}, {R.id.rl_medal_wall, R.string.medal_wall_title},
                {R.id.v_user_background, R.string.user_info_background}, {R.id.v_user_tags, R.string.user_info_tags}};
        for (int[] row : rows) {
            assertEquals(edit.getString(row[1]), ((TextView) edit.findViewById(row[0])).getText().toString());
        }
        int[][] labelled = {{R.id.rl_user_nickname, R.string.user_info_nickname}, {R.id.rl_user_sex, R.string.user_info_sex},
                {R.id.rl_user_birthday, R.string.user_info_birthday}, {R.id.reset_user_password, R.string.user_info_reset_password}};
        for (int[] row : labelled) {
            TextView label = (TextView) ((ViewGroup) edit.findViewById(row[0])).getChildAt(0);
            assertEquals(edit.getString(row[1]), label.getText().toString());
            assertTrue(label.getWidth() > 0);
        }
        View avatar = edit.findViewById(R.id.iv_icon);
        View frame = edit.findViewById(R.id.iv_avatar_frame);
        assertEquals(avatar.getLeft() + avatar.getWidth() / 2, frame.getLeft() + frame.getWidth() / 2);
        assertEquals(avatar.getTop() + avatar.getHeight() / 2, frame.getTop() + frame.getHeight() / 2);
        assertTrue(frame.getWidth() > avatar.getWidth());
    }

    // A saved profile whose nickname stayed the same (only sex, birthday or intro changed) leaves nickname edits open.
    @Test
    public void aSaveWithTheSameNicknameDoesNotBlockNicknameEdits() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.startActivity(new Intent(host, UserInfoEditActivity.class));
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        edit.onInfoSaved();  // what the presenter calls once the server took the save
        assertEquals(0L, SharedPrefsHelper.open(edit, "sp_config").getLong("sp_key_last_time_modify_nickname", 0L));
    }
}
