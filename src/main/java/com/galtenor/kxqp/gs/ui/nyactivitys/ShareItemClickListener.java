/*
 * Click handler for views tagged with a ShareItem. It records the click with the app-log tracker,
 * then routes by item.type: 1 opens the item URL in a web view, 2 a card screen, 3 a mall screen
 * with an "openVip" shortcut, 4 an external jump and 5 the main screen's diamond tab. Views
 * without a ShareItem tag do nothing, and so does any other type.
 */
package com.galtenor.kxqp.gs.ui.nyactivitys;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.ui.googlecard.MyCardActivity;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.publicnumber.WeixinJumper;

public class ShareItemClickListener implements View.OnClickListener {


    @Override
    public void onClick(View v) {
        // The click is recorded before the tag check, so untagged views are tracked too.
        Tracker.onClick(v);
        Object tag = v.getTag();
        final Context context = v.getContext();
        if (tag == null || !(tag instanceof ShareItem)) {
            return;
        }

        final ShareItem item = (ShareItem) v.getTag();

        Intent intent = new Intent();
        switch (item.type) {
            case 1:
                CommonWebViewActivity.startActivity(context, item.url, true);
                break;
            case 2:
                intent.setClass(context, MyCardActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the start work when the view's context is not an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case 3:
                intent.setClass(context, CommunityHelper2.getGameMallClass());
                intent.putExtra("shortcut", "openVip");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case 4:
                WeixinJumper jumper = new WeixinJumper() {
                    @Override
                    public String getPackageTag() {
                        // For type 4, the desc field is reused as the jumper's package tag rather
                        // than as display text.
                        return item.description;
                    }
                };
                jumper.openUrl(context);
                break;
            case 5:
                intent.setClass(context, MainActivity.class);
                intent.putExtra("switch_tab", "diamond");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
        }
    }
}
