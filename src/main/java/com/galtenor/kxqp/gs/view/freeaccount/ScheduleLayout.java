/*
 * Renders a FreeAccountBean: the statuses of the grab and subscribe views, the quota and count
 * texts, and which queue panel is visible. bind picks the panel from finish and subscribe.status,
 * and reports queue events to a MessageCallback. Message what 0 carries the SubscribeBean while
 * queued with pveNum > 0, and what 1 carries a Bundle with "time" once queued successfully. The
 * bean is kept in an AccountStatus, so getters report statuses afterwards: -1 before any bind or
 * after clear, and 100 once finish is 1. Views are looked up by name in onFinishInflate, which
 * must run before bind.
 */
package com.galtenor.kxqp.gs.view.freeaccount;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.gs.ui.accreceive.bean.FreeAccountBean;
import com.galtenor.kxqp.gs.ui.accreceive.bean.GrabsBean;
import com.galtenor.kxqp.gs.ui.accreceive.bean.RankNum;
import com.galtenor.kxqp.gs.ui.accreceive.bean.SubscribeBean;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.android.app.util.resource.ViewUtils;

public class ScheduleLayout extends RelativeLayout{
    private Context context;
    private TextView guysBeforeText;
    private TextView guysBehindText;
    private View lineUpDoView;
    private View lineUpSuccessView;
    private View notScheduledView;
    private TextView freeTakeText;
    private TextView totalTimeText;

    private CommonTextView grabAccountView;
    private CommonTextView subscribeAccountView;
    private View getSuccessView;
    private AccountStatus accountStatus;

    private MessageCallback<Message> callback;

    public ScheduleLayout(Context context) {
        super(context);

        storeContext(context);
    }

