/*
 * Shows a single game compilation: start packs a title, compilation id and banner id into intent
 * extras, and initId reads them back and, unless the container already holds a fragment, adds a
 * GameCompilationFragment carrying the same three values as arguments.
 */
package com.galtenor.kxqp.gs.newappstore.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;

public class GameCompilationActivity extends DeepBaseActivity {

    private int compilationId;
    private String title;
    private String bannerId;

    @Override
    protected void initId() {
        // A missing "compilationId" extra becomes 0; title and bannerId stay null when absent.
        compilationId = getIntent().getIntExtra("compilationId", 0);
        title = getIntent().getStringExtra("title");
        bannerId = getIntent().getStringExtra("bannerId");
        // A recreated activity already has its fragment back from the saved state.
        if (getSupportFragmentManager().findFragmentById(R.id.rl_container) == null) {
            openCompilationFragment();
        }
    }

    private void openCompilationFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        GameCompilationFragment compilationFragment = new GameCompilationFragment();

        // Values go in the arguments bundle under the same keys as the intent extras, so a
        // recreated fragment gets them back.
        Bundle bundle = new Bundle();
        bundle.putInt("compilationId", compilationId);
        bundle.putString("title", title);
        bundle.putString("bannerId", bannerId);
        compilationFragment.setArguments(bundle);
        fragmentTransaction.add(R.id.rl_container, compilationFragment);
        fragmentTransaction.commit();
    }

    /**
     * The banner parameter is stored as the "title" extra.
     */
    public static void start(Context context, String banner, int compilationId, String bannerId) {
        Intent intent = new Intent(context, GameCompilationActivity.class);
        intent.putExtra("title", banner);
        intent.putExtra("compilationId", compilationId);
        intent.putExtra("bannerId", bannerId);
        context.startActivity(intent);
    }

    @Override
    public String getLayoutName() {
        // This layout must contain rl_container, the view the compilation fragment is added to and
        // looked up by.
        return "activity_game_compilation";
    }

    @Override
    public void onClick(int viewId) {

    }
}
