package com.galtenor.kxqp.gs.view.swipelistview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.kxqp.gs.listener.AccountCallback;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.util.GSUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of GoogleAccountManager's list: each Google account's name, and its config (the region it
 * was signed in with) below; the current config's row is marked.
 */
public class AccountAdapter extends BaseAdapter {

    private List<AccountItem> accountItems = new ArrayList<>();
    private final AccountCallback.Listener listener;

    public AccountAdapter(List<AccountItem> accountItems, AccountCallback.Listener listener) {
        this.listener = listener;
        setAccountItems(accountItems);
    }

    private Context context;

    /** The account tab's list (AccountFragment): rows are inflated from the tab's activity. */
    public AccountAdapter(Context context, List<AccountItem> accountItems) {
        this(accountItems, (AccountCallback.Listener) null);
        this.context = context;
    }

    public void setAccountItems(List<AccountItem> items) {
        accountItems = items == null ? new ArrayList<AccountItem>() : new ArrayList<>(items);
    }

    public AccountItem getAccountItem(int position) {
        return accountItems.get(position);
    }

    @Override
    public int getCount() {
        return accountItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getAccountItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context != null ? context : listener.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        AccountItem item = getAccountItem(position);
        TextView name = view.findViewById(android.R.id.text1);
        TextView config = view.findViewById(android.R.id.text2);
        name.setText(item.account != null ? item.account.name : "");
        config.setText(item.name);
        view.setActivated(item.active || TextUtils.equals(item.name, GSUtil.getCurrentGoogleAccount()));
        return view;
    }
}
