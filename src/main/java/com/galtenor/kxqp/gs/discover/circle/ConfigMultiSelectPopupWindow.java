/*
 * Shows a drop-down popup where the user ticks several level or position entries from a game's
 * config and reports them when the confirm button is pressed. showMultiSelect loads the config on
 * an io thread and copies the incoming selection into a new set. It then builds and shows the
 * popup on the main thread. The constructor inflates the layout, sizes the list and wires the
 * confirm button, and initRv binds the entries to a vertical RecyclerView. Showing the popup dims
 * the host Activity window, and the dismiss listener registered at the same moment restores full
 * opacity.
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.GameAppConfigBean;
import com.galtenor.kxqp.bean.LevelPositionBean;
import com.galtenor.kxqp.gs.discover.circle.adapter.GameConfigMultiSelectAdapter;
import com.galtenor.kxqp.gs.repository.TeamAppConfigRepository;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.HashSet;
import java.util.List;

public class ConfigMultiSelectPopupWindow extends PopupWindow {

    private GameConfigMultiSelectAdapter mAdapter;
    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Called only from the confirm button, with the adapter's selected values and names; when
     * null, confirming just closes the popup.
     */
    private MultiSelectCallback mMultiSelectCallback;
    /**
     * Passed to the adapter, so it must be assigned before initRv runs.
     */
    private boolean mIsLevel;
    private TextView mEnsureTv;

    public interface MultiSelectCallback {
        void itemSelect(HashSet<Integer> set, String select);
    }

    /**
     * Returns at once; the popup appears later on the main thread, or never when the repository
     * returns no config. rootView is the anchor the popup drops from, and isAdviceChat is passed
     * straight to getGameAppConfig.
     */
    public static void showMultiSelect(View rootView, final Context context, final int gameAppId,
                                       final boolean isLevel, final MultiSelectCallback callback,
                                       final HashSet<Integer> selectSet, final boolean isAdviceChat) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                TeamAppConfigRepository repository = TeamAppConfigRepository.getInstance(context);

                final GameAppConfigBean bean = repository.getGameAppConfig(gameAppId, isAdviceChat);
                if (bean == null) return;
                // The adapter receives a new set built from selectSet, not the caller's set
                // object; selectSet must be non-null here.
                final HashSet<Integer> tempSet = new HashSet<>(selectSet);
                // isLevel picks which list of the config is shown, and the list goes through
                // AppRepository.deepCopy before reaching the adapter.
                final List<LevelPositionBean> levelData = AppRepository.deepCopy(isLevel ? bean.level : bean.position);
                // Views may only be created and shown on the main thread, so construction is
                // posted back there after the io work.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        ConfigMultiSelectPopupWindow multiSelectPopupWindow = new ConfigMultiSelectPopupWindow(
                                context,
                                levelData,
                                callback,
                                tempSet,
                                isLevel);
                        multiSelectPopupWindow.showAtBottomEnd(rootView);
                    }
                });
            }
        });

    }

    public ConfigMultiSelectPopupWindow(Context context,
                                        List<LevelPositionBean> list,
                                        MultiSelectCallback callback,
                                        HashSet<Integer> selectSet,
                                        boolean isLevel) {
        super(context);
        mContext = context;
        mMultiSelectCallback = callback;
        View view = LayoutInflater.from(context)
                .inflate(R.layout.game_level_position_select_popup_window, null);
        setContentView(view);
        setAnimationStyle(R.style.BottomInOutFilterStyle);
        setOutsideTouchable(true);
        mRecyclerView = view.findViewById(R.id.select_item_rv);
        mEnsureTv = view.findViewById(R.id.submit_tv);
        mEnsureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first fires the dismiss listener from popOutShadow, so the window is
                // already undimmed when the callback runs.
                dismiss();
                if (mAdapter != null && mMultiSelectCallback != null) {
                    mMultiSelectCallback.itemSelect(
                            mAdapter.getSelectedValues(),
                            mAdapter.getSelectedNames()
                    );
                }
            }
        });
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth((int) DensityUtil.dp2px(141));
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        // With more than five entries, the list is capped at 190dp so it scrolls, for example
        // eight entries still take 190dp; with five or fewer, or a null list, the layout's own
        // height is kept.
        if (list != null && list.size() > 5) {
            layoutParams.height = (int) DensityUtil.dp2px(190);
            mRecyclerView.setLayoutParams(layoutParams);
        }
        mIsLevel = isLevel;
        initRv(list, selectSet);

    }

    private void initRv(List<LevelPositionBean> list, HashSet<Integer> selectSet) {
        // The null check builds the adapter and layout manager once, so a second call would not
        // rebind a new list.
        if (mAdapter == null) {
            mAdapter = new GameConfigMultiSelectAdapter(list, selectSet, mIsLevel);
            LinearLayoutManager manager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            mRecyclerView.setLayoutManager(manager);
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
     * Casts mContext to Activity, so the popup must be built with an Activity context or showing
     * it fails with a ClassCastException.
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
