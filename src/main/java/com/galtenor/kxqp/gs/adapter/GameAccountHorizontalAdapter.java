/*
 * Shows purchased game accounts as horizontally scrolling cards, plus placeholder cards that lead
 * to the purchase page. getItemViewType decides from each bean's type: types 3 and 4 give view
 * type 0 (placeholder), every other type gives 1 (account card), and onCreateViewHolder and
 * onBindViewHolder follow that choice. The adapter itself is the click listener for all three copy
 * buttons, which carry their text in the view tag. Deleting goes through a confirmation dialog and
 * only then posts a removal event on RxBus, with click analytics reported along the way.
 */
package com.galtenor.kxqp.gs.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.bean.GameAccountBean;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity;
import com.galtenor.kxqp.gs.ui.gameaccount.GameAccountFragment;
import com.galtenor.kxqp.gs.util.DialogUtil;

import java.util.List;

public class GameAccountHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Backing list, used as passed in; each item's type field selects both the view type and how
     * the row is bound.
     */
    private List<GameAccountBean> accounts;
    private Context context;

    public GameAccountHorizontalAdapter(Context context, List<GameAccountBean> data) {
        this.context = context;
        accounts = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View emptyItemView = LayoutInflater.from(context).inflate(R.layout.empty_account_list_item, parent, false);
            return new EmptyViewHolder(emptyItemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.purchased_account_list_item, parent, false);
            // Account cards are sized from the screen width, not the parent: on a 1080-pixel-wide
            // screen, 1080 × 0.857142857 = 925.7, truncated to 925 pixels. The layout params exist
            // here because inflate was given the parent.
            itemView.getLayoutParams().width = (int) (0.857142857f * context.getResources().getDisplayMetrics().widthPixels);
            return new AccountViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The position's type was already fixed by getItemViewType, so the instanceof checks below
        // mirror that mapping.
        GameAccountBean bean = accounts.get(position);
        if (holder instanceof AccountViewHolder) {
            AccountViewHolder accountViewHolder = (AccountViewHolder) holder;
            // Each copy button gets the same text as its label through its tag, and onClick reads
            // it back from there.
            accountViewHolder.accountText.setText(bean.account);
            accountViewHolder.passwordText.setText(bean.password);
            accountViewHolder.timeText.setText(bean.buy_time);
            accountViewHolder.emailText.setText(bean.email);
            accountViewHolder.copyAccountButton.setTag(bean.account);
            accountViewHolder.copyAccountButton.setOnClickListener(this);
            accountViewHolder.copyPasswordButton.setTag(bean.password);
            accountViewHolder.copyPasswordButton.setOnClickListener(this);
            accountViewHolder.copyEmailButton.setTag(bean.email);
            accountViewHolder.copyEmailButton.setOnClickListener(this);
            // Type 2 hides the region views; type 1 shows them only when a country name is
            // present.
            if(bean.type == 2) {
                accountViewHolder.accountTypeText.setText(R.string.google_account);
                accountViewHolder.icon.setImageResource(R.drawable.buy_google_account_icon);
                accountViewHolder.riotAreaText.setVisibility(View.GONE);
                accountViewHolder.riotDesText.setVisibility(View.GONE);
            } else if(bean.type == 1) {
                accountViewHolder.accountTypeText.setText(R.string.riot_account);
                accountViewHolder.icon.setImageResource(R.drawable.riot_icon);

                if (!TextUtils.isEmpty(bean.country_name)) {
                    accountViewHolder.riotAreaText.setText(bean.country_name);
                    accountViewHolder.riotAreaText.setVisibility(View.VISIBLE);
                    accountViewHolder.riotDesText.setVisibility(View.VISIBLE);
                } else {
                    accountViewHolder.riotAreaText.setVisibility(View.GONE);
                    accountViewHolder.riotDesText.setVisibility(View.GONE);
                }
            }

            //删除
            accountViewHolder.deleteButton.setVisibility(View.VISIBLE);
            // A new listener is made on each bind so that it captures the bean of the row being
            // bound.
            accountViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    //删除二次确认弹窗
                    DialogUtil.showDeleteConfirmDialog((FragmentActivity) accountViewHolder.accountText.getContext(), new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment dialog) {
                            // The removal event is posted only from this confirm callback.
                            dialog.dismiss();
                            BiUploadHelper.getInstance().reportClickWithDialog("已购买账号页", "", "", "确认按钮", "", "删除购买账号二次确认弹窗");
                            String accountType = "0";
                            // Type 2 maps to "0" and every other type, including 1, maps to "1" in
                            // the removal event.
                            if (bean.type == 2) {
                                accountType = "0";
                            } else {
                                accountType = "1";
                            }
                            RxBus.getInstance().post(new GameAccountFragment.RemoveGameAccountEvent(bean, accountType));
                        }
                    });
                    // This delete click is reported right after the dialog is shown, before the
                    // user responds; the banner area is not assigned for types other than 1 and 2.
                    BiEventClick click = new BiEventClick();
                    click.current_page = "已购买账号页";
                    if (bean.type == 2) {
                        click.expose_banner_area = "已购买谷歌账号";
                    } else if (bean.type == 1) {
                        click.expose_banner_area = "已购买拳头账号";
                    }
                    click.button_function = "删除按钮";
                    BiUploadHelper.getInstance().reportClick(click);
                }
            });

        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            emptyViewHolder.emptyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Types 3 and 4 pick source 0 and 1; only these types reach this holder, since
                    // getItemViewType sends them here.
                    int source = 0;//0:谷歌 1:拳头
                    BiEventClick click = new BiEventClick();
                    if (bean.type == 3) {
                        source = 0;
                        click.button_name = "已购买账号页_购买谷歌账号按钮";
                    } else if (bean.type == 4) {
                        source = 1;
                        click.button_name = "已购买账号页_购买拳头账号按钮";
                    }
                    BuyGameAccountActivity.startPageWithSource(context, source);
                    click.current_page = "已购买账号页";
                    click.button_function = "进入帐号购买页面";
                    // Unlike the delete path, this click is sent straight to BiEventUploader
                    // rather than through BiUploadHelper.
                    BiEventUploader.getInstance().uploadClickEvent(click);
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        GameAccountBean bean = accounts.get(position);
        Log.d("GameAccountHorizontalAd", "getItemViewType: " + bean);
        if (bean.type == 3 || bean.type == 4) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // Counts placeholders and account cards alike, as both live in the same list.
        return accounts.size();
    }

    /**
     * Placeholder row; only its text view is clickable, and it opens the purchase page.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView emptyText;

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            emptyText = itemView.findViewById(R.id.purchased_account_tv);
        }
    }

    /**
     * Shared by the account, password and email copy buttons; a missing tag becomes null, which
     * copyToClipboard ignores.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        copyToClipboard(v.getTag() == null ? null : v.getTag().toString(), this.context);
    }

    private void copyToClipboard(String text, Context context) {
        // The copied text may be a password, so it is not written to the log
        Log.d("GameAccountHorizontalAd", "copy2ClipBoard");
        // Empty or null text returns before touching the clipboard, so no toast is shown.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // If the clipboard service is unavailable the copy is skipped with no toast.
        if (clipboard != null) {
            // The text replaces the clipboard's primary clip under the fixed label "Label".
            ClipData clip = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "已复制到剪切板", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the views of one account card, looked up once per created holder and reused across
     * binds.
     */
    public static class AccountViewHolder extends RecyclerView.ViewHolder {
        TextView accountText;
        TextView passwordText;
        TextView timeText;
        TextView emailText;
        TextView copyAccountButton;
        TextView copyPasswordButton;
        TextView copyEmailButton;
        ImageView icon;
        TextView accountTypeText;
        ImageView deleteButton;
        /**
         * Region label and its value, shown together only for type 1 with a country name.
         */
        TextView riotDesText;
        TextView riotAreaText;

        public AccountViewHolder(@NonNull View itemView) {
            super(itemView);
            accountText = itemView.findViewById(R.id.account);
            passwordText = itemView.findViewById(R.id.pwd);
            timeText = itemView.findViewById(R.id.time);
            emailText = itemView.findViewById(R.id.email);
            copyAccountButton = itemView.findViewById(R.id.copy_account);
            copyPasswordButton = itemView.findViewById(R.id.copy_pwd);
            copyEmailButton = itemView.findViewById(R.id.copy_email);
            icon = itemView.findViewById(R.id.icon);
            accountTypeText = itemView.findViewById(R.id.account_type);
            deleteButton = itemView.findViewById(R.id.iv_delete);
            riotDesText = itemView.findViewById(R.id.tv_des_riot);
            riotAreaText = itemView.findViewById(R.id.tv_riot_area);
        }
    }
}
