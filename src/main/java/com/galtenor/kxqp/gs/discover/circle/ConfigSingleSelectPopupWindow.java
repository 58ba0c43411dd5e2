/*
 * Shows a drop-down popup where the user picks one level or position entry from a game's config,
 * with the current choice pre-checked. showSingleSelect loads the config on an io thread and flags
 * the entry matching the current value. It then builds and shows the popup on the main thread. The
 * constructor hides the confirm button, because tapping an entry reports it to the callback at
 * once and closes the popup. Showing dims the host Activity window, and the dismiss listener
 * restores full opacity.
 */
package com.galtenor.kxqp.gs.discover.circle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.GameAppConfigBean;
import com.galtenor.kxqp.bean.LevelPositionBean;
import com.galtenor.kxqp.gs.discover.circle.adapter.GameConfigSingleSelectAdapter;
import com.galtenor.kxqp.gs.repository.TeamAppConfigRepository;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.List;

public class ConfigSingleSelectPopupWindow extends PopupWindow {

    private GameConfigSingleSelectAdapter mAdapter;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private SingleSelectCallback mSelectCallback;

    public interface SingleSelectCallback {
        void itemSelect(LevelPositionBean bean);
    }

    /**
     * Always asks the repository with false as its second argument; nothing is shown if it returns
     * no config. A null currentPositionLevel leaves every entry unchecked.
     */
    public static void showSingleSelect(View rootView, final Context context, final int gameAppId, final boolean isLevel, final LevelPositionBean currentPositionLevel, final SingleSelectCallback callback) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                TeamAppConfigRepository repository = TeamAppConfigRepository.getInstance(context);

                final GameAppConfigBean bean = repository.getGameAppConfig(gameAppId, false);
                if (bean == null) return;
                final List<LevelPositionBean> levelData = AppRepository.deepCopy(isLevel ? bean.level : bean.position);
                // Only the first entry whose value equals the current one is flagged, because of
                // the break; for example, with current value 3 and entry values 1, 3, 3, only the
                // second entry is checked.
                if (!(currentPositionLevel == null)) {
                    for (LevelPositionBean gameAppConfigBean : levelData) {
                        if (gameAppConfigBean.value == currentPositionLevel.value) {
                            gameAppConfigBean.hasChecked = true;
                            break;
                        }
                    }
                }
                // Views may only be created and shown on the main thread, so construction is
                // posted back there after the io work.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        ConfigSingleSelectPopupWindow singleSelectPopupWindow = new ConfigSingleSelectPopupWindow(
                                context,
                                levelData,
                                callback);
                        singleSelectPopupWindow.showAtBottomEnd(rootView);
                    }
                });
            }
        });

    }

    public ConfigSingleSelectPopupWindow(Context context, List<LevelPositionBean> list, SingleSelectCallback callback) {
        super(context);
        mContext = context;
        mSelectCallback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.game_level_position_select_popup_window, null);
        setContentView(view);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth((int) DensityUtil.dp2px(141));
        setAnimationStyle(R.style.BottomInOutFilterStyle);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mRecyclerView = view.findViewById(R.id.select_item_rv);
        // The confirm button is hidden because a tap on an entry already completes the selection.
        view.findViewById(R.id.submit_tv).setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        // With more than five entries, the list is capped at 190dp so it scrolls; with five or
        // fewer, or a null list, the layout's own height is kept.
        if (list != null && list.size() > 5) {
            layoutParams.height = (int) DensityUtil.dp2px(190);
            mRecyclerView.setLayoutParams(layoutParams);
        }
        initRv(list);
    }

    private void initRv(List<LevelPositionBean> list) {
        // The null check builds the adapter and its listener once for this popup.
        if (mAdapter == null) {
            mAdapter = new GameConfigSingleSelectAdapter(list);
            LinearLayoutManager manager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            mRecyclerView.setLayoutManager(manager);
            mAdapter.setOnItemSelectedListener(new GameConfigSingleSelectAdapter.OnItemSelectedListener() {
                @Override
                public void onSelected(LevelPositionBean itemClick) {
                    // Without a callback, a tap neither reports nor closes the popup; it then
                    // closes only on an outside touch.
                    if (mSelectCallback != null) {
                        mSelectCallback.itemSelect(itemClick);
                        // Unlike the multi-select popup, the callback runs before dismiss, so the
                        // window is still dimmed while it executes.
                        dismiss();
                    }
                }
            });
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    public void showAtBottomEnd(View anchorView) {
        // The showAsDropDown overload that takes a gravity exists only from KitKat on, so older
        // devices drop from the anchor's default start edge.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            showAsDropDown(anchorView, 0, 0);
        } else {
            showAsDropDown(anchorView, 0, 0, Gravity.END);
        }
        popOutShadow();
    }

    /**
     * Casts mContext to Activity, so the popup needs an Activity context; alpha 0.5 dims the whole
     * host window until onDismiss sets it back to 1.0.
     */
    private void popOutShadow() {
        //背景变暗
        final Window window = ((Activity) mContext).getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.alpha /*透明度*/ = 0.5f;  //0.0-1.0
        window.setAttributes(attributes);
        //dismiss时透明度值回复至不透明
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attr = window.getAttributes();
                attr.alpha = 1.0f;
                window.setAttributes(attr);
            }
        });
    }
}
