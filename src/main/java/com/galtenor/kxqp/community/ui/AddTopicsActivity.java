/*
 * Lets the user pick a topic for a community post, either from a list loaded through
 * AddTopicViewModel or by typing a new name, and returns the choice to the caller as a "key_topic"
 * extra with RESULT_OK. onCreate reads the caller's already-chosen topics, builds the views,
 * subscribes to the view model's list and load state, and starts a first load. Swipe-to-refresh,
 * the adapter's retry action and the first load all go through loadTopics. A list tap and a tap on
 * the typed-name row both end in finishWithTopic, which refuses a name that is already chosen.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.AddTopicAdapter;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.adapter.base.OnRetryListener;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.vm.AddTopicViewModel;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;
import java.util.Objects;

import org.apache.http.util.TextUtils;

public class AddTopicsActivity extends BaseTrackActivity implements View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView contentRecycler;
    private AddTopicAdapter topicAdapter;
    private EditText topicInput;
    private View addedTopicView;
    private TextView addedTopicText;
    /**
     * Topics the caller already chose. Null when the intent or extra is absent; only used for the
     * duplicate-name check.
     */
    private List<Topic> selectedTopics;
    private AddTopicViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity-scoped view model, so its LiveData survives configuration changes and keeps
        // delivering to the observers set in observeViewModel.
        viewModel = ViewModelProviders.of(this).get(AddTopicViewModel.class);
        setContentView(R.layout.activity_add_topic);
        StatusBarHelper.applyStatusBar(this);
        Intent intent = getIntent();
        if (intent != null) {
            selectedTopics = intent.getParcelableArrayListExtra("key_topics_selected");
        }
        initViews();
        observeViewModel();
        // On the first load an offline device gets the adapter's refresh-error state rather than
        // the toast that loadTopics would show.
        refreshIfNetworkAvailable();
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.v_refresh);
        // Spinner colours follow the app theme when it is enabled, otherwise a fixed colour.
        if (ThemeColors.isThemeEnabled(this)) {
            refreshLayout.setColorSchemeColors(ThemeColors.themeColor);
        } else {
            refreshLayout.setColorSchemeColors(Color.parseColor("#0F9D58"));
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTopics();
            }
        });
        contentRecycler = findViewById(R.id.rv_content);
        topicAdapter = new AddTopicAdapter();
        // The topic list is a single page, so the adapter's load-more footer is turned off.
        topicAdapter.noLoadMore();
        topicAdapter.setItemClickListener(new OnItemClickListener2<Topic>() {
            @Override
            public void onClick(int position, Topic topic) {
            	onTopicClick(position, topic);
            }

			public void onTopicClick(int position, Topic topic) {
				finishWithTopic(topic);
            }
        });
        topicAdapter.setRetryListener(new OnRetryListener() {
            @Override
            public void onRetry() {
                loadTopics();
            }
        });
        contentRecycler.setLayoutManager(new LinearLayoutManager(this));
        contentRecycler.setAdapter(topicAdapter);

        topicInput = findViewById(R.id.et_topic);
        addedTopicView = findViewById(R.id.v_added_topic);
        addedTopicText = findViewById(R.id.tv_added_topic);
        topicInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // TextUtils here is Apache's, whose isBlank treats whitespace-only text as blank:
                // typing "   " hides the row, while "abc" shows it with the text "abc"
                // (untrimmed).
                String topicName = s.toString();
                if (TextUtils.isBlank(topicName)) {
                    addedTopicText.setText("");
                    addedTopicView.setVisibility(View.GONE);
                } else {
                    addedTopicText.setText(topicName);
                    addedTopicView.setVisibility(View.VISIBLE);
                }
            }
        });
        // A tap on the typed-name row is handled in onClick, which reads the mirrored text set
        // above.
        addedTopicView.setOnClickListener(this);
    }

    private void observeViewModel() {
        viewModel.getData().observe(this, new Observer<List<Topic>>() {
            @Override
            public void onChanged(List<Topic> topics) {
            	onTopicsChanged(topics);
            }

			public void onTopicsChanged(List<Topic> topics) {
				topicAdapter.submitList(topics);
            }
        });
        viewModel.getLoadState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
            	onLoadStateChanged(integer);
            }

			public void onLoadStateChanged(Integer integer) {
				if (integer != null) {
                    // Null states are skipped; any other value goes to LoadingStateHelper, which
                    // drives both the refresh spinner and the adapter's footer state.
                    LoadingStateHelper.updateLoadState(refreshLayout, topicAdapter, integer);
				}
            }
        });
    }

    /**
     * Returns false in both branches; callers get no signal about which path ran.
     */
    protected boolean refreshIfNetworkAvailable() {
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            topicAdapter.showRefreshError();
        } else {
            loadTopics();
        }
        return false;
    }

    public void loadTopics() {
        // Offline: show a toast and stop the spinner, which a swipe gesture may already have
        // started.
        if (!NetworkStateUtils.isNetworkConnected(this)) {
            Toast.makeText(this, ResourceUtil2.getString(this, "net_unusable"), Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
            return;
        }
        refreshLayout.setRefreshing(true);
        viewModel.loadData();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Tracker.onClick runs before the fast-click guard, so even taps that are then dropped are
        // reported.
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        if (v == addedTopicView) {
            CharSequence topicName = addedTopicText.getText();
            if (!TextUtils.isBlank(topicName)) {
                // A topic created from typed text carries only its name, exactly as typed,
                // including any surrounding spaces.
                Topic topic = new Topic();
                topic.name = topicName.toString();
                finishWithTopic(topic);
            }
        }
    }

    private void finishWithTopic(Topic topic) {
        if (topic == null) return;
        // Duplicates are matched by name only, through Objects.equals. With chosen names
        // ["a","b"], choosing "b" shows a toast and the screen stays open; choosing "c" returns
        // it.
        if (selectedTopics != null && !selectedTopics.isEmpty()) {
            String name = topic.name;
            for (Topic selected : selectedTopics) {
                if (Objects.equals(selected.name, name)) {
                    ToastUtil.showToast(this, "此话题已添加~");
                    return;
                }
            }
        }
        Intent data = new Intent();
        data.putExtra("key_topic", topic);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void trackParams(TrackParams trackParams) {
        // Page name attached to this screen's tracking events.
        trackParams.setPageName("社区添加话题页");
    }

}
