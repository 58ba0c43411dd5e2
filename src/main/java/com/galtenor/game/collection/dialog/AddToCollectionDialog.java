/*
 * Runs a two-face dialog that swaps frontLayout and backLayout inside one container with
 * FlipAnimation. frontLayout shows the user's collections through AdaptorAddCollection, and
 * backLayout is the form for creating a collection. launch opens on frontLayout with a
 * collectionId to send. show opens on backLayout alone and dismisses after Cancel or a successful
 * create. Every repository call runs on ThreadPool.io and hands its result to
 * ThreadPool.mainThread. Response code 0 counts as success, 2 as already added, and any other code
 * or a null response as failure.
 */
package com.galtenor.game.collection.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.game.collection.R;
import com.galtenor.game.collection.anim.FlipAnimation;
import com.galtenor.game.collection.bean.CollectionCreateBean;
import com.galtenor.game.collection.bean.CollectionMineBean;
import com.galtenor.game.collection.bus.EventBus2;
import com.galtenor.game.collection.event.CollectionCreatedEvent;
import com.galtenor.game.collection.repository.CollectionRepository;
import com.galtenor.game.collection.repository.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class AddToCollectionDialog extends Dialog implements View.OnClickListener {

    private ViewGroup container;
    private ViewGroup frontLayout;
    private ViewGroup backLayout;
    private TextView selectLabel;
    private RecyclerView favouriteList;
    private ViewGroup createLayout;
    private EditText nameInput;
    private TextView privateCheck;
    private Button cancelButton;
    private Button confirmButton;
    private AdaptorAddCollection adapter;
    /**
     * Only launch sets this. With show() it stays 0, and that mode's create path dismisses instead
     * of sending it.
     */
    private long collectionId;
    /**
     * Must be set before show(), because bindViews reads it during onCreate.
     */
    private boolean showBackLayout = false;

    private AddToCollectionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private AddToCollectionDialog(Context context) {
        this(context, R.style.collection_theme_dialog_bg_transparent);
    }

    public static void launch(Context context, long id) {
        AddToCollectionDialog dialog = new AddToCollectionDialog(context);
        dialog.setCollectionId(id);
        // show() runs onCreate, which inflates the layout and starts loading collections.
        dialog.show();
    }

    /**
     * Opens on the create form alone: Cancel or a created collection closes the dialog.
     */
    public static void show(Context context) {
        AddToCollectionDialog dialog = new AddToCollectionDialog(context);
        dialog.showBackLayout = true;
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = LayoutInflater.from(getContext()).inflate(R.layout.collection_dialog_add_to_collections, null);
        setContentView(content);
        // bindViews must come first, because bindListeners and setupAdapter use the fields it
        // fills.
        bindViews();
        bindListeners();
        setupAdapter();
    }

    private void setCollectionId(long id) {
        this.collectionId = id;
    }

    private void bindViews() {
        container = findViewById(R.id.layout_container);
        frontLayout = findViewById(R.id.layout_front);
        backLayout = findViewById(R.id.layout_back);
        selectLabel = findViewById(R.id.tv_select);
        favouriteList = findViewById(R.id.rv_favourite);
        createLayout = findViewById(R.id.layout_create);
        nameInput = findViewById(R.id.edt_list_name);
        privateCheck = findViewById(R.id.tv_private);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        // Without this, the layout's own visibility applies, which is taken here to show
        // frontLayout first.
        if (showBackLayout) {
            frontLayout.setVisibility(View.GONE);
            backLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupAdapter() {
        // The list is empty until loadCollections delivers data. In show() mode it still loads,
        // although frontLayout is hidden.
        adapter = new AdaptorAddCollection(getContext(), null);
        favouriteList.setLayoutManager(new LinearLayoutManager(getContext()));
        favouriteList.setAdapter(adapter);
        loadCollections();
    }

    private void bindListeners() {
        selectLabel.setOnClickListener(this);
        createLayout.setOnClickListener(this);
        privateCheck.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Dispatch compares view ids, so each bound view needs a distinct id in the layout.
        if (v.getId() == selectLabel.getId()) {
            addSelectedToCollection();
        } else if (v.getId() == createLayout.getId()) {
            // Despite its name, flipToFront animates from frontLayout to backLayout, which opens
            // the create form.
            flipToFront();
        } else if (v.getId() == privateCheck.getId()) {
            privateCheck.setSelected(!privateCheck.isSelected());
        } else if (v.getId() == cancelButton.getId()) {
            // In show() mode there is no list face to return to, so Cancel closes the dialog.
            if (showBackLayout) {
                dismiss();
            } else {
                // Goes from backLayout to frontLayout, back to the list.
                flipToBack();
            }
        } else if (v.getId() == confirmButton.getId()) {
            createCollection();
        }
    }

    private void flipToBack() {
        new FlipAnimation.Builder(getContext())
                .setContainer(container)
                .setFromView(backLayout)
                .setToView(frontLayout)
                .build()
                .start();
    }

    private void flipToFront() {
        new FlipAnimation.Builder(getContext())
                .setContainer(container)
                .setFromView(frontLayout)
                .setToView(backLayout)
                .build()
                .start();
    }

    private void addSelectedToCollection() {
        List<CollectionMineBean> selected = adapter.getSelectedItems();
        // Nothing is sent when no row is selected, and only a toast appears.
        if (selected == null || selected.size() == 0) {
            Toast.makeText(getContext(), R.string.collection_add_none_selected, Toast.LENGTH_SHORT).show();
            return;
        }

        List<Long> ids = new ArrayList<>();
        for (CollectionMineBean mine : selected) {
            // Each selected collection's cid is sent together with collectionId in a single
            // request.
            ids.add(mine.cid);
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData data = CollectionRepository.getInstance(getContext()).addAppsToCollection(collectionId, ids);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // On code 2 or a failure the dialog stays open with the selection intact,
                        // so the user can change it and try again.
                        if (data != null && data.code == 0) {
                            Toast.makeText(getContext(), R.string.collection_add_success, Toast.LENGTH_SHORT).show();
                            dismiss();
                        } else if (data != null && data.code == 2) {
                            Toast.makeText(getContext(), R.string.collection_add_already_added, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), R.string.collection_add_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    private void loadCollections() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData response = CollectionRepository.getInstance(getContext()).getMyCollections();
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.code == 0) {
                            // The payload is cast raw to a List. setData also clears the adapter's
                            // selections. A failed or null response leaves the current list
                            // unchanged.
                            adapter.setData((List) response.data);
                        }
                    }
                });
            }
        });
    }

    private void createCollection() {
        String name = nameInput.getText().toString();
        boolean isPrivate = privateCheck.isSelected();
        // getText().toString() is never null here. Only the empty string is rejected, so a name of
        // spaces passes.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getContext(), R.string.collection_add_input_name, Toast.LENGTH_SHORT).show();
            return;
        }
        // Hides the soft keyboard before the request, so the toast and any flip are not covered by
        // it.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
