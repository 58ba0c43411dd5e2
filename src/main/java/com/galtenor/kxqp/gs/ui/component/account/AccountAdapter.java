/*
 * RecyclerView adapter that shows a row of icon items, each with a drawable looked up by name and
 * a title. updateIcons replaces the list and refreshes every row. Each bound row stores its bean
 * and position in its ViewHolder and sets that holder as the item view's tag. Every row hands its
 * clicks to the one shared listener, which reads the tag to learn which bean was clicked.
 */
package com.galtenor.kxqp.gs.ui.component.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.bean.IconBean;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.ViewHolder> {
    private List<IconBean> icons = new ArrayList<>();
    private View.OnClickListener itemClickListener;

    public AccountAdapter(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A list that ListUtil reports as empty is ignored, so the previous icons stay on screen
     * instead of the row being cleared.
     */
    public void updateIcons(List<IconBean> visibleBeans) {
        if (ListUtil.isEmpty(visibleBeans)) {
            return;
        }
        icons.clear();
        icons.addAll(visibleBeans);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.op_google_account_item, parent, false);
        // Each item takes a quarter of the parent's width, so four items fill the row. Example: a
        // 1080 px parent gives 270 px items. While the parent is unmeasured (width 0), the
        // layout's own width is kept.
        int width = parent.getWidth() / 4;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (width > 0 && layoutParams != null) {
            layoutParams.width = width;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AccountAdapter.ViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(@NonNull AccountAdapter.ViewHolder holder, int position) {
        IconBean iconBean = icons.get(position);
        ImageView imageView = holder.itemView.findViewById(R.id.iv_icon);
        TextView textView = holder.itemView.findViewById(R.id.tv_name);

        // The drawable id is resolved from the bean's icon name at bind time, not stored in the
        // bean.
        int iconResId = ResourceUtil2.getDrawableResId(imageView.getContext(), iconBean.iconName);
        imageView.setImageResource(iconResId);
        textView.setText(iconBean.titleName);

        holder.bean = iconBean;
        holder.position = position;
        // The click listener reads this holder tag back to find the clicked bean, so the tag must
        // be set on every bind.
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    /**
     * Carries the bound bean and its bind-time position for the click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public IconBean bean;
        public int position;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
