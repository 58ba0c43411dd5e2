package com.galtenor.kxqp.task.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.task.model.RankUserBean;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;

/**
 * Draws one rank row: place, avatar, name and score; the type-3 trailer row shows only the
 * end-of-list text.
 */
public class RankItemProvider {

    public View getView(Context context, RankUserBean bean, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_task_rank, parent, false);
        }
        TextView rankView = view.findViewById(R.id.tv_rank);
        ImageView avatarView = view.findViewById(R.id.iv_avatar);
        TextView nameView = view.findViewById(R.id.tv_name);
        TextView valueView = view.findViewById(R.id.tv_value);
        boolean trailer = bean.getType() == 3;
        rankView.setVisibility(trailer ? View.GONE : View.VISIBLE);
        avatarView.setVisibility(trailer ? View.GONE : View.VISIBLE);
        valueView.setVisibility(trailer ? View.GONE : View.VISIBLE);
        if (trailer) {
            nameView.setText(R.string.task_rank_list_end);
        } else {
            rankView.setText(String.valueOf(bean.getRank()));
            nameView.setText(bean.getNickname());
            valueView.setText(String.valueOf(bean.getValue()));
            ImageLoader.with(context).load(bean.getAvatar()).into(avatarView);
        }
        return view;
    }
}
