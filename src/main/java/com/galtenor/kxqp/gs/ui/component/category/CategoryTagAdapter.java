/*
 * Shows category tags and tracks which one is selected, by position. CategoryCard fills it with
 * setTags and reads the current selection for app loads and labels. It moves the selection through
 * selectTag after a tap. Each item view carries its AppCategory2 as tag for CategoryCard.onClick.
 */
package com.galtenor.kxqp.gs.ui.component.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.newappstore.Bean.AppCategory2;
import com.galtenor.kxqp.gs.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class CategoryTagAdapter extends RecyclerView.Adapter<CategoryTagAdapter.ViewHolder> {
    private Context context;
    private List<AppCategory2> tags = new ArrayList<>();
    private View.OnClickListener clickListener;
    /**
     * Starts at 0, so the first tag counts as selected. setTags does not reset it, and
     * getSelectedTag returns null if the new list is shorter.
     */
    private int selectedPosition;

    public CategoryTagAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.clickListener = listener;
    }

    public void setTags(List<AppCategory2> tags) {
        this.tags.clear();
        if (!ListUtil.isEmpty(tags)) {
            this.tags.addAll(tags);
        }
        notifyDataSetChanged();
    }

    @Override
    public CategoryTagAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.op_category_tag_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryTagAdapter.ViewHolder holder, int position) {
        AppCategory2 tag = tags.get(position);

        TextView textView = holder.itemView.findViewById(R.id.op_category_tag_title);
        boolean selected = position == selectedPosition;
        // Selection state is written only when it differs from what the recycled view already
        // shows.
        if (holder.itemView.isSelected() != selected) {
            holder.itemView.setSelected(selected);
            textView.setSelected(selected);
        }
        holder.itemView.setTag(tag);
        holder.itemView.setOnClickListener(clickListener);
        textView.setText(tag.categoryName);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public AppCategory2 getSelectedTag() {
        if (selectedPosition >= 0 && selectedPosition < tags.size()) {
            return tags.get(selectedPosition);
        }
        return null;
    }

    public void selectTag(AppCategory2 selected) {
        // A tag not in the list gives -1, which setSelectedPosition ignores.
        int index = tags.indexOf(selected);
        setSelectedPosition(index);
    }

    private void setSelectedPosition(int position) {
        // Both the old and the new rows are rebound so that only one shows as selected; selecting
        // the current row does nothing.
        if (position >= 0 && position != selectedPosition) {
            notifyItemChanged(selectedPosition);
            notifyItemChanged(position);
            selectedPosition = position;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