    public ScheduleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        storeContext(context);
    }

    public ScheduleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        storeContext(context);
    }

    private void storeContext(Context context){
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Found by resource name; bind and the getters use these without null checks, so the
        // layout must contain every name listed here.
        guysBeforeText = (TextView) ViewUtils.findView("guys_before", this);
        guysBehindText = (TextView) ViewUtils.findView("guys_behind", this);
        lineUpDoView = ViewUtils.findView("line_up_do", this);
        lineUpSuccessView = ViewUtils.findView("line_up_success", this);
        notScheduledView = ViewUtils.findView("have_not_schedule", this);
        freeTakeText = (TextView) ViewUtils.findView("free_take_number", this);
        totalTimeText = (TextView) ViewUtils.findView("total_free_take_number_time", this);
        grabAccountView = (CommonTextView) ViewUtils.findView("grab_account", this);
        subscribeAccountView = (CommonTextView) ViewUtils.findView("subscribe_account", this);
        getSuccessView = ViewUtils.findView("get_success", this);
    }

    public void setCallback(MessageCallback<Message> callback){
        this.callback = callback;
    }

    public void bind(FreeAccountBean body){
        // A null body, grabs or subscribe returns early, leaving the views and any earlier
        // accountStatus unchanged.
        if(body == null){
            return;
        }
        GrabsBean grabs = body.getGrabs();
        SubscribeBean subscribe = body.getSubscribe();
        if(grabs == null || subscribe == null){
            return;
        }
        // Stored before the view updates, so the getters follow this bind even when a branch below
        // returns early.
        accountStatus = new AccountStatus(body);

        subscribeAccountView.setStatus(subscribe.status);
        grabAccountView.setStatus(grabs.status);
        /*抢布码*/
        String format = ResourceUtil2.getString(context, "account_activity_account_free_number");
        // The format is given two arguments, quota first and time second.
        totalTimeText.setText(StringUtils.format(format, new String[]{grabs.quota + "", grabs.time}));
        freeTakeText.setText(grabs.num + "");
        // finish 1 takes precedence over any status: only the success panel shows and no callback
        // message is sent; both statuses at 0 hide all four panels.
        if(body.finish == 1){
            getSuccessView.setVisibility(VISIBLE);
            lineUpDoView.setVisibility(GONE);
            lineUpSuccessView.setVisibility(GONE);
            notScheduledView.setVisibility(GONE);
            return;
        } else if(subscribe.status == 0 && grabs.status == 0){
            getSuccessView.setVisibility(GONE);
            lineUpDoView.setVisibility(GONE);
            lineUpSuccessView.setVisibility(GONE);
            notScheduledView.setVisibility(GONE);
            return;
        }
        // Statuses 1, 2 and 3 are separate checks that do not touch getSuccessView, so it keeps
        // the visibility an earlier bind gave it.
        if(subscribe.status == 1){
            lineUpDoView.setVisibility(GONE);
            lineUpSuccessView.setVisibility(GONE);
            notScheduledView.setVisibility(VISIBLE);
        }
        //排队中
        if(subscribe.status == 2){
            guysBeforeText.setText(String.valueOf(subscribe.curRank));
            guysBehindText.setText(String.valueOf(subscribe.backNum));
            lineUpDoView.setVisibility(VISIBLE);
            lineUpSuccessView.setVisibility(GONE);
            notScheduledView.setVisibility(GONE);

            // A message goes out only when pveNum is positive and a callback is set; obj is the
            // SubscribeBean itself.
            if(subscribe.pveNum > 0){
                if(callback != null){
                    Message message = new Message();
                    message.what = 0;
                    message.obj = subscribe;
                    callback.onMessage(message);
                }
            }
        }
        //排队成功
        if(subscribe.status == 3){
            lineUpDoView.setVisibility(GONE);
            lineUpSuccessView.setVisibility(VISIBLE);
            notScheduledView.setVisibility(GONE);

            // The message is built even without a callback; the receiver reads the queue time from
            // the Bundle under the key "time".
            Message message = new Message();
            message.what = 1;

            Bundle bundle = new Bundle();
            String time = subscribe.getTime();
            bundle.putString("time", time);
            message.obj = bundle;
            if(callback != null){
                callback.onMessage(message);
            }
        }
    }

    /**
     * Returns -1 before bind or after clear, 100 when finish is 1, otherwise the grabs status.
     */
    public int getRobFreeAccount(){
        if(accountStatus == null){
            return -1;
        }
        return accountStatus.getGrabStatus();
    }

    public int getSubscribeStatus(){
        if(accountStatus == null){
            return -1;
        }
        return accountStatus.getSubscribeStatus2();
    }

    public String getGuysBefore(){
        CharSequence text = guysBeforeText.getText();
        // Returns what bind wrote while queued (status 2), or "" for empty text.
        return TextUtils.isEmpty(text) ? "" : text.toString();
    }

    public String getGuysBehind(){
        CharSequence text = guysBehindText.getText();
        return TextUtils.isEmpty(text) ? "" : text.toString();
    }

    /**
     * Each booster getter returns 0 when nothing is bound or the bean has no RankNum.
     */
    public int getShareBoosterNum(){
        if(accountStatus == null){
            return 0;
        }
        RankNum rankNum = accountStatus.account.getRankNum();
        if(rankNum == null){
            return 0;
        }
        return rankNum.share;
    }

    public int getReadBoosterNum(){
        if(accountStatus == null){
            return 0;
        }
        RankNum rankNum = accountStatus.account.getRankNum();
        if(rankNum == null){
            return 0;
        }
        return rankNum.read;
    }

    public int getDownBoosterNum(){
        if(accountStatus == null){
            return 0;
        }
        RankNum rankNum = accountStatus.account.getRankNum();
        if(rankNum == null){
            return 0;
        }
        return rankNum.down;
    }

    public void clear(){
        // The views keep their content; later binds send no messages until setCallback is called
        // again, and the getters fall back to their defaults.
        callback = null;
        accountStatus = null;
    }

    /**
     * Holds a reference to the bound bean and maps finish 1 to status 100 for both status getters.
     */
    static class AccountStatus{
        private FreeAccountBean account;
        public AccountStatus(FreeAccountBean account){
            this.account = account;
        }

        int getGrabStatus(){
            if(account.finish == 1){
                return 100;
            }
            return account.getGrabs().status;
        }

        int getSubscribeStatus2(){
            if(account.finish == 1){
                return 100;
            }
            return account.subscribe.status;
        }
    }
}
