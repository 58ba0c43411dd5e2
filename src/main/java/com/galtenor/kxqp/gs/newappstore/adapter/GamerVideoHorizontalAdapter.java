package com.galtenor.kxqp.gs.newappstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.gs.newappstore.listener.ItemClickHandler;
import com.galtenor.kxqp.gs.newappstore.listener.OnVideoClickListener;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal row of player videos: each item shows the video's cover and text; a tap hands the
 * item's position to the listeners.
 */
public class GamerVideoHorizontalAdapter extends RecyclerView.Adapter<GamerVideoHorizontalAdapter.VideoHolder> {
    private final List<GamerVideoBean> videos;
    private final Context context;
    private ItemClickHandler clickHandler;
    private OnVideoClickListener videoClickListener;

    public GamerVideoHorizontalAdapter(List<GamerVideoBean> videos, Context context) {
        this.videos = videos == null ? new ArrayList<GamerVideoBean>() : videos;
        this.context = context;
    }

    public void setClickHandler(ItemClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.videoClickListener = listener;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gamer_video_horizontal, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final VideoHolder holder, int position) {
        GamerVideoBean video = videos.get(position);
        Glide.with(context).load(video.coverUrl).into(holder.cover);
        holder.desc.setText(TextUtils.isEmpty(video.des) ? video.nickName : video.des);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                if (clickHandler != null) {
                    clickHandler.onItemClick(R.layout.item_gamer_video_horizontal, pos);
                }
                if (videoClickListener != null) {
                    videoClickListener.onVideoClick(pos, 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView desc;

        VideoHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            desc = itemView.findViewById(R.id.tv_desc);
        }
    }
}
