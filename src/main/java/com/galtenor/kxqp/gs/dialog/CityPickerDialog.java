/*
 * Shows a full-width dialog pinned to the bottom of the screen, holding a grid of CityBean
 * entries, and reports the tapped entry through ItemClickListener before closing. The dialog keeps
 * its own copy of the city list, and CityAdapter holds that same list object, so updateCities can
 * swap the contents and rebuild the grid through initView. Each cell has two separate markers: the
 * bean's isChecked flag picks the background, while selectedIndex from updateCities places the
 * corner badge. The listener is read at click time, so it can be set before or after show.
 */
package com.galtenor.kxqp.gs.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.util.TextViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CityPickerDialog extends Dialog {

    /**
     * Owned list: the constructor and updateCities only clear and refill it, so the adapter, which
     * holds this same reference, always sees the current entries.
     */
    private List<CityBean> cities = new ArrayList<>();
    private Context context;
    private GridView cityGrid;
    private ViewGroup contentView;
    private GaltenorAppInfo appInfo;
    private CityAdapter adapter;
    private TextView titleView;
    private ItemClickListener itemClickListener;
    /**
     * Position that gets the corner badge; -1 matches no position, so no badge shows until
     * updateCities passes an index.
     */
    private int selectedIndex = -1;

    public CityPickerDialog(@NonNull Context context, List<CityBean> cities) {
        super(context, R.style.pop_custom_dialog_theme);
        this.cities.clear();
        this.cities.addAll(cities);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated here rather than in the constructor, so contentView stays null
        // until the dialog is first created; updateCities checks for this.
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_game_specific_city_list, null);
        initView(contentView);
        setContentView(contentView);

        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);

        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving the full screen width and the
        // content's own height, pinned to the bottom edge.
        params.width = -1;
        params.height = -2;
        params.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(params);
    }

    protected void initView(View viewRoot) {
        cityGrid = (GridView) TextViewUtils.findView("ll_common_node", viewRoot);
        titleView = (TextView) TextViewUtils.findView("tv_common", viewRoot);
        titleView.setText(R.string.accelerate_area_select);
        // With an empty list no adapter is set, so the grid stays blank and show skips the
        // refresh.
        if (cities != null && cities.size() > 0) {
            adapter = new CityAdapter(context, cities);
            cityGrid.setAdapter(adapter);
        }
    }

    @Override
    public void show() {
        // Showing a dialog over an Activity that is finishing would fail, so the call is dropped
        // in that case.
        if (context != null && context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        super.show();
        if (adapter != null) {
            // Redraws the cells so that changes made to the list or to selectedIndex while the
            // dialog was hidden appear.
            adapter.notifyDataSetChanged();
        }
    }

    public class CityAdapter extends BaseAdapter {

        private List<CityBean> cities;
        private Context context;

        public CityAdapter(Context context, List<CityBean> cities) {
            this.context = context;
            this.cities = cities;
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return getCity(position);
        }

        public CityBean getCity(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CityBean city = getCity(position);
            if (null == convertView) {
                convertView = View.inflate(context, R.layout.specific_node_child, null);
            }

            TextView childGrid = convertView.findViewById(R.id.accelerate_specific_node_tv);
            TextView tvOptimalCorner = convertView.findViewById(R.id.accelerate_optimal_corner_tv);
            // The bean is stored as the view tag so the click handler reads the item from the view
            // rather than from the list.
            childGrid.setTag(city);
            childGrid.setText(city.getName());
            if (city.isChecked) {
                childGrid.setBackground(context.getResources().getDrawable(R.drawable.accelerate_node_item_selected_bg));
                childGrid.setTextColor(Color.WHITE);
            } else {
                childGrid.setBackground(context.getResources().getDrawable(R.drawable.accelerate_node_item_bg));
                childGrid.setTextColor(Color.parseColor("#333333"));
            }
            // 选中项显示最优角标
            if (selectedIndex == position) {
                tvOptimalCorner.setVisibility(View.VISIBLE);
            } else {
                tvOptimalCorner.setVisibility(View.GONE);
            }
            // The listener is bound again on every call because a recycled view still carries the
            // previous position.
            bindItemClick(childGrid, position);
            return convertView;
        }

        private void bindItemClick(TextView textView, final int pos) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    if (itemClickListener != null) {
                        Object tag = view.getTag();
                        if (tag != null && tag instanceof CityBean) {
                            CityBean city = (CityBean) tag;
                            // posCount is the list size at click time; for example, tapping the
                            // third of five cities sends (2, bean, 5).
                            itemClickListener.onItemClick(pos, city, cities.size());
                        }
                    }
                    // The dialog closes on every tap, even when there is no listener or no
                    // CityBean tag.
                    dismiss();
                }
            });
        }
    }

    public void setAppInfo(GaltenorAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void updateCities(List<CityBean> cities, int selectedIndex) {
        // Null or empty input is ignored, which keeps both the previous list and the previous
        // selectedIndex.
        if (ListUtil.isEmpty(cities)) {
            return;
        }
        this.selectedIndex = selectedIndex;
        this.cities.clear();
        this.cities.addAll(cities);
        if (contentView != null) {
            // Rebuilds the adapter on the existing view. Before onCreate this is skipped, and
            // onCreate's initView then uses the refilled list.
            initView(contentView);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position, CityBean bean, int posCount);
    }
}
