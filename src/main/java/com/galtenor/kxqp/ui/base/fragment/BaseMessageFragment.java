/*
 * Shows one category of stored push messages as a list and handles reading and deleting them.
 * showMessages filters the items with isVisibleItem. It shows them at once, or parks them in
 * pendingItems until initView builds the list if the view does not exist yet. A tap marks the item
 * read in the database and hands it to the open listener. If that tap cleared the last unread
 * message, it also sends an all-read broadcast. A long press offers a delete action that removes
 * the item from the database and the list. Listeners set through the setters are passed on to the
 * adapter or called from these handlers.
 */
package com.galtenor.kxqp.ui.base.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.spush.PushItem;
import com.android.spush.SPushDBHelper;
import com.galtenor.kxqp.DataChangeListener;
import com.galtenor.kxqp.ItemDeleteListener;
import com.galtenor.kxqp.ItemOpenListener;
import com.galtenor.kxqp.UserIdProvider;
import com.galtenor.kxqp.ui.actionsheet.ActionSheet;
import com.galtenor.kxqp.ui.base.adapter.BaseMessageAdapter;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.tool.sdk_show_custom.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:<br/>
 *  消息中心页面中消息模块基础页面。
 */
public abstract class BaseMessageFragment extends BaseFragment {

    protected RecyclerView recyclerView;
    protected View emptyView;
    protected BaseMessageAdapter<PushItem> adapter;
    /**
     * Called with each tapped item after it is marked read; it may stay null.
     */
    private ItemOpenListener clickListener;
    private ItemDeleteListener deleteListener;
    private DataChangeListener<PushItem> dataChangeListener;
    private ActionSheet actionSheet;
    private UserIdProvider userIdProvider;

    private List<PushItem> pendingItems;

    /**
     * Handles taps; installed on the adapter in initView.
     */
    private final ItemClickListener<PushItem> itemClickListener = new ItemClickListener<PushItem>() {
        @Override
        public void onItemClick(View itemView, PushItem item, int position) {
            // 先将item设置为已读状态，再执行转跳
            SPushDBHelper.getInstance(context).setItemRead(item.category, item.id);
            if (clickListener != null) {
                clickListener.onItemOpen(item);
            }
            // The database was updated above, so only the in-memory copy is flipped here. The
            // all-read check runs only when this tap changed an unread item.
            if (item.read == 0) {
                item.read = 1;
                broadcastIfAllRead();
            }
        }
    };

    /**
     * 弹出删除操作菜单。
     * @see #itemClickListener
     */
    private final ItemClickListener<PushItem> itemDeleteListener = new ItemClickListener<PushItem>() {
        @Override
        public void onItemClick(View itemView, PushItem item, int position) {
            // Created on the first long press and reused after that.
            if (actionSheet == null) {
                actionSheet = new ActionSheet(activity);
            }
            actionSheet.showActions(new ArrayList<ActionSheet.ActionItem>() {{
                add(createDeleteAction(item, position));
            }});
        }
    };

    @Override
    protected void initData() {
    }


    @Override
    protected void initView() {
        recyclerView = rootView.findViewById(R.id.rv_message);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = createAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(itemClickListener);
        adapter.setLongClickListener(itemDeleteListener);
        // The adapter gets the listener held at this moment, so setDataChangeListener has to be
        // called before the view is created to take effect.
        adapter.setDataChangeListener(dataChangeListener);
        emptyView = rootView.findViewById(R.id.iv_empty);
        // Items that showMessages received before the view existed are shown now and then dropped,
        // so they are applied only once.
        if (pendingItems != null) {
            updateListVisibility(pendingItems);
            pendingItems = null;
        }
    }

    /**
     * @return 返回消息列表页面的布局文件。
     */
    @Override
    protected int getLayoutId() {
        return R.layout.message_jar_fragment_message;
    }

    /**
     * @param adapter item被点击时，需要执行的具体接口适配器。
     * @return void
     * @see #createAdapter(Context)
     */
    public void setClickListener(ItemOpenListener adapter) {
        this.clickListener = adapter;
    }


