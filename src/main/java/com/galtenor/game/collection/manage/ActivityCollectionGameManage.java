/*
 * Screen for editing which games a collection holds and in what order. It reads the collection id
 * from its launch intent, asks ManagePresenterImpl to fetch the detail, and shows the games in a
 * DragRecyclerView backed by AdapterCollectionGameManage. Removing a row through a confirm dialog,
 * or dragging a row to a new place, edits the adapter's list in place and sets the modified flag.
 * Saving, from either the action button or the leave dialog, sends the current app ids in list
 * order to the presenter. A successful result posts a CollectionChangedEvent, returns RESULT_OK
 * and closes the screen.
 */
package com.galtenor.game.collection.manage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galtenor.game.collection.R;
import com.galtenor.game.collection.event.CollectionChangedEvent;
import com.galtenor.game.collection.base.BaseMultiListAdapter;
import com.galtenor.game.collection.base.BasePresenter;
import com.galtenor.game.collection.base.GSBaseActivity;
import com.galtenor.game.collection.bean.CollectionDetailBean;
import com.galtenor.game.collection.bean.CollectionGameBean;
import com.galtenor.game.collection.bus.EventBus2;
import com.galtenor.game.collection.dialog.CollectionDeleteDialog;
import com.galtenor.game.collection.dialog.CollectionLeaveDialog;
import com.galtenor.game.collection.dialog.SimpleConfirmDialog;
import com.galtenor.game.collection.widgets.DragRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ActivityCollectionGameManage extends GSBaseActivity implements ManageContract.ManageCallback {

    private ImageView backButton;

    private TextView titleText;

    private TextView actionButton;

    private DragRecyclerView gameRecyclerView;

    private AdapterCollectionGameManage adapter;

    /**
     * Set from the KEY_CID extra in loadCollection; it is used both for the save request and for
     * the change event.
     */
    private long collectionId;

    /**
     * Becomes true after any confirmed removal or drag and is never reset in this class; it
     * decides whether saving is allowed and whether leaving asks first.
     */
    private boolean modified = false;

    /**
     * Launches for a result, so the caller receives RESULT_OK only after a successful save.
     */
    public static void start(Activity activity, long cid, int requestCode) {
        Intent intent = new Intent(activity, ActivityCollectionGameManage.class);
        intent.putExtra("KEY_CID", cid);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.collection_activity_collection_info_modify;
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        actionButton = (TextView) findViewById(R.id.tv_action);
        gameRecyclerView = (DragRecyclerView) findViewById(R.id.rv_games);
        // The tags 0 and 1 are what singleClick switches on to tell back from save.
        backButton.setTag(0);
        actionButton.setTag(1);
        backButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        titleText.setText(R.string.collection_modify_title);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.collection_modify_save);
        gameRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Starts on an empty list; onDetailLoaded swaps in the loaded games.
        adapter = new AdapterCollectionGameManage(context, null);
        gameRecyclerView.setAdapter(adapter);
        gameRecyclerView.setExchangeDataListener(dragListener);
        adapter.setOnChildClickListener(removeListener);
        adapter.setOnItemClickListener2(itemClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadCollection();
    }

    private void loadCollection() {
        // A missing extra reads as 0, which the check below treats like any non-positive id: it
        // shows a message and closes the screen.
        collectionId = getIntent().getLongExtra("KEY_CID", 0);
        if (collectionId <= 0) {
            Toast.makeText(context, R.string.collection_modify_collection_not_exist,
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((ManagePresenterImpl) presenter).loadCollection(collectionId);
    }
    
    public ManagePresenterImpl createPresenter() {
        return new ManagePresenterImpl(context, this);
    }

    @Override
    public void singleClick(View v) {
        int tag = (int) v.getTag();
        switch (tag) {
            case 0:
                onBackPressed();
                break;
            case 1:
                confirmSave();
                break;
        }
    }

    @Override
    public void onDetailLoaded(boolean success, CollectionDetailBean detail) {
        // On failure the list stays empty and the screen stays open.
        if (!success || detail == null) {
            Toast.makeText(context, R.string.collection_modify_fetch_data_failed,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The adapter keeps this list object itself, so later removals and drags also change the
        // bean's list.
        adapter.setGames(detail.gameList);
    }

    private void confirmSave() {
        // Nothing is sent unless a removal or drag has happened.
        if (!modified) {
            Toast.makeText(context, R.string.collection_modify_not_changed, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Ids are collected when the dialog is confirmed, in current row order; e.g. rows
                // with app ids 7, 3, 9, after dragging the last one to the top, give [9, 7, 3].
                List<Integer> appIds = new ArrayList<>();
                for (CollectionGameBean game : adapter.getGames()) {
                    appIds.add(game.appId);
                }
                ((ManagePresenterImpl) presenter).saveCollection(collectionId, appIds);
            }
        };
        SimpleConfirmDialog.showConfirmDialog(context, runnable);
    }

    @Override
    public void onSaveResult(boolean success, List<Integer> appIds) {
        if (success) {
            Toast.makeText(context, R.string.collection_modify_success, Toast.LENGTH_SHORT).show();
            // 发布修改完成事件
            EventBus2.getInstance().post(new CollectionChangedEvent(collectionId, appIds));
            // This result reaches the caller that used start(); the event posted above carries the
            // same ids that were sent.
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            // On failure modified stays true, so the user can retry, and leaving still asks first.
            Toast.makeText(context, R.string.collection_modify_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits the leave dialog offers both leaving without saving and saving; the
        // save path closes the screen only through onSaveResult on success.
        if (modified) {
            Runnable save = new Runnable() {
                @Override
                public void run() {
                    List<Integer> appIds = new ArrayList<>();
                    for (CollectionGameBean game : adapter.getGames()) {
                        appIds.add(game.appId);
                    }
                    ((ManagePresenterImpl) presenter).saveCollection(collectionId, appIds);
                }
            };
            Runnable leave = new Runnable() {
                @Override
                public void run() {
                    // Calls the superclass directly so this override does not show the dialog
                    // again.
                    ActivityCollectionGameManage.super.onBackPressed();
                }
            };
            CollectionLeaveDialog.showLeaveDialog(context, leave, save);
        } else {
            super.onBackPressed();
        }
    }
    public boolean isToolbarEnabled() {
        return true;
    }
    public boolean isNeedLogin() {
        return false;
    }
    /**
     * Returns a new ManagePresenterImpl on each call, with this activity as its callback.
     */
    public BasePresenter getPresenter() {
        return createPresenter();
    }

    final BaseMultiListAdapter.OnChildClickListener removeListener = new BaseMultiListAdapter.OnChildClickListener() {
        @Override
        public void onChildClick(final int position, View childView) {
            // Clicks on a row's children other than the remove icon are ignored.
            if (childView.getId() != R.id.iv_remove) return;
            CollectionDeleteDialog.showDeleteDialog(context,
                    getString(R.string.collection_modify_remove_title),
                    adapter.getGames().get(position).appName, new Runnable() {
                        @Override
                        public void run() {
                            // Position is the one captured when the row was bound; the full
                            // refresh rebinds the rows, so later clicks carry updated positions.
                            adapter.getGames().remove(position);
                            adapter.notifyDataSetChanged();
                            modified = true;
                        }
                    });
        }
    };

    final BaseMultiListAdapter.OnItemClickListener2 itemClickListener = new BaseMultiListAdapter.OnItemClickListener2() {
        @Override
        public void onItemClick(View itemView, int position) {
            // A plain tap, not a long press, starts dragging the row.
            gameRecyclerView.startDrag(position);
        }
    };

    final DragRecyclerView.OnExchangeDataListener dragListener = new DragRecyclerView.OnExchangeDataListener() {
        @Override
        public void onExchangeData(int oPosition, int nPosition) {
            // Moves by remove then insert: with rows [A, B, C], oPosition 0 and nPosition 2 give
            // [B, C] and then [B, C, A].
            CollectionGameBean item = adapter.getGames().remove(oPosition);
            adapter.getGames().add(nPosition, item);
            adapter.notifyDataSetChanged();
            modified = true;
        }
    };
}
