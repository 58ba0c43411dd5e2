/*
 * Shows a list of bought accounts as cards, newest first, each with buttons that copy a value to
 * the clipboard. The constructor and updateData copy the caller's list into the adapter's own
 * list, then sortBeans orders it by descending time and flags the newest entries. getView inflates
 * a row once, caches its views in a ViewHolder2 kept as the row's tag, and on every bind rewrites
 * the texts, the copy tags, the side colour and the visibility of the name section. The three copy
 * views share the adapter as click listener; the string to copy travels in each view's tag.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AccountAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * The adapter's own copy of the data, so later changes to the caller's list are not seen until
     * updateData is called again.
     */
    private List<AccountBean> beans = new ArrayList<>();
    /**
     * Read when a row is inflated and again on every bind; the constructor sets it to true.
     */
    private boolean showNameRegister ;

    public AccountAdapter(Context context, List<AccountBean>beans){
        this.context = context;
        this.beans.clear();
        this.beans.addAll(beans);
        showNameRegister = true;
        // The field is passed here, so the list that sortBeans sorts and the list it scans are the
        // same object.
        sortBeans(this.beans);
    }

    public void updateData(List<AccountBean> beans){
        this.beans.clear();
        this.beans.addAll(beans);
        // Sorting must come before notifyDataSetChanged so the list redraws in its new order with
        // its flags already set.
        sortBeans(this.beans);
        notifyDataSetChanged();
    }

    // Sorts newest first and marks every account bought at the newest time
    private void sortBeans(List<AccountBean> beans){
        // Without this guard, beans.get(0) below would throw on an empty list.
        if (beans != null && beans.size() > 0){
            Collections.sort(AccountAdapter.this.beans, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByTime((AccountBean) o1, (AccountBean) o2);
                }

                public int compareByTime(AccountBean o1, AccountBean o2) {
                    // Returning only the sign avoids narrowing the long difference to an int. A
                    // larger time sorts first: o1 = 100 and o2 = 200 give d = 100, so 1 is
                    // returned and o1 goes after o2.
                    long d = o2.getTime() - o1.getTime();
                    if (d > 0) {
                        return 1;
                    } else if (d < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });

            // After sorting, index 0 holds the largest time. With times 300, 300 and 100, both
            // entries at 300 get the flag.
            long buyTime = beans.get(0).getTime();
            int size = beans.size();
            Log.d("AccountAdapter", "AccountAdapter size: " + size);
            for (int i = 0; i < size; i++){
                AccountBean bean = beans.get(i);
                long time = bean.getTime();
                Log.d("AccountAdapter", "AccountAdapter buyTime: " + buyTime + " time: " + time);
                // The loop only ever sets the flag to true and never clears it.
                if (time == buyTime){
                    bean.setFirst(true);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    public AccountBean getBean(int position) {
        return beans.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes whenever updateData re-sorts the list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // With a single view type, every recycled convertView was built by the branch below and
        // carries a ViewHolder2 tag.
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder2 = null;
        if (convertView == null){
            // The layout and most view ids are looked up by resource name through ResourceUtil2;
            // only the name-register layout uses a generated R id.
            convertView = View.inflate(context, ResourceUtil2.getLayoutId(context, "account_list_item"), null);
            holder2 = new ViewHolder2();
            holder2.leftSide = convertView.findViewById(ResourceUtil2.getId(context, "left_side"));
            holder2.account = convertView.findViewById(ResourceUtil2.getId(context, "account"));
            holder2.name = convertView.findViewById(ResourceUtil2.getId(context, "" +
                    ""));
            holder2.time = convertView.findViewById(ResourceUtil2.getId(context, "time"));
            holder2.email = convertView.findViewById(ResourceUtil2.getId(context, "email"));
            holder2.nameRegisterLayout = convertView.findViewById(R.id.rl_name_register);
            holder2.firstName = convertView.findViewById(ResourceUtil2.getId(context, "firstname"));
            holder2.lastName = convertView.findViewById(ResourceUtil2.getId(context, "lastname"));
            if (showNameRegister) {
                holder2.nameRegisterLayout.setVisibility(View.VISIBLE);
            } else {
                holder2.nameRegisterLayout.setVisibility(View.GONE);
            }
            holder2.copyAccount = convertView.findViewById(ResourceUtil2.getId(context, "copy_account"));
            // One listener serves all copy views because onClick reads the value from the clicked
            // view's tag rather than from the row position.
            holder2.copyAccount.setOnClickListener(this);
            holder2.copyName = convertView.findViewById(ResourceUtil2.getId(context, "" +
                    ""));
            holder2.copyName.setOnClickListener(this);
            holder2.copyEmail = convertView.findViewById(ResourceUtil2.getId(context, "copy_email"));
            holder2.googleButton = convertView.findViewById(ResourceUtil2.getId(context, "btn_register_google"));
            holder2.copyEmail.setOnClickListener(this);
            holder2.accountText = convertView.findViewById(ResourceUtil2.getId(context, "account_text"));
            // Storing the holder on the row lets recycled rows skip the findViewById calls.
            convertView.setTag(holder2);
        } else {
            holder2 = (ViewHolder2) convertView.getTag();
        }

        AccountBean item = getBean(position);
        Log.d("AccountAdapter", "getView item: " + item);
        holder2.account.setText(item.getAccount());
        // Each tag is reset on every bind, so a recycled row copies its current item's value and
        // not the item it showed before.
        holder2.copyAccount.setTag(item.getAccount());
        holder2.name.setText(item.getName());
        holder2.copyName.setTag(item.getName());
        holder2.time.setText(StringUtils.formatDate(item.getTime()));
        holder2.email.setText(item.getEmail());
        holder2.copyEmail.setTag(item.getEmail());
        // Rows flagged by sortBeans get the "first" colour, and all others get the default colour.
        int color = ResourceUtil2.getColor(context, item.isFirst() ? "card_left_side_first" : "card_left_side_default");
        holder2.leftSide.setBackgroundColor(color);
        // This repeats the inflate-time choice because a recycled row may have been built while
        // the flag held a different value.
        if (showNameRegister) {
            holder2.nameRegisterLayout.setVisibility(View.VISIBLE);
        } else {
            holder2.nameRegisterLayout.setVisibility(View.GONE);
        }
        holder2.firstName.setText(item.getFirstName());
        holder2.lastName.setText(item.getLastName());

        // A new listener replaces the previous one on each bind. It sends a broadcast only when
        // checkGmsEnvironment returns false. The broadcast's action is the app's package name
        // followed by a fixed suffix, and the same suffix is sent as the "intentUrl" extra.
        holder2.googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (!GoogleAccountHelper.checkGmsEnvironment(context)) {
                    Intent intent = new Intent(context.getPackageName() + ".action.main.start.google.gp.app");
                    intent.putExtra("intentUrl", ".action.main.start.google.gp.app");
                    context.sendBroadcast(intent);
                }
            }
        });

        // Nothing resets these text colours when theming is off, so such rows keep the colours set
        // by their layout or by an earlier bind.
        if (ThemeColors.isEnabled(context)) {
            holder2.copyAccount.setTextColor(ThemeColors.textColor);
            holder2.copyName.setTextColor(ThemeColors.textColor);
            holder2.copyEmail.setTextColor(ThemeColors.textColor);
        }
        return convertView;
    }

    /**
     * Per-row cache of views, filled once at inflation and reused on every later bind of that row.
     */
    class ViewHolder2{
        View leftSide;
        TextView account;
        TextView name;
        TextView time;
        TextView email;
        RelativeLayout nameRegisterLayout;
        TextView firstName;
        TextView lastName;
        TextView copyAccount;
        TextView copyName;
        TextView copyEmail;
        TextView accountText;
        Button googleButton;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The tag is the account, name or email string that getView stored on the clicked copy
        // view.
        Object tag = v.getTag();
        copyToClipboard(tag.toString(), context);
    }

    /**
     * An empty string returns before any clipboard work, and no toast is shown. If the clipboard
     * service is unavailable, nothing happens. Otherwise the value is set as a plain-text clip
     * labelled "Label" and a short toast confirms the copy.
     */
    private void copyToClipboard(String content, Context context) {
        Log.d("AccountAdapter", "copy2ClipBoard");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("Label", content);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "已复制到剪切板", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This only stores the flag and does not refresh the list, so it applies to rows bound after
     * the next redraw.
     */
    public void setShowNameRegister(boolean show) {
        showNameRegister = show;
    }
}