    /**
     * @param deleteListener 对应item删除时，要处理的接口适配器。
     * @return void
     * @see #itemDeleteListener
     */
    public void setDeleteListener(ItemDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * @param dataChangeListener item中数据改变时，要处理的接口。
     * @return void
     * @see BaseMessageAdapter#setDataChangeListener(DataChangeListener)
     */
    public void setDataChangeListener(DataChangeListener<PushItem> dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    /**
     * @param userIdProvider 用于获取当前用户id。
     * @return void
     */
    public void setUserIdProvider(UserIdProvider userIdProvider) {
        this.userIdProvider = userIdProvider;
    }


    /**
     * @param items 要在此处显示的items。
     * @return void
     * @see #isVisibleItem(PushItem)
     * @see #updateListVisibility(java.util.List)
     */
    public void showMessages(List<PushItem> items) {
        List<PushItem> visibleItems = new ArrayList<>();
        for (PushItem item : items) {
            if (isVisibleItem(item)) {
                visibleItems.add(item);
            }
        }
        // recyclerView is null until initView runs; a later call replaces any earlier pending
        // list.
        if (recyclerView == null) {
            pendingItems = visibleItems;
        } else {
            updateListVisibility(visibleItems);
        }
    }

    private void updateListVisibility(List<PushItem> items) {
        // An empty list hides the RecyclerView and shows the empty view instead; the adapter's
        // items are left as they were.
        if (items.size() > 0) {
            adapter.setItems(items);
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    protected abstract BaseMessageAdapter<PushItem> createAdapter(Context context);

    protected abstract String getCategory();

    /**
     * 判断item是否应显示在当前模块的列表中。
     *
     * @param item 需要处理的item数据。
     * @return 如果返回true, 则对应模块处理好的事件将显示到列表中。如果返回false, 则与这个item相关的事件将被隐藏
     * @see #showMessages(List)
     */
    protected boolean isVisibleItem(PushItem item) {
        // All three conditions must hold. First, the category matches getCategory;
        // TextUtils.equals also treats two nulls as equal. Second, the remark does not set
        // hideMsgCenter to 1. Third, the target user is absent, has rid 0, or matches the id from
        // userIdProvider. For example, an item aimed at rid 5 is hidden while the provider returns
        // 7, but shown when no provider is set.
        return TextUtils.equals(item.category, getCategory())
                && !(item.remark != null && item.remark.hideMsgCenter == 1)
                && !(item.targetUser != null && item.targetUser.rid != 0 && userIdProvider != null && item.targetUser.rid != userIdProvider.getUserId(context));
    }

    /**
     * 当列表和数据库中的消息均已读时，发送全部已读广播。
     * @see #showMessages(List)
     * @see #setClickListener(ItemOpenListener)
     */
    private void broadcastIfAllRead() {
        Log.i(TAG, "dealItemReadStateChange");
        boolean isAllRead = true;
        // The broadcast goes out only when no adapter item is unread and no undeleted database
        // item is unread. The database query is skipped once the list already has an unread item.
        List<PushItem> items = adapter.getItems();
        // 检查adapter是否已读
        if (items != null) {
            for (PushItem item : items) {
                Log.i(TAG, "dealItemReadStateChange adapter " + item);
                if (item.read == 0) {
                    isAllRead = false;
                    break;
                }
            }
        }
        // 检查数据库是否已读
        if (isAllRead) {
            List<PushItem> allItems = SPushDBHelper.getInstance(context).queryNotDeletedItems();
            for (PushItem item : allItems) {
                Log.i(TAG, "dealItemReadStateChange db " + item);
                if (item.read == 0) {
                    isAllRead = false;
                    break;
                }
            }
        }
        if (isAllRead) {
            Log.i(TAG, "dealItemReadStateChange, sendBroadcast");
            // Receivers must register for the package name followed by this suffix to get it.
            context.sendBroadcast(new Intent(context.getPackageName() + ".allDataRead"));
        }
    }

    private ActionSheet.ActionItem createDeleteAction(final PushItem item, final int position) {
        // The deletion runs only when the user picks the action in the sheet; item and position
        // are captured from the long press.
        Runnable deleteRunnable = new Runnable() {// 这里边用到item 做db相关操作
            @Override
            public void run() {
                SPushDBHelper.getInstance(context).setItemDeleted(item.category, item.id);
                // Removes by the position captured at the long press, then refreshes the whole
                // list.
                adapter.getItems().remove(position);
                adapter.notifyDataSetChanged();
                if (deleteListener != null) {
                    deleteListener.onItemDelete(item);
                }
                // Same visibility switch as updateListVisibility, applied to what is left in the
                // adapter after the removal.
                if (adapter.getItems().size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        return new ActionSheet.ActionItem("删除", Color.RED, 16, deleteRunnable, true);
    }
}
