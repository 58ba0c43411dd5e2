/*
 * Screen for reporting a comment or a reply. The two start methods pack the author's portrait,
 * name, text, id and a type code into intent extras. initId reads these back to fill the header
 * views and fills a tappable reason list with three default reasons. The presenter is created
 * through initPresenter, and after that initAfterPresenter asks it to load data. Submitting checks
 * that a reason is selected, then hands the id, type, reason text and extra text to the presenter.
 * The contract callbacks show and hide a loading state, replace the reasons, and either finish
 * with a success toast or stay with a failure toast.
 */
package com.galtenor.kxqp.ui.comment.complaint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.game.collection.complain.ReasonAdapter;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.ui.detail.comment.Comment;
import com.galtenor.kxqp.widget.CircleTransform;

import java.util.ArrayList;
import java.util.List;

public class CommentComplainActivity extends DeepBaseActivity implements ReceiveContract.ReceivePresenter {
    /**
     * Opens the screen for a top-level comment, using the comment's header URL, nick name and id,
     * with type code 1.
     */
    public static void start(Context context, Comment comment) {
        Intent intent = new Intent(context, CommentComplainActivity.class);
        intent.putExtra(KEY_PORTRAIT, comment.headerUrl);
        intent.putExtra(KEY_NAME, comment.nickName);
        intent.putExtra(KEY_CONTENT, comment.content);
        intent.putExtra(KEY_COMMENT_ID, comment.commentId);
        intent.putExtra(KEY_COMMENT_TYPE, COMMENT_TYPE_COMMENT);
        context.startActivity(intent);
    }

    /**
     * Opens the screen for a reply, using its header, fromName and id, with type code 2.
     */
    public static void start(Context context, Comment.ChildComment reply) {
        Intent intent = new Intent(context, CommentComplainActivity.class);
        intent.putExtra(KEY_PORTRAIT, reply.header);
        intent.putExtra(KEY_NAME, reply.fromName);
        intent.putExtra(KEY_CONTENT, reply.content);
        intent.putExtra(KEY_COMMENT_ID, reply.id);
        intent.putExtra(KEY_COMMENT_TYPE, COMMENT_TYPE_REPLY);
        context.startActivity(intent);
    }

    private static final String KEY_PORTRAIT = "KEY_PORTRAIT";
    private static final String KEY_NAME = "KEY_NAME";
    private static final String KEY_CONTENT = "KEY_CONTENT";
    private static final String KEY_COMMENT_ID = "KEY_COMMENT_ID";
    private static final String KEY_COMMENT_TYPE = "KEY_COMMENT_TYPE";
    /**
     * These codes travel to the presenter with the comment id; code 1 is also the fallback when
     * the extra is absent.
     */
    private static final int COMMENT_TYPE_COMMENT = 1;
    private static final int COMMENT_TYPE_REPLY = 2;

    private ImageView backButton;
    private TextView titleView;
    private ImageView portraitView;
    private TextView nameView;
    private TextView contentView;
    private ListView complaintList;
    private EditText extraInput;
    private Button submitButton;

    private String commentId;
    private int commentType;
    private ReasonAdapter complaintAdapter;

    /**
     * The base class gets its presenter here. initAfterPresenter later casts it back to
     * ComplaintPresenter, so the two must stay in step.
     */
    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initId() {
        // Tags 0 and 1 match the cases in onClick(int): 0 finishes the screen and 1 submits.
        backButton = (ImageView) findIdAndSetTag("iv_back", 0);
        titleView = (TextView) findId("tv_title");
        portraitView = (ImageView) findId("iv_portrait");
        nameView = (TextView) findId("tv_name");
        contentView = (TextView) findId("tv_content");
        complaintList = (ListView) findId("lv_complain_type");
        extraInput = (EditText) findId("edt_extra");
        submitButton = (Button) findIdAndSetTag("btn_submit", 1);

        backButton.setOnClickListener(this);
        titleView.setText(R.string.comment_complaint_title);
        submitButton.setOnClickListener(this);

        // Seeds the list with three default reasons from string resources so the screen can be
        // used before onReasonsLoaded replaces them.
        complaintAdapter = new ReasonAdapter(mContext, new ArrayList<String>() {{
            add(getString(R.string.comment_complaint_reason_default_1));
            add(getString(R.string.comment_complaint_reason_default_2));
            add(getString(R.string.comment_complaint_reason_default_3));
        }});
        complaintList.setAdapter(complaintAdapter);
        complaintList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                // The selection is kept only in the adapter; submitComplaint reads it back from
                // there.
                complaintAdapter.setSelectedIndex(position);
            }
        });

        // Without an intent there is no comment to report, so the screen shows a toast and closes.
        if (getIntent() != null) {
            commentId = getIntent().getStringExtra(KEY_COMMENT_ID);
            // A missing type extra is treated as a top-level comment.
            commentType = getIntent().getIntExtra(KEY_COMMENT_TYPE, COMMENT_TYPE_COMMENT);
            String portraitUrl = getIntent().getStringExtra(KEY_PORTRAIT);
            String name = getIntent().getStringExtra(KEY_NAME);
            String content = getIntent().getStringExtra(KEY_CONTENT);

            // The portrait is loaded with a circular crop only when a URL is present; otherwise
            // the view keeps whatever the layout gives it.
            if (!TextUtils.isEmpty(portraitUrl)) {
                Glide.with(mContext).load(portraitUrl)
                    .transform(
                        new CircleTransform(mContext)
                    ).into(portraitView);
            }
            nameView.setText(name);
            contentView.setText(content);
        } else {
            Toast.makeText(mContext, R.string.comment_complaint_comment_not_exist, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public ComplaintPresenter createPresenter() {
        return new ComplaintPresenter(mContext, this);
    }

    @Override
    protected void initAfterPresenter() {
        ((ComplaintPresenter) mPresenter).initData();
    }

    @Override
    public String getLayoutName() {
        return "activity_comment_complaint";
    }

    @Override
    public void onClick(int which) {
        switch (which) {
            case 0:
                finish();
                break;
            case 1:
                submitComplaint();
                break;
            default:
        }
    }

    private void submitComplaint() {
        // Any selected index outside 0..count-1, such as a negative value, shows a prompt and
        // sends nothing. Otherwise the comment id, type, chosen reason string and free-text input
        // go to the presenter.
        if (complaintAdapter.getSelectedIndex() < 0 || complaintAdapter.getSelectedIndex() >= complaintAdapter.getCount()) {
            Toast.makeText(mContext, R.string.comment_complaint_select_reason, Toast.LENGTH_SHORT).show();
            return;
        }
        ((ComplaintPresenter) mPresenter)
            .submit(commentId, commentType, (String)complaintAdapter.getItem(complaintAdapter.getSelectedIndex()), extraInput.getText().toString());
    }

    @Override
    public void showSubmitting() {
        // Shows a loading state with the "submitting" text until hideSubmitting is called.
        showLoading(getString(R.string.comment_submitting));
    }

    @Override
    public void hideSubmitting() {
        hideLoading();
    }

    @Override
    public void onReasonsLoaded(List<String> reasonList) {
        // Replaces the reason list shown by the adapter.
        complaintAdapter.setReasons(reasonList);
    }

    @Override
    public void onSubmitSuccess() {
        // On success the screen closes after the toast.
        Toast.makeText(mContext, R.string.comment_complaint_success, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onSubmitFailed(String message) {
        // Shows a fixed failure string; the message argument is not displayed, and the screen
        // stays open so the user can retry.
        Toast.makeText(mContext, R.string.comment_complaint_failed, Toast.LENGTH_SHORT).show();
    }
}
