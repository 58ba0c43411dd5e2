package com.galtenor.kxqp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.android.spush.PushItem;
import com.galtenor.kxqp.ui.activities.ActivityMessageFragment;
import com.galtenor.kxqp.ui.base.fragment.BaseMessageFragment;
import com.galtenor.kxqp.ui.dynamics.DynamicMessageFragment;
import com.galtenor.kxqp.ui.notify.NotifyMessageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the message center: one message list per push type ("notify", "page_dynamic",
 * "page_activity"), one under the other in the root view, each fed the loaded items.
 */
public class ShareDialog {
    private final FragmentActivity activity;
    private final List<String> pushTypes;
    private final List<BaseMessageFragment> fragments = new ArrayList<>();
    private ItemOpenListener openListener;
    private ItemDeleteListener deleteListener;
    private DataChangeListener<PushItem> dataChangeListener;
    private UserIdProvider userIdProvider;

    public ShareDialog(FragmentActivity activity, List<String> pushTypes) {
        this.activity = activity;
        this.pushTypes = pushTypes != null ? pushTypes : new ArrayList<String>();
    }

    public void setOpenListener(ItemOpenListener openListener) {
        this.openListener = openListener;
    }

    public void setDeleteListener(ItemDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setDataChangeListener(DataChangeListener<PushItem> dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    public void setUserIdProvider(UserIdProvider userIdProvider) {
        this.userIdProvider = userIdProvider;
    }

    private static BaseMessageFragment fragmentFor(String type) {
        if ("page_dynamic".equals(type)) {
            return new DynamicMessageFragment();
        } else if ("page_activity".equals(type)) {
            return new ActivityMessageFragment();
        } else if ("notify".equals(type)) {
            return new NotifyMessageFragment();
        }
        return null;
    }

    /**
     * Adds a list for each push type to root, with the listeners set before the lists are built.
     */
    public void setRootView(View root) {
        if (!(root instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) root;
        for (String type : pushTypes) {
            BaseMessageFragment fragment = fragmentFor(type);
            if (fragment == null) {
                continue;
            }
            fragment.setClickListener(openListener);
            fragment.setDeleteListener(deleteListener);
            fragment.setDataChangeListener(dataChangeListener);
            fragment.setUserIdProvider(userIdProvider);
            FrameLayout container = new FrameLayout(activity);
            container.setId(View.generateViewId());
            group.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            activity.getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), fragment, type)
                    .commitAllowingStateLoss();
            fragments.add(fragment);
        }
    }

    public void setItems(List<PushItem> items) {
        List<PushItem> list = items != null ? items : new ArrayList<PushItem>();
        for (BaseMessageFragment fragment : fragments) {
            fragment.showMessages(list);
        }
    }
}
