package com.galtenor.kxqp.gs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the region a new Google account is signed in with: index 0 is "none" (the default
 * region), index i is cities[i - 1]. Confirm hands the checked index to the callback.
 */
public class CityChoiceDialog extends Dialog {

    private final List<CityBean> cities;
    private Callback callback;
    private ListView listView;

    public CityChoiceDialog(Context context, int themeResId, List<CityBean> cities) {
        super(context, themeResId);
        this.cities = cities == null ? new ArrayList<CityBean>() : cities;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        List<String> names = new ArrayList<>();
        names.add(ResourceUtil2.getString(context, "default_region"));
        for (CityBean city : cities) {
            names.add(city.getName());
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        listView.setItemChecked(0, true);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        Button negative = new Button(context);
        negative.setText(ResourceUtil2.getString(context, "cancel"));
        Button positive = new Button(context);
        positive.setText(ResourceUtil2.getString(context, "confirm"));
        buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onNegativeClick();
                }
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onPositiveClick(listView.getCheckedItemPosition());
                }
            }
        });
    }

    public interface Callback {
        void onPositiveClick(int checkedIndex);

        void onNegativeClick();
    }
}
