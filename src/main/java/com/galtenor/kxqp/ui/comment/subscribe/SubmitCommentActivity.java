/*
 * Screen where the user writes a new comment or edits an existing one, with a summary star rating,
 * four sub-ratings and text. The static starters put the icon URL, game id, an app type
 * (new-comment starter only) and an optional old comment into the Intent. initId reads them and
 * chooses mode 0 (new) or mode 1 (edit) by whether an old comment was passed. A text watcher keeps
 * the footer hint counting down to two length thresholds. On submit, the checks run in a fixed
 * order, then a CommentBean goes to the ReceiveContract presenter; the contract's View callbacks
 * show progress, report errors, or return the result to the caller and close.
 */
package com.galtenor.kxqp.ui.comment.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.kxqp.ui.detail.comment.Comment;
import com.mibelor.ggspace.main.R;

public class SubmitCommentActivity extends DeepBaseActivity implements SubmitCommentContract.View {

    private TextView titleView;
    private ImageView backView;
    private ViewSubmitComment commentView;
    private EditText contentEdit;
    private TextView footView;
    private Button submitButton;

    private String iconUrl;
    private long gameId;
    private int appType;
    private Comment comment;
    // 0: submit a new comment, 1: edit an existing comment
    private int mode = 0;
    /**
     * Built fresh on each submit that passes validation; onSubmitSuccess reads its content and
     * rating, so it must already be set when the success callback arrives.
     */
    private CommentBean commentBean;

