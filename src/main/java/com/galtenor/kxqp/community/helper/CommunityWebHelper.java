/*
 * Opens community web pages inside WebNoVideoActivity. Each public method builds a fixed URL and
 * passes it to openUrl, which sends it as the "url" intent extra. Some URLs end with the value
 * from getUserId, and that value is empty when no user is logged in. The recruit and moderator
 * pages first pass through UserPreferenceHelper.ensureLoggedIn and open only when it returns true.
 */
package com.galtenor.kxqp.community.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.ui.medal.ContextUtils;
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

public class CommunityWebHelper {
    public static void openCreatorCenter(Context context) {
        // When nobody is logged in, getUserId returns an empty string, so the URL ends at the
        // trailing slash with no id.
        openUrl(context, "https://m.app.example/opActivity/creatorCenter/" + getUserId(context));
    }

    public static void openCommunityConvention(Context context) {
        openUrl(context, "https://m.app.example/opActivity/communityConvention/");
    }

    public static void openGradeDescription(Context context) {
        openUrl(context, "https://m.app.example/opActivity/gradeDescription/");
    }

    public static void openGradeRule(Context context) {
        openUrl(context, "https://m.app.example/opActivity/gradeRule/");
    }

    public static void openNamedTitle(Context context) {
        openUrl(context, "https://m.app.example/opActivity/namedTitle/");
    }

    public static void openRecruitCreator(Context context) {
        // The page opens only if ensureLoggedIn returns true; on false the method does nothing
        // else.
        if (UserPreferenceHelper.ensureLoggedIn(context)) {
            openUrl(context, "https://h5.app.example/html/op-activity/recruit-creator/");
        }
    }

    public static void openModeratorApply(Context context) {
        if (UserPreferenceHelper.ensureLoggedIn(context)) {
            openUrl(context, "https://m.app.example/opActivity/moderatorApply/");
        }
    }

    public static void openWonderfulCommentCenter(Context context) {
        openUrl(context, "https://m.app.example/opActivity/wonderfulComment/creatorCenter/" + getUserId(context));
    }

    public static void openPalaceHall(Context context) {
        openUrl(context, "https://m.app.example/opActivity/palaceHall/");
    }

    public static void openMissionCenter(Context context) {
        openUrl(context, "https://m.app.example/opActivity/missionCenter/");
    }

    public static void openIdentifyGod(Context context, String rid, int gameId) {
        // A gameId of 0 leaves out the game_id parameter. The rid is appended as given, so a null
        // rid becomes the text "null".
        if (gameId == 0) {
            openUrl(context, "https://h5.app.example/html/op-activity/identify-god?rid=" + rid);
        } else {
            openUrl(context, "https://h5.app.example/html/op-activity/identify-god?rid=" + rid + "&game_id=" + gameId);
        }
    }

    public static void openDualChannelIntro(Context context) {
        openUrl(context, "https://h5.app.example/html/op-activity/dualchannel-introduction/");
        // The tracker runs even when openUrl returned early because of a null context.
        CommunityTrackHelper.PageOpenTracker.trackDualChannelIntro();
    }

    public static void openUrl(Context context, String url){
        // A null context or an empty URL is ignored and no activity is started.
        if(context == null || TextUtils.isEmpty(url)){
            return;
        }
        Context temp = ContextUtils.toActivityOrContext(context);
        Intent intent = new Intent(temp, WebNoVideoActivity.class);
        intent.putExtra("url", url);
        // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
        // not an Activity, so the flag is added only in that case.
        if(!(temp instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        temp.startActivity(intent);
    }

    public static String getUserId(Context context) {
        String id = "";
        // Returns an empty string for a null context or a logged-out user, and does not query
        // UserInfoHelper in that case.
        if (context == null || !UserPreferenceHelper.isLoggedIn()) {
            return id;
        }
        id = UserInfoHelper.getInstance().getUserId(context);
        return id;
    }
}
