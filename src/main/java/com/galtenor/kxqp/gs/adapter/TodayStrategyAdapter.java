/*
 * Binds a list of StrategyInfo entries into item_today_strategy rows, each showing a rounded icon
 * and a name. bindHolder picks the icon source from titlePic: values starting with http go through
 * a Glide request, and anything else is read as a local file path. Every row shares the one click
 * listener given to the constructor, and each row's itemView carries its adapter position as its
 * tag, so that listener can tell which entry was tapped. A null list shows no rows.
 */
package com.galtenor.kxqp.gs.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.i_2;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.BitmapUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.ui.detail.strategy.StrategyInfo;
import com.galtenor.kxqp.widget.RoundedCornerTransform;

import java.util.List;

public class TodayStrategyAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<StrategyInfo> strategies;
    private View.OnClickListener clickListener;

    public TodayStrategyAdapter(Context context, List<StrategyInfo> strategies, View.OnClickListener clickListener) {
        this.context = context;
        this.strategies = strategies;
        this.clickListener = clickListener;
    }

    public void bindHolder(TodayStrategyHolder holder, int position) {
        TodayStrategyHolder todayStrategyHolder = (TodayStrategyHolder) holder;
        StrategyInfo strategyInfo = strategies.get(position);
        Log.d("TodayStrategyAdapter", "onBindViewHolder: " + strategyInfo);
        String iconUrl = strategyInfo.titlePic;
        // titlePic must be non-null, because startsWith is called on it. A value such as a path on
        // local storage fails both prefix checks and takes the local branch.
        if (iconUrl.startsWith("https") || iconUrl.startsWith("http")) {
            // The request gets a two-element array whose second entry is a RoundedCornerTransform
            // with radius 12. The default_icon drawable id is passed in two of the calls, and the
            // chain ends on the row's icon view.
            i_2.b(context).a(iconUrl).a(new com.bumptech.glide.d.d.a.d[]
                    {
                            new com.bumptech.glide.d.d.a.e(context),
                            new RoundedCornerTransform(context, 12),
                    })
                    .e(ResourceUtil2.getDrawableId(context, "default_icon"))
                    .b(ResourceUtil2.getDrawableId(context, "default_icon"))
                    .a(1000).a(todayStrategyHolder.icon);
        } else {
            //本地图片
            Bitmap bitmap = BitmapFactory.decodeFile(iconUrl);
            // If the file cannot be decoded, the default icon is shown.
            if (bitmap != null) {
                // The local bitmap is rounded with the same radius, 12, as the remote path, so
                // both kinds of icon look alike.
                bitmap = BitmapUtil.toRoundCorner(bitmap, 12);
                todayStrategyHolder.icon.setImageBitmap(bitmap);
            } else {
                todayStrategyHolder.icon.setImageResource(ResourceUtil2.getDrawableId(context, "default_icon"));
            }
        }

        todayStrategyHolder.name.setText(strategyInfo.name);
        // The tag is reset on every bind because holders are recycled; a stale tag would point the
        // shared listener at an earlier entry.
        todayStrategyHolder.itemView.setTag(position);
        todayStrategyHolder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        bindHolder((TodayStrategyHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return createHolder(parent, viewType);
    }

    public TodayStrategyHolder createHolder(ViewGroup parent, int viewType) {
        return new TodayStrategyHolder(LayoutInflater.from(context).inflate(R.layout.item_today_strategy, parent, false));
    }

    @Override
    public int getItemCount() {
        // strategies may be null from the constructor, and the count is then 0 instead of a
        // NullPointerException.
        if (strategies == null) {
            return 0;
        }
        return strategies.size();
    }

    public static class TodayStrategyHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView goCheck;

        public TodayStrategyHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.name_tv);
            goCheck = itemView.findViewById(R.id.go_check);
        }
    }
}