    /**
     * Resource format strings that get a remaining-character count and are rendered with
     * Html.fromHtml in the footer.
     */
    private String choiceCommentHint;
    private String topCommentHint;
    @Override
    public BasePresenter initPresenter() {
        // Delegates to createPresenter so the presenter is a ReceiveContract; submitComment casts
        // mPresenter to that type, so both must change together.
        return createPresenter();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * from fragment add comment
     */
    public static void startFromFragment(Fragment fragment, int requestCode, RankingDetailInfo detailInfo){
        // Only this starter sets KEY_APP_TYPE, and it never sets KEY_OLD_COMMENT, so the screen
        // opens in mode 0.
        Intent intent = new Intent(fragment.getContext(), SubmitCommentActivity.class);
        intent.putExtra("KEY_ICON_URL", detailInfo.getIcon());
        intent.putExtra("KEY_GAME_ID", detailInfo.getRank_id());
        intent.putExtra("KEY_APP_TYPE", detailInfo.apkType);
        fragment.startActivityForResult(intent, requestCode);
    }
    public static void startEditFromActivity(Activity activity, int requestCode,
                                             RankingDetailInfo detailInfo, Comment comment) {
        // The edit starters omit KEY_APP_TYPE, so appType falls back to 0, but in edit mode the
        // sub-rating labels come from comment.appType through setComment instead.
        Intent intent = new Intent(activity, SubmitCommentActivity.class);
        intent.putExtra("KEY_ICON_URL", detailInfo.getIcon());
        intent.putExtra("KEY_GAME_ID", detailInfo.getRank_id());
        intent.putExtra("KEY_OLD_COMMENT", comment);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * from fragment edit comment 
     */
    public static void startEditFromFragment(Fragment fragment, int requestCode,
                                             RankingDetailInfo gameInfo, Comment comment) {
        Intent intent = new Intent(fragment.getContext(), SubmitCommentActivity.class);
        intent.putExtra("KEY_ICON_URL", gameInfo.getIcon());
        intent.putExtra("KEY_GAME_ID", gameInfo.getRank_id());
        intent.putExtra("KEY_OLD_COMMENT", comment);
        fragment.startActivityForResult(intent, requestCode);
    }
    
    /**
     * from activity edit comment raw data
     */
    public static void startEditFromActivityRaw(Activity activity, int requestCode, String iconUrl,
                                                long gameId, Comment comment) {
        // Same extras as the other edit starters, but the icon URL and game id are passed in
        // directly instead of read from a RankingDetailInfo.
        Intent intent = new Intent(activity, SubmitCommentActivity.class);
        intent.putExtra("KEY_ICON_URL", iconUrl);
        intent.putExtra("KEY_GAME_ID", gameId);
        intent.putExtra("KEY_OLD_COMMENT", comment);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initId() {
        choiceCommentHint = getString(R.string.comment_to_be_choice_comment);
        topCommentHint = getString(R.string.comment_to_be_top_comment);
        // Tags 0 and 2 set here are the values onClick(int) switches on: 0 closes the screen, 2
        // submits.
        backView = (ImageView) findIdAndSetTag("iv_back", 0);
        titleView = (TextView) findId("tv_title");

        commentView = (ViewSubmitComment) findId("vrc_comment");
        contentEdit = (EditText) findId("edt_content");
        footView = (TextView) findId("tv_foot");
        submitButton = (Button) findIdAndSetTag("btn_submit", 2);

        titleView.setText(getString(R.string.comment_title));
        backView.setOnClickListener(this);
        contentEdit.addTextChangedListener(textWatcher);
        submitButton.setOnClickListener(this);
        // Starts at 15 because the box is empty, which matches what afterTextChanged shows for
        // zero characters.
        footView.setText(Html.fromHtml(String.format(choiceCommentHint, 15)));
        //拿到对应的数据
        Intent intent = getIntent();
        if (intent != null) {
            iconUrl = intent.getStringExtra("KEY_ICON_URL");
            // A missing id becomes -1 and is sent as-is in CommentBean.gameId.
            gameId = intent.getLongExtra("KEY_GAME_ID", -1L);
            appType = intent.getIntExtra("KEY_APP_TYPE", 0);
            // The old comment travels as a Parcelable extra; its presence alone decides edit mode
            // just below.
            comment = (Comment) intent.getParcelableExtra("KEY_OLD_COMMENT");
            //设置数据
            commentView.setIcon(iconUrl);
            if (comment == null) {
                mode = 0;
            } else {
                mode = 1;
            }
        }
        // With no Intent, mode stays 0 and the branch below sets up a new comment with appType 0.
        if (mode == 1 && comment != null) {
            commentView.setComment(comment);

            contentEdit.setText(comment.content);
            // Puts the cursor after the preloaded text so typing continues at the end.
            contentEdit.setSelection(comment.content.length());

            titleView.setText(R.string.comment_edit_title);
            submitButton.setText(R.string.comment_edit_submit);
        }else if (mode == 0){
            // New comments take their label set from the launch app type; 0 selects the game
            // labels.
            commentView.setAppType(appType);
            titleView.setText(R.string.comment_title);
            submitButton.setText(R.string.comment_submit);
        }
    }

    @Override
    protected void initAfterPresenter() {

    }

    @Override
    public String getLayoutName() {
        return "activity_ranking_comment";
    }

    public ReceiveContract createPresenter() {
        return new ReceiveContract(mContext, this);
    }

    @Override
    public void showSubmitLoading() {
        showLoading(getString(R.string.comment_submitting));
    }

    @Override
    public void hideSubmitLoading() {
        hideLoading();
    }

    @Override
    public void onSubmitSuccess() {
        // The success toast wording depends on the mode; any other mode value shows no toast but
        // still returns a result.
        if (mode == 0){
            Toast.makeText(mContext, R.string.comment_submit_success, Toast.LENGTH_SHORT).show();
        }else if (mode == 1){
            Toast.makeText(mContext, R.string.comment_edit_success, Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent();
        // Hands the submitted text and summary star back through the "content" and "star" extras
        // with RESULT_OK for the caller's activity-result handling.
        intent.putExtra("content", commentBean.content);
        intent.putExtra("star", commentBean.ratingSummary);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSubmitError(String msg) {
        // An empty or null server message falls back to the mode-specific failure string;
        // otherwise the server text is shown as-is.
        if (TextUtils.isEmpty(msg)){
            if (mode == 0){
                Toast.makeText(mContext, R.string.comment_submit_failed, Toast.LENGTH_SHORT).show();
            }else if (mode == 1){
                Toast.makeText(mContext, R.string.comment_edit_failed, Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only afterTextChanged does work; it rewrites the footer hint after every edit.
     */
    final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String format;
            // For example, 10 characters show the choice hint with 5 left; 40 characters show the
            // top hint with 43 left; 83 or more clear the footer.
            if (s.length() < 15) {
                format = String.format(choiceCommentHint, 15 - s.length());
            }else if (s.length() < 83) {
                format = String.format(topCommentHint, 83 - s.length());
            } else {
                format = "";
            }
            footView.setText(Html.fromHtml(format));
        }
    };


    @Override
    public void onClick(int tag) {
        // Tag values come from the findIdAndSetTag calls in initId; other tags are ignored.
        switch (tag) {
            case 0:
                finish();
                break;
            case 2:
                submitComment();
                break;
            default:
                break;

        }
    }

    /**
     * Checks run in order: login, summary star, sub-rating consistency, then (edit only)
     * modification. The first failure shows a toast and returns before anything reaches the
     * presenter.
     */
    private void submitComment() {
        if (StringUtils.isEmpty(UserInfoHelper.getInstance().getUserId(mContext))){
            Toast.makeText(mContext, R.string.comment_not_login, Toast.LENGTH_SHORT).show();
            return;
        }
        //判断内容是否可提交
        if (commentView.getRatingSummary() <= 0){
            Toast.makeText(mContext, R.string.comment_no_star_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!areIndividualRatingsConsistent()){
            Toast.makeText(mContext, R.string.comment_individual_rating_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mode == 1 && !isCommentModified()) {
            Toast.makeText(mContext, R.string.comment_not_be_modified, Toast.LENGTH_SHORT).show();
            return;
        }
        // A new bean on each attempt, so a failed update leaves no stale data from an earlier
        // submit.
        commentBean = new CommentBean();
        commentBean.gameId = gameId;
        commentBean.ratingSummary = commentView.getRatingSummary();
        commentBean.ratingSub1 = commentView.getRatingSub1();
        commentBean.ratingSub2 = commentView.getRatingSub2();
        commentBean.ratingSub3 = commentView.getRatingSub3();
        commentBean.ratingSub4 = commentView.getRatingSub4();
        commentBean.content = contentEdit.getText().toString();
        // Sends only the device checkbox state; the brand text itself is not copied into the bean.
        commentBean.showDevice = commentView.isDeviceChecked();
        // Mode 0 creates a comment; mode 1 updates the old one, whose string commentId is parsed
        // to an int by NumberUtil.
        if (mode == 0) {
            ((ReceiveContract) mPresenter).submitComment(commentBean);
        } else if (mode == 1){
            ((ReceiveContract) mPresenter).updateComment(NumberUtil.parseInt(comment.commentId), commentBean);
        }
    }

    /**
     * Sub-ratings must be all set or all unset: 4,3,5,2 and 0,0,0,0 pass, but 3,0,0,0 fails.
     */
    private boolean areIndividualRatingsConsistent() {
        boolean sub1HasRating = commentView.getRatingSub1() > 0;
        boolean sub2HasRating = commentView.getRatingSub2() > 0;
        boolean sub3HasRating = commentView.getRatingSub3() > 0;
        boolean sub4HasRating = commentView.getRatingSub4() > 0;

        if (sub1HasRating && sub2HasRating && sub3HasRating && sub4HasRating) {
            return true;
        }
        return !sub1HasRating && !sub2HasRating && !sub3HasRating && !sub4HasRating;
    }

    /**
     * Compares each current rating with the old comment's string value parsed by
     * NumberUtil.parseInt, then the text, and returns true at the first difference.
     * TextUtils.equals treats two nulls as equal. Outside edit mode this always returns false.
     */
    private boolean isCommentModified(){
        if (mode == 1 && comment != null){
            if (commentView.getRatingSummary() != NumberUtil.parseInt(comment.grade)){
                return true;
            }
            if (commentView.getRatingSub1() != NumberUtil.parseInt(comment.sub1)){
                return true;
            }
            if (commentView.getRatingSub2() != NumberUtil.parseInt(comment.sub2)){
                return true;
            }
            if (commentView.getRatingSub3() != NumberUtil.parseInt(comment.sub3)){
                return true;
            }
            if (commentView.getRatingSub4() != NumberUtil.parseInt(comment.sub4)){
                return true;
            }
            if (!TextUtils.equals(comment.content, contentEdit.getText().toString())){
                return true;
            }
        }
        return false;
    }
}
