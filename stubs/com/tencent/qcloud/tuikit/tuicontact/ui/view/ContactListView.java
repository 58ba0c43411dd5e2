/*
 * Stand-in for part of TUIKit TUIContact (com.tencent.qcloud.tuikit.tuicontact), the IM UI kit that no
 * registry serves: the list of contacts, one row (the contact's name) per contact.
 */
package com.tencent.qcloud.tuikit.tuicontact.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;

import java.util.ArrayList;
import java.util.List;

public class ContactListView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(int position, ContactItemBean contact);
    }

    private final List<ContactItemBean> contacts = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private int textColor = Color.BLACK;

    public ContactListView(@NonNull Context context) {
        this(context, null);
    }

    public ContactListView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new ContactAdapter());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setTextColor(int color) {
        textColor = color;
        getAdapter().notifyDataSetChanged();
    }

    public void setData(List<ContactItemBean> data) {
        contacts.clear();
        if (data != null) {
            contacts.addAll(data);
        }
        getAdapter().notifyDataSetChanged();
    }

    private class ContactAdapter extends Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, parent.getResources().getDisplayMetrics());
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
            row.setGravity(Gravity.CENTER_VERTICAL);
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ContactItemBean contact = contacts.get(position);
            ((TextView) holder.itemView).setText(contact.getTarget());
            ((TextView) holder.itemView).setTextColor(textColor);
            holder.itemView.setOnClickListener(v -> {
                int current = holder.getBindingAdapterPosition();
                if (onItemClickListener != null && current != NO_POSITION) {
                    onItemClickListener.onItemClick(current, contacts.get(current));
                }
            });
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }
    }
}
