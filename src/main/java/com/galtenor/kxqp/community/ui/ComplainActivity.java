/*
 * Deprecated screen for reporting a single comment. It shows the comment's author avatar, name and
 * text from intent extras, loads a list of complaint reasons and submits the chosen reason
 * together with the comment id and type. Three LiveData streams from ComplainViewModel drive it: a
 * message that shows or hides a loading indicator, the reason list, and the submit result. Clicks
 * arrive in singleClick, and only the submit button is handled. Each submission and each result is
 * also reported through CommunityTrackHelper.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.ComplainAdapter;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.community.model.entity.ReasonResult;
import com.galtenor.kxqp.community.vm.ComplainViewModel;
import com.galtenor.kxqp.community.widgets.AvatarView;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;

import java.util.List;

@Deprecated
public class ComplainActivity extends DeepBaseActivity {
    /**
     * Intent keys read in initId. Callers must supply the comment's id, type, package and author
     * details under these names.
     */
    public static final String KEY_PKG_NAME = "KEY_PKG_NAME";
    public static final String KEY_COMMENT_ID = "KEY_COMMENT_ID";
    public static final String KEY_COMMENT_TYPE = "KEY_COMMENT_TYPE";
    public static final String KEY_GAME_ID = "KEY_GAME_ID";
    public static final String KEY_AVATAR_FRAME = "KEY_AVATAR_FRAME";
    public static final String KEY_PORTRAIT = "KEY_PORTRAIT";
    public static final String KEY_NAME = "KEY_NAME";
    public static final String KEY_CONTENT = "KEY_CONTENT";

    private Button submitButton;
    private EditText reasonInput;
    private ComplainAdapter typeAdapter;
    /**
     * -1 when the extra is missing. It is passed unchanged to the submit call and to tracking.
     */
    private int commentId;
    private int commentType;
    private String pkgName;
    private int gameId;

    private ComplainViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(ComplainViewModel.class);
        // Copies whatever pkgName holds at this moment. The field is assigned from the intent in
        // initId.
        viewModel.pkgName = pkgName;
        viewModel.getToastMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                onLoadingMessage(s);
            }

            public void onLoadingMessage(String message) {
                // Despite its name, this stream controls a loading indicator: a null or empty
                // string hides it, and any other text shows it with that text.
                if (TextUtils.isEmpty(message)) {
                    hideLoading();
                } else {
                    showLoading(message);
                }
            }
        });
        viewModel.getReasons().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> strings) {
                onReasons(strings);
            }

            public void onReasons(List<String> reasons) {
                // A null or empty list leaves the adapter's current items as they are.
                if (reasons != null && !reasons.isEmpty()) {
                    typeAdapter.setItems(reasons);
                }
            }
        });
        viewModel.getReasonResult().observe(this, new Observer<ReasonResult>() {
            @Override
            public void onChanged(ReasonResult reasonResult) {
                onReasonResult(reasonResult);
            }

            public void onReasonResult(ReasonResult result) {
                if (result == null) {
                    return;
                }
                // finish() does not stop this method, so the result is tracked whether or not the
                // submission succeeded.
                if (result.isSuccess) {
                    finish();
                }
                CommunityTrackHelper.reportTracker.trackReportResult(ComplainActivity.this, result, pkgName);
            }
        });
        // Runs after every observer is registered, so the loaded reasons reach the adapter.
        viewModel.loadReasons();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, so coming back to this screen counts as another page open.
        CommunityTrackHelper.pageTracker.trackPageOpen(this);
    }

    @Override
    public String getLayoutName() {
        return "activity_complaint";
    }

    @Override
    protected void initId() {
        AvatarView avatarView = findViewById(R.id.v_avatar);
        TextView nameView = findViewById(R.id.tv_name);
        TextView contentView = findViewById(R.id.tv_content);
        reasonInput = findViewById(R.id.et_reason);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        RecyclerView typeView = findViewById(R.id.rv_complain_type);
        typeAdapter = new ComplainAdapter();
        typeView.setLayoutManager(new LinearLayoutManager(this));
        typeView.setAdapter(typeAdapter);

        Intent intent = getIntent();
        // With no intent, the screen shows a not-found toast and closes.
        if (intent != null) {
            pkgName = intent.getStringExtra(KEY_PKG_NAME);
            commentId = intent.getIntExtra(KEY_COMMENT_ID, -1);
            commentType = intent.getIntExtra(KEY_COMMENT_TYPE, 0);
            gameId = intent.getIntExtra(KEY_GAME_ID, 0);
            String portrait = intent.getStringExtra(KEY_PORTRAIT);
            String avatarFrame = intent.getStringExtra(KEY_AVATAR_FRAME);
            String name = intent.getStringExtra(KEY_NAME);
            String content = intent.getStringExtra(KEY_CONTENT);
            avatarView.setAvatarWithFrame(portrait, avatarFrame);
            nameView.setText(name);
            contentView.setText(content);
        } else {
            Toast.makeText(mContext, R.string.comment_complaint_comment_not_exist, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void singleClick(View v) {
        if (v == submitButton) {
            submitComplaint();
        }
    }

    private void submitComplaint() {
        int selectedPosition = typeAdapter.getSelectedPosition();
        int count = typeAdapter.getItemCount();
        // Catches both "nothing selected" (a negative position) and a position beyond the current
        // list.
        if (selectedPosition < 0 || selectedPosition >= count) {
            Toast.makeText(mContext, R.string.comment_complaint_select_reason, Toast.LENGTH_SHORT).show();
            return;
        }
        // the last item means the reason is typed in by the user
        boolean manual = selectedPosition == count - 1;
        // Example: with 4 reasons, picking position 3 requires typed text, while picking position
        // 1 sends the adapter's selected item string.
        if (manual && TextUtils.isEmpty(reasonInput.getText())) {
            Toast.makeText(mContext, R.string.input_comment_complaint_reason, Toast.LENGTH_SHORT).show();
            return;
        }
        String reason = manual ? reasonInput.getText().toString() : typeAdapter.getSelectedItem();
        // The same reason string goes to the view model and to the review-report tracker.
        viewModel.submitComplaint(commentId, commentType, reason);
        CommunityTrackHelper.clickTracker.trackSubmitClick(this, commentId, commentType);
        CommunityTrackHelper.reportTracker.trackReportReview(this, commentId, commentType, reason, pkgName);
    }

    @Override
    public void onClick(int id) {

    }
}
