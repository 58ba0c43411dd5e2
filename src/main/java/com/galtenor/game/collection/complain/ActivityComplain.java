/*
 * A screen for filing a complaint against a collection, optionally about one of its comments. The
 * collection id and the optional comment come from the launching Intent. A single-choice list of
 * reasons starts with three local defaults, which the presenter's showReasons result then
 * replaces. Submit sends the chosen reason and the free text through the presenter, and
 * onSubmitResult either closes the screen or shows a failure toast. loadIntentData runs after
 * super.onCreate and uses the views set in initViews and the presenter, so those must exist by
 * then.
 */
package com.galtenor.game.collection.complain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.glide.ImageLoader;
import com.galtenor.game.collection.R;
import com.galtenor.game.collection.base.GSBaseActivity;
import com.galtenor.game.collection.bean.CollectionCommentBean;

import java.util.ArrayList;
import java.util.List;

public class ActivityComplain extends GSBaseActivity implements ComplainContract.ComplainView {

    private ImageView backButton;
    private TextView tvTitle;
    private ViewGroup commentContainer;
    private ImageView portraitView;
    private TextView nameView;
    private TextView contentView;
    private ListView reasonList;
    private ViewGroup typesLayout;
    private EditText extraInput;
    private Button submitButton;

    private long collectionId;
    private CollectionCommentBean comment;
    private ReasonAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.collection_activity_comment_complaint;
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        commentContainer = (ViewGroup) findViewById(R.id.layout_comment_content);
        portraitView = (ImageView) findViewById(R.id.iv_portrait);
        nameView = (TextView) findViewById(R.id.tv_name);
        contentView = (TextView) findViewById(R.id.tv_content);
        reasonList = (ListView) findViewById(R.id.lv_complain_type);
        typesLayout = (ViewGroup) findViewById(R.id.layout_types);
        extraInput = (EditText) findViewById(R.id.edt_extra);
        submitButton = (Button) findViewById(R.id.btn_submit);

        // These tags are the keys singleClick switches on: 0 closes the screen and 1 submits.
        backButton.setTag(0);
        submitButton.setTag(1);
        backButton.setOnClickListener(this);
        tvTitle.setText(R.string.collection_complaint_title);
        submitButton.setOnClickListener(this);
        // The list starts with three local reasons so it can be used before, or without, the
        // server list; showReasons later replaces them all.
        adapter = new ReasonAdapter(context, new ArrayList<String>() {
            {
                add(getString(R.string.collection_complaint_reason_default_1));
                add(getString(R.string.collection_complaint_reason_default_2));
                add(getString(R.string.collection_complaint_reason_default_3));
            }
        });
        reasonList.setAdapter(adapter);
        reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                // This only records the tapped row; the adapter redraws to mark it, and
                // submitComplaint reads the same index back.
                adapter.setSelectedIndex(position);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadIntentData();
    }

    private void loadIntentData() {
        // A missing extra yields 0, which fails the positive-id check below and ends the screen
        // before any request is made.
        this.collectionId = getIntent().getLongExtra("KEY_CID", 0);
        this.comment = getIntent().getParcelableExtra("KEY_COMMENT");
        if (this.collectionId <= 0) {
            Toast.makeText(context, "cannot find collection nbox", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The comment is optional: without it the preview block is hidden, and -1 is sent as
            // the comment id on submit.
            if (this.comment != null) {
                ImageLoader.with(context).asBitmap()
                        .load(comment.iconUrl).into(portraitView);
                nameView.setText(comment.name);
                contentView.setText(comment.content);
            } else {
                commentContainer.setVisibility(View.GONE);
            }
            ((ComplainContract.ComplainPresenter) presenter).loadReasons();
        }
    }

    @Override
    public ComplainPresenterImpl createPresenter() {
        return new ComplainPresenterImpl(context, this);
    }

    @Override
    public void singleClick(View v) {
        int tag = (int) v.getTag();
        switch (tag) {
            case 0:
                finish();
                break;
            case 1:
                submitComplaint();
                break;
        }
    }

    private void submitComplaint() {
        // selectedIndex starts at -1, so tapping submit before choosing a reason only shows the
        // prompt. The upper bound catches an index kept from a longer list after showReasons
        // replaced it. Otherwise the collection id, the comment id (or -1), the reason text and
        // the extra text go to the presenter in that order.
        if (adapter.getSelectedIndex() < 0 || adapter.getSelectedIndex() >= adapter.getCount()) {
            Toast.makeText(context, R.string.collection_complaint_select_reason, Toast.LENGTH_SHORT).show();
        } else {
            ((ComplainContract.ComplainPresenter) presenter).submitComplaint(collectionId,
                    (comment == null ? -1 : comment.ccid), (String) adapter.getItem(adapter.getSelectedIndex()),
                    extraInput.getText().toString());
        }
    }

    @Override
    public void showReasons(List<String> reasonTypes) {
        // The presenter passes null when loading fails, and the adapter then clears the list, so
        // the defaults are gone too.
        adapter.setReasons(reasonTypes);
    }

    @Override
    public void onSubmitResult(boolean success) {
        // On failure the screen stays open with its input intact, so the user can submit again.
        if (success) {
            Toast.makeText(context, R.string.collection_complaint_success, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(context, R.string.collection_complaint_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The id passed as ccid is stored under KEY_CID and read back as collectionId. A null comment
     * hides the preview and submits -1 as the comment id.
     */
    public static void start(Context context, long ccid, CollectionCommentBean comment) {
        Intent intent = new Intent(context, ActivityComplain.class);
        intent.putExtra("KEY_CID", ccid);
        intent.putExtra("KEY_COMMENT", comment);
        context.startActivity(intent);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean isLightStatusBar() {
        return true;
    }
}
