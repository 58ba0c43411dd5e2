/*
 * Hosts community popups in a separate activity so they can be raised from any Context. Static
 * starters pack a page type and a Parcelable payload into an Intent under "key_type" and
 * "key_data". onCreate reads these back and shows the matching dialog fragment. A missing or
 * invalid payload, or an unknown type, finishes the activity at once. AppCommentPrizesDialog, and
 * CommunityCelebrationDialog when it has no dismiss listener, hand this activity to
 * ActivityUtils.finishActivity when they close.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.model.entity.CreateCommentResult;
import com.galtenor.kxqp.community.model.entity.PrizeInfo;
import com.galtenor.kxqp.community.model.entity.PrizeInfoResult;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.helper.PackageChecker;

import java.util.ArrayList;

/**
 * desc : 弹窗页面
 */
public class DialogActivity extends BaseActivity {

    /**
     * Does nothing, so clicks reaching the base class's single-click hook are ignored.
     */
    @Override
    public void singleClick(View view) {

    }

    /**
     * Values written to "key_type" and switched on in onCreate. An absent extra reads as -1, which
     * matches no case and finishes the activity.
     */
    public @interface TYPE_PAGE {
        int TYPE_INVITATION_COMMENT = 0;
        int TYPE_FIRST_REVIEW = 1;
        int TYPE_SHARE_COMMENT = 2;
        int TYPE_INVITATION_COMMUNITY = 3;
        int TYPE_COMMUNITY_CELEBRATION = 4;
    }

    /**
     * Does nothing while isFunPlayRuntime() is true; startInvitationCommunity has the same guard,
     * and the other starters have none.
     */
    public static <T extends Parcelable> void startInvitationComment(Context context, T data) {
        if (!PackageChecker.Companion.getInstance().isFunPlayRuntime()) {
            DialogActivity.startDialog(context, TYPE_PAGE.TYPE_INVITATION_COMMENT, data);
        }
    }

    public static <T extends Parcelable> void startAppCommentPrizes(Context context, T data) {
        DialogActivity.startDialog(context, TYPE_PAGE.TYPE_FIRST_REVIEW, data);
    }

    public static <T extends Parcelable> void startAppComment(Context context, T data) {
        DialogActivity.startDialog(context, TYPE_PAGE.TYPE_SHARE_COMMENT, data);
    }

    public static <T extends Parcelable> void startInvitationCommunity(Context context,
                                                                       ArrayList<T> data) {
        if (!PackageChecker.Companion.getInstance().isFunPlayRuntime()) {
            DialogActivity.startDialogWithList(context,
                    TYPE_PAGE.TYPE_INVITATION_COMMUNITY, data);
        }
    }

    /**
     * The payload's class must match what onCreate reads for the type, for example a
     * CreateCommentResult for TYPE_FIRST_REVIEW; otherwise the assignment there fails with a
     * ClassCastException.
     */
    public static <T extends Parcelable> void startDialog(Context context, @TYPE_PAGE int type,
                                                          T data) {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("key_type", type);
        intent.putExtra("key_data", data);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so
        // that flag is added only then. With SINGLE_TOP, a start while a DialogActivity is already
        // on top reaches onNewIntent instead of creating a second instance.
        if (context instanceof Activity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.startActivity(intent);
    }

    /**
     * Same as startDialog but stores a list; of the page types, only TYPE_INVITATION_COMMUNITY and
     * TYPE_COMMUNITY_CELEBRATION read their payload as a list.
     */
    public static <T extends Parcelable> void startDialogWithList(Context context,
                                                                  @TYPE_PAGE int type,
                                                                  ArrayList<T> data) {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("key_type", type);
        intent.putParcelableArrayListExtra("key_data", data);
        if (context instanceof Activity) {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        int type = intent.getIntExtra("key_type", -1);
        switch (type) {
            case TYPE_PAGE.TYPE_INVITATION_COMMENT: {
                PrizeInfoResult data = intent.getParcelableExtra("key_data");
                if (data == null || data.appInfo == null) {
                    finish();
                    return;
                }
                InvitationCommentDialog.newInstance(data).showIn(getSupportFragmentManager());
                break;
            }
            case TYPE_PAGE.TYPE_FIRST_REVIEW: {
                CreateCommentResult data = intent.getParcelableExtra("key_data");
                // A prize id of zero or less counts as no prize, since AppCommentPrizesDialog
                // needs getPrize to show its content.
                if (data == null || data.getPrize == null || data.getPrize.id <= 0) {
                    finish();
                    return;
                }
                AppCommentPrizesDialog.newInstance(data).showDialog(getSupportFragmentManager());
                // Tracked right after the show is requested, with the package name and the sign-up
                // flag.
                CommunityTrackHelper.DialogTracker.trackFirstReviewDialog(this, data.pkgName,
                        data.hasSignUp);
                break;
            }
            case TYPE_PAGE.TYPE_SHARE_COMMENT: {
                AppComment data = intent.getParcelableExtra("key_data");
                // A comment id of zero or less is rejected the same way as a missing comment.
                if (data == null || data.id <= 0) {
                    finish();
                    return;
                }
                ShareCommentDialog.show(this, ShareCommentDialog.fillUserInfo(this, data), data.appInfo, true);
                break;
            }
            case TYPE_PAGE.TYPE_INVITATION_COMMUNITY: {
                ArrayList datas =
                        intent.getParcelableArrayListExtra("key_data");
                if (datas == null || datas.isEmpty()) {
                    finish();
                    return;
                }

                InvitationCommunityDialog.newInstance(datas)
                        .showIn(getSupportFragmentManager());
                break;
            }
            case TYPE_PAGE.TYPE_COMMUNITY_CELEBRATION: {
                ArrayList<PrizeInfo> datas =
                        intent.getParcelableArrayListExtra("key_data");
                // Empty lists finish the activity, so the celebration dialog always receives at
                // least one prize.
                if (datas == null || datas.isEmpty()) {
                    finish();
                    return;
                }

                CommunityCelebrationDialog.newInstance(datas)
                        .showDialog(getSupportFragmentManager());
                break;
            }
            default:
                finish();
                break;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Under SINGLE_TOP a repeat start lands here; the new intent is only logged, and no dialog
        // is shown for it.
        Log.e("DialogActivity", "onNewIntent: " + intent);
    }
}
