/*
 * Handles clicks on the views of one broadcast item, which carry the item as their tag, and routes
 * them by view id to open, close or subscribe actions. The item's position is looked up in the
 * shared list with indexOf and passed to the reporting calls. Closing removes the item from that
 * list, tells the ItemActionListener, and saves the item in the stored closed-message map under
 * its msgId. Subscribing hands off to the listener according to the item's current subscribed
 * state.
 */
package com.galtenor.kxqp.gs.ui.component.subscribe;

import android.content.Context;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.bean.ServerBroadcastInfo;
import com.galtenor.kxqp.gs.ui.home.helper.HomeBiHelper;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.ui.tencentpage.CommonFragmentActivity;
import com.galtenor.kxqp.gs.util.GSUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 订阅 子项目的点击监听器
 */
public class SubscribeItemClickListener implements View.OnClickListener {

    /**
     * Shared list; removeItem edits it in place.
     */
    private List<ServerBroadcastInfo.BroadcastItem> items;
    private ItemActionListener callback;
    private Context context;

    /**
     * items is the adapter's own list, so a closed notice leaves the pages too.
     */
    public SubscribeItemClickListener(List<ServerBroadcastInfo.BroadcastItem> items, ItemActionListener callback,
                                      Context context) {
        this.items = items;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        Object object = view.getTag();
        // Views without an item tag are ignored.
        if(!(object instanceof ServerBroadcastInfo.BroadcastItem)) return;

        int viewId = view.getId();
        ServerBroadcastInfo.BroadcastItem item = (ServerBroadcastInfo.BroadcastItem) object;
        // indexOf gives the first matching position, or -1 if absent; a list holding the same item
        // twice yields the first copy.
        int pos = items.indexOf(item);
        if(viewId == R.id.op_subscribe_item_root){
            onRootClick(item,pos);
        }else if(viewId == R.id.op_subscribe_close){
            onCloseClick(item,pos);
        }else if(viewId == R.id.op_subscribe_button){
            onSubscribeClick(item,pos);
        }
    }

    public void removeItem(int pos) {
        // An item that was not found (pos -1) is neither removed nor reported to the callback.
        if(pos >= 0 && pos < items.size()){
            items.remove(pos);
            if(callback != null){
                callback.onItemRemoved(pos);
            }
        }
    }

    private void onSubscribeClick(ServerBroadcastInfo.BroadcastItem item, int pos) {
        HomeBiHelper.reportBroadcastAreaClick(context, item, pos, false);
        // The click is reported even when there is no callback.
        if(callback == null) return;

        // The current state decides the direction: subscribed items go to onItemUnsubscribed, all
        // others to onItemSubscribed.
        if(item.hadSubscribed()){
            callback.onItemUnsubscribed(item,"mp_broadcast_sub");
        }else{
            callback.onItemSubscribed(item,"mp_broadcast_sub");
        }
    }

    private void onCloseClick(ServerBroadcastInfo.BroadcastItem item, int pos) {
        // Removal comes first; the report still uses the old position.
        removeItem(pos);
        HomeBiHelper.reportBroadcastAreaClick(context, item, pos, true);
        HashMap<Integer, ServerBroadcastInfo.BroadcastItem> hashMap = GSUtil.getCloseServerMsgs(context);
        // Keyed by msgId, so closing an item whose msgId is already stored replaces that entry.
        hashMap.put(item.msgId, item);
        GSUtil.saveCloseServerMsgs(context,hashMap);
    }

    private void onRootClick(ServerBroadcastInfo.BroadcastItem item, int pos) {
        // An in-app detail takes precedence over the link; with neither, nothing opens, but both
        // events are still reported.
        if (item.canJumpDetail()) {
            // 跳转站内详情
            CommonFragmentActivity.startNoticeDetail(context, item, pos);
        } else if (item.canJumpUrl()) {
            CommonWebViewActivity.startActivity(context, item.link);
        }
        HomeBiHelper.reportBroadcastPageOpen(context, item, pos);
        HomeBiHelper.reportBroadcastClick(context, item, pos);
    }

    public interface ItemActionListener {
        void onItemRemoved(int pos);

        void onItemSubscribed(ServerBroadcastInfo.BroadcastItem item, String tabName);

        void onItemUnsubscribed(ServerBroadcastInfo.BroadcastItem item, String tabName);
    }

}
