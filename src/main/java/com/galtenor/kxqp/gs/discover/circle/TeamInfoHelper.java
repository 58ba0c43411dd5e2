package com.galtenor.kxqp.gs.discover.circle;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.bean.CircleTeamInfo;
import com.galtenor.kxqp.bean.LevelPositionBean;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.repository.TeamAppConfigRepository;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;

import java.util.HashSet;

/**
 * The owner's team info of one game, edited in a dialog from the user's circle page: the in-game
 * id, the level (the game's levels, one of them) and the positions (any of them), sent to the team
 * server as the team page's header sends them (com/setteaminfo). Submitting needs an id and a
 * level; after the server took it the dialog closes and the page reloads through the callback.
 */
public class TeamInfoHelper {

    public interface Callback {
        void onRefresh();
    }

    private TeamInfoHelper() {
    }

    public static void show(final Context context, CircleTeamInfo info, final int appId, final PageDes pageDes, final Callback callback) {
        final Dialog dialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_circle_team_info, null);
        dialog.setContentView(view);
        final EditText gameIdView = view.findViewById(R.id.et_team_game_id);
        final TextView levelView = view.findViewById(R.id.tv_team_game_level);
        final TextView positionView = view.findViewById(R.id.tv_team_game_position);
        final TextView submitView = view.findViewById(R.id.tv_team_submit);

        final LevelPositionBean[] selectedLevel = {info.level != null && !TextUtils.isEmpty(info.level.name) ? info.level : null};
        final HashSet<Integer> selectedPositions = new HashSet<>();
        StringBuilder positionNames = new StringBuilder();
        if (info.position != null) {
            for (LevelPositionBean position : info.position) {
                selectedPositions.add(position.value);
                if (positionNames.length() > 0) {
                    positionNames.append(",");
                }
                positionNames.append(position.name);
            }
        }
        gameIdView.setText(info.appNickName);
        levelView.setText(selectedLevel[0] != null ? selectedLevel[0].name : context.getString(R.string.game_level));
        positionView.setText(positionNames.length() > 0 ? positionNames.toString() : context.getString(R.string.filter_position));

        final Runnable updateSubmit = new Runnable() {
            @Override
            public void run() {
                submitView.setEnabled(!TextUtils.isEmpty(gameIdView.getText().toString()) && selectedLevel[0] != null);
            }
        };
        updateSubmit.run();
        gameIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmit.run();
            }
        });
        levelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                ConfigSingleSelectPopupWindow.showSingleSelect(v, context, appId, true, selectedLevel[0],
                        new ConfigSingleSelectPopupWindow.SingleSelectCallback() {
                            @Override
                            public void itemSelect(LevelPositionBean bean) {
                                selectedLevel[0] = bean;
                                levelView.setText(bean.name);
                                updateSubmit.run();
                            }
                        });
            }
        });
        positionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                ConfigMultiSelectPopupWindow.showMultiSelect(v, context, appId, false,
                        new ConfigMultiSelectPopupWindow.MultiSelectCallback() {
                            @Override
                            public void itemSelect(HashSet<Integer> set, String select) {
                                selectedPositions.clear();
                                selectedPositions.addAll(set);
                                positionView.setText(!TextUtils.isEmpty(select) ? select : context.getString(R.string.filter_position));
                            }
                        }, selectedPositions, false);
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                final String gameId = gameIdView.getText().toString();
                final int level = selectedLevel[0].value;
                final String positions = selectedPositions.toString();
                BiEventClick biEventClick = new BiEventClick();
                biEventClick.current_page = pageDes != null ? pageDes.firstPage : null;
                biEventClick.page_type = "弹框页";
                biEventClick.button_name = "提交游戏信息";
                BiUploadHelper.getInstance().report(biEventClick);
                submitView.setEnabled(false);
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        TeamAppConfigRepository.getInstance(context).setTeamInfo(appId, gameId, positions, level,
                                new TeamAppConfigRepository.SetTeamInfoCallback() {
                                    @Override
                                    public void onSuccess() {
                                        ThreadPool.mainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                                if (callback != null) {
                                                    callback.onRefresh();
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(final String msg) {
                                        ThreadPool.mainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateSubmit.run();
                                                if (!TextUtils.isEmpty(msg)) {
                                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                });
                    }
                });
            }
        });
        dialog.show();
    }
}
