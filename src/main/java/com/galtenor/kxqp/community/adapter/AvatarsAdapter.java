/*
 * Shows a row of user avatars followed by one trailing "more members" icon. setUsers replaces the
 * list wholesale and redraws every row.
 */
package com.galtenor.kxqp.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.model.entity.User;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;

import java.util.List;

public class AvatarsAdapter extends RecyclerView.Adapter<AvatarsAdapter.AvatarViewHolder> {

    private List<User> users;

    public void setUsers(List<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AvatarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_avatar, parent, false);
        return new AvatarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AvatarViewHolder holder, int position) {
        holder.bindAvatar(position);
    }

    @Override
    public int getItemCount() {
        // One slot is always reserved for the trailing icon, so a null or empty list still counts
        // 1 and three users count 4.
        return users != null ? users.size() + 1 : 1;
    }


    class AvatarViewHolder extends RecyclerView.ViewHolder {

        private final ImageView avatarImage;

        public AvatarViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.iv_avatar);
        }

        public void bindAvatar(int position) {
            // The last position shows the more-members drawable. Every other position loads that
            // user's avatar, with the default avatar on error.
            if (position == getItemCount() - 1) {
                avatarImage.setImageResource(R.drawable.ic_community_more_members);
            } else {
                User user = users.get(position);
                ImageLoader.with(itemView.getContext())
                        .load(user.avatar)
                        .error(AvatarManager.getDefaultAvatarRes())
                        .into(avatarImage);
            }
        }
    }

}
