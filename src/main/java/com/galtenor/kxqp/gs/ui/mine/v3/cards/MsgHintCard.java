/*
 * Card of type "msg-hint" that shows an unread-message badge from the item's "msgCount". When its
 * root area is clicked, it opens the notification center with a slide transition and reports the
 * visit to StatisticsManager2. The click path uses the fragment field's activity, so that fragment
 * must already be attached when the click arrives.
 */
package com.galtenor.kxqp.gs.ui.mine.v3.cards;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.spush.ui.NotificationCenterActivity;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.util.StatisticsManager2;

public class MsgHintCard extends BaseCardFragment implements View.OnClickListener {

    @Override
    public String getType() {
        return "msg-hint";
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.op_mine_msg_hint, parent,false);
    }

    @Override
    public void bindView(View view, JSONObject item, int position) {
        TextView tvMsg = view.findViewById(R.id.iv_has_notification);
        String msgHint = item.getString("msgCount");
        if (!TextUtils.isEmpty(msgHint)) {
            // The badge text and visibility are written only when the new count does not equal
            // what the view currently holds.
            if (!msgHint.equals(tvMsg.getText())) {
                tvMsg.setVisibility(View.VISIBLE);
                tvMsg.setText(msgHint);
            }
        } else {
            // An empty or missing count hides the badge with GONE, so it takes no space in the
            // layout.
            tvMsg.setVisibility(View.GONE);
        }

        // An elevation of 100 draws this card above sibling views that overlap it.
        view.setZ(100f);
        view.findViewById(R.id.iv_msg_root).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        Activity activity = fragment.getActivity();
        NotificationCenterActivity.start(activity);
        // The slide animation applies only when it is called right after the activity start above.
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        StatisticsManager2.getInstance().reportAction(activity, 49000, "进入消息中心");
    }
}
