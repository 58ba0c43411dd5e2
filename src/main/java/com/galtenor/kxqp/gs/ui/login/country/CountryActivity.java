package com.galtenor.kxqp.gs.ui.login.country;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Country picker of the sign-in pages: the countries by name with their dialling codes; the side
 * bar jumps to a letter. The chosen one goes back as "countryName" and "countryNumber".
 */
public class CountryActivity extends BaseActivity {

    private final List<Country> countries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil2.getLayoutId(this, "activity_country"));
        for (String entry : ResourceUtil2.getStringArray(this, "country_codes")) {
            countries.add(Country.parse(entry));
        }
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return a.name.compareToIgnoreCase(b.name);
            }
        });
        List<String> rows = new ArrayList<>();
        for (Country country : countries) {
            rows.add(country.name + "  " + country.number);
        }
        final ListView listView = findViewById(ResourceUtil2.getId(this, "lv_country"));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country country = countries.get(position);
                Intent data = new Intent();
                data.putExtra("countryName", country.name);
                data.putExtra("countryNumber", country.number);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        SideBar sideBar = findViewById(ResourceUtil2.getId(this, "side_bar"));
        sideBar.setTextView((TextView) findViewById(ResourceUtil2.getId(this, "tv_letter")));
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                for (int i = 0; i < countries.size(); i++) {
                    if (countries.get(i).letter.equals(letter)) {
                        listView.setSelection(i);
                        return;
                    }
                }
            }
        });
        findViewById(ResourceUtil2.getId(this, "iv_back")).setOnClickListener(this);
    }

    @Override
    public void singleClick(View v) {
        if (v.getId() == ResourceUtil2.getId(this, "iv_back")) {
            finish();
        }
    }
}
