/*
 * A bottom-sheet dialog that lays out CityBean entries in a two-column grid, using each entry's
 * itemType to pick between header rows, selectable radio-button rows and invisible filler cells.
 * The checked entry comes from the saved region index in GSUtil and a flag in "sp_total_info".
 * setupCityGrid applies it while building the grid in onCreate, and show recomputes it on every
 * display so a reopened dialog reflects the current choice. Picking a row reports its position,
 * the bean and the list size to OnCityClickListener and closes the dialog. The adapter reads the
 * same list, so the isChecked flags written here change the caller's beans.
 */
package com.galtenor.kxqp.gs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

import java.util.List;

public class CityListDialog extends Dialog {
    private static final String TAG = "CityListDialog";

    /**
     * The same list object the adapter reads; its itemType values pick each cell's view type, and
     * its isChecked flags are rewritten on each setup and show.
     */
    private List<CityBean> cities;//地区列表
    private CityAdapter adapter;
    private OnCityClickListener listener;//地区选中监听
    private Context context;

    protected CityListDialog(Context context, List<CityBean> cities, OnCityClickListener listener) {
        super(context);
        this.context = context;
        this.cities = cities;
        this.listener = listener;
    }

    /**
     * Does nothing when the list is null or empty, which leaves adapter null and the grid without
     * content.
     */
    private void setupCityGrid(GridView gdShowCity) {
        if (cities != null && cities.size() > 0) {
            // Checked-index rule: start from the saved region index; if "sp_disconnectioin" is
            // true, use the last index; then an index of 0 becomes 2. With 6 cities and the flag
            // set, index 5 is checked. With a saved index of 0, index 2 is checked. An index
            // outside the list checks nothing.
            int reginVpnId = GSUtil.getPreVpnRegionIndex(context);
            LogUtil2.d(TAG, "preReginVpnId:" + reginVpnId);
            boolean isLogin = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_disconnectioin", false);
            if (isLogin) {
                reginVpnId = cities.size() - 1;
            }
            if (reginVpnId == 0) {
                reginVpnId = 2;
            }
            // At most one entry ends up checked, and every other entry is cleared so an earlier
            // selection does not linger.
            for (int i = 0; i < cities.size(); i++) {
                CityBean city = cities.get(i);
                if (i == reginVpnId) {
                    city.isChecked = true;
                } else {
                    city.isChecked = false;
                }
            }

            adapter = new CityAdapter(context, cities);

            gdShowCity.setNumColumns(2);
            gdShowCity.setPadding(DensityUtil.dip2px(context, 16), DensityUtil.dip2px(context, 19), DensityUtil.dip2px(context, 16), 0);
            // Each column is half the display width in pixels, matching the two columns set above.
            gdShowCity.setColumnWidth(getWindow().getWindowManager().getDefaultDisplay().getWidth() / 2);
            gdShowCity.setAdapter(adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil2.d(TAG, "onCreate");
        GridView gdShowCity = new GridView(context);
        // The grid is filled before setContentView, so the adapter exists by the time the view is
        // attached.
        setupCityGrid(gdShowCity);
        setContentView(gdShowCity);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        window.setWindowAnimations(ResourceUtil2.getStyleId(context, "main_menu_animstyle"));
        WindowManager.LayoutParams wl = window.getAttributes();
        // The window is full width, 412dp tall and pinned to the bottom, with a white background
        // and the "main_menu_animstyle" window animation.
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = DensityUtil.dip2px(context, 412);
        wl.gravity = Gravity.BOTTOM;
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setAttributes(wl);
    }

    @Override
    public void show() {
        // On the first show, super.show() runs onCreate, which creates the adapter, so the refresh
        // below must come after it.
        super.show();

        // Repeats the selection rule from setupCityGrid; the same guard means adapter is non-null
        // whenever notifyDataSetChanged is reached.
        if (cities != null && cities.size() > 0) {
            int reginVpnId = GSUtil.getPreVpnRegionIndex(context);
            LogUtil2.d(TAG, "preReginVpnId:" + reginVpnId);
            boolean isLogin = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_disconnectioin", false);
            if (isLogin) {
                reginVpnId = cities.size() - 1;
            }
            if (reginVpnId == 0) {
                reginVpnId = 2;
            }
            for (int i = 0; i < cities.size(); i++) {
                CityBean city = cities.get(i);
                if (i == reginVpnId) {
                    city.isChecked = true;
                } else {
                    city.isChecked = false;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * onCityItemSelected receives the position, the bean and the list size when a row is checked;
     * onCityChecked is not called in this class.
     */
    public interface OnCityClickListener {
        void onCityItemSelected(int position, CityBean city, int regionSize);
        void onCityChecked(CityBean city);
    }

    private class CityAdapter extends BaseAdapter {
        private List<CityBean> cities;
        private Context context;

        @Override
        public Object getItem(int position) {
            return getCity(position);
        }

        public CityAdapter(Context context, List<CityBean> cities) {
            this.context = context;
            this.cities = cities;
        }

        /**
         * Every id is 0, so the grid cannot tell rows apart by id.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        public CityBean getCity(int position) {
            return cities.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CityBean city = getCity(position);
            int viewType = getItemViewType(position);
            TextHolder holder = null;
            ChildHolder childHolder = null;
            HiddenHolder hiddenHolder = null;
            if (convertView == null) {
                if (viewType == 1) {
                    holder = new TextHolder();
                    TextView textView = new TextView(context);
                    textView.setTextColor(ResourceUtil2.getColor(context, "me_item_color"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                    textView.setPadding(0, DensityUtil.dip2px(context, 7), 0, DensityUtil.dip2px(context, 8));
                    holder.textView = textView;
                    convertView = textView;
                    convertView.setTag(holder);
                } else if (viewType == 2) {
                    childHolder = new ChildHolder();
                    RadioButton radioButton = (RadioButton) View.inflate(context, ResourceUtil2.getLayoutId(context, "node_child"),
                            null);
                    radioButton.setTextColor(Color.parseColor("#223547"));
                    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                    childHolder.button = radioButton;
                    convertView = radioButton;
                    convertView.setTag(childHolder);
                } else if (viewType == 3) {
                    hiddenHolder = new HiddenHolder();
                    RadioButton radioButton = (RadioButton) View.inflate(context, ResourceUtil2.getLayoutId(context, "node_child"),
                            null);
                    hiddenHolder.button = radioButton;
                    convertView = radioButton;
                    convertView.setTag(hiddenHolder);
                }
            } else {
                if (viewType == 1) {
                    holder = (TextHolder) convertView.getTag();
                } else if (viewType == 2) {
                    childHolder = (ChildHolder) convertView.getTag();
                } else if (viewType == 3) {
                    hiddenHolder = (HiddenHolder) convertView.getTag();
                }
            }
            if (holder != null) {
                holder.textView.setText(city.getName());
                // city.icon is a drawable resource name. Bounds are set by hand because
                // setCompoundDrawables, unlike its WithIntrinsicBounds variant, uses the
                // drawable's own bounds.
                Drawable drawable = ResourceUtil2.getDrawable(context, city.icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.textView.setCompoundDrawables(drawable, null, null, null);
                holder.textView.setCompoundDrawablePadding(DensityUtil.dip2px(context, 7.5f));
            }
            if (childHolder != null) {
                childHolder.button.setText(city.getName());
                // The listener is cleared before setChecked so that restoring a recycled button's
                // state does not fire the previous row's listener and report a selection nobody
                // made.
                childHolder.button.setOnCheckedChangeListener(null);
                childHolder.button.setChecked(city.isChecked);
                childHolder.button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        Tracker.onCheckedChanged(button, isChecked);
                        // Only a change to checked reports a choice; the dialog closes right
                        // after, and the check state is rebuilt on the next show.
                        if (listener != null && isChecked) {
                            listener.onCityItemSelected(position, city, cities.size());
                            dismiss();
                        }
                    }
                });

                // The checked row is drawn at 16sp, against 12sp for the others.
                if (city.isChecked) {
                    childHolder.button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                } else {
                    childHolder.button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                }
            }

            if (hiddenHolder != null) {
                hiddenHolder.button.setText(city.getName());
                // The placeholder carries the entry's name but is never visible.
                hiddenHolder.button.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // The bean's itemType is the view type, so it must stay below the 4 returned by
            // getViewTypeCount for view recycling to work.
            return getCity(position).itemType;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        class TextHolder {
            TextView textView;
        }

        class ChildHolder {
            RadioButton button;
        }

        class HiddenHolder {
            RadioButton button;
        }
    }

}
