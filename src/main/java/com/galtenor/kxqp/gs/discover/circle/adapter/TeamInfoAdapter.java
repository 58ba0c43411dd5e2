package com.galtenor.kxqp.gs.discover.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.bean.CircleTeamInfo;
import com.galtenor.kxqp.bean.LevelPositionBean;
import com.galtenor.kxqp.gs.api.CommentApi;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The games a user plays in the circle's team-up, one row each on the user's circle page: the game,
 * the user's in-game id, level and positions. A tap hands the row's team info to the listener.
 */
public class TeamInfoAdapter extends BaseAdapter {
    private final Context context;
    private List<CircleTeamInfo> teams = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(CircleTeamInfo info);
    }

    public TeamInfoAdapter(Context context, List<CircleTeamInfo> teams) {
        this.context = context;
        setData(teams);
    }

    public void setData(List<CircleTeamInfo> teams) {
        this.teams = teams == null ? new ArrayList<CircleTeamInfo>() : new ArrayList<>(teams);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    @Override
    public CircleTeamInfo getItem(int position) {
        return teams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_circle_team_info, parent, false);
        final CircleTeamInfo info = getItem(position);
        ((TextView) view.findViewById(R.id.tv_team_game_name)).setText(CommentApi.getGameName(info.appId));
        ((TextView) view.findViewById(R.id.tv_team_game_id)).setText(info.appNickName);
        ((TextView) view.findViewById(R.id.tv_team_game_level)).setText(info.level != null ? info.level.name : null);
        StringBuilder positions = new StringBuilder();
        if (info.position != null) {
            for (LevelPositionBean bean : info.position) {
                if (positions.length() > 0) {
                    positions.append(",");
                }
                positions.append(bean.name);
            }
        }
        ((TextView) view.findViewById(R.id.tv_team_game_position)).setText(positions.toString());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (listener != null) {
                    listener.onItemClick(info);
                }
            }
        });
        return view;
    }
}
