/*
 * Lets the user pick a topic from a loaded list or type a new one, and hands the choice to a
 * TopicSelectListener unless that name is already among the selected topics. onCreateDialog builds
 * the full-screen Dialog once, with its views and the first load. onCreateView only registers the
 * view model observers, which onDestroyView removes. Loaded topics flow from AddTopicViewModel
 * into the adapter, and the load state toggles the loading view. Tapping an item or the
 * typed-topic row goes through addTopic, which either shows a duplicate toast and stays open or
 * notifies the listener and dismisses.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.AddTopicAdapter;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.adapter.base.OnRetryListener;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.vm.AddTopicViewModel;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.util.TextUtils;

public class PickerTopicDialog extends DialogFragment implements View.OnClickListener {

    private AddTopicViewModel viewModel;
    private AddTopicAdapter adapter;

    private View rootView;
    private View closeView;

    private View loadingView;
    private RecyclerView topicsView;

    private EditText searchInput;
    private TextView addedTopicText;
    private View addTopicView;

    /**
     * Cached so that onCreateDialog builds the window, the views and the first load only once per
     * fragment instance.
     */
    private Dialog dialog;

    /**
     * Set directly by newInstance and not kept in the arguments. A fragment recreated by the
     * system therefore has no listener, and addTopic then only dismisses.
     */
    private TopicSelectListener listener;
    /**
     * Used only for the duplicate check; this dialog never adds to it.
     */
    private List<Topic> selectedTopics;

    public static PickerTopicDialog newInstance(ArrayList<Topic> selectedTopics, TopicSelectListener listener) {
        PickerTopicDialog dialog = new PickerTopicDialog();
        Bundle bundle = new Bundle();
        // "key_topics_selected" must match the key read in onCreate.
        bundle.putParcelableArrayList("key_topics_selected", selectedTopics);
        dialog.setArguments(bundle);
        dialog.listener = listener;

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate because onCreateDialog, which calls loadTopics, runs after it and
        // needs the view model.
        viewModel = ViewModelProviders.of(this).get(AddTopicViewModel.class);

        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedTopics = bundle.getParcelableArrayList("key_topics_selected");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.e("PickerTopicDialog", "onCreateView: ");
        // The observers are registered here and removed in onDestroyView. Their owner is the
        // fragment, whose lifecycle outlasts the view, so the explicit removal keeps one pair of
        // observers per view cycle.
        observeData();

        // The content is set on the dialog in onCreateDialog, so the superclass result is returned
        // here.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        Log.e("PickerTopicDialog", "onDestroyView: ");
        super.onDestroyView();

        // Dismisses the cached dialog if it is still showing when the view goes away.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        viewModel.getData().removeObserver(topicsObserver);
        viewModel.getLoadState().removeObserver(stateObserver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("PickerTopicDialog", "onViewCreated: ");
    }

    public void showIn(FragmentManager manager) {
        show(manager, "PickerTopicDialog");
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Log.e("PickerTopicDialog", "onCreateDialog: " + dialog);
        // Later calls return the same dialog without inflating the views again or reloading.
        if (dialog == null) {
            FragmentActivity activity = requireActivity();

            dialog = new Dialog(activity, R.style.dialog_fullscreen);
            // Touches outside the window cancel the dialog, while taps on the root view inside it
            // are handled in onClick.
            dialog.setCanceledOnTouchOutside(true);

            Window window = dialog.getWindow();

            StatusBarHelper.apply(window);

            LayoutInflater inflater = LayoutInflater.from(activity);

            View contentView = inflater.inflate(R.layout.dialog_picker_topic, null);
            initViews(contentView);
            dialog.setContentView(contentView);

            if (window != null) {
                window.setWindowAnimations(R.style.pop_window_translate_animation);
            }
            // The first load starts here, after initViews has set loadingView, which loadTopics
            // makes visible.
            loadTopics();
        }

        return dialog;
    }

    private void initViews(View contentView) {
        rootView = contentView;
        // A tap on the root view dismisses. v_content also gets this listener but matches no
        // branch in onClick, so taps on the content panel are consumed and never reach the root.
        rootView.setOnClickListener(this);
        rootView.findViewById(R.id.v_content).setOnClickListener(this);
        closeView = rootView.findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);
        loadingView = rootView.findViewById(R.id.v_loading);

        topicsView = rootView.findViewById(R.id.rv_content);
        adapter = new AddTopicAdapter();
        adapter.noLoadMore();
        adapter.setItemClickListener(new OnItemClickListener2() {
            @Override
            public void onClick(int position, Object data) {
                selectTopic(position, (Topic) data);
            }

            public void selectTopic(int position, Topic data) {
                // A picked list item goes through the same duplicate check as a typed topic.
                addTopic(data);
            }
        });
        adapter.setRetryListener(new OnRetryListener() {
            @Override
            public void onRetry() {
                loadTopics();
            }
        });

        topicsView.setLayoutManager(new LinearLayoutManager(getContext()));
        topicsView.setAdapter(adapter);

        searchInput = rootView.findViewById(R.id.et_topic);
        addTopicView = rootView.findViewById(R.id.v_added_topic);
        addedTopicText = rootView.findViewById(R.id.tv_added_topic);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String topic = s.toString();
                // Blank text, including spaces only, hides the add row. Otherwise the row shows
                // the text exactly as typed, untrimmed, and that is the name addTopic later
                // compares.
                if (TextUtils.isBlank(topic)) {
                    addedTopicText.setText("");
                    addTopicView.setVisibility(View.GONE);
                } else {
                    addedTopicText.setText(topic);
                    addTopicView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });

        addTopicView.setOnClickListener(this);
    }

    private void observeData() {
        viewModel.getData().observe(this, topicsObserver);
        viewModel.getLoadState().observe(this, stateObserver);
    }

    private final Observer<List<Topic>> topicsObserver = new Observer() {
        @Override
        public void onChanged(Object o) {
            submitTopics((List<Topic>) o);
        }

        public void submitTopics(List<Topic> list) {
            // The loaded list is handed to the adapter unchanged.
            adapter.submitList(list);
        }
    };

    private final Observer<Integer> stateObserver = new Observer() {
        @Override
        public void onChanged(Object o) {
            handleState((Integer) o);
        }

        public void handleState(Integer state) {
            Log.e("PickerTopicDialog", "onChanged: " + state);
            // A null state is ignored before it reaches the adapter.
            if (state == null) {
                return;
            }

            LoadingStateHelper.updateAdapterState(adapter, state.intValue());

            // The adapter gets every non-null state first. Only states 1 and 2 then swap the
            // loading view for the list, and other values leave the loading view as it is.
            if (state.intValue() == 1 || state.intValue() == 2) {
                loadingView.setVisibility(View.GONE);
                topicsView.setVisibility(View.VISIBLE);
            }
        }
    };

    private void loadTopics() {
        // Made visible before the request, so it covers both the first load and retries from the
        // adapter.
        loadingView.setVisibility(View.VISIBLE);
        viewModel.loadData();
    }

    public interface TopicSelectListener {

        void onTopicSelected(Topic item);
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // Does nothing when this instance is already added or another fragment holds the tag, so
        // repeated showIn calls do not stack dialogs.
        if (!isAdded() && manager.findFragmentByTag(tag) == null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (ClickGuard.isRapidClick(v)) {
            return;
        }
        if (v == addTopicView) {
            // Reads the mirrored label, which holds the input text as set by afterTextChanged.
            CharSequence topic = addedTopicText.getText();
            if (!TextUtils.isBlank(topic)) {
                // A typed topic gets only a name; its other Topic fields keep their defaults.
                Topic t = new Topic();
                t.name = topic.toString();
                addTopic(t);
            }
        } else if (v == closeView || v == rootView) {
            // Dismissing with state loss allowed avoids an exception if the host state was already
            // saved.
            dismissAllowingStateLoss();
        }
    }

    private void addTopic(Topic item) {
        if (item == null) return;

        // A null or empty selection skips the duplicate check.
        if (selectedTopics != null && !selectedTopics.isEmpty()) {
            String newTopicName = item.name;
            // 检查重复
            for (Topic topic : selectedTopics) {
                // The match is exact and case-sensitive. With "Game" selected, typing "Game" shows
                // the toast and keeps the dialog open, while "game" or " Game" is accepted.
                if (Objects.equals(topic.name, newTopicName)) {
                    Log.e("Ant", "addTopic: tip topic already added.");
                    ToastUtil.show(getContext(), "此话题已添加~");
                    return;
                }
            }
        }

        if (listener != null) {
            listener.onTopicSelected(item);
        }

        // Runs even when the listener is null, so any accepted topic closes the dialog.
        dismissAllowingStateLoss();
    }
}