//隐藏软键盘
        imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The private choice is sent as 1 for selected and 0 otherwise.
                ResponseData data = CollectionRepository.getInstance(getContext()).createCollection(name, isPrivate ? 1 : 0);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null && data.code == 0) {
                            Toast.makeText(getContext(), R.string.collection_add_create_success, Toast.LENGTH_SHORT).show();
                            // Resets the form, so a later flip to backLayout starts blank.
                            nameInput.setText("");
                            privateCheck.setSelected(false);
                            // The event carries the raw fid. It is skipped when the payload is
                            // null, and addGameToNewCollection then reports failure for that case.
                            if (data.data != null) {
                                EventBus2.getInstance().post(new CollectionCreatedEvent(((CollectionCreateBean) data.data).fid));
                            }
                            if (showBackLayout) {
                                dismiss();
                            } else {
                                // In launch mode, the new collection immediately receives
                                // collectionId without any row being selected.
                                addGameToNewCollection((CollectionCreateBean) data.data);
                            }
                        } else {
                            Toast.makeText(getContext(), R.string.collection_add_create_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    private void addGameToNewCollection(CollectionCreateBean vh) {
        if (vh == null) {
            Toast.makeText(getContext(), R.string.collection_add_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // fid goes through ConvertUtil.toLong because the request takes a list of Long ids.
        long id = ConvertUtil.toLong(vh.fid);
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The double-brace initializer builds a one-element list that holds only the new
                // collection's id.
                ResponseData response = CollectionRepository.getInstance(getContext()).addAppsToCollection(collectionId, new ArrayList<Long>() {{
                    add(id);
                }});

                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.code == 0) {
                            Toast.makeText(getContext(), R.string.collection_add_success, Toast.LENGTH_SHORT).show();
                            dismiss();
                        } else if (response != null && response.code == 2) {
                            Toast.makeText(getContext(), R.string.collection_add_already_added, Toast.LENGTH_SHORT).show();
                            // On code 2 or a failure the list is reloaded, so it includes the
                            // just-created collection, and the dialog flips back to frontLayout
                            // for a manual pick.
                            loadCollections();
                            flipToBack();
                        } else {
                            Toast.makeText(getContext(), R.string.collection_add_failed, Toast.LENGTH_SHORT).show();
                            loadCollections();
                            flipToBack();
                        }
                    }
                });
            }
        });
    }
}
