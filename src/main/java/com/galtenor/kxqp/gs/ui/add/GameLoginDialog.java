package com.galtenor.kxqp.gs.ui.add;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

/**
 * Asks once how a game that supports the in-space login should log in, stores the answer under
 * the key InnerLoginHelper reads (1 = log in inside the space, 2 = the game's own login), then
 * runs the import.
 */
public class GameLoginDialog {
    private final Context context;
    private final String pkg;
    private final Runnable onChosen;

    public GameLoginDialog(Context context, String pkg, Runnable onChosen) {
        this.context = context;
        this.pkg = pkg;
        this.onChosen = onChosen;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.game_login_way_title)
                .setMessage(R.string.game_login_way_message)
                .setPositiveButton(R.string.game_login_way_inner, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choose(1);
                    }
                })
                .setNegativeButton(R.string.game_login_way_normal, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choose(2);
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void choose(int way) {
        SharedPrefsHelper.getInstance(context, "global_config").putInt("show_key_game_inner_login_way" + pkg, way);
        if (onChosen != null) {
            onChosen.run();
        }
    }
}
