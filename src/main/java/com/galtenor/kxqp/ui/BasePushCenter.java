/*
 * Hosts a push-message list screen inside a given FragmentActivity: init inflates the layout,
 * makes it the activity's content and wires a ShareDialog presenter with the subclass's push types
 * and the caller's data and user-id callbacks. The presenter reports opens and deletes back to
 * this object. Deletes are passed on to an optional ItemDeleteListener, while opens are left to
 * subclasses. Items not marked deleted are read from the SPushDBHelper singleton on a worker
 * thread and handed back through mainHandler, so the presenter is only fed on that handler's
 * thread. Subclasses get onInitView before each load and onDataLoaded after the items are set.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.android.spush.PushItem;
import com.android.spush.SPushDBHelper;
import com.galtenor.kxqp.DataChangeListener;
import com.galtenor.kxqp.ItemDeleteListener;
import com.galtenor.kxqp.ItemOpenListener;
import com.galtenor.kxqp.ShareDialog;
import com.galtenor.kxqp.UserIdProvider;
import com.galtenor.kxqp.push.chain.ChainPushHandler;
import java.util.List;

public abstract class BasePushCenter implements ItemOpenListener, ItemDeleteListener {
    public FragmentActivity activity;
    private ShareDialog pushPresenter;
    private View rootView;

    /**
     * Optional; when it is null, deletes reported by the presenter go no further.
     */
    ItemDeleteListener itemListener;

    private SPushDBHelper dbHelper;
    /**
     * Bound to the looper of the thread that constructs this object, normally the main thread;
     * loadItems posts query results through it.
     */
    public Handler mainHandler = new Handler();
    /**
     * Can be injected with setClickHandler before any open; DefaultPushCenter creates one lazily
     * if none is set.
     */
    ChainPushHandler clickHandler;

    public void setClickHandler(ChainPushHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    public void setItemListener(ItemDeleteListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Must run before loadItems, handleBack or onNewIntent, because it sets the activity and
     * presenter they use. getPushTypes is called here once, before the layout is inflated, so it
     * must not rely on the view.
     */
    public void init(FragmentActivity activity, DataChangeListener<PushItem> listener, UserIdProvider userIdProvider) {
        this.activity = activity;
        dbHelper = SPushDBHelper.getInstance(activity);
        pushPresenter = new ShareDialog(this.activity, getPushTypes());
        pushPresenter.setOpenListener((ItemOpenListener) this);
        pushPresenter.setDeleteListener((ItemDeleteListener) this);
        pushPresenter.setDataChangeListener(listener);
        pushPresenter.setUserIdProvider(userIdProvider);

        rootView = LayoutInflater.from(activity).inflate(com.tool.sdk_show_custom.R.layout.message_jar_activity_information_center, null);
        pushPresenter.setRootView(rootView);
        activity.setContentView(rootView);

        if (pushPresenter != null) {
            loadItems();
        }
    }

    /**
     * onInitView runs synchronously on the caller's thread, then the query runs on a new thread;
     * each call starts its own thread and its own setItems post.
     */
    void loadItems() {
        if (pushPresenter != null) {
            onInitView();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<PushItem> items = SPushDBHelper.getInstance(activity).queryNotDeletedItems();
                    // Switches back to mainHandler's thread before touching the presenter, then
                    // notifies the subclass.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pushPresenter.setItems(items);
                            onDataLoaded();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * child implement
     */
    protected abstract void onInitView();

    /**
     * child implement
     */
    protected abstract void onDataLoaded();

    protected abstract Class<? extends Activity> getTargetActivityClass();

    /**
     * Finishes the activity in every case. Only when the launching intent has from equal to
     * pushJar and foreground false does it first start getTargetActivityClass. A missing
     * foreground extra counts as false.
     */
    public void handleBack() {
        Intent intent = activity.getIntent();
        if (intent != null) {
            String from = intent.getStringExtra("from");
            boolean foreground = intent.getBooleanExtra("foreground", false);
            if ("pushJar".equals(from) && !foreground) {
                Intent newIntent = new Intent(activity, getTargetActivityClass());
                activity.startActivity(newIntent);
                finishActivity();
            } else {
                finishActivity();
            }
        } else {
            finishActivity();
        }
    }

    void finishActivity() {
        activity.finish();
    }

    @Override
    public void onItemDelete(PushItem item) {
        if (itemListener != null) {
            itemListener.onItemDelete(item);
        }
    }

    /**
     * Ignores the new intent's contents and reloads the whole list from the database.
     */
    public void onNewIntent(Intent intent) {
        loadItems();
    }

    protected abstract List<String> getPushTypes();
}
