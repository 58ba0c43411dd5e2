/*
 * Hosts ReceiveAccountFragment, which provides all of the screen content. The activity only wires
 * the back button, clears the title, tints the status bar and title bar when the theme asks for
 * it, and puts the fragment into the "fl_content" container. start() is the entry point and wraps
 * the caller's Bundle in the intent.
 */
package com.galtenor.kxqp.gs.ui.gaccount.receive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class ReceiveAccountActivity extends DeepBaseActivity<ReceiveContract.ReceivePresenter> {
    
    @Override
    protected void initId() {
        // Tag 1 reaches onClick(int), where case 1 calls onBackPressed.
        View back = findIdAndSetTag("back", 1);
        TextView tvTitle = (TextView) findId("tv_title");
        tvTitle.setText("");
        back.setOnClickListener(this);
        // apply the theme color to the status bar and title bar
        if(ThemeColors.shouldApplyThemeColor(this)){
            View statusBar = findId("statusbar");
            View layoutTitle = findId("layout_title_bar");
            // Either view may be missing from the layout, so each is tinted only if findId
            // returned it.
            if (statusBar != null){
                statusBar.setBackgroundColor(ThemeColors.themeColor);
            }
            if(layoutTitle != null){
                layoutTitle.setBackgroundColor(ThemeColors.themeColor);
            }

        }
        // replace() rather than add(), so the container ends up with exactly one instance of the
        // fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceUtil2.getId(mContext, "fl_content"), new ReceiveAccountFragment())
                .commit();
    }

    @Override
    public String getLayoutName() {
        return "activity_receive_gaccount";
    }

    @Override
    public void onClick(int resultCode) {
        switch (resultCode) {
            case 1:
                onBackPressed();
                break;
        }
    }

    public static void start(Context context, Bundle args){
        Intent intent = new Intent(context, ReceiveAccountActivity.class);
        // The whole Bundle travels as one extra under the key "extra", not as separate keys.
        intent.putExtra("extra", args);
        context.startActivity(intent);
    }
}
