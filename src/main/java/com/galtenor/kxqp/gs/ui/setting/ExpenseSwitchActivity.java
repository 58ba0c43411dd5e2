package com.galtenor.kxqp.gs.ui.setting;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

/**
 * 消费开关: lets the user turn the paid data-traffic offers on or off. The screens that show
 * those offers listen to the same preference and update themselves.
 */
public class ExpenseSwitchActivity extends TitleActivity {
    private static final String SP_NAME = "sp_flow_info";
    private static final String KEY_EXPENSE_SWITCH = "sp_key_expense_switch";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.expense_switch_title);
        setContentView(R.layout.activity_expense_switch);
        Switch expenseSwitch = findViewById(R.id.expense_switch_toggle);
        expenseSwitch.setChecked(FlowManager.isExpenseSwitchOn());
        expenseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefsHelper.open(getApplicationContext(), SP_NAME).putBoolean(KEY_EXPENSE_SWITCH, isChecked);
            }
        });
    }
}
