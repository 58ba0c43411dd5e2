/*
 * Shows two expandable sections of collections, the created list and the others list, and handles
 * taps, sharing, the edit and delete menus, and deletes on them. On create it builds
 * AdapterMyCollection, asks MyCollectionPresenter to load both lists, and registers with
 * EventBus2. The presenter answers through showCreatedList, showOthersList, onCreatedDeleted and
 * onOthersDeleted. Bus events from other screens either patch single rows in place or reload both
 * lists. Every handler turns a RecyclerView position into a list index with the adapter's position
 * helpers, so this arithmetic must stay in step with AdapterMyCollection's row layout.
 */
package com.galtenor.game.collection.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.game.collection.R;
import com.galtenor.game.collection.base.BaseMultiListAdapter;
import com.galtenor.game.collection.base.BasePresenter;
import com.galtenor.game.collection.base.GSBaseActivity;
import com.galtenor.game.collection.bean.CollectionMineBean;
import com.galtenor.game.collection.bus.EventBus2;
import com.galtenor.game.collection.bus.Subscribe;
import com.galtenor.game.collection.bus.ThreadMode;
import com.galtenor.game.collection.detail.ActivityCollectionDetail;
import com.galtenor.game.collection.dialog.AddToCollectionDialog;
import com.galtenor.game.collection.dialog.CollectionDeleteDialog;
import com.galtenor.game.collection.edit.ActivityCollectionEdit;
import com.galtenor.game.collection.event.CollectionCreatedEvent;
import com.galtenor.game.collection.event.CollectionDeletedEvent;
import com.galtenor.game.collection.event.CollectionGamesChangedEvent;
import com.galtenor.game.collection.event.CollectionInfoChangedEvent;
import com.galtenor.game.collection.event.GameAddedEvent;
import com.galtenor.game.collection.popup.OptionsPopup;
import com.galtenor.game.collection.popup.SharePopup;
import com.galtenor.game.collection.util.ShareUrls;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyCollection extends GSBaseActivity implements MyCollectionContract.MyCollectionView {

    private ImageView backView;
    private TextView titleView;
    private RecyclerView recyclerView;

    private AdapterMyCollection adapter;
    /**
     * Built on first use by showMoreMenu and reused after that; shareHelper is handled the same
     * way by showShareDialog.
     */
    private OptionsPopup actionMenu;
    private SharePopup shareHelper;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityMyCollection.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.collection_activity_my_collections;
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * The presenter field is cast to MyCollectionPresenter throughout this class, which holds only
     * because this method builds that type.
     */
    public MyCollectionPresenter newPresenter() {
        return new MyCollectionPresenter(context, this);
    }

    @Override
    public void singleClick(View view) {
        // Only the back view is tagged 1 in initViews, so a tap on it closes the screen.
        int tag = (int) view.getTag();
        if (tag == 1) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initAdapter calls recyclerView.setAdapter, so initViews must already have assigned
        // recyclerView at this point. It also runs before registering with the bus, so event
        // handlers never see a null adapter.
        initAdapter();
        EventBus2.getInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the bus from delivering events to a destroyed activity.
        EventBus2.getInstance().unregister(this);
    }

    @Override
    protected void initViews() {
        backView = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.rv_collection);
        backView.setTag(1);
        backView.setOnClickListener(this);
        titleView.setText(R.string.collection_mine_title);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    private void initAdapter() {
        // Passing null lists gives the adapter two empty lists, so the first draw shows just the
        // two headers until the presenter answers.
        adapter = new AdapterMyCollection(context, null, null);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnChildClickListener(childClickListener);
        recyclerView.setAdapter(adapter);

        ((MyCollectionPresenter) presenter).loadCreated();
        ((MyCollectionPresenter) presenter).loadOthers();
    }

    final BaseMultiListAdapter.OnItemClickListener itemClickListener = new BaseMultiListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            int viewType = adapter.getItemViewType(position);
            switch (viewType) {
                case AdapterMyCollection.TYPE_CREATED_HEADER:
                    adapter.toggleCreated();
                    break;
                case AdapterMyCollection.TYPE_CREATED_ITEM:
                    // Created rows start right after the header at position 0, so position 1 maps
                    // to index 0.
                    final CollectionMineBean bean = adapter.getCreatedList().get(position - 1);
                    ActivityCollectionDetail.start(context, bean.cid);
                    break;
                case AdapterMyCollection.TYPE_OTHERS_HEADER:
                    adapter.toggleOthers();
                    break;
                // Example: the created section is expanded with 3 items, so othersHeaderPosition
                // is 4 and a tap at position 6 opens othersList index 1.
                case AdapterMyCollection.TYPE_OTHERS_ITEM:
                    // Others items follow their header, whose place depends on whether the created list is expanded
                    final CollectionMineBean othersBean = adapter.getOthersList().get(position - adapter.othersHeaderPosition() - 1);
                    ActivityCollectionDetail.start(context, othersBean.cid);
                    break;
            }
        }
    };

    @Override
    public void showCreatedList(boolean success, List<CollectionMineBean> list) {
        // If the load fails, the adapter keeps whatever list it already had.
        if (success) {
            adapter.setCreatedList(list);
        }
    }

    @Override
    public void showOthersList(boolean success, List<CollectionMineBean> list) {
        if (success) {
            adapter.setOthersList(list);
        }
    }

    @Override
    public void onCreatedDeleted(boolean success, long cid) {
        // Ends the loading state that confirmDelete shows before it asks the presenter to delete.
        hideLoading();
        if (success) {
            Toast.makeText(context, R.string.collection_mine_delete_success, Toast.LENGTH_SHORT).show();

            if (adapter.getCreatedList() == null) {
                return;
            }

            // index counts loop steps so createdPosition can turn the matched list index into a
            // row position.
            int index = -1;
            for (CollectionMineBean bean : adapter.getCreatedList()) {
                index++;
                if (bean.cid == cid) {
                    // The method returns right after this removal, so the for-each iterator is
                    // never advanced over the changed list, which would throw
                    // ConcurrentModificationException.
                    adapter.getCreatedList().remove(bean);

                    int pos = adapter.createdPosition(index);
                    adapter.notifyItemRemoved(pos);
                    // Rows after the removed one are rebound so their click listeners capture
                    // their new, lower positions. The header is then redrawn so its count shows
                    // the new list size.
                    adapter.notifyItemRangeChanged(pos, adapter.getItemCount() - pos);

                    int headerPos = adapter.createdHeaderPosition();
                    adapter.notifyItemChanged(headerPos);

                    return;
                }
            }
        } else {
            Toast.makeText(context, R.string.collection_mine_delete_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onOthersDeleted(boolean success, long cid) {
        hideLoading();
        if (success) {
            Toast.makeText(context, R.string.collection_mine_delete_success, Toast.LENGTH_SHORT).show();

            if (adapter.getOthersList() == null) {
                return;
            }

            // Same flow as onCreatedDeleted, except that othersPosition also counts the visible
            // created rows and the header that comes before the others items.
            int index = -1;
            for (CollectionMineBean bean : adapter.getOthersList()) {
                index++;
                if (bean.cid == cid) {
                    adapter.getOthersList().remove(bean);

                    int pos = adapter.othersPosition(index);
                    adapter.notifyItemRemoved(pos);
                    adapter.notifyItemRangeChanged(pos, adapter.getItemCount() - pos);

                    int headerPos = adapter.othersHeaderPosition();
                    adapter.notifyItemChanged(headerPos);

                    return;
                }
            }
        } else {
            Toast.makeText(context, R.string.collection_mine_delete_failed, Toast.LENGTH_SHORT).show();
        }
    }
    public boolean useDefaultTitleBar() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    final BaseMultiListAdapter.OnChildClickListener childClickListener = new BaseMultiListAdapter.OnChildClickListener() {
        @Override
        public void onChildClick(int position, View view) {
            // The add view only exists in the created header, while share and more come from item
            // rows, so these checks are independent.
            if (view.getId() == R.id.iv_add) {
                showAddDialog();
            }
            if (view.getId() == R.id.iv_share) {
                showShareDialog(position);
            } else if (view.getId() == R.id.iv_more) {
                showMoreMenu(position);
            }
        }
    };

    private void showAddDialog() {
        AddToCollectionDialog.show(this);
    }

    private void showShareDialog(int position) {
        if (shareHelper == null) {
            shareHelper = new SharePopup(this);
        }
        CollectionMineBean bean;
        // Any position before the others header belongs to the created section. Example: with 2
        // created items expanded, the header is at 3, so position 2 reads createdList index 1 and
        // position 5 reads othersList index 1.
        if (position < adapter.othersHeaderPosition()) {
            bean = adapter.getCreatedList().get(position - 1);
        } else {
            bean = adapter.getOthersList().get(position - adapter.othersHeaderPosition() - 1);
        }
        if (bean != null) {
            SharePopup.ShareInfo params = new SharePopup.ShareInfo();
            // The share link is the shared base URL with the collection id as the id query
            // parameter, and the title goes through ShareUrls.encodeTitle first.
            params.linkUrl = ShareUrls.baseUrl + "?id=" + bean.cid;
            params.imageUrl = bean.iconUrl;
            params.title = ShareUrls.encodeTitle(bean.title);
            params.content = "来GameNest创作游戏单，玩转全球好游戏及好应用~";
            shareHelper.show(params);
        }
    }

    private void showMoreMenu(int position) {
        if (actionMenu == null) {
            actionMenu = new OptionsPopup(this);
        }
        // Created collections get both Edit and Delete options, while others collections get only
        // Delete.
        if (position < adapter.othersHeaderPosition()) {
            final CollectionMineBean bean = adapter.getCreatedList().get(position - 1);
            // Double-brace initialization creates an anonymous ArrayList subclass and fills it
            // inside its initializer.
            actionMenu.showOptions(new ArrayList<OptionsPopup.OptionItem>() {
                {
                    add(buildEditItem(bean));
                    add(buildDeleteItem(bean, true));
                }
            });
        } else {
            final CollectionMineBean bean = adapter.getOthersList().get(position - adapter.othersHeaderPosition() - 1);
            actionMenu.showOptions(new ArrayList<OptionsPopup.OptionItem>() {
                {
                    add(buildDeleteItem(bean, false));
                }
            });
        }
    }

    private OptionsPopup.OptionItem buildEditItem(final CollectionMineBean bean) {
        return new OptionsPopup.OptionItem(getString(R.string.collection_mine_edit),
                getResources().getColor(R.color.collection_main_color), 16.0F, new Runnable() {
            @Override
            public void run() {
                ActivityCollectionEdit.start(ActivityMyCollection.this, bean.cid);
            }
        }, true);
    }

    private OptionsPopup.OptionItem buildDeleteItem(final CollectionMineBean bean, final boolean isCreated) {
        // The delete option is drawn grey for the created default collection, which confirmDelete
        // refuses to delete, and red for all others.
        return new OptionsPopup.OptionItem(getString(R.string.collection_mine_delete),
                getResources().getColor(isCreated && bean.isDefault() ? R.color.collection_grey_color : R.color.collection_red_color),
                16.0F, new Runnable() {
            @Override
            public void run() {
                confirmDelete(bean, isCreated);
            }
        }, true);
    }

    private void confirmDelete(final CollectionMineBean bean, final boolean isCreated) {
        // The default created collection cannot be deleted, so a toast is shown and no dialog
        // opens.
        if (isCreated && bean.isDefault()) {
            Toast.makeText(this, R.string.collection_mine_cannot_delete_default, Toast.LENGTH_SHORT).show();
            return;
        }

        // This runs only when the user confirms in the dialog. The presenter's answer arrives
        // through onCreatedDeleted or onOthersDeleted, and both of those hide the loading state.
        Runnable confirmRunnable = new Runnable() {
            @Override
            public void run() {
                showLoading(getString(R.string.collection_loading_please_wait));
                if (isCreated) {
                    ((MyCollectionPresenter) presenter).deleteCreated(bean.cid);
                } else {
                    ((MyCollectionPresenter) presenter).deleteOthers(bean.cid);
                }
            }
        };
        CollectionDeleteDialog.showDeleteDialog(context, getString(R.string.collection_mine_confirm_delete), bean.title, confirmRunnable);
    }

    private void reloadData() {
        // A null list becomes an empty list in the adapter, so both sections clear at once and
        // then refill when the two loads return.
        adapter.setOthersList(null);
        adapter.setCreatedList((List<CollectionMineBean>) null);
        ((MyCollectionPresenter) presenter).loadCreated();
        ((MyCollectionPresenter) presenter).loadOthers();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onZmEvent(CollectionCreatedEvent event) {
        // A newly created collection is reloaded into the created list, and then its detail screen
        // opens.
        reloadData();
        try {
            // Any exception from converting event.id or starting the detail screen is caught and
            // printed, and the reload above has already been started.
            ActivityCollectionDetail.start(context, Long.valueOf(event.id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onZmEvent(CollectionGamesChangedEvent event) {
        // Only the created list is searched, and the count becomes the full size of the event's
        // game list rather than a delta.
        int index = -1;
        for (CollectionMineBean bean : adapter.getCreatedList()) {
            index++;
            if (bean.cid == event.collectionId) {
                bean.count = event.games.size();
                int pos = adapter.createdPosition(index);
                adapter.notifyItemChanged(pos);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onZmEvent(GameAddedEvent event) {
        if (event == null) {
            return;
        }
        int index = -1;
        for (CollectionMineBean bean : adapter.getCreatedList()) {
            index++;
            if (bean.cid == event.collectionId) {
                // An added game supplies the cover only when the collection has none yet, and the
                // count grows by exactly one.
                if (TextUtils.isEmpty(bean.iconUrl)) {
                    bean.iconUrl = event.iconUrl;
                }
                bean.count++;
                int pos = adapter.createdPosition(index);
                adapter.notifyItemChanged(pos);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onZmEvent(CollectionDeletedEvent event) {
        if (event == null) {
            return;
        }
        // When the event marks the collection as deleted, only its row is removed from the others
        // list. Any other change reloads both lists.
        if (event.deleted) {
            int index = -1;
            for (CollectionMineBean bean : adapter.getOthersList()) {
                index++;
                if (bean.cid == event.collectionId) {
                    // pos is computed before the removal, and the loop breaks right after it, so
                    // the iterator never steps over the changed list.
                    int pos = adapter.othersPosition(index);
                    adapter.getOthersList().remove(index);
                    adapter.notifyItemRemoved(pos);
                    adapter.notifyItemRangeChanged(pos, adapter.getItemCount() - pos);
                    int headerPos = adapter.othersHeaderPosition();
                    adapter.notifyItemChanged(headerPos);
                    break;
                }
            }
        } else {
            reloadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onZmEvent(CollectionInfoChangedEvent event) {
        if (event == null) {
            return;
        }
        int index = -1;
        for (CollectionMineBean bean : adapter.getCreatedList()) {
            index++;
            if (bean.cid == event.collectionId) {
                // An empty icon in the event keeps the current cover, while the title is always
                // replaced and the private flag is stored as 1 or 0.
                if (!TextUtils.isEmpty(event.iconUrl)) {
                    bean.iconUrl = event.iconUrl;
                }
                bean.title = event.title;
                bean.isPrivate = event.isPrivate ? 1 : 0;
                int pos = adapter.createdPosition(index);
                adapter.notifyItemChanged(pos);
                break;
            }
        }
    }
}
